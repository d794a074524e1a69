package com.cy.browser.common;

/**
 * Helper slot of AppState (AppState.getHelper).
 */
public interface AppHelper {
}
