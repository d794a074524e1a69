package com.cy.browser.core.controller;

import com.tormetra.publiccode.interfaces.InputListener;

/**
 * The browser screen (BrowserPageView and its phone layout PhoneBrowserUi): the controller's view of
 * it, the address bar's view of it and the web views' scroll host, plus the page, find, video,
 * menu and theme actions the screen offers.
 */
public interface BrowserUi extends MainView, WebController, ControllerContainer {

    void showLoading();

    void onLoadError(int errorCode);

    void onNavigationStarted();

    void onPageStopped();

    void showUrlInput();

    void showErrorView();

    void hideVideoHint();

    void showVideoControls();

    void setScrollPadding(boolean addPadding);

    void findText(String query);

    void showFindBar(InputListener listener);

    void releaseSearchScreen();

    void onPopupHidden();

    void onPageUrlChanged(String url);

    void onWebPageChanged(String url);

    void playFloatAnimation();

    void addFavorite();

    void onShareVideo();

    void showNavScreen();

    void onVideoClose(boolean closePlayer);
}
