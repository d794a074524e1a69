package com.cy.browser.utils;

import com.cy.browser.callback.WeChatCodeCallback;
import com.cy.browser.core.controller.Controller;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds what the WeChat sign-in flow shares across screens: the callback that gets the user-info
 * answer, the controller and a cache of values kept for the current theme.
 */
public class WeChatAuthHelper {
    private static WeChatAuthHelper instance;
    private WeChatCodeCallback callback;
    private Controller controller;
    private final Map<String, Object> cache = new HashMap<>();

    public static synchronized WeChatAuthHelper getInstance() {
        if (instance == null) {
            instance = new WeChatAuthHelper();
        }
        return instance;
    }

    public void setCallback(WeChatCodeCallback callback) {
        this.callback = callback;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public Map<String, Object> getCache() {
        return cache;
    }
}
