package com.cy.browser.read.helper;

/**
 * Text checks of the reader.
 */
public class UrlUtils {

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
