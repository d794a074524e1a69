package com.cy.browser;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import cn.jzvd.Jzvd;

/**
 * Window fullscreen (status bar hidden) for fullscreen browsing and fullscreen video.
 */
public class FullscreenUtils {
    private static boolean fullscreen = false;

    public static boolean isFullscreen() {
        return fullscreen;
    }

    public static void enterFullscreen(Context context) {
        fullscreen = true;
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void exitFullscreen(Context context) {
        fullscreen = false;
        if (context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Leaves window fullscreen when the browser returns to its normal layout.
     */
    public static void resetFullscreen(Activity activity) {
        exitFullscreen(activity);
    }

    /**
     * Whether a page video is playing in the app's player.
     */
    public static boolean isVideoPlaying() {
        return Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.state == Jzvd.STATE_PLAYING;
    }
}
