/*
 * Drives a full-screen request on a video inside a browser page through the reward step and checks
 * that it ends in full screen. The test launches the host activity and loads a page, then posts a
 * bundle event for a video URL. It swaps in a playing engine, reports rendering start and taps the
 * full-screen button. A loading dialog shows while the player stays at normal size. After one
 * second of main-looper time, the dialog is gone, the latest dialog is not a lock dialog and the
 * player is full screen.
 */
package com.cy.browser.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.cy.browser.core.controller.Controller;
import com.cy.browser.event.BundleEvent;
import com.cy.browser.host.Host;
import com.cy.browser.media.VideoJobsTest.PlayingEngine;
import com.cy.browser.view.BrowserWebView;
import com.cy.browser.webViewVideo.MyJzvdStd;
import com.tormetra.publiccode.view.LoadingDialog;
import com.tormetra.publiccode.view.VideoLockDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import cn.jzvd.Jzvd;

/** A reward-locked video action goes through the reward ad (AdManager.showAd) and then proceeds. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {

    @After
    public void reset() {
        // Releases every Jzvd player the test created, so a player from this test does not carry
        // into the next one.
        Jzvd.releaseAllVideos();
    }

    @Test
    public void fullScreenOfAPageVideoShowsTheRewardAdThenGoesFullScreen() throws Exception {
        Activity browser = Host.launch(null);
        // The controller sits in the private field mainDelegate, so it is read by reflection to
        // reach the current tab and its page.
        Controller controller = ReflectionHelpers.getField(browser, "mainDelegate");
        BrowserWebView page = controller.getCurrentTab().webView;
        page.loadUrl("http://127.0.0.1:1/watch.html");
        ShadowLooper.idleMainLooper();
        Bundle request = new Bundle();
        request.putString("videoUrl", "http://127.0.0.1:1/clip.mp4");
        request.putBoolean("autoPlay", true);
        // The event key must match the receiver's spelling exactly. The idle below lets the posted
        // request be handled before the page's player is read.
        BundleEvent.post("onCkeckVideoUrlReplay", request);
        ShadowLooper.idleMainLooper();
        MyJzvdStd player = page.getMyJzvdStd();
        // The PlayingEngine from VideoJobsTest replaces the media interface, so no real decoding
        // happens. onPrepared and the rendering-start info then report what a real video would
        // report once it plays.
        player.mediaInterface = new PlayingEngine(player);
        player.onPrepared();
        player.onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowLooper.idleMainLooper();

        ((Jzvd) player).fullscreenButton.performClick();
        // The latest dialog right after the tap must be the loading dialog, and the screen must
        // still be normal.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(LoadingDialog.class, loading.getClass());
        assertEquals(Jzvd.SCREEN_NORMAL, player.screen); // locked until the reward arrives

        // Advancing the main looper by one second lets the delayed reward path run. The loading
        // dialog closes, no lock dialog replaces it, and the player switches to full screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(loading.isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof VideoLockDialog);
        assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen);
    }
}
