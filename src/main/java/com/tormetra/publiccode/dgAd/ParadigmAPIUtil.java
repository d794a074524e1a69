package com.tormetra.publiccode.dgAd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the recommendation feed's item events (item id, action such as "rec_show", request id)
 * that are waiting to be reported to the recommendation service.
 */
public class ParadigmAPIUtil {
    private static final List<String[]> needReportNews = new ArrayList<>();

    public static synchronized void addNeedReportNews(Context context, String itemId, String action, String requestId,
                                                      int x, int y) {
        needReportNews.add(new String[]{itemId, action, requestId, String.valueOf(x), String.valueOf(y)});
    }
}
