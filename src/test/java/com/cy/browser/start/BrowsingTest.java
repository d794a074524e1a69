/*
 * Drives browsing on the main screen through its views as a user would, on a screen launched fresh
 * before each test. type fills the title bar's address field and presses Enter, returning the
 * current tab's WebView; because Robolectric's WebView loads nothing, finish and direct calls on
 * its WebViewClient and WebChromeClient play the page's events and history, while reportViewport
 * and choose play the page's script and the file chooser. Tests then check loaded URLs, evaluated
 * scripts, reload counts, view visibility and the zoom preference.
 */
package com.cy.browser.start;

import static com.cy.browser.start.Screen.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cy.browser.config.AppPreferences;
import com.cy.browser.host.Host;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.view.MyNestedScrollParent;
import com.cy.browser.view.PageProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

/** Browsing on the main screen, from the title bar to the page's WebView and back. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * The main screen, launched fresh before each test so tests share no tabs or history.
     */
    private Activity screen;

    @Before
    public void start() throws Exception {
        screen = Host.launch(null);
    }

    @Test
    public void typedUrlLoadsWithProgressAndTitle() {
        WebView web = type("example.com/a");
        assertEquals("http://example.com/a", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.com/a", null);
        // After the page starts, a progress of 60 must show on the progress bar with that value.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        PageProgressView bar = screen.findViewById(id(screen, "progress"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(60, bar.getProgress());

        // Robolectric's WebView reports its URL as the page title.
        TextView title = screen.findViewById(id(screen, "title_page_url"));
        assertNotEquals(web.getTitle(), title.getText().toString());
        // Once a title is received, the title bar shows web.getTitle(), which differs from the URL
        // text shown before.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "A");
        assertEquals(web.getTitle(), title.getText().toString());
    }

    @Test
    public void typedWordsSearchWithDefaultEngine() {
        WebView web = type("weather today");
        // Text with a space is searched: the default search URL followed by the words as typed.
        assertEquals(AppPreferences.getInstance().getDefaultSearchUrl(screen) + "weather today",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backAndForwardBetweenTwoPages() {
        WebView web = type("example.com/a");
        // finish puts each page in the WebView's history, so back and forward have entries to move
        // between; both pages load in the same WebView.
        finish(web);
        type("example.com/b");
        finish(web);

        // The back key steps back to the first page.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("http://example.com/a", web.getUrl());
        // a swipe in from the right edge goes forward
        MyNestedScrollParent page = screen.findViewById(id(screen, "frame_webpageContainer"));
        // The swipe is played by calling the container's pageChangeCallback with 0, which it must
        // treat as forward.
        ReflectionHelpers.<MyNestedScrollParent.PageChangeCallback>getField(page, "pageChangeCallback").onPageChanged(0);
        assertEquals("http://example.com/b", web.getUrl());
    }

    @Test
    public void reloadAndStop() {
        WebView web = type("example.com/a");
        finish(web);
        View refresh = screen.findViewById(id(screen, "title_refresh"));
        View stop = screen.findViewById(id(screen, "title_stop"));
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // A reload swaps the refresh button for stop; stopping swaps them back.
        refresh.performClick();
        assertTrue(shadowOf(web).getReloadInvocations() > 0);
        assertEquals(View.VISIBLE, stop.getVisibility());

        stop.performClick();
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, stop.getVisibility());
    }

    @Test
    public void pageErrorShowsErrorViewWhoseRefreshReloads() {
        WebView web = type("example.com/a");
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.com/a", null);
        // A main-frame error with code -2 must show the error view, whose refresh reloads exactly
        // once.
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame("http://example.com/a"), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        View error = screen.findViewById(id(screen, "error_view"));
        assertEquals(View.VISIBLE, error.getVisibility());
        error.findViewById(id(screen, "error_view_refresh")).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void pinchOnAPageThatReportedAViewportTurnsZoomOnAndReloadsInPlace() throws Exception {
        WebView web = type("example.com/a");
        finish(web);
        // The first pinch comes before the app knows about a viewport, so zoom stays off and the
        // page is asked by script.
        pinch(web);
        assertFalse(ConfigPreferences.isCanZoom(screen));
        assertEquals("javascript:toApp.setWebHasViewport(document.getElementsByName(\"viewport\").length>0)",
                shadowOf(web).getLastEvaluatedJavascript());

        reportViewport(web); // the page answers the script
        // Once a viewport is known, a pinch turns zoom on and reloads the same address with
        // location.replace, the address written as a JSON string with escaped slashes.
        pinch(web);
        assertTrue(ConfigPreferences.isCanZoom(screen));
        assertEquals("javascript:location.replace(\"http:\\/\\/example.com\\/a\")", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void pinchOnAPageWhoseAddressHasAnApostropheReloadsThatAddress() throws Exception {
        // The address holds an apostrophe, which must not break the reload script.
        WebView web = type("it's");
        finish(web);
        reportViewport(web);
        pinch(web);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:location.replace(") && script.endsWith(")"));
        // Strips the location.replace wrapper and parses its argument as a JSON string; it must
        // decode back to the page's URL.
        String address = script.substring("javascript:location.replace(".length(), script.length() - 1);
        assertEquals(web.getUrl(), new org.json.JSONArray("[" + address + "]").getString(0));
    }

    @Test
    public void twoFileInputsEachAnswerTheirPageCallbackOnce() {
        WebView web = type("example.com/a");
        finish(web);
        java.util.List<String> first = new java.util.ArrayList<>();
        java.util.List<String> second = new java.util.ArrayList<>();
        Uri picked = Uri.parse("content://media/picked.png");

        // Two file inputs in a row: each callback is answered once, the first with the picked file
        // and the second with null on cancel.
        choose(web, first, Activity.RESULT_OK, new android.content.Intent().setData(picked));
        choose(web, second, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList("[" + picked + "]"), first);
        assertEquals(Collections.singletonList("null"), second);
    }

    // the chooser app returns OK without a file; the page's input must not stay stuck
    @Test
    public void chooserOkWithoutFileAnswersThePageAndNextInputWorks() {
        WebView web = type("example.com/a");
        finish(web);
        java.util.List<String> first = new java.util.ArrayList<>();
        java.util.List<String> second = new java.util.ArrayList<>();
        Uri picked = Uri.parse("content://media/picked.png");

        // An OK result without data must still answer the first callback with null, so the second
        // input gets its own answer.
        choose(web, first, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("null"), first);
        choose(web, second, Activity.RESULT_OK, new android.content.Intent().setData(picked));
        assertEquals(Collections.singletonList("[" + picked + "]"), second);
        assertEquals(1, first.size());
    }

    /** The page's file input opens the chooser, which answers with result and data. */
    private void choose(WebView web, java.util.List<String> answers, int result, android.content.Intent data) {
        // The callback records Arrays.toString of each answer, so a null array is recorded as
        // "null" and one Uri as "[uri]".
        shadowOf(web).getWebChromeClient().onShowFileChooser(web,
                value -> answers.add(java.util.Arrays.toString(value)), new android.webkit.WebChromeClient.FileChooserParams() {
                    @Override public int getMode() { return MODE_OPEN; }
                    @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    @Override public boolean isCaptureEnabled() { return false; }
                    @Override public CharSequence getTitle() { return null; }
                    @Override public String getFilenameHint() { return null; }
                    @Override public android.content.Intent createIntent() {
                        return new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType("image/*");
                    }
                });
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The screen must start the chooser for a result with request code 111.
        assertEquals(111, chooser.requestCode);
        // The chooser's result is delivered back, then the looper is idled so the screen's
        // handling runs.
        shadowOf(screen).receiveResult(chooser.intent, result, data);
        ShadowLooper.idleMainLooper();
    }

    /** The page tells the app, through its toApp bridge, that it has a viewport. */
    private static void reportViewport(WebView web) throws Exception {
        // Calls setWebHasViewport(true) on the toApp bridge by reflection, as the page's script
        // would.
        Object bridge = shadowOf(web).getJavascriptInterface("toApp");
        java.lang.reflect.Method answer = bridge.getClass().getMethod("setWebHasViewport", boolean.class);
        answer.setAccessible(true);
        answer.invoke(bridge, true);
    }

    /** Two fingers 300px apart move to 240px apart. */
    private static void pinch(WebView web) {
        // Pointer ids 0 and 1, both at y 500 and x 100 and 400; then the second pointer joins and
        // both move to x 130 and 370, closing the gap from 300 to 240 px.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].y = at[1].y = 500;
        at[0].x = 100;
        at[1].x = 400;
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_2_DOWN, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[0].x = 130;
        at[1].x = 370;
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Types text in the title bar's address field and presses Enter, as a person does. */
    private WebView type(String text) {
        // Clicking home_entry brings up the address field before it is typed into.
        screen.findViewById(id(screen, "home_entry")).performClick();
        EditText input = screen.findViewById(id(screen, "title_url_input"));
        input.setText(text);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        // Returns the WebView of the screen's current tab as Screen.tab gives it.
        return Screen.tab(screen).getWebView();
    }

    private static void finish(WebView web) {
        // Pushes the current URL into the shadow's history, then plays page started and page
        // finished for it.
        ShadowWebView shadow = shadowOf(web);
        shadow.pushEntryToHistory(web.getUrl());
        shadow.getWebViewClient().onPageStarted(web, web.getUrl(), null);
        shadow.getWebViewClient().onPageFinished(web, web.getUrl());
    }

    /**
     * A GET request for the main frame with no redirect, gesture or headers, used to report a page
     * error.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
