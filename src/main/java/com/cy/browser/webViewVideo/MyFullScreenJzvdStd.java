/*
 * Full-screen player view built on MyJzvdStd that lives in its own Activity: both the back and the
 * full-screen buttons finish that Activity. Reset, start, completion, auto-complete and progress
 * are routed to the parent's Directly or KeepScreen variants instead of the usual handlers. setUp
 * hides the top bar and passes repeatIv to AppFlags.updateFullscreenButtons, so setIsGsonRepeatIv
 * has to be called before setUp to affect the buttons. isAudioFile decides audio from the url
 * given to setVideoOriginalUrl.
 */
package com.cy.browser.webViewVideo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.cy.browser.utils.AppFlags;

import org.adblockplus.libadblockplus.R;

public class MyFullScreenJzvdStd extends MyJzvdStd {
    /**
     * Must be an Activity, since onClick casts it to finish the screen.
     */
    Context context;
    private String videoOriginalUrl;

    public MyFullScreenJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs, null);
        this.context = context;
    }

    /**
     * Defaults to true and is read only inside setUp.
     */
    private boolean repeatIv = true;

    public MyFullScreenJzvdStd(Context context) {
        super(context, null);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // The parent handles the click first, then the Activity closes.
        super.onClick(view);
        int viewId = view.getId(); // 获取点击的视图的 ID
        if (viewId == R.id.back) {
            ((Activity) context).finish();
        } else if (viewId == R.id.fullscreen) {
            ((Activity) context).finish();
        }
    }

    /**
     * Writes a static field on Jzvd, so it applies to every player entering full screen
     * afterwards; 0 means landscape, any other value portrait.
     */
    public void setFullScreenOrientiton(int orientiton) {
        if (orientiton == 0) {
            Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    public void setIsGsonRepeatIv(boolean isGsonRepeatIv) {
        this.repeatIv = isGsonRepeatIv;
    }

    public void setVideoOriginalUrl(String videoOriginalUrl) {
        this.videoOriginalUrl = videoOriginalUrl;
    }

    @Override
    public void onCompletion() {
        onCompletionKeepScreen();
    }

    /**
     * Treats the original url as audio when its path ends with ".mp3".
     */
    @Override
    public boolean isAudioFile() {
        try {
            if (videoOriginalUrl != null) {
                // Lowercases and drops the query string, so .../Song.MP3?t=1 counts as audio.
                String originalUrl = videoOriginalUrl.toLowerCase().split("\\?")[0];
                if (originalUrl.endsWith(".mp3")) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return super.isAudioFile();
        }
        // With no original url set, the parent decides.
        return super.isAudioFile();
    }

    @Override
    public void reset() {
        resetDirectly();
    }

    @Override
    public void startVideo() {
        startVideoDirectly();
    }

    @Override
    public void onStateAutoComplete() {
        onStateAutoCompleteDirectly();
    }

    @Override
    public void onProgress(int secProgress, long currentTime, long totalTime) {
        updateProgressDirectly(secProgress, currentTime, totalTime);
    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen, Class clazz) {
        super.setUp(jzDataSource, screen, clazz);
        // Runs after super.setUp so the hidden top bar is the final state.
        topContainer.setVisibility(GONE);
        AppFlags.updateFullscreenButtons(downloadButton, loopButton, repeatIv);
    }

    @Override
    public void returnToBrowserOrFullscreen(int newScreen, boolean willBackToListView) {
        // Always passes false, whatever the caller gave for willBackToListView.
        super.returnToBrowserOrFullscreen(newScreen, false);
    }

}
