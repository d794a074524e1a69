/*
 * Restarts the reward-ad flow when a video-lock dialog asks for a retry: onRetry calls
 * loadRewardVideoAd with the activity, mode, task item and view given at construction. onExit does
 * nothing.
 */
package com.cy.browser.webViewVideo

import android.app.Activity
import android.widget.TextView
import com.tormetra.publiccode.view.VideoLockDialog
import com.media.cache.model.VideoTaskItem

class VideoLockRetryListener(
    private val activity: Activity,
    private val mode: Int,
    private val item: VideoTaskItem?,
    private val view: TextView?
) :
    VideoLockDialog.VideoLockListener {
    override fun onRetry() {
        DownloadVideoUtil.loadRewardVideoAd(activity,mode ,item ,view)
    }

    override fun onExit() {
    }

}
