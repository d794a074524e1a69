package com.cy.browser.core.controller;

import com.cy.browser.fragment.HomeFragment;
import com.cy.browser.fragment.WebFragment;
import com.cy.browser.listener.OnPageActionListener;

/**
 * The controller as the browser screen and its bars see it: tabs, loading, search, reader mode and
 * leaving the app.
 */
public interface BrowserController extends ReaderController, OnPageActionListener {

    TabManager getTabController();

    Tab openTab(boolean incognito, boolean setCurrent, boolean idle);

    void attachTab(Tab tab);

    void onTabSelected(Tab tab, int tabIndex);

    void bindCurrentTab();

    void bindController();

    void loadUrlPlain(Tab tab, String url);

    void updateReaderMode(boolean fromWebContent);

    void onReaderExit();

    void onTabsReady();

    void onSearchBar();

    void openSearch();

    void dismissPanels();

    void setTitleVisible(boolean visible);

    void finishApp();

    WebFragment getWebFragment();

    HomeFragment getNewTabPage();
}
