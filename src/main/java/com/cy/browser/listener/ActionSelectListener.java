/*
 * Callback that receives a chosen action together with its text.
 */
package com.cy.browser.listener;

public interface ActionSelectListener {
    void onActionSelected(String action, String text);
}
