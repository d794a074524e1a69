/*
 * Plays one video full screen with the Jzvd player in its own activity. Callers use one of three
 * static starters, each putting the same extras: file path, title, orientation and original URL,
 * plus the repeat-icon flag for URLs. onCreate reads these in initPlayer, sets up the player and
 * starts it full screen. Pause and resume are forwarded to Jzvd, and onDestroy clears Jzvd's
 * shared container list and releases all videos.
 */
package com.cy.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import cn.jzvd.Jzvd;
import cn.jzvd.JZDataSource;

import com.cy.browser.utils.AppFlags;
import com.cy.browser.webViewVideo.MyFullScreenJzvdStd;
import com.tormetra.publiccode.util.AnalyticsHelper;
import com.tormetra.publiccode.util.AppUtils;
import com.media.cache.model.VideoTaskItem;
import com.tc.lib.entity.DownloadEntity;

import java.util.LinkedList;

import org.adblockplus.libadblockplus.R;

/**
 * 全屏播放视频
 */
public class VideoFullScreenPlayActivity extends UmengStatisticsBaseActivity {
    private MyFullScreenJzvdStd videoPlayer;

    /**
     * Downloaded files always open with orientation 0.
     */
    public static void startFromDownload(Context context, DownloadEntity downloadEntity, String filePath) {

        Intent intent = new Intent(context, VideoFullScreenPlayActivity.class);
        //视频路径
        intent.putExtra("AbsolutePath", filePath);
        //视频标题
        intent.putExtra("videoTitle", downloadEntity.getFileName());
        //全屏方向
        intent.putExtra("videoOrientation", 0);
        // The download's source URL is kept apart from the local path as the original URL.
        intent.putExtra("videoUrl", downloadEntity.getUrl());

        AppUtils.startActivitySafely(context, intent);
    }

    /**
     * Uses the orientation saved on the task instead of 0.
     */
    public static void startFromTask(Context context, VideoTaskItem task, String filePath) {

        Intent intent = new Intent(context, VideoFullScreenPlayActivity.class);
        //视频路径
        intent.putExtra("AbsolutePath", filePath);
        //视频标题
        intent.putExtra("videoTitle", task.getFileName());
        //全屏方向
        intent.putExtra("videoOrientation", task.getFullScreenOrientation());
        intent.putExtra("videoUrl", task.getUrl());

        AppUtils.startActivitySafely(context, intent);
    }

    /**
     * The URL is both the playing source and the original URL. Only this starter sets
     * mShowRepeatIv; the others leave it at initPlayer's default of true.
     */
    public static void startFromUrl(Context context, String url, String title, boolean
            mShowRepeatIv) {

        Intent intent = new Intent(context, VideoFullScreenPlayActivity.class);
        //视频路径
        intent.putExtra("AbsolutePath", url);
        //视频标题
        intent.putExtra("videoTitle", title);
        //全屏方向
        intent.putExtra("videoOrientation", 0);
        intent.putExtra("videoUrl", url);
        intent.putExtra("mShowRepeatIv", mShowRepeatIv);

        AppUtils.startActivitySafely(context, intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_fullscreen_play);
        videoPlayer = findViewById(R.id.video_player);
        initPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Jzvd keeps static player state, so pause and resume go through its static helpers.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }


    /**
     * The Jzvd.CONTAINER_LIST list is cleared when it is non-null, and the flag is reset, before
     * super.onDestroy().
     */
    @Override
    protected void onDestroy() {
        LinkedList<ViewGroup> list = Jzvd.CONTAINER_LIST;
        if (list != null) {
            list.clear();
        }
        videoPlayer.returningToBrowser = false;
        // Released before super.onDestroy, so no playback outlives the activity.
        Jzvd.releaseAllVideos();
        super.onDestroy();

    }


    private void initPlayer() {
        try {
            String filePath = getIntent().getStringExtra("AbsolutePath");
            String videoTitle = getIntent().getStringExtra("videoTitle");
            int videoOrientation = getIntent().getIntExtra("videoOrientation", 0);
            String videoUrl = getIntent().getStringExtra("videoUrl");

            // Defaults to true when the starter did not set it.
            Boolean mShowRepeatIv = getIntent().getBooleanExtra("mShowRepeatIv", true);

            // The path extra is the playing source and videoTitle is its label.
            JZDataSource jzDataSource = new JZDataSource(filePath, videoTitle);
            videoPlayer.setVideoOriginalUrl(videoUrl);
            videoPlayer.setIsGsonRepeatIv(mShowRepeatIv);

            videoPlayer.setUp(
                    jzDataSource,
                    1, AppFlags.getMediaInterface());


            videoPlayer.setFullScreenOrientiton(videoOrientation);

            // The flag is set before gotoFullscreen and startVideo, so the player goes full screen
            // in this Activity and not out of a floating window; onDestroy resets it.
            videoPlayer.returningToBrowser = true;
            videoPlayer.gotoFullscreen();
            videoPlayer.startVideo();
        } catch (Exception e) {
            // Failures are printed and reported; the activity stays open without playback.
            e.printStackTrace();
            AnalyticsHelper.reportException(this, e);
        }
    }

    @Override
    public void onBackPressed() {

        // A true result from prepareLockedState consumes the back press and keeps the activity;
        // with a null player, back works as usual.
        if (videoPlayer != null && videoPlayer.prepareLockedState()) {
            return;
        }
        super.onBackPressed();
    }
}
