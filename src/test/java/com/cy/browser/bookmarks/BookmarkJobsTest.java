/*
 * Exercises bookmark and history features end to end under Robolectric, starting the real browser
 * activity and reaching each screen through the more menu. visit feeds a link through onNewIntent
 * and fires the WebView client's page callbacks by hand. menu and next turn each requested
 * activity start into a built, set-up activity. list lays a RecyclerView out at a fixed size so
 * its rows exist, and titles reads each row's title text. List loads run on a thread pool, so idle
 * alternates short sleeps with main-looper runs after every step that reloads data.
 */
package com.cy.browser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cy.browser.BrowserActivity;
import com.cy.browser.FolderDetailActivity;
import com.cy.browser.R;
import com.cy.browser.core.controller.Controller;
import com.cy.browser.database.ActivityBridge;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.fragment.BookmarkFragment;
import com.cy.browser.fragment.HistoryFragment;
import com.cy.browser.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Bookmark and history jobs, each from the app's start through the more menu. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkJobsTest {

    /** The process ends with each test: Glide's once-per-process view tag may be set again by the next start. */
    /** The database file outlives a test: start each one with no browsing record. */
    @Before
    public void emptyRecords() {
        // Opens the same database the app uses, so the record table can be emptied before the
        // browser is launched. A null where clause deletes every row.
        Application app = Host.prepare();
        ActivityBridge.init(app);
        AdBlockDbHelper.init(new ActivityBridge(app));
        AdBlockDbHelper.getInstance().getDatabase().delete("record", null, null);
    }

    @After
    public void endProcess() {
        // Clears the record table again, so bookmarks and history from this test do not reach
        // later tests that share the database file.
        AdBlockDbHelper.getInstance().getDatabase().delete("record", null, null);
    }

    /** Lets the list loads (run on the app's thread pool) reach the main looper. */
    private static void idle() throws InterruptedException {
        // Five rounds of 100 ms give background loads about half a second, and each round runs
        // whatever they have posted to the main looper. If a load takes longer, the lists are
        // stale and the title assertions fail.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static WebView web(BrowserActivity browser) {
        // The controller is read from the private field mainDelegate. The current tab's WebView is
        // the one that receives loads and whose last URL the tests check.
        Controller controller = ReflectionHelpers.getField(browser, "mainDelegate");
        return controller.getCurrentTab().getWebView();
    }

    /** A link opened from another app while the browser runs; the WebView reports the page loaded. */
    private static void visit(BrowserActivity browser, String url) throws Exception {
        // onNewIntent is called by reflection with an ACTION_VIEW intent, the way a link from
        // another app arrives at a running activity.
        ReflectionHelpers.callInstanceMethod(browser, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        idle();
        WebView web = web(browser);
        // Robolectric's WebView does not fetch pages, so the started and finished callbacks are
        // fired directly. This lets the page count as loaded for the history and save steps.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
    }

    /** Taps a row of the more menu and starts the screen it asks for. */
    private static Activity menu(Activity from, int row) throws Exception {
        // The more button is clicked on the activity, and the looper runs so the menu shows. The
        // row is then looked up through the window's decor view.
        from.findViewById(R.id.more).performClick();
        ShadowLooper.idleMainLooper();
        from.getWindow().getDecorView().findViewById(row).performClick();
        return next(from);
    }

    /**
     * Takes the intent the activity last tried to start and loads its component class by name. It
     * then builds and sets up that activity with the same intent, so extras reach the new screen.
     * If nothing was started, next is null and the call throws a NullPointerException.
     */
    private static Activity next(Activity from) throws Exception {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        idle();
        return a;
    }

    private static RecyclerView list(View page) {
        return list(page, R.id.recyclerView);
    }

    /**
     * A RecyclerView creates child rows only after measure and layout. An exact 1080 by 1920 size
     * leaves room for the few rows these tests add, so getChildAt(i) matches adapter position i.
     */
    private static RecyclerView list(View page, int id) {
        RecyclerView rv = page.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static List<String> titles(View page) {
        return titles(list(page));
    }

    /**
     * Reads only laid-out children, so the RecyclerView must have gone through list first, as the
     * View overload does.
     */
    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.item_favorite_title)).getText().toString());
        }
        return out;
    }

    private static View bookmarks(Activity bh) {
        return page(bh, BookmarkFragment.class);
    }

    /**
     * Returns the view of the first fragment of the given type in the support fragment manager, or
     * null when none has been added yet.
     */
    private static View page(Activity bh, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) bh).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Visits the page, opens the save screen from the menu_dismiss_bar row and taps save. The idle
     * lets the insert and any list reload finish.
     */
    private static void bookmark(BrowserActivity browser, String url) throws Exception {
        visit(browser, url);
        menu(browser, R.id.menu_dismiss_bar).findViewById(R.id.save_lay).performClick();
        idle();
    }

    @Test
    public void bookmarkCurrentPageFromMenuThenOpenItInTheTab() throws Exception {
        BrowserActivity browser = (BrowserActivity) Host.launch(null);
        bookmark(browser, "http://a.test/");
        assertEquals("已添加到收藏", ShadowToast.getTextOfLatestToast());

        // The bookmarks screen opens from the menu's bookmark row, and its list holds only the
        // page saved above.
        Activity bh = menu(browser, R.id.menu_bookmark_row);
        RecyclerView rv = list(bookmarks(bh));
        assertEquals(Arrays.asList("http://a.test/"), titles(bookmarks(bh)));
        // Tapping a row finishes with result code 90 and an intent. Robolectric does not pass that
        // result back by itself, so receiveResult hands it to the browser, which then loads the
        // bookmarked URL.
        rv.getChildAt(0).performClick();
        assertEquals(90, shadowOf(bh).getResultCode());
        Intent result = shadowOf(bh).getResultIntent();
        shadowOf(browser).receiveResult(bh.getIntent(), 90, result);
        idle();
        assertEquals("http://a.test/", shadowOf(web(browser)).getLastLoadedUrl());
    }

    @Test
    public void visitedPagesAreListedNewestFirstAndCleared() throws Exception {
        BrowserActivity browser = (BrowserActivity) Host.launch(null);
        visit(browser, "http://a.test/");
        visit(browser, "http://b.test/");
        Activity bh = menu(browser, R.id.menu_bookmark_row);
        ((ViewPager) bh.findViewById(R.id.vp_bh_pager)).setCurrentItem(2);
        idle();
        View history = page(bh, HistoryFragment.class);
        // b.test was visited last, so it is listed first.
        assertEquals(Arrays.asList("http://b.test/", "http://a.test/"), titles(history));

        // ll_tip opens a confirmation dialog. Pressing its OK button clears the history, leaving
        // the adapter with zero items.
        history.findViewById(R.id.ll_tip).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_dialog_ok).performClick();
        idle();
        assertEquals(0, list(history).getAdapter().getItemCount());
    }

    @Test
    public void folderIsMadeABookmarkMovedInAndTheFolderOpened() throws Exception {
        BrowserActivity browser = (BrowserActivity) Host.launch(null);
        bookmark(browser, "http://a.test/");
        Activity bh = menu(browser, R.id.menu_bookmark_row);
        View page = bookmarks(bh);

        // img_move opens a choice dialog, and its tv_biaoti entry leads to the folder-name dialog,
        // where Reading is entered and confirmed.
        page.findViewById(R.id.img_move).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_biaoti).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialog_folder_et_filename)).setText("Reading");
        name.findViewById(R.id.dialog_folder_bt_ok).performClick();
        idle();
        assertTrue(titles(page).contains("Reading"));

        // After bt_edit, tapping the bookmark row marks it for moveButton rather than opening it.
        // The row index is found by title because the folder and the bookmark may be listed in
        // either order.
        page.findViewById(R.id.bt_edit).performClick();
        RecyclerView rv = list(page);
        int bookmarkRow = titles(page).indexOf("http://a.test/");
        rv.getChildAt(bookmarkRow).performClick();
        page.findViewById(R.id.moveButton).performClick();
        RecyclerView folders = ShadowDialog.getLatestDialog().findViewById(R.id.rv_folderlist);
        // The folder list inside the dialog is laid out by hand, so its first child, the only
        // folder, exists to be tapped.
        folders.measure(0, 0);
        folders.layout(0, 0, 1080, 1000);
        folders.getChildAt(0).performClick();
        idle();
        assertEquals(Arrays.asList("Reading"), titles(page));

        // cancelButton leaves edit mode, so tapping the folder row opens FolderDetailActivity,
        // whose list shows the moved bookmark.
        page.findViewById(R.id.cancelButton).performClick();
        list(page).getChildAt(0).performClick();
        Activity folder = next(bh);
        assertTrue(folder instanceof FolderDetailActivity);
        assertEquals(Arrays.asList("http://a.test/"), titles(list(folder.getWindow().getDecorView(), R.id.recycler_view)));
    }

    /**
     * Long-presses a row, then reads the private popupWindow field of the first fragment in the
     * manager. The popup's content view holds the per-bookmark actions.
     */
    private static View longPressMenu(Activity bh, int row) {
        list(bookmarks(bh)).getChildAt(row).performLongClick();
        Fragment page = ((FragmentActivity) bh).getSupportFragmentManager().getFragments().get(0);
        PopupWindow popup = ReflectionHelpers.getField(page, "popupWindow");
        return popup.getContentView();
    }

    @Test
    public void bookmarkIsRenamedThenDeleted() throws Exception {
        BrowserActivity browser = (BrowserActivity) Host.launch(null);
        bookmark(browser, "http://a.test/");
        Activity bh = menu(browser, R.id.menu_bookmark_row);

        // Renaming opens an edit activity, and saving finishes it. The bookmarks screen is then
        // opened again from the browser so the list shows the new title.
        longPressMenu(bh, 0).findViewById(R.id.tv_edit_favorite_name).performClick();
        Activity edit = next(bh);
        ((EditText) edit.findViewById(R.id.add_favorite_title_edit)).setText("Page A");
        edit.findViewById(R.id.save_lay).performClick();
        assertTrue(edit.isFinishing());
        bh = menu(browser, R.id.menu_bookmark_row);
        assertEquals(Arrays.asList("Page A"), titles(bookmarks(bh)));

        // Deleting from the same popup and idling leaves the bookmark adapter with zero items.
        longPressMenu(bh, 0).findViewById(R.id.tv_delect_favorite).performClick();
        idle();
        assertEquals(0, list(bookmarks(bh)).getAdapter().getItemCount());
    }

    @Test
    public void bookmarkIsMovedToTheTopFromItsMenu() throws Exception {
        BrowserActivity browser = (BrowserActivity) Host.launch(null);
        bookmark(browser, "http://a.test/");
        bookmark(browser, "http://b.test/");
        Activity bh = menu(browser, R.id.menu_bookmark_row);
        // The later bookmark is listed first, so a.test is at row 1.
        assertEquals(Arrays.asList("http://b.test/", "http://a.test/"), titles(bookmarks(bh)));

        // Moving row 1 to the top is checked both on screen and in storage, by reading the first
        // stored entry under parent id 0.
        longPressMenu(bh, 1).findViewById(R.id.tv_favorite_up).performClick();
        idle();
        assertEquals(Arrays.asList("http://a.test/", "http://b.test/"), titles(bookmarks(bh)));
        assertEquals("http://a.test/", new AdBlockDao(AdBlockDbHelper.getInstance().getDatabase(), bh)
                .getUrlsByParentId(0L).get(0).getUrl());
    }

    @Test
    public void reloadedBookmarkListKeepsOneDragHelper() throws Exception {
        BrowserActivity browser = (BrowserActivity) Host.launch(null);
        bookmark(browser, "http://a.test/");
        bookmark(browser, "http://b.test/");
        Activity bh = menu(browser, R.id.menu_bookmark_row);
        RecyclerView rv = list(bookmarks(bh));
        // The decoration count is taken before the reload. An equal count afterwards shows the
        // reload did not attach another drag helper.
        int decorations = rv.getItemDecorationCount();
        longPressMenu(bh, 1).findViewById(R.id.tv_favorite_up).performClick();
        idle();
        assertEquals(decorations, rv.getItemDecorationCount());
    }

    @Test
    public void bookmarkSavedOfflineSaysThereIsNoNetwork() throws Exception {
        BrowserActivity browser = (BrowserActivity) Host.launch(null);
        visit(browser, "http://a.test/");
        Activity add = menu(browser, R.id.menu_dismiss_bar);
        // Setting both the Wi-Fi and the mobile network info to null leaves no connection, so
        // saving shows the noNetworkToast text.
        ConnectivityManager network = (ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        add.findViewById(R.id.save_lay).performClick();
        assertEquals(add.getString(R.string.noNetworkToast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void urlAddedByHandMustNotBeEmpty() throws Exception {
        BrowserActivity browser = (BrowserActivity) Host.launch(null);
        Activity bh = menu(browser, R.id.menu_bookmark_row);
        // tv_folder in the img_move dialog opens the add-by-hand screen. Saving with the URL field
        // untouched shows the input_url toast and keeps the screen open.
        bookmarks(bh).findViewById(R.id.img_move).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_folder).performClick();
        Activity add = next(bh);
        add.findViewById(R.id.save_lay).performClick();
        assertEquals(add.getString(R.string.input_url), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
