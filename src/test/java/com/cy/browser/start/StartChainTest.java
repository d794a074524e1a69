/*
 * Robolectric tests of the browser's start and exit. Each test starts the app through Host.launch
 * or Host.prepare, then checks one result: the first-start outcome, the splash route on a later
 * start, a VIEW intent loading its URL, two back presses finishing the activity, and the rating
 * dialog's two buttons. The rating test reuses one Application across two launches, so its
 * preference writes carry into the second launch.
 */
package com.cy.browser.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cy.browser.BrowserActivity;
import com.cy.browser.R;
import com.cy.browser.SplashActivity;
import com.cy.browser.host.Host;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.ConfigPreferences;
import com.tormetra.publiccode.util.AppConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** The start chain, a link opened from outside and leaving with two backs. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void firstStartAsksConsentThenShowsBrowser() throws Exception {
        // After the consent step, Host.launch(null) must end on BrowserActivity, with the private
        // start recorded and the activity not finishing.
        Activity top = Host.launch(null);
        assertTrue(top instanceof BrowserActivity);
        assertTrue(AppConfigStore.isPrivateStartCounts(top));
        assertFalse(top.isFinishing());
    }

    @Test
    public void laterStartGoesStraightToBrowser() throws Exception {
        Application app = (Application) Host.launch(null).getApplicationContext();
        // Resets the static ready flag left by the first launch, so the second SplashActivity runs
        // its start path again; the intent it starts next must name BrowserActivity.
        AppConfig.isReady = false;
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void viewIntentLoadsItsUrl() throws Exception {
        Application app = Host.prepare();
        // The intent names BrowserActivity explicitly, so the URL reaches the browser directly;
        // the tab's web view must then have loaded exactly that address.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/news"))
                .setClass(app, BrowserActivity.class);
        Activity top = Host.launch(view);
        assertTrue(top instanceof BrowserActivity);
        assertEquals("https://example.org/news", shadowOf(Screen.tab(top).getWebView()).getLastLoadedUrl());
    }

    @Test
    public void doubleBackOnHomePageExits() throws Exception {
        Activity top = Host.launch(null);
        // The first back on the home page must not finish the activity; only a second back does.
        back(top);
        assertFalse(top.isFinishing());
        back(top);
        // Advances the main looper 200 ms so work the second back posted with a delay runs before
        // isFinishing is checked.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(top.isFinishing());
    }

    /** An install whose second night run is due and whose version the server marked reviewed. */
    private static Activity startWithRatingDue(Application app) throws Exception {
        // The installed versionName is stored as the review state and the night-run count is set
        // to 2; with these two settings a plain launch must show the dialog with the expected
        // prompt text.
        ConfigPreferences.setReviewState(app, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        ConfigPreferences.setRunNumNight(app, 2);
        Activity top = Host.launch(null);
        assertEquals("给五星10分好评，解锁浏览器全部VIP功能",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_content)).getText().toString());
        return top;
    }

    @Test
    public void ratingPromptDueAtStartNamesTheAppAndItsButtonsAnswer() throws Exception {
        Application app = Host.prepare();
        startWithRatingDue(app);
        // OK must set the has-comment flag and start an activity whose data is the market details
        // URI for this package.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        assertTrue(ConfigPreferences.isHasComment(app));
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(app).getNextStartedActivity().getData());

        // Clearing the flag makes the prompt due again, so the same Application can be launched a
        // second time to try the other button.
        ConfigPreferences.setHasComment(app, false); // a later run, the prompt due again
        startWithRatingDue(app);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_cancel).performClick();
        assertFalse(ConfigPreferences.isHasComment(app));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // getNextStartedActivity removes the intent it returns, and the market intent was taken at
        // the OK step, so null here means cancel started nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    private static void back(Activity a) {
        // Calls onKeyDown directly instead of going through a window, then drains the main looper
        // so whatever the back key posted runs before the caller checks.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }
}
