package com.cy.browser.utils;

import android.view.View;
import android.widget.ImageView;

import com.cy.browser.view.JZMediaExo;

import cn.jzvd.JZMediaInterface;

/**
 * Video player switches shared by the browser screens.
 */
public class AppFlags {
    /** True while the in-page player is showing a video. */
    public static boolean videoPlaying = false;
    /** When true the bottom bar's video button does not open the player. */
    public static boolean playerDisabled = false;
    /** When true a video keeps playing while the browser is in the background. */
    public static boolean backgroundPlay = false;

    /** The media engine the players are set up with. */
    public static Class<? extends JZMediaInterface> getMediaInterface() {
        return JZMediaExo.class;
    }

    /**
     * Player buttons where no page is behind the video: the download button is hidden, the loop
     * button is shown only when showLoop.
     */
    public static void updateFullscreenButtons(ImageView downloadButton, ImageView loopButton, boolean showLoop) {
        downloadButton.setVisibility(View.GONE);
        loopButton.setVisibility(showLoop ? View.VISIBLE : View.GONE);
    }
}
