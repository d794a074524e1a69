package com.cy.browser;

import com.bumptech.glide.request.target.ViewTarget;
import com.cy.browser.utils.AppConfig;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric uses this in place of BrowserApplication (Test + name). Each test is a new process to
 * the app, but the JVM keeps the statics of the last one: the start flag and Glide's used-tag mark,
 * which makes BrowserApplication.onCreate's ViewTarget.setTagId throw once a view got an image.
 */
public class TestBrowserApplication extends BrowserApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        super.onCreate();
        AppConfig.isReady = false; // AppConfig is first read in super.onCreate

    }
}
