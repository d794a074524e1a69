package com.tormetra.publiccode.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the home feed's news events (channel, news id, action such as "show", flag) that are
 * waiting to be reported to the app's own server.
 */
public class MyCompanyDataReportUtil {
    private static final List<String[]> needReportNews = new ArrayList<>();

    public static synchronized void addNeedReportNewsForMyCompany(String channelId, String newsId, String action,
                                                                  String flag) {
        needReportNews.add(new String[]{channelId, newsId, action, flag});
    }
}
