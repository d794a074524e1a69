package com.cy.browser.utils;

/**
 * Receives the text SettingsClient.fetchText got from the settings server ("" once every host
 * failed).
 */
public interface TextCallback {
    void onResult(String text);
}
