/*
 * Posts a RefreshEvent each time any caller runs this shared Runnable.
 */
package com.cy.browser.webViewVideo

import com.cy.browser.event.RefreshEvent

internal object RefreshRunnable : Runnable {
    override fun run() {
        RefreshEvent.post()
    }
}
