package com.cy.browser.core.controller;

import com.cy.browser.entity.NavEntity;
import com.cy.browser.reader.ChapterItem;
import com.cy.browser.yuedu.page.PageView;
import com.tormetra.publiccode.noveltranscode.FictionBean;

import java.util.ArrayList;

/**
 * The controller as the fragments on a tab see it: the home page's sites, weather and search
 * engine, and the reader's pages, chapters, panels and drawer.
 */
public interface FragmentHost {

    ArrayList<NavEntity> getSites(int mode);

    void cleanSiteCache();

    void setWeatherVisible(boolean visible);

    void onSearchEngineRequested();

    void onPageRefresh();

    void openReader();

    void openWebFragment();

    void showReaderPanel();

    void hideReaderPanel();

    void refreshReader();

    void updateReadMode();

    void setReadMode(int mode);

    void saveReadPosition();

    void onPageSaved();

    void attachPageView();

    PageView getPageView();

    FictionBean getFiction();

    void onChapterSelected(ChapterItem chapterItem);

    void onDrawerOpen();

    void onDrawerClose();
}
