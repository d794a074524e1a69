/*
 * Sets up process-wide state when the app starts: it records the screen size, opens the WebView
 * cookie and icon stores, marks low-end devices, picks the download directory from manifest
 * meta-data and a saved preference, and registers two local broadcast receivers and an activity
 * lifecycle callback. The many public static fields are shared flags that other screens read and
 * write. instance and appContext are assigned in onCreate, and preferences at its very end, so
 * getInstance and getPreferences give null before that. The ad-filter engine, the ad SDK settings
 * and full analytics start only through initAnalytics, and a broadcast can rebuild the engine
 * later.
 */
package com.cy.browser;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.cy.browser.config.AppPreferences;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.MetaDataReader;
import com.tormetra.publiccode.UserAgreementActivity;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.AssetCopier;
import com.tormetra.publiccode.util.ClipboardCache;
import com.tormetra.publiccode.util.PermissionUtils;
import com.tormetra.publiccode.util.PrivacyPolicyHelper;
import com.tormetra.publiccode.util.ProcessManager;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.adblockplus.libadblockplus.HttpClient;
import org.adblockplus.libadblockplus.android.AdblockEngineProvider;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;

public class BrowserApplication extends Application {
    /**
     * Stays null until initAdblock gets through all its early returns, for example below API 21 or
     * when the native library or patterns.ini is absent, so readers must check for null.
     */
    public static AdblockEngineProvider adblockProvider = null;
    public static float launchCount = 0.0f;
    public static String serverResult = "";
    /**
     * Background tracking: 0 until the app first goes to the background, 1 while no counted
     * activity is started, and 2 once a counted activity resumes after that.
     */
    public static int foregroundState = 0;
    public static BrowserApplication instance = null;
    public static Context appContext = null;
    public static boolean isBrowserForeground = false;
    public static boolean isFirstOpen;
    public static boolean isUpdated = false;
    public static boolean isNetworkOk = false;
    public static boolean isPrivacyAccepted = false;
    public static boolean isWebViewReady = false;
    public static boolean nightMode = false;
    public static boolean isDownloading = false;
    public static boolean isDebug = false;
    public static boolean isAgreed = false;
    public static boolean isTablet = false;
    public static String versionName = null;
    public static int defaultMode = 2;
    public static boolean adblockEnabled = true;
    public static boolean inputFocused = false;
    public static boolean inputMode = false;
    public static boolean isProgressHidden = false;
    public static boolean isFullScreen = false;
    public static boolean isMarkingElement = false;
    public static boolean selectionMode = false;
    public static boolean interceptBack = false;
    public static boolean searchScreenVisible = false;
    public static boolean videoDisabled = false;
    public static boolean restoreDisabled = false;
    public static boolean adaptScreenOrientation = false;
    public static boolean hasUpdate = false;
    public static boolean fullscreenExit = false;
    public static boolean hasResumedOnce = false;
    public static boolean homeShown = false;
    public static boolean refreshHomePending = false;
    public static boolean initialized = false;
    public static boolean isVipUser = false;
    public static boolean statsEnabled = false;
    public static int toolbarMode = 0;
    public static int systemUiState = 0;
    public static float storageAvailable = 0.0f;
    public static String appName = null;
    /**
     * Every engine the adblock provider creates follows the ad-filter switch
     * (ConfigPreferences.isEnabledAbp). This runs after init has called setDisabledByDefault, so
     * the default only covers the time before creation.
     */
    public static final AdblockEngineProvider.EngineCreatedListener engineCreatedListener = engine -> engine.setEnabled(ConfigPreferences.isEnabledAbp(appContext));
    public static final AdblockEngineProvider.EngineDisposedListener engineDisposedListener = new AdblockEngineProvider.EngineDisposedListener() {
        @Override
        public void onAdblockEngineDisposed() {
        }
    };
    /**
     * Number of started activities, leaving out SplashActivity and UserAgreementActivity. It goes
     * up in onActivityStarted and down in onActivityStopped, and reaching 0 is the sign that the
     * app has gone to the background.
     */
    int startedCount = 0;
    /**
     * The "CONFIG" preferences. They are assigned as the last step of onCreate, so getPreferences
     * returns null until onCreate has finished.
     */
    private SharedPreferences preferences = null;
    /**
     * A "filetype" value that makes LocalReceiver rebuild the ad-filter engine instead of showing
     * a file dialog.
     */
    private final int reloadType = 5002;
    /**
     * Last counted activity that resumed. It is never reset here, so it keeps that activity after
     * it pauses or is destroyed.
     */
    private Activity currentActivity = null;
    public BrowserActivity browserActivity = null;

