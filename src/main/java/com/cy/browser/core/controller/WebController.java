package com.cy.browser.core.controller;

import android.view.View;
import android.widget.EditText;

/**
 * What the address bar (TitleBar) asks of the screen that hosts it: the current tab, the soft
 * keyboard, the history suggestions and search screen while the address is edited, the home page,
 * progress and reload.
 */
public interface WebController {

    Tab getCurrentTab();

    void requestInputFocus(View view);

    void showSearchInput(EditText input);

    void onWebPageChanged(String url);

    void removeHistoryView();

    void dismissSearchScreen();

    void goHome();

    void setWebFragmentProgress(int progress);

    void setTitleBarVisible(int visibility);

    void reloadPage();

    void applyTheme();
}
