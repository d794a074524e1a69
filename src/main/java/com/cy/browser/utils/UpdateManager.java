package com.cy.browser.utils;

import android.content.Context;

/**
 * Records that an update pack has been downloaded and unpacked into the files directory.
 */
public class UpdateManager {

    public static void setUpdated(Context context, boolean updated) {
        context.getSharedPreferences("config", 0).edit().putBoolean("isupdated", updated).apply();
    }
}
