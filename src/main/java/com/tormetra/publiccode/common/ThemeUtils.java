package com.tormetra.publiccode.common;

import com.cy.browser.R;
import android.app.Activity;

import com.cy.browser.BrowserApplication;

/**
 * Gives a screen the browser's day or night theme; called before super.onCreate.
 */
public class ThemeUtils {

    public static void apply(Activity activity) {
        if (BrowserApplication.nightMode) {
            activity.setTheme(R.style.browser_theme_night);
        } else {
            activity.setTheme(R.style.browser_theme_day);
        }
    }
}
