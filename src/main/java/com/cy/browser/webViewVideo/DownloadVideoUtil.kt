/*
 * Runs two video-player dialogs and finds downloaded video files on disk. showScreenCaptureDialog
 * grabs the current frame from the player's TextureView into captureBitmap, previews it, and lets
 * the user save it as an image or start the reward-ad flow. showCacheConfirmDialog builds a
 * VideoTaskItem and either starts the reward-ad flow or posts a download event through
 * VideoTaskEvent. loadRewardVideoAd shows a loading dialog and hands the same arguments to
 * RewardVideoAdRunnable 100 ms later. The dialogs, the frame and the dismiss flag live in this
 * object's fields, so each new dialog replaces the last one's state.
 */
package com.cy.browser.webViewVideo

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import cn.jzvd.Jzvd
import com.cy.browser.R
import com.cy.browser.event.VideoTaskEvent
import com.cy.browser.utils.AppConfig
import com.cy.browser.utils.BrowserInitHelper
import com.cy.browser.utils.BrowserUtils
import com.cy.browser.utils.ConfigPreferences
import com.cy.browser.utils.FileUtils
import com.cy.browser.utils.media.FileOpener
import com.tormetra.publiccode.util.AnalyticsHelper
import com.tormetra.publiccode.util.AppConfigStore
import com.tormetra.publiccode.view.CustomDialog
import com.tormetra.publiccode.view.LoadingDialog
import com.media.cache.VideoDownloadManager
import com.media.cache.model.VideoTaskItem
import com.media.cache.utils.VideoCacheUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.UUID
import kotlin.concurrent.thread

object DownloadVideoUtil {
    /**
     * When true, dismissing the capture dialog clicks start_layout_bottom again, so the bottom bar
     * toggled open for mode Jzvd.STATE_PLAYING is toggled back.
     */
    internal var clickBottomOnDismiss: Boolean = false
    /**
     * The latest capture dialog; each call to showScreenCaptureDialog replaces it, and the close
     * listeners dismiss whatever dialog this field holds when they run.
     */
    internal var captureDialog: CustomDialog? = null
    /**
     * The frame shown in the capture preview. It is recycled and set to null in the dismiss
     * listener, so any code that needs it later must copy it first.
     */
    internal var captureBitmap: Bitmap? = null

