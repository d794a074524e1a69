package com.cy.browser.core.controller;

/**
 * The controller as the reader (WebFragment) sees it.
 */
public interface ReaderController extends FragmentHost {

    Tab getCurrentTab();

    void onResumeReader();

    void onReaderPaused();

    void clearReaderViews();

    void attachTab(Tab tab);

    /** The browser screen: theme mode, the tab overview ("label" page). */
    BrowserUi getNavigator();
}
