/*
 * Exercises the app's server-backed features end to end under Robolectric, each starting from the
 * main screen that Host.launch opens, against a BackendServer listening on 127.0.0.1. Before each
 * test, startServer sets the VM name to Dalvik, starts the server, clears the AppPreferences
 * singleton, prepares the application and stores the server's URL as validdomain in the "config"
 * preferences, so requests built from that domain reach the local server. stopServer stops it and
 * puts back the VM name and AppUtils.logUrl. Tests click views as a user would, wait for
 * asynchronous answers with await, which pumps the main looper, and then check the screen, the
 * stored settings or the requests listed in server.records.
 */
package com.cy.browser.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.ChoiceCityActivity;
import com.cy.browser.FeedBackActivity;
import com.cy.browser.UserCentreActivity;
import com.cy.browser.config.AppPreferences;
import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.entity.FolderEntity;
import com.cy.browser.host.Host;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.view.HomeListviewHeader;
import com.tencent.tauth.Tencent;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.CaptchaManager;

import org.adblockplus.libadblockplus.R;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * The server-backed jobs, each from the app's start, against the backend stand-in on 127.0.0.1.
 * Retrofit answers on the main thread, as on a device, only when the VM calls itself Dalvik when it first
 * loads; that choice lasts for the sandbox, so this class keeps a sandbox of its own (graphics mode).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackendJobsTest {
    /**
     * Read once when the class loads, before startServer overwrites the property, so stopServer
     * can restore the real value after every test.
     */
    private static final String VM_NAME = System.getProperty("java.vm.name");
    /**
     * Keeps AppUtils.logUrl as loaded, because the ad-report test points it at the local server
     * and stopServer must undo that for later tests.
     */
    private static final String LOG_URL = AppUtils.logUrl;
    private BackendServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        // Must come before Host.prepare so the libraries see Dalvik when they first load; the
        // main-thread delivery that await relies on depends on it.
        System.setProperty("java.vm.name", "Dalvik");
        // Port 0 lets the server take any free port, which server.url() then reports.
        server = BackendServer.start(0);
        // Cleared so the next AppPreferences.getInstance builds against this test's application
        // and preferences.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null); // left by an earlier test's app
        app = Host.prepare();
        // commit writes synchronously, so the domain is already stored when a test launches the
        // screen.
        app.getSharedPreferences("config", 0).edit().putString("validdomain", server.url()).commit();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.setProperty("java.vm.name", VM_NAME);
        AppUtils.logUrl = LOG_URL;
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), idling the main looper each round so
     * posted callbacks and answers run; if done is already true it returns at once, otherwise the
     * final assertTrue fails with what as its message.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Starts the activity the screen asked for with startActivityForResult, as the system would. */
    private static <T extends Activity> T started(Activity from, Class<T> type, Intent[] intent) {
        // Takes the next start-for-result from the shadow of from and stores its intent in
        // intent[0], an out parameter, so a caller can later return the result with receiveResult;
        // setup then runs the activity through create, start and resume.
        intent[0] = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    @Test
    public void settingsFetchedAtStartSetTheSearchUrlAndTheHomeLabels() throws Exception {
        Activity browser = Host.launch(null);
        // Waits until the startup settings answer has replaced the default search URL with the one
        // the server sends.
        await("search URL from the server", () -> AppPreferences.getInstance().getDefaultSearchUrl(browser)
                .equals("https://m.baidu.com/s?from=stand-in&word="));
        await("home labels from the server", () -> {
            // The startup fetch stores home labels in the AdBlock database; the wait ends once one
            // titled 新闻 with sort order 1 is there.
            for (FolderEntity label : new AdBlockDao(AdBlockDbHelper.getInstance().getDatabase(), app).getAllLabels()) {
                if (label.getTitle().equals("新闻") && label.getSortOrder() == 1) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void citySearchFiltersByTheKeyAndTheChosenCityGetsItsWeather() throws Exception {
        Activity browser = Host.launch(null);
        // Clicking this view must start ChoiceCityActivity for a result, which started asserts.
        View header = browser.findViewById(2131296581);
        header.performClick();
        // Holds the request intent so the chooser's result can be handed back to the browser
        // later.
        Intent[] choose = new Intent[1];
        ChoiceCityActivity cities = started(browser, ChoiceCityActivity.class, choose);
        ((EditText) cities.findViewById(R.id.city_search_edit)).setText("朝阳");
        ListView list = cities.findViewById(R.id.search_result_list);
        await("search results", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("朝阳,北京", list.getAdapter().getItem(0));
        assertEquals("朝阳,长春", list.getAdapter().getItem(1));

        // Clicking the first row makes the chooser finish with RESULT_OK and the chosen city in
        // its result intent.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        // Robolectric does not pass results between activities by itself, so the result is
        // delivered to the browser here as the system would.
        shadowOf(browser).receiveResult(choose[0], Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        // Climbs from the clicked view to its enclosing HomeListviewHeader, where the weather text
        // lives; the loop needs such an ancestor to exist.
        while (!(header instanceof HomeListviewHeader)) {
            header = (View) header.getParent();
        }
        TextView weather = header.findViewById(2131298558);
        // The chosen city triggers a weather request, and the server's answer 晴 must reach the
        // header.
        await("weather of the chosen city", () -> weather.getText().toString().equals("晴"));
    }

    @Test
    public void citySearchCancelledBeforeItsAnswerKeepsTheHotCities() throws Exception {
        Activity browser = Host.launch(null);
        browser.findViewById(2131296581).performClick();
        ChoiceCityActivity cities = started(browser, ChoiceCityActivity.class, new Intent[1]);
        ((EditText) cities.findViewById(R.id.city_search_edit)).setText("朝阳");
        // Cancel is clicked straight after typing, before the search answer has come back.
        cities.findViewById(R.id.city_search_cancel).performClick();
        View results = cities.findViewById(R.id.search_result_layout);
        // Gives a late answer up to 40 rounds (about 2 seconds) to show the results, stopping
        // early if they appear; unlike await it does not fail, since the asserts below expect the
        // results to stay hidden.
        for (int i = 0; i < 40 && results.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, cities.findViewById(R.id.hot_city_layout).getVisibility());
    }

    @Test
    public void theFeedbackBadgeShowsWhenTheServerHasAMessage() throws Exception {
        // Reset because the wait below uses isDebug turning true as the sign that the hasmessage
        // answer arrived.
        BrowserApplication.isDebug = false; // left by an earlier test
        // Feedback enabled, login type 2 and user id 10001 are set before launch so the startup
        // hasmessage request is sent for that user.
        ConfigPreferences.setFeedback(app, true);
        ConfigPreferences.setUserLoginType(app, 2);
        AppConfigStore.setNameUserId(app, "10001");
        Activity browser = Host.launch(null);
        await("answer to hasmessage", () -> BrowserApplication.isDebug);
        // The badge sits in the menu, so the menu is opened and the looper idled before its
        // visibility is read.
        browser.findViewById(R.id.more).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.menu_feedback_badge).getVisibility());
    }

    @Test
    public void signingInToACancelledAccountOffersToUndoTheCancellation() throws Exception {
        // Tencent.setSignInAccount fixes the open id and profile that the login flow receives; the
        // server treats qq-open-2 as a cancelled account.
        Tencent.setSignInAccount("qq-open-2", new JSONObject().put("nickname", "小明").put("gender", "男")
                .put("figureurl_qq_2", "http://127.0.0.1:1/a.png"));
        Activity browser = Host.launch(null);
        browser.findViewById(R.id.more).performClick();
        ShadowLooper.idleMainLooper();
        // This menu entry must start UserCentreActivity for a result, which started asserts.
        browser.findViewById(2131297122).performClick();
        UserCentreActivity centre = started(browser, UserCentreActivity.class, new Intent[1]);
        ((CheckBox) centre.findViewById(R.id.privacy_user_agreement_cb)).setChecked(true);
        centre.findViewById(R.id.qq_login_layout).performClick();
        // The offer is a dialog that carries btn_can_login_sure; the wait needs it showing, not
        // just created.
        await("the undo-cancellation offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_can_login_sure) != null);

        // Confirming the undo lets the sign-in finish: the name from the profile, login type 2 and
        // the user id 10002 from the server are expected.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_can_login_sure).performClick();
        TextView user = centre.findViewById(R.id.username_text);
        await("the signed-in user", () -> user.getText().toString().equals("小明"));
        assertEquals(2, ConfigPreferences.getUserLoginType(app));
        assertEquals("10002", AppConfigStore.getNameUserId(app));
    }

    @Test
    public void theFeedbackPageGetsItsParametersThroughTheBridge() throws Exception {
        AppConfigStore.setNameUserId(app, "10001");
        Activity browser = Host.launch(null);
        String page = "https://feedback.stand-in.example/feedback.html";
        // The feedback page URL arrives with the startup settings; the menu entry is used only
        // after it is stored.
        await("feedback URL from the server", () -> AppConfigStore.getFeedbackUrl(app).equals(page));
        browser.findViewById(R.id.more).performClick();
        ShadowLooper.idleMainLooper();
        // This menu entry starts FeedBackActivity with a plain startActivity, read below with
        // getNextStartedActivity.
        browser.findViewById(2131298210).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), intent.getComponent().getClassName());
        WebView web = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get().findViewById(R.id.feedback_webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // Robolectric's WebView loads nothing, so the page start is played by hand before the
        // bridge is queried.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        Object bridge = shadowOf(web).getJavascriptInterface("toApp");
        // The bridge's method is reached by reflection and returns a JSON string carrying the user
        // id and package name.
        java.lang.reflect.Method param = bridge.getClass().getDeclaredMethod("getFeedBacParam");
        param.setAccessible(true);
        JSONObject json = new JSONObject((String) param.invoke(bridge));
        assertEquals("10001", json.getString("userid"));
        assertEquals(app.getPackageName(), json.getString("packagename"));
    }

    @Test
    public void adClicksOverTheLimitShowTheCaptchaAndItsValidationReachesTheServer() throws Exception {
        Activity browser = Host.launch(null);
        // Clicks are recorded only after the server's user-action config has arrived, so the test
        // waits for it first.
        await("user-action config from the server", () -> AppConfigStore.isRecordUserActionEnabled(app));
        CaptchaManager.recordClickEvent(browser, 5); // as an ad click does; the limit is 2
        ShadowLooper.idleMainLooper();
        // One click under the limit sends nothing to the server.
        assertTrue(server.records.isEmpty());
        CaptchaManager.recordClickEvent(browser, 5);
        // The second click reaches the limit, and one record with count 2 must follow.
        await("the check record", () -> server.records.size() == 1);
        String device = AppUtils.getDeviceUniqueId(app);
        assertEquals("record " + device + " type=5 count=2", server.records.get(0));
        // captchaId is set from the server's reply; 1 is the log id the server hands out.
        await("the log id from the server's reply", () -> (int) ReflectionHelpers.getStaticField(CaptchaManager.class, "captchaId") == 1);

        // The reply opens the captcha as an AlertDialog; its positive button sends the validation
        // carrying logId=1.
        AlertDialog captcha = (AlertDialog) ShadowDialog.getLatestDialog();
        captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("the validation", () -> server.records.size() == 2);
        assertTrue(server.records.get(1), server.records.get(1).startsWith("validate " + device + " logId=1 "));
    }

    @Test
    public void theMenuAdReportSendsThePageToTheServer() throws Exception {
        AppUtils.logUrl = server.url() + "/"; // the statistics server is the stand-in too
        Activity browser = Host.launch(null);
        String page = "http://example.com/a?b=1&c=2";
        // The screen keeps its PhoneBrowserUi in the field videoHolder, read by reflection.
        PhoneBrowserUi ui = ReflectionHelpers.getField(browser, "videoHolder");
        ui.openUrl(page);
        ShadowLooper.idleMainLooper();
        WebView web = ui.getCurrentTab().getWebView();
        browser.findViewById(R.id.more).performClick();
        ShadowLooper.idleMainLooper();
        // This menu entry injects the script asserted below; the page's part is played by calling
        // the bridge directly.
        browser.findViewById(2131297121).performClick();
        assertEquals("javascript:toApp.uploadAdInfo(0, 0, navigator.userAgent, document.URL);",
                shadowOf(web).getLastEvaluatedJavascript());

        Object bridge = shadowOf(web).getJavascriptInterface("toApp"); // the page's script calls it
        java.lang.reflect.Method upload = bridge.getClass().getMethod("uploadAdInfo", int.class, int.class, String.class, String.class);
        upload.setAccessible(true);
        // Called as the page's script would be; the server must record type 0 and the full page
        // URL, query string included.
        upload.invoke(bridge, 0, 0, "Mozilla/5.0", page);
        await("the ad report", () -> server.records.contains("userblockad type=0 " + page));
    }

    /** Opens the user centre from the menu, as the user does. */
    private static UserCentreActivity userCentre(Activity browser) {
        browser.findViewById(R.id.more).performClick();
        ShadowLooper.idleMainLooper();
        browser.findViewById(2131297122).performClick();
        return started(browser, UserCentreActivity.class, new Intent[1]);
    }

    @Test
    public void signingInWithQqShowsTheUser() throws Exception {
        // qq-open-1 is an active account, for which the server returns user id 10001.
        Tencent.setSignInAccount("qq-open-1", new JSONObject().put("nickname", "小红").put("gender", "女")
                .put("figureurl_qq_2", "http://127.0.0.1:1/b.png"));
        UserCentreActivity centre = userCentre(Host.launch(null));
        ((CheckBox) centre.findViewById(R.id.privacy_user_agreement_cb)).setChecked(true);
        centre.findViewById(R.id.qq_login_layout).performClick();
        TextView user = centre.findViewById(R.id.username_text);
        await("the signed-in user", () -> user.getText().toString().equals("小红"));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.logged_in_layout).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.qq_login_layout).getVisibility());
        // The icon URL comes from the profile's figureurl_qq_2 field.
        assertEquals("http://127.0.0.1:1/b.png", ConfigPreferences.getUserIcon(app));
        assertEquals(2, ConfigPreferences.getUserLoginType(app));
        assertEquals("10001", AppConfigStore.getNameUserId(app));
    }

    @Test
    public void loggingOutShowsSignedOutAndClearsTheStoredLogin() throws Exception {
        // A stored login is written before launch so the user centre opens already signed in.
        ConfigPreferences.setUserLoginType(app, 2);
        ConfigPreferences.setUsername(app, "小红");
        ConfigPreferences.setUserIcon(app, "http://127.0.0.1:1/b.png");
        AppConfigStore.setNameUserId(app, "10001");
        UserCentreActivity centre = userCentre(Host.launch(null));
        TextView user = centre.findViewById(R.id.username_text);
        assertEquals("小红", user.getText().toString());

        // Clicking the signed-in layout logs out at once; the asserts expect the login choices
        // back and the stored login cleared.
        centre.findViewById(R.id.logged_in_layout).performClick();
        assertEquals(View.GONE, centre.findViewById(R.id.logged_in_layout).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.qq_login_layout).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.wechat_login_layout).getVisibility());
        assertEquals(0, ConfigPreferences.getUserLoginType(app));
        assertEquals(null, ConfigPreferences.getUsername(app));
        assertEquals(null, ConfigPreferences.getUserIcon(app));
        // After logout the user id is the string "0", not null.
        assertEquals("0", AppConfigStore.getNameUserId(app));
    }

    @Test
    public void aServerThatIsDownLeavesTheDefaults() throws Exception {
        server.stop(); // validdomain still names its port, now closed
        Activity browser = Host.launch(null);
        // A fixed 20 rounds (about 1 second), with no condition to wait on, let the refused
        // requests come back before the defaults are checked.
        for (int i = 0; i < 20; i++) { // let the refused requests come back
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The screen must stay open, keep its built-in search URL and hold no label whose URL
        // carries the server's marker.
        assertTrue(!browser.isFinishing());
        assertEquals("http://m.baidu.com/s?from=BAIDU_PARTNER_ID&word=",
                AppPreferences.getInstance().getDefaultSearchUrl(browser));
        for (FolderEntity label : new AdBlockDao(AdBlockDbHelper.getInstance().getDatabase(), app).getAllLabels()) {
            assertTrue(label.getUrl(), label.getUrl() == null || !label.getUrl().contains("stand-in"));
        }
    }
}
