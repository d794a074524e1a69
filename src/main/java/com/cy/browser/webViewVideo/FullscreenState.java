package com.cy.browser.webViewVideo;

import android.app.Activity;

import cn.jzvd.Jzvd;

/**
 * Whether the app's video player fills the screen.
 */
public class FullscreenState {

    public static boolean isFullscreen(Activity activity) {
        return Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen == Jzvd.SCREEN_FULLSCREEN;
    }
}
