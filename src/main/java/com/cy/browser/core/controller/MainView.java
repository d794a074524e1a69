/*
 * The controller's view of the browser screen: calls that tell it which tab is current, how that
 * tab's page loads and what it is titled, and calls that show or hide the bars, menus, fullscreen
 * views, video player and search screen. Tab works with it through the controller's getMainView
 * and uses getCurrentTab to decide whether its own page events reach the screen at all.
 */
package com.cy.browser.core.controller;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.cy.browser.event.VideoTaskEvent;
import com.cy.browser.fragment.WebFragment;
import com.cy.browser.webViewVideo.MyJzvdStd;

/**
 * The browser UI as the controller sees it (Controller.mainView): what the controller tells the
 * screen about tabs, pages, fullscreen and lifecycle.
 */
public interface MainView {

    void onTabSwitched(Tab tab);

    void onTabAttached(Tab tab);

    void onTabActivated(Tab tab);

    void onTabProgress(Tab tab, int progress);

    /**
     * Tab passes false for forceUpdate on page start, stop, home and forward.
     */
    void updateTabState(Tab tab, boolean forceUpdate);

    void updateProgress(Tab tab);

    void updateTitle(Tab tab);

    void updateTabCount();

    void bindController(BrowserController controller);

    /**
     * Tab.isActive compares this result to itself by identity, so a tab counts as shown only while
     * it is the one returned here.
     */
    Tab getCurrentTab();

    WebFragment getWebFragment();

    MyJzvdStd getVideoPlayer();

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onResume();

    void onPause();

    void onPageStarted();

    void onPageFinished();

    void onPageReset();

    void onPageResumed();

    void onResumeWebView();

    void onWebViewFocused(WebView view);

    void showLoadError(String url, int errorCode);

    void hideErrorAndLoading();

    void setTitleText(String title);

    void updateUrlDisplay(String url);

    void setTitleBarProgress(int progress);

    void setTitleBarVisible(int visibility);

    void showTopBar();

    void hideTopBar();

    void showBottomBar();

    void hideBottomBar();

    void refreshTitleBar();

    void refreshBottomBarState();

    void refreshWebFragment();

    void setFragmentOffset(int offset);

    void hideTitleBarMenu();

    void dismissMoreMenu();

    void resetMoreMenu();

    void onMenuRequested();

    void hideDialogContainer();

    void showNoNetworkToast();

    void hidePageProgress();

    void hideHintLayout();

    void resetBackPressCount();

    void enterCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void exitCustomView();

    void exitFullscreenIfNeeded();

    /**
     * Tab.playVideo sends a Bundle holding "videoUrl" and "autoPlay" set to true.
     */
    void onPlayVideoRequest(Bundle data);

    void releaseVideo();

    void onVideoTaskEvent(VideoTaskEvent videoTaskEvent);

    /**
     * Tab.onLongPress passes type 1 with a null bmpUrl for a link, 2 for an image and 3 for an
     * image inside a link; for types 2 and 3 bmpUrl and url are the same string.
     */
    void onImageLongPress(View v, String bmpUrl, String url, int type);

    void onFindAction(int action);

    void updateFindState(boolean find, String title);

    void showSearchInput(EditText input);

    void openSearch();

    void dismissSearchScreen();

    void removeHistoryView();

    void reinitDownloadStore();

    void applyTheme();

    void applyThemeMode(String mode);

    void findView(boolean show);

    void setSearchEngine(String name);
}
