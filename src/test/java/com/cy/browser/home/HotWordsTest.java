/*
 * Checks that hot words fetched from a local BackendServer fill the home page's hot-word pager,
 * and that tapping a word loads the search URL the server supplied with that word appended. Before
 * anything starts, the test sets java.vm.name to "Dalvik", clears AppPreferences' cached instance
 * and writes the server URL into the "config" preferences, so the launch talks to that server.
 * await polls while running the main looper because the answers arrive asynchronously. stopServer
 * stops the server and puts the VM name back after the test.
 */
package com.cy.browser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.cy.browser.R;
import com.cy.browser.config.AppPreferences;
import com.cy.browser.host.Host;
import com.cy.browser.server.BackendServer;
import com.cy.browser.view.HomeListviewHeader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Hot words from the server on the home page; as BackendJobsTest, in its sandbox, where Retrofit answers on the main thread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HotWordsTest {
    /**
     * Captured when the class loads, so stopServer can restore the value the test overwrites.
     */
    private static final String VM_NAME = System.getProperty("java.vm.name");
    private BackendServer server;

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.setProperty("java.vm.name", VM_NAME);
    }

    @Test
    public void homeShowsTheServersHotWordsAndATapSearchesTheWord() throws Exception {
        // Set before the server starts and the app launches, so any start-up code that reads
        // java.vm.name sees the new value.
        System.setProperty("java.vm.name", "Dalvik");
        server = BackendServer.start(0);
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        // Host.prepare returns the application without starting an activity, so the preference is
        // in place before the launch reads it.
        Host.prepare().getSharedPreferences("config", 0).edit().putString("validdomain", server.url()).commit();
        Activity main = Host.launch(null);
        HomeListviewHeader header = HomePageTest.find(main.getWindow().getDecorView(), HomeListviewHeader.class);
        ViewPager pager = header.findViewById(R.id.home_hot_words_pager);
        // Two pager children mean the hot-word page has been added beside the first page.
        await("hot words", () -> pager.getChildCount() == 2);
        await("search URL from the server", () -> AppPreferences.getInstance().getDefaultSearchUrl(main)
                .equals("https://m.baidu.com/s?from=stand-in&word="));

        // Selecting page 1 and idling lets the pager settle before that page's grid is read.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        GridView words = (GridView) pager.getChildAt(1);
        assertEquals("世界杯", words.getAdapter().getItem(0));
        words.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        WebView tab = HomePageTest.find(main.getWindow().getDecorView(), WebView.class);
        // The expected URL is the server's search URL followed by the word unchanged, the same
        // word the grid showed first.
        assertEquals("https://m.baidu.com/s?from=stand-in&word=世界杯", shadowOf(tab).getLastLoadedUrl());
    }

    /**
     * Polls up to 200 times, 50 ms apart (about ten seconds), running the looper each round; if
     * the condition never holds, the assert message names what never appeared.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, done.getAsBoolean());
    }
}
