package com.cy.browser.bridge;

import android.app.Activity;

import com.cy.browser.core.controller.Controller;

/**
 * Holds the controller and activity of the running browser screen for the page bridge.
 */
public class WebBridgeHelper {
    private static Controller controller;
    private static Activity activity;

    public static void init(Controller controller, Activity activity) {
        WebBridgeHelper.controller = controller;
        WebBridgeHelper.activity = activity;
    }
}
