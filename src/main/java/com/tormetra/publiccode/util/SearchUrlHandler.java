package com.tormetra.publiccode.util;

import android.content.Context;

/**
 * Builds a report address on the statistics server for an event; callers may append more
 * "&name=value" pairs.
 */
public class SearchUrlHandler {

    public static String buildReportUrl(Context context, String event) {
        return AppUtils.logUrl + event
                + "?packagename=" + context.getPackageName()
                + "&version=" + AppUtils.getVersionCode(context)
                + "&channel=" + AppUtils.getUmengChannel(context)
                + "&deviceid=" + AppUtils.getDeviceUniqueId(context);
    }
}
