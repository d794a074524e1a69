package com.tormetra.publiccode.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's analytics wrapper: sends custom events and caught exceptions to Umeng.
 */
public class AnalyticsHelper {

    public static void trackEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    public static void trackEventWithLabel(Context context, String event, String label) {
        MobclickAgent.onEvent(context, event, label);
    }

    public static void reportException(Context context, Throwable throwable) {
        MobclickAgent.reportError(context, throwable);
    }
}
