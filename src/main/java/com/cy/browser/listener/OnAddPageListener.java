package com.cy.browser.listener;

/**
 * Told by the shortcut editor's ScrollLayout when its page count grows or shrinks.
 */
public interface OnAddPageListener {
    void onPagesChanged(int amount, boolean added);
}
