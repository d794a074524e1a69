/*
 * Runs the browser's main screen. On create it either hands off to the splash screen, carrying any
 * launch URL, when app config is not ready, or it counts runs, may show the rating or comment
 * prompts, and builds the Controller/PhoneBrowserUi pair. After that, lifecycle, key, touch,
 * new-intent, permission and activity-result calls are forwarded to the delegate. When storage
 * permission changes (a picker result, a resume that finds a different permission state, or a
 * grant), the storage paths in AppConfig and StorageConfig are rebuilt and the database bridges
 * are set up again. The activity registers with EventBus in onStart and unregisters in onDestroy;
 * its subscribers drive the floating video player and delegate refreshes. Preference counters and
 * dates shared by several methods decide when each prompt appears.
 */
package com.cy.browser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.preference.PreferenceManager;
import android.webkit.WebViewDatabase;

import androidx.annotation.NonNull;

import cn.jzvd.Jzvd;

import com.cy.browser.common.EventCallback;
import com.cy.browser.core.controller.BrowserDelegate;
import com.cy.browser.core.controller.Controller;
import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.config.AppPreferences;
import com.cy.browser.database.ActivityBridge;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.event.BundleEvent;
import com.cy.browser.event.RefreshEvent;
import com.cy.browser.event.VideoTaskEvent;
import com.cy.browser.fragment.HomeFragment;
import com.cy.browser.listener.Preferences;
import com.cy.browser.listener.RequestManagerHub;
import com.cy.browser.stats.EventReporter;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.AppState;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.FileUtils;
import com.cy.browser.utils.ResourceReleaser;
import com.cy.browser.view.JZMediaExo;
import com.cy.browser.view.dialog.ConfirmDialog;
import com.cy.browser.view.dialog.PermissionDialog;
import com.cy.browser.view.dialog.NoticeDialog;
import com.cy.browser.webViewVideo.MyJzvdStd;
import com.cy.browser.webViewVideo.VideoPlayerUtils;
import com.tormetra.publiccode.net.http.HttpClient2;
import com.tormetra.publiccode.noveltranscode.db.NovelTranscodeHelper;
import com.tormetra.publiccode.noveltranscode.db.NovelTranscodeManager;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.CaptchaManager;
import com.tormetra.publiccode.util.PermissionUtils;
import com.tormetra.publiccode.util.PrivacyPolicyHelper;
import com.tormetra.publiccode.util.RemoteStatsClient;
import com.tormetra.publiccode.util.SearchUrlHandler;
import com.tormetra.publiccode.util.StorageConfig;
import com.tormetra.publiccode.widget.CacheSeekBar;
import com.popapkPlugin.popup.PopupPlugin;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.adblockplus.libadblockplus.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import sdk.common.core.db.SdkBridge;
import sdk.common.core.db.SdkManager;

/**
 * Also acts as the EasyPermissions callback, which is how onPermissionsGranted and
 * onPermissionsDenied get called. It also receives tab actions from HomeFragment.
 */
public class BrowserActivity extends UmengStatisticsBaseActivity implements EasyPermissions.PermissionCallbacks, HomeFragment.TabActionListener {


    /**
     * Static handle set by registerWeChat at the very end of onCreate, so it stays null until a
     * full onCreate has run.
     */
    public static IWXAPI wxApi;
    /**
     * Static handle set by initTencent at the end of onCreate; like wxApi, it is null before that.
     */
    public static Tencent tencent;

    /**
     * The Controller returned by createController. It is still null if onCreate took the splash
     * path, which is why onDestroy checks it before use.
     */
    private BrowserDelegate mainDelegate;

    /**
     * Set only when showRatingDialog actually shows its dialog, so that checkPromptsOnStart does
     * not also open the comment dialog in the same launch.
     */
    private boolean ratingPrompted = false;
    // for score
    private ConfirmDialog ratingDialog;
    private PermissionDialog loadingDialog;
    private NoticeDialog noticeDialog;
    private ConfirmDialog commentDialog;

    /**
     * The UI built around the controller. The video-player event handlers and the night theme
     * reach the player through it.
     */
    private PhoneBrowserUi videoHolder;//视频播放

