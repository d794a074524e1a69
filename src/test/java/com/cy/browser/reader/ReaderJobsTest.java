/*
 * Runs the novel reader from a fresh app start. The @Before step clears the reader's static state,
 * launches the browser, enters a chapter address and reports its load as finished. It then hands a
 * made-up transcoded chapter to the controller's openFiction, which puts the tab into reader mode.
 * Each test clicks reader views by id name or taps the PageView on its left or right side. It
 * reads the outcome from ReadConfig, static flags, or the reader fragment's private fields by
 * reflection. The screen, controller and reader fields are all set in @Before and shared by the
 * helpers.
 */
package com.cy.browser.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.BookmarkHistoryActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.fragment.FictionBookmarkFragment;
import com.cy.browser.read.ReadConfig;
import com.tormetra.publiccode.bean.NovelTextInfo;
import com.tormetra.publiccode.noveltranscode.db.NovelTranscodeManager;
import com.tormetra.publiccode.noveltranscode.db.TranscodeDao;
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
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The novel reader over a chapter page, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    /**
     * CHAPTER is the page opened and transcoded; CATALOGUE is given as its catalogue, which the
     * chapter list loads and the novel bookmark is saved under.
     */
    private static final String CHAPTER = "http://novel.test/book/1.html";
    private static final String CATALOGUE = "http://novel.test/book/";

    private Activity screen;
    private Controller controller;
    private WebFragment reader;

    @Before
    public void openChapterInReader() throws Exception {
        // a new process to the app: no reader settings or reader state yet
        ReflectionHelpers.setStaticField(ReadConfig.class, "instance", null);
        TranscodeFlags.readerMode = false;
        BrowserApplication.nightMode = false;
        ReflectionHelpers.setStaticField(NovelTranscodeManager.class, "instance", null);
        screen = Host.launch(null);
        // Reads the Controller from the activity's private field mainDelegate by reflection.
        controller = ReflectionHelpers.getField(screen, "mainDelegate");
        screen.findViewById(id("home_entry")).performClick();
        EditText input = screen.findViewById(id("title_url_input"));
        input.setText(CHAPTER);
        // An Enter key down on the address field submits it; the idle then runs the posted load.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        WebView web = controller.getCurrentTab().getWebView();
        // Robolectric's WebView does not load pages, so the finish callback is fired by hand with
        // the chapter address.
        shadowOf(web).getWebViewClient().onPageFinished(web, CHAPTER);

        // the transcoded chapter, as the transcoder hands it on
        FictionBean bean = new FictionBean();
        bean.setTitle("第一章");
        bean.setCurrentUrl(CHAPTER);
        bean.setCatalogUrl(CATALOGUE);
        StringBuilder text = new StringBuilder();
        // Sixty paragraphs make the chapter long enough to span more than one page, which the
        // paging and turning checks rely on.
        for (int i = 0; i < 60; i++) {
            text.append("这是第一章的第").append(i).append("段，讲的是很久以前的一个故事。\n");
        }
        bean.setContent(text.toString());
        // After openFiction the fragment now holding the reader is kept, because the tests read
        // its private fields.
        controller.openFiction(bean);
        ShadowLooper.idleMainLooper();
        reader = controller.getWebFragment();
    }

    @Test
    public void chapterShowsPagedAndTurns() {
        assertTrue(TranscodeFlags.readerMode);
        assertEquals(View.VISIBLE, screen.findViewById(id("rl_read")).getVisibility());
        PageView page = controller.getPageView();
        // The PageView is attached inside the tab's WebView; leaving the reader removes it again,
        // as the back-key test checks through the child count.
        assertTrue(page.getParent() == controller.getCurrentTab().getWebView());
        PageManager pages = ReflectionHelpers.getField(reader, "pageManager");
        assertTrue(pages.getChapterInfo().size() > 1);
        assertEquals(0, pages.getCurPagePos());

        // A tap at 90 percent of the width turns forward to page 1, and one at 10 percent turns
        // back to page 0.
        tap(page, 0.9f);
        assertEquals(1, pages.getCurPagePos());
        tap(page, 0.1f);
        assertEquals(0, pages.getCurPagePos());
    }

    // the finger lands on the right side, then the parent takes the gesture over
    @Test
    public void cancelledTouchKeepsThePage() {
        PageView page = controller.getPageView();
        PageManager pages = ReflectionHelpers.getField(reader, "pageManager");
        float x = page.getWidth() * 0.9f;
        float y = page.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A cancel in place of an up, followed by a full second of looper time, must not complete
        // a page turn.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, pages.getCurPagePos());
    }

    @Test
    public void chapterListFromCatalogueSortsAndJumps() {
        click("bt_catalogue");
        WebView catalogue = ReflectionHelpers.getField(reader, "webView");
        assertEquals(CATALOGUE, shadowOf(catalogue).getLastLoadedUrl());
        // the catalogue page's script answers through the "toApp" bridge
        ReflectionHelpers.callInstanceMethod(shadowOf(catalogue).getJavascriptInterface("toApp"), "setMenuInfo",
                ReflectionHelpers.ClassParameter.from(String.class, "{\"chapter\":["
                        + "{\"title\":\"%E7%AC%AC1%E7%AB%A0\",\"link\":\"" + CATALOGUE + "1.html\"},"
                        + "{\"title\":\"%E7%AC%AC2%E7%AB%A0\",\"link\":\"" + CATALOGUE + "2.html\"},"
                        + "{\"title\":\"%E7%AC%AC3%E7%AB%A0\",\"link\":\"" + CATALOGUE + "3.html\"}],"
                        + "\"next\":\"\",\"select\":[],\"pagetitle\":\"book\"}"));
        ShadowLooper.idleMainLooper();
        RecyclerView list = list("rv_chapter");
        assertEquals("第1章", row(list, 0).getText().toString());

        // Sorting reverses chapters 1, 2, 3 to 3, 2, 1, so row 1 is still chapter 2, and clicking
        // it loads 2.html in the current tab.
        click("ll_chapter_sort");
        list = list("rv_chapter");
        assertEquals("第3章", row(list, 0).getText().toString());
        row(list, 1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CATALOGUE + "2.html", shadowOf(controller.getCurrentTab().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void bookmarkedNovelIsListedInNovelBookmarks() {
        click("ll_bookmark");
        // The first bookmark click stores the novel under its catalogue address, not under the
        // chapter address.
        assertEquals("已成功添加书签", ShadowToast.getTextOfLatestToast());
        TranscodeDao dao = new TranscodeDao(NovelTranscodeManager.getInstance(screen).getDatabase(), screen);
        assertTrue(dao.isUrlSaved(CATALOGUE));

        click("ll_bookmark"); // now opens the novel bookmark list
        Intent list = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BookmarkHistoryActivity.class.getName(), list.getComponent().getClassName());
        Activity bh = Robolectric.buildActivity(BookmarkHistoryActivity.class, list).setup().get();
        ShadowLooper.idleMainLooper();
        // Searches the bookmark screen's fragments for the novel list, which must hold exactly the
        // one saved novel; the test fails if no such fragment exists.
        for (Fragment f : ((FragmentActivity) bh).getSupportFragmentManager().getFragments()) {
            if (f instanceof FictionBookmarkFragment) {
                RecyclerView rv = lay(f.getView().findViewById(R.id.recyclerView));
                assertEquals(1, rv.getAdapter().getItemCount());
                return;
            }
        }
        throw new AssertionError("no novel bookmark list");
    }

    @Test
    public void settingsReflowAndRestyleThePages() {
        PageManager pages = ReflectionHelpers.getField(reader, "pageManager");
        int before = pages.getChapterInfo().size();
        click("bt_setting");
        assertEquals(View.VISIBLE, screen.findViewById(id("rl_setting")).getVisibility());
        click("text_font_more");
        // One step up from the fresh default gives 22, shown in tv_font_size, and the larger font
        // needs more pages for the same text.
        assertEquals(22, ReadConfig.getInstance().getFontSize());
        assertEquals("22", ((TextView) screen.findViewById(id("tv_font_size"))).getText().toString());
        assertTrue(pages.getChapterInfo().size() > before);
        // Ten more steps run past the upper limit, so the size stops at 40 and a toast is shown.
        for (int i = 0; i < 10; i++) {
            click("text_font_more");
        }
        assertEquals(40, ReadConfig.getInstance().getFontSize());
        assertEquals("超出调整范围了", ShadowToast.getTextOfLatestToast());

        click("bt_size_down");
        // Line spacing is compared exactly, with a delta of 0; each remaining button writes one
        // ReadConfig value, and the day-night switch sets the app-wide night flag and its label.
        assertEquals(0.6f, ReadConfig.getInstance().getLineSpacing(), 0f);
        click("bt_color_button3");
        assertEquals(2, ReadConfig.getInstance().getPageMode());
        click("rl_theme_button3");
        assertEquals(3, ReadConfig.getInstance().getThemeMode());
        click("reader_day_night_button");
        assertTrue(BrowserApplication.nightMode);
        assertEquals("夜间", ((TextView) screen.findViewById(id("tv_night_mode"))).getText().toString());
    }

    @Test
    public void autoReadTurnsPagesInScrollMode() throws Exception {
        click("bt_setting");
        click("bt_color_button4"); // scroll mode offers auto read
        assertEquals(View.VISIBLE, screen.findViewById(id("bt_auto_read")).getVisibility());
        click("bt_auto_read");
        ShadowDialog.getLatestDialog().cancel(); // the speed panel is put away: reading starts
        PageManager pages = ReflectionHelpers.getField(reader, "pageManager");
        // Waits up to 300 rounds, each sleeping 50 ms of real time and advancing the main looper
        // by 50 ms, about 15 seconds in all, for the first automatic turn.
        for (int i = 0; i < 300 && pages.getCurPagePos() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(pages.getCurPagePos() > 0);
    }

    @Test
    public void backPromptsThenLeavesTheReader() {
        // Back is sent straight to onKeyDown; in reader mode it first shows an exit prompt instead
        // of leaving.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(screen.getString(R.string.fiction_dialog_tv2),
                ((TextView) prompt.findViewById(R.id.tv_fiction_exit_prompt)).getText().toString());
        // Choosing this button leaves reader mode, hides rl_read and removes the PageView from the
        // WebView.
        prompt.findViewById(R.id.tv_fiction_dialog_no).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(TranscodeFlags.readerMode);
        assertEquals(View.GONE, screen.findViewById(id("rl_read")).getVisibility());
        assertEquals(0, controller.getCurrentTab().getWebView().getChildCount());
    }

    @Test
    public void tabsButtonKeepsTheTabsReadingPlace() {
        // Turns to page 1 first, so the kept place differs from the default of 0.
        tap(controller.getPageView(), 0.9f);
        click("reader_tabs_button"); // the reader's place is kept for this tab, then the tab overview shows
        // novelTextInfos keeps one reading place per tab, indexed by the tab's position; the
        // navigator's private navShown flag shows that the tab overview is up.
        NovelTextInfo kept = ReflectionHelpers.<java.util.List<NovelTextInfo>>getField(reader, "novelTextInfos")
                .get(controller.getTabController().getCurrentIndex());
        assertEquals(1, kept.getCurPagePos());
        assertTrue(ReflectionHelpers.<Boolean>getField(controller.getNavigator(), "navShown"));
    }

    private void click(String name) {
        // Idles after each click so the work the click posts to the main looper is done before the
        // next step.
        screen.findViewById(id(name)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView list(String name) {
        return lay(screen.findViewById(id(name)));
    }

    /**
     * Without a layout pass a RecyclerView binds no rows and findViewHolderForAdapterPosition
     * returns null, so this measures and lays it out at exactly 1080 by 1920.
     */
    private static RecyclerView lay(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static TextView row(RecyclerView rv, int position) {
        // The row's item view itself must be a TextView; a position outside the laid-out rows has
        // no holder and throws here.
        return (TextView) rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap near the bottom at the given share of the width, then the turn runs to its end. */
    private static void tap(PageView page, float xShare) {
        float x = page.getWidth() * xShare;
        float y = page.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        // The up follows the down 50 ms later at the same point, which makes a tap rather than a
        // drag; a second of looper time then lets the turn finish.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int id(String name) {
        // Resolves ids against the launched screen, so it works only after @Before has set screen.
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }
}
