/*
 * Extends the JZ player (JzvdStd) into the browser's video player, which runs in three layouts: in
 * the page, at screen 1, or in a floating WindowManager window when
 * AppPreferences.isKeepVideoSuspends is set. Touches on the surface container go through
 * onSurfaceTouch to one of two handlers. The screen-1 handler covers seeking, brightness, volume,
 * press-and-hold 2x speed and pinch zoom. The other handler covers the in-page player and drags
 * the floating window. Play positions go to a VideoHistoryStore that loadPlayRecord creates during
 * startVideo, and onStatePlaying reads the saved position back through seekToInAdvance. The
 * floating preference also changes control visibility, the dismiss timer, and how gotoFullscreen
 * and gotoNormalScreen move the view between the window and the activity's decor view. The static
 * pauseForSwitch and resumeOnWindowReturn share resumeAfterSwitch and
 * Jzvd.ON_PLAY_PAUSE_TMP_STATE, and must be called in that order.
 */
package com.cy.browser.webViewVideo;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZTextureView;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZUtils;

import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.DownloadManagerActivity;
import com.cy.browser.FullscreenUtils;
import com.cy.browser.adapter.VideoHistoryStdAdapter;
import com.cy.browser.core.controller.BrowserPageView;
import com.cy.browser.core.controller.BrowserController;
import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.event.BundleEvent;
import com.cy.browser.ads.AdManager;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.AppFlags;
import com.cy.browser.utils.IconUtils;
import com.cy.browser.utils.FileUtils;
import com.cy.browser.utils.VideoReport;
import com.cy.browser.view.dialog.ConfirmDialog;
import com.cy.browser.webViewVideo.view.ScaleImage;
import com.tormetra.publiccode.adapter.BaseAdapter;
import com.tormetra.publiccode.net.http.HttpClient2;
import com.tormetra.publiccode.util.AnalyticsHelper;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.AppPreferences;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.RemoteStatsClient;
import com.tormetra.publiccode.util.ViewUtils;
import com.tormetra.publiccode.view.BaseDialog;
import com.tormetra.publiccode.view.CustomDialog;
import com.tormetra.publiccode.view.FloatTipDialog;
import com.tormetra.publiccode.view.LoadingDialog;
import com.tormetra.publiccode.view.VideoDownloadDialog;
import com.tormetra.publiccode.view.VideoLockDialog;
import com.tormetra.publiccode.widget.CacheSeekBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.adblockplus.libadblockplus.R;
import org.greenrobot.eventbus.EventBus;

