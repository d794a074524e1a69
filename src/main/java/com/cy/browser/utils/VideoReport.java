package com.cy.browser.utils;

import android.app.Activity;

import com.tormetra.publiccode.util.AnalyticsHelper;

/**
 * Counts video events of the app's player (type 1: a page video started playing).
 */
public class VideoReport {

    public static void report(Activity activity, int type, String pageUrl) {
        AnalyticsHelper.trackEventWithLabel(activity, "video_report_" + type, pageUrl);
    }
}