    @JvmStatic
    fun showScreenCaptureDialog(activity: Activity?, start_layout_bottom: RelativeLayout, mode: Int, myJzvdStd: MyJzvdStd) {
        // Shows nothing when the activity is null or already finishing.
        if (activity == null ||  activity.isFinishing) return
        captureDialog = CustomDialog(activity, R.style.screen_capture_dialog)
        captureDialog?.let {
            // The dialog is shown before its window is set up, so the size and content set below
            // apply to the window of the shown dialog.
            it.show()
            val window = it.window
           window?.let {
                val m = activity.windowManager
                val d = m.defaultDisplay
                val attributes = it.attributes
                // The dialog fills the whole display, so the background layout catches taps
                // outside the body.
                attributes.width = (d.width * 1.0).toInt()
                attributes.height = (d.height * 1.0).toInt()
                it.attributes=attributes
                it.setContentView(R.layout.capture_dialog_layout)
                // A tap on the background closes the dialog. The empty listener on the body makes
                // the body take its own taps, so taps inside it do not close the dialog.
                it.findViewById<RelativeLayout>(R.id.image_background)!!.setOnClickListener {
                    captureDialog!!.dismiss()
                }
                it.findViewById<RelativeLayout>(R.id.rl_dialog_body)!!.setOnClickListener { }

                val ivIcon = it.findViewById<ImageView>(R.id.iv_capture_image)!!
                // The preview box is swapped between portrait and landscape sizes, 220x386 dp
                // against 386x220 dp, depending on Jzvd.FULLSCREEN_ORIENTATION.
                if (Jzvd.FULLSCREEN_ORIENTATION == 1) {
                    ivIcon.layoutParams.height = BrowserUtils.dpToPx(386)
                    ivIcon.layoutParams.width = BrowserUtils.dpToPx(220)
                } else {
                    ivIcon.layoutParams.height = BrowserUtils.dpToPx(220)
                    ivIcon.layoutParams.width = BrowserUtils.dpToPx(386)
                }

                val tvDownload = it.findViewById<TextView>(R.id.view_save_image)!!
                val tvDownloadVideo = it.findViewById<TextView>(R.id.view_download_video)!!


                it.findViewById<ImageView>(R.id.iv_capture_dialog_close)!!.setOnClickListener {
                    captureDialog!!.dismiss()
                }

                tvDownload.setOnClickListener { view ->
                    if (!FileUtils.isExternalStorageMounted()) {
                        Toast.makeText(
                            activity, activity.getString(R.string.system_storage_cant_use),
                            Toast.LENGTH_SHORT
                        ).show()
                        return@setOnClickListener
                    } else {
                        // The button turns gray and stops taking clicks before the save starts, so
                        // a second tap cannot start a second save of the same frame.
                        tvDownload.text = "已存入图片管理"
                        tvDownload.setBackgroundResource(R.drawable.small_round_gray_btn)
                        tvDownload.isClickable=false
                    }
                    // The copy is made on the UI thread so the worker thread owns its own bitmap.
                    // The dismiss listener may recycle captureBitmap while the save is still
                    // running. A null frame gives null here, and saveBitmap then returns false.
                    val saveBmp = captureBitmap?.let { bmp -> bmp.copy(Bitmap.Config.ARGB_8888, false) }
                    thread {
                        // A random UUID name keeps repeated saves from overwriting each other. The
                        // cache dir is joined by plain string concatenation, so it must already
                        // end with a separator.
                        val filePath = AppConfig.cacheDir + UUID.randomUUID().toString() + ".jpg"
                        val file = File(filePath)
                        // The scan and the notice flag run only when the file was written.
                        if (saveBitmap(saveBmp, file)) {
                            FileOpener.openFile(activity, filePath)
                            ConfigPreferences.setShowImgNotice(activity, true)
                        }
                        saveBmp?.recycle()
                        // The refresh is posted to the UI thread after every attempt, whether or
                        // not the file was written.
                        activity.runOnUiThread(RefreshRunnable)
                    }
                }

                tvDownloadVideo.setOnClickListener {
                    if (!FileUtils.isExternalStorageMounted()) {
                        Toast.makeText(
                            activity, activity.getString(R.string.system_storage_cant_use),
                            Toast.LENGTH_SHORT
                        ).show()
                        return@setOnClickListener
                    }
                    // Starts the reward-ad flow with mode 8, no task item, and this button, so the
                    // flow can update the button.
                    DownloadVideoUtil.loadRewardVideoAd(activity, 8, null, tvDownloadVideo)
                }

                // On dismiss, the bottom bar is clicked again if it was toggled open for this
                // dialog, and the frame is freed.
                captureDialog!!.setOnDismissListener {
                    if (clickBottomOnDismiss) {
                        start_layout_bottom.performClick()
                    }
                    captureBitmap?.let { bitmap ->
                        bitmap.recycle()
                        captureBitmap = null
                    }
                }
                // The flag is reset here so it does not carry over from an earlier dialog; the
                // dismiss listener reads it only when the dialog closes.
                clickBottomOnDismiss = false

                // For example, when mode equals Jzvd.STATE_PLAYING, the bottom bar is clicked now
                // and clicked again on dismiss, so the two clicks leave it as it was.
                if (mode == Jzvd.STATE_PLAYING) {
                    clickBottomOnDismiss = true
                    start_layout_bottom.performClick()
                }
                val textureView = myJzvdStd.textureView
                // TextureView.getBitmap gives the current frame, or null if the surface is not
                // ready yet.
                val bitmap = textureView.getBitmap()
                captureBitmap = bitmap
                // The preview is set only for a frame that is non-null and not recycled; otherwise
                // the image view stays empty.
                if (captureBitmap?.isRecycled == false) {
                    ivIcon.setImageBitmap(captureBitmap)
                }

            }
        }

    }

