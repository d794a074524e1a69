package com.cy.browser.core.controller;

import android.content.Context;

import com.cy.browser.bridge.WebBridge;

/**
 * The controller's app-wide services: ad-block rules and library, APK installs, downloads, the page
 * bridge, and the visibility of the main view and its title bar.
 */
public interface SystemHost {

    void updateAdblockRules(Context context);

    void loadAdblockLibrary(Context context);

    void installApk(String url);

    boolean isDownloadDialogShowing();

    void showDownloadMenu();

    WebBridge getWebBridge();

    void clearCookies();

    void onMainViewHide();

    void onMainViewShow();

    void onMainViewStopped();

    void onTitleBarHidden();

    void showTitleBar();
}
