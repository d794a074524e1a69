/*
 * Phone-layout browser UI built on BrowserPageView. It sends the back and menu keys through a
 * fixed chain of overlays, shows and hides the tab switcher and the search screen with animations,
 * and pushes the day or night theme across the bars, every tab and their home fragments. It also
 * owns the in-page video player: a play request creates or reuses a MyJzvdStd and puts it either
 * over the web view or in a floating system window, and a close request detaches it and picks
 * which bottom button to show. A download listener and video task events keep VideoTaskStore rows
 * and the player's download state in step, matched against currentVideoUrl. A long press on page
 * content opens a popup whose callbacks open tabs, save images or handle scanned codes.
 */
package com.cy.browser.core.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.cy.browser.AddFavoriteActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.FeedBackActivity;
import com.cy.browser.ZxingResultActivity;
import com.cy.browser.event.VideoTaskEvent;
import com.cy.browser.fragment.HomeFragment;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.AppFlags;
import com.cy.browser.utils.BrowserInitHelper;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.FileUtils;
import com.cy.browser.utils.IconUtils;
import com.cy.browser.utils.VideoReport;
import com.cy.browser.view.BottomMoreMenuBar;
import com.cy.browser.view.BrowserWebView;
import com.cy.browser.view.HistoryView;
import com.cy.browser.view.NavScreen;
import com.cy.browser.view.NewSearchScreen;
import com.cy.browser.view.TitleBar;
import com.cy.browser.view.dialog.BrowserMenuDialog;
import com.cy.browser.view.popup.WebLongPressPopup;
import com.cy.browser.webViewVideo.FullscreenState;
import com.cy.browser.webViewVideo.MyJzvdStd;
import com.cy.browser.webViewVideo.VideoHistoryStore;
import com.cy.browser.database.AdBlockDbHelper;
import com.tormetra.publiccode.net.http.HttpClient2;
import com.tormetra.publiccode.noveltranscode.TranscodeFlags;
import com.tormetra.publiccode.util.AnalyticsHelper;
import com.tormetra.publiccode.util.AppPreferences;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.StatusBarUtil;
import com.tormetra.publiccode.view.VideoFeedbackDialog;
import com.media.cache.model.VideoTaskItem;
import com.media.cache.VideoDownloadManager;
import com.media.cache.listener.DownloadListener;

import java.net.URLEncoder;
import java.util.UUID;

import org.adblockplus.libadblockplus.R;

import video.download.data.db.DownloadDatabaseHolder;
import appbase.core.common.db.DownloadDbHelper;
import video.download.data.db.VideoTaskStore;

public class PhoneBrowserUi extends BrowserPageView {
    /**
     * Same controller object that the superclass receives; kept under its own name because the
     * player constructor and the search-bar back handling take it from here.
     */
    private final BrowserController uiCallback;
    /**
     * Set when showNavScreen builds the switcher and cleared at the start of switchToTab;
     * showTabView reads it to drop the current tab's flipper. It is separate from isNavShown,
     * which checks the view's actual visibility.
     */
    private boolean navShown = false;
    private NavScreen navScreen;
    private boolean enabled = true;
    private int currentTabIndex;
    /**
     * Either 0 or 1. The first back press on a start page sets it to 1, the second press resets it
     * to 0, and resetBackPressCount also clears it.
     */
    private int backPressCount = 0;
    /**
     * A random file name is picked on each long press that carries an image URL. onSaveImage reads
     * the field when the menu item is tapped, so it uses the name from the latest long press.
     */
    private String imageFileName = "";
    private WebLongPressPopup popupMenu;
    /**
     * True from the start of hideNavScreen until its animation ends; switchToTab returns early
     * while it is set, so a repeated back press during the 370 ms fade does not start a second
     * hide.
     */
    private boolean hiding;
    private boolean historyShown = false;
    private HistoryView historyView;
    private NewSearchScreen searchScreen;
    /**
     * URL last handed to playVideo. updateVideoState compares download task URLs with it, so only
     * the task of the video now playing changes the player's download state.
     */
    private String currentVideoUrl = "";
    /**
     * Read again from preferences at the start of onPlayVideoRequest and onVideoClose. It chooses
     * between a WindowManager overlay and a frame inside the page.
     */
    private Boolean floatingVideo = false;
    /**
     * Stays null when the download database cannot be opened; every use below checks for null
     * first.
     */
    private VideoTaskStore downloadTaskStore;
    private MyJzvdStd videoPlayer;
    /**
     * Cached only while shown; the dialog's dismissal callback sets it back to null, so the next
     * request builds a fresh dialog.
     */
    private BrowserMenuDialog menuDialog;
    private long lastClickTime = 0;
    /**
     * Listeners are registered before the store exists, so a download callback that arrives early
     * sees a null store and skips persistence.
     */
    public PhoneBrowserUi(Activity a, BrowserController controller) {
        super(a, controller);
        bottomBar.setPhoneUI(this);
        this.uiCallback = controller;
        registerListeners();
        DownloadDbHelper downloadDatabaseHolder = DownloadDatabaseHolder.getInstance(activity);
        SQLiteDatabase database = downloadDatabaseHolder.getDatabase();
        // With no database the store stays null, and reinitDownloadStore can build it later.
        if (database != null)
            downloadTaskStore = new VideoTaskStore(database, activity);
    }

    //退出导航界面
    public void hideNavScreen() {
        // Fades bottomContainer and navScreen to transparent while sliding navScreen right by half
        // the screen width, linearly over 370 ms; for a 1080 px screen, x goes from 0 to 540. Both
        // views become GONE only in onAnimationEnd.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(bottomContainer, "alpha", 1.0F, 0.0f);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(navScreen, "x", 0, ConfigPreferences.getScreenWidth(activity)/2);
        ObjectAnimator animator = ObjectAnimator.ofFloat(navScreen, "alpha", 1F, 0.0F);
        AnimatorSet animatorSet = new AnimatorSet();      //组合动画
        animatorSet.setDuration(370);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(animator, animatorX, alpha);   //设置动画
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hiding = false;
                navScreen.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
        // Set right after start and cleared in onAnimationEnd, so switchToTab sees the flag for
        // the whole animation.
        hiding = true;
    }

    private void registerListeners() {
        // Sends the download manager's callbacks to downloadListener below, which updates the
        // player and the task store.
        VideoDownloadManager.getInstance().setGlobalDownloadListener(downloadListener);
        //小视频播放
        secondaryButton.setOnClickListener(view -> onFloatButtonClick(view));
    }

