package com.cy.browser.listener;

/**
 * Told by the shortcut editor's ScrollLayout when it settles on another page.
 */
public interface OnPageChangedListener {
    void onPageSelected(int from, int to);
}
