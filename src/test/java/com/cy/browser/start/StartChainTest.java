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

import com.cy.browser.BrowserActivity;
import com.cy.browser.SplashActivity;
import com.cy.browser.host.Host;
import com.cy.browser.utils.AppConfig;
import com.tormetra.publiccode.util.AppConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** Issue 5: the start chain, a link opened from outside and leaving with two backs. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void firstStartAsksConsentThenShowsBrowser() throws Exception {
        Activity top = Host.launch(null);
        assertTrue(top instanceof BrowserActivity);
        assertTrue(AppConfigStore.isPrivateStartCounts(top));
        assertFalse(top.isFinishing());
    }

    @Test
    public void laterStartGoesStraightToBrowser() throws Exception {
        Application app = (Application) Host.launch(null).getApplicationContext();
        AppConfig.isReady = false;
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void viewIntentLoadsItsUrl() throws Exception {
        Application app = Host.prepare();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/news"))
                .setClass(app, BrowserActivity.class);
        Activity top = Host.launch(view);
        assertTrue(top instanceof BrowserActivity);
        assertEquals("https://example.org/news", shadowOf(Screen.tab(top).getWebView()).getLastLoadedUrl());
    }

    @Test
    public void doubleBackOnHomePageExits() throws Exception {
        Activity top = Host.launch(null);
        back(top);
        assertFalse(top.isFinishing());
        back(top);
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(top.isFinishing());
    }

    private static void back(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }
}
