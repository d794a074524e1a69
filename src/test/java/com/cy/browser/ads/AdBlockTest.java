/*
 * Robolectric tests of ad blocking. Before each test, a native library file and a filter list with
 * one rule for ads.example.net are written to the app's private folders, the rules are reloaded
 * and the browser is launched. Each test opens a page by typing an address, then asks the tab's
 * WebViewClient what it returns for a sub-resource request. A non-null response with an empty body
 * means the request is refused; null means it passes. The tests flip the settings switch, restart
 * the engine, fetch rules from a local server and edit per-domain element rules through the
 * settings screens.
 */
package com.cy.browser.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.SettingAdActivity;
import com.cy.browser.SettingAdBlockRuleActivity;
import com.cy.browser.core.controller.Controller;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.entity.ScriptEntity;
import com.cy.browser.config.AppPreferences;
import com.cy.browser.host.Host;
import com.cy.browser.server.BackendServer;
import com.tormetra.publiccode.utils.AdblockUtils;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Map;

/** Ad blocking from the app's start, and its switches in the ad-filter settings. */
@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {
    /**
     * Matches the "||ads.example.net^" rule written in start(); CLEAN matches no rule.
     */
    private static final String AD = "http://ads.example.net/banner.js";
    private static final String CLEAN = "http://example.com/app.js";
    private Application app;
    private Activity browser;

    /** The engine's library and filter list are on disk from an earlier run, as the app downloads them. */
    @Before
    public void start() throws Exception {
        // The JVM keeps statics across tests, so dropping the engine first stops one test's engine
        // from reaching the next.
        AdblockHelper.deinit(); // the stand-in engine is a JVM-wide singleton, as the real one is per process
        app = RuntimeEnvironment.getApplication();
        // Only the presence of the library file is prepared; the file is created empty.
        new File(app.getDir("libs", 0), "libadblockplus-jni.so").createNewFile();
        try (FileWriter w = new FileWriter(new File(app.getDir("adblock", 0), "patterns.ini"))) {
            // A filter-list header line, then a domain-anchored rule that covers any address on
            // ads.example.net.
            w.write("[Adblock Plus 2.0]\n||ads.example.net^\n");
        }
        AdblockUtils.reloadRules(app); // unpacked just now: no update due at start
        browser = Host.launch(null);
    }

    @Test
    public void matchingRequestIsRefusedCleanOnePassesAndTheSwitchTurnsItOff() throws Exception {
        WebView web = open("example.com");
        assertRefused(web, AD);
        assertNull(intercept(web, CLEAN));

        Activity settings = Robolectric.buildActivity(SettingAdActivity.class).setup().get();
        // The first click turns filtering off, so the same AD request passes; the second click
        // turns it back on.
        settings.findViewById(id("adbx_switch")).performClick();
        assertNull(intercept(web, AD));
        settings.findViewById(id("adbx_switch")).performClick();
        assertRefused(web, AD);

        settings.findViewById(id("adbx_switch")).performClick(); // off, then a restart makes a new engine
        AdblockHelper.deinit();
        ((com.cy.browser.BrowserApplication) app).initAnalytics(); // as a new process's onCreate, consent given
        browser = Host.launch(null);
        // After the restart an engine exists again, yet AD passes because the switch was left off
        // before the restart.
        assertNotNull(AdblockHelper.get().getProvider().getEngine());
        assertNull(intercept(open("example.com"), AD));
    }

    // A person turns ad filtering off before the engine has started; the engine starts on a later run.
    @Test
    public void switchTurnedOffBeforeTheEngineStartsKeepsTheEngineOff() throws Exception {
        AdblockHelper.deinit();
        // With no provider, the switch click happens while no engine exists; the assertions then
        // check that the engine created later starts disabled.
        com.cy.browser.BrowserApplication.adblockProvider = null; // a process whose engine is not created yet
        Activity settings = Robolectric.buildActivity(SettingAdActivity.class).setup().get();
        settings.findViewById(id("adbx_switch")).performClick();

        ((com.cy.browser.BrowserApplication) app).initAnalytics(); // as a new process's onCreate, consent given
        browser = Host.launch(null);
        assertFalse("engine on while the switch is off", AdblockHelper.get().getProvider().getEngine().isEnabled());
        assertNull(intercept(open("example.com"), AD));
    }

    @Test
    public void rulesDueForUpdateAreFetchedFromTheServerAndApplied() throws Exception {
        // No local rule covers the tracker, so the first intercept lets it through; it can only be
        // refused once rules from the server apply.
        String tracker = "http://tracker.example.org/pixel.gif";
        assertNull(intercept(open("example.com"), tracker));
        BackendServer server = BackendServer.start(0);
        try {
            // Resetting the preferences singleton makes the next launch read the server address
            // written below instead of a value held in memory.
            ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
            app.getSharedPreferences("config", 0).edit().putString("validdomain", server.url()).commit();
            // With no record of a last update, the launch treats the rules as due.
            app.getSharedPreferences("adblock_rules", 0).edit().clear().commit(); // the last update is long past
            browser = Host.launch(null);
            WebView web = open("example.com");
            // Polls up to 100 times, each with a 50 ms sleep plus 100 ms of main-looper time, so
            // about 15 s at most, and stops at the first refusal.
            for (int i = 0; i < 100 && intercept(web, tracker) == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // the controller posts the reload delayed
            }
            assertRefused(web, tracker);
            // The local ads.example.net rule must still refuse after the server rules are applied.
            assertRefused(web, AD);
        } finally {
            server.stop();
        }
    }

    @Test
    public void domainRulesAreListedSwitchedAndDeleted() {
        // Two element rules for one domain must show as a single domain row in the settings list.
        AdBlockDao dao = new AdBlockDao(AdBlockDbHelper.getInstance().getDatabase(), app);
        dao.insertScript(rule("example.com", "div.ad"));
        dao.insertScript(rule("example.com", "div.banner"));

        Activity settings = Robolectric.buildActivity(SettingAdActivity.class).setup().get();
        RecyclerView domains = settings.findViewById(id("adb_domain_list"));
        layout(domains);
        assertEquals(1, domains.getAdapter().getItemCount());
        // After the row's switch is clicked, the query with true returns no rules and the query
        // with false still returns both.
        domains.getChildAt(0).findViewById(id("adb_item_switch")).performClick();
        assertTrue(dao.getScriptsByDomain("example.com", true).isEmpty());
        assertEquals(2, dao.getScriptsByDomain("example.com", false).size());

        layout(domains);
        // Tapping the row starts the rule screen; the test builds that screen from the intent
        // recorded on the settings activity.
        domains.getChildAt(0).performClick();
        Activity rules = Robolectric.buildActivity(SettingAdBlockRuleActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView list = rules.findViewById(id("adbr_list"));
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The delete takes effect in the database at once; the list is laid out again before the
        // second delete so that child 0 reflects the changed adapter.
        list.getChildAt(0).findViewById(id("adbr_item_delete")).performClick();
        assertEquals(1, dao.getScriptsByDomain("example.com", false).size());
        layout(list);
        list.getChildAt(0).findViewById(id("adbr_item_delete")).performClick();
        assertTrue(dao.getScriptsByDomain("example.com", false).isEmpty());
        // Deleting the last rule of the domain closes the rule screen.
        assertTrue(rules.isFinishing());
    }

    private static ScriptEntity rule(String domain, String html) {
        ScriptEntity e = new ScriptEntity();
        e.setTitle("Example");
        e.setDomain(domain);
        e.setJshtml(html);
        e.setSwitchtype(1);
        e.setAddfrom(9);
        return e;
    }

    private static void layout(RecyclerView view) {
        // The raw numbers act as measure specs of mode UNSPECIFIED; the layout call then places
        // the children in a 1080x1920 box, so getChildAt(0) returns a bound row.
        view.measure(1080, 1920);
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Looks up an id by name at run time; an unknown name gives 0.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Types the address in the title bar and presses Enter; returns the tab's WebView. */
    private WebView open(String address) {
        browser.findViewById(id("home_entry")).performClick();
        EditText input = browser.findViewById(id("title_url_input"));
        input.setText(address);
        // The Enter key-down event submits the address, and idling the main looper runs the page
        // load it posts; the tab is then read through the activity's private mainDelegate field.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        Controller controller = ReflectionHelpers.getField(browser, "mainDelegate");
        return controller.getCurrentTab().getWebView();
    }

    private static void assertRefused(WebView web, String url) throws Exception {
        WebResourceResponse answer = intercept(web, url);
        assertNotNull(answer);
        // read() returns -1 at once for an empty body, which marks a refusal; a null response
        // would let the request through.
        assertEquals(-1, answer.getData().read());
    }

    /** What the page's WebView asks its client before fetching a sub-resource. */
    public static WebResourceResponse intercept(WebView web, String url) {
        // The request is a plain GET for a sub-resource, with no headers, no gesture and no
        // redirect, as a script load from a page would be.
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }
}
