package com.cy.browser.callback;

import android.app.Activity;

/**
 * Runs when the user confirms the last step of the account-cancellation wizard.
 */
public interface CancellationCallback {
    void onConfirm(Activity activity);
}
