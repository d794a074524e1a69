/*
 * Holds one process-wide instance that carries shared application objects: a config, preferences,
 * an event callback, a helper and a request-manager hub. Fields start null, and the ones with
 * setters keep whatever was last passed in.
 */
package com.cy.browser.utils;

import com.cy.browser.common.AppHelper;
import com.cy.browser.common.EventCallback;
import com.cy.browser.listener.Preferences;
import com.cy.browser.listener.RequestManagerHub;

/**
 * 응용 프로그램 환경 설정 정보 및 도구
 */
public class AppState {
    private AppConfig config;
    private Preferences settings;
    private EventCallback callback;
    private AppHelper helper;
    private RequestManagerHub requestManager;

    private static AppState instance;

    private AppState() {
    }

    /**
     * Creates the instance on the first call only; every later call returns that same object.
     */
    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }

        return instance;
    }

    public AppConfig getConfig() {
        return config;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    public Preferences getSettings() {
        return settings;
    }

    public void setSettings(Preferences settings) {
        this.settings = settings;
    }

    public void setCallback(EventCallback callback) {
        this.callback = callback;
    }

    public AppHelper getHelper() {
        return helper;
    }

    public EventCallback getCallback() {
        return callback;
    }

    public RequestManagerHub getRequestManager() {
        return requestManager;
    }

    public void setRequestManager(RequestManagerHub requestManager) {
        this.requestManager = requestManager;
    }
}
