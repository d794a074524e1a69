package com.cy.browser.core.controller;

import com.cy.browser.entity.FolderEntity;
import com.tormetra.publiccode.bean.chapter.ChapterEntity;
import com.cy.browser.yuedu.page.PageView;
import com.tormetra.publiccode.noveltranscode.FictionBean;

import java.util.ArrayList;

/**
 * The controller as the fragments on a tab see it: the home page's sites, weather and search
 * engine, and the reader's pages, chapters, panels and drawer.
 */
public interface FragmentHost {

    ArrayList<FolderEntity> getSites(int mode);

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

    void onChapterSelected(ChapterEntity chapterItem);

    void onDrawerOpen();

    void onDrawerClose();
}
