package com.cy.browser;

import android.content.Context;

import com.tormetra.publiccode.noveltranscode.FictionConfig;

/**
 * App-wide reader state kept between reader sessions.
 */
public class BrowserHelper {

    /**
     * The reader was opened: its session settings now need a reset once it is left.
     */
    public static void markReaderOpened(Context context) {
        FictionConfig.configDirty = true;
    }

    /**
     * Resets the reader's session settings (window mode, guide).
     */
    public static void refreshReaderState(Context context) {
        FictionConfig.resetConfig(context);
    }
}
