/*
 * Handles the result of a reward ad shown for a RewardVideoAdRunnable, reading its activity, type,
 * dialog, item and view back from it. The loading dialog is always dismissed first. On a verified
 * reward, type 6 cancels the download dialog and posts a download event, and type 8 marks the view
 * as saved and starts a background thread. An optional toast follows. Any other result opens a
 * VideoLockDialog built from the same values.
 */
package com.cy.browser.webViewVideo

import android.widget.Toast
import com.cy.browser.R
import com.cy.browser.event.VideoTaskEvent
import com.cy.browser.ads.AdManager
import com.tormetra.publiccode.view.VideoLockDialog
import kotlin.concurrent.thread

internal class RewardAdResultListener(private val owner: RewardVideoAdRunnable) :
    AdManager.ResultCallback {

    override fun onResult(isAuwardVerify: Boolean, showToast: Boolean) {
        owner.dialog.dismiss()
        if (isAuwardVerify) {
            when (owner.type) {
                6 -> {
                    DownloadVideoUtil.downDialog!!.cancel()
                    VideoTaskEvent.post("ClickDownload", owner.item)
                }
                8 -> {
                    owner.view?.text = "保存成功"
                    owner.view?.setBackgroundResource(R.drawable.shap_volor_s_12_e9)
                    // The button is disabled so a second tap cannot start another save.
                    owner.view?.isClickable = false
                    thread(block = DownloadVideoUtilLoadRewardVideoAdClosure1x1x1(owner.activity))
                }
                else -> {}
            }
            if (showToast) {
                try {
                    Toast.makeText(owner.activity, "恭喜获得奖励继续", Toast.LENGTH_SHORT).show()
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
            // Returning here means only unverified results reach the lock dialog.
            return
        }
        VideoLockDialog(owner.activity, VideoLockRetryListener(owner.activity, owner.type, owner.item, owner.view)).show()
    }
}
