/*
 * Exercises the inline video player a page can request, and the video history it writes, starting
 * from Host.launch. A page video is opened by posting the bundle event with the video URL on the
 * current tab, after which the tab exposes a MyJzvdStd. play swaps in PlayingEngine, which reports
 * playing at 42 s of a 100 s clip, and fires the prepared and first-frame callbacks; the history
 * then holds the page, the video and that position in VideoHistoryStore. Other tests cover the
 * JavaScript bridge's mask tap, full screen and back, playback speed, VideoHistoryActivity's open
 * and clear, and VideoFullScreenPlayActivity.
 */
package com.cy.browser.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.BrowserActivity;
import com.cy.browser.R;
import com.cy.browser.VideoFullScreenPlayActivity;
import com.cy.browser.VideoHistoryActivity;
import com.cy.browser.ads.AdBlockTest;
import com.cy.browser.core.controller.Controller;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.event.BundleEvent;
import com.cy.browser.host.Host;
import com.cy.browser.view.BrowserWebView;
import com.cy.browser.webViewVideo.MyJzvdStd;
import com.cy.browser.webViewVideo.VideoHistoryStore;
import com.cy.browser.webViewVideo.WebVideBean;
import com.tormetra.publiccode.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/** In-page video and video history, from the browser's start. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * Loopback port 1; Robolectric's WebView fetches nothing, so these URLs only have to be well
     * formed.
     */
    private static final String PAGE = "http://127.0.0.1:1/watch.html";
    private static final String VIDEO = "http://127.0.0.1:1/clip.mp4";

    /** Robolectric renders no video: this engine stands in for the player's one and reports playing. */
    public static class PlayingEngine extends JZMediaInterface {
        /**
         * Starts at 42 000 ms, the play time the first test expects in the history; seekTo
         * replaces it.
         */
        long position = 42_000L;
        /**
         * Keeps the last value given to setSpeed, so a test can read what the player chose.
         */
        float speed = 1f;

        public PlayingEngine(Jzvd jzvd) {
            super(jzvd);
        }

        @Override public void start() { }
        @Override public void prepare() { }
        @Override public void pause() { }
        @Override public boolean isPlaying() { return true; }
        @Override public void seekTo(long time) { position = time; }
        @Override public void release() { }
        @Override public long getCurrentPosition() { return position; }
        /**
         * A fixed 100 000 ms duration, longer than the starting position.
         */
        @Override public long getDuration() { return 100_000L; }
        @Override public void setVolume(float left, float right) { }
        @Override public void setSpeed(float speed) { this.speed = speed; }
        @Override public void setSurface(android.view.Surface surface) { }
        @Override public void onSurfaceTextureAvailable(android.graphics.SurfaceTexture s, int w, int h) { }
        @Override public void onSurfaceTextureSizeChanged(android.graphics.SurfaceTexture s, int w, int h) { }
        @Override public boolean onSurfaceTextureDestroyed(android.graphics.SurfaceTexture s) { return false; }
        @Override public void onSurfaceTextureUpdated(android.graphics.SurfaceTexture s) { }
    }

    /** The database lies on the shared external storage: each test starts with no video history. */
    @After
    public void reset() {
        // Releases every player, clearing the static current player before the next test.
        Jzvd.releaseAllVideos();
        // Deleting every row of webvideo empties the history table.
        AdBlockDbHelper.getInstance().getDatabase().delete("webvideo", null, null);
    }

    /** The engine reports ready and a first frame, as a real one would once the video plays. */
    private static PlayingEngine play(MyJzvdStd player) {
        PlayingEngine engine = new PlayingEngine(player);
        // The engine is set on mediaInterface before the callbacks, so position and playing state
        // are read from it.
        player.mediaInterface = engine;
        player.onPrepared();
        // MEDIA_INFO_VIDEO_RENDERING_START is the first-frame signal; idling afterwards runs what
        // the callbacks posted before the test reads the history.
        player.onInfo(android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowLooper.idleMainLooper();
        return engine;
    }

    /** From the app's start, the current page asks to play VIDEO; returns the inline player it opens. */
    private static MyJzvdStd openPageVideo(Activity browser) {
        return openPageVideo(browser, PAGE);
    }

    private static MyJzvdStd openPageVideo(Activity browser, String pageUrl) {
        Controller controller = ReflectionHelpers.getField(browser, "mainDelegate");
        BrowserWebView page = controller.getCurrentTab().webView;
        // Sets the tab's current URL, which becomes the page recorded with the video.
        page.loadUrl(pageUrl);
        ShadowLooper.idleMainLooper();

        Bundle request = new Bundle();
        // autoPlay true asks the player to start by itself once it opens.
        request.putString("videoUrl", VIDEO);
        request.putBoolean("autoPlay", true);
        BundleEvent.post("onCkeckVideoUrlReplay", request);
        ShadowLooper.idleMainLooper();
        // The player the tab attached, or null if the event opened none.
        return page.getMyJzvdStd();
    }

    @Test
    public void pageVideoRequestShowsPlayerWithItsUrlAndIsRecordedInVideoHistory() throws Exception {
        Activity browser = Host.launch(null);
        MyJzvdStd player = openPageVideo(browser);
        assertNotNull(player);
        // Confirms the player's data source holds VIDEO.
        assertEquals(VIDEO, player.jzDataSource.getCurrentUrl().toString());
        assertTrue(player.isAttachedToWindow());

        // Once the engine reports ready and a first frame, the history holds one row with the
        // page, the video and the engine's 42 000 ms position.
        play(player);
        List<WebVideBean> history = new VideoHistoryStore(AdBlockDbHelper.getInstance().getDatabase(), browser)
                .getPlayedVideos();
        assertEquals(1, history.size());
        assertEquals(PAGE, history.get(0).getPageUrl());
        assertEquals(VIDEO, history.get(0).getVideoUrl());
        assertEquals(42_000L, history.get(0).getPlayTime());
    }

    // A person plays a video, then plays the same video from another page.
    @Test
    public void sameVideoFromAnotherPageIsRecordedForThatPage() throws Exception {
        Activity browser = Host.launch(null);
        play(openPageVideo(browser));
        // Releasing the first player lets the second request open a fresh one.
        Jzvd.releaseAllVideos();
        String other = "http://127.0.0.1:1/again.html";
        play(openPageVideo(browser, other));
        // Looked up by the second page's URL, so the same video is stored under that page as well.
        assertEquals(VIDEO, new VideoHistoryStore(AdBlockDbHelper.getInstance().getDatabase(), browser).getVideoUrl(other));
    }

    /** The tab opens pageUrl, the page requests videoUrl, loads, and its video mask is tapped. */
    private static void openAndTapMask(Controller controller, String pageUrl, String videoUrl) throws Exception {
        // The load is reported by hand through the tab's WebViewClient, started then finished,
        // since Robolectric's WebView fetches nothing.
        controller.getCurrentTab().loadUrl(pageUrl, null);
        BrowserWebView page = controller.getCurrentTab().webView;
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, pageUrl, null);
        AdBlockTest.intercept(page, videoUrl);
        client.onPageFinished(page, pageUrl);
        // The bridge is the object registered under the JavaScript name "toApp"; its method is
        // called by reflection, as page script would call it.
        Object bridge = shadowOf(page).getJavascriptInterface("toApp");
        Method tap = bridge.getClass().getMethod("clickWebToPlayVideo", String.class);
        // setAccessible lets the call go through even when the bridge's class is not public,
        // though the method is.
        tap.setAccessible(true);
        tap.invoke(bridge, pageUrl);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tappedMaskOnAVideoSitePlaysTheVideoTheTabSawAndRecordsIt() throws Exception {
        Activity browser = Host.launch(null);
        Controller controller = ReflectionHelpers.getField(browser, "mainDelegate");
        BrowserWebView page = controller.getCurrentTab().webView;
        String mask = "javascript:" + AppUtils.videoMaskScript;

        // The first page is a contrast: the same steps there must neither run the mask script nor
        // open a player.
        openAndTapMask(controller, "http://example.com/watch.html", "http://example.com/clip.mp4");
        assertNotEquals(mask, shadowOf(page).getLastEvaluatedJavascript());
        assertNull(page.getMyJzvdStd());

        String site = "https://v.youku.com/v_show/1.html";
        String video = "https://v.youku.com/media/clip.m3u8?t=1";
        // On the second site the tap leaves the mask script as the last evaluated JavaScript, and
        // the player plays the URL seen during the load, query included.
        openAndTapMask(controller, site, video);
        assertEquals(mask, shadowOf(page).getLastEvaluatedJavascript());
        MyJzvdStd player = page.getMyJzvdStd();
        assertEquals(video, player.jzDataSource.getCurrentUrl().toString());
        assertTrue(player.isAttachedToWindow());
        play(player);
        // The history keys the video by the site's page URL.
        assertEquals(video, new VideoHistoryStore(AdBlockDbHelper.getInstance().getDatabase(), browser).getVideoUrl(site));
    }

    @Test
    public void fullScreenAndBackReturnsThePlayerToItsPageSlot() throws Exception {
        MyJzvdStd player = openPageVideo(Host.launch(null));
        play(player);
        // Saving the parent and index lets the test require the player back in the same slot at
        // the same position after full screen and back.
        ViewGroup slot = (ViewGroup) player.getParent();
        int index = slot.indexOfChild(player);

        ((Jzvd) player).fullscreenButton.performClick();
        // Idling a second of clock time also runs work posted with a delay, not only what is
        // already due.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the reward ad before full screen
        assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen);
        ((JzvdStd) player).backButton.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Jzvd.SCREEN_NORMAL, player.screen);
        assertSame(slot, player.getParent());
        assertEquals(index, slot.indexOfChild(player));
    }

    @Test
    public void speedChosenFromThePlayersListIsSetOnTheEngine() throws Exception {
        MyJzvdStd player = openPageVideo(Host.launch(null));
        PlayingEngine engine = play(player);

        // Clicking the speed value shows the list; measure and layout at 1080×1920 make the
        // RecyclerView create its rows.
        player.findViewById(R.id.video_speed_value).performClick();
        RecyclerView speeds = player.findViewById(R.id.video_speed_list);
        speeds.measure(0, 0);
        speeds.layout(0, 0, 1080, 1920);
        // The last row's text is the chosen speed, parsed as a float and compared exactly with
        // what the engine received.
        TextView choice = speeds.getChildAt(speeds.getChildCount() - 1).findViewById(R.id.speed_item_text);
        choice.performClick();

        assertEquals(Float.parseFloat(choice.getText().toString()), engine.speed, 0f);
        // It must also differ from the default 1, so the test cannot pass without a change.
        assertTrue(engine.speed != 1f);
    }

    @Test
    public void videoHistoryListsPlayedPagesOpensOneAndClearsAll() {
        // Only prepare, no launch: the database helper is initialized here by hand and a row is
        // saved before the history screen opens.
        Application app = Host.prepare();
        AdBlockDbHelper.init(new com.cy.browser.database.ActivityBridge(app));
        VideoHistoryStore store = new VideoHistoryStore(AdBlockDbHelper.getInstance().getDatabase(), app);
        WebVideBean bean = new WebVideBean();
        bean.setTitle("Clip");
        bean.setPageUrl(PAGE);
        bean.setVideoUrl(VIDEO);
        bean.setPlayTime(5_000L);
        store.saveVideo(bean);

        // setup() runs create, start and resume, so the list reads the saved row.
        VideoHistoryActivity history = Robolectric.buildActivity(VideoHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the row asks for BrowserActivity with the page URL in the "url" extra.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(PAGE, opened.getStringExtra("url"));

        history = Robolectric.buildActivity(VideoHistoryActivity.class).setup().get();
        history.findViewById(R.id.clear_history_btn).performClick();
        // Clearing needs confirmation in a dialog; after ok the empty layout shows and the store
        // returns no rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_layout).getVisibility());
        assertTrue(store.getPlayedVideos().isEmpty());
    }

    @Test
    public void fullScreenPlayerPlaysTheUrlItWasStartedWith() {
        Application app = Host.prepare();
        // Started with the application context, the request is only recorded; the activity is
        // built from it.
        VideoFullScreenPlayActivity.startFromUrl(app, VIDEO, "Clip", true);
        Intent started = shadowOf(app).getNextStartedActivity();
        VideoFullScreenPlayActivity activity = Robolectric.buildActivity(VideoFullScreenPlayActivity.class, started)
                .setup().get();
        ShadowLooper.idleMainLooper();
        // Gone full screen, the player sits in the window's decor; a copy keeps its place in the layout.
        Jzvd player = Jzvd.CURRENT_JZVD;
        // CURRENT_JZVD is the active player; in full screen its parent is the window's decor view.
        assertSame(activity.getWindow().getDecorView(), player.getParent());
        assertEquals(VIDEO, player.jzDataSource.getCurrentUrl().toString());
        assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen);
    }
}
