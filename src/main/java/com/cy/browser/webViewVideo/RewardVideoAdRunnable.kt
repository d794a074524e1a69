/*
 * Holds the activity, ad type, loading dialog, task item and optional view that one reward ad
 * needs. Running it asks AdManager to show the ad with a RewardAdResultListener, which reads these
 * fields back.
 */
package com.cy.browser.webViewVideo

import android.app.Activity
import android.widget.TextView
import com.cy.browser.ads.AdManager
import com.tormetra.publiccode.view.LoadingDialog
import com.media.cache.model.VideoTaskItem

internal class RewardVideoAdRunnable(
    val activity: Activity,
    val type: Int,
    val dialog: LoadingDialog,
    val item: VideoTaskItem?,
    val view: TextView?
) :
    Runnable {

    override fun run() {
        AdManager.getInstance().showAd(
            activity,
            type,
            RewardAdResultListener(this)
        )
    }
}