    @JvmStatic
    fun getDownloadedPlayFile(videoDownloadEntity: VideoTaskItem): File? {
        // Downloads are stored under a folder named by this id derived from the URL, inside the
        // cache root from getCacheRoot().
        val videoId = VideoCacheUtils.getCacheDirName(videoDownloadEntity.url)
        // If the cache root is null or empty, the downloader is set up first, so the folder below
        // resolves under a real root.
        if (VideoDownloadManager.getInstance().getCacheRoot().isNullOrEmpty()) {
            BrowserInitHelper.initM3u8Downloader(null);
        }
        val videoFileFolder  = File(VideoDownloadManager.getInstance().getCacheRoot(), videoId)
        var videoFile :File? =  null
        if (videoDownloadEntity.url.lowercase(Locale.getDefault()).split(("\\?").toRegex()).toTypedArray()[0].endsWith(".m3u8")) {
            videoFile =  File(videoFileFolder, "localPlayList.m3u8")
        }else{
            videoFile =  File(videoFileFolder, "1")
        }
        // Returns null until the expected file exists on disk.
        if (videoFile != null&&videoFile.exists()) {
            return videoFile
        }
        return null
    }

    @JvmStatic
    fun getDownloadedVideoFile(videoDownloadEntity: VideoTaskItem): File? {
        val videoId = VideoCacheUtils.getCacheDirName(videoDownloadEntity.url)
         if (VideoDownloadManager.getInstance().getCacheRoot().isNullOrEmpty()) {
            BrowserInitHelper.initM3u8Downloader(null);
        }
        val videoFileFolder  = File(VideoDownloadManager.getInstance().getCacheRoot(), videoId)
        // Each "/" in the file name becomes "-", so a title such as "a/b" gives "a-b.mp4" in the
        // folder itself rather than a path into a subfolder.
        val videoFile = File(videoFileFolder, videoDownloadEntity.fileName.replace("/", "-") + ".mp4")
        if (videoFile.exists()) {
            return videoFile
        }
        return null
    }

    /**
     * Shows a loading dialog, then posts RewardVideoAdRunnable, which receives the dialog.
     * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
     * one, such as the UI thread.
     */
    internal fun loadRewardVideoAd(activity: Activity, mode: Int, videoDownloadEntity: VideoTaskItem?, tvDownloadVideo: TextView?) {
        val loadingDialog = LoadingDialog(activity)
        loadingDialog.setMessage("正在加载...")
        if (!loadingDialog.isShowing()) {
            loadingDialog.show()
        }
        Handler().postDelayed(RewardVideoAdRunnable(activity, mode, loadingDialog, videoDownloadEntity, tvDownloadVideo), 100L)
    }

    @JvmStatic
    fun createVideoTaskItem(videoUrl: String, title:String):VideoTaskItem{
        // The title is stored as fileName, which getDownloadedVideoFile later uses to build the
        // .mp4 name.
        var videoTaskItem= VideoTaskItem(videoUrl, 1)
        videoTaskItem.fileName=title
        return videoTaskItem
    }

    /**
     * The latest cache-confirm dialog; its buttons and the size text cancel it through this field.
     */
    internal var downDialog: CustomDialog?=null

