package com.cy.browser.listener;

import android.widget.EditText;

/**
 * Actions a web page or a menu asks of the browser: menu and tab actions, modes, the search input,
 * the navigation bar and scrolling back to the top.
 */
public interface OnPageActionListener {

    void onMenuAction(String action);

    void onTabAction(int action);

    void setMode(int mode);

    void onSearchInput(EditText editText);

    void setNavBar(boolean webLevel, String url);

    void onBackToTop();

    void updateBottomMenu();

    void onPageReset();
}
