package com.cy.browser.core.controller;

import com.cy.browser.entity.FolderEntity;
import com.cy.browser.entity.Weather;

import java.util.ArrayList;

/**
 * The controller as a tab's home page (HomeFragment and its header) sees it: the tabs, the
 * shortcut sites, the weather and the search screen.
 */
public interface UiController {

    TabManager getTabController();

    void attachTab(Tab tab);

    Weather getWeatherInfo();

    ArrayList<FolderEntity> getSiteList();

    ArrayList<FolderEntity> getSites(int mode);

    void refreshHomeFragments();

    void openSearch();

    void toggleNightMode();
}
