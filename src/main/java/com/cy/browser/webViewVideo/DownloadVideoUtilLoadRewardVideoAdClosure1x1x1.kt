package com.cy.browser.webViewVideo

import android.app.Activity
import com.cy.browser.utils.AppConfig
import com.cy.browser.utils.media.FileOpener
import java.io.File
import java.util.UUID

/**
 * Saves the capture bitmap into the DCIM/Camera folder under a random name; once it is written,
 * scans it so galleries list it.
 */
internal class DownloadVideoUtilLoadRewardVideoAdClosure1x1x1 constructor(private val activity: Activity) : () -> Unit {
    override operator fun invoke() {
        var filePath = AppConfig.storageRoot + "DCIM/Camera"
        val file = File(filePath)
        // The folder is created first because FileOutputStream does not create parent folders.
        if (!file.exists()) {
            file.mkdirs()
        }
        filePath = AppConfig.storageRoot + "DCIM/Camera/" + UUID.randomUUID().toString() + ".jpg"
        val file1 = File(filePath)
        if (DownloadVideoUtil.saveBitmap(DownloadVideoUtil.captureBitmap, file1)) {
            FileOpener.openFile(activity, filePath)
        }
    }
}
