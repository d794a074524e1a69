package com.cy.browser.core.controller;

/**
 * The controller as the reader (WebFragment) sees it.
 */
public interface ReaderController {

    Tab getCurrentTab();

    void onResumeReader();

    void onReaderPaused();

    void clearReaderViews();
}