/* 公共 视频播放 */
public class MyJzvdStd
        extends JzvdStd
        implements ScaleGestureDetector.OnScaleGestureListener,
        ScaleImage.OnScaledListener {
    /**
     * Static, so every player instance shares it. pauseForSwitch sets it, and resumeOnWindowReturn
     * clears it only after restoring a STATE_PAUSE player. While it is false, resumeOnWindowReturn
     * does nothing.
     */
    public static boolean resumeAfterSwitch;
    /**
     * Uptime in ms of the last single tap on the surface in floating mode. A tap less than 300 ms
     * later counts as a double tap, and the double tap does not update this value. Static, so it
     * is shared across instances.
     */
    private static long lastTouchTime;
    /**
     * Set when playback is paused from the play/pause layouts and cleared by startVideo. While
     * set, updateStartImage hides the big start button and the loading spinner for a paused video
     * instead of showing the start icon.
     */
    public static boolean stoppedByUser;

    // 控件
    private ImageView closeHistoryButton;
    private TextView totalTimeText;
    /**
     * Window brightness from the last vertical drag in the left half, kept between 0.01 and 1.0.
     * When the finger lifts it is stored multiplied by 255, so 0.5 is saved as 127.5.
     */
    private float brightnessValue;
    private ImageView rotateButton;
    /**
     * Seek-speed buttons in the order 1x, 2x, 3x. setVideoSpeedButton indexes this list, so speed
     * mode n selects index n - 1.
     */
    private List<TextView> speedButtons;
    private Button confirmButton;
    private ImageView lockButton;
    private Context mContext;
    private ImageView centerPlayIcon;
    private VideoHistoryStdAdapter historyAdapter;
    /**
     * Ticks counted by MSG_HINT_TICK, one per second, while the speed guide is shown. This class
     * only ever increments it, so once it reaches 5 any later tick hides the guide at once.
     */
    private int hideCountdown;
    private Button cancelButton;
    private TextView ratio100Button;
    private TextView ratio125Button;
    private RelativeLayout topControlsLayout;
    /**
     * Zoom buttons in the order 150, 125, 100, 75 and 50 percent. setVideoSizeButton indexes this
     * list, so index 2 is the 100 percent button that setScreenNormal selects after a zoom reset.
     */
    private List<TextView> ratioButtons;
    /**
     * Holds the float_window_play view and hides the base fullscreenButton field. The real
     * fullscreen toggle is reached as super.fullscreenButton.
     */
    private ImageView fullscreenButton;
    private ImageView miracastButton;
    private ImageView hideControlsButton;
    private ImageView captureButton;
    private LinearLayout settingsPanel;
    public View surfaceContainer;
    private LinearLayout historyPanel;
    private ImageView clearHistoryButton;
    private ImageView tv2xArrow;
    private RecyclerView historyRecycler;
    private ImageView backToBrowserButton;
    private TextView keepFloatingText;
    private CustomDialog shareDialog;
    private ImageView volumeButton;
    /**
     * Set when a brightness drag starts. The next finger lift in the screen-1 handler persists
     * brightnessValue and clears it, as long as the screen is not locked.
     */
    private boolean brightnessChanged;
    /**
     * Stretch buttons in the order fit, crop, fill. The onClick branches pass these indices to
     * setVideoStretchButton.
     */
    private List<TextView> stretchButtons;
    private RelativeLayout historyLayout;
    private TextView tv2xText;
    public ImageView loopButton;
    /**
     * The last type passed to setTv2xSpeedType: 0 hidden, 1 the hold-for-2x badge, 2 the
     * already-at-2x notice. hideControlsPanel, changeUiToPauseShow and changeUiToPlayingClear
     * re-apply it so control refreshes do not wipe the badge.
     */
    private int tv2xState;
    private RelativeLayout controlsLayout;
    private View hintView;
    private View bottomLayout;
    private ScaleImage scaleImage;
    private TextView speed3xText;
    public View menuContainer;
    public ImageView loopButtonAlt;
    private VideoDownloadDialog downloadDialog;
    private LinearLayout tv2xLayout;
    private RelativeLayout topRightLayout;
    private CacheSeekBar cacheSeekBar;
    private TextView speed2xText;
    private View moreMenuCloseView;
    private TextView autoPlayText;
    private CustomDialog overlayPermissionDialog;
    private TextView speed1xText;
    private TextView ratio150Button;
    private TextView stretchDefaultText;
    private PhoneBrowserUi phoneBrowserUi;
    // 唱片封面部分
    private ImageView rotatingCover;
    /**
     * Holds the float_window_close view. It hides the base class field of the same name, which is
     * why the base button is always reached as super.startButton.
     */
    private ImageView startButton;
    /**
     * Speed choices from WebVideoSettings, keyed by list position. refreshSpeedList reloads it,
     * and SpeedAdapter.selectSpeed marks the chosen entry with bgId 1.
     */
    private HashMap<Integer, WebVideoDoubleSpeed> speedItems;
    private ObjectAnimator coverAnimator;
    public ImageView downloadButton;
    /**
     * Layout of the floating window, supplied with windowManager through setWindowParams. The
     * floating drag and onScaled change it in place and then call updateViewLayout.
     */
    private WindowManager.LayoutParams windowParams;
    private RelativeLayout playClickLayout;
    private TextView speedValueText;
    private View speedHintView;
    private RelativeLayout speedPanel;
    private TextView stretchFitText;
    /**
     * Only assigned in loadPlayRecord, which startVideo runs, and only when phoneBrowserUi is set.
     * Before that every history read or write here goes through a null reference. Most of those
     * calls sit inside try blocks that catch the exception.
     */
    private VideoHistoryStore videoHistoryDao;
    private RecyclerView speedRecycler;
    private TextView stretchCropTextAlt;
    private String currentPageUrl;
    private WindowManager windowManager;
    private TextView ratio075Button;
    private TextView ratio050Button;
    /**
     * True while the speed guide countdown is running. setScreenFullscreen does not start a second
     * countdown while this is true.
     */
    private boolean speedPanelShown;
    /**
     * Angle of the last finger-up swipe from the horizontal in whole degrees, between 0 and 90.
     * handleTouchSwipe computes it and resets it to 0 on each finger down.
     */
    private int swipeAngle;
    private SpeedAdapter speedAdapter;
    /**
     * Set and cleared only by toggleScreenLock. While true, gestures do not seek, change
     * brightness or volume, or restart the progress timer, and in screen 1 only the lock button
     * can be toggled.
     */
    private boolean screenLocked = false;
    //手势部分
    float downX = 0, downY = 0, upX = 0, upY = 0, lastMoveX = 0, lastMoveY = 0;

    /**
     * 1 after a finger goes down in screen 1, and 2 once MSG_SPEED_2X has switched playback to 2x.
     * restoreNormalSpeed puts the saved speed back only from state 2.
     */
    private int speedState = 0;

    /**
     * The four eventHandler message codes. MSG_SPEED_2X is posted with a 1 s delay on finger down
     * and removed when the finger moves more than 50 px or lifts.
     */
    private int MSG_SPEED_2X = 100;
    private int MSG_HINT_TICK = 101;
    private final int MSG_SAVE_RECORD = 102;
    private final int MSG_RETURN_ORIENTATION = 103;
    /**
     * Last download state accepted by setDownloadState. 0 means no download yet, so the button
     * asks for storage permission. 5 shows the downloaded icon and 6 the error icon.
     */
    private int downloadState = 0;
    private boolean firstShow = true;
    /**
     * Passed as the loading-spinner visibility whenever setAllControlsVisiblity defers to the base
     * class. showPlaybackHints sets it to 0 (View.VISIBLE) and onStatePlaying to 4
     * (View.INVISIBLE).
     */
    public int pendingState = 0;
    /**
     * Multiplier for gesture seeks, 1 to 3, persisted through ConfigPreferences. With 3, a quick
     * short right flick jumps 30 s instead of 10 s.
     */
    private int speedMode = ConfigPreferences.getForwardBackSpeed(mContext);
    /**
     * Set once a horizontal seek has shown the progress dialog. It keeps the finger-up tap from
     * toggling the controls, and keeps onStatePlaying from forcing the playing control layout.
     */
    private boolean seeking = false;
    /**
     * While true, gotoFullscreen takes the base class path even when floating is on. Nothing in
     * this class sets it.
     */
    public boolean returningToBrowser = false;
    /**
     * Set when a pinch starts and cleared by MSG_RETURN_ORIENTATION, which runs 300 ms after
     * entering screen 1. While it is set, setScreenNormal resets the zoom to 100 percent.
     */
    private boolean scaleAdjusting = false;
    @SuppressLint("HandlerLeak")
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Skipped while a pinch is in progress, so holding two fingers never speeds playback
            // up.
            if (what == MSG_SPEED_2X) {
                //正在缩放不可 加速播放
                if (mediaInterface != null && !isScaling) {
                    mediaInterface.setSpeed(2.0f);
                    speedState = 2;
                    updateSpeedButton();
                }
            } else if (what == MSG_HINT_TICK) {
                // Reschedules itself every second while the count is under 5. Counting from 0,
                // ticks at counts 0 to 4 reschedule, and the sixth tick, 5 s after the first,
                // hides the guide.
                if (hideCountdown < 5) {
                    sendEmptyMessageDelayed(MSG_HINT_TICK, 1000L);
                    hideCountdown++;
                    speedPanelShown = true;
                } else {
                    // Closing the guide in screen 1 also resumes playback.
                    if (screen == 1) {
                        resumePlayback();
                    }
                    speedHintView.setVisibility(View.GONE);
                    speedPanelShown = false;
                }
            } else if (what == MSG_SAVE_RECORD) {
                try {
                    // Replays the history video stored for the current tab's page address.
                    // autoPlayBlocked is set on the tab before playVideo is called. It fails
                    // silently when videoHistoryDao or browserController is null.
                    String playUrl = videoHistoryDao.getVideoUrl(browserController.getCurrentTab().getUrl());
                    browserController.getCurrentTab().autoPlayBlocked = true;
                    browserController.getCurrentTab().playVideo(playUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (what == MSG_RETURN_ORIENTATION) {
                // Ends the zoom-adjust window and shows the rotate button. Its icon offers the
                // opposite orientation: landscape shows rotate-to-portrait, and portrait shows
                // rotate-to-landscape.
                scaleAdjusting = false;
                rotateButton.setVisibility(View.VISIBLE);
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    rotateButton.setImageResource(R.drawable.video_rotate_to_portrait);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    rotateButton.setImageResource(R.drawable.video_rotate_to_landscape);
                }
            }
        }
    };
    /**
     * Wall-clock ms of the last finger down. A seek move less than 500 ms after it is treated as a
     * flick with fixed steps.
     */
    long gestureStartTime = 0;
    /**
     * Raw position of the previous event while dragging the floating window, so each move applies
     * only the change since the last event.
     */
    private int lastRawX = 0;
    private int lastRawY = 0;
    /**
     * True after a single tap or the 5 s HideControlsTask. It lets the next toggle in floating
     * mode hide the four window controls instead of showing them again.
     */
    private boolean controlsTimedOut = false;
    /**
     * System time of the last cache-progress update, used to pass at most one buffer update per
     * second to cacheSeekBar.
     */
    private long lastCacheUpdateTime = 0;
    /**
     * True only while onScaled runs.
     */
    boolean scalingInProgress = false;
    int windowWidth = 0;
    int windowHeight = 0;
    /**
     * The floating window may grow to the full screen width and the matching 16:9 height. On a
     * 1080 px wide screen that is 1080 by 607, and the minimum is 540 by 303.
     */
    int maxWindowWidth = AppUtils.getScreenWidth(mContext);
    int maxWindowHeight = AppUtils.getScreenWidth(mContext) * 9 / 16;
    // 最小宽度由屏幕宽度的一半决定
    int minWindowWidth = AppUtils.getScreenWidth(mContext) / 2;
    //满足16：9比例
    int minWindowHeight = minWindowWidth * 9 / 16;
    /**
     * Makes the pinch-to-zoom toast appear only on the first rotate-button tap for this instance.
     */
    private boolean tipShown = false;
    /**
     * Armed by reset. The next onProgress checks the network once and reports the page, then
     * disarms it, so each start is checked only once.
     */
    private boolean needNetworkCheck = true;
    /**
     * Baseline zoom for pinch gestures. The zoom buttons set it, and onScaleEnd multiplies it by
     * the last scale factor.
     */
    private Double scaleRatio = 1.0;
    /**
     * True between onScaleBegin and onScaleEnd. The touch handlers and the 2x message ignore
     * gestures while it is set.
     */
    private Boolean isScaling = false;
    /**
     * Used by the history replay message and the history item click to reach the current tab. The
     * one-argument constructor leaves it null.
     */
    private final BrowserController browserController;
    /**
     * Built in both working constructors. onSurfaceTouch feeds it only in screen 1 when neither
     * side panel is open.
     */
    private ScaleGestureDetector scaleDetector;

    public MyJzvdStd(Context context) {
        // Delegates with a null controller, so features that reach the tab through
        // browserController cannot work for this instance.
        this(context, (BrowserController) null);
    }

    public MyJzvdStd(Context context, BrowserController browserController) {
        super(context);
        this.browserController = browserController;
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    public MyJzvdStd(Context context, AttributeSet attrs, BrowserController browserController) {
        super(context, attrs);
        this.browserController = browserController;
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    /**
     * Type 1 shows the hold-for-2x badge with its arrow. Type 2 shows the "already 2x" notice
     * without the arrow. Any value of 0 or less hides the badge, and each call records the type in
     * tv2xState.
     */
    private void setTv2xSpeedType(int type) {
        if (type > 0) {
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) tv2xText.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv2xLayout.getLayoutParams();
            // Both visible types place the badge 30 dp from the top. Values above 2 apply the
            // margin but change nothing else.
            layoutParams.topMargin = AppUtils.dpToPx(mContext, 30);
            tv2xLayout.setLayoutParams(layoutParams);
            if (type == 1) {
                tv2xLayout.setVisibility(View.VISIBLE);
                tv2xArrow.setVisibility(View.VISIBLE);
                textParams.leftMargin = AppUtils.dpToPx(mContext, 5);
                textParams.rightMargin = AppUtils.dpToPx(mContext, 15);
                tv2xText.setText("2倍速");
                tv2xText.setTextColor(getResources().getColor(R.color.tv_2x_color));
                tv2xLayout.setBackgroundResource(R.drawable.video_fastforward_bg1);
                tv2xText.setLayoutParams(textParams);
                tv2xState = 1;
            } else if (type == 2) {
                tv2xLayout.setVisibility(View.VISIBLE);
                // The spans split the text "当前已是 2倍速 播放". Characters 0 to 4 ("当前已是") are white,
                // characters 5 to 8 ("2倍速") take the highlight colour, and characters 9 to 11
                // ("播放") are white.
                SpannableString text = new SpannableString("当前已是 2倍速 播放");
                text.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.white)), 0, 4,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tv_2x_color)), 5, 8,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.white)), 9, 11,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv2xArrow.setVisibility(View.GONE);
                tv2xText.setText(text);
                tv2xLayout.setBackgroundResource(R.drawable.video_fastforward_bg2);
                textParams.leftMargin = AppUtils.dpToPx(mContext, 15);
                textParams.rightMargin = AppUtils.dpToPx(mContext, 15);
                tv2xText.setLayoutParams(textParams);
                tv2xState = 2;
            }
        } else {
            tv2xState = 0;
            tv2xLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Highlights exactly the button at index and greys the rest. An index outside the list greys
     * every button.
     */
    private void setVideoSizeButton(int index) {
        for (int i = 0; i < ratioButtons.size(); i++) {
            if (i != index) {
                ratioButtons.get(i).setBackgroundResource(R.drawable.novel_oval_gray_background);
            } else {
                ratioButtons.get(i).setBackgroundResource(R.drawable.round_blue_bg);
            }
        }
    }

    /**
     * Same highlight rule as the zoom buttons, applied to the 1x, 2x and 3x seek-speed buttons.
     */
    private void setVideoSpeedButton(int index) {
        for (int i = 0; i < speedButtons.size(); i++) {
            if (i != index) {
                speedButtons.get(i).setBackgroundResource(R.drawable.novel_oval_gray_background);
            } else {
                speedButtons.get(i).setBackgroundResource(R.drawable.round_blue_bg);
            }
        }
    }

    /**
     * Same highlight rule, applied to the fit, crop and fill stretch buttons.
     */
    private void setVideoStretchButton(int index) {
        for (int i = 0; i < stretchButtons.size(); i++) {
            if (i != index) {
                stretchButtons.get(i).setBackgroundResource(R.drawable.novel_oval_gray_background);
            } else {
                stretchButtons.get(i).setBackgroundResource(R.drawable.round_blue_bg);
            }
        }
    }

    /**
     * Shows the floating tip dialog on the application context. Only type 1 acts on confirm: it
     * ends the floating window and flips the keep-floating preference.
     */
    private void showLoginDialog(int type) {
        FloatTipDialog.show(BrowserApplication.getInstance(), type, new FloatTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (type == 1) {
                    phoneBrowserUi.setVideoFloating(false);
                    AppPreferences.setKeepVideoSuspends(BrowserApplication.getInstance(),
                            !AppPreferences.isKeepVideoSuspends(BrowserApplication.getInstance()));
                }
            }
        });
    }

    /**
     * Sets the stop icon on the playing view. For audio addresses it also shows the spinning cover
     * and hides the big base start button.
     */
    private void updatePlayingIcons() {
        super.startButton.setImageResource(R.drawable.jz_icon_stop);
        // The first time playing starts for audio, the cover is shown and the animator started.
        // While the cover is already visible, resume continues an animator that updateStartImage
        // paused.
        if (rotatingCover.getVisibility() != View.VISIBLE) {
            if (isAudioFile()) {
                rotatingCover.setVisibility(View.VISIBLE);
                // Shows the alternate loop button outside screen 1 only.
                if (screen == 1) {
                    loopButtonAlt.setVisibility(View.GONE);
                } else {
                    loopButtonAlt.setVisibility(View.VISIBLE);
                }
                coverAnimator.start();
            }
        } else {
            coverAnimator.resume();
        }
        centerPlayIcon.setImageResource(R.drawable.jz_icon_stop);
        fullscreenButton.setImageResource(R.drawable.jz_icon_stop);
        replayTextView.setVisibility(View.GONE);
        super.startButton.setVisibility(View.GONE);
    }

    /**
     * In screen 1 while locked, only the lock button and top-right layout are hidden so the lock
     * stays in effect. Every other case hides all controls.
     */
    private void dismissControls() {
        if (screen == 1 && screenLocked) {
            lockButton.setVisibility(View.INVISIBLE);
            topRightLayout.setVisibility(View.GONE);
            updateStartImage();
        } else {
            hideAllControls();
        }
    }

    /**
     * Acts only when the WebView carries a tag. It then releases every Jzvd player and clears the
     * tag. Exceptions are printed, not thrown.
     */
    public static void clearWebVideoTag(WebView view) {
        try {
            if (view != null && view.getTag() != null) {
                Jzvd.releaseAllVideos();
                view.setTag(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-applies the brightness saved by the last drag whenever screen 1 is entered.
     */
    private void restoreSavedValue() {
        try {
            float brightness = AppConfigStore.getVideoBrightness(mContext);
            // 0 means no brightness has been stored, so the system value is left alone. A stored
            // 127.5 is applied as brightness 127.
            if (brightness != 0.0f) {
                AppUtils.setScreenBrightness(mContext, (int) brightness);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a page address set and a channel config that AppUtils rejects, the download button is
     * simply made visible. Otherwise AppFlags decides the download and loop buttons.
     */
    private void checkDownloadButton() {
        String[] configArr = AppConfigStore.getSplashIntervals(mContext);
        String tag = "configArr：" + configArr;
        if (!TextUtils.isEmpty(currentPageUrl) && !AppUtils.isAllowedByChannelConfig(mContext, configArr)) {
            downloadButton.setVisibility(View.VISIBLE);
            return;
        }
        AppFlags.updateFullscreenButtons(downloadButton, loopButton, true);
    }

    /**
     * Pairs with pauseForSwitch. It does nothing unless that method ran first. For STATE_PAUSE it
     * restores the paused or playing state that was saved in Jzvd.ON_PLAY_PAUSE_TMP_STATE, then
     * clears the saved state and the flag.
     */
    public static void resumeOnWindowReturn() {
        // Acts on the shared current player. A player in state 1 gets startVideo, and in screen 1
        // the status bar is hidden again afterwards.
        Jzvd jzvd = Jzvd.CURRENT_JZVD;
        if (jzvd != null) {
            if (!resumeAfterSwitch) {
                return;
            }
            int state = jzvd.state;
            if (state == STATE_PAUSE) {
                if (Jzvd.ON_PLAY_PAUSE_TMP_STATE == STATE_PAUSE) {
                    Jzvd.CURRENT_JZVD.onStatePause();
                    Jzvd.CURRENT_JZVD.mediaInterface.pause();
                } else {
                    Jzvd.CURRENT_JZVD.onStatePlaying();
                    Jzvd.CURRENT_JZVD.mediaInterface.start();
                }
                Jzvd.ON_PLAY_PAUSE_TMP_STATE = 0;
                resumeAfterSwitch = false;
            } else if (state == 1) {
                jzvd.startVideo();
            }
            // Reads CURRENT_JZVD again because startVideo may have replaced it.
            Jzvd current = Jzvd.CURRENT_JZVD;
            if (current.screen == 1) {
                JZUtils.hideStatusBar(current.getContext());
            }
        }
    }

    /**
     * Shows a loading dialog, then asks AdManager for ad type 5. On success it enters fullscreen
     * and sets the fullscreen flag. On failure a lock dialog offers Retry, which runs this whole
     * method again.
     */
    private void showCacheConfirm() {
        LoadingDialog loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setMessage("正在加载...");
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // The 100 ms delay lets the loading dialog appear before the ad request starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showAd(mContext, 5, new AdManager.ResultCallback() {
                    @Override
                    public void onResult(boolean success, boolean rewarded) {
                        loadingDialog.dismiss();
                        if (success) {
                            MyJzvdStd.this.gotoFullscreen();
                            WebVideoSettings.setFullScreen(mContext, true);
                            // A rewarded result adds a toast. The toast is wrapped in a try
                            // because the context may no longer accept one.
                            if (rewarded) {
                                try {
                                    Toast.makeText(mContext, "恭喜获得奖励继续", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            new VideoLockDialog(mContext, new VideoLockDialog.VideoLockListener() {
                                @Override
                                public void onRetry() {
                                    showCacheConfirm();
                                }

                                @Override
                                public void onExit() {
                                }
                            }).show();
                        }
                    }
                });
            }
        }, 100L);
    }

    /**
     * -1 hands brightness back to the system setting when leaving screen 1.
     */
    private void resetBrightness() {
        AppUtils.setScreenBrightness(mContext, -1);
    }

    /**
     * Sets resumeAfterSwitch first, so resumeOnWindowReturn knows to act. STATE_NORMAL,
     * STATE_AUTO_COMPLETE and STATE_ERROR reset the player. State 1 is re-registered as current. Any other state has its value saved in
     * Jzvd.ON_PLAY_PAUSE_TMP_STATE and is then paused.
     */
    public static void pauseForSwitch() {
        // Set even when there is no current player, so a later resumeOnWindowReturn still passes
        // its flag check.
        resumeAfterSwitch = true;
        Jzvd jzvd = Jzvd.CURRENT_JZVD;
        if (jzvd != null) {
            int state = jzvd.state;
            if (state != STATE_AUTO_COMPLETE && state != STATE_NORMAL && state != STATE_ERROR) {
                if (state == 1) {
                    Jzvd.setCurrentJzvd(jzvd);
                    Jzvd.CURRENT_JZVD.state = 1;
                } else {
                    Jzvd.ON_PLAY_PAUSE_TMP_STATE = state;
                    Jzvd.CURRENT_JZVD.onStatePause();
                    Jzvd.CURRENT_JZVD.mediaInterface.pause();
                }
            } else {
                Jzvd.releaseAllVideos();
            }
        }
    }

    //判断播放地址是不是历史播放记录的地址，是则继续播放
    public static void checkVideoUrlReplay(WebView webPage) {
        // Static lookup of a stored video for the WebView's address. If one exists, its address is
        // posted as the "videoUrl" extra of a BundleEvent named "onCkeckVideoUrlReplay".
        try {
            SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();
            String playUrl = new VideoHistoryStore(db, BrowserApplication.getInstance())
                    .getVideoUrl(webPage.getUrl());
            if (!TextUtils.isEmpty(playUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", playUrl);
                BundleEvent.post("onCkeckVideoUrlReplay", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the media first, then runs onStatePlaying. That also writes the history record,
     * applies a pending seek, re-applies the saved speed and refreshes controls.
     */
    private void resumePlayback() {
        JZMediaInterface mediaInterface = this.mediaInterface;
        if (mediaInterface != null) {
            mediaInterface.start();
        }
        onStatePlaying();
    }

    /**
     * Dialog type 3 carries the current system UI state. Cancel posts a sticky "gson_SystemUI"
     * event on the default EventBus, and confirm does nothing.
     */
    private void showStatusBarDialog() {
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(mContext);
        builder.setType(3);
        builder.setSystemUiState(BrowserApplication.systemUiState);
        builder.setListener(new CustomDialog.DialogListener() {
            @Override
            public void onCancel() {
                EventBus.getDefault().postSticky("gson_SystemUI");
            }

            @Override
            public void onConfirm() {
            }
        });
        shareDialog = builder.build();
        shareDialog.show();
    }

    /**
     * Below API 23 the badge is left as it is. In screen 1 while playing, a saved speed of exactly
     * 2.0 shows the "already 2x" notice, and any other speed shows the hold-for-2x badge.
     */
    private void updateSpeedButton() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (state == STATE_PLAYING && screen == 1) {
            if (WebVideoSettings.getDoubleSpeed(mContext) == 2.0f) {
                setTv2xSpeedType(2);
            } else {
                setTv2xSpeedType(1);
            }
        } else {
            setTv2xSpeedType(0);
        }
    }

    /**
     * Closes the download dialog, then opens the download manager if external storage is mounted.
     */
    private void openDownloadManager(int state) {
        downloadDialog.dismiss();
        if (!FileUtils.isExternalStorageMounted()) {
            Toast.makeText(mContext, mContext.getString(R.string.system_storage_cant_use), Toast.LENGTH_SHORT).show();
            return;
        }
        // The activity receives result 1 when the download is complete (state 5) and 0 otherwise.
        // In screen 1 the player then leaves that screen with backPress.
        int result = state == 5 ? 1 : 0;
        ConfigPreferences.setShowDownloadNotice(mContext, false);
        Intent intent = new Intent();
        intent.setClass(mContext, DownloadManagerActivity.class);
        intent.putExtra("result", result);
        AppUtils.startActivitySafely(mContext, intent);
        if (screen == 1) {
            Jzvd.backPress();
        }
    }

    /**
     * Layout for the in-page player: the download and loop buttons are 30 dp with a 6 dp right
     * margin, and an audio cover is 110 dp and centred. layoutFullscreenButtons mirrors this with
     * 38 dp buttons and a 174 dp cover.
     */
    private void layoutDownloadButtons() {
        RelativeLayout.LayoutParams downloadParams = (RelativeLayout.LayoutParams) downloadButton.getLayoutParams();
        downloadParams.height = BrowserUtils.dpToPx(30);
        downloadParams.width = BrowserUtils.dpToPx(30);
        downloadParams.rightMargin = BrowserUtils.dpToPx(6);
        RelativeLayout.LayoutParams loopParams = (RelativeLayout.LayoutParams) loopButton.getLayoutParams();
        loopParams.height = BrowserUtils.dpToPx(30);
        loopParams.width = BrowserUtils.dpToPx(30);
        loopParams.rightMargin = BrowserUtils.dpToPx(6);
        loopParams.topMargin = BrowserUtils.dpToPx(10);
        RelativeLayout.LayoutParams loopAltParams = (RelativeLayout.LayoutParams) loopButtonAlt.getLayoutParams();
        loopAltParams.height = BrowserUtils.dpToPx(30);
        loopAltParams.width = BrowserUtils.dpToPx(30);
        loopAltParams.rightMargin = BrowserUtils.dpToPx(6);
        loopAltParams.topMargin = BrowserUtils.dpToPx(10);
        if (isAudioFile()) {
            loopButtonAlt.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(rotatingCover.getLayoutParams());
            coverParams.width = BrowserUtils.dpToPx(110);
            coverParams.height = BrowserUtils.dpToPx(110);
            coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rotatingCover.setLayoutParams(coverParams);
        }
        // Re-applies the icon for the stored download state after the resize.
        setDownloadState(downloadState);
    }

    /**
     * Writes a zero play time for the current page and video and cancels any pending resume seek.
     * The next start therefore begins at the beginning. Only runs when phoneBrowserUi is set.
     */
    private void saveCurrentPlayRecord() {
        seekToInAdvance = 0L;
        try {
            if (phoneBrowserUi != null) {
                WebVideBean bean = new WebVideBean();
                bean.setTitle(phoneBrowserUi.getCurrentTab().webView.getTitle());
                bean.setPageUrl(phoneBrowserUi.getCurrentTab().webView.getUrl());
                bean.setVideoUrl(jzDataSource.getCurrentUrl().toString());
                bean.setPlayTime(0L);
                videoHistoryDao.saveVideo(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 全屏时按住一秒后切换为 2 倍速
    private void handleStartClickDelay() {
        // Only schedules the 2x switch in screen 1 on API 23 or higher, and not while locked or
        // paused.
        if (!screenLocked && state != STATE_PAUSE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && screen == 1) {
            eventHandler.sendEmptyMessageDelayed(MSG_SPEED_2X, 1000L);
        }
    }

    /**
     * Returns false, and also runs dismissProgressDialog, for a mostly horizontal swipe (45 degrees or less) while the
     * total time still reads "00:00". Other touch handling is skipped in that case.
     */
    private boolean handleTouchSwipe(MotionEvent event) {
        // Tracks one gesture from finger down to finger up in raw coordinates. The early-out rule
        // can only fire once the finger has lifted.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            upX = 0;
            upY = 0;
            lastMoveX = 0;
            lastMoveY = 0;
            swipeAngle = 0;
        } else if (action == MotionEvent.ACTION_UP) {
            // 离开屏幕时
            upX = event.getRawX();
            upY = event.getRawY();
            float deltaX = Math.abs(upX - downX);
            float deltaY = Math.abs(upY - downY);
            double lengthXY = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            double sinXY = deltaY;
            // The angle is asin(deltaY / length) in degrees. A swipe of 100 px across and 100 px
            // down gives 45, and 100 across by 20 down gives 11. A tap with no movement gives NaN,
            // which rounds to 0.
            swipeAngle = Math.round((float) (Math.asin(sinXY / lengthXY) / Math.PI * 180.0));
        } else if (action == MotionEvent.ACTION_MOVE) {
            lastMoveX = event.getRawX();
            lastMoveY = event.getRawY();
        }
        // Both start and end must be known. A tap whose x does not change matches neither
        // direction and falls through to true.
        if (downX != 0 && downY != 0 && upX != 0 && upY != 0) {
            if (upX < downX && swipeAngle <= 45 && "00:00".equals(totalTimeText.getText().toString().trim())) {
                dismissProgressDialog();
                return false;
            }
            if (upX > downX && swipeAngle <= 45 && "00:00".equals(totalTimeText.getText().toString().trim())) {
                dismissProgressDialog();
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the pending 2x switch once the finger strays. Outside screen 1 only vertical
     * movement over 50 px counts; in screen 1 either direction does.
     */
    private void cancelLongPress(float distanceX, float distanceY) {
        if (screenLocked) {
            return;
        }
        //移动超过50px  取消点击加速
        if ((screen == 1 && Math.abs(distanceX) > 50) || Math.abs(distanceY) > 50) {
            eventHandler.removeMessages(MSG_SPEED_2X);
        }
    }

    /**
     * Screen-1 layout: 38 dp download and loop buttons with a 13 dp right margin. The alternate
     * loop button is hidden, and for audio the capture button is hidden and the cover grows to 174
     * dp.
     */
    private void layoutFullscreenButtons() {
        RelativeLayout.LayoutParams downloadParams = (RelativeLayout.LayoutParams) downloadButton.getLayoutParams();
        downloadParams.height = BrowserUtils.dpToPx(38);
        downloadParams.width = BrowserUtils.dpToPx(38);
        downloadParams.rightMargin = BrowserUtils.dpToPx(13);
        RelativeLayout.LayoutParams loopParams = (RelativeLayout.LayoutParams) loopButton.getLayoutParams();
        loopParams.height = BrowserUtils.dpToPx(38);
        loopParams.width = BrowserUtils.dpToPx(38);
        loopParams.rightMargin = BrowserUtils.dpToPx(13);
        loopParams.topMargin = BrowserUtils.dpToPx(20);
        loopButtonAlt.setVisibility(View.GONE);
        if (isAudioFile()) {
            captureButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(rotatingCover.getLayoutParams());
            coverParams.width = BrowserUtils.dpToPx(174);
            coverParams.height = BrowserUtils.dpToPx(174);
            coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rotatingCover.setLayoutParams(coverParams);
        }
        setDownloadState(downloadState);
    }

    /**
     * Screen-1 gesture handler for the surface and the seek bar. The first move past 20 px picks
     * one of seek, brightness or volume, and that choice holds until the finger lifts.
     */
    private void handleFullscreenTouch(View view, MotionEvent event) {
        int id = view.getId();
        float x = event.getX();
        float y = event.getY();
        if (id == R.id.surface_container) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                mTouchingProgressBar = true;
                mDownX = x;
                mDownY = y;
                mChangeVolume = false;
                mChangePosition = false;
                mChangeBrightness = false;
                seeking = false;
                // Marks a possible long press. handleStartClickDelay may switch to 2x after one
                // second unless a move or the finger lift cancels it.
                speedState = 1;
                handleStartClickDelay();
                gestureStartTime = new Date().getTime();
            } else if (action == MotionEvent.ACTION_UP) {
                // The finger lift first undoes any long-press speed, then restarts the control
                // hide timer, then applies the chosen gesture.
                restoreNormalSpeed();
                startDismissControlViewTimer();
                if (mChangePosition) {
                    long duration = getDuration();
                    // Progress as a percent of the duration, with a zero duration treated as 1.
                    // For example, 30000 ms of 120000 ms gives 25.
                    int progress = (int) (mSeekTimePosition * 100L / (duration == 0L ? 1L : duration));
                    bottomProgressBar.setProgress(progress);
                }
                // A plain tap, with no gesture chosen and no seek shown, toggles the controls
                // instead.
                if (!mChangePosition && !mChangeVolume && !mChangeBrightness && !seeking) {
                    onClickUiToggle();
                }
                mTouchingProgressBar = false;
                dismissProgressDialog();
                dismissVolumeDialog();
                dismissBrightnessDialog();
                if (mChangePosition && !screenLocked) {
                    try {
                        JZMediaInterface mediaInterface = this.mediaInterface;
                        if (mediaInterface != null) {
                            mediaInterface.seekTo(mSeekTimePosition);
                        }
                        long duration = getDuration();
                        int progress = (int) (mSeekTimePosition * 100L / (duration != 0L ? duration : 1L));
                        progressBar.setProgress(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!screenLocked) {
                    startProgressTimer();
                }
                // Only a brightness drag made while unlocked is persisted, as brightnessValue
                // times 255. restoreSavedValue reads it back on the next entry to screen 1.
                if (brightnessChanged && !screenLocked) {
                    AppConfigStore.setVideoBrightness(mContext, brightnessValue * 255.0f);
                    brightnessChanged = false;
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                float deltaX = x - mDownX;
                float deltaY = y - mDownY;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);
                cancelLongPress(deltaX, deltaY);
                long currentTime = new Date().getTime();
                // Pinches with two pointers, and moves while the 2x badge is visible, change
                // nothing beyond the long-press cancel above.
                if (tv2xLayout.getVisibility() == View.VISIBLE || event.getPointerCount() == 2) {
                    return;
                }
                // Horizontal movement of 20 px or more always means seek, except in STATE_ERROR.
                // Otherwise a start in the left half of the screen means brightness and the right
                // half means volume.
                if (!isScaling && !mChangePosition && !mChangeVolume && !mChangeBrightness && (absDeltaX > 20.0f || absDeltaY > 20.0f)) {
                    cancelProgressTimer();
                    if (absDeltaX >= 20.0f) {
                        if (state != STATE_ERROR) {
                            mChangePosition = true;
                            mGestureDownPosition = getCurrentPositionWhenPlaying();
                        }
                    } else if (mDownX < mScreenWidth * 0.5f) {
                        mChangeBrightness = true;
                        WindowManager.LayoutParams attributes = JZUtils.getWindow(getContext()).getAttributes();
                        brightnessChanged = true;
                        float screenBrightness = attributes.screenBrightness;
                        // A negative window brightness means the window follows the system, so the
                        // starting value is read from the system setting on the 0 to 255 scale.
                        if (screenBrightness < 0.0f) {
                            try {
                                mGestureDownBrightness = Settings.System.getInt(getContext().getContentResolver(),
                                        Settings.System.SCREEN_BRIGHTNESS);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            mGestureDownBrightness = screenBrightness * 255.0f;
                        }
                    } else {
                        mChangeVolume = true;
                        // The starting music volume is kept so the base class can apply the drag
                        // relative to it.
                        mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
                if (!isScaling && mChangePosition && !screenLocked) {
                    long duration = getDuration();
                    // Elapsed ms since the finger went down; multiplying and dividing by 1000
                    // leaves the value unchanged.
                    Long deltaTime = (currentTime - gestureStartTime) * 1000L / 1000L;
                    // A flick shorter than 500 ms jumps by a fixed 10 s, or 20 s past a quarter of
                    // mScreenHeight, times speedMode. With speedMode 2 a short right flick moves 20 s.
                    if (0L < deltaTime && deltaTime < 500L) {
                        long step;
                        if (deltaX > 0.0f && deltaX < mScreenHeight / 4.0f) {
                            step = 10000L;
                        } else if (deltaX > mScreenHeight / 4.0f) {
                            step = 20000L;
                        } else if (deltaX < 0.0f && deltaX > -(float) mScreenHeight / 4.0f) {
                            step = -10000L;
                        } else {
                            step = -20000L;
                        }
                        mSeekTimePosition = mGestureDownPosition + speedMode * step;
                    } else {
                        // A slow drag maps half of mScreenHeight to 130 s times speedMode. Dragging
                        // half of mScreenHeight right at speedMode 2 moves 260 s ahead.
                        mSeekTimePosition = (int) (mGestureDownPosition + 130000.0f * deltaX * speedMode / (mScreenHeight / 2.0f));
                    }
                    // Caps the target at the end of the video.
                    if (mSeekTimePosition > duration) {
                        mSeekTimePosition = duration;
                    }
                    String thisTime = JZUtils.stringForTime(mSeekTimePosition);
                    String totalTime = JZUtils.stringForTime(duration);
                    seeking = true;
                    showProgressDialog(deltaX, thisTime, mSeekTimePosition, totalTime, duration);
                }
                if (!isScaling && mChangeVolume && !screenLocked) {
                    // Volume changes are handed to the base class touch handler, which uses the
                    // mGestureDownVolume captured above.
                    super.onTouch(view, event);
                }
                if (!isScaling && mChangeBrightness && !screenLocked) {
                    float moveUp = -deltaY;
                    // A move of a third of mScreenHeight changes brightness by the full 255 range.
                    int brightnessChange = (int) (moveUp * 255.0f * 3.0f / mScreenHeight);
                    WindowManager.LayoutParams attributes = JZUtils.getWindow(getContext()).getAttributes();
                    float origin = mGestureDownBrightness;
                    float change = brightnessChange;
                    // Starting from 128 and moving up a sixth of mScreenHeight adds 127 for 255,
                    // which clamps to 1.0. Moving down far enough clamps to 0.01, so the screen
                    // never goes fully dark.
                    if ((origin + change) / 255.0f >= 1.0f) {
                        brightnessValue = 1.0f;
                    } else if ((origin + change) / 255.0f <= 0.0f) {
                        brightnessValue = 0.01f;
                    } else {
                        brightnessValue = (origin + change) / 255.0f;
                    }
                    attributes.screenBrightness = brightnessValue;
                    JZUtils.getWindow(getContext()).setAttributes(attributes);
                    // The dialog shows the percentage computed from the raw movement, so its
                    // number can read above 100 or below 0 even though the applied value is
                    // clamped.
                    showBrightnessDialog((int) (mGestureDownBrightness * 100.0f / 255.0f + moveUp * 3.0f * 100.0f / mScreenHeight));
                }
            }
        } else if (id == R.id.bottom_seek_progress) {
            // On the seek bar, holding stops the control hide timer and lifting restarts it.
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                cancelDismissControlViewTimer();
            } else if (action == MotionEvent.ACTION_UP) {
                startDismissControlViewTimer();
            }
        }
    }

    /**
     * Tapping the speed guide closes it and resumes playback without waiting for the countdown.
     */
    private void hideSpeedPanel(View view) {
        speedHintView.setVisibility(View.GONE);
        resumePlayback();
    }

    /**
     * While the mobile-data menu is showing, the floating-window controls are forced to GONE
     * whatever value is asked for.
     */
    private void setControlsVisibility(int visibility) {
        if (menuContainer.getVisibility() == View.VISIBLE) {
            ViewUtils.setVisibility(controlsLayout, View.GONE);
        } else {
            ViewUtils.setVisibility(controlsLayout, visibility);
        }
    }

    /**
     * Locking hides the top, capture, volume and bottom views, plus the speed panel in active
     * states. Unlocking brings the controls back when the bottom bar is hidden. Either way the
     * start image and orientation are refreshed.
     */
    private void toggleScreenLock() {
        int rotation = 0;
        if (screenLocked) {
            lockButton.setImageResource(R.drawable.jz_icon_lock);
            screenLocked = false;
            // Unlocking shows the top and bottom containers and the start button, but only when
            // the bottom bar was hidden.
            if (bottomContainer.getVisibility() != View.VISIBLE) {
                setAllControlsVisiblity(0, 0, 0, 4, 4, 4, 4);
            }
        } else {
            lockButton.setImageResource(R.drawable.jz_icon_unlock);
            Toast.makeText(mContext, "已锁定", Toast.LENGTH_SHORT).show();
            super.dissmissControlView();
            int state = this.state;
            // The speed panel is hidden only in active states, not in normal, error or complete.
            if (state != STATE_NORMAL && state != STATE_ERROR && state != STATE_AUTO_COMPLETE) {
                speedPanel.setVisibility(View.GONE);
            }
            screenLocked = true;
            topControlsLayout.setVisibility(View.GONE);
            captureButton.setVisibility(View.GONE);
            volumeButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
        updateStartImage();
        // 锁屏后，旋转屏幕禁用
        JZTextureView textureView = this.textureView;
        // Orientation handling runs only when the video height is less than its width. While locked,
        // or with auto-rotate off, the Jzvd.FULLSCREEN_ORIENTATION value is 14; otherwise it is 11.
        if (textureView != null && textureView.currentVideoHeight < textureView.currentVideoWidth) {
            try {
                rotation = Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            if (!screenLocked && rotation == 1) {
                Jzvd.FULLSCREEN_ORIENTATION = 11;
            } else {
                Jzvd.FULLSCREEN_ORIENTATION = 14;
            }
            JZUtils.setRequestedOrientation(getContext(), Jzvd.FULLSCREEN_ORIENTATION);
        }
    }

    /**
     * Skipped in STATE_AUTO_COMPLETE. If this page has a saved play time it becomes the resume position;
     * otherwise a fresh zero-time record is written.
     */
    private void loadPlayRecord() {
        // Reusing the last record in STATE_AUTO_COMPLETE would restart at the end, so it is
        // skipped.
        if (state == STATE_AUTO_COMPLETE) {
            return;
        }
        try {
            if (phoneBrowserUi != null) {
                SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();
                videoHistoryDao = new VideoHistoryStore(db, BrowserApplication.getInstance());
                String url = phoneBrowserUi.getCurrentTab().webView.getUrl();
                long playTime = videoHistoryDao.getPlayTime(url);
                if (playTime > 0L) {
                    seekToInAdvance = playTime;
                } else {
                    saveCurrentPlayRecord();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads speedItems from WebVideoSettings every time the panel opens. The adapter is created
     * once; later calls only notify it of changes.
     */
    private void refreshSpeedList() {
        HashMap<Integer, WebVideoDoubleSpeed> items = speedItems = WebVideoSettings.getDoubleSpeeds();
        if (speedAdapter == null) {
            speedAdapter = new SpeedAdapter(items);
            speedRecycler.setAdapter(speedAdapter);
        } else {
            speedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * If the download dialog is already open, only its state is updated. Otherwise a new one
     * opens: 360 by 157 dp and centred in screen 1, or the full display width and docked at the
     * bottom elsewhere.
     */
    private void showDownloadDialog(int state) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.setState(state);
            return;
        }
        downloadDialog = new VideoDownloadDialog(mContext);
        downloadDialog.show();
        Window window = downloadDialog.getWindow();
        // Needs mContext to be an Activity to read the display width.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (screen == 1) {
            attributes.width = BrowserUtils.dpToPx(360);
            attributes.height = BrowserUtils.dpToPx(157);
            window.setGravity(Gravity.CENTER);
        } else {
            attributes.width = (int) (display.getWidth() * 1.0);
            attributes.height = BrowserUtils.dpToPx(157);
            window.setGravity(Gravity.BOTTOM);
        }
        window.setAttributes(attributes);
        downloadDialog.setState(state);
        // The confirm listener reads downloadState when clicked, so it uses the state current at
        // that moment rather than the one the dialog opened with.
        downloadDialog.setOnConfirmListener(() -> openDownloadManager(downloadState));
    }

    private void startDownload() {
        downloadVideo();
    }

    /**
     * Open side panels take the touch first and are closed by it. In screen 1 the touch then
     * reaches the screen-1 handler and the pinch detector; elsewhere it reaches the small-screen
     * handler.
     */
    private boolean onSurfaceTouch(View view, MotionEvent event) {
        if (screen == 1) {
            if (settingsPanel.getVisibility() == View.VISIBLE) {
                IconUtils.togglePanel(settingsPanel, false);
            } else {
                if (historyPanel.getVisibility() != View.VISIBLE) {
                    handleFullscreenTouch(view, event);
                    // Returns the detector's result, so the click listener does not fire for these
                    // touches when it reports handling them.
                    return scaleDetector.onTouchEvent(event);
                }
                IconUtils.togglePanel(historyPanel, false);
            }
        } else if (historyPanel.getVisibility() == View.VISIBLE) {
            IconUtils.togglePanel(historyPanel, false);
        } else {
            //小窗口模式兼容滑动
            handleSmallScreenTouch(view, event);
        }
        // Returning false lets the view's own touch handling run, so a tap still reaches the
        // surface click listener.
        return false;
    }

    /**
     * The dialog is built once and cached. Later calls re-show the cached dialog and ignore the
     * type argument.
     */
    private void requestOverlayPermission(int type) {
        BaseDialog dialog = overlayPermissionDialog;
        if (dialog != null) {
            dialog.show();
            return;
        }
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(mContext);
        builder.setType(type);
        builder.setListener(new CustomDialog.DialogListener() {
            // Confirm opens the system overlay-permission screen for this package through
            // startActivityForResult with request code 6009. mContext must therefore be an
            // Activity.
            @Override
            public void onConfirm() {
                //开启权限授权界面
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + mContext.getPackageName()));
                ((Activity) mContext).startActivityForResult(intent, 6009);
            }

            @Override
            public void onCancel() {
            }
        });
        overlayPermissionDialog = builder.build();
        overlayPermissionDialog.show();
    }

    /**
     * Hides the base containers, the start button, the top controls and the capture button, and
     * dismisses the clarity popup. The bottom progress bar stays only in screen 2. The 2x badge is
     * then re-applied.
     */
    private void hideControlsPanel() {
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        super.startButton.setVisibility(View.GONE);
        topControlsLayout.setVisibility(View.GONE);
        captureButton.setVisibility(View.GONE);
        updateStartImage();
        PopupWindow popupWindow = clarityPopWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (screen != 2) {
            bottomProgressBar.setVisibility(View.GONE);
        }
        setTv2xSpeedType(tv2xState);
    }

    /**
     * Handler for the in-page and floating player. It first passes the event to onTouchEvent and
     * stops if there is no audio manager. On the surface, gestures continue only while
     * handleTouchSwipe returns true.
     */
    private void handleSmallScreenTouch(View view, MotionEvent event) {
        onTouchEvent(event);
        if (mAudioManager == null) {
            return;
        }
        float x = event.getX();
        float y = event.getY();
        int id = view.getId();
        if (id == R.id.surface_container && handleTouchSwipe(event)) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // Records the starting raw position for the floating-window drag.
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                mTouchingProgressBar = true;
                mDownX = x;
                mDownY = y;
                mChangeVolume = false;
                mChangePosition = false;
                mChangeBrightness = false;
                seeking = false;
                handleStartClickDelay();
                gestureStartTime = new Date().getTime();
            } else if (action == MotionEvent.ACTION_UP) {
                restoreNormalSpeed();
                // Only a release without a seek toggles the controls. Unlike the screen-1 handler,
                // a volume or brightness drag still toggles them.
                if (!seeking) {
                    onClickUiToggle();
                }
                mTouchingProgressBar = false;
                dismissProgressDialog();
                dismissVolumeDialog();
                dismissBrightnessDialog();
                if (mChangePosition && !screenLocked) {
                    try {
                        JZMediaInterface mediaInterface = this.mediaInterface;
                        if (mediaInterface != null) {
                            mediaInterface.seekTo(mSeekTimePosition);
                        }
                        long duration = getDuration();
                        int progress = (int) (mSeekTimePosition * 100L / (duration == 0L ? 1L : duration));
                        progressBar.setProgress(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!screenLocked) {
                    startProgressTimer();
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                float deltaX = x - mDownX;
                float deltaY = y - mDownY;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);
                long currentTime = new Date().getTime();
                cancelLongPress(deltaX, deltaY);
                // Elapsed ms since the finger went down; this copy is computed but the seek below
                // recomputes its own.
                long timeDiff = (currentTime - gestureStartTime) * 1000L / 1000L;
                // 悬浮窗时竖向拖动移动浮窗
                if (absDeltaX < absDeltaY && absDeltaY > 50.0f && AppPreferences.isKeepVideoSuspends(mContext)) {
                    // In floating mode, a mostly vertical drag over 50 px moves the window by the
                    // raw change since the previous event and saves the new position. No seek or
                    // brightness gesture runs in this case.
                    int winX = (int) event.getRawX();
                    int winY = (int) event.getRawY();
                    int dx = winX - lastRawX;
                    int dy = winY - lastRawY;
                    lastRawX = winX;
                    lastRawY = winY;
                    WindowManager.LayoutParams params = windowParams;
                    params.x += dx;
                    // The top edge cannot go above the status bar. With a 72 px status bar, a
                    // window at y 80 dragged up 20 px lands at 72 instead of 60.
                    if ((params.y += dy) < AppUtils.getStatusBarHeight(mContext)) {
                        windowParams.y = AppUtils.getStatusBarHeight(mContext);
                    }
                    AppPreferences.setVideoPipX(mContext, windowParams.x);
                    AppPreferences.setVideoPipY(mContext, windowParams.y);
                    View parent = (View) getParent();
                    windowManager.updateViewLayout(parent, windowParams);
                    return;
                }
                // Outside floating mode a gesture needs 120 px before it is chosen, six times the
                // screen-1 threshold. Horizontal movement again means seek, and brightness is only
                // flagged, not applied.
                if (!mChangePosition && !mChangeVolume && !mChangeBrightness && (absDeltaX > 120.0f || absDeltaY > 120.0f)
                        && !AppPreferences.isKeepVideoSuspends(mContext)) {
                    cancelProgressTimer();
                    if (absDeltaX >= 120.0f) {
                        if (state != STATE_ERROR) {
                            mChangePosition = true;
                            mGestureDownPosition = getCurrentPositionWhenPlaying();
                        }
                    } else if (mDownX < mScreenWidth * 0.5f) {
                        mChangeBrightness = true;
                    } else {
                        mChangeVolume = true;
                        mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
                // A quick right flick shorter than a quarter of mScreenWidth jumps 10 s times
                // speedMode; a slow drag of half the width moves 130 s times speedMode.
                if (mChangePosition && !screenLocked && !AppPreferences.isKeepVideoSuspends(mContext)) {
                    long duration = getDuration();
                    // Same seek rules as fullscreen, but distances are measured against mScreenWidth.
                    Long deltaTime = (currentTime - gestureStartTime) * 1000L / 1000L;
                    if (0L < deltaTime && deltaTime < 500L) {
                        long step = 10000L;
                        if (deltaX > 0.0f && deltaX < mScreenWidth / 4.0f) {
                            // 默认步长
                        } else if (deltaX > mScreenWidth / 4.0f) {
                            step = 20000L;
                        } else if (deltaX < 0.0f && deltaX > -(float) mScreenWidth / 4.0f) {
                            mSeekTimePosition = mGestureDownPosition - 10000L;
                            step = -10000L;
                        } else {
                            step = -20000L;
                        }
                        mSeekTimePosition = mGestureDownPosition + speedMode * step;
                    } else {
                        mSeekTimePosition = (int) (mGestureDownPosition + 130000.0f * deltaX * speedMode / (mScreenWidth / 2.0f));
                    }
                    if (mSeekTimePosition > duration) {
                        mSeekTimePosition = duration;
                    }
                    String thisTime = JZUtils.stringForTime(mSeekTimePosition);
                    String totalTime = JZUtils.stringForTime(duration);
                    seeking = true;
                    showProgressDialog(deltaX, thisTime, mSeekTimePosition, totalTime, duration);
                }
            }
        } else if (id == R.id.bottom_seek_progress) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                cancelDismissControlViewTimer();
            } else if (action == MotionEvent.ACTION_UP) {
                startDismissControlViewTimer();
            }
        }
    }

    // 恢复正常速度
    private void restoreNormalSpeed() {
        // Does nothing while locked. Outside screen 1 it only hides the badge.
        if (screenLocked) {
            return;
        }
        if (screen == 1) {
            float speed = WebVideoSettings.getDoubleSpeed(BrowserApplication.instance);
            // Only a hold that really switched to 2x is undone, and only if the saved speed is not
            // already 2.0, for example back to 1.25. If the hold never fired, the pending switch
            // is cancelled instead.
            if (speedState == 2 && speed != 2.0f) {
                speedState = 0;
                JZMediaInterface mediaInterface = this.mediaInterface;
                if (mediaInterface != null) {
                    mediaInterface.setSpeed(speed);
                }
            } else {
                eventHandler.removeMessages(MSG_SPEED_2X);
            }
        }
        setTv2xSpeedType(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Base click handling runs first, then one branch per view id. Any exception in a branch is
     * caught and printed, so a missing history store or UI reference ends that click silently.
     */
    @Override
    public void onClick(View view) {
        try {
            super.onClick(view);
            int id = view.getId();
            // Close, keep-floating tip close, the float button and the tip confirm all share one
            // branch. In screen 1 it leaves that screen. In page mode it opens the floating
            // window. While floating it closes the window.
            if (id == R.id.float_window_close || id == R.id.video_mobile_data_tip_close || id == R.id.video_float_button || id == R.id.video_mobile_data_tip_confirm) {
                // Only the tip confirm button goes on to reopen the browser at the video's page
                // after the floating window closes.
                boolean openBrowser = id == R.id.video_mobile_data_tip_confirm;
                int screen = this.screen;
                if (screen == 1) {
                    Jzvd.backPress();
                } else if (phoneBrowserUi != null && screen == 0 && !AppPreferences.isKeepVideoSuspends(mContext)) {
                    //进入悬浮窗
                    phoneBrowserUi.setVideoFloating(true);
                } else if (phoneBrowserUi != null && screen == 0 && AppPreferences.isKeepVideoSuspends(mContext)) {
                    phoneBrowserUi.setVideoFloating(false);
                    AppPreferences.setKeepVideoSuspends(mContext, false);
                    if (!openBrowser) {
                        return;
                    }
                    // The page address comes from history for the playing video address. It stays
                    // empty when there is no history store.
                    String pageUrl = "";
                    if (videoHistoryDao != null) {
                        String videoUrl = jzDataSource.getCurrentUrl().toString();
                        if (videoUrl != null) {
                            pageUrl = videoHistoryDao.getPageUrlByVideoUrl(videoUrl);
                        }
                    }
                    //正在播放当前链接，直接还原
                    if (!TextUtils.isEmpty(pageUrl)
                            && pageUrl.equals(phoneBrowserUi.getTabManager().getCurrentTab().getUrl())
                            && !BrowserApplication.restoreDisabled) {
                        return;
                    }
                    // Reopens the browser at the looked-up page, which may be empty. The
                    // single-top flag reuses an existing browser activity at the top of the stack.
                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", pageUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    AppUtils.startActivitySafely(mContext, intent);
                }
                return;
            }
            // Keep-floating toggle. If floating is off and overlays are allowed, showBottomBarHint
            // turns it on; without overlay permission, the permission dialog opens instead.
            if (id == R.id.video_keep_floating_text || id == R.id.float_window_keep_toggle) {
                if (id == R.id.float_window_keep_toggle) {
                    setControlsVisibility(View.GONE);
                }
                if (!AppPreferences.isKeepVideoSuspends(mContext)) {
                    if (AppUtils.canDrawOverlays(mContext)) {
                        showBottomBarHint();
                        return;
                    }
                    requestOverlayPermission(6);
                    return;
                }
                String videoUrl = jzDataSource.getCurrentUrl().toString();
                String pageUrl = videoHistoryDao.getPageUrlByVideoUrl(videoUrl);
                // While floating, the video goes back into the page only when the page is the
                // current tab, restoring is allowed and the browser is in the foreground; that
                // also replays the video through MSG_SAVE_RECORD. Otherwise the floating tip
                // dialog is shown.
                if (phoneBrowserUi.getTabManager().getCurrentTab().getUrl().equals(pageUrl)
                        && !TextUtils.isEmpty(pageUrl)
                        && !BrowserApplication.restoreDisabled && BrowserApplication.isBrowserForeground
                        && BrowserApplication.foregroundState != 1) {
                    //正在播放当前链接，直接还原
                    phoneBrowserUi.setVideoFloating(false);
                    AppPreferences.setKeepVideoSuspends(mContext, !AppPreferences.isKeepVideoSuspends(mContext));
                    eventHandler.sendEmptyMessage(MSG_SAVE_RECORD);
                    return;
                }
                showLoginDialog(1);
                return;
            }
            if (id == R.id.video_auto_play_text) {
                // Flips the auto-play preference and refreshes the label and backgrounds with type
                // 3.
                AppPreferences.setVideoAutoPlaying(mContext, !AppPreferences.isVideoAutoPlaying(mContext));
                setLeftSuspendAutoPlaying(3);
            } else if (id == R.id.video_capture_button) {
                DownloadVideoUtil.showScreenCaptureDialog((Activity) mContext, playClickLayout, state, this);
            } else if (id == R.id.video_rotate_button) {
                // Sets fullscreen orientation 6 and normal orientation 1, then requests
                // orientation 1 from landscape or 6 from portrait. The icon is swapped to offer
                // the reverse.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Jzvd.FULLSCREEN_ORIENTATION = 6;
                    Jzvd.NORMAL_ORIENTATION = 1;
                    JZUtils.setRequestedOrientation(mContext, 1);
                    rotateButton.setImageResource(R.drawable.video_rotate_to_landscape);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Jzvd.FULLSCREEN_ORIENTATION = 6;
                    Jzvd.NORMAL_ORIENTATION = 1;
                    JZUtils.setRequestedOrientation(mContext, Jzvd.FULLSCREEN_ORIENTATION);
                    rotateButton.setImageResource(R.drawable.video_rotate_to_portrait);
                }
                if (!tipShown) {
                    Toast.makeText(mContext, "可双指捏合调整视频缩放比例", Toast.LENGTH_LONG).show();
                }
                tipShown = true;
            } else if (id == R.id.video_history_entry) {
                // Opens the history panel only when there are played videos; an empty or null list
                // shows the "no records" toast instead.
                ArrayList<WebVideBean> list = videoHistoryDao.getPlayedVideos();
                if (list != null && list.size() != 0) {
                    historyAdapter.setVideoUrlFilter("");
                    historyAdapter.setPageUrlFilter("");
                    String playUrl = "";
                    if (mediaInterface != null) {
                        JZDataSource source = jzDataSource;
                        if (source != null) {
                            playUrl = source.getCurrentUrl().toString();
                        }
                    }
                    // Scrolls to the first entry matching either the playing video address or the
                    // current page address, whichever comes first, and highlights it through the
                    // matching adapter filter.
                    for (int i = 0; i < list.size(); i++) {
                        if (playUrl.equals(list.get(i).getVideoUrl())) {
                            historyRecycler.scrollToPosition(i);
                            historyAdapter.setVideoUrlFilter(playUrl);
                            break;
                        }
                        if (TextUtils.equals(currentPageUrl, list.get(i).getPageUrl())) {
                            historyRecycler.scrollToPosition(i);
                            historyAdapter.setPageUrlFilter(currentPageUrl);
                            break;
                        }
                    }
                    historyAdapter.setData(list);
                    IconUtils.togglePanel(historyPanel, true);
                    return;
                }
                Toast.makeText(mContext, "暂无播放记录", Toast.LENGTH_SHORT).show();
            } else if (id == R.id.video_play_click_layout) {
                JZDataSource source = jzDataSource;
                // Acts only when the data source has at least one address and a current one.
                if (source != null && !source.urlsMap.isEmpty() && jzDataSource.getCurrentUrl() != null) {
                    int state = this.state;
                    // State 0 starts playback. A remote address off Wi-Fi first shows the Wi-Fi
                    // dialog unless it was already shown; addresses starting with "file" or "/"
                    // skip that check.
                    if (state == 0) {
                        if (!jzDataSource.getCurrentUrl().toString().startsWith("file") && !jzDataSource.getCurrentUrl().toString().startsWith("/")
                                && !JZUtils.isWifiConnected(getContext()) && !Jzvd.WIFI_TIP_DIALOG_SHOWED) {
                            showWifiDialog();
                            return;
                        }
                        startVideo();
                        return;
                    }
                    // Playing pauses and marks the pause as user-made, paused resumes, and a
                    // completed video starts again.
                    if (state == STATE_PLAYING) {
                        stoppedByUser = true;
                        pauseVideo();
                        return;
                    }
                    if (state == STATE_PAUSE) {
                        resumePlayback();
                        return;
                    }
                    if (state == STATE_AUTO_COMPLETE) {
                        startVideo();
                    }
                }
            } else if (id == R.id.surface_container) {
                // A surface click restarts the 5 s control hide timer.
                startDismissControlViewTimer();
            } else if (id == R.id.video_settings_button) {
                // Opening settings hides every base control (4 is View.INVISIBLE) before sliding
                // the panel in.
                setAllControlsVisiblity(4, 4, 4, 4, 4, 4, 4);
                IconUtils.togglePanel(settingsPanel, true);
            } else if (id == R.id.video_speed_value) {
                // Toggles the speed list. Opening it reloads the speeds and sends a "video_speed"
                // message.
                if (speedPanel.getVisibility() == View.GONE) {
                    speedPanel.setVisibility(View.VISIBLE);
                    refreshSpeedList();
                    BrowserUtils.showMessage("video_speed");
                    return;
                }
                speedPanel.setVisibility(View.GONE);
            } else if (id == R.id.video_miracast_button) {
                // Opens "video_miracast" through AppUtils.openUrl. Without floating it then shows
                // the status bar dialog; while floating it shows tip dialog type 2, which does
                // nothing on confirm.
                AppUtils.openUrl(mContext, "video_miracast");
                if (!AppPreferences.isKeepVideoSuspends(mContext)) {
                    showStatusBarDialog();
                    return;
                }
                showLoginDialog(2);
            } else if (id == R.id.float_window_fullscreen) {
                // Fullscreen from the floating window. If the browser is in the background or its
                // foreground state is 1, the browser activity is brought forward first.
                setControlsVisibility(View.GONE);
                if ((!BrowserApplication.isBrowserForeground || BrowserApplication.foregroundState == 1)
                        && AppPreferences.isKeepVideoSuspends(mContext)) {
                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // If the hosting activity is finishing, the window closes and a fresh browser
                    // starts at the video's page, or at the video address when no page is
                    // recorded. The finish state is then flagged and the method returns without
                    // entering fullscreen.
                    if (JZUtils.scanForActivity(getContext()).isFinishing()) {
                        phoneBrowserUi.setVideoFloating(false);
                        String pageUrl = videoHistoryDao.getPageUrlByVideoUrl(jzDataSource.getCurrentUrl().toString());
                        intent.putExtra("url", TextUtils.isEmpty(pageUrl) ? jzDataSource.getCurrentUrl().toString() : pageUrl);
                        BrowserApplication.instance.startActivity(intent);
                        ConfigPreferences.setActivityFinishState(mContext, Boolean.TRUE);
                        return;
                    }
                    BrowserApplication.instance.startActivity(intent);
                }
                // Otherwise the fullscreen button path runs with the orientation chosen from the
                // video shape.
                returnToBrowserOrFullscreen(0, true);
            } else if (id == R.id.float_window_play) {
                // Same play, pause and resume rules as the play layer, but the floating controls
                // are always shown afterwards.
                JZDataSource source = jzDataSource;
                if (source != null && !source.urlsMap.isEmpty() && jzDataSource.getCurrentUrl() != null) {
                    int state = this.state;
                    if (state == 0) {
                        if (!jzDataSource.getCurrentUrl().toString().startsWith("file") && !jzDataSource.getCurrentUrl().toString().startsWith("/")
                                && !JZUtils.isWifiConnected(getContext()) && !Jzvd.WIFI_TIP_DIALOG_SHOWED) {
                            showWifiDialog();
                            return;
                        }
                        startVideo();
                    } else if (state == STATE_PLAYING) {
                        stoppedByUser = true;
                        pauseVideo();
                    } else if (state == STATE_PAUSE) {
                        resumePlayback();
                    } else if (state == STATE_AUTO_COMPLETE) {
                        startVideo();
                    }
                    setControlsVisibility(View.VISIBLE);
                }
            } else if (id == R.id.video_history_close) {
                IconUtils.togglePanel(historyPanel, false);
            } else if (id == R.id.video_history_clear) {
                showClearHistoryDialog();
            } else if (id == R.id.video_download_button) {
                // The first press asks for storage permission with request code 5007 and starts
                // the download once it is granted. Later presses open the progress dialog for the
                // current state.
                int state = downloadState;
                if (state == 0) {
                    BrowserUtils.requestStoragePermission(mContext, 5007, () -> startDownload());
                } else {
                    showDownloadDialog(state);
                }
                try {
                    // Also sends a click statistic to AppUtils.logUrl. Failures are printed and do
                    // not affect the download.
                    HttpClient2.getString(mContext,
                            AppUtils.logUrl + "videoclickdown?browsertype=" + mContext.getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.video_lock_button) {
                toggleScreenLock();
            } else if (id == R.id.video_audio_button) {
                phoneBrowserUi.expandVideo();
            } else if (id == R.id.video_loop_button) {
                // Flips the shared AppConfig.loopPlay flag. onCompletion reads it to restart
                // playback.
                if (AppConfig.loopPlay) {
                    AppConfig.loopPlay = false;
                    loopButton.setImageResource(R.drawable.video_icon_loop);
                    Toast.makeText(mContext, "已关闭循环播放", Toast.LENGTH_SHORT).show();
                    return;
                }
                AppConfig.loopPlay = true;
                loopButton.setImageResource(R.drawable.video_icon_loop_1);
                Toast.makeText(mContext, "已开启循环播放", Toast.LENGTH_SHORT).show();
            } else if (id == R.id.video_mobile_data_tip_cancel) {
                // Clicks the base start button twice around hiding the mobile-data menu, so the
                // start button's action runs twice.
                super.startButton.performClick();
                menuContainer.setVisibility(View.GONE);
                super.startButton.performClick();
            } else if (id == R.id.video_ratio_050) {
                // Each zoom button scales the texture and sets scaleRatio to the same value, so
                // the next pinch starts from it.
                setVideoSizeButton(4);
                textureView.setScaleX(0.5f);
                textureView.setScaleY(0.5f);
                scaleRatio = 0.5;
            } else if (id == R.id.video_ratio_075) {
                setVideoSizeButton(3);
                textureView.setScaleX(0.75f);
                textureView.setScaleY(0.75f);
                scaleRatio = 0.75;
            } else if (id == R.id.video_ratio_150) {
                setVideoSizeButton(0);
                textureView.setScaleX(1.5f);
                textureView.setScaleY(1.5f);
                scaleRatio = 1.5;
            } else if (id == R.id.video_ratio_100) {
                setVideoSizeButton(2);
                textureView.setScaleX(1.0f);
                textureView.setScaleY(1.0f);
                scaleRatio = 1.0;
            } else if (id == R.id.video_ratio_125) {
                setVideoSizeButton(1);
                textureView.setScaleX(1.25f);
                textureView.setScaleY(1.25f);
                scaleRatio = 1.25;
            } else if (id == R.id.video_seek_speed_1x) {
                // Seek speeds are persisted, so the multiplier survives new players; init
                // highlights the saved one.
                speedMode = 1;
                ConfigPreferences.setForwardBackSpeed(mContext, 1);
                setVideoSpeedButton(0);
            } else if (id == R.id.video_seek_speed_3x) {
                speedMode = 3;
                ConfigPreferences.setForwardBackSpeed(mContext, 3);
                setVideoSpeedButton(2);
            } else if (id == R.id.video_seek_speed_2x) {
                speedMode = 2;
                ConfigPreferences.setForwardBackSpeed(mContext, 2);
                setVideoSpeedButton(1);
            } else if (id == R.id.video_stretch_fit) {
                // Fit, fill and crop set the static display type 0, 1 and 2 for every Jzvd, and
                // highlight stretch buttons 0, 2 and 1.
                setVideoStretchButton(0);
                Jzvd.setVideoImageDisplayType(0);
            } else if (id == R.id.video_stretch_fill) {
                setVideoStretchButton(2);
                Jzvd.setVideoImageDisplayType(1);
            } else if (id == R.id.video_stretch_crop) {
                setVideoStretchButton(1);
                Jzvd.setVideoImageDisplayType(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Applies the baseline times the current factor. A baseline of 1.25 with a factor of 1.2
        // shows 1.5, but that is not stored until onScaleEnd.
        float scale = detector.getScaleFactor();
        textureView.setScaleX((float) (scaleRatio * scale));
        textureView.setScaleY((float) (scaleRatio * scale));
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Blocks the other gestures and the 2x switch, and marks the zoom for a reset when leaving
        // screen 1 within the adjust window.
        isScaling = true;
        scaleAdjusting = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Clears the scaling flag and folds the last reported factor into scaleRatio.
        float scale = detector.getScaleFactor();
        isScaling = false;
        scaleRatio *= scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setCurrentUrl(String url) {
        currentPageUrl = url;
    }

    /**
     * Ignored while the download button is missing or not visible, so downloadState only changes
     * when the button shows. An open download dialog is updated to match.
     */
    public void setDownloadState(int state) {
        try {
            if (downloadButton == null || downloadButton.getVisibility() != View.VISIBLE) {
                return;
            }
            if (state == 5) {
                downloadButton.setImageResource(R.drawable.video_icon_downloaded);
            } else if (state == 6) {
                downloadButton.setImageResource(R.drawable.video_icon_loading_error);
            } else {
                downloadButton.setImageResource(R.drawable.video_icon_downloading);
            }
            downloadState = state;
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.setState(downloadState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 clears both labels once the video has been opened more than three times. Type 2
     * restores the keep-floating label and type 3 the auto-play label. Every call recolours the
     * keep-floating, hide-controls and auto-play backgrounds from the two preferences.
     */
    public void setLeftSuspendAutoPlaying(int type) {
        if (AppPreferences.getOpenVideoTimes(mContext) > 3 && type == 1) {
            keepFloatingText.setText("");
            autoPlayText.setText("");
        }
        if (type == 2) {
            keepFloatingText.setText("保持悬浮");
        }
        if (type == 3) {
            autoPlayText.setText("自动播放");
        }
        keepFloatingText.setBackgroundResource(AppPreferences.isKeepVideoSuspends(mContext) ? R.drawable.round13_blue_bg :
                R.drawable.round13_lucency_bg);
        hideControlsButton.setBackgroundResource(AppPreferences.isKeepVideoSuspends(mContext) ? R.drawable.round13_blue_bg :
                R.drawable.round13_lucency_bg);
        autoPlayText.setBackgroundResource(!AppPreferences.isVideoAutoPlaying(mContext) ? R.drawable.round13_lucency_bg :
                R.drawable.round13_blue_bg);
    }

    public void setUI(PhoneBrowserUi phoneBrowserUi) {
        this.phoneBrowserUi = phoneBrowserUi;
    }

    /**
     * 检测当前页面是否有历史播放地址，有则通知重播
     */
    public void checkReplayUrl() {
        // Posts the replay event only when the page has a stored video address different from the
        // current one and a media interface exists.
        try {
            if (mediaInterface != null && jzDataSource != null) {
                BrowserPageView ui = phoneBrowserUi;
                if (ui != null) {
                    String playUrl = videoHistoryDao.getVideoUrl(ui.getCurrentTab().webView.getUrl());
                    if (!TextUtils.isEmpty(playUrl) && !jzDataSource.getCurrentUrl().equals(playUrl)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("videoUrl", playUrl);
                        BundleEvent.post("onCkeckVideoUrlReplay", bundle);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int what, int extra) {
        // After base error handling, reports type 3 for the current page through VideoReport;
        // onProgress reports type 2.
        super.onError(what, extra);
        try {
            BrowserPageView ui = phoneBrowserUi;
            if (ui != null) {
                String pageUrl = ui.getCurrentTab().webView.getUrl();
                VideoReport.report((Activity) mContext, 3, pageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before floating mode is used, because the floating drag, onScaled,
     * gotoFullscreen and gotoNormalScreen all use these two objects.
     */
    public void setWindowParams(WindowManager.LayoutParams windowParams, WindowManager windowManager) {
        this.windowManager = windowManager;
        this.windowParams = windowParams;
    }

    /**
     * Starts the base player without the reset, the history lookup and the site statistic that the
     * startVideo override adds.
     */
    public void startVideoDirectly() {
        super.startVideo();
    }

    @Override
    public void changeUiToPauseClear() {
        // Only the start button stays visible (0); the other groups become View.INVISIBLE (4).
        setAllControlsVisiblity(4, 4, 0, 4, 4, 4, 4);
        updateStartImage();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        // Keeps the controls on screen while paused by cancelling the hide timer.
        cancelDismissControlViewTimer();
    }

    /**
     * Pauses the media, updates the UI, then saves the position, but only once it is past the
     * first second.
     */
    public void pauseVideo() {
        JZMediaInterface mediaInterface = this.mediaInterface;
        if (mediaInterface != null) {
            mediaInterface.pause();
        }
        onStatePause();
        savePlayRecord(true);
    }

    @Override
    public void gotoNormalScreen() {
        try {
            if (AppPreferences.isKeepVideoSuspends(mContext)) {
                // Records the time for the base class field gobakFullscreenTime.
                gobakFullscreenTime = System.currentTimeMillis();
                ((ViewGroup) JZUtils.scanForActivity(getContext()).getWindow().getDecorView()).removeView(this);
                Jzvd.CONTAINER_LIST.getLast().removeAllViews();
                Jzvd.CONTAINER_LIST.getLast().addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                // getLast must be read before pop, because pop removes that same container from
                // the list.
                View last = Jzvd.CONTAINER_LIST.getLast();
                windowManager.addView(last, windowParams);
                Jzvd.CONTAINER_LIST.pop();
                setScreenNormal();
                JZUtils.showStatusBar(getContext());
                JZUtils.setRequestedOrientation(getContext(), Jzvd.NORMAL_ORIENTATION);
                JZUtils.showSystemUI(getContext());
            } else {
                super.gotoNormalScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs in both paths, so the orientation request from delayHideStatusBar follows every
        // return from screen 1.
        delayHideStatusBar();
    }

    /**
     * Sets pendingState to 0 so the next control refresh shows the loading spinner. The gesture
     * hint shows once per instance in screen 1, and the bottom layout shows in page mode.
     */
    public void showPlaybackHints() {
        pendingState = 0;
        //第一次提示
        if (screen == 1 && firstShow) {
            hintView.setVisibility(View.VISIBLE);
            firstShow = false;
        }
        if (screen != 1 && !AppPreferences.isKeepVideoSuspends(mContext)) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if (loadingProgressBar.getVisibility() == View.INVISIBLE) {
            loadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    //定义悬浮窗的缩放操作
    @Override
    public void onScaled(float scaleX, float scaleY, @NonNull MotionEvent event) {
        String tag = "onScaled：：：：：: " + scaleX + scaleY;
        // Only resizes while floating. Each call recomputes the size from the current window plus
        // the drag.
        scalingInProgress = true;
        if (!AppPreferences.isKeepVideoSuspends(mContext)) {
            return;
        }
        // 按16:9比例确定当前浮窗的尺寸
        float scaledHeight = 9.0f * scaleX / 16.0f;
        // Whichever drag component is larger relative to 16:9 drives the size. From a 540 px wide
        // window, dragging 160 by 40 gives 90 > 40, so the width becomes 700 and the height 393.
        // Equal components keep the last computed size, clamped below.
        if (scaledHeight > scaleY) {
            windowWidth = (int) (windowParams.width + scaleX);
            windowHeight = windowWidth * 9 / 16;
        } else if (scaledHeight < scaleY) {
            windowHeight = (int) (windowParams.height + scaleY);
            windowWidth = windowHeight * 16 / 9;
        }
        // Width and height are clamped separately, so at a limit the 16:9 ratio can drift
        // slightly.
        if (windowWidth > maxWindowWidth) {
            windowWidth = maxWindowWidth;
        } else if (windowWidth < minWindowWidth) {
            windowWidth = minWindowWidth;
        }
        if (windowHeight > maxWindowHeight) {
            windowHeight = maxWindowHeight;
        } else if (windowHeight < minWindowHeight) {
            windowHeight = minWindowHeight;
        }
        // The position comes from the saved preferences, and the new size is saved before the
        // window is updated.
        windowParams.y = AppPreferences.getVideoPipY(mContext);
        windowParams.x = AppPreferences.getVideoPipX(mContext);
        windowParams.width = windowWidth;
        windowParams.height = windowHeight;
        AppPreferences.setVideoPipHeight(mContext, windowParams.height);
        AppPreferences.setVideoPipWidth(mContext, windowWidth);
        String tag1 = "onScaled：：：：：: " + scaleX + "——————" + scaleY;
        String tag2 = "onScaled：：：：：: " + windowParams.width + "  / " + windowParams.height;
        View parent = (View) getParent();
        windowManager.updateViewLayout(parent, windowParams);
        scalingInProgress = false;
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        WebVideoSettings.setFullScreen(mContext, false);
        if (AppConfig.loopPlay) {
            super.startButton.performClick();
        }
    }

    @Override
    public void setScreenFullscreen() {
        // After the base switch, the lock button shows, the floating controls hide, and the
        // capture button shows except for audio. The speed label is moved to a 59 dp margin.
        super.setScreenFullscreen();
        lockButton.setVisibility(View.VISIBLE);
        topRightLayout.setVisibility(View.GONE);
        setControlsVisibility(View.GONE);
        // A player that was floating keeps the play layer and shows the top and bottom bars, then
        // starts the hide timer.
        if (AppPreferences.isKeepVideoSuspends(mContext)) {
            playClickLayout.setVisibility(View.VISIBLE);
            setAllControlsVisiblity(0, 0, 4, 4, 4, 4, 4);
            startDismissControlViewTimer();
        }
        if (isAudioFile()) {
            captureButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(rotatingCover.getLayoutParams());
            coverParams.width = BrowserUtils.dpToPx(174);
            coverParams.height = BrowserUtils.dpToPx(174);
            coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rotatingCover.setLayoutParams(coverParams);
        } else {
            captureButton.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) speedValueText.getLayoutParams();
        params.rightMargin = AppUtils.dpToPx(mContext, 59);
        speedValueText.setLayoutParams(params);
        volumeButton.setVisibility(View.VISIBLE);
        super.fullscreenButton.setImageResource(R.drawable.jz_icon_fulldis);
        WebVideoSettings.setFullScreen(mContext, true);
        batteryTimeLayout.setVisibility(View.GONE);
        // The speed guide shows only the first time screen 1 is entered, and is recorded as shown
        // at once. Later entries hide a guide that is still visible.
        boolean showGuide = AppConfigStore.isVideoShowGuide(mContext);
        if (screen == 1 && !showGuide) {
            speedHintView.setVisibility(View.VISIBLE);
            if (!speedPanelShown) {
                eventHandler.sendEmptyMessage(MSG_HINT_TICK);
            }
            AppConfigStore.setVideoShowGuide(mContext, true);
            speedPanelShown = true;
        } else if (speedHintView.getVisibility() == View.VISIBLE) {
            speedHintView.setVisibility(View.GONE);
        }
        restoreSavedValue();
        layoutFullscreenButtons();
        bottomLayout.setVisibility(View.GONE);
        titleTextView.setPadding(BrowserUtils.dpToPx(12), 0, BrowserUtils.dpToPx(12), 0);
        // The rotate button appears 300 ms later through MSG_RETURN_ORIENTATION, which also ends
        // the zoom-adjust window.
        eventHandler.sendEmptyMessageDelayed(MSG_RETURN_ORIENTATION, 300L);
    }

    @Override
    public void changeUiToPlayingShow() {
        // Shows the top and bottom bars and the bottom progress bar (0), and hides the rest (4).
        setAllControlsVisiblity(0, 0, 4, 4, 4, 0, 4);
        updateStartImage();
    }

    /**
     * An address counts as audio when its lowercase form contains ".mp3" anywhere, so "a.MP3?x"
     * matches. A missing source or address gives false.
     */
    public boolean isAudioFile() {
        try {
            JZDataSource source = jzDataSource;
            return source != null && source.getCurrentUrl() != null
                    && jzDataSource.getCurrentUrl().toString().toLowerCase().contains(".mp3");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows the unlock icon, restarts the hide timer, and reports true only when the player is in
     * screen 1 and locked.
     */
    public boolean prepareLockedState() {
        try {
            lockButton.setImageResource(R.drawable.jz_icon_unlock);
            if (screen == 1) {
                lockButton.setVisibility(View.VISIBLE);
            }
            startDismissControlViewTimer();
            return screen == 1 && screenLocked;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void gotoFullscreen() {
        try {
            // While floating, the view moves from its WindowManager window into the activity's
            // decor view. The emptied container goes onto CONTAINER_LIST so gotoNormalScreen can
            // put the view back later.
            if (AppPreferences.isKeepVideoSuspends(mContext) && !returningToBrowser) {
                View floatingView = (View) getParent();
                windowManager.removeView(floatingView);
                ViewGroup parent = (ViewGroup) getParent();
                parent.removeView(this);
                // The base cloneAJzvd is given the emptied container before it is pushed.
                cloneAJzvd(parent);
                Jzvd.CONTAINER_LIST.add(parent);
                ((ViewGroup) JZUtils.scanForActivity(getContext()).getWindow().getDecorView())
                        .addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
                setScreenFullscreen();
                JZUtils.hideStatusBar(getContext());
                JZUtils.setRequestedOrientation(getContext(), Jzvd.FULLSCREEN_ORIENTATION);
            } else {
                super.gotoFullscreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks icons by player state. The click layer only shows when unlocked and bottomContainer is visible.
     */
    @Override
    public void updateStartImage() {
        // Each state sets its own icons. Complete shows the refresh icon and replay text and stops
        // the audio cover. Pause pauses the cover and picks the start icon depending on audio and
        // stoppedByUser.
        int state = this.state;
        if (state == STATE_PLAYING) {
            updatePlayingIcons();
        } else if (state == STATE_ERROR) {
            super.startButton.setVisibility(View.INVISIBLE);
            replayTextView.setVisibility(View.GONE);
        } else if (state == STATE_AUTO_COMPLETE) {
            super.startButton.setVisibility(View.VISIBLE);
            super.startButton.setImageResource(R.drawable.jz_icon_refresh_bg);
            replayTextView.setVisibility(View.VISIBLE);
            topControlsLayout.setVisibility(View.GONE);
            captureButton.setVisibility(View.GONE);
            if (isAudioFile()) {
                coverAnimator.cancel();
            }
        } else if (state == STATE_PAUSE) {
            centerPlayIcon.setImageResource(R.drawable.jz_icon_start);
            fullscreenButton.setImageResource(R.drawable.jz_icon_start);
            replayTextView.setVisibility(View.GONE);
            if (isAudioFile()) {
                super.startButton.setVisibility(View.INVISIBLE);
                super.startButton.setImageResource(R.drawable.jz_icon_start_bg);
                coverAnimator.pause();
            } else if (stoppedByUser) {
                loadingProgressBar.setVisibility(View.INVISIBLE);
                super.startButton.setVisibility(View.INVISIBLE);
            } else {
                super.startButton.setVisibility(View.VISIBLE);
                super.startButton.setImageResource(R.drawable.jz_icon_start_bg);
            }
        } else {
            super.startButton.setImageResource(R.drawable.jz_icon_start_bg);
            centerPlayIcon.setImageResource(R.drawable.jz_icon_start);
            fullscreenButton.setImageResource(R.drawable.jz_icon_start);
            replayTextView.setVisibility(View.GONE);
        }
        // The play layer follows the bottom bar, and is hidden whenever the screen is locked.
        if (!screenLocked && bottomContainer.getVisibility() == View.VISIBLE) {
            playClickLayout.setVisibility(View.VISIBLE);
        } else {
            playClickLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With checkTime true, nothing is saved in the first 1000 ms of playback, so an early pause
     * does not overwrite a resume point with almost zero.
     */
    public void savePlayRecord(boolean checkTime) {
        try {
            JZMediaInterface mediaInterface = this.mediaInterface;
            if (mediaInterface != null && jzDataSource != null && phoneBrowserUi != null
                    && (mediaInterface.getCurrentPosition() > 1000L || !checkTime)) {
                WebVideBean bean = new WebVideBean();
                bean.setTitle(phoneBrowserUi.getCurrentTab().webView.getTitle());
                bean.setPageUrl(phoneBrowserUi.getCurrentTab().webView.getUrl());
                bean.setVideoUrl(jzDataSource.getCurrentUrl().toString());
                bean.setPlayTime(this.mediaInterface.getCurrentPosition());
                videoHistoryDao.saveVideo(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On confirm, every listed entry is deleted by page address, the list cleared and the panel
     * closed. Both buttons post the sticky "gson_SystemUI" event.
     */
    public void showClearHistoryDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                EventBus.getDefault().postSticky("gson_SystemUI");
                if (videoHistoryDao == null) {
                    return;
                }
                try {
                    // Deletes only the entries currently in the adapter, which are the ones loaded
                    // when the panel last opened.
                    List beans = historyAdapter.getData();
                    for (int i = 0; i < beans.size(); i++) {
                        videoHistoryDao.deleteVideo(((WebVideBean) beans.get(i)).getPageUrl());
                    }
                    historyAdapter.clear();
                    IconUtils.togglePanel(historyPanel, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                EventBus.getDefault().postSticky("gson_SystemUI");
            }
        }, R.style.delete_confirm_dialog);
        confirmDialog.setContent(mContext.getString(R.string.video_history_clear_confirm));
        confirmDialog.setCancelText("取消");
        confirmDialog.setConfirmText("确认");
        confirmDialog.setCancelable(true);
        confirmDialog.show();
        confirmDialog.initWindow();
    }

    @Override
    public void reset() {
        try {
            needNetworkCheck = true;
            dismissProgressDialog();
            // A completed video gets a zero play time and the base reset is skipped, so the player
            // keeps its completed state.
            if (state == STATE_AUTO_COMPLETE) {
                saveCurrentPlayRecord();
                return;
            }
            super.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //开始播放
    @Override
    public void onStatePlaying() {
        // Every start or resume writes the current position to history, so the record follows the
        // last time playback began.
        try {
            if (this.mediaInterface != null && jzDataSource != null && phoneBrowserUi != null) {
                String tag = "onStatePlaying :   " + jzDataSource.getCurrentUrl() + "_" + this.mediaInterface.getCurrentPosition();
                long playTime = this.mediaInterface.getCurrentPosition();
                WebVideBean bean = new WebVideBean();
                bean.setTitle(phoneBrowserUi.getCurrentTab().webView.getTitle());
                bean.setPageUrl(phoneBrowserUi.getCurrentTab().webView.getUrl());
                bean.setVideoUrl(jzDataSource.getCurrentUrl().toString());
                bean.setPlayTime(playTime);
                videoHistoryDao.saveVideo(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From now on the loading spinner stays hidden in control refreshes (4 is View.INVISIBLE).
        pendingState = 4;
        if (hintView.getVisibility() == View.VISIBLE) {
            hintView.setVisibility(View.GONE);
        }
        if (loadingProgressBar.getVisibility() == View.VISIBLE) {
            loadingProgressBar.setVisibility(View.INVISIBLE);
        }
        try {
            // A position from loadPlayRecord wins and is used once. Only a fresh STATE_PREPARED
            // start without one falls back to JZUtils' own saved progress.
            long seekTo = seekToInAdvance;
            if (seekTo != 0L) {
                JZMediaInterface mediaInterface = this.mediaInterface;
                if (mediaInterface != null) {
                    mediaInterface.seekTo(seekTo);
                }
                seekToInAdvance = 0L;
            } else if (state == STATE_PREPARED) {
                long position = JZUtils.getSavedProgress(getContext(), jzDataSource.getCurrentUrl());
                if (position != 0L) {
                    JZMediaInterface mediaInterface = this.mediaInterface;
                    if (mediaInterface != null) {
                        mediaInterface.seekTo(position);
                    }
                }
            }
            // The state is set to STATE_PLAYING only after the check above, because the fallback
            // needs the player to still be in STATE_PREPARED.
            state = STATE_PLAYING;
            startProgressTimer();
            changeUiToPlayingClear();
            // Shows the speed entry and enables the seek bar only for videos over 30 s.
            updateSpeedEntry((int) (getDuration() / 1000L));
            float currentSpeed = WebVideoSettings.getDoubleSpeed(mContext);
            // A saved non-1.0 speed is applied again on each start, and the label shows it.
            if (currentSpeed != 1.0f) {
                JZMediaInterface mediaInterface = this.mediaInterface;
                if (mediaInterface != null) {
                    mediaInterface.setSpeed(currentSpeed);
                    speedValueText.setText("" + currentSpeed);
                }
            }
            // While a seek gesture is in progress, the current control layout is left alone.
            if (!seeking) {
                setAllControlsVisiblity(0, 0, 4, 4, 4, 0, 4);
            }
            updateStartImage();
            startDismissControlViewTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startVideo() {
        reset();
        stoppedByUser = false;
        super.startVideo();
        loadPlayRecord();
        try {
            BrowserPageView ui = phoneBrowserUi;
            if (ui != null) {
                // Records a site statistic for the current page; any failure is ignored.
                RemoteStatsClient.recordSiteData(mContext, 2, 1, ui.getCurrentTab().webView.getUrl());
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStateAutoComplete() {
        // Writes a zero play time before the base completion, so the next start begins at the
        // beginning.
        saveCurrentPlayRecord();
        super.onStateAutoComplete();
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        // Hides the audio cover whenever the player returns to the normal state.
        rotatingCover.setVisibility(View.GONE);
    }

    @Override
    public void setAllControlsVisiblity(int topContainerVisibility, int bottomContainerVisibility,
                  int startButtonVisibility, int loadingProgressVisibility,
                  int thumbImageViewVisibility, int bottomProgressBarVisibility,
                  int centerProgressBarVisibility) {
        // Three layouts. Screen 1 manages the lock and the top controls. Floating toggles the four
        // window controls and hides every base control. The in-page player shows the bottom and
        // top-right bars with the top bar.
        if (screen == 1) {
            topRightLayout.setVisibility(View.GONE);
            if (screenLocked) {
                // While locked in screen 1, each call only flips the lock button between shown and
                // hidden; nothing else changes.
                lockButton.setVisibility(lockButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                lockButton.setImageResource(R.drawable.jz_icon_unlock);
            } else {
                // View.INVISIBLE for the top container maps to GONE here, and any other value to
                // VISIBLE.
                lockButton.setVisibility(topContainerVisibility == View.INVISIBLE ? View.GONE : View.VISIBLE);
                topControlsLayout.setVisibility(topContainerVisibility == View.INVISIBLE ? View.GONE : View.VISIBLE);
                if (isAudioFile()) {
                    captureButton.setVisibility(View.GONE);
                } else {
                    captureButton.setVisibility(topContainerVisibility == View.INVISIBLE ? View.GONE : View.VISIBLE);
                }
                volumeButton.setVisibility(View.VISIBLE);
                lockButton.setImageResource(R.drawable.jz_icon_lock);
                // pendingState replaces the loading-spinner argument, so the spinner follows
                // playback state rather than the caller.
                super.setAllControlsVisiblity(topContainerVisibility, bottomContainerVisibility,
                        startButtonVisibility, pendingState, thumbImageViewVisibility,
                        bottomProgressBarVisibility, centerProgressBarVisibility);
                //控制栏隐藏时，倍速面板同步隐藏
                if (topContainerVisibility == View.INVISIBLE && speedPanel.getVisibility() == View.VISIBLE) {
                    speedPanel.setVisibility(View.GONE);
                }
                bottomLayout.setVisibility(View.GONE);
                setControlsVisibility(View.GONE);
            }
        } else if (AppPreferences.isKeepVideoSuspends(mContext)) {
            //悬浮窗时，切换四个控制按钮
            if (controlsLayout.getVisibility() == View.VISIBLE && controlsTimedOut) {
                // A visible control set hides only after it has timed out or been tapped.
                // Otherwise the call shows the controls and starts a new 5 s hide timer.
                setControlsVisibility(View.GONE);
            } else {
                setControlsVisibility(View.VISIBLE);
                startDismissControlViewTimer();
            }
            lockButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            topControlsLayout.setVisibility(View.GONE);
            topRightLayout.setVisibility(View.GONE);
            captureButton.setVisibility(View.GONE);
            volumeButton.setVisibility(View.GONE);
            speedPanel.setVisibility(View.GONE);
            // Floating mode keeps every base control invisible whatever the caller asked for.
            super.setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
                    View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
        } else {
            setControlsVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);
            // Outside screen 1, pendingState again decides the spinner, and the bottom layout
            // copies the top container's visibility.
            super.setAllControlsVisiblity(topContainerVisibility, bottomContainerVisibility,
                    startButtonVisibility, pendingState, thumbImageViewVisibility,
                    bottomProgressBarVisibility, centerProgressBarVisibility);
            bottomLayout.setVisibility(topContainerVisibility);
            topControlsLayout.setVisibility(topContainerVisibility == View.INVISIBLE ? View.GONE : View.VISIBLE);
            topRightLayout.setVisibility(topContainerVisibility == View.INVISIBLE ? View.GONE : View.VISIBLE);
            captureButton.setVisibility(View.GONE);
            volumeButton.setVisibility(View.GONE);
            if (topContainerVisibility == View.INVISIBLE && speedPanel.getVisibility() == View.VISIBLE) {
                speedPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the lock button and the two extra bars at once. In active states the base panels are
     * hidden on the next UI pass and the speed panel is closed.
     */
    public void hideAllControls() {
        lockButton.setVisibility(View.INVISIBLE);
        topRightLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        int state = this.state;
        if (state != STATE_NORMAL && state != STATE_ERROR && state != STATE_AUTO_COMPLETE) {
            // Posting defers hideControlsPanel until after the current UI work.
            post(() -> hideControlsPanel());
        }
        int currentState = this.state;
        if (currentState != STATE_NORMAL && currentState != STATE_ERROR && currentState != STATE_AUTO_COMPLETE) {
            speedPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Below API 23 the speed label is always hidden. A 25 s video hides it and disables the seek
     * bar; a 45 s video shows it and enables the bar.
     */
    public void updateSpeedEntry(int durationSeconds) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            speedValueText.setVisibility(View.INVISIBLE);
            return;
        }
        if (durationSeconds > 30) {
            speedValueText.setVisibility(View.VISIBLE);
            progressBar.setEnabled(true);
        } else {
            speedValueText.setVisibility(View.INVISIBLE);
            progressBar.setEnabled(false);
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void init(Context context) {
        // Sets up views, listeners and the list managers right after the base init. The history
        // store is not created here; loadPlayRecord creates it later.
        super.init(context);
        mContext = context;
        (speedValueText = (TextView) findViewById(R.id.video_speed_value)).setOnClickListener(this);
        rotatingCover = (ImageView) findViewById(R.id.video_audio_cover);
        speedRecycler = (RecyclerView) findViewById(R.id.video_speed_list);
        // The speed list scrolls horizontally, and the history list vertically.
        LinearLayoutManager speedManager = new LinearLayoutManager(mContext);
        speedManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        speedRecycler.setLayoutManager(speedManager);
        speedRecycler.setItemAnimator(new DefaultItemAnimator());
        speedRecycler.setHasFixedSize(true);
        speedPanel = (RelativeLayout) findViewById(R.id.video_speed_panel);
        (lockButton = (ImageView) findViewById(R.id.video_lock_button)).setOnClickListener(this);
        totalTimeText = (TextView) findViewById(R.id.total);
        surfaceContainer = findViewById(R.id.surface_container);
        centerPlayIcon = (ImageView) findViewById(R.id.video_center_play_icon);
        playClickLayout = (RelativeLayout) findViewById(R.id.video_play_click_layout);
        cacheSeekBar = (CacheSeekBar) findViewById(R.id.bottom_seek_progress);
        controlsLayout = (RelativeLayout) findViewById(R.id.float_window_controls);
        startButton = (ImageView) findViewById(R.id.float_window_close);
        hideControlsButton = (ImageView) findViewById(R.id.float_window_keep_toggle);
        backToBrowserButton = (ImageView) findViewById(R.id.float_window_fullscreen);
        scaleImage = (ScaleImage) findViewById(R.id.float_window_scale);
        fullscreenButton = (ImageView) findViewById(R.id.float_window_play);
        startButton.setOnClickListener(this);
        hideControlsButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        backToBrowserButton.setOnClickListener(this);
        scaleImage.setOnClickListener(this);
        scaleImage.setOnScaledListener(this);
        playClickLayout.setOnClickListener(this);
        surfaceContainer.setOnClickListener(this);
        // All surface touches go through onSurfaceTouch first.
        surfaceContainer.setOnTouchListener((view, motionEvent) -> onSurfaceTouch(view, motionEvent));
        // Outside floating, a click restarts the hide timer. While floating, two taps within 300
        // ms act as the keep-floating toggle, and a single tap is recorded and marks the controls
        // timed out.
        surfaceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPreferences.isKeepVideoSuspends(mContext)) {
                    System.currentTimeMillis();
                    long timeStamp = SystemClock.uptimeMillis();
                    long differTime = timeStamp - lastTouchTime;
                    // 悬浮窗内双击
                    if (differTime < 300L) {
                        // The double tap hides the window controls. It then either starts floating
                        // or returns the video to its page, with the same conditions as the
                        // keep-floating button.
                        setControlsVisibility(View.GONE);
                        if (!AppPreferences.isKeepVideoSuspends(mContext)) {
                            if (AppUtils.canDrawOverlays(mContext)) {
                                showBottomBarHint();
                            } else {
                                requestOverlayPermission(6);
                            }
                        } else {
                            try {
                                String videoUrl = jzDataSource.getCurrentUrl().toString();
                                String pageUrl = videoHistoryDao.getPageUrlByVideoUrl(videoUrl);
                                if (phoneBrowserUi.getTabManager().getCurrentTab().getUrl().equals(pageUrl)
                                        && !TextUtils.isEmpty(pageUrl)
                                        && !BrowserApplication.restoreDisabled && BrowserApplication.isBrowserForeground
                                        && BrowserApplication.foregroundState != 1) {
                                    //正在播放当前链接，直接还原
                                    phoneBrowserUi.setVideoFloating(false);
                                    AppPreferences.setKeepVideoSuspends(mContext,
                                            !AppPreferences.isKeepVideoSuspends(mContext));
                                    eventHandler.sendEmptyMessage(MSG_SAVE_RECORD);
                                } else {
                                    showLoginDialog(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String tag = "onClick::::::::: " + surfaceContainer;
                        return;
                    }
                    // A single tap lets the next control toggle hide the controls.
                    controlsTimedOut = true;
                    //设置最后一次点击的时间
                    lastTouchTime = timeStamp;
                } else {
                    startDismissControlViewTimer();
                }
            }
        });
        // Replaces the base fullscreen button's click handling with the floating-aware path used
        // by the floating fullscreen button.
        super.fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((!BrowserApplication.isBrowserForeground || BrowserApplication.foregroundState == 1)
                        && AppPreferences.isKeepVideoSuspends(mContext)) {
                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if (JZUtils.scanForActivity(getContext()).isFinishing()) {
                        phoneBrowserUi.setVideoFloating(false);
                        String pageUrl = videoHistoryDao.getPageUrlByVideoUrl(jzDataSource.getCurrentUrl().toString());
                        intent.putExtra("url", TextUtils.isEmpty(pageUrl) ? jzDataSource.getCurrentUrl().toString() : pageUrl);
                        BrowserApplication.instance.startActivity(intent);
                        ConfigPreferences.setActivityFinishState(mContext, Boolean.TRUE);
                        return;
                    }
                    BrowserApplication.instance.startActivity(intent);
                }
                returnToBrowserOrFullscreen(0, true);
            }
        });
        speedHintView = findViewById(R.id.video_speed_guide);
        tv2xLayout = (LinearLayout) findViewById(R.id.video_2x_layout);
        tv2xText = (TextView) findViewById(R.id.video_2x_text);
        tv2xArrow = (ImageView) findViewById(R.id.video_2x_arrow);
        // Tapping the speed guide closes it and resumes playback.
        speedHintView.setOnClickListener(view -> hideSpeedPanel(view));
        (downloadButton = (ImageView) findViewById(R.id.video_download_button)).setOnClickListener(this);
        loopButton = (ImageView) findViewById(R.id.video_loop_button);
        loopButtonAlt = (ImageView) findViewById(R.id.video_audio_button);
        loopButton.setOnClickListener(this);
        loopButtonAlt.setOnClickListener(this);
        // 播放记录相关
        (historyLayout = (RelativeLayout) findViewById(R.id.video_history_entry)).setOnClickListener(this);
        topControlsLayout = (RelativeLayout) findViewById(R.id.video_top_controls);
        (captureButton = (ImageView) findViewById(R.id.video_capture_button)).setOnClickListener(this);
        topRightLayout = (RelativeLayout) findViewById(R.id.video_top_right_layout);
        autoPlayText = (TextView) findViewById(R.id.video_auto_play_text);
        (keepFloatingText = (TextView) findViewById(R.id.video_keep_floating_text)).setOnClickListener(this);
        autoPlayText.setOnClickListener(this);
        (volumeButton = (ImageView) findViewById(R.id.video_settings_button)).setOnClickListener(this);
        bottomLayout = findViewById(R.id.video_float_button);
        hintView = findViewById(R.id.video_gesture_hint);
        bottomLayout.setOnClickListener(this);
        hintView.setOnClickListener(this);
        menuContainer = findViewById(R.id.video_mobile_data_tip);
        (moreMenuCloseView = findViewById(R.id.video_mobile_data_tip_close)).setOnClickListener(this);
        (cancelButton = (Button) findViewById(R.id.video_mobile_data_tip_cancel)).setOnClickListener(this);
        (confirmButton = (Button) findViewById(R.id.video_mobile_data_tip_confirm)).setOnClickListener(this);
        historyPanel = (LinearLayout) findViewById(R.id.video_history_panel);
        closeHistoryButton = (ImageView) findViewById(R.id.video_history_close);
        clearHistoryButton = (ImageView) findViewById(R.id.video_history_clear);
        closeHistoryButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        historyRecycler = (RecyclerView) findViewById(R.id.video_history_list);
        LinearLayoutManager historyManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        historyRecycler.setNestedScrollingEnabled(false);
        historyRecycler.setLayoutManager(historyManager);
        VideoHistoryStdAdapter adapter = historyAdapter = new VideoHistoryStdAdapter(mContext);
        historyRecycler.setAdapter(adapter);
        // Opens the chosen entry's page in the current tab through browserController, then closes
        // the panel.
        historyAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<WebVideBean>() {
            @Override
            public void onItemClick(WebVideBean bean, int position) {
                browserController.getCurrentTab().loadUrl(bean.getPageUrl(), null);
                IconUtils.togglePanel(historyPanel, false);
            }
        });
        (coverAnimator = ObjectAnimator.ofFloat(rotatingCover, "rotation", 0f, 360f)).setDuration(12000L);
        // The cover spins once every 12 s at constant speed and repeats forever.
        // updatePlayingIcons and updateStartImage start, pause, resume and cancel it.
        coverAnimator.setInterpolator(new LinearInterpolator());
        coverAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // init may run before a data source exists. In that case isAudioFile is false and the
        // cover and alternate button start hidden.
        if (isAudioFile()) {
            rotatingCover.setVisibility(View.VISIBLE);
            if (screen == 1) {
                loopButtonAlt.setVisibility(View.GONE);
            } else {
                loopButtonAlt.setVisibility(View.VISIBLE);
            }
        } else {
            rotatingCover.setVisibility(View.GONE);
            loopButtonAlt.setVisibility(View.GONE);
        }
        // 视频设置相关
        settingsPanel = (LinearLayout) findViewById(R.id.video_settings_panel);
        // The fit, crop and fill views are added to stretchButtons in that order, which fixes
        // their indices.
        stretchFitText = (TextView) findViewById(R.id.video_stretch_fit);
        stretchCropTextAlt = (TextView) findViewById(R.id.video_stretch_crop);
        stretchDefaultText = (TextView) findViewById(R.id.video_stretch_fill);
        (stretchButtons = new ArrayList<>()).add(stretchFitText);
        stretchButtons.add(stretchCropTextAlt);
        stretchButtons.add(stretchDefaultText);
        stretchFitText.setOnClickListener(this);
        stretchCropTextAlt.setOnClickListener(this);
        stretchDefaultText.setOnClickListener(this);
        ratioButtons = new ArrayList<>();
        ratio150Button = (TextView) findViewById(R.id.video_ratio_150);
        ratio125Button = (TextView) findViewById(R.id.video_ratio_125);
        ratio100Button = (TextView) findViewById(R.id.video_ratio_100);
        ratio075Button = (TextView) findViewById(R.id.video_ratio_075);
        ratio050Button = (TextView) findViewById(R.id.video_ratio_050);
        ratioButtons.add(ratio150Button);
        ratioButtons.add(ratio125Button);
        ratioButtons.add(ratio100Button);
        ratioButtons.add(ratio075Button);
        ratioButtons.add(ratio050Button);
        ratio150Button.setOnClickListener(this);
        ratio125Button.setOnClickListener(this);
        ratio100Button.setOnClickListener(this);
        ratio075Button.setOnClickListener(this);
        ratio050Button.setOnClickListener(this);
        speedButtons = new ArrayList<>();
        speed1xText = (TextView) findViewById(R.id.video_seek_speed_1x);
        speed2xText = (TextView) findViewById(R.id.video_seek_speed_2x);
        speed3xText = (TextView) findViewById(R.id.video_seek_speed_3x);
        speedButtons.add(speed1xText);
        speedButtons.add(speed2xText);
        speedButtons.add(speed3xText);
        speed1xText.setOnClickListener(this);
        speed2xText.setOnClickListener(this);
        speed3xText.setOnClickListener(this);
        miracastButton = (ImageView) findViewById(R.id.video_miracast_button);
        (rotateButton = (ImageView) findViewById(R.id.video_rotate_button)).setOnClickListener(this);
        miracastButton.setOnClickListener(this);
        // Highlights the saved seek speed; a saved 2 selects index 1.
        setVideoSpeedButton(ConfigPreferences.getForwardBackSpeed(mContext) - 1);
    }

    public void downloadVideo() {
        // Needs mContext to be an Activity and a current source address. The title, screen and
        // shape flag go to the cache dialog.
        JZTextureView textureView = this.textureView;
        // The landscape flag is 1 only when the video height is greater than its width.
        int landscape = textureView != null && textureView.currentVideoHeight > textureView.currentVideoWidth ? 1 : 0;
        DownloadVideoUtil.showCacheConfirmDialog((Activity) mContext, jzDataSource.getCurrentUrl().toString(), jzDataSource.title, screen, landscape);
    }

    @Override
    public void changeUiToPauseShow() {
        // Re-applies the 2x badge after the base class resets the pause UI.
        super.changeUiToPauseShow();
        setTv2xSpeedType(tv2xState);
    }

    @Override
    public void dissmissControlView() {
        // Posts to the UI thread, since the dismiss timer task runs on a Timer thread.
        post(() -> dismissControls());
    }

    @Override
    public void setBufferProgress(int progress) {
        // At most one buffer update per second. Calls at 0, 400 and 1100 ms after the first pass
        // the first and third, because only 1100 is more than 1000 ms later.
        if (System.currentTimeMillis() - lastCacheUpdateTime > 1000L) {
            lastCacheUpdateTime = System.currentTimeMillis();
            Object videoUrl = jzDataSource.getCurrentUrl();
            if (videoUrl != null) {
                cacheSeekBar.setCacheProgress(videoUrl.toString(), progress);
            }
        }
    }

    public void delayHideStatusBar() {
        // One second later the activity orientation is set to 3 through BrowserUtils. Nothing
        // happens if the fullscreen button is missing.
        ImageView fullscreenIcon = super.fullscreenButton;
        if (fullscreenIcon != null) {
            fullscreenIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BrowserUtils.setScreenOrientation((Activity) mContext, 3);
                }
            }, 1000L);
        }
    }

    public void showMobileDataMenu() {
        // With no network (null) the base prompt runs; on Wi-Fi (true) or mobile data (false) the
        // custom menu is shown.
        if (BrowserUtils.isNetworkConnected(mContext) == null) {
            super.showWifiDialog();
        } else {
            menuContainer.setVisibility(View.VISIBLE);
            // The fullscreen subclass shows only a centred cancel button. Other players show
            // confirm, with cancel placed to the left of the centre marker.
            if (this instanceof MyFullScreenJzvdStd) {
                confirmButton.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.LEFT_OF);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                confirmButton.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.video_mobile_data_tip_center);
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            }
        }
    }

    public void onCompletionKeepScreen() {
        // Same as onCompletion, except that the fullscreen flag is not cleared.
        super.onCompletion();
        if (AppConfig.loopPlay) {
            super.startButton.performClick();
        }
    }

    @Override
    public void startDismissControlViewTimer() {
        // Always replaces any earlier timer. The shared static timer means only one player's hide
        // countdown runs at a time.
        cancelDismissControlViewTimer();
        JzvdStd.DISMISS_CONTROL_VIEW_TIMER = new Timer();
        // While floating outside screen 1, HideControlsTask hides only the four window controls
        // after 5 s. In every other case the base dismiss task runs after 5 s.
        if (AppPreferences.isKeepVideoSuspends(mContext) && screen != 1) {
            controlsTimedOut = false;
            JzvdStd.DISMISS_CONTROL_VIEW_TIMER.schedule(new HideControlsTask(), 5000L);
        } else {
            JzvdStd.DismissControlViewTimerTask task = mDismissControlViewTimerTask = new JzvdStd.DismissControlViewTimerTask();
            JzvdStd.DISMISS_CONTROL_VIEW_TIMER.schedule(task, 5000L);
        }
    }

    public void updateProgressDirectly(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
    }

    @Override
    public void setScreenNormal() {
        // Undoes the screen-1 layout: the settings panel closes, the lock, capture and volume
        // buttons hide, the speed label returns to a 16 dp margin, and brightness goes back to the
        // system. The fullscreen flag is cleared.
        super.setScreenNormal();
        if (settingsPanel.getVisibility() == View.VISIBLE) {
            IconUtils.togglePanel(settingsPanel, false);
        }
        lockButton.setVisibility(View.GONE);
        captureButton.setVisibility(View.GONE);
        topRightLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) speedValueText.getLayoutParams();
        params.rightMargin = AppUtils.dpToPx(mContext, 16);
        speedValueText.setLayoutParams(params);
        volumeButton.setVisibility(View.GONE);
        super.fullscreenButton.setImageResource(R.drawable.jz_icon_full);
        WebVideoSettings.setFullScreen(mContext, false);
        resetBrightness();
        layoutDownloadButtons();
        titleTextView.setPadding(BrowserUtils.dpToPx(29), 0, BrowserUtils.dpToPx(12), 0);
        // If a pinch happened within the adjust window, the zoom is reset to 1.0 and the 100
        // percent button selected.
        rotateButton.setVisibility(View.INVISIBLE);
        if (scaleAdjusting) {
            //横竖屏切换重置比例
            textureView.setScaleX(1.0f);
            textureView.setScaleY(1.0f);
            scaleRatio = 1.0;
            setVideoSizeButton(2);
        }
        // When returning to floating, the bottom layout stays hidden and all base controls are set
        // invisible.
        if (AppPreferences.isKeepVideoSuspends(mContext)) {
            bottomLayout.setVisibility(View.GONE);
            setAllControlsVisiblity(4, 4, 4, 4, 4, 4, 4);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        // Base progress first. The network and report work below runs only on the first progress
        // after reset.
        super.onProgress(progress, position, duration);
        try {
            if (needNetworkCheck) {
                Boolean playWithMobileData = BrowserUtils.isNetworkConnected(mContext);
                // Pauses only on mobile data (false; true is Wi-Fi, null no network). The check runs
                // once per arming.
                if (playWithMobileData != null && !playWithMobileData) {
                    pauseVideo();
                }
                needNetworkCheck = false;
                // Reports type 2 for the current page when phoneBrowserUi is set.
                BrowserPageView ui = phoneBrowserUi;
                if (ui != null) {
                    String pageUrl = ui.getCurrentTab().webView.getUrl();
                    VideoReport.report((Activity) mContext, 2, pageUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeUiToPlayingClear() {
        // Outside screen 1 the 2x badge is re-applied after the base class clears the UI.
        super.changeUiToPlayingClear();
        updateStartImage();
        if (screen != 1) {
            setTv2xSpeedType(tv2xState);
        }
    }

    @Override
    public void setUp(JZDataSource dataSource, int screen, Class mediaInterfaceClass) {
        // Screen 1 gets the exit icon and a true fullscreen flag, and screen 0 the enter icon and
        // false; other screens leave both alone. The speed label shows the saved speed, for
        // example 1.5.
        super.setUp(dataSource, screen, mediaInterfaceClass);
        batteryTimeLayout.setVisibility(View.GONE);
        if (screen == 1) {
            super.fullscreenButton.setImageResource(R.drawable.jz_icon_fulldis);
            WebVideoSettings.setFullScreen(mContext, true);
        } else if (screen == 0) {
            super.fullscreenButton.setImageResource(R.drawable.jz_icon_full);
            WebVideoSettings.setFullScreen(mContext, false);
        }
        float speed = WebVideoSettings.getDoubleSpeed(mContext);
        speedValueText.setText(String.valueOf(speed));
        // Runs after setup so the download button reflects the page address set through
        // setCurrentUrl.
        checkDownloadButton();
    }

    public void onStateAutoCompleteDirectly() {
        // Base completion only, without the zero play time that the onStateAutoComplete override
        // writes.
        super.onStateAutoComplete();
    }

    @Override
    public void showWifiDialog() {
        // No network (null) goes to the mobile-data menu, mobile data (false) to the base Wi-Fi
        // prompt; on Wi-Fi (true) nothing is shown.
        Boolean playWithMobileData = BrowserUtils.isNetworkConnected(mContext);
        if (playWithMobileData == null) {
            showMobileDataMenu();
        } else if (!playWithMobileData) {
            super.showWifiDialog();
        }
    }

    /** Shares the playing video's address (the page's video share button). */
    public void shareVideo() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, jzDataSource.getCurrentUrl().toString());
        AppUtils.startActivitySafely(getContext(), Intent.createChooser(intent, null));
    }

    public void showBottomBarHint() {
        // Opens the floating window and flips the keep-floating preference. It then sends
        // MSG_SAVE_RECORD after 100 ms if floating was already on, or 600 ms if not.
        phoneBrowserUi.setVideoFloating(true);
        int delay = AppPreferences.isKeepVideoSuspends(mContext) ? 100 : 600;
        AppPreferences.setKeepVideoSuspends(mContext, !AppPreferences.isKeepVideoSuspends(mContext));
        eventHandler.sendEmptyMessageDelayed(MSG_SAVE_RECORD, delay);
    }

    public void resetDirectly() {
        // Base reset only, bypassing the override's network re-arm and its completed-state
        // handling.
        super.reset();
    }

    /**
     * stateType 0 is the fullscreen button and any other value is back. Both do nothing in
     * STATE_AUTO_COMPLETE. Entering fullscreen may first show a rewarded ad.
     */
    public void returnToBrowserOrFullscreen(int stateType, boolean toFullscreen) {
        // From screen 1 this leaves fullscreen, also exiting through FullscreenUtils when
        // adaptScreenOrientation is set.
        if (stateType == 0) {  //全屏button
            if (state == STATE_AUTO_COMPLETE) {
                return;
            }
            if (screen == 1) {
                if (BrowserApplication.adaptScreenOrientation) {
                    FullscreenUtils.exitFullscreen(mContext);
                }
                Jzvd.backPress();
                WebVideoSettings.setFullScreen(mContext, false);
            } else {
                if (BrowserApplication.adaptScreenOrientation) {
                    FullscreenUtils.enterFullscreen(mContext);
                }
                // Entering fullscreen by button uses up the first-entry gesture hint.
                firstShow = false;
                if (toFullscreen) {
                    JZTextureView textureView = this.textureView;
                    // A video taller than wide uses orientation 1. Otherwise auto-rotate set to 1
                    // picks 6 and anything else picks 0; a missing setting counts as 0.
                    if (textureView != null && textureView.currentVideoHeight > textureView.currentVideoWidth) {
                        Jzvd.FULLSCREEN_ORIENTATION = 1;
                    } else {
                        int rotation;
                        try {
                            rotation = Settings.System.getInt(mContext.getContentResolver(),
                                    Settings.System.ACCELEROMETER_ROTATION);
                        } catch (Settings.SettingNotFoundException e) {
                            e.printStackTrace();
                            rotation = 0;
                        }
                        if (rotation == 1) {
                            Jzvd.FULLSCREEN_ORIENTATION = 6;
                        } else {
                            Jzvd.FULLSCREEN_ORIENTATION = 0;
                        }
                    }
                }
                // Pauses first while the speed guide has not been shown yet.
                if (!AppConfigStore.isVideoShowGuide(mContext)) {
                    pauseVideo();
                }
                AnalyticsHelper.trackEventWithLabel(mContext, "video_click", "fullscreen");
                // When AppConfigStore grants a show from its quota, fullscreen waits for the ad in
                // showCacheConfirm. Otherwise it is entered at once.
                if (AppConfigStore.tryConsumeVideoShowQuota(mContext)) {
                    showCacheConfirm();
                } else {
                    gotoFullscreen();
                    WebVideoSettings.setFullScreen(mContext, true);
                }
            }
        } else { //返回按钮
            if (state == STATE_AUTO_COMPLETE) {
                return;
            }
            Jzvd.backPress();
            WebVideoSettings.setFullScreen(mContext, false);
        }
    }

    @Override
    public int getLayoutId() {
        // The layout file with every view id that init looks up.
        return R.layout.video_player_std;
    }

    @Override
    public void changeStartButtonSize(int size) {
    }

    /**
     * Floating-mode hide task scheduled by startDismissControlViewTimer. It runs on the Timer
     * thread, so the view changes are posted to the UI thread.
     */
    public class HideControlsTask extends TimerTask {
        @Override
        public void run() {
            MyJzvdStd.this.post(new Runnable() {
                @Override
                public void run() {
                    // Marks the controls as timed out, then hides them.
                    controlsTimedOut = true;
                    setControlsVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Horizontal speed list for the speed panel. Items are looked up by position, so the map's
     * keys must run from 0 to size minus one.
     */
    class SpeedAdapter extends RecyclerView.Adapter<SpeedViewHolder> {
        private HashMap<Integer, WebVideoDoubleSpeed> speedMap;
        private LayoutInflater inflater;

        public SpeedAdapter(HashMap<Integer, WebVideoDoubleSpeed> map) {
            speedMap = map;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Closes the panel and restarts the hide timer, then applies the chosen speed and saves
         * it. The tapped row is the only one marked selected. If setSpeed throws, a toast says the
         * speed cannot be changed.
         */
        private void selectSpeed(Float speed, int position, View view) {
            BrowserUtils.showMessage("video_speedchange");
            startDismissControlViewTimer();
            speedPanel.setVisibility(View.GONE);
            JZMediaInterface mediaInterface = MyJzvdStd.this.mediaInterface;
            if (mediaInterface != null) {
                try {
                    mediaInterface.setSpeed(speed);
                    speedValueText.setText(String.valueOf(speed));
                    WebVideoSettings.saveDoubleSpeed(mContext, speed);
                    // Rewrites every entry's bgId in speedItems, then hands that map to the
                    // adapter before the list redraws.
                    for (int i = 0; i < speedItems.size(); i++) {
                        if (position == i) {
                            speedItems.get(i).setBgId(1);
                        } else {
                            speedItems.get(i).setBgId(0);
                        }
                    }
                    updateData(speedItems);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(mContext, "不支持改变倍速", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty map shows no rows.
            if (speedMap != null && speedMap.size() != 0) {
                return speedMap.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull SpeedViewHolder holder, int position) {
            if (speedMap != null && speedMap.size() != 0) {
                // Only the first row shows the top divider.
                if (position == 0) {
                    holder.topDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.topDivider.setVisibility(View.GONE);
                }
                // bgId 1 gives the selected background colour; any other value the normal item
                // background.
                int bgId = speedMap.get(position).getBgId();
                WebVideoDoubleSpeed item = speedMap.get(position);
                if (bgId == 1) {
                    holder.speedLayout.setBackgroundResource(R.color.video_speed_item_selected);
                } else {
                    holder.speedLayout.setBackgroundResource(R.drawable.video_speed_item_bg);
                }
                Float speed = item.getaFloat();
                holder.speedText.setText(String.valueOf(speed));
                // Each row's click captures its own speed and position for selectSpeed.
                holder.speedText.setOnClickListener(view -> selectSpeed(speed, position, view));
            }
        }

        @Override
        @NonNull
        public SpeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_video_speed, parent, false);
            return new SpeedViewHolder(view);
        }

        /**
         * Swaps the backing map; the caller must then call notifyDataSetChanged.
         */
        public void updateData(HashMap<Integer, WebVideoDoubleSpeed> map) {
            speedMap = map;
        }
    }

    /**
     * Holds the divider, text and background layout of one speed row.
     */
    class SpeedViewHolder extends RecyclerView.ViewHolder {
        private View topDivider;
        private TextView speedText;
        private LinearLayout speedLayout;

        public SpeedViewHolder(View itemView) {
            super(itemView);
            topDivider = itemView.findViewById(R.id.speed_item_divider);
            speedText = (TextView) itemView.findViewById(R.id.speed_item_text);
            speedLayout = (LinearLayout) itemView.findViewById(R.id.speed_item_layout);
        }
    }
}
