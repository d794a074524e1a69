package com.cy.browser.listener;

/**
 * Told when a setting changes; held by AppState (type -1: the notice was accepted).
 */
public interface Preferences {
    void onSettingChanged(int type);
}
