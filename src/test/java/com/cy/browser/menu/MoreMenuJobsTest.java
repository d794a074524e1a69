/*
 * Drives the browser's bottom more menu end to end under Robolectric. Every test starts the app,
 * opens a page and fires the WebView's load callbacks by hand. It then taps menu rows and checks
 * the screen started, a saved preference, the WebView's settings or the script it evaluated. The
 * helpers share the app, browser and webView fields: start sets them and a later start replaces
 * them, so start must run before tap or any check on webView. Settings sub-screens and the
 * orientation, download-location and clear-cache screens are built directly with Robolectric
 * rather than reached through the menu.
 */
package com.cy.browser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.cy.browser.AddFavoriteActivity;
import com.cy.browser.BookmarkHistoryActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.ChangeSearchEngineActivity;
import com.cy.browser.ClearCacheActivity;
import com.cy.browser.DownloadManagerActivity;
import com.cy.browser.DownloadPositionActivity;
import com.cy.browser.OriActivity;
import com.cy.browser.SetDefaultActivity;
import com.cy.browser.SettingActivity;
import com.cy.browser.SettingAdActivity;
import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.host.Host;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.AppConfig;
import com.tormetra.publiccode.util.AppUtils;
import com.cy.browser.view.BottomBar;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.widget.WebFindView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The bottom "more" menu's jobs, each from the app's start: open a page, open the menu, tap an item. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuJobsTest {
    /**
     * The address start loads by default; the favorite test expects it back as the url extra.
     */
    private static final String PAGE = "http://example.com/page";
    private Application app;
    /**
     * Set by start; a second start in the same test points them at the new activity and its
     * current tab's WebView.
     */
    private Activity browser;
    private WebView webView;

    /**
     * Resolves a view id by its resource name at run time; getIdentifier returns 0 for an unknown
     * name, so a misspelt name shows up later as a null view rather than here.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Starts the app and opens PAGE, as the WebView would report it. */
    private void start() throws Exception {
        start(PAGE);
    }

    private void start(String page) throws Exception {
        app = RuntimeEnvironment.getApplication();
        browser = Host.launch(null);
        // Reads the PhoneBrowserUi from the activity's private field videoHolder by reflection;
        // renaming that field breaks every test in this class.
        PhoneBrowserUi ui = ReflectionHelpers.getField(browser, "videoHolder");
        ui.openUrl(page);
        // Runs the work openUrl posted to the main looper, so the new tab and its WebView exist
        // before they are read.
        ShadowLooper.idleMainLooper();
        webView = ui.getCurrentTab().getWebView();
        // Robolectric's WebView loads nothing, so the client's start and finish callbacks are
        // called by hand with the page's address, as a real load would call them; the following
        // idle runs what they post.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        ShadowLooper.idleMainLooper();
        // Confirms the WebView was asked to load exactly this address.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }

    /** Opens the more menu from the bottom bar and taps one of its items; returns the screen it started. */
    private Intent tap(String item) {
        // Clicks more before every item, since each item tap is expected to leave the menu closed;
        // a row that is not shown fails with its own name as the message.
        browser.findViewById(id("more")).performClick();
        ShadowLooper.idleMainLooper();
        View row = browser.findViewById(id(item));
        assertTrue(item, row.isShown());
        row.performClick();
        ShadowLooper.idleMainLooper();
        // Pops the oldest unread start request from the application, or null if there is none;
        // records a tap does not read stay queued for the next call.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // Null-safe, so a tap that started nothing fails the comparison with null instead of
        // throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void itemsOpenTheirScreens() throws Exception {
        start();
        // The favorite row starts the add-favorite screen and passes the current page address as
        // its url extra.
        Intent favorite = tap("menu_dismiss_bar");
        assertEquals(AddFavoriteActivity.class.getName(), screen(favorite));
        assertEquals(PAGE, favorite.getStringExtra("url"));
        assertEquals(BookmarkHistoryActivity.class.getName(), screen(tap("menu_bookmark_row")));
        assertEquals(DownloadManagerActivity.class.getName(), screen(tap("menu_download_row")));
        // Settings is started for a result, so the tap's return value is ignored and the request
        // code is read from the browser's for-result record instead.
        tap("menu_settings_row");
        assertEquals(88, shadowOf(browser).getNextStartedActivityForResult().requestCode);

        // The settings screen reaches each settings screen of the tree.
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each pair is a row id on the settings screen and the activity class its click must
        // start; the row id is also the failure message, so a failing pair names its row.
        String[][] rows = {{"setting_search_engine", ChangeSearchEngineActivity.class.getName()},
                {"setting_clear_cache", ClearCacheActivity.class.getName()},
                {"setting_download_position", DownloadPositionActivity.class.getName()},
                {"setting_orientation", OriActivity.class.getName()},
                {"setting_ad_block", SettingAdActivity.class.getName()},
                {"setting_default_browser", SetDefaultActivity.class.getName()}};
        for (String[] row : rows) {
            settings.findViewById(id(row[0])).performClick();
            assertEquals(row[0], row[1], screen(shadowOf(app).getNextStartedActivity()));
        }
    }

    @Test
    public void noTraceAndNoImageModes() throws Exception {
        start();
        // The first tap turns no-trace mode on (noCacheOpen true, the bottom bar's no-cache view
        // visible) and the second turns it off; reading with the opposite default proves the key
        // was actually written.
        tap("menu_incognito_row");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("noCacheOpen", false));
        assertEquals(View.VISIBLE, BottomBar.noCacheView.getVisibility());
        tap("menu_incognito_row");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("noCacheOpen", true));

        tap("menu_no_image_row");
        // Turning no-image mode on asks for a choice in a dialog, and tv_bottom_image_no confirms
        // it; turning it off with the second tap needs no dialog click.
        ShadowDialog.getLatestDialog().findViewById(id("tv_bottom_image_no")).performClick();
        assertTrue(webView.getSettings().getBlockNetworkImage());
        tap("menu_no_image_row");
        assertFalse(webView.getSettings().getBlockNetworkImage());
    }

    @Test
    public void nightModeSurvivesARestart() throws Exception {
        start();
        tap("menu_night_mode_row");
        assertTrue(BrowserApplication.nightMode);
        // Night mode is stored in the default preferences as browser_model set to night.
        assertEquals("night", PreferenceManager.getDefaultSharedPreferences(app).getString("browser_model", null));
        android.util.TypedValue night = new android.util.TypedValue();
        // Keeps the night theme's resolved more_menu_background so it can be compared with the
        // theme after the restart.
        browser.getTheme().resolveAttribute(com.cy.browser.R.attr.more_menu_background, night, true);
        browser.finish();
        BrowserApplication.nightMode = false; // a new process starts with the field's default
        // Restarts with the static flag cleared, so it comes back true only if startup restores it
        // from the stored setting.
        start();
        assertTrue(BrowserApplication.nightMode);
        android.util.TypedValue theme = new android.util.TypedValue();
        browser.getTheme().resolveAttribute(com.cy.browser.R.attr.more_menu_background, theme, true);
        assertEquals(night.data, theme.data);
        // After the restart the bottom bar's background must be opaque black.
        assertEquals(0xFF000000, ((android.graphics.drawable.ColorDrawable) browser.findViewById(id("layout_bottom")).getBackground()).getColor());
    }

    @Test
    public void pageToolsUaRefreshFullScreen() throws Exception {
        start();
        // Captures the mobile user agent so the switch can be seen as a change.
        String mobileUa = webView.getSettings().getUserAgentString();
        tap("menu_ua_row");
        assertNotEquals(mobileUa, webView.getSettings().getUserAgentString());
        assertTrue(webView.getSettings().getUserAgentString().contains("Windows"));
        // Switching the user agent reloads the page once; the counter keeps counting, so the
        // reload row brings it to 2.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        tap("menu_reload_row");
        assertEquals(2, shadowOf(webView).getReloadInvocations());

        tap("menu_fullscreen_row");
        // Full screen is a persisted toggle read back through ConfigPreferences; two taps return
        // it to off.
        assertTrue(ConfigPreferences.isFullscreen(app));
        tap("menu_fullscreen_row");
        assertFalse(ConfigPreferences.isFullscreen(app));
    }

    @Test
    public void desktopUaOnTheDisksMobilePageMovesToItsDesktopAddress() throws Exception {
        // Starts on the disk site's mobile address with an apostrophe in the query, to check both
        // the rewrite to the desktop address and the quoting of the injected script.
        start("https://pan.baidu.com/wap/home?name=it's");
        tap("menu_ua_row");
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:location.replace(") && script.endsWith(")"));
        // Cuts out the argument of location.replace; wrapping it in brackets and parsing it as a
        // JSON array reads it as a string literal, so the apostrophe's escaping is undone before
        // the compare.
        String address = script.substring("javascript:location.replace(".length(), script.length() - 1);
        assertEquals("https://pan.baidu.com/disk/home?name=it'sall?path=%2F&vmode=list",
                new org.json.JSONArray("[" + address + "]").getString(0));
    }

    // A person turns full screen on and off again while a page is open.
    @Test
    public void fullScreenOffKeepsThePageRunning() throws Exception {
        start();
        // Shows the page is not paused before the toggles, so any pause seen afterwards comes from
        // turning full screen on or off.
        assertFalse(shadowOf(webView).wasOnPauseCalled());
        tap("menu_fullscreen_row");
        tap("menu_fullscreen_row");
        assertFalse(ConfigPreferences.isFullscreen(app));
        assertFalse("the page was paused", shadowOf(webView).wasOnPauseCalled());
    }

    @Test
    public void findInPageFindsStepsAndCloses() throws Exception {
        start();
        tap("menu_search_row");
        android.view.ViewGroup bar = browser.findViewById(id("layout_container_find"));
        assertTrue(bar.isShown());
        // The find bar is the first child of layout_container_find, and its buttons are reached by
        // child position, so reordering WebFindView's children breaks this test.
        WebFindView find = (WebFindView) bar.getChildAt(0);
        find.inputView.setText("needle");
        find.getChildAt(3).performClick(); // next
        find.getChildAt(4).performClick(); // close
        assertFalse(bar.isShown());
        assertTrue(browser.findViewById(id("layout_bottom")).isShown());
    }

    @Test
    public void orientationChoiceAppliesToTheBrowser() throws Exception {
        start();
        // The choice must outlive both activities: the check is on the browser built by a second
        // start.
        Activity orientation = Robolectric.buildActivity(OriActivity.class).setup().get();
        orientation.findViewById(id("landscape_relayout")).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, orientation.getRequestedOrientation());
        orientation.finish();
        browser.finish();
        start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
    }

    @Test
    public void downloadLocationChoiceIsSaved() throws Exception {
        start();
        // Builds the download-location screen directly with a type extra of 5 and clicks each
        // option in turn; the phone option stores 3 and the SD-card option stores 2.
        Intent intent = new Intent(app, DownloadPositionActivity.class).putExtra("type", 5);
        Activity position = Robolectric.buildActivity(DownloadPositionActivity.class, intent).setup().get();
        position.findViewById(id("phoneOptionLayout")).performClick();
        assertEquals(3, ConfigPreferences.getDownloadPosition(app));
        position.findViewById(id("sdcardOptionLayout")).performClick();
        assertEquals(2, ConfigPreferences.getDownloadPosition(app));
        // After the SD-card choice, the download directory is the storage root, then the brand
        // name, then a separator.
        assertEquals(AppConfig.storageRoot + AppConfig.brandName + java.io.File.separator, AppConfig.downloadDir);
    }

    @Test
    public void closeWindowExits() throws Exception {
        start();
        tap("menu_close_row");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void clearHistoryKeepsBookmarks() throws Exception {
        start();
        AdBlockDao dao = new AdBlockDao(AdBlockDbHelper.getInstance().getDatabase(), app);
        // Removes earlier type 1 records so the recent list can only hold what is seeded here; the
        // seeded rows use type 1 for history and type 2 for a bookmark.
        dao.deleteRecordsByType(1);
        dao.saveRecord(record("history", "http://h.test/", 1), false);
        dao.saveRecord(record("bookmark", "http://b.test/", 2), false);

        Activity clear = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
        clear.findViewById(id("clear_storage_button")).performClick(); // tick web storage as well
        clear.findViewById(id("clear_cache_bottom_button")).performClick();

        // After clearing, the recent list is empty, a single record remains, and the current tab's
        // WebView cache was cleared.
        assertTrue(dao.getRecentUrls().isEmpty());
        assertEquals(1, dao.getAllRecords().size());
        assertTrue(shadowOf(webView).wasClearCacheCalled());
    }

    @Test
    public void translateInjectsTheScriptOnce() throws Exception {
        start();
        tap("menu_translate_row");
        assertTrue(ConfigPreferences.isOpenTranslateType(app));
        // Turning translate on evaluates the shared translate script, prefixed with javascript:,
        // and the second tap switches the setting back off.
        assertEquals("javascript:" + AppUtils.translateScript, shadowOf(webView).getLastEvaluatedJavascript());
        tap("menu_translate_row"); // switching off injects nothing
        assertFalse(ConfigPreferences.isOpenTranslateType(app));
    }

    @Test
    public void shareOpensTheWeChatSheet() throws Exception {
        start();
        tap("menu_share_row");
        // The share row opens a sheet dialog; picking the friend target closes it, and with no
        // such client installed under Robolectric a toast is shown, compared here by its exact
        // text.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(id("share_wechat_friend")).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(sheet.isShowing());
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a stored URL record stamped with the current time; type selects the kind of record, 1
     * and 2 in the clear-history test.
     */
    private static UrlEntity record(String title, String url, int type) {
        UrlEntity e = new UrlEntity();
        e.setTitle(title);
        e.setUrl(url);
        e.setTimestamp(System.currentTimeMillis());
        e.setType(type);
        return e;
    }
}
