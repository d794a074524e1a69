package com.cy.browser.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cy.browser.core.controller.Controller;
import com.cy.browser.fragment.WebFragment;
import com.cy.browser.host.Host;
import com.cy.browser.yuedu.page.PageManager;
import com.cy.browser.yuedu.page.PageView;
import com.tormetra.publiccode.noveltranscode.FictionBean;
import com.tormetra.publiccode.noveltranscode.TranscodeFlags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Issue 12: the novel reader over a chapter page, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    private static final String CHAPTER = "http://novel.test/book/1.html";
    private static final String CATALOGUE = "http://novel.test/book/";

    private Activity screen;
    private Controller controller;
    private WebFragment reader;

    @Before
    public void openChapterInReader() throws Exception {
        screen = Host.launch(null);
        controller = ReflectionHelpers.getField(screen, "mainDelegate");
        screen.findViewById(id("home_entry")).performClick();
        EditText input = screen.findViewById(id("title_url_input"));
        input.setText(CHAPTER);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        WebView web = controller.getCurrentTab().getWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, CHAPTER);

        // the transcoded chapter, as the transcoder hands it on
        FictionBean bean = new FictionBean();
        bean.setTitle("第一章");
        bean.setCurrentUrl(CHAPTER);
        bean.setCatalogUrl(CATALOGUE);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            text.append("这是第一章的第").append(i).append("段，讲的是很久以前的一个故事。\n");
        }
        bean.setContent(text.toString());
        controller.openFiction(bean);
        ShadowLooper.idleMainLooper();
        reader = controller.getWebFragment();
    }

    @Test
    public void chapterShowsPagedAndTurns() {
        assertTrue(TranscodeFlags.readerMode);
        assertEquals(View.VISIBLE, screen.findViewById(id("rl_read")).getVisibility());
        PageView page = controller.getPageView();
        assertTrue(page.getParent() == controller.getCurrentTab().getWebView());
        PageManager pages = ReflectionHelpers.getField(reader, "pageManager");
        assertTrue(pages.getChapterInfo().size() > 1);
        assertEquals(0, pages.getCurPagePos());

        tap(page, 0.9f);
        assertEquals(1, pages.getCurPagePos());
        tap(page, 0.1f);
        assertEquals(0, pages.getCurPagePos());
    }

    /** A tap near the bottom at the given share of the width, then the turn runs to its end. */
    private static void tap(PageView page, float xShare) {
        float x = page.getWidth() * xShare;
        float y = page.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int id(String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }
}
