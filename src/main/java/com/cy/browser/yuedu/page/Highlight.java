package com.cy.browser.yuedu.page;

/**
 * A marked stretch of a page's text (TextPage.highlights).
 */
public class Highlight {
}