    /**
     * Returns true only when the date stored by showCommentDialog is more than 30 days old. A
     * stored "0" means no date was ever saved and gives false. Example: a comment date 31 days
     * back makes daysSince return 31, and 31 > 30 gives true.
     */
    private boolean isCacheLarge() {
        String commentDateNight = ConfigPreferences.getCommentDate(this);
        if (commentDateNight.equals("0")) {
            return false;
        } else if (BrowserUtils.daysSince(commentDateNight) > 30) { //如果30天以前
            return true;
        }
        return false;
    }

    /**
     * Sets market comment state 1 when isPlaybackEligible passes. That check also has a side
     * effect: it saves the version code on the first new run.
     */
    private void showPlaybackPrompt() {
        if (isPlaybackEligible()) {
            AppPreferences.getInstance().setMarketCommentState(1);
        }
    }

    /**
     * The app key comes from a string resource. The application context is used so the SDK
     * instance does not hold on to this activity.
     */
    private void initTencent() {
        tencent = Tencent.createInstance(getString(R.string.qq_key), getApplicationContext());
    }

    /**
     * Decides from how many times the rating dialog has been shown (showRatingDialog increments
     * the count) and from the last time it was shown. A count of 0 or 1 always allows it. After
     * that the gap must exceed 1.54 days for count 2, 3.54 for count 3 and 7.54 for 4 or more.
     * Example: count 3 with the last display 4 days ago gives 4 > 3.54, so true.
     */
    private boolean shouldShowRating() {
        int dialogTimesNight = ConfigPreferences.getDialogTimesNight(this);
        if (dialogTimesNight == 0 || dialogTimesNight == 1)
            return true;
        double daysThreshold;
        switch (dialogTimesNight) {
            case 2:
                daysThreshold = 1.54;
                break;
            case 3:
                daysThreshold = 3.54;
                break;
            default:
                daysThreshold = 7.54;
                break;
        }
        String commentDateNight = ConfigPreferences.getCommentDateNight(this);
        // "0" means no night comment date has been stored yet, and in that case the dialog is
        // allowed.
        if (commentDateNight.equals("0")) {
            return true;
        } else if (BrowserUtils.daysSinceAsDouble(commentDateNight) > daysThreshold) {
            return true;
        }
        return false;
    }

