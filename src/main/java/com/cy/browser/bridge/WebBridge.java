package com.cy.browser.bridge;

/**
 * The page-to-app bridge the controller keeps (Controller.getWebBridge).
 */
public interface WebBridge {
}
