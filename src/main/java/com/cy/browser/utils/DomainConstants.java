package com.cy.browser.utils;

/**
 * Server base addresses; the first one is used until the server names a valid domain.
 */
public class DomainConstants {
    public static String[] DOMAINS = new String[]{"https://as.domain-config.example"};
}
