/*
 * Drives the browser's home page under Robolectric, starting from a real launch. Each test starts
 * the app through Host.launch, finds the HomeListviewHeader anywhere in the window's view tree,
 * and works its shortcut grid pager, search box, portal tile and search-engine icon. Site tiles
 * are checked through each GridView page's adapter, whose items are FolderEntity rows. Taps that
 * open a site are checked by the last URL the current tab's WebView was asked to load, reached
 * through the activity's controller. Server-fed sites come from a local BackendServer whose URL is
 * written to the "config" preferences before a second launch.
 */
package com.cy.browser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cy.browser.BrowserApplication;
import com.cy.browser.config.AppPreferences;
import com.cy.browser.R;
import com.cy.browser.core.controller.Controller;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.entity.FolderEntity;
import com.cy.browser.host.Host;
import com.cy.browser.server.BackendServer;
import com.cy.browser.view.HomeListviewHeader;
import com.cy.browser.view.NewSearchScreen;
import com.cy.browser.view.mainlable.activity.LableActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/** The home page of a tab, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * The top activity after launch. The server test replaces it with a relaunched one, and
     * controller(), started() and forgetStoredSites read whichever activity is current.
     */
    private Activity main;
    private HomeListviewHeader header;

    @Before
    public void start() throws Exception {
        // Host.launch(null) follows the launcher intent through each activity it starts, agreeing
        // to the privacy notice on the way, and returns the activity on top.
        main = Host.launch(null);
        // find searches the decor view depth first, so the header is found however deeply the
        // layout nests it.
        header = find(main.getWindow().getDecorView(), HomeListviewHeader.class);
    }

    @Test
    public void homeShowsBuiltInSitesThenAddAndTapLoadsSite() throws Exception {
        // The pager's first child is the first page of shortcut tiles; with no server configured
        // these are the built-in sites.
        GridView page = firstGridPage();
        ListAdapter sites = page.getAdapter();
        assertEquals("百度", ((FolderEntity) sites.getItem(0)).getTitle());
        ViewPager pager = header.findViewById(R.id.home_shortcut_pager);
        // The add tile is checked as the last adapter item on the pager's last page, so the check
        // holds however many pages the built-in sites fill.
        ListAdapter last = ((GridView) pager.getChildAt(pager.getChildCount() - 1)).getAdapter();
        assertEquals("添加", ((FolderEntity) last.getItem(last.getCount() - 1)).getTitle());
        // performItemClick with a null view still calls the grid's item-click listener for
        // position 0, the same path a tap takes.
        page.performItemClick(null, 0, 0);
        // Runs the work the click queued on the main looper before the WebView's last loaded URL
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals("https://m.baidu.com/", shadowOf(controller().getCurrentTab().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void serverSitesAreShownStoredAndEditedInLableActivity() throws Exception {
        // Port 0 lets the system pick a free port; server.url() gives the address the app is
        // pointed at.
        BackendServer server = BackendServer.start(0);
        try {
            // Clearing AppPreferences' cached instance makes the relaunch read "validdomain" again
            // instead of keeping the value cached by the first launch.
            ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
            main.getSharedPreferences("config", 0).edit().putString("validdomain", server.url()).commit();
            // A second launch is needed so start-up reads the new server address; the header is
            // looked up again because it belongs to the new activity.
            main = Host.launch(null);
            header = find(main.getWindow().getDecorView(), HomeListviewHeader.class);
            // Polls up to 100 times, 50 ms apart (about five seconds), running the looper each
            // round, until the first tile carries the server's title.
            for (int i = 0; i < 100 && !"资讯".equals(((FolderEntity) firstGridPage().getAdapter().getItem(0)).getTitle()); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            // Stopping the server in finally frees its port even when the wait fails.
            server.stop();
        }
        assertEquals("资讯", ((FolderEntity) firstGridPage().getAdapter().getItem(0)).getTitle());
        // The server's sites are also stored: the DAO's position-3 labels hold four rows, the same
        // rows forgetStoredSites deletes.
        assertEquals(4, new AdBlockDao(AdBlockDbHelper.getInstance().getDatabase(), main).getPosition3Labels().size());

        GridView page = firstGridPage();
        // Calling the long-click listener directly on the first cell asks for LableActivity for a
        // result; Robolectric records the request rather than starting it.
        page.getOnItemLongClickListener().onItemLongClick(page, page.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LableActivity.class.getName(), edit.intent.getComponent().getClassName());

        // The recorded intent is built by hand; setup() runs create, start and resume.
        LableActivity lable = Robolectric.buildActivity(LableActivity.class, edit.intent).setup().get();
        ViewGroup cells = lable.findViewById(R.id.myscrolllayout);
        // One child per stored site, four in all. Next, the second child of the first cell is
        // clicked, then confirm, which finishes the activity with a result.
        assertEquals(4, cells.getChildCount());
        ((ViewGroup) cells.getChildAt(0)).getChildAt(1).performClick();
        lable.findViewById(R.id.button_confirm).performClick();
        assertTrue(lable.isFinishing());
        // Hands the result back as the system would on finish, pairing the request intent with the
        // code and data LableActivity set.
        shadowOf(main).receiveResult(edit.intent, shadowOf(lable).getResultCode(), shadowOf(lable).getResultIntent());
        ShadowLooper.idleMainLooper();

        ListAdapter sites = firstGridPage().getAdapter();
        // After the edit the first page holds four items: three sites with the add tile last at
        // index 3, and the first title has changed.
        assertEquals(4, sites.getCount());
        assertEquals("影视", ((FolderEntity) sites.getItem(0)).getTitle());
        assertEquals("添加", ((FolderEntity) sites.getItem(3)).getTitle());

        // A bookmarked page sent to the home page from the bookmark list joins them.
        controller().getCurrentTab().loadUrl("http://a.test/", null);
        // Robolectric's WebView fetches nothing, so the load is reported through the tab's
        // WebViewClient by hand, started before finished as a real load would.
        android.webkit.WebView web = controller().getCurrentTab().getWebView();
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://a.test/", null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://a.test/");
        ShadowLooper.idleMainLooper();
        // started() builds the screen this menu click asked for and clicks its save_lay button;
        // the bookmark list opened next shows the current page as its first row.
        main.findViewById(R.id.more).performClick();
        main.findViewById(R.id.menu_dismiss_bar).performClick();
        started().findViewById(R.id.save_lay).performClick();
        main.findViewById(R.id.more).performClick();
        main.findViewById(R.id.menu_bookmark_row).performClick();
        Activity bookmarks = started();
        RecyclerView list = bookmarks.findViewById(R.id.recyclerView);
        // Measure and layout give the RecyclerView a 1080×1920 size; without a layout pass it
        // creates no child views and getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performLongClick();
        // The bookmark list is the activity's first fragment; the popup shown after the long press
        // is read from its private popupWindow field.
        Object fragment = ((FragmentActivity) bookmarks).getSupportFragmentManager().getFragments().get(0);
        ReflectionHelpers.<PopupWindow>getField(fragment, "popupWindow").getContentView()
                .findViewById(R.id.tv_bookmarks_homepage).performClick();
        ShadowLooper.idleMainLooper();
        sites = firstGridPage().getAdapter();
        // Five items now: the edited four plus the new bookmark, which takes index 3 just ahead of
        // the add tile.
        assertEquals(5, sites.getCount());
        assertEquals("http://a.test/", ((FolderEntity) sites.getItem(3)).getUrl());
    }

    /** Starts the screen the browser asked for, as the system would, once its lists have loaded. */
    private Activity started() throws Exception {
        // Runs pending work first so that the click's start request has been recorded before it is
        // read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The class is loaded from the intent's component name, so whatever screen the browser
        // asked for can be built without naming its type here.
        Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Five rounds of a 100 ms sleep, each followed by running the looper, give background
        // loads about half a second to post their results.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return started;
    }

    /** The database outlives a test: the next one starts with no stored home sites or bookmarks. */
    @After
    public void forgetStoredSites() {
        AdBlockDao dao = new AdBlockDao(AdBlockDbHelper.getInstance().getDatabase(), main);
        dao.deleteLabelsPosition3();
        // A delete with null where-clause and arguments removes every row of "record", the stored
        // bookmarks.
        AdBlockDbHelper.getInstance().getDatabase().delete("record", null, null);
    }

    @Test
    public void searchBoxOpensSearchScreenAndPortalTileLoadsItsSite() throws Exception {
        // Before the toggle is pressed, no search screen exists anywhere in the view tree.
        assertNull(find(main.getWindow().getDecorView(), NewSearchScreen.class));
        header.findViewById(R.id.search_toggle).performClick();
        ShadowLooper.idleMainLooper();
        NewSearchScreen search = find(main.getWindow().getDecorView(), NewSearchScreen.class);
        // isShown is true only if the view and all its ancestors are visible and attached to the
        // window.
        assertTrue(search != null && search.isShown());

        header.findViewById(R.id.home_menu_taobao).performClick();
        ShadowLooper.idleMainLooper();
        // Only the start of the loaded URL is compared.
        assertTrue(shadowOf(controller().getCurrentTab().getWebView()).getLastLoadedUrl().startsWith("https://ai.m.taobao.com/"));
    }

    @Test
    public void searchEngineIconTogglesNightMode() throws Exception {
        // nightMode is a static flag on the application class, so the test compares against
        // whatever state it finds rather than assuming day.
        boolean night = BrowserApplication.nightMode;
        header.findViewById(R.id.home_search_engine_icon).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(!night, BrowserApplication.nightMode);
        // The switch is also stored: "browser_model" becomes "night" when leaving day and "day"
        // when leaving night.
        assertEquals(night ? "day" : "night", PreferenceManager.getDefaultSharedPreferences(main).getString("browser_model", null));
    }

    /**
     * Looked up anew on each call, so it returns whatever page view the pager holds after reloads
     * and relaunches.
     */
    private GridView firstGridPage() {
        ViewPager pager = header.findViewById(R.id.home_shortcut_pager);
        return (GridView) pager.getChildAt(0);
    }

    private Controller controller() throws Exception {
        // getDeclaredField looks only at main's own class, so mainDelegate must be declared by the
        // activity class itself, not by a superclass.
        Field f = main.getClass().getDeclaredField("mainDelegate");
        f.setAccessible(true);
        return (Controller) f.get(main);
    }

    /**
     * Pre-order depth-first search that returns the first view, the root included, that is an
     * instance of type, or null if there is none; HotWordsTest uses it too.
     */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