    @JvmStatic
    fun showCacheConfirmDialog(activity: Activity?, videoUrl: String, title:String,layoutType:Int,orientation:Int) {
        if (activity == null || activity.isFinishing) {
            return
        }
        if (!FileUtils.isExternalStorageMounted()) {
            Toast.makeText(
                activity, activity.getString(R.string.system_storage_cant_use),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // The downloader is set up on first use, as for getDownloadedPlayFile, so the task posted
        // below has a cache root to go to.
        if (VideoDownloadManager.getInstance().getCacheRoot().isNullOrEmpty()) {
            BrowserInitHelper.initM3u8Downloader(null)
        }
        // A null result shows a toast and stops here. A true or false result then picks the
        // dialog's height, warning row and cancel behavior.
        val networConnected=    BrowserUtils.isNetworkConnected(activity)
        if (networConnected == null) {
            Toast.makeText(activity, "无网络,联网后重试", Toast.LENGTH_SHORT).show()
            return
        }
        downDialog = CustomDialog(activity, R.style.MyDialogStyle)
        // Back press and outside taps cannot close this dialog, so it closes only through its
        // buttons or the size text.
        downDialog!!.setCancelable(false)
        downDialog?.let {
            it.show()
            val window = it.window
            window?.let {
                val m = activity.windowManager
                val d = m.getDefaultDisplay()
                val attributes = it.attributes
                // A layoutType of 1 gives a centered box 360 dp wide; any other value gives a
                // full-width sheet at the bottom of the screen.
                if (layoutType==1){
                    attributes.width =  BrowserUtils.dpToPx(360)
                    it.setGravity(Gravity.CENTER)
                }else{
                    attributes.width = (d.width * 1.0).toInt()
                    it.setGravity(Gravity.BOTTOM)
                }
                // The dialog is 178 dp high when the result is true. It is 214 dp when false, to
                // make room for the warning row.
                if (networConnected) {
                    attributes.height=BrowserUtils.dpToPx(178)
                }else{
                    attributes.height=BrowserUtils.dpToPx(214)
                }
                it.setAttributes(attributes)
                it.setContentView(R.layout.download_dialog)
                it.setWindowAnimations(R.style.mystyle) // 添加动画

                val tvTitle = it.findViewById<TextView>(R.id.tv_title)!!
                val tvfilename = it.findViewById<TextView>(R.id.tv_video_name)!!
                val rlnotify= it.findViewById<RelativeLayout>(R.id.rl_download_warning)!!
                val btcancal = it.findViewById<Button>(R.id.btn_cancel)!!
                val btsure  = it.findViewById<Button>(R.id.btn_sure)!!
                val tvcancal = it.findViewById<TextView>(R.id.tv_video_size)!!
                val rlSize = it.findViewById<RelativeLayout>(R.id.rl_video_size)!!
                val tvnotify = it.findViewById<TextView>(R.id.tv_network_notify)!!
                tvTitle.setText("缓存提示")
                btsure.setText("确认缓存")
                rlSize.visibility=View.GONE
                // The size text also cancels the dialog, but it is visible only in the false
                // branch.
                tvcancal.setOnClickListener{
                    downDialog!!.cancel()
                }
                val videoTaskItem=createVideoTaskItem(videoUrl, title)
                videoTaskItem.fullScreenOrientation=orientation
                tvfilename.setText(title)
                if (networConnected) {
                    rlnotify.visibility=View.GONE
                    tvcancal.visibility=View.GONE
                    btcancal.setText("取消")
                }else{
                    rlnotify.visibility=View.VISIBLE
                    tvcancal.visibility=View.VISIBLE
                    tvnotify.setText("当前为非WIFI网络，确认缓存吗？")
                    btcancal.setText("等待WIFI时缓存")
                }
                // Cancel always closes the dialog. When the result is false, it also posts
                // ClickWaitWifiDownload with the task.
                btcancal.setOnClickListener() {
                    downDialog!!.cancel()
                    if (!networConnected){
                        VideoTaskEvent.post("ClickWaitWifiDownload", videoTaskItem)
                    }
                }

                btsure.setOnClickListener {
                    AnalyticsHelper.trackEventWithLabel(activity, "video_click", "download");
                    // A true result starts the reward-ad flow with mode 6 and this task, and
                    // leaves the dialog open. A false result closes the dialog and posts
                    // ClickDownload at once.
                    var flag = AppConfigStore.tryConsumeVideoShowQuota(activity)
                    if (flag) {
                        DownloadVideoUtil.loadRewardVideoAd(activity, 6, videoTaskItem,null)
                    } else {
                        downDialog!!.cancel()
                        VideoTaskEvent.post("ClickDownload", videoTaskItem)
                    }

                }

            }
        }

    }

    /**
     * Returns false for a null bitmap without opening the file. The result becomes true only once
     * the stream has opened and been flushed without an exception. Close errors are printed and do
     * not change the result.
     */
    fun saveBitmap(bmp: Bitmap?, file: File?): Boolean {
        if (bmp == null) return false
        var fos: FileOutputStream? = null
        var flag = false
        try {
            fos = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            flag = true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return flag
    }

}
