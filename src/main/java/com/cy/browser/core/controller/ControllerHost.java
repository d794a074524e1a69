package com.cy.browser.core.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cy.browser.view.BrowserWebView;

/**
 * The controller as its tabs see it: the activity and screen, and what a tab reports while its
 * page loads, changes or asks for fullscreen.
 */
public interface ControllerHost {

    Activity getActivity();

    Context getContext();

    MainView getMainView();

    BrowserWebView getWebView();

    void pauseTabs();

    void resetTab();

    void saveTabs();

    void loadTabUrl(String url);

    void updateTabTitle(int tabIndex, String title);

    void onTabCreated(Tab tab);

    void onTabSwitched(Tab tab, boolean incognito);

    void onTabChanged();

    void onTabClosed(Tab tab);

    void onTabFocus(Tab tab);

    void onTabStateChanged(Tab tab);

    void onTabScroll(int dy);

    void onTabRequest(Tab tab, String url, int type);

    void onTabLoaded(Tab tab);

    void onTabPageLoaded(Tab tab, String url);

    void onWebViewAttached(WebView webView);

    void saveScreenshot(Tab tab, WebView view, Bitmap screenshot);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onShutdown();
}
