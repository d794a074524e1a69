package com.cy.browser.webViewVideo;

import android.app.Activity;

import cn.jzvd.Jzvd;

/**
 * Video player state as seen from an activity.
 */
public class VideoPlayerUtils {

    /**
     * True while a video player created in this activity is the current one.
     */
    public static boolean isPlayerAlive(Activity activity) {
        return Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.getContext() == activity;
    }
}
