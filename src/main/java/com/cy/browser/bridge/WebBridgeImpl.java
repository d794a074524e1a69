/*
 * Keeps the activity, controller and tab manager passed in at construction, in final fields.
 * WebBridge declares no methods, so holding these three references is all this class does.
 */
package com.cy.browser.bridge;

import android.app.Activity;

import com.cy.browser.core.controller.Controller;
import com.cy.browser.core.controller.TabManager;

/**
 * The controller's page bridge: the activity, the controller and its tabs.
 */
public class WebBridgeImpl implements WebBridge {
    private final Activity activity;
    private final Controller controller;
    private final TabManager tabManager;

    public WebBridgeImpl(Activity activity, Controller controller, TabManager tabManager) {
        this.activity = activity;
        this.controller = controller;
        this.tabManager = tabManager;
    }
}
