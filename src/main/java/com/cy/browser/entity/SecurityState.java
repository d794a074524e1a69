package com.cy.browser.entity;

/**
 * The security states we expose to the user
 */
public enum SecurityState {
    /**
     * Declaration order fixes ordinal values, so reordering changes any stored or compared
     * ordinals.
     */
    SECURITY_STATE_NOT_SECURE,
    SECURITY_STATE_SECURE,
    SECURITY_STATE_MIXED,
    SECURITY_STATE_BAD_CERTIFICATE
}
