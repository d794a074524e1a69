/*
 * Robolectric tests of tabs and the tab switcher, plus static helpers the other tab tests import:
 * reading the private controller, the URL a tab's web view last loaded, draining the main looper,
 * the page area's visible flipper, and opening a new tab through the switcher. Tests open tabs by
 * clicking the bottom bar's tab button and the switcher's new-tab button, then check the counter,
 * the switcher list, restore after a pause and the 20-tab limit.
 */
package com.cy.browser.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.browser.R;
import com.cy.browser.core.controller.Controller;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.core.controller.TabManager;
import com.cy.browser.host.Host;

import androidx.test.platform.app.InstrumentationRegistry;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Tabs and the tab switcher, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {


    static Controller controller(Activity a) {
        return ReflectionHelpers.getField(a, "mainDelegate");
    }

    static String url(Tab tab) {
        // This is the last URL handed to the web view's load call, not what a page reported.
        return shadowOf(tab.getWebView()).getLastLoadedUrl();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
        // Runs what is due now, then advances the main looper clock by 1 s, so anything posted
        // with a delay under a second also runs.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The tab flipper the page area shows. */
    static android.view.View shownFlipper(Activity a) {
        android.view.ViewGroup container = (android.view.ViewGroup) controller(a).getCurrentTab().getFlipper().getParent();
        // The container must hold exactly one child and be on screen, so only one tab's flipper is
        // ever shown.
        assertEquals(1, container.getChildCount());
        org.junit.Assert.assertTrue(container.isShown());
        return container.getChildAt(0);
    }

    /** The bottom bar's tab button, then the switcher's "new tab". */
    static Tab newTab(Activity a) {
        a.findViewById(R.id.header).performClick();
        idle();
        a.findViewById(R.id.nav_new_tab_button).performClick();
        idle();
        return controller(a).getCurrentTab();
    }

    @Test
    public void openThreeSwitchToSecondCloseOne() throws Exception {
        Activity a = Host.launch(null);
        Controller c = controller(a);
        TabManager tabs = c.getTabController();
        assertEquals(1, tabs.getTabCount());
        c.getCurrentTab().loadUrl("http://one.test/", null);
        newTab(a).loadUrl("http://two.test/", null);
        newTab(a).loadUrl("http://three.test/", null);
        TextView count = a.findViewById(R.id.OverCount);
        assertEquals("3", count.getText().toString());
        a.findViewById(R.id.header).performClick();
        idle();
        ListView list = a.findViewById(R.id.tab_list_view);
        assertEquals(3, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        Tab second = c.getCurrentTab();
        assertEquals("http://two.test/", url(second));
        assertSame(second.getFlipper(), shownFlipper(a));

        // close the second (current) tab by its button: the next one takes its place
        a.findViewById(R.id.header).performClick();
        idle();
        list = a.findViewById(R.id.tab_list_view);
        // The close button inside row 1 removes the current tab; the list shrinks to 2 and
        // three.test becomes current.
        list.getChildAt(1).findViewById(R.id.nav_tab_button).performClick();
        idle();
        assertEquals(2, list.getCount());
        // Leaving the switcher must put the new current tab's flipper on screen and set the
        // counter to "2".
        a.findViewById(R.id.nav_button_back).performClick();
        idle();
        assertEquals(2, tabs.getTabCount());
        assertEquals("http://three.test/", url(c.getCurrentTab()));
        assertSame(c.getCurrentTab().getFlipper(), shownFlipper(a));
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void tabsSavedOnPauseComeBackOnNextStart() throws Exception {
        Activity a = Host.launch(null);
        controller(a).getCurrentTab().loadUrl("http://one.test/", null);
        newTab(a).loadUrl("http://two.test/", null);
        newTab(a).loadUrl("http://three.test/", null);
        a.findViewById(R.id.header).performClick();
        idle();
        ListView list = a.findViewById(R.id.tab_list_view);
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        // The pause saves tabs with tab 1 current; the next launch must restore all three in order
        // with the same current tab.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);

        Activity b = Host.launch(null);
        TabManager tabs = controller(b).getTabController();
        assertEquals(3, tabs.getTabCount());
        assertEquals("http://one.test/", url(tabs.getTab(0)));
        assertEquals("http://two.test/", url(tabs.getTab(1)));
        assertEquals("http://three.test/", url(tabs.getTab(2)));
        assertSame(tabs.getTab(1), tabs.getCurrentTab());
        assertEquals("3", ((TextView) b.findViewById(R.id.OverCount)).getText().toString());
    }

    @Test
    public void noMoreThanTwentyTabs() throws Exception {
        Activity a = Host.launch(null);
        // i runs from 1 to 19, so 19 new tabs join the starting one for 20.
        for (int i = 1; i < 20; i++) {
            newTab(a);
        }
        Tab last = controller(a).getCurrentTab();
        // The 21st request must create nothing and keep the current tab; the latest toast must
        // show the noNetworkToast string.
        assertSame(last, newTab(a));
        assertEquals(20, controller(a).getTabController().getTabCount());
        assertEquals(a.getString(R.string.noNetworkToast), ShadowToast.getTextOfLatestToast());
    }
}
