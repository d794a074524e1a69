package com.cy.browser.common;

/**
 * Clears the browser's data on request of the clear-cache screen; held by AppState.
 */
public interface EventCallback {
    void clearWebData();

    void clearSavedData();
}
