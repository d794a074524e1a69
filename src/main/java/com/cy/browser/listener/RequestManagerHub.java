package com.cy.browser.listener;

/**
 * Held by AppState; onReady runs once a theme change has been applied.
 */
public interface RequestManagerHub {
    void onReady();
}