    private void refreshTheme() {

        // Both attributes are resolved from the activity's current theme, so applyThemeMode must
        // call setTheme before this runs or the old colours come back.
        TypedValue highlightValue = new TypedValue();
        TypedValue textColorValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        theme.resolveAttribute(R.attr.panel_background, highlightValue, true);
        theme.resolveAttribute(R.attr.more_menu_background, textColorValue, true);

        bottomBar.applyTheme();
        moreMenuBar.applyBackground(textColorValue);
        titleBar.applyTheme();

        if (searchScreen != null) {
            searchScreen.applyTheme(highlightValue);
        }
        // The cast requires the hosting activity to be a FragmentActivity.
        FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
        for (int i = 0; i < getTabManager().getTabCount(); i++) {
            getTabManager().getTab(i).applyTheme();

            // Each tab's home fragment is found by the tag "home" plus that tab's hashCode; a tab
            // without one is skipped.
            HomeFragment fragment = (HomeFragment) fm.findFragmentByTag("home" + getTabManager().getTab(i).hashCode());
            if (fragment != null) {
                fragment.applyTheme();
            }
        }

        try {
            // Sends a request to the log endpoint after the theme change. Any exception is only
            // printed, and the theme has already been applied by then.
            HttpClient2.getString(activity,AppUtils.logUrl + "clickChangeModel?browsertype=" + activity.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The web view keeps its own player. The first play on a page creates one bound to this UI and
     * stores it on the view, and later plays reuse it with a new data source.
     */
    private void playVideo(String url, String title, int mOrientation, BrowserWebView mWebView) {
        try {
            JZDataSource dataSource = new JZDataSource(url, title);
            videoPlayer = mWebView.getMyJzvdStd();
            if (videoPlayer == null) {
                videoPlayer = new MyJzvdStd(activity, uiCallback);
                videoPlayer.setUI(this);
                mWebView.setMyJzvdStd(videoPlayer);
            }
            videoPlayer.setLeftSuspendAutoPlaying(1);
            videoPlayer.setCurrentUrl(mWebView.getUrl());
            currentVideoUrl = url;

            // SAVE_PROGRESS is a static on the player library, so turning it off here affects
            // every player and must happen before setUp.
            Jzvd.SAVE_PROGRESS = false;
            videoPlayer.setUp(dataSource, 0, AppFlags.getMediaInterface());

            // Without a store the state is 0. A stored -2 is also shown as 0, the same mapping
            // updateVideoState uses.
            int downloadState = downloadTaskStore != null ? downloadTaskStore.getTaskState(url) : 0;
            if (downloadState == -2)
                downloadState = 0;

            if (videoPlayer != null) {
                videoPlayer.setDownloadState(downloadState);
            }
            // The secondary button stays hidden while the player sits in the page; expandVideo and
            // onVideoClose show it again.
            secondaryButton.setVisibility(View.INVISIBLE);
        } catch (Exception e){
            // Any failure is reported to analytics instead of being thrown, so the caller goes on
            // with videoPlayer as far as it got.
            AnalyticsHelper.reportException(activity,e);
        }
    }

    /**
     * Night-mode brightness slider. It returns at once on API level 31 and above, so there no
     * dialog appears and the stored value stays as it is.
     */
    private void showBrightnessDialog(){
        if (Build.VERSION.SDK_INT >= 31) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Window window = dialog.getWindow();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // Multiplying by 1.0 keeps the full display width; the height wraps the slider layout.
        p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕的1.0
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p); // 设置生效
        // No dimming, so the page behind stays visible while the mask colour changes live.
        window.setDimAmount(0);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.dialog_night_brightness);
        TextView percentText = window.findViewById(R.id.brightness_percent_text);
        SeekBar brightnessBar = window.findViewById(R.id.brightness_seek_bar);
        // The stored int is the raw slider progress, not a percentage or a colour.
        int savedBrightness = ConfigPreferences.getNightColorMd5(activity);
        percentText.setText(toPercent(savedBrightness)+"%");
        brightnessBar.setProgress((savedBrightness));
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                percentText.setText(toPercent(i)+"%");
                // Higher progress gives a lighter black mask. Progress 0 gives alpha 169, hex a9
                // and colour #a9000000; progress 153 gives alpha 16 and #10000000.
                int alpha = 153 - i + 16;
                String hex = Integer.toHexString(alpha);
                String color = "#" + hex + "000000";
                themeManager.setMaskColor(color);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Progress is saved only from the cancel listener, which runs on an outside tap or the
        // back key; the dialog has no buttons.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                int progress = brightnessBar.getProgress();
                ConfigPreferences.setNightColorMd5(activity, progress);
            }
        });
    }

    /**
     * Maps progress onto 0 to 100 with integer division, treating 153 as full: 153 gives 100 and
     * 76 gives 49, since 7600/153 rounds down.
     */
    private int toPercent(int source) {
        return source*100/153;
    }
    /**
     * Based on visibility, so it turns false as soon as hideNavScreen's animation ends, even
     * though navScreen itself is kept.
     */
    private boolean isNavShown() {
        return navScreen != null && navScreen.getVisibility() == View.VISIBLE;
    }

    /**
     * Any exception from minimizing is printed and dropped, so a failed tap leaves the player
     * where it was.
     */
    private void onFloatButtonClick(View v) {
        try {
            minimizeVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleScanResult(String result) {
        // An empty or null result only shows a toast.
        if  (TextUtils.isEmpty(result)) {
            Toast.makeText(activity,"Scan failed!",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        resultIntent.putExtras(bundle);
        //判断搜索路径是否是网页链接
        if(result.startsWith("http://") ||
                result.startsWith("https://")||
                result.startsWith("www.")){
            //判断是否是微信
            if(result.toLowerCase().startsWith("http://weixin.qq.com/r/")){
                //如果系统内安装了微信
                if(BrowserUtils.isPackageInstalled(activity,"com.tencent.mm")) {
                    BrowserUtils.openWeChat(activity);
                    return;
                }
            }
            controller.loadUrlPlain(null, result);
        } else {
            // Text that is not a link goes to ZxingResultActivity under the extra "qrcode_result".
            Intent intent = new Intent();
            intent.setClass(activity, ZxingResultActivity.class);
            intent.putExtra("qrcode_result", result);
            AppUtils.startActivitySafely(activity, intent);
        }
    }
    /**
     * Reverse of hideNavScreen: the container fades from 0.3 to 1 while navScreen slides in from
     * half the width, decelerating over 370 ms. navScreen's own alpha is not animated, because
     * showNavScreen builds a fresh, opaque NavScreen each time.
     */
    private void animateNavIn() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(bottomContainer, "alpha", 0.3f, 1.0F);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(navScreen, "x", ConfigPreferences.getScreenWidth(activity)/2, 0);
        AnimatorSet animatorSet = new AnimatorSet();      //组合动画
        animatorSet.setDuration(370);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(alpha, animatorX);   //设置动画
        animatorSet.start();
    }

    /**
     * Builds the dialog lazily and reuses it while it is shown. Exceptions from building or
     * showing it are printed.
     */
    private void showMenuDialog() {
        try {
            if (menuDialog == null) {
                menuDialog = new BrowserMenuDialog(activity, controller, new BrowserMenuDialog.Callback() {
                    @Override
                    public void onDismissed() {
                        menuDialog = null;
                    }
                });
            }
            // Touches outside the dialog do not dismiss it.
            menuDialog.setCanceledOnTouchOutside(false);
            menuDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start, pending, default and error events only refresh the player. Progress, speed and
     * prepared events only persist the task. Pause and success do both.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadError(final VideoTaskItem item) {
            String message = "onDownloadError: " + item.getFileName();
            updateVideoState(item);
            try {
                // The failure report carries the video URL and the current page URL, both
                // URL-encoded as UTF-8. A missing tab or a null URL throws inside the try and is
                // only printed.
                HttpClient2.getString(activity, AppUtils.logUrl + "videodownfail?browsertype=" + activity.getPackageName() + "&videourl=" + URLEncoder.encode(item.getUrl(), "utf-8") + "&weburl=" + URLEncoder.encode(controller.getCurrentTab().webView.getUrl(), "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadPrepare(VideoTaskItem item) {
        }

        @Override
        public void onDownloadMerge(VideoTaskItem item) {
        }

        @Override
        public void onDownloadPending(VideoTaskItem item) {
            updateVideoState(item);
        }

        @Override
        public void onDownloadDefault(VideoTaskItem item) {
            String message = "onDownloadDefault: " + item.getFileName();
            updateVideoState(item);
        }

        @Override
        public void onDownloadStart(VideoTaskItem item) {
            String message = "onDownloadStart: " + item.getFileName();
            updateVideoState(item);
        }

        @Override
        public void onDownloadProgress(VideoTaskItem item) {
            // Persists every progress tick without touching the player's button state.
            if (downloadTaskStore != null) {
                downloadTaskStore.updateTask(item);
            }
        }

        @Override
        public void onDownloadPause(VideoTaskItem item) {
            String message = "onDownloadPause: " + item.getFileName();
            updateVideoState(item);
            if (downloadTaskStore != null) {
                downloadTaskStore.updateTask(item);
            }
        }

        @Override
        public void onDownloadSuccess(VideoTaskItem item) {
            String message = "onDownloadSuccess: " + item.getFileName();
            updateVideoState(item);
            if (downloadTaskStore != null) {
                downloadTaskStore.updateTask(item);
            }
        }

        @Override
        public void onDownloadSpeed(VideoTaskItem item) {
            if (downloadTaskStore != null) {
                downloadTaskStore.updateTask(item);
            }
        }

        @Override
        public void onDownloadDelete(VideoTaskItem item) {
        }

        @Override
        public void onDownloadPrepared(VideoTaskItem item) {
            if (downloadTaskStore != null) {
                downloadTaskStore.updateTask(item);
            }
        }
    };

    /**
     * While the switcher is up, the current tab's flipper is removed first; the tab's view is then
     * tied to mainLayout and this UI. A tab with no main view gets nothing attached.
     */
    private void showTabView(Tab tab) {
        if (navShown) {
            removeFlipper(currentTab);
        }
        BrowserWebView mainView = tab.getMainView();
        if (mainView == null) {
            return;
        }
        mainView.setControllerLayout(mainLayout, this);
    }
    public void openSearch() {
        // Type 0 selects the search screen's first page.
        showSearchScreen(0);
    }

    /**
     * The context argument is ignored; only the controller is rebound.
     */
    public void attachContext(Context cxt) {
        controller.bindController();
    }
    @Override
    public void findView(boolean show) {
        this.enabled = show;
    }
    @Override
    public void releaseSearchScreen() {
        if (searchScreen != null) {
            searchScreen.refreshPages();
        }
    }
    @Override
    public void onPopupHidden(){
        // Before the first long press popupMenu is null and nothing happens.
        if(popupMenu != null){
            popupMenu.dismissMenu();
        }
    }

    /**
     * A download icon flies from the last touch point to the bottom-right download button,
     * bounces, grows and drops away. The coordinates come from BrowserWebView's static last-touch
     * fields, so they belong to whatever touch happened last.
     */
    @Override
    public void playFloatAnimation() {
        float x = BrowserWebView.downRawX;
        float y = BrowserWebView.downRawY;
        final ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.download_fly_icon);
        int w = BrowserUtils.dpToPx(35);
        int h = BrowserUtils.dpToPx(35);
        // Landing height in dp: 120 when mainLayout is visible and 75 otherwise, or 15 in
        // full-screen mode.
        int viewH = mainLayout != null &&mainLayout.getVisibility() == View.VISIBLE ? 120 : 75;
        int y2 = BrowserUtils.dpToPx(BrowserApplication.isFullScreen ? 15  : viewH);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        // The margins put the icon's top-left a third of its width left of the touch point and one
        // full height above it.
        params.setMargins((int) x - w / 3, (int) y - h, AppConfig.screenWidth - (int) x, AppConfig.screenHeight - (int) y);
        topContainer.addView(imageView, params);
        // b is the first leg's horizontal distance, two fifths of the way to the right edge. With
        // width 1080, x 540 and a 105 px icon: (1080 − 540 − 21) × 2 / 5 = 207.
        int b = (AppConfig.screenWidth - (int) x - (w / 5)) * 2 / 5;
        AnimatorSet animatorSet = new AnimatorSet();      //组合动画

        // The first leg also covers two fifths vertically. With height 2000, y 1000 and y2 360:
        // (2000 − 1000 − 360) × 2 / 5 = 256.
        ObjectAnimator uptranslationY = ObjectAnimator.ofFloat(imageView, "translationY", 0, (AppConfig.screenHeight - (int) y - y2) * 2/5);
        uptranslationY.setInterpolator(new LinearInterpolator());
        uptranslationY.setDuration(250);
        ObjectAnimator uptranslationX = ObjectAnimator.ofFloat(imageView, "translationX",0,b);
        uptranslationX.setInterpolator(new LinearInterpolator());
        uptranslationX.setDuration(250);

        ObjectAnimator uptranslationY2 = ObjectAnimator.ofFloat(imageView, "translationY", (AppConfig.screenHeight - (int) y - y2) * 2/5,AppConfig.screenHeight - (int) y - y2 - 10);
        uptranslationY2.setInterpolator(new LinearInterpolator());
        uptranslationY2.setDuration(300);
        // The second leg ends with the icon's right edge 8 dp from the screen edge and its top 10
        // px above the landing line.
        ObjectAnimator uptranslationX2 = ObjectAnimator.ofFloat(imageView, "translationX",b,AppConfig.screenWidth - (int) x - w - AppUtils.dpToPx(activity, 8));
        uptranslationX2.setInterpolator(new LinearInterpolator());
        uptranslationX2.setDuration(300);

        // Start and end values are equal, so this is a 1500 ms hold that runs while the icon
        // scales up.
        ObjectAnimator back = ObjectAnimator.ofFloat(imageView, "translationY", AppConfig.screenHeight - (int) y - y2 - 10, AppConfig.screenHeight - (int) y - y2- 10);
        back.setInterpolator(new LinearInterpolator());
        back.setDuration(1500);

        // Despite the name it slides the icon down 120 px over 600 ms; when it ends the icon view
        // is removed from topContainer.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(imageView, "translationY", AppConfig.screenHeight - (int) y - y2 - 10, AppConfig.screenHeight - (int) y - y2 + 110);
        fadeOut.setInterpolator(new LinearInterpolator());
        fadeOut.setDuration(600);

        // A 100 ms hop up by 50 px, followed by a 100 ms return, gives the landing bounce.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(imageView, "translationY", AppConfig.screenHeight - (int) y - y2 - 10, AppConfig.screenHeight - (int) y - y2 - 60);
        animatorY.setInterpolator(new LinearInterpolator());
        animatorY.setDuration(100);
        ObjectAnimator animatorY2 = ObjectAnimator.ofFloat(imageView, "translationY", AppConfig.screenHeight - (int) y - y2 - 60, AppConfig.screenHeight - (int) y - y2 - 10);
        animatorY2.setInterpolator(new LinearInterpolator());
        animatorY2.setDuration(100);

        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                topContainer.removeView(imageView);
            }
        });
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 0.7f);
        ObjectAnimator animatorY3 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 0.7f);
        animatorY3.setInterpolator(new LinearInterpolator());
        animatorX.setInterpolator(new LinearInterpolator());
        animatorY3.setDuration(100);
        animatorX.setDuration(100);
        ObjectAnimator animatorX2 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 1.2f);
        ObjectAnimator animatorY4 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 1.2f);
        animatorX2.setInterpolator(new LinearInterpolator());
        animatorY4.setInterpolator(new LinearInterpolator());
        animatorX2.setDuration(100);
        animatorY4.setDuration(100);

        // Timeline: a 500 ms delay, the 250 ms first leg, the 300 ms second leg, the 100 ms hop up
        // and 100 ms back, a 1500 ms hold with a 100 ms scale to 1.2, then the 600 ms drop, about
        // 3350 ms in all.
        animatorSet.setStartDelay(500);
        animatorSet.play(uptranslationY).with(uptranslationX);
        animatorSet.play(uptranslationY2).with(uptranslationX2).after(uptranslationY);
        animatorSet.play(animatorY).after(uptranslationY2);
        animatorSet.play(animatorY2).after(animatorY);
        animatorSet.play(animatorX2).with(animatorY4).with(back).after(animatorY2);
        animatorSet.play(fadeOut).after(back);
        animatorSet.start();
    }

    private void closeTab(Tab tab) {
        // The index is taken before any close. A background tab is closed here; the current tab is
        // not closed by this method and only triggers a return to the current index. Either way
        // switchToTab acts only while the switcher is visible and not hiding.
        int index = getTabManager().indexOfTab(tab);
        if (tab != getCurrentTab()) {
            getTabManager().closeTab(tab);
            switchToTab(index, false, true);
        } else {
            switchToTab(-1, false, true);
        }
        // The saved position is the old index and the saved count is the count after any close.
        ConfigPreferences.setCurrentPosition(activity, index);
        ConfigPreferences.setTabCount(activity, getTabManager().getTabCount());
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are passed on to the title bar.
        titleBar.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchScreen != null) {
            // Mirrors the search screen's visibility into an app-wide flag; if the screen was
            // never built, the flag keeps its old value.
            BrowserApplication.searchScreenVisible = searchScreen.getVisibility() == View.VISIBLE;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The menu key never consumes the event. It toggles the more menu only when neither
            // the switcher nor the search screen is up.
            case KeyEvent.KEYCODE_MENU: {
                if (isNavShown() || isSearchShown()) {
                    return false;
                }
                toggleBottomMenu();
                return false;
            }
            // Back is offered to one handler after another, and the first that applies consumes
            // it: the locked player, the player library, a custom view, the switcher, search, the
            // title bar's search panel, full-screen video, reader mode, the more menu, then tab
            // navigation.
            case KeyEvent.KEYCODE_BACK: {
                try {
                    Jzvd current = Jzvd.CURRENT_JZVD;
                    // A MyJzvdStd that reports a locked state swallows back before anything else
                    // sees it.
                    if (current != null && current instanceof MyJzvdStd && ((MyJzvdStd) current).prepareLockedState()) {
                        return true;
                    }
                    // The player library may consume back itself. Exceptions from either player
                    // check are printed and the chain goes on.
                    if (Jzvd.backPress()) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isCustomViewShown()) {
                    exitCustomView();
                    return true;
                }
                if (isNavShown()) {
                    // Back on the switcher returns to the current tab, which is also what hides
                    // the switcher.
                    switchToTab(tabManager.getCurrentIndex(), false, true);
                    return true;
                }
                if (isSearchShown()) {
                    uiCallback.onSearchBar();
                    dismissSearchScreen();
                    return true;
                }

                if (titleBar != null && titleBar.isSearchPanelOpen()) {
                    titleBar.hideSearchBar();
                    return true;
                }

                if (FullscreenState.isFullscreen(activity)) {
                    // Back in full-screen video goes to pauseVideo instead of leaving the page.
                    pauseVideo();
                    return true;
                }

                if (TranscodeFlags.readerMode) {
                    controller.updateReaderMode(true);
                    return true;
                }

                if (moreMenuBar.isMenuShown()) {
                    // Uses the same argument toggleBottomMenu passes when the menu is shown.
                    moreMenuBar.open(2);
                    return true;
                }
                Tab tab = getCurrentTab();
                // Despite the variable names, canGoBack holds whether the tab is on its start page
                // and isFirstTab holds whether it has an opener.
                boolean canGoBack = tab.isStartPage();
                boolean isFirstTab = tab.hasOpener();
                // A start-page tab with an opener closes back to that opener.
                if (isFirstTab && canGoBack) {
                    tab.closeToOpener();
                    return true;
                } else if (canGoBack) {
                    // On a start page with no opener, back either opens the exit menu dialog or
                    // runs the two-press sequence.
                    if (ConfigPreferences.isExitConfirmEnabled(activity)) {
                        showMenuDialog();
                    } else {
                        // The first press shows a toast, sets the count and posts
                        // message_show_history after 2 s. A second press posts
                        // message_minimize_video after 100 ms and resets the count.
                        if (this.backPressCount == 0) {
                            BrowserUtils.showToast(activity.getString(R.string.press_back_again_to_exit));
                            this.backPressCount = 1;
                            messageHelper.sendEmptyMessageDelayed(R.integer.message_show_history, 2000L);
                        } else {
                            messageHelper.sendEmptyMessageDelayed(R.integer.message_minimize_video, 100L);
                            this.backPressCount = 0;
                        }
                    }
                    return true;
                } else if (!BrowserApplication.selectionMode) {
                    tab.goBack();
                }

                // When the app-wide interceptBack flag is set, the key is also passed to the web
                // view, after any goBack above.
                if (BrowserApplication.interceptBack) {
                    tab.getWebView().onKeyDown(keyCode, event);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void addFavorite() {
        // Opens AddFavoriteActivity with the current page's title and URL, collect type 2, parent
        // folder 0 and a fixed folder name. Nothing happens when there is no current tab.
        if (currentTab != null) {
            Intent addFavoriteIntent = new Intent(activity, AddFavoriteActivity.class);
            String title = currentTab.getPageState().title;
            String url = currentTab.getPageState().url;
            addFavoriteIntent.putExtra("collecttype", 2);
            addFavoriteIntent.putExtra("title", title);
            addFavoriteIntent.putExtra("url", url);
            addFavoriteIntent.putExtra("parentfileid", 0);
            addFavoriteIntent.putExtra("createfoldername", "收藏");
            AppUtils.startActivitySafely(activity, addFavoriteIntent);
        }
    }

    @Override
    public void onShareVideo() {
        // With no player, sharing does nothing.
        if (videoPlayer != null) {
            videoPlayer.shareVideo();
        }
    }
    @Override
    public void onWebPageChanged(String url) {
        super.onWebPageChanged(url);
        // The history list is shown only for non-empty input. Empty or null input removes it and
        // clears historyShown, and a new list is built on the next non-empty input.
        if (url == null || "".equals(url)) {
            historyShown = false;
            if (historyView != null) {
                removeHistoryView();
            }
        } else {
            historyShown = true;
            if (historyView == null) {
                historyView = new HistoryView(activity, PhoneBrowserUi.this);
            }
            historyView.search(url);
        }
    }
    @Override
    public void refreshBottomBarState() {
        // The download badge shows when either the download notice flag or the image notice flag
        // is set; the video icon follows the app-wide hasUpdate flag.
        if (ConfigPreferences.isShowDownloadNotice(activity) || ConfigPreferences.isShowImgNotice(activity)) {
            bottomBar.setVideoDownloadVisible(true);
        } else {
            bottomBar.setVideoDownloadVisible(false);
        }
        if (BrowserApplication.hasUpdate) {
            bottomBar.setVideoIconVisible(true);
        } else {
            bottomBar.setVideoIconVisible(false);
        }
    }
    /**
     * A new NavScreen replaces whatever bottomContainer held. The more menu is closed first, and
     * the current tab's thumbnail is captured before the container is brought to the front and
     * animated in.
     */
    @Override
    public void showNavScreen() {
        //首先把更多菜单收起
        if (moreMenuBar.isMenuShown()) {
            moreMenuBar.close();
        }

        //展示导航页
        navShown = true;
        navScreen = new NavScreen(activity, controller, this);
        bottomContainer.removeAllViews();
        bottomContainer.addView(navScreen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bottomContainer.setVisibility(View.VISIBLE);
        currentTab.captureThumbnail();
        bottomContainer.bringToFront();
        bottomContainer.setBackgroundColor(Color.parseColor("#c3000000"));
        animateNavIn();
    }
    /**
     * With no player, the stored video URL for the current page is looked up and put on the tab,
     * and the playing flag is set with no animation. Otherwise the play record is saved and the
     * player animates down into the video play button.
     */
    public void minimizeVideo() {
        MyJzvdStd mVideoView = videoPlayer;
        if (mVideoView == null) {
            try {
                // Both the database lookup and the tab update sit inside the try; a failure is
                // only printed and the secondary button is left as it was.
                SQLiteDatabase database = AdBlockDbHelper.getInstance().getDatabase();
                VideoHistoryStore bookmarkManager = new VideoHistoryStore(database, BrowserApplication.appContext);

                String dbUrl = bookmarkManager.getVideoUrl(controller.getCurrentTab().getUrl());
                controller.getCurrentTab().setVideoUrl(dbUrl);
                AppFlags.videoPlaying = true;
                secondaryButton.setVisibility(View.INVISIBLE);
                secondaryButton.setClickable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        mVideoView.savePlayRecord(false);
        // The playing flag and the hidden secondary button are applied only when the shrink
        // animation ends.
        IconUtils.animateToButton(mVideoView, (View)mVideoView.getParent(), videoPlayButton, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                AppFlags.videoPlaying = true;
                secondaryButton.setVisibility(View.INVISIBLE);
                secondaryButton.setClickable(false);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
    }
    /**
     * Hides the switcher and shows tab num, where -1 means the tab manager's current index. It
     * acts only while the switcher is visible and no hide is running, so calls from closeTab or
     * the popup do nothing otherwise.
     */
    public void switchToTab(int num, boolean forceUpdate, boolean updateNav) {
        // Cleared before the guard, so even a call that returns early marks the switcher as not
        // shown.
        navShown = false;
        if (!isNavShown() || hiding) {
            return;
        }
        if (num == -1) {
            num = getTabManager().getCurrentIndex();
        }
        Tab tab = controller.getTabController().getTab(num);
        // Equals tab == null || !forceUpdate. A forced update of an existing tab skips this block,
        // and the switcher then stays up.
        if (tab == null || (tab != null && !forceUpdate)) {
            if (tab != null) {
                onTabSwitched(tab);
                showTabView(tab);
            } else if (getTabManager().getTabCount() > 0) {
                onTabSwitched(getTabManager().getCurrentTab());
                showTabView(getTabManager().getCurrentTab());
            }
            // topContainer is shown before hideNavScreen starts, so the page is visible under the
            // fading switcher.
            topContainer.setVisibility(View.VISIBLE);
            hideNavScreen();
        }
        if (updateNav) {
            controller.updateReaderMode(false);
        }
        // Records the resolved index, after -1 has been replaced.
        currentTabIndex = num;
        // onResume is reused to refresh the app-wide search visibility flag after the switch.
        onResume();
    }
    @Override
    public void onWebViewFocused(WebView view) {
        ((BrowserWebView) view).setControllerLayout(mainLayout, this);
    }

    @Override
    public void onMenuRequested() {
        showMenuDialog();
    }

    /**
     * Called when a tab becomes active; the tab's main view is tied to this UI's layout, and a tab
     * without one is left alone.
     */
    @Override
    public void onTabActivated(Tab tab) {
        BrowserWebView mainView = tab.getMainView();
        if (mainView != null) {
            mainView.setControllerLayout(mainLayout, this);
        }
    }
    public TabManager getTabManager() {
        return tabManager;
    }

    /**
     * Whether the next player is put in a floating window; play and close requests read the
     * setting again.
     */
    public void setVideoFloating(boolean floating) {
        floatingVideo = floating;
    }
    @Override
    public void reinitDownloadStore(){
        // Replaces the store with one on a freshly obtained database; with none available the old
        // store is kept.
        SQLiteDatabase database = DownloadDatabaseHolder.getInstance(activity).getDatabase();
        if (database != null)
            downloadTaskStore = new VideoTaskStore(database, activity);
    }
    @Override
    public void onPageUrlChanged(String url) {
        // Before the first long press popupMenu is null, and the resulting exception is caught and
        // printed.
        try {
            if (!TextUtils.isEmpty(url)) {
                popupMenu.updateUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void collapseTitleBar() {
        titleBar.clearFocusAll();
    }

    public void openUrl(String url) {
        // The search screen is dismissed before the URL loads in the current tab.
        dismissSearchScreen();
        controller.loadUrlPlain(null, url);
    }
    public void restoreContext(Context cxt) {
        // The context argument is ignored; only the current tab is rebound.
        controller.bindCurrentTab();
    }

    @Override
    public void resetBackPressCount() {
        this.backPressCount = 0;
    }
    /**
     * Handles two task ids; any other id is ignored. A return inside a case ends the whole method,
     * not just the switch.
     */
    @Override
    public void onVideoTaskEvent(VideoTaskEvent videoTaskEvent) {
        switch (videoTaskEvent.getTaskId()) {
            case "ClickDownload": {
                try  {
                    // Without an activity or a store, no task is created and the player is set to
                    // state 6.
                    if (activity == null || downloadTaskStore == null) {
                        if (videoPlayer != null) {
                            videoPlayer.setDownloadState(6);
                        }
                        return;
                    }
                    VideoTaskItem task = videoTaskEvent.getVideoTask();
                    // The fly animation waits 500 ms before moving, so it is still pending while
                    // the task is stored and started.
                    playFloatAnimation();
                    Boolean mNetWorkState = BrowserUtils.isNetworkConnected(activity);
                    // Connect type is 0 when connected and 1 when not; a null network answer
                    // leaves the task's value as it was.
                    if (mNetWorkState != null) {
                        task.setConnectType(mNetWorkState ? 0 : 1);
                    }
                    ConfigPreferences.setShowDownloadNotice(activity, true);

                    refreshBottomBarState();

                    // The row is inserted before the manager starts the task; later listener
                    // callbacks update that row.
                    downloadTaskStore.insertTask(task);

                    VideoDownloadManager vd = VideoDownloadManager.getInstance();
                    vd.startTask(task);
                    if (videoPlayer != null) {
                        videoPlayer.setDownloadState(3);
                    }
                } catch (Exception e) {
                    // Any failure while creating or starting the task shows a retry toast and sets
                    // state 6 on the player.
                    if (activity != null) {
                        Toast.makeText(activity,"缓存失败，请重新缓存",Toast.LENGTH_SHORT).show();
                        if (videoPlayer != null) {
                            videoPlayer.setDownloadState(6);
                        }
                    }
                }
                break;
            }
            case "ClickWaitWifiDownload": {
                if (activity == null || downloadTaskStore == null) {
                    if (videoPlayer != null) {
                        videoPlayer.setDownloadState(6);
                    }
                    return;
                }
                VideoTaskItem task = videoTaskEvent.getVideoTask();
                // The toast is delayed 4 s so that it does not overlap other feedback.
                BrowserUtils.showToastDelayed(activity,"缓存任务已创建，将在接入WIFI后缓存",4000);
                Boolean mNetWorkState = BrowserUtils.isNetworkConnected(activity);
                if (mNetWorkState != null) {
                    task.setConnectType(mNetWorkState ? 0 : 1);
                }
                // The task is stored with state 7 and is not passed to the download manager here.
                task.setTaskState(7);
                downloadTaskStore.insertTask(task);
                ConfigPreferences.setShowDownloadNotice(activity, true);
                refreshBottomBarState();
                break;
            }
        }
    }

    /**
     * Calls the static pause only when this UI has a player; exceptions are printed.
     */
    public void releaseVideo() {
        try {
            if (videoPlayer != null)
                MyJzvdStd.pauseForSwitch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void pauseVideo() {
        MyJzvdStd mVideoView = videoPlayer;
        if (mVideoView != null) {
            // With no player, nothing happens.
            mVideoView.returnToBrowserOrFullscreen(1, true);
        }
    }
    /**
     * Moves the history list back to just below the top child. With children [A, history, search],
     * removing it leaves 2 children and re-adding at index 1 gives [A, history, search] again,
     * above anything added since.
     */
    public void reattachHistoryView() {
        if (historyShown && historyView != null) {
            inputLayout.removeView(historyView);
            inputLayout.addView(historyView, inputLayout.getChildCount() - 1, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
    @Override
    public void removeHistoryView() {
        try {
            // The reference is cleared only when inputLayout exists. The view is removed only when
            // the layout has children.
            if (historyView != null) {
                if (inputLayout != null) {
                    if(inputLayout.getChildCount()>0){
                        inputLayout.removeView(historyView);
                    }
                    historyView = null;
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Returns the field as it is, so callers must handle null.
     */
    @Override
    public MyJzvdStd getVideoPlayer() {
        if (videoPlayer != null) {
            return videoPlayer;
        } else {
            return null;
        }
    }
    /**
     * Requires a non-null player; otherwise this throws before any animation. The player animates
     * out of the video play button, and the secondary button returns at the end.
     */
    public void expandVideo() {
        videoPlayer.savePlayRecord(false);
        IconUtils.animateFromButton(videoPlayer, (View)videoPlayer.getParent(), videoPlayButton, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                AppFlags.videoPlaying = false;
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setClickable(true);

            }
            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
    /**
     * Read once in onPlayVideoRequest, where a true value shows the playback hints in orientation
     * 1; it is cleared after each play request.
     */
    private boolean pendingPlay;
    @Override
    public void onPlayVideoRequest(Bundle data) {
        // Nothing happens while video is disabled app-wide.
        if (BrowserApplication.videoDisabled) {
            return;
        }

        floatingVideo = AppPreferences.isKeepVideoSuspends(activity);
        // The network check returns a Boolean; null skips the toast, and false shows that mobile
        // data is being used.
        if (BrowserUtils.isNetworkConnected(activity) != null) {
            if (!BrowserUtils.isNetworkConnected(activity)) {
                Toast.makeText(activity, "正在使用流量播放", Toast.LENGTH_SHORT).show();
            }
        }
        ConfigPreferences.setMyVideoPlayerNoDestroy(activity, true);
        // Portrait is forced for every play; onVideoClose restores the saved orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            // Play mode 1 is written only when no mode was set and the default flag is off too.
            if (!ConfigPreferences.isPlayModeSet(activity) &&
                    !ConfigPreferences.isPlayModeDefault(activity)) {
                ConfigPreferences.setPlayMode(activity, 1);
            }

            String url = data.getString("videoUrl");
            // Audio URLs containing "mp3" do not mark a video or show the play button. A missing
            // videoUrl throws here and ends in the outer catch with the playing flag cleared.
            if (bottomBar != null && !url.contains("mp3")) {
                bottomBar.videoDetected = true;
                videoPlayButton.setVisibility(View.VISIBLE);
                videoPlayButton.setImageResource(R.drawable.video_icon_bkplay);
            }
            WindowManager mWindowManager = (WindowManager) BrowserApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
            try {
                // 清除视频View
                if (videoPlayer != null) {
                    // A request for the URL already loaded returns at once and keeps the current
                    // player as it is.
                    String oldPath = videoPlayer.jzDataSource.getCurrentUrl().toString();
                    if (oldPath.equals(url))
                        return;
                    // The old player is detached according to the floating setting just read, then
                    // dropped, so playVideo builds or fetches a fresh one.
                    if (floatingVideo) {
                        LinearLayout  fullrellayout = (LinearLayout) videoPlayer.getParent();
                        fullrellayout.removeAllViews();
                        mWindowManager.removeView(fullrellayout);
                    } else {
                        ((ViewGroup)videoPlayer.getParent()).removeView(videoPlayer);
                    }
                    videoPlayer = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            int view_width = AppUtils.getScreenWidth(activity);

            // 16:9 height from the screen width: 1080 gives 607 from 9720 / 16 with integer
            // division.
            int view_height = view_width*9/16;
            //正常视频的播放
            BrowserWebView mWebView = controller.getCurrentTab().webView;
            int mOrientation = BrowserUtils.getOrientation(activity);
            playVideo(url, mWebView.getTitle(), mOrientation, mWebView);

            // Hints show in orientation 2, or in orientation 1 when pendingPlay is set.
            if (mOrientation == 2 || (mOrientation == 1 && pendingPlay)) {
                videoPlayer.showPlaybackHints();
            }
            // Playback starts and is reported only when the request sets autoPlay; otherwise the
            // player is set up paused.
            boolean b = data.getBoolean("autoPlay");

            if (b) {
                videoPlayer.startVideo();
                VideoReport.report(activity, 1, mWebView.getUrl());
            }
            pendingPlay = false;
            if (floatingVideo) {
                DisplayMetrics metrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(metrics);

                WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
                // 设置类型
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // API level 26 and above needs the application overlay type; older levels use
                    // the system alert type.
                    wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                wmParams.format = PixelFormat.RGBA_8888;
                // 设置窗口行为
                wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                // 设置初始位置
                wmParams.gravity = Gravity.TOP;
                // Size and position of the floating window come from saved preferences, so it
                // reopens where it was left.
                wmParams.width = AppPreferences.getVideoPipWidth(activity);
                wmParams.height = AppPreferences.getVideoPipHeight(activity);
                wmParams.x = AppPreferences.getVideoPipX(activity);
                wmParams.y = AppPreferences.getVideoPipY(activity);

                LinearLayout rellayout = new LinearLayout(activity);

                LinearLayout.LayoutParams fullparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                rellayout.addView(videoPlayer, fullparams);
                // The player gets the window params and the manager so it can move or resize its
                // own window later.
                videoPlayer.setWindowParams(wmParams, mWindowManager);
                mWindowManager.addView(rellayout, wmParams);
            } else {
                // The in-page player goes in a wrapper at 0,0 of the web view's parent frame, full
                // width and 16:9 high, starting GONE and then animated into view.
                FrameLayout mFrameLayout = (FrameLayout) mWebView.getParent();
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(view_width, view_height, 0, 0);
                LinearLayout rellayout = new LinearLayout(activity);
                LinearLayout.LayoutParams fullparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                rellayout.addView(videoPlayer, fullparams);
                mFrameLayout.addView(rellayout, params);
                // Tags the web view with "0"; onVideoClose clears the tag through
                // MyJzvdStd.clearWebVideoTag.
                mWebView.setTag("0");
                AppFlags.videoPlaying = true;
                rellayout.setVisibility(View.GONE);
                IconUtils.animateShow(rellayout);
            }
            // A one-time pending flag shows the hints and is then cleared.
            if (ConfigPreferences.isPlaybackPending(activity)) {
                videoPlayer.showPlaybackHints();
                ConfigPreferences.setPlaybackPending(activity, Boolean.FALSE);
            }
            AnalyticsHelper.trackEvent(activity,"video_playvideo");
        } catch (Exception e) {
            // Any failure clears the playing flag so the bottom bar does not stay in playing mode.
            AppFlags.videoPlaying = false;
            e.printStackTrace();
        }
    }
    /**
     * If the search screen was never built, the first line throws and the whole method is skipped
     * silently, including hiding inputLayout and refocusing the web view.
     */
    @Override
    public void dismissSearchScreen() {
        try {
            searchScreen.setVisibility(View.GONE);
            searchScreen.release();

            inputLayout.setVisibility(View.GONE);

            titleBar.updateTitleState();
            getWebView().requestFocus();
        }catch (Exception e){ }
    }
    /**
     * Does nothing without a player. Otherwise it shows the feedback dialog, detaches the player,
     * updates the bottom buttons, then restores orientation and user agent.
     */
    @Override
    public void onVideoClose(boolean closePlayer) {
        try {
            floatingVideo = AppPreferences.isKeepVideoSuspends(activity);

            if (videoPlayer != null) {
                String url = "";
                try {

                    url = getCurrentTab().webView.getUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String url2 = url;
                // The feedback dialog opens on each close with the page URL taken before the
                // player is removed; choosing feedback opens FeedBackActivity with that URL.
                VideoFeedbackDialog.show(activity, url, 1, new VideoFeedbackDialog.OnFeedbackListener(){
                    @Override
                    public void onFeedback() {
                        Intent intent = new Intent(activity, FeedBackActivity.class);
                        intent.putExtra("recentlyurl", url2);
                        activity.startActivity(intent);
                    }
                });
                // Floating players, and closes that do not ask for the player animation, detach at
                // once; otherwise the player animates back into the button.
                if (!closePlayer || floatingVideo) {
                    if (floatingVideo) {
                        videoPlayer.savePlayRecord(false);
                        MyJzvdStd.clearWebVideoTag(getCurrentTab().webView);
                        AppFlags.videoPlaying = false;
                        LinearLayout fullrellayout = (LinearLayout) videoPlayer.getParent();
                        fullrellayout.removeAllViews();
                        WindowManager mWindowManager = (WindowManager) BrowserApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
                        mWindowManager.removeView(fullrellayout);
                    } else {
                        MyJzvdStd.clearWebVideoTag(getCurrentTab().webView);
                        AppFlags.videoPlaying = false;
                        ViewGroup viewGroup = (ViewGroup)videoPlayer.getParent();
                        viewGroup.removeView(videoPlayer);
                    }
                    // The stored video URL for the page decides the buttons. If the player's URL
                    // matches it, video is enabled and the built-in player is on, a video gets the
                    // play button and audio gets the secondary button; if not, both are hidden.
                    SQLiteDatabase database = AdBlockDbHelper.getInstance().getDatabase();
                    VideoHistoryStore bookmarkManager = new VideoHistoryStore(database, BrowserApplication.appContext);
                    String dbUrl = bookmarkManager.getVideoUrl(controller.getCurrentTab().getUrl());
                    if (videoPlayer != null && videoPlayer.jzDataSource.getCurrentUrl().equals(dbUrl) && !BrowserApplication.videoDisabled
                            && AppPreferences.isOurVideoPlayerEnabled(activity)) {
                        String str = videoPlayer.jzDataSource.getCurrentUrl().toString();
                        if (!str.contains("mp3")) {
                            videoPlayButton.setVisibility(View.VISIBLE);
                            videoPlayButton.setImageResource(R.drawable.video_play_bottom_bt);
                            videoPlayButton.setClickable(true);
                        } else {
                            secondaryButton.setVisibility(View.VISIBLE);
                            secondaryButton.setClickable(true);
                        }
                    } else {
                        if (videoPlayer != null && videoPlayer.jzDataSource.getCurrentUrl().equals(dbUrl) && !BrowserApplication.videoDisabled) {
                            videoPlayButton.setImageResource(R.drawable.video_play_bottom_bt);
                        }
                        videoPlayButton.setVisibility(View.GONE);
                        secondaryButton.setVisibility(View.GONE);
                    }
                    videoPlayer = null;
                } else {
                    // The animated path keeps the field until onAnimationEnd, which reads
                    // videoPlayer at that moment to detach it and pick the buttons before clearing
                    // it.
                    videoPlayer.savePlayRecord(false);
                    MyJzvdStd.clearWebVideoTag(getCurrentTab().webView);
                    MyJzvdStd videoPlayer2 = videoPlayer;
                    IconUtils.animateFromButton(videoPlayer2, (View)videoPlayer2.getParent(), videoPlayButton, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            try {
                                ViewGroup viewGroup = (ViewGroup)videoPlayer.getParent();
                                viewGroup.removeView(videoPlayer);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                AppFlags.videoPlaying = false;
                                if (videoPlayer != null && AppPreferences.isOurVideoPlayerEnabled(activity)) {
                                    String currentUrl = videoPlayer.jzDataSource.getCurrentUrl().toString();
                                    if (!currentUrl.contains("mp3")) {
                                        videoPlayButton.setVisibility(View.VISIBLE);
                                        videoPlayButton.setImageResource(R.drawable.video_play_bottom_bt);
                                        videoPlayButton.setClickable(true);
                                    } else {
                                        secondaryButton.setVisibility(View.VISIBLE);
                                        secondaryButton.setClickable(true);
                                    }
                                } else {
                                    videoPlayButton.setVisibility(View.GONE);
                                    secondaryButton.setVisibility(View.GONE);
                                }
                                videoPlayer = null;
                            }
                        }
                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                }
                // After either path, the keep-alive flag is reset, the saved orientation is
                // restored and the tab's user agent is reset to the app default.
                ConfigPreferences.setMyVideoPlayerNoDestroy(activity, false);
                BrowserUtils.setScreenOrientation(activity, ConfigPreferences.getOriStatus(activity));
                getCurrentTab().webView.getSettings().setUserAgentString(AppUtils.userAgent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageLongPress(View v, String bmpUrl, String url, int type) {
        // The extension is picked by substring: .gif, then .png, and anything else is saved as
        // .jpg. A null image URL leaves the previous name.
        if (bmpUrl != null) {
            if (bmpUrl.contains(".gif")) {
                this.imageFileName = UUID.randomUUID().toString() + ".gif";
            } else if (bmpUrl.contains(".png")) {
                this.imageFileName = UUID.randomUUID().toString() + ".png";
            } else {
                this.imageFileName = UUID.randomUUID().toString() + ".jpg";
            }
        }
        Tab tab = getCurrentTab();
        String title = tab.getTitle();

        // Type 2 opens the menu only when the image menu setting is on; every other type always
        // opens it.
        if (type != 2 || ConfigPreferences.isImageMenuEnabled(activity)) {
            popupMenu = new WebLongPressPopup(activity, 5, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, type, bmpUrl != null, url, title);
            popupMenu.setCallback(new WebLongPressPopup.Callback() {
                @Override
                public void onOpenInBackground() {
                    // Creates the tab without attaching it to the controller, so the current page
                    // stays in front.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When no new tab can be created, a toast says so instead.
                            boolean exists = getTabManager().canCreateTab();
                            if (exists) {
                                getTabManager().createTab(url, false);
                                playLogoAnimation();
                            } else {
                                showNoNetworkToast();
                            }
                        }
                    });
                }
                @Override
                public void onSaveImage() {
                    String path = AppConfig.downloadDir;
                    // The image is saved to the download directory under imageFileName only when
                    // external storage is mounted; otherwise a toast is shown.
                    if (FileUtils.isExternalStorageMounted()) {
                        BrowserInitHelper.startDownload(messageHelper, currentTab.webView.getUrl(), bmpUrl, path + imageFileName);
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.system_storage_cant_use), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onScanResult(String url) {
                    handleScanResult(url);
                }
                @Override
                public void onOpenInNewTab() {
                    // Unlike the background open, the new tab is attached to the controller. When
                    // no tab can be made, the toast is followed by a return to the current tab,
                    // and reader mode is updated in both cases.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (getTabManager().canCreateTab()) {
                                Tab newTab = getTabManager().createTab(url, false);
                                controller.attachTab(newTab);
                                playLogoAnimation();
                            } else {
                                showNoNetworkToast();
                                switchToTab(-1, false, true);
                            }
                            controller.updateReaderMode(false);
                        }
                    });
                }
                @Override
                public void onFreeCopy() {
                    // Turns on the app-wide selection mode, which also stops onKeyDown from
                    // navigating back, then hides both bars around starting the text selection.
                    BrowserApplication.selectionMode = true;
                    BrowserWebView mainView = getCurrentTab().getMainView();
                    hideTopBar();
                    mainView.getSelectedText(selectedText -> { });
                    hideBottomBar();
                }
            });
            try  {
                // The popup opens at the raw coordinates of the last touch recorded by
                // BrowserWebView; a failure to show it is printed.
                float x = BrowserWebView.downRawX;
                float y = BrowserWebView.downRawY;
                popupMenu.showAtLocation(v, Gravity.NO_GRAVITY, (int) x, (int) y);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Argument 2 when the menu is shown and 1 when it is not, the same choice the back key makes.
     */
    public void toggleBottomMenu() { moreMenuBar.open(moreMenuBar.isMenuShown() ? 2 : 1); }
    @Override
    public void applyThemeMode(String mode) {
        // The one-argument form always asks for brightness when switching to night.
        applyThemeMode(mode, true);
    }

    /** askBrightness false: a start with night mode stored comes up as the switch leaves it, without the brightness dialog. */
    public void applyThemeMode(String mode, boolean askBrightness) {
        if ("day".equals(mode)) {
            activity.setTheme(R.style.browser_theme_day);
            themeManager.applyDayTheme();
            // Day sets a fixed light grey bottom background and night sets opaque black, along
            // with the app-wide nightMode flag.
            bottomLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));
            BrowserApplication.nightMode = false;
        } else if ("night".equals(mode)) {
            activity.setTheme(R.style.browser_theme_night);
            themeManager.applyNightTheme();
            if (askBrightness) {
                showBrightnessDialog();
            }
            bottomLayout.setBackgroundColor(0xFF000000);
            BrowserApplication.nightMode = true;
        }
        // Runs for any mode string. An unknown mode leaves the theme as it was but still refreshes
        // the navigation bar and views using the current nightMode.
        StatusBarUtil.setNavigationBarDark(activity, BrowserApplication.nightMode);
        refreshTheme();
    }
    public boolean isSearchShown() {
        return searchScreen != null && searchScreen.getVisibility() == View.VISIBLE;
    }
    public void showSearchScreen(int type) {
        // Returns at once when the screen is already visible, so the type argument is not applied
        // then.
        if (isSearchShown()) {
            return;
        }
        if (searchScreen == null) {
            // The first call builds the screen with the given type and adds it to inputLayout.
            // Later calls reshow it, select the type's page and refresh its pages.
            searchScreen = new NewSearchScreen(activity, controller, this, type);
            inputLayout.addView(searchScreen, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            inputLayout.bringToFront();
            inputLayout.setVisibility(View.VISIBLE);
        } else {
            searchScreen.setVisibility(View.VISIBLE);
            searchScreen.setVpSelectItem(type);
            searchScreen.refreshPages();

            inputLayout.setVisibility(View.VISIBLE);
            inputLayout.bringToFront();
        }
        // With an empty address field, any history list is dropped so the search screen is not
        // covered by it.
        if(historyView!=null){
            if(titleBar.urlInput.getText().toString()==null || "".equals(titleBar.urlInput.getText().toString())){
                inputLayout.removeView(historyView);
                historyView = null;
            }
        }
    }
    /**
     * Applies a download task's state to the player only when the task is for the video now
     * playing, and only when a player and a store exist.
     */
    public void updateVideoState(VideoTaskItem task) {
        if (videoPlayer == null || task == null
                || downloadTaskStore == null) {
            return;
        }
        if (!TextUtils.isEmpty(currentVideoUrl) && currentVideoUrl.equals(task.getUrl())) {
            if (downloadTaskStore != null) {
                int downloadState = downloadTaskStore.getTaskState(task.getUrl());
                // A stored state of -2 shows 0 on the player, whatever state the task itself
                // carries.
                if (downloadState == -2) { //失效
                    videoPlayer.setDownloadState(0);
                    return;
                }
            }
            videoPlayer.setDownloadState(task.getTaskState());
        }
    }

}
