package com.cy.browser.core.controller;

import com.cy.browser.entity.NavEntity;
import com.cy.browser.entity.WeatherEntity;

import java.util.ArrayList;

/**
 * The controller as a tab's home page (HomeFragment and its header) sees it: the tabs, the
 * shortcut sites, the weather and the search screen.
 */
public interface UiController {

    TabManager getTabController();

    void attachTab(Tab tab);

    WeatherEntity getWeatherInfo();

    ArrayList<NavEntity> getSiteList();

    ArrayList<NavEntity> getSites(int mode);

    void refreshHomeFragments();

    void openSearch();
}
