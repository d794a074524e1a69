/*
 * Keeps one Context in a static field; each setAppContext call replaces it.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;

public class ContextHolder {
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
