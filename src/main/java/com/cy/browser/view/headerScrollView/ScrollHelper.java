package com.cy.browser.view.headerScrollView;

import android.view.View;

/**
 * Pieces shared by the header scroll views of the home page.
 */
public class ScrollHelper {

    /**
     * Implemented by a page that hosts a HeaderScrollView and can hand over its header view.
     */
    public interface HeaderViewProvider {
        View getHeaderView();
    }
}
