package com.cy.browser.stats;

import android.app.Activity;

import com.tormetra.publiccode.util.AnalyticsHelper;

/**
 * Records app events (type 1: the browser screen opened) with the analytics service.
 */
public class EventReporter {

    private static EventReporter instance;

    private EventReporter() {
    }

    public static synchronized EventReporter getInstance() {
        if (instance == null) {
            instance = new EventReporter();
        }
        return instance;
    }

    public void recordEvent(Activity activity, int type) {
        AnalyticsHelper.trackEvent(activity, "event_" + type);
    }
}
