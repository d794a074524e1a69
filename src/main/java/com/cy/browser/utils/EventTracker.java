package com.cy.browser.utils;

import android.util.Log;

/**
 * Log lines for caught errors (trackEvent) and for diagnostic details (trackEventDetail).
 */
public class EventTracker {

    public static void trackEvent(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void trackEventDetail(String tag, String msg) {
        Log.d(tag, msg);
    }
}
