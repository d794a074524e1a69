package com.cy.browser.utils;

/**
 * Sizes of the news feed rows: the height-to-width ratio of a thumbnail, and the height of a
 * loaded express ad (0 while unknown).
 */
public class ScreenUtil {
    public static float IMGRATIO = 0.66f;
    public static int expressAdHeight = 0;
}
