package com.cy.browser.core.controller;

/**
 * The screen that hosts the address bar over the pages: a web view shows or hides the bar as it
 * scrolls and tells it about new loads; the address bar opens the search screen through it.
 */
public interface ControllerContainer {

    void showTopBar();

    void hideTopBar();

    void setCurrentTabVisible(boolean visible);

    void onWebPageChanged(String url);

    void openSearch();

    void showSearchScreen(int type);
}
