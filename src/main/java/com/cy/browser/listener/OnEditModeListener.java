package com.cy.browser.listener;

/**
 * Told by the shortcut editor's ScrollLayout when it leaves edit mode.
 */
public interface OnEditModeListener {
    void onEditModeExit();
}
