package com.cy.browser.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.browser.BrowserActivity;
import com.cy.browser.config.AppPreferences;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.entity.FolderEntity;
import com.cy.browser.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The server-backed jobs, each from the app's start, against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    private BackendServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null); // left by an earlier test's app
        app = Host.prepare();
        app.getSharedPreferences("config", 0).edit().putString("validdomain", server.url()).commit();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, done.getAsBoolean());
    }

    private Activity next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Robolectric.setupActivity(Activity.class).getClass(), intent).get();
        return activity;
    }

    @Test
    public void settingsFetchedAtStartSetTheSearchUrlAndTheHomeLabels() throws Exception {
        Activity browser = Host.launch(null);
        await("search URL from the server", () -> AppPreferences.getInstance().getDefaultSearchUrl(browser)
                .equals("https://m.baidu.com/s?from=stand-in&word="));
        await("home labels from the server", () -> {
            for (FolderEntity label : new AdBlockDao(AdBlockDbHelper.getInstance().getDatabase(), app).getAllLabels()) {
                if (label.getTitle().equals("新闻") && label.getSortOrder() == 1) {
                    return true;
                }
            }
            return false;
        });
    }
}
