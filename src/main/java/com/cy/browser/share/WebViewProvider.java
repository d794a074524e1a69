/*
 * Gives callers the BrowserWebView that its implementer holds.
 */
package com.cy.browser.share;

import com.cy.browser.view.BrowserWebView;

public interface WebViewProvider {
    BrowserWebView getWebView();
}
