package com.cy.browser;

import android.os.Environment;

import com.bumptech.glide.request.target.ViewTarget;
import com.cy.browser.utils.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Robolectric uses this in place of BrowserApplication (Test + name). Each test is a new process to
 * the app, but the JVM keeps the statics of the last one: the start flag, the event bus with the
 * never-stopped activities of earlier tests, Glide's used-tag mark, which makes
 * BrowserApplication.onCreate's ViewTarget.setTagId throw once a view got an image, and the storage
 * root under the last test's external storage.
 */
public class TestBrowserApplication extends BrowserApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        super.onCreate();
        AppConfig.isReady = false; // AppConfig is first read in super.onCreate
        AppConfig.storageRoot = Environment.getExternalStorageDirectory().getPath() + File.separator;
        AppConfig.downloadDir = AppConfig.storageRoot + AppConfig.brandName + File.separator;

    }
}