    public static SharedPreferences getPreferences() {
        return getInstance().preferences;
    }

    /**
     * Falls back to 0 when the package lookup fails, and that value is then compared with the
     * saved version code in onCreate.
     */
    private int getVersionCode() {
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static BrowserApplication getInstance() {
        return instance;
    }

    /**
     * Only calls initAdblock, which returns early while AdblockHelper is still initialized, so
     * LocalReceiver deinits it before calling this.
     */
    static void resetAdblock() {
        initAdblock();
    }

    /**
     * This is a case-sensitive substring test, so any model string that contains the capitals "MI"
     * matches.
     */
    private boolean isMiDevice() {
        return BrowserUtils.getDeviceModel().contains("MI");
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!(activity instanceof SplashActivity) && !(activity instanceof UserAgreementActivity)) {
                    // If the saved flag says permission was held but the storage permission check
                    // now fails, the whole process ends before this activity shows. Splash and
                    // agreement screens are exempt.
                    if (ConfigPreferences.isHavePermission(activity) && !BrowserUtils.hasStoragePermission(activity, PermissionUtils.storagePermissions)) {
                        System.exit(0);
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (!(activity instanceof SplashActivity) && !(activity instanceof UserAgreementActivity)) {
                    BrowserApplication.this.startedCount++;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (!(activity instanceof SplashActivity) && !(activity instanceof UserAgreementActivity)) {
                    BrowserApplication.this.currentActivity = activity;
                    // Moves from 1 (background) to 2 only; a first resume leaves 0 unchanged.
                    if (BrowserApplication.foregroundState == 1) {
                        BrowserApplication.foregroundState = 2;
                    }
                    String str = "app进入到前台_" + BrowserApplication.foregroundState;
                }
                // Runs for every resumed activity, splash included, so the flag is true only while
                // a BrowserActivity is the last one resumed.
                if (activity instanceof BrowserActivity) {
                    BrowserApplication.isBrowserForeground = true;
                } else {
                    BrowserApplication.isBrowserForeground = false;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!(activity instanceof SplashActivity) && !(activity instanceof UserAgreementActivity)) {
                    BrowserApplication.this.startedCount--;
                    // When the last counted activity stops, the code stops the package's process
                    // entry, stores the pause time, marks the app as backgrounded and drops the
                    // cached clipboard text.
                    if (BrowserApplication.this.startedCount == 0) {
                        ProcessManager.getInstance(BrowserApplication.getInstance()).stopProcess(activity.getPackageName());
                        ConfigPreferences.setPauseTimeNow(activity);
                        BrowserApplication.foregroundState = 1;
                        String str = "app退出到后台_" + BrowserApplication.foregroundState;
                        ClipboardCache.lastClipText = null;
                    }
                }
            }
        });
    }

    private static void initAdblock() {
        // Below API 21 nothing is set up and adblockProvider stays null.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        String str = "当前手机的架cpu架构" + Build.CPU_ABI;
        File libDir = appContext.getDir("libs", 0);
        File basePath = appContext.getDir("adblock", 0);
        // The library path is set before the existence checks, so HttpClient.soUrl holds this path
        // even when setup stops at the next check.
        HttpClient.soUrl = libDir.getAbsolutePath() + "/libadblockplus-jni.so";
        String adblockFilterPath = basePath.getAbsolutePath() + "/patterns.ini";
        // Both the native library in the "libs" dir and patterns.ini in the "adblock" dir must
        // already exist. This method does not create them and returns without initializing if
        // either one is absent.
        if (!new File(HttpClient.soUrl).exists() || !new File(adblockFilterPath).exists()) {
            return;
        }
        String basePathString = basePath.getAbsolutePath();
        if (!new File(basePathString).exists()) {
            new File(basePathString).mkdirs();
        }
        // prefs.json is copied from assets on every call that gets this far, even when the engine
        // is already initialized.
        AssetCopier.copyAssets(appContext, basePathString, "prefs.json");
        if (AdblockHelper.get().isInit()) {
            return;
        }
        // The empty map means no preloaded subscription resources are mapped.
        HashMap<String, Integer> preloadedSubscriptions = new HashMap<>();
        // The engine starts disabled. engineCreatedListener then sets it to match the saved
        // ad-filter switch once it is created.
        adblockProvider = AdblockHelper.get().init(appContext, basePathString, "ADBLOCK").preloadSubscriptions("ADBLOCK_PRELOAD", preloadedSubscriptions).addEngineCreatedListener(engineCreatedListener).addEngineDisposedListener(engineDisposedListener).setDisabledByDefault().getProvider();
        adblockProvider.retain(true);
    }

