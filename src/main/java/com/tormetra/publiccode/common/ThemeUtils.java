package com.tormetra.publiccode.common;

import android.app.Activity;

import com.cy.browser.BrowserApplication;

/**
 * Gives a screen the browser's day or night theme; called before super.onCreate.
 */
public class ThemeUtils {

    public static void apply(Activity activity) {
        if (BrowserApplication.nightMode) {
            activity.setTheme(2131886092);
        } else {
            activity.setTheme(2131886091);
        }
    }
}
