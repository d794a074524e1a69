package com.cy.browser.utils;

/**
 * Receives the result of a background job (an unpacked archive, a fetched reply).
 */
public interface UnzipCallback {
    void onResult(Object result);
}
