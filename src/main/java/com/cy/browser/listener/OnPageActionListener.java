package com.cy.browser.listener;

import com.tormetra.publiccode.interfaces.InputListener;

/**
 * Actions a web page or a menu asks of the browser: menu and tab actions, modes, the search input,
 * the navigation bar and scrolling back to the top. As the find bar's InputListener it takes the
 * find input, the typed text and the previous / next / close buttons.
 */
public interface OnPageActionListener extends InputListener {

    void onMenuAction(String action);

    void setMode(int mode);

    void setNavBar(boolean webLevel, String url);

    void onBackToTop();

    void updateBottomMenu();

    void onPageReset();
}
