package com.cy.browser.listener;

/**
 * Listener a list adapter keeps for the events of its rows (VideoListAdapter.setItemListener).
 */
public interface ItemListener {
}