    /**
     * Stores the default display's pixel width and height in preferences for code that reads them
     * later.
     */
    private void saveScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        ConfigPreferences.setSysWidth(this, displayMetrics.widthPixels);
        ConfigPreferences.setSysHeight(this, height);
    }

    /**
     * A version counts as new only when a saved code exists (non-zero) and the running code is
     * higher. If the version is new and the state is non-zero, the state first becomes 2, which
     * blocks the comment dialog in checkPromptsOnStart. Example: saved 10, current 11, state 3,
     * and a comment date 40 days old: the state goes to 2, then the version 11 is saved, the
     * new-run counter is reset and the state becomes 1.
     */
    private void handleVersionChange() {
        int savedVersionCode = ConfigPreferences.getVersionCode(this);
        int currentVersionCode = getVersionCode();
        boolean isNewVersion = savedVersionCode != 0 && currentVersionCode > savedVersionCode;

        int marketCommentState = AppPreferences.getInstance().getMarketCommentState();
        if (isNewVersion && marketCommentState != 0) { // 如果是新版本
            AppPreferences.getInstance().setMarketCommentState(2);
        }
        // When the comment date is recent, the saved version code is left as it was. The same
        // launch keeps counting as a new version on later runs until this gate passes or
        // isPlaybackEligible writes the code.
        if (!isCacheLarge()) return;
        if (isNewVersion) {
            ConfigPreferences.setVersionCode(this, currentVersionCode);
            AppPreferences.getInstance().resetNewRunNumber();
            AppPreferences.getInstance().setMarketCommentState(1);
        }
    }

    /**
     * Picks the external cache directory, falling back to the internal one, and appends "/video".
     * It clears the seek bar's cached-range list and deletes the directory, so each launch starts
     * with an empty video cache. The path is then given to JZMediaExo through a provider.
     */
    private void initCacheDirs() {
        BrowserUtils.registerAppInfo(this);
        String cachePath;
        try {
            File externalCacheDir = getExternalCacheDir();
            cachePath = (externalCacheDir != null ? externalCacheDir : getCacheDir()) + "/video";
        } catch (Exception e) {
            cachePath = getCacheDir() + "/video";
        }
        if (CacheSeekBar.cachedRanges != null) {
            CacheSeekBar.cachedRanges.clear();
        }
        BrowserUtils.deleteDirectory(cachePath);
        // A final copy is needed because the anonymous provider below captures it.
        final String videoCachePath = cachePath;
        JZMediaExo.setCachePathProvider(new JZMediaExo.CachePathProvider() {
            @Override
            public String getPath() {
                return videoCachePath;
            }
        });
    }

    /**
     * The controller and the UI refer to each other: the UI receives the controller when it is
     * built, and the controller receives the UI through setMainView. Both must exist before the
     * controller is used as the delegate.
     */
    private Controller createController() {
        Controller controller = new Controller(this);
        videoHolder = new PhoneBrowserUi(this, controller);
        controller.setMainView(videoHolder);
        return controller;
    }

    /**
     * Side effect: when the new-run count is exactly 1, the current version code is saved, which
     * is the value handleVersionChange compares against. It returns true only on that first new
     * run, with a non-zero market state and more than 4 total runs. Example: newRun 1, state 1,
     * runs 5 gives true.
     */
    private boolean isPlaybackEligible() {
        int marketCommentState = AppPreferences.getInstance().getMarketCommentState();
        long newRunCount = AppPreferences.getInstance().getNewRunNumber();
        int versionCode = getVersionCode();
        if (newRunCount == 1) {
            ConfigPreferences.setVersionCode(this, versionCode);
        }
        long runCount = AppPreferences.getInstance().getRunNumber();
        return newRunCount == 1 && marketCommentState != 0 && runCount > 4;
    }

    /**
     * Does nothing once the user has chosen to comment. Otherwise the dialog appears only when the
     * night run number is exactly 2 and shouldShowRating allows it.
     */
    private void showRatingDialog() {
        int currentRunNum = ConfigPreferences.getRunNumNight(this);
        boolean hasComment = ConfigPreferences.isHasComment(this);
        if (hasComment) {
            return;
        } else {
            boolean isShowAgain = shouldShowRating();
            if (currentRunNum == 2 && isShowAgain) {
                // Records the display first so that checkPromptsOnStart, called later in onCreate,
                // can skip the second prompt.
                ratingPrompted = true;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                String dateStr = simpleDateFormat.format(date);
                ConfigPreferences.setCommentDateNight(this, dateStr);
                // Moving the counter to 1000 means the "== 2" test fails on later launches unless
                // something resets the counter.
                ConfigPreferences.setRunNumNight(this, 1000);
                // This count picks the waiting threshold in shouldShowRating the next time.
                ConfigPreferences.incrementDialogTimesNight(BrowserActivity.this);
                // Confirm marks the user as having commented and opens the store page. Cancel
                // records the flag as false, so the dialog can appear again later.
                ratingDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        ConfigPreferences.setHasComment(BrowserActivity.this, true);
                        try {

                            BrowserUtils.showAppMessage(BrowserActivity.this, "comment");
                            // A market: URI needs an installed store app. Without one,
                            // startActivity throws ActivityNotFoundException, which the catch
                            // below absorbs.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            RemoteStatsClient.sendPackageInfo(BrowserActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        BrowserUtils.showAppMessage(BrowserActivity.this, "no_comment");
                        ConfigPreferences.setHasComment(BrowserActivity.this, false);
                    }
                }, R.style.dialog);
                ratingDialog.setContent("给五星10分好评，解锁" + BrowserUtils.getAppName(this) + "全部VIP功能");
                ratingDialog.setCancelText("不评以后花钱买");
                ratingDialog.setConfirmText("去评分免费解锁");
                // The dialog cannot be cancelled, so the user has to press one of the two buttons.
                ratingDialog.setCancelable(false);
                ratingDialog.show();
            }
        }
    }

    /**
     * Creates the WeChat API handle from the app id resource and registers that same id with it.
     */
    private void registerWeChat() {
        wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.weixin_appid),true);
        wxApi.registerApp(getString(R.string.weixin_appid));
    }


    /**
     * Returns 0 when the package lookup fails. Because 0 is never higher than a saved code, a
     * failed lookup never counts as a new version in handleVersionChange.
     */
    private int getVersionCode() {
        String packageName = getPackageName();
        int versionCode = 0;
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Installs a settings callback on AppState. Type -1 refreshes the delegate's view and, 500 ms
     * later, shows a type-1 notice dialog. Other types do not show the notice.
     */
    private void registerUpdateListener() {
        AppState.getInstance().setSettings(new Preferences() {
            @Override
            public void onSettingChanged(int type) {
                switch (type) {
                    case -1:
                        mainDelegate.refreshView();
                        // new Handler() binds to the calling thread's Looper, so the callback must
                        // arrive on a thread that has one.
                        new Handler().postDelayed(this::showNotice, 500);
                        break;
                    case 1:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 1000);
                        break;
                }
            }

            private void showNotice() {
                // Skips creating a second notice while one is already visible, so repeated -1
                // callbacks do not stack dialogs.
                if (noticeDialog == null || !noticeDialog.isShowing()) {
                    NoticeDialog.Builder builder = new NoticeDialog.Builder(BrowserActivity.this);
                    builder.setType(1);
                    noticeDialog = builder.create();
                    noticeDialog.show();
                }
            }
        });

    }

    /**
     * Saves the current time as the comment date, which isCacheLarge later checks against its
     * 30-day window. Either button sets market state 3. Since 3 is not below 2,
     * checkPromptsOnStart will not show this dialog again.
     */
    public void showCommentDialog() {
        BrowserUtils.showAppMessage(this, "dialogcomment");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date = new Date();
        String dateStr = simpleDateFormat.format(date);
        ConfigPreferences.setCommentDate(this, dateStr);
        commentDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // 点击确定
                BrowserUtils.showAppMessage(BrowserActivity.this, "gocomments");
                AppPreferences.getInstance().setMarketCommentState(3);
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    RemoteStatsClient.sendPackageInfo(BrowserActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancel() {
                BrowserUtils.showAppMessage(BrowserActivity.this, "tucaocomment");
                AppPreferences.getInstance().setMarketCommentState(3);
                // The cancel button leads to the feedback screen instead of the store.
                Intent intent = new Intent(BrowserActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        }, R.style.dialog);
        commentDialog.setContent("365度打滚求好评，我们会不断进步的，如果您对此版本有任何意见，可以吐槽我们~~");
        commentDialog.setCancelText("我要吐槽");
        commentDialog.setConfirmText("马上去评分");
        commentDialog.setCancelable(false);
        commentDialog.show();
        // Called after show(), so the dialog views exist when this call runs.
        commentDialog.initWindow();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void toSendBrowserMessageState(String url) {
    }

    /**
     * Receives sticky String events that carry commands for the floating video player. Because
     * they are sticky, the last posted string is delivered again when the activity registers in
     * onStart. Unknown strings are ignored, and any exception is logged rather than propagated.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void changeUpLoadViewState(String url) {
        if (null != url) {
            try {
                if (url.equals("remove_myvideoplayer")) {
                    videoHolder.setVideoFloating(false);
                    ((View) videoHolder.getVideoPlayer().getParent()).setVisibility(View.GONE);
                    return;
                }
                if (url.equals("change_keepautovideoplayer")) {
                    MyJzvdStd videoPlayer = videoHolder.getVideoPlayer();
                    if (null != videoPlayer) {
                        videoPlayer.setLeftSuspendAutoPlaying(3);
                    }
                    return;
                }
                if (url.equals("change_suspendvideoplayer")) {
                    videoHolder.setVideoFloating(false);
                    return;
                }
                if (url.equals("gson_SystemUI")) {
                    Jzvd videoPlayer = videoHolder.getVideoPlayer();
                    // Hides the system bars only when the player exists and its screen field is 1.
                    if (null != videoPlayer && videoPlayer.screen == 1) {
                        hideSystemUi();
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The delegate sees each touch first, and the superclass only runs when the delegate returns
     * false. If the delegate throws, the event is reported as handled, so the touch is dropped
     * instead of crashing the activity.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled;
        try {
            handled = mainDelegate.dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            handled = true;
        }
        return handled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void isDownloadVideo(VideoTaskEvent videoTask) {
        mainDelegate.onDownloadVideo(videoTask);
    }

    /**
     * For picker request codes 5005–5007, the storage setup is redone first, and the matching pick
     * handler runs only if storage permission is now held. Without it the method returns early.
     * Every other code goes straight to the delegate.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 5005:
            case 5006:
            case 5007:

                String message = "onActivityResult：" + requestCode;
                if (!BrowserUtils.hasStoragePermission(this, PermissionUtils.storagePermissions)) {
                    return;
                }
                BrowserUtils.loadCachedData(this);
                ConfigPreferences.setManualStoragePermission(this, true);

                // Prefers the public Downloads folder when it exists and otherwise uses the root
                // of external storage. Both config holders get the same root.
                if (AppUtils.isDownloadFolderExists(this)) {
                    StorageConfig.rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;
                    AppConfig.storageRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;
                } else {
                    StorageConfig.rootDir = Environment.getExternalStorageDirectory() + File.separator;
                    AppConfig.storageRoot = Environment.getExternalStorageDirectory() + File.separator;
                }
                AppConfig.metaPackageName = getPackageName();
                // These paths depend on storageRoot being set just above. The bridges below need
                // the new paths, so this order must be kept.
                AppConfig.downloadDir = AppConfig.storageRoot + AppConfig.brandName + File.separator;
                AppConfig.cacheDir = AppConfig.storageRoot + AppConfig.brandName + File.separator;
                StorageConfig.cacheDirPath = AppConfig.storageRoot + AppConfig.brandName + File.separator;
                BrowserUtils.registerAppInfo(this);
                ActivityBridge.init(this);
                AdBlockDbHelper.init(new ActivityBridge(BrowserActivity.this));
                NovelTranscodeHelper.init(this);
                NovelTranscodeManager.setHelper(new NovelTranscodeHelper(BrowserActivity.this));
                SdkBridge.init(this);
                SdkManager.setBridge(new SdkBridge(BrowserActivity.this));
                AdBlockDbHelper.init(new ActivityBridge(BrowserActivity.this));
                BrowserUtils.mergeLegacyData(this);
                CaptchaManager.initRecordStore(this);
                mainDelegate.reloadDatabases();
        }
        // Runs only after the storage setup above succeeded or was skipped; for codes 5005–5007
        // without permission, the method has already returned.
        switch (requestCode) {
            case 5005:
                mainDelegate.onPhotoPicked();
                break;
            case 5006:
                mainDelegate.onVideoPicked();
                break;
            case 5007:
                mainDelegate.onFilePicked();
                break;
            default:
                mainDelegate.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            mainDelegate.onConfigChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application gets a reference to this activity before anything else runs, including
        // when the splash path later finishes it.
        BrowserApplication.getInstance().browserActivity = this;
        super.onCreate(savedInstanceState);
        initCacheDirs();
        if (!AppConfig.isReady) {
            Intent splash = new Intent(BrowserActivity.this, SplashActivity.class);
            Intent launch = getIntent();
            if (launch != null) {
                Uri data = launch.getData();
                String url;
                if (data != null) {
                    url = data.toString();
                } else {
                    url = launch.getStringExtra("url");
                }
                if (!TextUtils.isEmpty(url)) {
                    if (!url.contains("://")) {
                        url = "http://" + url;
                    }

                    splash.putExtra("url", url);
                }
            }
            AppUtils.startActivitySafely(this, splash);
            finish();
            return;
        }
        // Resets the flag so that the first window-focus event of this launch records the screen
        // width.
        ConfigPreferences.setFirstOpen(this, false);
        // Both run counters go up before any prompt logic reads them.
        AppPreferences.getInstance().incrementRunNumber();
        AppPreferences.getInstance().incrementNewRunNumber();
        BrowserUtils.setScreenOrientation(this, ConfigPreferences.getOriStatus(this));
        if (AppUtils.shouldShowNewsAd(this) && !AppUtils.isHuaweiChannel(this)) {
            // Order matters: showRatingDialog sets ratingPrompted, and checkPromptsOnStart reads
            // it.
            showRatingDialog();
            showPlaybackPrompt();
            checkPromptsOnStart();
        }
        // 关掉缩放功能
        ConfigPreferences.setCanZoom(this, false);

        // The day/night choice of the last run; views built below read the flag.
        BrowserApplication.nightMode = "night".equals(PreferenceManager.getDefaultSharedPreferences(this).getString("browser_model", "day"));
        // 初始化核心对象
        mainDelegate = createController();
        saveScreenSize();
        Intent intent = null;
        // A recreated activity passes null, so the launch intent is not handled a second time
        // after a configuration change or process restore.
        if (savedInstanceState == null) {
            intent = getIntent();
        }
        mainDelegate.onLaunchIntent(intent);
        if (BrowserApplication.nightMode) {
            // The night theme is applied only after the controller and UI exist, because
            // videoHolder is assigned in createController.
            videoHolder.applyThemeMode("night", false);
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Once the request manager reports it is ready, the default status bar style is applied.
        AppState.getInstance().setRequestManager(new RequestManagerHub() {
            @Override
            public void onReady() {
                BrowserUtils.setDefaultStatusBar(BrowserActivity.this);
            }
        });
        // The clear-cache callback acts on the current tab's WebView cache. The clear-saved-data
        // callback wipes WebView form data and stored HTTP auth credentials.
        AppState.getInstance().setCallback(new EventCallback() {
            @Override
            public void clearWebData() {
                videoHolder.getCurrentTab().getWebView().clearCache(true);
            }

            @Override
            public void clearSavedData() {
                WebViewDatabase.getInstance(BrowserActivity.this).clearFormData();
                WebViewDatabase.getInstance(BrowserActivity.this).clearHttpAuthUsernamePassword();
            }
        });

        ConfigPreferences.setTestNum(this, 0);
        registerUpdateListener();
        // 记录用户行为
        if (AppConfigStore.isRecordUserActionEnabled(this)) {
            // Sends an "open" report only when recording of user actions is enabled in config.
            HttpClient2.getString(this, SearchUrlHandler.buildReportUrl(this, "open"));
        }
        BrowserUtils.fetchAppSettings(this);
        new PopupPlugin(this, R.drawable.browser_logo, 1, null).show();
        // The UI's context is restored and attached before mainDelegate.onCreate runs.
        videoHolder.restoreContext(this);
        videoHolder.attachContext(this);
        mainDelegate.onCreate();

        // 每 50ms 检查一次，就绪或满 100 次后上报
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            // The tick count lives in the task and is only touched on the timer thread.
            int count = 0;

            @Override
            public void run() {
                count++;
                if (PrivacyPolicyHelper.done || count >= 100) {
                    timer.cancel();
                    runOnUiThread(this::reportProgress);
                }
                String progress = "遍历的次数：" + count + "_" + PrivacyPolicyHelper.done;
            }

            private void reportProgress() {
                EventReporter.getInstance().recordEvent(BrowserActivity.this, 1);
            }
        }, 0, 50);
        // The WeChat and QQ handles are created last, so the static fields stay null until this
        // point.
        registerWeChat();
        initTencent();
    }


    /**
     * mainDelegate can be null here because the splash path finishes the activity before assigning
     * it. Each dialog is cancelled and cleared so that no window outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainDelegate != null) {
            mainDelegate.onDestroy();
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (noticeDialog != null) {
            noticeDialog.cancel();
            noticeDialog = null;
        }
        if (commentDialog != null) {
            commentDialog.cancel();
            commentDialog = null;
        }
        if (ratingDialog != null) {
            ratingDialog.cancel();
            ratingDialog = null;
        }
        ResourceReleaser.release();
        // Guarded because the splash path never reaches onStart, so the activity may never have
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        AdBlockDbHelper.getInstance().close();
    }

    /**
     * Same pattern as touch dispatch: the delegate gets the key first, and an exception counts the
     * key as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        try {
            handled = mainDelegate.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
            handled = true;
        }
        return handled;
    }

    /**
     * Passes intents delivered to the running activity to the delegate. setIntent is not called,
     * so getIntent() still returns the launch intent.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            mainDelegate.handleIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainDelegate.onPause();
    }

    /**
     * First dismisses any permission dialog still on screen. Codes 5000 and 5005–5007 go through
     * EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied on this activity.
     * Every other code is forwarded to the delegate.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.getShowingDialog() != null) {
            PermissionUtils.getShowingDialog().dismiss();
        }
        switch (requestCode) {
            case 5000:
            case 5005:
            case 5006:
            case 5007:
                // EasyPermissions handles the request result.
                EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
                break;
            default:
                mainDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }


    }

    /**
     * Runs a one-time database reload after privacy acceptance and clears the flag so it happens
     * once. Then it compares the stored storage-permission flag with the real state and rebuilds
     * storage only when they differ. Example: permission revoked in system settings gives stored
     * true and actual false, so storage moves to the app-specific external files directory.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mainDelegate.onResume();
        boolean hasPermission = BrowserUtils.hasStoragePermission(this, PermissionUtils.storagePermissions);
        if (BrowserApplication.isPrivacyAccepted) {
            BrowserApplication.isPrivacyAccepted = false;
            mainDelegate.reloadDatabases();
        }
        if (ConfigPreferences.isManualStoragePermission(this) != hasPermission) {
            BrowserUtils.loadCachedData(this);
            ConfigPreferences.setManualStoragePermission(this, hasPermission);
            if (!hasPermission) {
                // Without permission, storage falls back to the app's own external files
                // directory, and the package name is set to the literal "packagename".
                StorageConfig.rootDir = getExternalFilesDir("") + File.separator;
                StorageConfig.packageName = "packagename";
                AppConfig.storageRoot = getExternalFilesDir("") + File.separator;
                AppConfig.metaPackageName = "packagename";
            } else {
                if (AppUtils.isDownloadFolderExists(this)) {
                    StorageConfig.rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;
                    AppConfig.storageRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;
                } else {
                    StorageConfig.rootDir = Environment.getExternalStorageDirectory() + File.separator;
                    AppConfig.storageRoot = Environment.getExternalStorageDirectory() + File.separator;
                }
                StorageConfig.packageName = getPackageName();
                AppConfig.metaPackageName = getPackageName();

            }
            // Derived paths must be recomputed after storageRoot changes. The bridges after them
            // read these values.
            AppConfig.tempImagePath = AppConfig.storageRoot + "temp.png";
            AppConfig.downloadDir = AppConfig.storageRoot + AppConfig.brandName + File.separator;
            AppConfig.cacheDir = AppConfig.storageRoot + AppConfig.brandName + File.separator;
            StorageConfig.cacheDirPath = AppConfig.storageRoot + AppConfig.brandName + File.separator;
            BrowserUtils.registerAppInfo(this);
            ActivityBridge.init(this);
            AdBlockDbHelper.init(new ActivityBridge(BrowserActivity.this));
            NovelTranscodeHelper.init(this);
            NovelTranscodeManager.setHelper(new NovelTranscodeHelper(BrowserActivity.this));
            SdkBridge.init(this);
            SdkManager.setBridge(new SdkBridge(BrowserActivity.this));
            AdBlockDbHelper.init(new ActivityBridge(BrowserActivity.this));
            BrowserUtils.mergeLegacyData(this);
            CaptchaManager.initRecordStore(this);
            mainDelegate.reloadDatabases();
        }
        try {
            // Orientation is reapplied from preferences only when no video player is alive, so a
            // running player keeps its own orientation.
            if (!VideoPlayerUtils.isPlayerAlive(this)) {
                BrowserUtils.setScreenOrientation(this, ConfigPreferences.getOriStatus(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the delegate writes to the bundle, because the superclass save is not invoked, and a
     * delegate failure is logged.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            mainDelegate.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the "onCkeckVideoUrlReplay" tag with non-null extras is acted on; it passes the bundle
     * to the delegate's onSaveState. Other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMessageEvent(BundleEvent msgEvent) {
        switch (msgEvent.getTag()) {
            case "onCkeckVideoUrlReplay":
                Bundle bundle = msgEvent.getExtras();
                if (null != bundle)
                    mainDelegate.onSaveState(bundle);
                break;
            default:
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, and onStart runs on every return
        // to the foreground.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * On the first focus after onCreate (flag false), the display width is stored and the flag is
     * set. Every later focus change refreshes the delegate's view, with failures logged.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!ConfigPreferences.isFirstOpen(this)) {
            ConfigPreferences.setScreenWidth(this, getWindowManager().getDefaultDisplay().getWidth());
            ConfigPreferences.setFirstOpen(this, true);
        } else {
            try {
                mainDelegate.refreshView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateImageNotice(RefreshEvent ev) {
        // Any RefreshEvent refreshes the main view. The event's contents are not read.
        mainDelegate.refreshMainView();
    }

    /**
     * The action type is ignored; only the URL is passed to the delegate.
     */
    @Override
    public void onTabAction(int type, String url) {
        mainDelegate.loadTabUrl(url);
    }

    /**
     * From API 12 to 18 the status and navigation bars are hidden. From 19 on, immersive-sticky is
     * added so the bars hide again after a swipe reveals them. Older versions are left unchanged.
     */
    public void hideSystemUi() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                    && Build.VERSION.SDK_INT < 19) {
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= 19) {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs handleVersionChange first, because it can reset the new-run counter and change the
     * market state that are read next. The comment dialog appears when no rating dialog was shown
     * this launch, the state is below 2, and the new-run count is a multiple of 5 under 20.
     * Example: count 10 with state 1 shows it, and count 20 does not.
     */
    void checkPromptsOnStart() {
        handleVersionChange();
        final long newRunCount = AppPreferences.getInstance().getNewRunNumber();
        int marketCommentState = AppPreferences.getInstance().getMarketCommentState();
        if (!ratingPrompted && marketCommentState < 2 && newRunCount % 5 == 0 && newRunCount < 20) {
            showCommentDialog();
        }
    }

    /**
     * For code 5006 the delegate is also told that storage access was denied. The known codes then
     * set the stored storage-permission flag to true, and unknown codes return before that.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 5000:
            case 5005:
            case 5007:
                break;
            case 5006:
                mainDelegate.onStorageDenied();
                break;
            default:
                return;
        }
        if (!ConfigPreferences.isStoragePermission(this)) {
            ConfigPreferences.setStoragePermission(this, true);
        }
    }

    /**
     * Continues only if storage permission is really held. Unlike the resume and activity-result
     * paths, this path always uses the root of external storage, not the Downloads folder. After
     * the bridges are rebuilt, the pending photo, video or file action for the request code runs.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (!BrowserUtils.hasStoragePermission(this, PermissionUtils.storagePermissions)) {
            return;
        }
        BrowserUtils.loadCachedData(this);
        ConfigPreferences.setManualStoragePermission(this, true);
        StorageConfig.rootDir = Environment.getExternalStorageDirectory() + File.separator;
        StorageConfig.packageName = getPackageName();
        AppConfig.storageRoot = Environment.getExternalStorageDirectory() + File.separator;
        AppConfig.metaPackageName = getPackageName();
        AppConfig.downloadDir = AppConfig.storageRoot + AppConfig.brandName + File.separator;
        AppConfig.cacheDir = AppConfig.storageRoot + AppConfig.brandName + File.separator;
        StorageConfig.cacheDirPath = AppConfig.storageRoot + AppConfig.brandName + File.separator;
        BrowserUtils.registerAppInfo(this);
        ActivityBridge.init(this);
        AdBlockDbHelper.init(new ActivityBridge(BrowserActivity.this));
        NovelTranscodeHelper.init(this);
        NovelTranscodeManager.setHelper(new NovelTranscodeHelper(BrowserActivity.this));
        SdkBridge.init(this);
        SdkManager.setBridge(new SdkBridge(BrowserActivity.this));
        AdBlockDbHelper.init(new ActivityBridge(BrowserActivity.this));
        BrowserUtils.mergeLegacyData(this);
        CaptchaManager.initRecordStore(this);
        mainDelegate.reloadDatabases();
        switch (requestCode) {
            case 5005:
                mainDelegate.onPhotoPicked();
                break;
            case 5006:
                mainDelegate.onVideoPicked();
                break;
            case 5007:
                mainDelegate.onFilePicked();
                break;
            default:
                break;
        }
    }
}