    private void configureAds() {
        // The ad SDK's access to running apps, app updates and the app list is turned off before
        // the privacy policy helper is initialized.
        MobadsPermissionSettings.setPermissionRunningApp(false);
        MobadsPermissionSettings.setPermissionAppUpdate(false);
        MobadsPermissionSettings.setPermissionAppList(false);
        PrivacyPolicyHelper.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // On Android 9 and later, WebView data directories cannot be shared between processes. The
        // process-name suffix gives each process its own directory, and it must be set before any
        // WebView is used in that process.
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = getProcessName();
            WebView.setDataDirectorySuffix(processName);
        }
        // Must happen in attachBaseContext so that classes in secondary dex files can be loaded by
        // the time onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        try {
            // Loading AsyncTask on the main thread binds its static handler to the main looper.
            // Failures in both preloads are ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable th) {
        }
        try {
            Class.forName("com.cy.browser.view.HistoryView");
        } catch (Throwable th2) {
        }
        int width = BrowserUtils.getScreenWidth(appContext);
        AppConfig.screenWidth = width;
        int height = BrowserUtils.getScreenHeight(appContext);
        AppConfig.screenHeight = height;
        // Anything that calls getInstance before this line, including the screen-size helpers
        // above, sees null.
        instance = this;
        // CookieSyncManager has to exist before cookie syncing is used, and the favicon database
        // is kept in the app-private "icons" dir.
        CookieSyncManager.createInstance(appContext);
        WebIconDatabase.getInstance().open(getDir("icons", 0).getPath());
        String version = Build.VERSION.RELEASE;
        int sdkVersion = BrowserUtils.getSdkVersion();
        // MemTotal is in kB, so 850000 is about 830 MB. A failed read returns 1000000 from
        // getTotalMemory, which does not count as low memory. Android 4.4.2, 4.4.4 on a model
        // containing "MI", or SDK 15 and lower are also marked low-end.
        if (getTotalMemory() < 850000 || version.equals("4.4.2") || (version.equals("4.4.4") && isMiDevice()) || sdkVersion <= 15) {
            ConfigPreferences.setVersionInt(appContext, false);
        }
        MetaDataReader reader = new MetaDataReader(this);
        Bundle metaData = reader.readBundle();
        // Bundle.getFloat gives 0 when "count" is missing, and that leads to the first
        // download-dir branch below.
        launchCount = metaData.getFloat("count");
        serverResult = metaData.getString("result");
        // A missing "result" becomes "" so the later path concatenation never starts with "null".
        if (TextUtils.isEmpty(serverResult)) {
            serverResult = "";
        }
        // count 0 forces download position 2 on every launch and uses storageRoot + brandName +
        // "/". Otherwise position 3 uses serverResult + downloadPath, and any other position uses
        // the brand folder.
        if (launchCount == 0.0f) {
            ConfigPreferences.setDownloadPosition(appContext, 2);
            AppConfig.downloadDir = AppConfig.storageRoot + AppConfig.brandName + File.separator;
        } else if (ConfigPreferences.getDownloadPosition(appContext) == 3) {
            AppConfig.downloadDir = serverResult + AppConfig.downloadPath;
        } else {
            AppConfig.downloadDir = AppConfig.storageRoot + AppConfig.brandName + File.separator;
        }
        int prefVersionCode = AppPreferences.getInstance().getVersionCode(this);
        int currentVersionCode = getVersionCode();
        // The stored version code is rewritten only when it differs from the installed one, for
        // example on the first launch after an upgrade.
        if (prefVersionCode != currentVersionCode) {
            AppPreferences.getInstance().saveVersionCode(this);
        }
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "MY_NEW_LIFEFORM" goes to LocalReceiver and "open_Html_Js" goes to
        // AdBroadCastfileReceiver. These local broadcasts reach only this process, and the
        // receivers are never unregistered here.
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("MY_NEW_LIFEFORM");
        IntentFilter htmlFilter = new IntentFilter();
        htmlFilter.addAction("open_Html_Js");
        LocalBroadcastManager.getInstance(this).registerReceiver(new AdBroadCastfileReceiver(), htmlFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(new LocalReceiver(), localFilter);
        registerLifecycleCallbacks();
        // The analytics SDK is always pre-initialized. Full init, together with the ad filter and
        // ad settings, runs only when AppConfigStore allows it.
        UMConfigure.preInit(this, getString(R.string.uemng_key), AppUtils.getUmengChannel(this));
        boolean privateStartCounts = AppConfigStore.isPrivateStartCounts(this);
        if (privateStartCounts) {
            initAnalytics();
        }
        // Glide stores its request under this id, which leaves View.setTag free for other code.
        com.bumptech.glide.request.target.ViewTarget.setTagId(R.id.glide_view_target_tag);
        preferences = getSharedPreferences("CONFIG", 0);
    }

    /**
     * Reads the first line of /proc/meminfo, for example "MemTotal:  3901234 kB", splits it on
     * whitespace and returns the second token, 3901234 (kB). An IOException gives 1000000.
     */
    public long getTotalMemory() {
        long initial_memory = 0;
        try (FileReader localFileReader = new FileReader("/proc/meminfo");
             BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192)) {
            String load = localBufferedReader.readLine();
            String[] arrayOfString = load.split("\\s+");
            initial_memory = Integer.valueOf(arrayOfString[1]).intValue();
            // The readers are closed when the try block exits.
            return initial_memory;
        } catch (IOException e) {
            return 1000000L;
        }
    }

    public boolean isNightMode() {
        return nightMode;
    }

    /**
     * The order is: ad filter, then ad SDK settings, then analytics init with device type 1
     * (phone). Because this method is public it can run again, and a repeated ad-filter setup
     * stops at its isInit check.
     */
    public void initAnalytics() {
        initAdblock();
        configureAds();
        UMConfigure.init(this, getString(R.string.uemng_key), AppUtils.getUmengChannel(this), 1, "");
    }

    public class LocalReceiver extends BroadcastReceiver {
        public LocalReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String filename = intent.getStringExtra("filename");
            String path = intent.getStringExtra("filepath");
            // A missing "filetype" extra reads as 0, which leads to the dialog branch.
            int type = intent.getIntExtra("filetype", 0);
            // For 5002 the engine is deinitialized first, because initAdblock returns early while
            // AdblockHelper is still initialized.
            if (type == BrowserApplication.this.reloadType) {
                if (AdblockHelper.get().isInit()) {
                    AdblockHelper.deinit();
                }
                BrowserApplication.resetAdblock();
            } else if (BrowserApplication.this.currentActivity != null && (BrowserApplication.this.currentActivity instanceof DownloadManagerActivity || BrowserApplication.this.currentActivity instanceof BrowserActivity)) {
                AppUtils.showDialog(BrowserApplication.this.currentActivity, filename, path, type);
            }
        }
    }

    public class AdBroadCastfileReceiver extends BroadcastReceiver {
        public AdBroadCastfileReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("filepath");
            Intent localIntent = new Intent(context, BrowserActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context.
            // FLAG_ACTIVITY_SINGLE_TOP, added below, lets a BrowserActivity already on top take
            // the file URL as a new intent.
            localIntent.addFlags(268435456);
            localIntent.putExtra("url", "file://" + path);
            localIntent.addFlags(536870912);
            AppUtils.startActivitySafely(context, localIntent);
        }
    }
}
