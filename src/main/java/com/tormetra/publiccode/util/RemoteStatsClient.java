package com.tormetra.publiccode.util;

import android.content.Context;

import com.tormetra.publiccode.net.http.HttpClient2;

import java.net.URLEncoder;

/**
 * Sends usage records to the statistics server (see SearchUrlHandler): the app's package details
 * once the user went to rate it, and site records such as a page video being played.
 */
public class RemoteStatsClient {

    public static void sendPackageInfo(Context context) {
        HttpClient2.getString(context, SearchUrlHandler.buildReportUrl(context, "packageinfo"));
    }

    /**
     * type 2 is a page video; state 1 means it started playing.
     */
    public static void recordSiteData(Context context, int type, int state, String url) {
        try {
            HttpClient2.getString(context, SearchUrlHandler.buildReportUrl(context, "sitedata")
                    + "&type=" + type + "&state=" + state + "&url=" + URLEncoder.encode(url, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
