/*
 * Test helpers over a launched browser activity: one reads the private mainDelegate controller by
 * reflection to reach the current tab, the other resolves a view id from its resource name.
 */
package com.cy.browser.start;

import android.app.Activity;

import com.cy.browser.core.controller.Controller;
import com.cy.browser.core.controller.Tab;

import org.robolectric.util.ReflectionHelpers;

/** Reaches the tab on screen of a started BrowserActivity. */
final class Screen {
    private Screen() {
    }

    static Tab tab(Activity browser) {
        Controller controller = ReflectionHelpers.getField(browser, "mainDelegate");
        return controller.getCurrentTab();
    }

    /**
     * getIdentifier returns 0 when the package has no id resource of that name.
     */
    static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }
}
