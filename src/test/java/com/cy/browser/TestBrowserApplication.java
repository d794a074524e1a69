package com.cy.browser;

import com.bumptech.glide.request.target.ViewTarget;
import com.cy.browser.utils.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric uses this in place of BrowserApplication (Test + name). Each test is a new process to
 * the app, but the JVM keeps the statics of the last one: the start flag, the event bus with the
 * never-stopped activities of earlier tests, and Glide's used-tag mark, which makes
 * BrowserApplication.onCreate's ViewTarget.setTagId throw once a view got an image.
 */
public class TestBrowserApplication extends BrowserApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        super.onCreate();
        AppConfig.isReady = false; // AppConfig is first read in super.onCreate

    }
}
