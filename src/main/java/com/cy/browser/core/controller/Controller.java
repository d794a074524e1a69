/*
 * Coordinates the browser activity: it owns the tab manager, the web bridge, the download and site
 * DAOs and the bound DownloadService, and it is the host that tabs, fragments and the main view
 * call back into, passing most of those calls on to mainView or the current tab. The constructor
 * opens both databases, binds the download service (whose connection resumes queued downloads),
 * registers the action, network and media receivers, and starts the home-site and weather loads;
 * onDestroy unbinds and unregisters them. mainView arrives later through setMainView, and the
 * deferred theme task and most callbacks dereference it, so it must be set before they run.
 * Network work runs in HttpClient2 callbacks or worker threads, and results that touch views
 * return through uiHandler messages. saveTabs writes the tab session to ConfigPreferences, and
 * handleLaunchIntent reads it back once.
 */
package com.cy.browser.core.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.DownloadManagerActivity;
import com.cy.browser.SetDefaultActivity;
import com.cy.browser.WebStateHelper;
import com.cy.browser.ZxingCaptureActivity;
import com.cy.browser.ads.RewardLoader;
import com.cy.browser.bridge.WebBridge;
import com.cy.browser.bridge.WebBridgeHelper;
import com.cy.browser.bridge.WebBridgeImpl;
import com.cy.browser.config.AppPreferences;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.entity.FolderEntity;
import com.cy.browser.entity.PageRecordEntity;
import com.cy.browser.entity.Weather;
import com.cy.browser.event.VideoTaskEvent;
import com.cy.browser.fragment.HomeFragment;
import com.cy.browser.fragment.WebFragment;
import com.cy.browser.listener.OnPageActionListener;
import com.cy.browser.share.UiHandler;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.DaoHolder;
import com.cy.browser.utils.FileHelper;
import com.cy.browser.utils.FileUtils;
import com.cy.browser.utils.LibraryUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.ServiceUtils;
import com.cy.browser.utils.WeChatAuthHelper;
import com.cy.browser.view.BottomMoreMenuBar;
import com.cy.browser.view.BrowserWebView;
import com.cy.browser.view.dialog.ConfirmDialog;
import com.cy.browser.view.mainlable.activity.LableActivity;
import com.cy.browser.webViewVideo.MyJzvdStd;
import com.cy.browser.yuedu.page.PageView;
import com.cy.browser.yuedu.service.ReadAloudService;
import com.tormetra.publiccode.bean.chapter.ChapterEntity;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.interfaces.BrowserCallback;
import com.tormetra.publiccode.net.http.HttpClient2;
import com.tormetra.publiccode.noveltranscode.FictionBean;
import com.tormetra.publiccode.noveltranscode.NovelTranscoder;
import com.tormetra.publiccode.noveltranscode.TranscodeFlags;
import com.tormetra.publiccode.utils.AdblockUtils;
import com.tormetra.publiccode.utils.PermissionHelper;
import com.tormetra.publiccode.view.BottomDialog;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.PermissionUtils;
import com.tormetra.publiccode.util.SearchUrlHandler;
import com.media.cache.model.VideoTaskItem;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.adblockplus.libadblockplus.R;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import download.core.data.db.DownloadDao;
import download.core.data.db.ResourceManager;
import nativelib.core.io.util.NativeLibInstaller;

/**
 * The interface methods below mostly forward one-to-one to mainView, the current tab or the tab
 * manager. The fields and private helpers carry the state those forwards share: the downloads
 * pipeline, the home site list, the weather data and the saved tab session.
 */
public class Controller implements BrowserDelegate,
        BrowserController,
        UiController,
        ControllerHost,
        FragmentHost,
        BrowserCallback,
        SystemHost,
        OnPageActionListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * DAO over the ad-block database. It holds the home-site labels and the page records written
     * by saveCurrentPage. It stays null when the database cannot be opened, and several places
     * recreate it later.
     */
    private AdBlockDao siteDao;
    /**
     * DAO for regular and video download records. It is shared through DaoHolder and replaced by
     * reloadDatabases and MediaMountReceiver, so code that caches it elsewhere may hold a stale
     * instance.
     */
    private DownloadDao downloadDao;
    private TabManager tabController;
    private PageView pageView;
    /**
     * siteId, siteUrl, siteTitle, siteImage and siteKey act as scratch storage for
     * readSitesFromPrefs; each row overwrites them, so they only hold the last row that parsed.
     */
    private int siteId;
    private String siteUrl, siteTitle, siteImage, siteKey;

    private BottomDialog downloadDialog;
    private MainView mainView;
    private Weather weatherInfo;
    /**
     * Created in the constructor with the tab manager; getWebBridge hands out this single
     * instance.
     */
    private WebBridge webBridge;
    /**
     * Set while a coalesced network broadcast is waiting on uiHandler; see postIntentCallback.
     */
    private boolean intentPending;
    /**
     * Stays null until onServiceConnected runs. startDownloadService, startDownloadTask,
     * pauseDownload and reloadDatabases call through it without a null check and rely on their
     * catch blocks or on callers checking first.
     */
    private DownloadService.DownloadBinder downloadBinder;
    private BrowserWebView currentWebView;
    private BottomDialog installDialog;
    /**
     * Height chosen for the download dialog: 213 dp on Wi-Fi, or 278 dp when the extra mobile-data
     * rows are shown.
     */
    private int dialogHeight;
    private boolean needsRefresh;
    /**
     * Backing list for the home site grid. appendSites only ever adds to it, so rebuilds clear it
     * first, and every build ends with the "添加" entry.
     */
    private ArrayList<FolderEntity> siteList = new ArrayList<>();
    /**
     * Latest intent handed to postIntentCallback; the queued callback reads this field rather than
     * the intent it was posted with, so only the newest broadcast is processed.
     */
    private Intent pendingIntent;
    /**
     * Set by the "collection_mini" broadcast and consumed in onResume, which resets the more menu
     * once.
     */
    private boolean collectionPending = false;
    private Activity activity;
    public String downloadDirName = "";
    /**
     * Re-entry guard for installApk; both of that method's exits reset it.
     */
    private boolean isInstalling = false;
    /**
     * Set by showDownloadConfirm when a record with the same file name already exists in the
     * download list; the confirm handlers read it.
     */
    private boolean downloadExists;
    /**
     * Set by the "com.popapkPlugin.down_app" broadcast. It lets a file name already in the
     * download list pass the duplicate check, and is cleared only when the check still blocks
     * because the file exists on disk.
     */
    private boolean forceDownload = false;
    private BottomDialog engineDialog;
    private MediaMountReceiver mediaReceiver;
    /**
     * true between onPause and onResume.
     */
    private boolean paused = false;
    private NetworkChangeReceiver networkReceiver;
    /**
     * 5002 is used as an activity and permission request code; 5003 and 5004 serve both as
     * uiHandler message codes and as request codes in onActivityResult and
     * onRequestPermissionsResult.
     */
    private final int REQUEST_LOCATION_PERMISSION = 5002;
    private final int MSG_BROADCAST_LABEL = 5003;
    private final int MSG_INSTALL_DONE = 5004;
    private final int MSG_REFRESH_UI = 5005;

    /**
     * The steps run in order: UI helpers first, then the DAOs, the tab manager, the bridge that
     * needs it, the service binding and the receivers. The async loads come last, once everything
     * they call back into exists.
     */
    public Controller(Activity activity) {
        this.activity = activity;
        UiHandler.init(this, activity);

        // Either database may come back null; a DAO is created only for a non-null one, so
        // DaoHolder may receive null here.
        SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();
        SQLiteDatabase download_db = ResourceManager.getInstance(this.activity).getDatabase();

        if (db != null) {
            this.siteDao = new AdBlockDao(db, BrowserApplication.appContext);
        }
        if (download_db != null) {
            this.downloadDao = new DownloadDao(download_db, BrowserApplication.appContext);
        }
        DaoHolder.setDownloadDao(downloadDao);

        // The tab manager must exist before WebBridgeImpl, which takes it as an argument.
        this.tabController = new TabManager(this);
        this.webBridge = new WebBridgeImpl(activity, this, tabController);
        WebBridgeHelper.init(this, this.activity);

        Intent intent = new Intent(BrowserApplication.appContext, DownloadService.class);
        // The binder cast sits inside try, so a binder of another type leaves downloadBinder null.
        // resumeDownloads still runs, and its own checks decide what it can do.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    downloadBinder = (DownloadService.DownloadBinder) service;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 在服务绑定成功后恢复下载
                resumeDownloads();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE creates the service if needed; the connection arrives asynchronously,
        // so downloadBinder is still null when the constructor returns.
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // The receivers registered here are all unregistered in onDestroy.
        registerReceivers(activity);

        // mainView is still null at this point. Routing the theme task through the decor view's
        // queue and then uiHandler runs applyTheme only after the constructor has returned, giving
        // setMainView time to run first.
        activity.getWindow().getDecorView()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.post(resetMainViewTask);
                    }
                });
        WeChatAuthHelper.getInstance().setController(this);
        // Loads the home sites synchronously from the DB and preferences, then starts the weather
        // refresh, which may start network callbacks.
        this.loadSiteList();
        this.refreshWeatherData();
        NovelTranscoder.init(this.activity);
        AppConfig.flagPending = false;
        // Sizes the shared 16:9 layout slot from the screen width; see computeLayoutSizes.
        computeLayoutSizes();
    }

    /**
     * The no-argument Handler binds to the creating thread's looper. Worker threads post here so
     * view work runs on that thread. Delayed messages are dropped by finishApp, which removes
     * every pending callback and message.
     */
    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Sent by checkFeedback after the feedback flag comes back.
                case 104:
                    mainView.refreshBottomBarState();
                    break;
                // Sent by parseWeatherJson. Home fragments are tagged "home" plus the owning tab's
                // hashCode, the lookup used throughout this class.
                case 1001:
                    HomeFragment fragment = (HomeFragment) ((FragmentActivity) activity)
                            .getSupportFragmentManager()
                            .findFragmentByTag("home" + getCurrentTab().hashCode());
                    if (fragment != null) {
                        fragment.updateHeader(weatherInfo);
                    }
                    break;
                // Expects a Bundle with string "json" and "index"; a non-numeric index makes
                // Integer.parseInt throw. JSONObject.quote turns the label JSON into a JS string
                // literal, so json {"a":1} with index "2" becomes buildLable("{\"a\":1}",2);
                case 100:
                    Bundle bundle2 = (Bundle) msg.obj;
                    String jsLable = bundle2.getString("json");
                    int position = Integer.parseInt(bundle2.getString("index"));
                    String code =
                            "buildLable(" + JSONObject.quote(jsLable) + "," + position + ");";

                    // Any failure to run the script, for example with no current tab, is ignored
                    // and the label update is dropped.
                    try {
                        getCurrentTab().webView.evaluateScript(code);
                    } catch (Exception ex) {

                    }
                    break;
                // Opens LableActivity for request 102; onActivityResult handles that code by
                // calling notifyHeaderChanged on the current home fragment.
                // overridePendingTransition(0, 0) suppresses the open animation.
                case 101:
                    Bundle bundle3 = (Bundle) msg.obj;
                    String index = bundle3.getString("index");
                    int size = bundle3.getInt("size");
                    Intent intent = new Intent(activity, LableActivity.class);
                    intent.putExtra("index", index);
                    intent.putExtra("size", size);
                    activity.startActivityForResult(intent, 102);
                    activity
                            .overridePendingTransition(0,
                                    0);
                    break;
                // Both codes send the same local broadcast. The install paths post MSG_REFRESH_UI
                // (ad-block rules) or MSG_BROADCAST_LABEL (native library) 300 ms after a
                // successful install.
                case MSG_BROADCAST_LABEL:
                case MSG_REFRESH_UI:
                    Intent it = new Intent("MY_NEW_LIFEFORM");
                    it.putExtra("filename", "");
                    it.putExtra("filepath", "");
                    it.putExtra("filetype", 5002);
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                            .getInstance(activity);
                    localBroadcastManager.sendBroadcast(it);
                    break;
                // Posted 1300 ms after an install, i.e. one second after the broadcast above, so
                // the current page reloads with the new rules or library.
                case MSG_INSTALL_DONE:
                    getCurrentTab().reload();
                    break;
                default:
                    break;
            }

        }
    };
    private Runnable resetMainViewTask = new Runnable() {
        @Override
        public void run() {
            mainView.applyTheme();
        }
    };
    protected ServiceConnection serviceConnection;
    /**
     * Registered with RECEIVER_NOT_EXPORTED in registerReceivers. The switch matches either the
     * package-prefixed suffix or the plain action string.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Our own broadcasts come as "<package>.quitFull" and "<package>.HideTitlBar", as
            // registered in registerReceivers.
            String ownPrefix = context.getPackageName() + ".";
            switch (action.startsWith(ownPrefix) ? action.substring(ownPrefix.length()) : action) {
                // Mode 1 of startDownloadService also inserts the entity into the download DB and
                // broadcasts refresh type 3.
                case "download_file_redownload_fast":
                    DownloadEntity downloadEntity = (DownloadEntity) intent.getSerializableExtra("downloadEntity");
                    startDownloadService(downloadEntity, true, 1);
                    break;
                // Routes through the normal download confirm dialog; forceDownload is set first so
                // an entry already in the download list does not block it.
                case "com.popapkPlugin.down_app":
                    String down_url = intent.getStringExtra("url");
                    if (down_url != null && !"".equals(down_url)) {
                        forceDownload = true;
                        startDownloadFromUrl(down_url);
                    }
                    break;
                // Leaves video fullscreen, restores the title and top bars and clears the URL
                // display, and records the exit in BrowserApplication.fullscreenExit.
                case "quitFull":
                    mainView.exitFullscreenIfNeeded();
                    mainView.setTitleBarVisible(View.VISIBLE);
                    WebStateHelper.pauseWeb(activity);
                    mainView.showTopBar();
                    BrowserApplication.fullscreenExit = true;
                    mainView.updateUrlDisplay(null);
                    break;
                // Only queues the record; nothing is started here. resumeDownloads and the network
                // receiver pick it up once Wi-Fi is connected. FileName is the last path segment,
                // e.g. ".../files/app.apk" gives "app.apk".
                case "com.popapk.update":
                    String apkUrl = intent.getStringExtra("url");
                    final DownloadEntity downEntity =
                            new DownloadEntity(apkUrl);
                    BrowserUtils.showToastDelayed(activity, "下载任务已创建，将在接入WIFI后下载", 3000L);
                    final Boolean isMobile = BrowserUtils
                            .isNetworkConnected(activity);
                    downEntity.FileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
                    // isNetworkConnected returns null when there is no network, so connectType is
                    // set to 1 whenever any network is present.
                    if (isMobile != null) {
                        downEntity.connectType =
                                1;
                    }
                    downloadDao.insertDownload(downEntity);
                    ConfigPreferences.setShowDownloadNotice(activity, true);
                    mainView.refreshBottomBarState();
                    break;
                case "collection_mini":
                    collectionPending = true;
                    break;
                // Asks every tab's home fragment to refresh, then tells the current one its header
                // changed, with index -1.
                case "com.tormetra.label.refresh.mini":
                    refreshHomeFragments();
                    HomeFragment fragment = (HomeFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                            .findFragmentByTag("home" + getCurrentTab().hashCode());
                    if (fragment != null) {
                        fragment.notifyHeaderChanged(-1);
                    }
                    break;
                // Falls through to default, which does nothing more.
                case "HideTitlBar":
                    mainView.hideTopBar();
                default:
                    break;
            }

        }
    };

    /**
     * Runs on every service connection. It also stamps AppConfig.lastUpdateTime, which
     * NetworkChangeReceiver needs before it handles anything. isWifi is null with no network, so
     * nothing changes offline.
     */
    private void resumeDownloads() {
        if (downloadDao == null) return;
        AppConfig.lastUpdateTime = System.currentTimeMillis();
        final Boolean isWifi = BrowserUtils
                .isNetworkConnected(activity);
        // Only unpaused records (ifPause == 0) restart, and only on Wi-Fi; on mobile data regular
        // downloads stay queued.
        ArrayList<DownloadEntity> downController = downloadDao.getDownloads(3);
        for (DownloadEntity entity : downController) {
            int pause = entity.ifPause;
            if (pause == 0 && isWifi != null) {
                if (isWifi) {
                    startDownloadService(entity, isWifi, 0);
                }
            }
        }
        // Unpaused video tasks restart on Wi-Fi. On a non-Wi-Fi connection they are marked state 7
        // and saved instead of being started.
        ArrayList<VideoTaskItem> items = downloadDao.getVideoTasks();
        for (VideoTaskItem item : items) {
            int pause = item.getIfPause();
            if (pause == 0) {
                if (isWifi != null && isWifi) {
                    resumeVideoTask(item, isWifi);
                } else if (isWifi != null) {
                    item.setTaskState(7);
                    downloadDao.updateTask(item);
                }
            }
        }
    }

    /**
     * Successful responses are cached with an expiry 600,000 ms (10 minutes) ahead, and
     * refreshWeatherData reuses the cache until then. When autoSave is set, the merged response is
     * stored as the current city whether or not it reported success.
     */
    private void handleWeatherResponse(final String cityStr, final boolean autoSave,
            final String resp) {
        try {
            String weather = BrowserUtils.appendCurrentArea(resp, cityStr);

            if (weather.contains("\"status\":\"success\"")) {
                parseWeatherJson(weather);
                long time = System.currentTimeMillis();
                ConfigPreferences.setString(activity, "weather_json", weather);
                ConfigPreferences.setWeatherTime(activity, time + 600_000L);
            }
            if (autoSave) {
                ConfigPreferences.setCurrentCity(activity, weather);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows RewardLoader in mode 2 with a callback that overrides nothing. onResume calls it just
     * before restarting the app after a long absence.
     */
    private void requestStoragePermission() {

        RewardLoader.showWithCallback(activity, activity, 2,
                new RewardLoader.RewardCallback() {
                });
    }

    /**
     * Runs on the worker thread started by updateAdblockRules, so the 3 s sleeps do not block the
     * UI. It makes up to three attempts; each deletes any leftover archive, downloads abprules.zip
     * from the configured domain, unzips it into path, deletes the archive and reloads the rules.
     */
    private void downloadAdblockRules(String path, Context context) {
        if (activity == null) {
            return;
        }
        boolean downloadSuccess = false;
        int retryCount = 0;
        while (!downloadSuccess && retryCount < 3) {
            retryCount++;

            String url = AppPreferences.getInstance().getValidDomain() + "/abprules.zip";
            String msg = "开始下载: " + url;

            // Deleting first means a partial archive from an earlier failed attempt is never
            // unzipped.
            File saveFile = new File(path + "/abprules.zip");
            if (saveFile.exists()) saveFile.delete();

            try {
                URL downloadUrl = new URL(url);
                URLConnection conn = downloadUrl.openConnection();
                FileUtils.writeStreamToFile(saveFile.getPath(), conn.getInputStream());
                msg = "下载中1 " + saveFile;
                msg = "下载1 " + saveFile;
                msg = "下载2 " + path;
                FileUtils.unzip(saveFile, path + "/",
                        null);
                saveFile.delete();
                AdblockUtils.reloadRules(context);
                downloadSuccess = true;
                // On success the UI broadcast follows in 300 ms and the current page reloads in
                // 1300 ms.
                uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_UI, 300);
                uiHandler.sendEmptyMessageDelayed(MSG_INSTALL_DONE, 1300);
            } catch (Exception e) {
                msg = "下载报错: " + e.toString();
                e.printStackTrace();
                // Attempts one and two wait 3 s and retry. The third failure reports the error
                // message to the report URL built by SearchUrlHandler. If the exception has no
                // message, URLEncoder.encode throws and the report is skipped.
                if (retryCount < 3) {
                    try {
                        Thread.sleep(3000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        String backURL = SearchUrlHandler
                                .buildReportUrl(context,
                                        "inifiledownloaderror");
                        backURL = backURL + "&errormessage=" +
                                URLEncoder.encode(e.getMessage(), "utf-8");
                        HttpClient2.getString(context,
                                backURL);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Last link in the city lookup chain: fetchIpLocation, then fetchCityFromSohu, then
     * fetchSitesConfig. Each link stores a non-empty result as the current city or falls through
     * to the next.
     */
    private void handleCityFailure(String error) {
        fetchSitesConfig();
    }

    /**
     * Builds the home site list in three cases. If the DB is empty and preferences have sites,
     * they are inserted and re-read. If both are empty, the built-in defaults are used without
     * saving them. If the DB is not empty, each preference row updates its DB label by site id.
     * The result is appended to siteList, so callers clear the list before a full rebuild.
     */
    private void loadSiteList() {

        if (siteDao == null) {
            SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();
            this.siteDao = new AdBlockDao(db, BrowserApplication.appContext);
        }
        if (siteDao == null) return;
        ArrayList<FolderEntity> dbData = siteDao.getPosition3Labels();
        ArrayList<FolderEntity> jsonData = readSitesFromPrefs();
        String str = dbData.size() + "_" + jsonData.size();

        if (dbData.size() == 0) {
            if (jsonData.size() > 0) {
                siteDao.insertFolders(jsonData);
                dbData = siteDao.getPosition3Labels();
            } else {
                // Parallel arrays matched by index: siteid, url, title, key and img.
                // parseDefaultSites takes the title array's length and pairs the other arrays by
                // position.
                String baiduDefaultSite =
                        "{\"siteid\":[\"260\",\"265\",\"588\",\"603\",\"574\",\"589\",\"606\",\"636\",\"593\",\"486\",\"105\",\"587\",\"463\",\"348\",\"577\",\"664\",\"580\",\"484\",\"483\"],\"url\":[\"https://m.baidu.com/\",\"https://wap.sogou.com/?bid=YOUR_PARTNER_ID\",\"http://m.sohu.com/\",\"https://xw.qq.com/index.htm\",\"https://news.sina.cn\",\"http://3g.163.com/\",\"http://i.ifeng.com/\",\"http://nav.portal.example/websites/newwebsites.aspx\",\"http://wap.eastmoney.com/\",\"https://www.tmall.com/\",\"http://jump.luna.58.com/i/28xs\",\"https://m.autohome.com.cn/\",\"http://m.jd.com/\",\"http://m.iqiyi.com\",\"https://sports.sina.cn\",\"http://m.budejie.com/\",\"https://m.suning.com/\",\"http://i.meituan.com/\",\"http://www.amazon.cn/\"],\"title\":[\"百度\",\"搜狗\",\"搜狐\",\"腾讯\",\"新浪\",\"网易\",\"凤凰网\",\"网址全\",\"东财\",\"天猫\",\"同城\",\"车之家\",\"京东\",\"爱奇艺\",\"体育\",\"呜笑话\",\"苏宁\",\"美团\",\"亚马逊\"],\"key\":[\"baidu\",\"sina\",\"qq\",\"sohu\",\"163\",\"ifeng\",\"youku\",\"iqiyi\",\"tmall\",\"jd\",\"vip\",\"caipiao\",\"tuniu\",\"58\",\"dongcai\",\"dongman\",\"chuanqi\",\"koudaiyao\",\"pata\"],\"img\":[\"20180919200659_4228\",\"20180919175232_5820\",\"20180919200840_3841\",\"20180919201534_5506\",\"20180919201704_11086\",\"20180919202002_5967\",\"20180919202042_7247\",\"20180919202130_1999\",\"20180919202202_3458\",\"tmall\",\"20180919202328_8584\",\"20180919202418_2401\",\"20180919202505_1980\",\"20180919202532_4200\",\"20180919202619_18889\",\"20180919202651_1750\",\"suning\",\"meituan\",\"amazon\"]}";

                dbData.addAll(parseDefaultSites(baiduDefaultSite));
            }
        } else // dbData.size() > 0
        {
            if (jsonData.size() > 0) {
                // The loop stops at the first non-null title, so dbTitleList is empty only when
                // every DB row has a null title, and only then are the preference updates skipped.
                List<String> dbTitleList = new ArrayList<>();
                for (int k = 0; k < dbData.size(); k++) {
                    if (dbData.get(k).getTitle() != null) {
                        dbTitleList.add(dbData.get(k).getTitle());
                        break;
                    }
                }
                if (dbTitleList.size() > 0) {
                    for (int i = 0; i < jsonData.size(); i++) {

                        String url = jsonData.get(i).getUrl();
                        String key = jsonData.get(i).getSummary();
                        String image = jsonData.get(i).getTag();
                        String title = jsonData.get(i).getTitle();
                        int siteId = jsonData.get(i).getParentId();
                        siteDao.updateLabel(title, url, image, key, siteId);
                    }
                    dbData = siteDao.getPosition3Labels();
                }
            }
        }
        appendSites(dbData);
    }

    /**
     * Zips five JSON arrays from AppPreferences into FolderEntity rows, with the title array
     * setting the length. A row missing from a shorter array throws JSONException and is skipped,
     * but its index is still used as the position. The id array is optional and defaults each id
     * to 0.
     */
    private ArrayList<FolderEntity> readSitesFromPrefs() {
        ArrayList<FolderEntity> result = new ArrayList<>();
        JSONArray titleArray = AppPreferences.getInstance()
                .getCachedList();
        JSONArray urlArray = AppPreferences.getInstance().getExtraWhitelist();
        JSONArray imageArray = AppPreferences.getInstance().getWhitelist();
        JSONArray keyArray = AppPreferences.getInstance().getBlacklist();
        JSONArray idArray = AppPreferences.getInstance().getExtraBlacklist();
        if (titleArray != null && urlArray != null && imageArray != null &&
                keyArray != null) {
            for (int i = 0; i < titleArray.length(); i++) {
                FolderEntity nav = new FolderEntity();
                nav.setPosition(i);

                try {
                    siteUrl = (String) urlArray.get(i);
                    siteTitle = (String) titleArray.get(i);
                    siteImage = (String) imageArray.get(i);
                    siteKey = (String) keyArray.get(i);
                    siteId = idArray != null ? idArray.getInt(i) : 0;
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                nav.setUrl(siteUrl);
                // truncateText may return null, and then the untruncated title is kept.
                nav.setTitle(
                        BrowserUtils.truncateText(siteTitle) == null ?
                                siteTitle :
                                BrowserUtils.truncateText(siteTitle));
                nav.setTag(siteImage);
                nav.setSummary(siteKey);
                nav.setSortOrder(0);
                nav.setParentId(siteId);
                result.add(nav);
            }
        }
        return result;
    }

    /**
     * Starts or resumes one download through the bound service. A service that is not running gets
     * the task and is then started, as a foreground service on O and later. A running but idle
     * service gets the task added. A busy service resumes the task if it is already active and
     * otherwise adds it. If downloadBinder is still null, the call ends in the catch with the
     * failure toast.
     */
    private void startDownloadService(DownloadEntity downloadEntity, Boolean isWifi, int mode) {
        try {
            if (activity == null) return;
            //启动服务
            if (!ServiceUtils.isServiceRunning(activity,
                    DownloadService.class.getName())) {
                downloadBinder.getService().addTask(downloadEntity, activity);
                Intent intent = new Intent(activity.getApplicationContext(),
                        DownloadService.class);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build
                        .VERSION_CODES.O) {
                    activity.startForegroundService(intent);
                } else {
                    activity.startService(intent);
                }
            } else {

                if (!downloadBinder.getService().isDownloading()) {
                    downloadBinder.getService().addTask(downloadEntity, activity);
                } else {

                    if (downloadBinder.getService().isTaskActive(
                            downloadEntity)) {
                        downloadBinder.getService()
                                .resumeTask(downloadEntity, activity);
                    } else {
                        downloadBinder.getService().addTask(downloadEntity, activity);
                    }
                }

            }

            // Mode 0 announces refresh type 1. Mode 1 inserts the record and announces type 3.
            // Other modes send nothing.
            if (mode == 0) {
                sendDownloadBroadcast(downloadEntity, 1);
            } else if (mode == 1) {
                downloadDao.insertDownload(downloadEntity);
                sendDownloadBroadcast(downloadEntity, 3);
            }

            // downloadType 2 entries skip the bottom-bar refresh; every entry's paused state and
            // network flag are written back to the DAO.
            if (downloadEntity.downloadType != 2) mainView.refreshBottomBarState();
            downloadDao.updateState(downloadEntity.ifPause,
                    downloadEntity.Url, isWifi);
        } catch (Exception e) {
            e.printStackTrace();
            if (activity != null)
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT)
                        .show();
        }
    }

    /**
     * Three receivers: the app-action receiver, registered non-exported; a connectivity receiver;
     * and a media receiver. A failure anywhere leaves the later receivers unregistered.
     */
    private void registerReceivers(Context context) {

        try {
            String PACKAGENAME = context.getPackageName();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.popapkPlugin.down_app");
            intentFilter.addAction("com.popapk.update");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            intentFilter.addAction("collection_mini");
            intentFilter.addAction("download_file_redownload_fast");
            intentFilter.addAction(PACKAGENAME + ".quitFull");
            intentFilter.addAction("com.tormetra.label.refresh.mini");
            intentFilter.addAction(PACKAGENAME + ".HideTitlBar");
            ContextCompat.registerReceiver(context, actionReceiver, intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);

            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter2.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkReceiver =
                    new NetworkChangeReceiver();
            context.registerReceiver(networkReceiver, intentFilter2);
            IntentFilter intentFilter3 = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter3.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            intentFilter3.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            intentFilter3.addAction(Intent.ACTION_MEDIA_REMOVED);
            intentFilter3.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter3.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);

            // Media mount broadcasts carry a file: URI; a filter without this data scheme would
            // not match them.
            intentFilter3.addDataScheme("file");
            mediaReceiver =
                    new MediaMountReceiver();
            context.registerReceiver(mediaReceiver, intentFilter3);
        } catch (Exception e) {

        }
    }

    /**
     * Empty or null results are ignored, so a failed type=1919 request leaves the stored city as
     * it was.
     */
    private void applyCity(String city) {
        if (!TextUtils.isEmpty(city)) {
            ConfigPreferences.setCurrentCity(activity, city);
        }
    }

    /**
     * Unlike loadUrl, this sends no headers and does not update the progress display.
     */
    private void loadUrlInTab(Tab tab, String url) {
        tab.loadUrl(url, null);
    }

    private void onIpLookupError(String errorObj) {
        fetchCityFromSohu();
    }

    /**
     * Reserves a 16:9 slot 30 dp narrower than the screen. With screenWidth 1080 and 30 dp equal
     * to 90 px, width is 990 and height 990*9/16 = 556. A screen width not yet known gives a
     * non-positive height, and the old values are kept.
     */
    private void computeLayoutSizes() {
        int width =
                AppConfig.screenWidth - BrowserUtils.dpToPx(30);
        int height = width * 9 / 16;
        if (height > 0) {
            AppConfig.layoutHeight = height;
            AppConfig.layoutWidth = width;
        }
    }

    /**
     * Full-width bottom dialog offering to install an already downloaded APK. The icon and label
     * come from the archive file when they can be read. Both buttons dismiss the dialog and clear
     * the field, and install hands the file to FileHelper.openApk.
     */
    private void showApkInstallDialog(File apk) {
        this.installDialog =
                new BottomDialog(this.activity,
                        R.style.MyDialogStyle);
        this.installDialog.setCancelable(false);//点返回键和空白区域是否能够取消
        this.installDialog.show();
        Window window = this.installDialog.getWindow();
        Display d = this.activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (d.getWidth() * 1.0);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.apk_download);

        Drawable drawable = FileHelper.getIconDrawable(this.activity, apk.getPath());
        String packageName = FileHelper.getPackageLabel(this.activity, apk.getPath());

        TextView textView = window.findViewById(R.id.title);
        ImageView image = window.findViewById(R.id.image);

        if (drawable != null) image.setImageDrawable(drawable);
        if (packageName != null) textView.setText(packageName);

        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                installDialog.dismiss();
                installDialog = null;
            }
        });

        window.findViewById(R.id.apk_install_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FileHelper.openApk(activity, apk);
                installDialog.dismiss();
                installDialog = null;
            }
        });

        // In night mode ("browser_model" == "night") an overlay with the fixed background colour
        // is added over the dialog's decor view.
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setBackgroundColor(Color.parseColor(
                "#B3141416"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        ViewGroup content = (ViewGroup) window.getDecorView();
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(activity);
        String readModel = "";
        readModel = sp.getString("browser_model", "day");
        if (readModel.equals("night")) content.addView(relativeLayout, lp);
    }

    /**
     * Passes the newest pendingIntent, not the intent originally posted, and then allows the next
     * broadcast to schedule again.
     */
    private void runIntentCallback(IntentCallback action) {
        action.accept(pendingIntent);
        intentPending = false;
    }

    /**
     * Reads the first entry of "results" and the first entry of its "weather_data". currentArea
     * falls back to currentCity when absent or empty. The temperature string is stored in wind and
     * the date string in wendu. A new Weather object is assigned before parsing, so on a JSON
     * error getWeatherInfo returns an empty object.
     */
    private void parseWeatherJson(String json) {
        try {
            this.weatherInfo = new Weather();
            JSONObject rootObj = new JSONObject(json);
            JSONArray resultsArray = rootObj.optJSONArray("results");
            JSONObject resultsObj = resultsArray.optJSONObject(0);
            String currentCity = resultsObj.optString("currentCity");
            String currentArea = rootObj.optString("currentArea");
            if (currentArea == null || currentArea.isEmpty()) {
                currentArea = currentCity;
            }
            int pm25 = resultsObj.optInt("pm25");
            JSONArray weatherArray = resultsObj.optJSONArray("weather_data");
            JSONObject weathObj = weatherArray.optJSONObject(0);
            String date = weathObj.optString("date");
            String weather = weathObj.optString("weather");
            String dayicon = weathObj.optString("dayPictureUrl");
            String nightIcon = weathObj.optString("nightPictureUrl");
            String temperature = weathObj.optString("temperature");
            this.weatherInfo.wind = temperature;
            this.weatherInfo.area = currentArea;
            this.weatherInfo.city = currentCity;
            this.weatherInfo.pm = pm25;
            this.weatherInfo.wendu = date;
            this.weatherInfo.weather = weather;
            this.weatherInfo.picDay = dayicon;
            this.weatherInfo.picNight = nightIcon;
            // Message 1001 pushes the new data into the current tab's home fragment header on the
            // UI thread.
            uiHandler.sendEmptyMessage(1001);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the tab manager has no tabs (index -1). It restores the saved session if
     * restore is enabled and the saved tab count matches, otherwise it opens one fresh tab. It
     * then loads any URL the launch intent carries and sets the search-engine label.
     */
    private void handleLaunchIntent(Intent intent) {
        if (tabController.getCurrentIndex() == -1) {
            if (ConfigPreferences.getLaunchState(activity) == 0 && ConfigPreferences.isRestoreWebView(activity)) {
                String sessionUrls = ConfigPreferences.getWebUrls(activity);
                // saveTabs writes "^url1^url2...", so the leading caret is dropped before
                // splitting; "^a^b" gives ["a", "b"].
                String[] tabArray = sessionUrls.substring(1).split("\\^");
                if (ConfigPreferences.isCanRestore(activity) && tabArray.length == ConfigPreferences.getTabCount(activity)) {
                    for (int i = 0; i < tabArray.length; i++) {
                        String tabUrl = tabArray[i];
                        if (ConfigPreferences.getCurrentPosition(activity) == i) {
                            ConfigPreferences.setCurrentPosition(activity, i);
                            Tab background = openNewTab();
                            if (tabUrl != null && !tabUrl.equals("null") && !tabUrl.equals("") && !tabUrl.startsWith("file://")) {
                                background.loadUrl(tabUrl, null);
                            }
                        } else if (tabUrl != null && !tabUrl.equals("null") && !tabUrl.equals("")) {
                            restoreTab(tabUrl);
                        }
                    }
                    ConfigPreferences.setTabCount(activity, tabArray.length);
                } else {
                    openNewTab();
                    ConfigPreferences.setCurrentPosition(activity, 0);
                    ConfigPreferences.setTabCount(activity, 1);
                }
            } else {
                openNewTab();
                ConfigPreferences.setCurrentPosition(activity, 0);
                ConfigPreferences.setTabCount(activity, 1);
            }
            SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();

            if (db != null) {
                siteDao = new AdBlockDao(db, BrowserApplication.appContext);
            }

            // A "url" extra wins over the intent's data URI; the push-news report is sent before
            // the page loads.
            if (intent != null) {
                String startUrl = intent.getStringExtra("url");
                if (startUrl != null) {
                    handlePushNews(startUrl);
                    Tab waitTab = tabController.getCurrentTab();
                    waitTab.loadUrl(startUrl, null);
                } else {
                    String startUrl2 = intent.getDataString();
                    if (startUrl2 != null) {
                        tabController.getCurrentTab().loadUrl(startUrl2, null);
                    }
                }
            }

        }
        // Clearing canRestore means one saved session is restored at most once; saveTabs sets it
        // again.
        ConfigPreferences.setCanRestore(activity, false);
        if (AppPreferences.getInstance()
                .getDefaultSearchUrl(activity).contains("baidu.com")) {
            mainView.setSearchEngine("百度");
        } else {
            mainView.setSearchEngine("搜狗");
        }
    }

    /**
     * Same three-attempt loop as downloadAdblockRules, but the archive must also match md5HexStr.
     * A mismatch on attempt one or two waits 3 s and retries; the third reports a fixed failure
     * message. On success it unzips into dir, installs from fullSofile into dirFile and posts the
     * broadcast (300 ms) and reload (1300 ms) messages.
     */
    private void downloadSoFile(String soname, String dir, String md5HexStr, String fullSofile,
            File dirFile, Context context) {
        if (activity == null) {
            return;
        }
        boolean downloadSuccess = false;
        int retryCount = 0;
        while (!downloadSuccess && retryCount < 3) {

            retryCount++;

            String protocol = "https://cdn.host.example/so/";
            String url = protocol + soname + ".zip";
            String msg = "开始下载: " + url;

            File saveFile = new File(dir + soname + ".zip");
            if (saveFile.exists()) saveFile.delete();

            try {
                URL downloadUrl = new URL(url);
                URLConnection conn = downloadUrl.openConnection();
                FileUtils.writeStreamToFile(saveFile.getPath(), conn.getInputStream());
                String md5 = AppUtils.getFileMd5(saveFile);
                if (md5.equals(md5HexStr)) {
                    FileUtils.unzip(saveFile, dir,
                            null);
                    NativeLibInstaller.install(new File(fullSofile), dirFile);
                    downloadSuccess = true;
                    uiHandler.sendEmptyMessageDelayed(MSG_BROADCAST_LABEL, 300);
                    uiHandler.sendEmptyMessageDelayed(MSG_INSTALL_DONE, 1300);
                } else if (retryCount < 3) {
                    try {
                        Thread.sleep(3000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        String backURL = SearchUrlHandler
                                .buildReportUrl(context,
                                        "sofiledownloaderror");
                        backURL = backURL + "&errormessage=下载失败";
                        HttpClient2.getString(context,
                                backURL);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (retryCount < 3) {
                    try {
                        Thread.sleep(3000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        String backURL = SearchUrlHandler
                                .buildReportUrl(context,
                                        "sofiledownloaderror");
                        backURL = backURL + "&errormessage=" +
                                URLEncoder.encode(e.getMessage(), "utf-8");
                        HttpClient2.getString(context,
                                backURL);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Second link of the city chain: an empty reply moves on to fetchSitesConfig, otherwise the
     * raw reply is stored as the current city.
     */
    private void onCityLoaded(String result) {
        if (TextUtils.isEmpty(result)) {
            fetchSitesConfig();
            return;
        }
        ConfigPreferences.setCurrentCity(activity, result);
    }

    /**
     * Reuses the cached weather JSON until its expiry time. Otherwise it requests type=19 data for
     * the chosen city, also starting the IP city lookup, or with no chosen city lets the server
     * pick and saves the reply as the city.
     */
    private void refreshWeatherData() {
        String cityCode = ConfigPreferences.getCurrentChoiceCity(activity);
        long currentTime = System.currentTimeMillis();
        long expireTime = ConfigPreferences.getWeatherTime(activity);

        if (currentTime < expireTime) {
            String weather = ConfigPreferences.getStringForKey(activity, "weather_json");
            parseWeatherJson(weather);
        } else {
            if (!cityCode.isEmpty()) {
                String baseUrl = AppPreferences.getInstance().getValidDomain();
                String cityUrl = baseUrl + "/AppSettings.ashx?type=19";

                // A choice of the form "area,city" is split, and "areaX,cityY" gives
                // &city=cityY&area=areaX with areaX as the display string.
                if (cityCode.contains(",")) {
                    String[] cityInfo = cityCode.split(",");
                    cityUrl = cityUrl + "&city=" + cityInfo[1] + "&area=" + cityInfo[0];
                    cityCode = cityInfo[0];
                } else {
                    cityUrl = cityUrl + "&city=" + cityCode;
                }
                fetchWeather(cityUrl, cityCode, false);
                fetchIpLocation();
            } else {
                String cityUrl = AppPreferences.getInstance().getValidDomain()
                        + "/AppSettings.ashx?type=19";
                fetchWeather(cityUrl, "", true);
            }
        }
    }

    /**
     * First link of the city chain: an empty reply or an error moves on to fetchCityFromSohu.
     */
    private void onIpLoaded(String result) {
        if (TextUtils.isEmpty(result)) {
            fetchCityFromSohu();
            return;
        }
        ConfigPreferences.setCurrentCity(activity, result);
    }

    /**
     * a goes to createNewTab, b attaches and selects the new tab, and c suppresses the toast when
     * the tab manager refuses a new tab. Returns null in that case.
     */
    private Tab createTab(boolean a, boolean b, boolean c) {
        Tab tab = null;
        if (tabController.canCreateTab()) {
            tab = tabController.createNewTab(a);
            if (b) {
                attachTab(tab);
            }
        } else if (!c) {
            mainView.showNoNetworkToast();
        }
        return tab;
    }

    /**
     * Starts the video task through VideoDownloadManager; failures are printed and the task is
     * left as it was.
     */
    private void resumeVideoTask(VideoTaskItem item, Boolean isWifi) {
        try {
            com.media.cache.VideoDownloadManager.getInstance().startTask(item);
            mainView.refreshBottomBarState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds entities from the parallel arrays, using each site id as both parent id and sort
     * order. A missing title array throws, the catch returns whatever was built, and since the
     * title array is read before the loop that is an empty list.
     */
    private List<FolderEntity> parseDefaultSites(String json) {
        List<FolderEntity> navList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray ls = obj.optJSONArray("title");
            JSONArray lu = obj.optJSONArray("url");
            JSONArray li = obj.optJSONArray("img");
            JSONArray lk = obj.optJSONArray("key");
            JSONArray ld = obj.optJSONArray("siteid");
            for (int i = 0; i < ls.length(); i++) {
                FolderEntity nav = new FolderEntity();
                nav.setTitle(ls.optString(i));
                nav.setUrl(lu.optString(i));
                nav.setTag(li.optString(i));
                nav.setSummary(lk.optString(i));
                nav.setParentId(ld.optInt(i));
                nav.setSortOrder(ld.optInt(i));
                navList.add(nav);
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
        return navList;
    }

    /**
     * Hands a user-confirmed download to the service. The task is added through the binder first;
     * if the service is not running it is rebound and started, as a foreground service on O and
     * later. With autoRefresh the dialog container hides, and for non-type-2 entries the download
     * notice is flagged and the bottom bar refreshed.
     */
    private void startDownloadTask(DownloadEntity downloadEntity, boolean autoRefresh) {
        try {
            if (activity == null) {
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (autoRefresh) mainView.hideDialogContainer();
            // isNetworkConnected is true on Wi-Fi, false on another network and null offline; true
            // gives connectType 0 and false gives 1, and null leaves the field unchanged.
            Boolean isMobile = BrowserUtils
                    .isNetworkConnected(activity);
            if (isMobile != null) {
                downloadEntity.connectType =
                        isMobile ? 0 : 1;
            }
            downloadBinder.getService().addTask(downloadEntity, activity);
            if (!ServiceUtils.isServiceRunning(activity.getApplicationContext(),
                    DownloadService.class.getName())) {
                Intent intent = new Intent(activity.getApplicationContext(),
                        DownloadService.class);
                activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build
                        .VERSION_CODES.O) {
                    activity.startForegroundService(intent);
                } else {
                    activity.startService(intent);
                }
            }

            if (downloadEntity.downloadType != 2 && autoRefresh) {
                ConfigPreferences.setShowDownloadNotice(activity, true);
                mainView.refreshBottomBarState();
            }
        } catch (Exception e) {
            if (activity != null) {
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();

            }
        }
    }

    private void restoreTab(String url) {
        tabController.createTabWithUrl(url);
    }

    /**
     * Shows the bottom download dialog for a URL the page started downloading. It needs a network,
     * no download dialog already showing, the download DAO and a live activity. The file name
     * comes from the URL and Content-Disposition and is checked against getDownloads(0) records
     * with the same FileName.
     */
    private void showDownloadConfirm(String rawUrl, String userAgent, String contentDisposition,
            String mimeType, long size) {
        if (BrowserUtils.isNetworkConnected(activity) == null) {
            Activity context = activity;
            Toast.makeText(context, context.getString(R.string.download_no_network), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (isDownloadDialogShowing()) return;
        onSearchBar();
        if (activity == null) return;

        Boolean isWifi = BrowserUtils.isNetworkConnected(getActivity());
        this.downloadDialog =
                new BottomDialog(this.activity
                        , R.style.MyDialogStyle);

        this.downloadDialog
                .setCancelable(false);//点返回键和空白区域是否能够取消
        // These guards run after the dialog is created but before it is shown, so a return here
        // leaves it unshown and isDownloadDialogShowing false.
        if (isWifi == null || downloadDao == null || activity == null) return;
        if (activity.isFinishing()) return;
        this.downloadDialog.show();
        PermissionHelper.prepare(activity);
        Window window = downloadDialog.getWindow();
        Display d = this.activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (d.getWidth() * 1.0);
        this.dialogHeight =
                isWifi ? BrowserUtils.dpToPx(213) : BrowserUtils.dpToPx(278);

        params.height = dialogHeight;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_download);
        window.setWindowAnimations(R.style.mystyle);

        TextView filename_view = window.findViewById(R.id.filename);
        TextView file_size = window.findViewById(R.id.file_size);
        TextView tip_textview = window.findViewById(R.id.file_tip);
        RelativeLayout relativeLayout = window.findViewById(R.id.file_size2);
        Button download_cancel_button = window.findViewById(R.id.download_cancel);
        Button download_confirm_button = window
                .findViewById(R.id.download_confirm);
        TextView download_confirm_button2 = window
                .findViewById(R.id.download_confirm2);
        download_confirm_button2
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadDialog.cancel();
                        getCurrentTab().stopLoading();
                    }
                });

        String fileSizeStr = null;
        // A non-positive size shows "未知" and the mobile-data tip leaves out the traffic estimate;
        // otherwise the tip names the formatted size.
        if (size <= 0) {
            fileSizeStr = "未知";
        } else {
            fileSizeStr = BrowserUtils.formatSize(size);
        }
        if (fileSizeStr != null) {
            file_size.setText(fileSizeStr);
            String before = "";
            if (fileSizeStr.equals("未知")) {
                before = "";
            } else {
                before = "下载会耗费" + fileSizeStr + "流量，";
            }
            tip_textview.setText("当前为非WIFI网络，" + before + "确认下载吗？");
        }
        final Uri uri =
                Uri.parse(rawUrl);
        final DownloadEntity downloadEntity =
                new DownloadEntity(uri
                        .toString());
        downloadEntity.downloadType = 0;
        String filenameStr = "";
        filenameStr = AppUtils.getFileNameFromUrl(rawUrl,
                contentDisposition);
        filename_view.setText(filenameStr);
        downloadEntity.FileName = filenameStr;
        ArrayList<DownloadEntity> alreadDownList = downloadDao.getDownloads(0);
        downloadExists = false;
        for (int i = 0; i < alreadDownList.size(); i++) {
            if (alreadDownList.get(i).FileName
                    .equals(downloadEntity.FileName)) {
                downloadExists = true;
                break;
            }
        }
        // On Wi-Fi the size row and the second button are hidden, and cancel just closes the
        // dialog and stops the page load.
        if (isWifi) {
            relativeLayout.setVisibility(View.GONE);
            download_confirm_button2
                    .setVisibility(View.GONE);
            download_cancel_button
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadDialog.cancel();
                            getCurrentTab().stopLoading();
                        }
                    });
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
            download_confirm_button2
                    .setVisibility(View.VISIBLE);
            // Off Wi-Fi the cancel button becomes "wait for Wi-Fi": a new download is recorded in
            // the DB without starting, to be resumed when Wi-Fi connects.
            download_cancel_button.setText("等待WIFI时下载");
            download_cancel_button
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadDialog.cancel();
                            final Boolean isWifi = BrowserUtils
                                    .isNetworkConnected(activity);
                            String downloadPath = AppConfig.storageRoot + AppConfig.brandName
                                    + File.separator + AppConfig.metaPackageName + File.separator;
                            String externalPath =
                                    BrowserApplication.serverResult
                                            + AppConfig.downloadPath;
                            // A file already in either download directory, or a same-named record
                            // when forceDownload is not set, shows the notice dialog instead of
                            // queuing. Its listeners do nothing, so it only informs.
                            if (FileHelper.exists(
                                    downloadPath + downloadEntity.FileName) ||
                                    FileHelper.exists(externalPath + downloadEntity.FileName) ||
                                    (downloadExists && !forceDownload)) {
                                forceDownload = false;
                                ConfirmDialog dialog =
                                        new ConfirmDialog(activity, new ConfirmDialog.ConfirmDialogListener() {
                                            @Override
                                            public void onConfirm() {

                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        }, R.style.confirm_dialog_theme
                                        );
                                dialog.setTitle(
                                        activity.getString(R.string.hwz_label_installed));
                                dialog.setContent("");
                                dialog.setConfirmText("确认");
                                dialog.setCancelable(true);
                                dialog.show();
                            } else {
                                BrowserUtils.showToastDelayed(activity,
                                        "下载任务已创建，将在接入WIFI后下载", 4000L);
                                if (isWifi != null) {
                                    downloadEntity.connectType =
                                            isWifi ? 0 : 1;
                                }
                                downloadDao.insertDownload(downloadEntity);
                                ConfigPreferences.setShowDownloadNotice(activity, true);
                                mainView.refreshBottomBarState();
                            }
                            getCurrentTab().stopLoading();
                        }
                    });
        }
        // Same duplicate check as the Wi-Fi-wait path; a new download goes straight to
        // startDownloadTask. Every button path ends by stopping the current tab's load.
        download_confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadDialog.cancel();
                String downloadPath = AppConfig.storageRoot + AppConfig.brandName
                        + File.separator + AppConfig.metaPackageName + File.separator;
                String externalPath =
                        BrowserApplication.serverResult +
                                AppConfig.downloadPath;
                if (FileHelper
                        .exists(downloadPath + downloadEntity.FileName) ||
                        FileHelper.exists(externalPath + downloadEntity.FileName) ||
                        (downloadExists && !forceDownload)) {
                    forceDownload = false;
                    ConfirmDialog dialog =
                            new ConfirmDialog(activity, new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            }, R.style.confirm_dialog_theme);
                    dialog.setTitle(
                            activity.getString(R.string.hwz_label_installed));
                    dialog.setContent("");
                    dialog.setConfirmText("确认");
                    dialog.setCancelable(true);
                    dialog.show();
                } else {
                    startDownloadTask(downloadEntity, true);
                }
                getCurrentTab().stopLoading();
            }
        });

    }

    /**
     * Coalesces bursts of network broadcasts. The first schedules one callback on uiHandler; any
     * that arrive before it runs only replace pendingIntent. So three connectivity broadcasts in
     * quick succession lead to one handleNetworkChange call, made with the third intent. If
     * anything throws, the action runs at once with the latest intent.
     */
    private void postIntentCallback(Intent intent, IntentCallback action) {
        try {
            pendingIntent = intent;
            if (intentPending) {
                return;
            }
            if (this.uiHandler == null) {
                action.accept(intent);
            } else {
                intentPending = true;
                uiHandler.postDelayed(() -> runIntentCallback(action), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            action.accept(pendingIntent);
        }
    }

    /**
     * Result and error both feed the next link of the city chain.
     */
    private void fetchCityFromSohu() {
        String url = "https://pv.sohu.com/cityjson";
        HttpClient2.getStringWithCallbacks(
                activity, url, result -> onCityLoaded(result),
                error -> handleCityFailure(error));
    }

    /**
     * Final fallback: stores a non-empty type=1919 reply as the current city.
     */
    private void fetchSitesConfig() {
        String url = AppPreferences.getInstance().getValidDomain() +
                "/AppSettings.ashx?type=1919";
        HttpClient2.getStringWithCallback(
                activity, url, result -> applyCity(result));
    }

    /**
     * Replaces siteList only when the preferences hold sites; otherwise the current list, with its
     * add entry, stays as it is.
     */
    private void reloadSites() {
        ArrayList<FolderEntity> navResults = readSitesFromPrefs();
        if (navResults.size() > 0) {
            siteList.clear();
            appendSites(navResults);
        }
    }

    /**
     * Appends sites, then the "添加" entry whose URL lists the non-zero site ids. Ids 260, 0 and 5
     * give "260,5", so the URL ends in site.aspx?siteid=260,5. saveCurrentPage skips recording
     * pages under site.aspx.
     */
    private void appendSites(ArrayList<FolderEntity> sites) {
        siteList.addAll(sites);
        String str = "";
        for (int j = 0; j < sites.size(); j++) {
            String siteid = sites.get(j).getParentId() + "";
            if (siteid.equals("0")) {
                continue;
            }

            str = str + siteid + ",";
        }
        if (!str.equals("")) {
            str = str.substring(0, str.length() - 1);
        }
        String addUrl = AppPreferences.getInstance()
                .getValidDomain() + "/site.aspx?siteid=" + str;
        FolderEntity nav = new FolderEntity();
        nav.setTitle("添加");
        nav.setUrl(addUrl);
        nav.setTag("addweburl");
        siteList.add(nav);
        if (needsRefresh) {
            HomeFragment fragment = (HomeFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag("home" + getCurrentTab().hashCode());
            if (fragment != null) {
                fragment.refreshList();
            }
            needsRefresh = false;
        }
    }

    /**
     * Regular entries are paused through the service, which needs downloadBinder set, and saved
     * with the network flag true. Anything else is cast to VideoTaskItem, stopped, marked state 7
     * and saved. Both kinds then broadcast refresh type 2.
     */
    private void pauseDownload(Object entity) {
        if (entity instanceof DownloadEntity) {
            DownloadEntity downRef = (DownloadEntity) entity;
            downloadBinder.getService().pauseTask(downRef, activity);
            downloadDao.updateState(downRef.ifPause, downRef.Url, true);

        } else {
            VideoTaskItem videoTaskItem = (VideoTaskItem) entity;
            com.media.cache.VideoDownloadManager.getInstance().stopTask(videoTaskItem);
            videoTaskItem.setTaskState(7);
            downloadDao.updateVideoState(videoTaskItem.getIfPause(),
                    videoTaskItem.getUrl(), true);
        }
        sendDownloadBroadcast(entity, 2);
    }

    /**
     * First link of the city chain; the result or error goes to onIpLoaded or onIpLookupError.
     */
    private void fetchIpLocation() {
        String url = "http://ip.ws.126.net/ipquery";
        HttpClient2.getStringWithCallbacks(
                activity, url, result -> onIpLoaded(result),
                error -> onIpLookupError(error));
    }

    /**
     * Bottom sheet with two engine rows. The check mark follows whether the default search URL
     * contains "baidu.com". Choosing a row saves that engine's URL as the default, marks the
     * engine as changed, updates the title label and the current home fragment's header mode (1 or
     * 2) and closes the sheet.
     */
    private void showSearchEngineDialog() {
        this.engineDialog = new BottomDialog(this.activity,
                R.style.MyDialogStyle);
        this.engineDialog.setCancelable(true);//点返回键和空白区域是否能够取消
        this.engineDialog.show();
        Window window = this.engineDialog.getWindow();
        Display d = this.getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (d.getWidth() * 1.0);
        params.height = BrowserUtils.dpToPx(141);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_engine);
        final ImageView baiduSelect = window.findViewById(R.id.baidu);
        final ImageView sougouSelect = window.findViewById(R.id.sougou);
        // The night shader follows the same "browser_model" preference that toggleNightMode
        // writes.
        RelativeLayout nightShader = window.findViewById(R.id.nightShader);
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(activity);
        String readModel = "";
        readModel = sp.getString("browser_model", "day");
        if (readModel.equals("night")) {
            nightShader.setVisibility(View.VISIBLE);
        } else {
            nightShader.setVisibility(View.GONE);
        }
        String engine = AppPreferences.getInstance()
                .getDefaultSearchUrl(activity);
        if (engine.contains("baidu.com")) {
            baiduSelect.setVisibility(View.VISIBLE);
            sougouSelect.setVisibility(View.GONE);
        } else {
            baiduSelect.setVisibility(View.GONE);
            sougouSelect.setVisibility(View.VISIBLE);
        }
        FragmentManager manager =
                ((FragmentActivity) activity).getSupportFragmentManager();
        window.findViewById(R.id.baidu_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baiduSelect.setVisibility(View.VISIBLE);
                        sougouSelect.setVisibility(View.GONE);
                        //记录
                        AppPreferences.getInstance().setDefaultSearchUrl(activity,
                                AppPreferences.getInstance().getBaiduSearchUrl(activity));
                        AppPreferences.getInstance().hasChangedSearchEngine(activity, true);
                        mainView.setSearchEngine("百度");
                        HomeFragment fragment = (HomeFragment) manager
                                .findFragmentByTag("home" + getCurrentTab().hashCode());
                        fragment.setHeaderMode(1);
                        engineDialog.cancel();
                    }
                });
        window.findViewById(R.id.sougou_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baiduSelect.setVisibility(View.GONE);
                        sougouSelect.setVisibility(View.VISIBLE);
                        //记录
                        AppPreferences.getInstance().setDefaultSearchUrl(activity,
                                AppPreferences.getInstance().getSogouSearchUrl(activity));
                        AppPreferences.getInstance().hasChangedSearchEngine(activity, true);
                        mainView.setSearchEngine("搜狗");
                        HomeFragment fragment = (HomeFragment) manager
                                .findFragmentByTag("home" + getCurrentTab().hashCode());
                        fragment.setHeaderMode(2);
                        engineDialog.cancel();
                    }
                });
    }

    /**
     * The reply always goes to handleWeatherResponse with the city string and autoSave flag
     * captured here.
     */
    private void fetchWeather(String url, final String cityStr, final boolean autoSave) {
        HttpClient2.getStringWithCallback(
                activity, url,
                (String a) -> handleWeatherResponse(cityStr, autoSave, a));
    }

    /**
     * Global broadcast to refresh download UIs. type is 1 for a started task, 2 for a paused task
     * and 3 for a re-download. The entity must be Serializable or the cast throws.
     */
    private void sendDownloadBroadcast(Object downloadentity, int type) {

        Intent intent = new Intent("cy.browser.core.controller" + ".sendbroadrefreshui");
        intent.putExtra("type", type);
        intent.putExtra("entity", (Serializable) downloadentity);
        activity.sendBroadcast(intent);
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Mode 1 clears siteList and rebuilds it from the DB and preferences; any other mode rebuilds
     * only from preferences.
     */
    @Override
    public ArrayList<FolderEntity> getSites(int mode) {

        if (mode == 1) {
            siteList.clear();
            loadSiteList();
        } else {
            reloadSites();
        }
        return siteList;
    }

    /**
     * Pauses the current tab and stops its load; other tabs are left as they are.
     */
    @Override
    public void pauseTabs() {
        tabController.getCurrentTab().pauseTab();
        tabController.getCurrentTab().stopLoading();
    }

    /**
     * Dispatches results by request and result code. Several branches can match the same call, and
     * the checks are not exclusive.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            final Intent intent) {
        Tab currentTab = this.getCurrentTab();

        // File-chooser result for the current tab. Cancelling still delivers null to whichever
        // callback is set, so the page's pending request is completed.
        if (requestCode == 111) {

            if (resultCode != Activity.RESULT_OK) {
                if (currentTab.getUploadCallback() != null) {
                    currentTab.getUploadCallback().onReceiveValue(null);
                }
                if (currentTab.getFilePathCallback() != null) {
                    currentTab.getFilePathCallback().onReceiveValue(null);
                }
            } else {
                ValueCallback<Uri[]> filePathCallback = currentTab.getFilePathCallback();
                ValueCallback<Uri> uploadCallback = currentTab.getUploadCallback();
                Intent chooserIntent = currentTab.getFileChooserIntent();
                String cameraPath = currentTab.getCameraPath();
                try {
                    // Before Lollipop the single-Uri callback gets a file path resolved by
                    // FileUtils; if it cannot be resolved or does not exist, nothing is delivered.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (uploadCallback == null) return;
                        String selPath =
                                FileUtils.getPathFromIntent(activity,
                                        chooserIntent, intent);
                        if (TextUtils.isEmpty(selPath)) return;
                        File fileData = new File(selPath);
                        if (!fileData.exists()) return;
                        uploadCallback.onReceiveValue(Uri.fromFile(fileData));
                    } else {
                        // From Lollipop on: the picked data URI, else the camera capture path,
                        // else null. A failure delivers an empty array.
                        if (filePathCallback == null) return;
                        String dataString = intent != null ? intent.getDataString() : null;
                        if (dataString != null) {
                            filePathCallback.onReceiveValue(new Uri[]{Uri.parse(dataString)});
                        } else if (!TextUtils.isEmpty(cameraPath)) {
                            Uri uri = Uri.fromFile(new File(cameraPath));
                            filePathCallback.onReceiveValue(new Uri[]{uri});
                        } else {
                            filePathCallback.onReceiveValue(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    filePathCallback.onReceiveValue(new Uri[]{});
                }

            }
        }

        // Font-size changes are applied to every open tab; the 99999 result also clears each tab's
        // home header.
        if (requestCode == 88 && resultCode == 89) {
            int font =
                    ConfigPreferences.getFontSize(activity);
            for (int k = 0; k < tabController.getTabCount(); k++) {
                tabController.getTab(k).setFontSize(font);
            }
        }
        if (requestCode == 1070 && resultCode == 1070) {
            mainView.resetMoreMenu();
        }
        if (requestCode == 88 && resultCode == 99999) {
            int font =
                    ConfigPreferences.getFontSize(activity);
            for (int k = 0; k < tabController.getTabCount(); k++) {
                tabController.getTab(k).setFontSize(font);
            }
            FragmentManager manager =
                    ((FragmentActivity) activity).getSupportFragmentManager();
            for (int j = 0; j < getTabController().getTabCount(); j++) {
                HomeFragment fragment = (HomeFragment) manager
                        .findFragmentByTag(
                                "home" + getTabController().getTab(j).hashCode());
                if (fragment != null) {
                    fragment.clearHeader();
                }
            }
        }
        //二维码
        if (requestCode == 0 && resultCode == 90) {
            String url = "";
            if (intent != null) {
                url = intent.getStringExtra("result");
            } else {
                url = "";
            }
            if (url == null || "".equals(url)) {
                Toast.makeText(activity, "二维码无效",
                        Toast.LENGTH_SHORT).show();
            } else {
                if (TranscodeFlags.readerMode) {
                    ChapterEntity chapter =
                            new ChapterEntity();
                    chapter.setLink(url);
                    chapter.setTitle("");
                    (getCurrentTab().getFragment())
                            .stopReadAndExit();
                    (getCurrentTab().getFragment())
                            .jumpToChapter(chapter);
                } else {
                    loadUrlInTab(currentTab, url);
                }
            }

        }
        // Result of LableActivity, launched by message 101; the returned index goes to the current
        // home fragment.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            int current = 0;
            if (intent.getExtras() != null) {
                current =
                        (Integer) intent.getExtras().get("index");
            }
            FragmentManager manager =
                    ((FragmentActivity) activity).getSupportFragmentManager();
            HomeFragment fragment = (HomeFragment) manager.findFragmentByTag(
                    "home" + this.getCurrentTab().hashCode());
            fragment.notifyHeaderChanged(current);

        }

        //设置城市編碼
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (intent.getExtras() != null) {

                String city = intent.getStringExtra("city");
                String area = intent.getStringExtra("district");
                String baseCityUrl = AppPreferences.getInstance()
                        .getValidDomain() + "/AppSettings.ashx?type=19&city=" + city +
                        "&area=" + area;

                if (!area.isEmpty()) {
                    fetchWeather(baseCityUrl, area, false);
                } else {
                    fetchWeather(baseCityUrl, city, false);
                }
            }
        }

        // Refreshes weather once the location permissions are held.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {

            if (BrowserUtils.hasStoragePermission(
                    activity, PermissionUtils.locationPermissions)) {
                updateWeather();
            }
        } else if (requestCode == MSG_BROADCAST_LABEL) {
            currentTab.reload();
        }

        if (requestCode == 6009) {
            MyJzvdStd item = mainView.getVideoPlayer();
            if (item != null && AppUtils.canDrawOverlays(activity)) {
                item.showBottomBarHint();
            }
        }

    }

    /**
     * Checks ad-block rule freshness on every create; the feedback poll runs only when the
     * feedback preference is set.
     */
    @Override
    public void onCreate() {
        updateAdblockRules(activity);
        if (ConfigPreferences.isFeedback(activity)) {
            checkFeedback();
        }
    }

    /**
     * WebView timers are global to the process, so resuming them here undoes the pauseTimers from
     * onPause before teardown. Then the service is unbound and all three receivers from the
     * constructor are unregistered.
     */
    @Override
    public void onDestroy() {
        try {
            currentWebView = tabController.getCurrentTab().webView;
            if (currentWebView != null) {
                currentWebView.onResume();
                currentWebView.resumeTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.unbindService(serviceConnection);
        activity.unregisterReceiver(actionReceiver);
        activity.unregisterReceiver(networkReceiver);
        activity.unregisterReceiver(mediaReceiver);
        WebStateHelper.resumeWeb(activity);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
            long contentLength) {
        showDownloadConfirm(url, userAgent, contentDisposition, mimeType, contentLength);
    }

    /**
     * In reader mode, with read-aloud not running, the volume keys page the reader (1 for up, 0
     * for down) and are consumed; all other keys go to mainView.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (TranscodeFlags.readerMode) {
            if (!ReadAloudService.isRunning) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    handleVolumeKey(1);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    handleVolumeKey(0);
                    return true;
                }
            }
        }
        return mainView.onKeyDown(keyCode, event);
    }

    /**
     * The tab session is saved before anything is paused, so a process kill after this point can
     * still restore it.
     */
    @Override
    public void onPause() {
        saveTabs();
        try {
            currentWebView = tabController.getCurrentTab().webView;
            if (currentWebView != null) {
                currentWebView.onPause();
                currentWebView.pauseTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainView.onPause();
        WebStateHelper.pauseWeb(activity);
        paused = true;
    }

    /**
     * 5002 goes to mainView. 5003 and 5004 go to the current tab, and 5004 is also passed to
     * EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied on this object.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                mainView.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case MSG_BROADCAST_LABEL:
            case MSG_INSTALL_DONE:
                String msg = "权限返回——" + requestCode;
                getCurrentTab().onRequestPermissionsResult(requestCode, permissions, grantResults);
                if (requestCode == MSG_INSTALL_DONE)
                    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
                break;
            default:
                break;
        }
    }

    /**
     * The WebView resumes only if its tab is not paused on its own, but timers always resume. The
     * more menu resets after a collection change, and the web fragment refreshes when the
     * orientation status is 2.
     */
    @Override
    public void onResume() {
        try {
            currentWebView = tabController.getCurrentTab().webView;
            if (currentWebView != null) {
                if (!getCurrentTab().isPaused()) {
                    currentWebView.onResume();
                }
                currentWebView.resumeTimers();
                tabController.getCurrentTab().applyTheme();
            }
            String engine = AppPreferences.getInstance()
                    .getDefaultSearchUrl(activity);
            if (engine.contains("baidu.com")) {
                mainView.setSearchEngine("百度");
            } else {
                mainView.setSearchEngine("搜狗");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        paused = false;

        if (collectionPending) {
            mainView.resetMoreMenu();
            collectionPending = false;
        }

        mainView.onResume();
        if (ConfigPreferences.getOriStatus(activity) == 2) {
            mainView.refreshWebFragment();
        }
        try {

            // After returning from the background (foregroundState 2), a longer absence than the
            // configured number of minutes restarts the app; 30 minutes means 1,800,000 ms. The
            // pause time is cleared first, so the restarted app does not restart again.
            if (BrowserApplication.foregroundState == 2) {
                if (PermissionHelper.shouldReportReturn(activity)) {
                    HttpClient2.getString(activity,
                            SearchUrlHandler.buildReportUrl(activity, "return"));
                }
                long exitTime = ConfigPreferences.getPauseTime(getActivity());
                if (exitTime > 0) {
                    long diff = System.currentTimeMillis() - exitTime;
                    if (diff > PermissionHelper.getRestartMinutes(activity) * 60 * 1000) {
                        ConfigPreferences.clearPauseTime(getActivity());
                        requestStoragePermission();
                        try {
                            if (!getCurrentTab().isPaused()) {
                                getCurrentTab().pauseTab();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        BrowserUtils.restartApp(activity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Loads lazily; a list that already holds entries, including one holding only the add entry,
     * is returned as it is.
     */
    @Override
    public ArrayList<FolderEntity> getSiteList() {
        if (siteList.size() == 0) {
            loadSiteList();
        }
        return siteList;
    }

    @Override
    public void updateTabTitle(int tabIndex, String title) {
        tabController.getTab(tabIndex).getPageState().title = title;
    }

    @Override
    public Weather getWeatherInfo() {
        return weatherInfo;
    }

    /**
     * Exposes createTab: incognito goes to the tab manager, setCurrent selects the tab, and idle
     * suppresses the refusal toast.
     */
    @Override
    public Tab openTab(boolean incognito, boolean setCurrent, boolean idle) {
        return this.createTab(incognito, setCurrent, idle);
    }

    @Override
    public void updateReaderMode(boolean fromWebContent) {
        if (TranscodeFlags.readerMode) {
            this.mainView.showBottomBar();
            mainView.getWebFragment().closeReader(fromWebContent, false);
        }
    }

    @Override
    public void showReaderPanel() {
        mainView.setTitleBarVisible(4);
    }

    @Override
    public void refreshReader() {
        mainView.resetMoreMenu();
    }

    public void showMainPage() {
        mainView.hideDialogContainer();
    }

    @Override
    public void onTabSelected(Tab hasNovel, int tabIndex) {
        mainView.updateTabState(hasNovel, false);
    }

    @Override
    public BrowserWebView getWebView() {
        return getCurrentTab().getWebView();
    }

    /**
     * Assumes mainView also implements WebController; getNavigator and onTextEntered assume the
     * same for BrowserUi.
     */
    @Override
    public void updateBottomMenu() {
        mainView.updateTitle(((WebController) mainView).getCurrentTab());
    }

    @Override
    public void onPageReset() {
        mainView.onPageReset();
    }

    @Override
    public FictionBean getFiction() {
        return getCurrentTab().getFictionBean();
    }

    @Override
    public void onMainViewHide() {
        mainView.exitFullscreenIfNeeded();
    }

    @Override
    public void onMainViewShow() {
        mainView.onPageResumed();
    }

    @Override
    public void onTitleBarHidden() {
        mainView.hideTopBar();
    }

    /**
     * The reader's PageView is the first child that attachPageView adds to the current WebView.
     * With no child, or on any error, the last PageView this controller created is returned, which
     * may be null.
     */
    @Override
    public PageView getPageView() {
        try {
            WebView parent = tabController.getCurrentTab().getWebView();
            if (parent.getChildCount() == 0) {
                return pageView;
            } else {
                return (PageView) parent.getChildAt(0);
            }
        } catch (Exception e) {
            return pageView;
        }
    }

    @Override
    public void saveReadPosition() {
        WebFragment webFragment = mainView.getWebFragment();
        webFragment.saveCurrentPage();
    }

    @Override
    public void updateReadMode() {
        Tab currentTab = getCurrentTab();
        if (currentTab != null) {
            boolean paused = currentTab.isPaused();

            ((WebController) mainView).applyTheme();
        }
    }

    /**
     * Uses the legacy CookieSyncManager so the removals are flushed on older platforms as well.
     */
    @Override
    public void clearCookies() {
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * The page's host is passed to FileHelper along with the bitmap.
     */
    @Override
    public void saveScreenshot(Tab tab, WebView view, Bitmap screenshot) {
        String pageHost = BrowserUtils.getHost(view.getUrl());
        FileHelper.saveScreenshot(activity, pageHost, screenshot);
    }

    @Override
    public WebFragment getWebFragment() {
        return mainView.getWebFragment();
    }

    @Override
    public BrowserUi getNavigator() {
        return (BrowserUi) mainView;
    }

    @Override
    public void bindCurrentTab() {
        mainView.onTabAttached(tabController.getCurrentTab());
    }

    @Override
    public void onTabChanged() {
        mainView.updateTabCount();
    }

    @Override
    public void loadUrlPlain(Tab tab, String url) {
        loadUrl(tab, url, null);
    }

    /**
     * With a tab, loads and refreshes its progress display; with null, loads in the current tab
     * without the progress update.
     */
    protected void loadUrl(Tab tab, String url, Map<String, String> headers) {
        if (tab != null) {
            tab.loadUrl(url, headers);
            mainView.updateProgress(tab);
        } else {
            getCurrentTab().loadUrl(url, headers);
        }
    }

    /**
     * Skips before Lollipop, and also when patterns.ini exists and the last update is under 4
     * hours old (3600*4*1000 = 14,400,000 ms). A missing file always triggers the download, which
     * runs on a new thread.
     */
    @Override
    public void updateAdblockRules(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        File dirs =
                context.getDir("adblock", Context.MODE_PRIVATE);
        String adblockPath = dirs.getAbsolutePath();
        File adblockFile = new File(adblockPath + "/patterns.ini");

        if (adblockFile.exists()) {
            long now = System.currentTimeMillis();
            long saveTime = AdblockUtils.getUpdateTime(context);
            saveTime += 3600 * 4 * 1000;
            String msg = "currentTimeMillis===" + now;
            msg = "adblockFileTime====" + saveTime;
            if (now < saveTime) {
                return;
            }
        }

        String msg = "getAbsolutePath====" + adblockPath;
        final String path = adblockPath;
        new Thread(() -> downloadAdblockRules(path, context)).start();
    }

    @Override
    public void bindController() {
        mainView.bindController(this);
    }

    @Override
    public WebBridge getWebBridge() {
        return webBridge;
    }

    /**
     * Must be called before the deferred theme task from the constructor runs and before any
     * callback that uses mainView.
     */
    public void setMainView(MainView main) {
        this.mainView = main;
    }

    @Override
    public MainView getMainView() {
        return mainView;
    }

    /**
     * Every tab switch also records the current tab's page via saveCurrentPage.
     */
    @Override
    public void onTabSwitched(Tab hasNovel, boolean incognito) {
        this.mainView.updateTabState(hasNovel, incognito);
        saveCurrentPage();
    }


    /**
     * Records the current page as a type-1 UrlEntity when it has a title, is not already saved,
     * no-cache mode is off and it is not a site.aspx page. Weight is 0 when
     * BrowserUtils.endsWithHost accepts the URL and 1 otherwise. If the ad-block database is
     * unavailable it shows a storage-full toast and saves nothing.
     */
    public void saveCurrentPage() {

        PageRecordEntity entity = getCurrentTab().getRecord();
        try {
            if (!entity.saved) {
                if (entity.title != null)
                    if (!entity.title.equals("")) {
                        UrlEntity bookMarkEntity = new UrlEntity();
                        bookMarkEntity.setUrl(entity.url);
                        bookMarkEntity.setTitle(entity.title);
                        bookMarkEntity.setTimestamp(System.currentTimeMillis());
                        bookMarkEntity.setType(1);
                        if (BrowserUtils.endsWithHost(bookMarkEntity.getUrl())) {
                            bookMarkEntity.setWeight(0);
                        } else {
                            bookMarkEntity.setWeight(1);
                        }
                        bookMarkEntity.setOrderby(0L);
                        if (AdBlockDbHelper.getInstance()
                                .getDatabase() == null) {
                            Toast.makeText(activity, "存储空间已满，请及时清理",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String url = bookMarkEntity.getUrl();
                        if (!BottomMoreMenuBar.noCacheEnabled &&
                                !url.startsWith(AppPreferences.getInstance()
                                        .getValidDomain() + "/site.aspx")) if (siteDao != null) {
                            siteDao.saveRecord(bookMarkEntity, false);
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        mainView.onConfigurationChanged(newConfig);
    }

    @Override
    public void onChapterSelected(ChapterEntity chapterItem) {
        mainView.refreshWebFragment();
    }

    /**
     * Never consumes touch events; the activity handles them as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void onMenuAction(String action) {
        mainView.applyThemeMode(action);
    }

    /** The home header's day/night button: the same flip as the more menu's. */
    @Override
    public void toggleNightMode() {
        String mode = BrowserApplication.nightMode ? "day" : "night";
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("browser_model", mode).commit();
        BrowserApplication.nightMode = "night".equals(mode);
        mainView.applyThemeMode(mode);
    }

    @Override
    public void onReaderExit() {
        if (TranscodeFlags.readerMode) {
            updateReaderMode(false);
        }
    }

    /**
     * A normal, selected tab; a refusal shows the toast.
     */
    public Tab openNewTab() {
        return openTab(false, true, false);
    }

    /**
     * Adds a full-size PageView over the current WebView only when it has no child yet, so
     * repeated calls keep one overlay. The WebView is scrolled to the top first and the title bar
     * is hidden afterwards.
     */
    @Override
    public void attachPageView() {
        try {
            WebView parent =
                    tabController.getCurrentTab().getWebView();
            if (parent.getChildCount() == 0) {
                FrameLayout.LayoutParams pageParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                FrameLayout.LayoutParams reqParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                pageView = new PageView(this.getContext());
                parent.scrollTo(0, 0);
                parent.addView(pageView, pageParams);
                onTitleBarHidden();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabCreated(Tab hasNovel) {
        mainView.onTabProgress(hasNovel, 0);
    }

    @Override
    public void onShutdown() {
        this.mainView.exitCustomView();
        mainView.setTitleBarVisible(View.VISIBLE);
        WebStateHelper.resumeWeb(activity);
        mainView.exitFullscreenIfNeeded();
    }

    @Override
    public void onSaveState(Bundle currentState) {
        mainView.onPlayVideoRequest(currentState);
    }

    /**
     * Clears the weather expiry and the chosen city, so updateWeather makes a fresh request and
     * saves the reply as the city.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        ConfigPreferences.setWeatherTime(activity, 0L);
        ConfigPreferences.setCurrentChoiceCity(activity, "");
        updateWeather();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onResumeReader() {
        mainView.onResume();
    }

    @Override
    public void onSearchEngineRequested() {
        showSearchEngineDialog();
    }

    @Override
    public void onReaderPaused() {
        mainView.onPause();
    }

    @Override
    public void onDrawerOpen() {
        mainView.hideBottomBar();
    }

    @Override
    public void onTitleChanged(String title) {
        mainView.setTitleText(title);
    }

    @Override
    public void onNavigationChanged() {
        mainView.hideErrorAndLoading();
    }

    /**
     * Deletes the labels stored with position 1; nothing happens without a DAO.
     */
    @Override
    public void cleanSiteCache() {
        AdBlockDao dao = siteDao;
        if (dao != null) {
            dao.deleteLabelsByPosition(1);
        }
    }

    @Override
    public TabManager getTabController() {
        return tabController;
    }

    @Override
    public void onMainViewStopped() {
        if (mainView != null) mainView.releaseVideo();
    }

    @Override
    public void onLaunchIntent(Intent intent) {
        handleLaunchIntent(intent);
    }

    /**
     * The menu opens only while no download dialog is showing.
     */
    @Override
    public void showDownloadMenu() {
        if (!isDownloadDialogShowing()) {
            mainView.onMenuRequested();
        }
    }

    public void updateWeather() {
        refreshWeatherData();
    }

    @Override
    public void refreshMainView() {
        mainView.refreshBottomBarState();
    }

    /**
     * Reopens both DAOs and republishes the download DAO. It then reloads the current page, clears
     * the service's tasks and refreshes the download store and home fragments. The sticky
     * "refreshLable" event also reaches subscribers that register later. A throw at any step skips
     * the steps after it.
     */
    @Override
    public void reloadDatabases() {
        try {
            SQLiteDatabase download_db = ResourceManager.getInstance(this.activity).getDatabase();
            this.downloadDao = new DownloadDao(download_db, BrowserApplication.appContext);
            SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();

            if (db != null) {
                this.siteDao = new AdBlockDao(db, BrowserApplication.appContext);
            }
            tabController.getCurrentTab().reload();
            DaoHolder.setDownloadDao(downloadDao);
            downloadBinder.getService().clearTasks();
            mainView.reinitDownloadStore();
            refreshHomeFragments();
            EventBus.getDefault().postSticky("refreshLable");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The id is everything after the 15-character marker to the end of the URL:
     * "...&hwzpushnewsid=42" gives "42", and any later parameters are kept in it. The id is
     * reported with a type=7 request.
     */
    public void handlePushNews(String url) {
        if (url.contains("&hwzpushnewsid=")) {
            String id =
                    url.substring(url.indexOf("&hwzpushnewsid=") + 15, url.length());

            String newurl = AppPreferences.getInstance()
                    .getValidDomain() + "/AppSettings.ashx?type=7&PushQueueID=" + id;
            try {
                HttpClient2.getString(activity, newurl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A size of 0 makes the confirm dialog show the size as unknown.
     */
    public void startDownloadFromUrl(String downloadUrl) {
        onDownloadStart(downloadUrl, null, null, null, 0L);
    }

    /**
     * Looks up each tab's home fragment by its "home"+hashCode tag and asks it to refresh.
     */
    @Override
    public void refreshHomeFragments() {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        for (int i = 0; i < getTabController().getTabCount(); i++) {
            HomeFragment home =
                    (HomeFragment) fm.findFragmentByTag("home" + getTabController().getTab(i)
                            .hashCode());
            if (home != null) home.requestRefresh();
        }
    }

    @Override
    public void onSearchBar() {
        mainView.dismissSearchScreen();
    }

    @Override
    public void setMode(int mode) {
        mainView.setTitleBarVisible(mode);
    }

    @Override
    public void onTabRequest(Tab tabController, String url, int type) {
        mainView.showLoadError(url, type);
    }

    @Override
    public void onWebViewAttached(WebView webView) {
        mainView.onWebViewFocused(webView);
    }

    @Override
    public void setWeatherVisible(boolean visible) {
        mainView.findView(true);
        mainView.findView(visible);
    }

    @Override
    public void onPageRefresh() {
        mainView.refreshWebFragment();
    }

    @Override
    public void onProgress(int progress) {
        mainView.setTitleBarProgress(progress);
    }

    @Override
    public void onIndexChanged(int action) {
        mainView.onFindAction(action);
    }

    @Override
    public void onTextEntered(String query) {
        ((BrowserUi) mainView).findText(query);
    }

    /**
     * Hides the title bar and locks through WebStateHelper only once; while locked, further calls
     * do nothing.
     */
    @Override
    public void checkFullscreen() {
        if (!WebStateHelper.isLocked()) {
            mainView.setTitleBarVisible(View.GONE);
            WebStateHelper.lock(activity);
            mainView.onResumeWebView();
        }
    }

    @Override
    public void onTabStateChanged(Tab tab) {
        mainView.updateProgress(tab);
    }

    @Override
    public void onTabScroll(int dy) {
        mainView.onTabProgress(((WebController) mainView).getCurrentTab(), dy);
    }

    @Override
    public void clearReaderViews() {
        try {
            tabController.getCurrentTab().getWebView().removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshView() {
        mainView.refreshBottomBarState();
    }

    @Override
    public void onInputReady(EditText editText) {
        mainView.showSearchInput(editText);
    }

    @Override
    public void setNavBar(boolean webLevel, String url) {
        mainView.updateFindState(webLevel, url);
    }

    @Override
    public void onTabLoaded(Tab tab) {
        mainView.onPageFinished();
    }

    /**
     * Only for logged-in users (login type other than 0). The request runs synchronously on its
     * own thread. A reply containing "showfeedbackrot":1 sets BrowserApplication.isDebug and posts
     * message 104 so the bottom bar refreshes on the UI thread.
     */
    public void checkFeedback() {
        if (ConfigPreferences.getUserLoginType(activity) != 0) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        String url = AppPreferences.getInstance().getValidDomain() + "/feedback/hasmessage?userid=" +
                                AppConfigStore
                                        .getNameUserId(activity)
                                +
                                "&packagename=" +
                                BrowserApplication.instance.getPackageName()
                                +
                                "&browseruserid=" +
                                AppConfigStore.
                                        getNameUserId(activity)
                                +
                                "&currentversion=" +
                                AppUtils
                                        .getVersionName(activity);
                        String result = HttpClient2.getStringSync(activity, url, null);
                        if (result.contains("\"showfeedbackrot\":1")) {
                            BrowserApplication.isDebug = true;
                            uiHandler.sendEmptyMessage(104);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.start();
        }
    }

    public void refreshToolbar() {
        mainView.refreshTitleBar();
    }

    @Override
    public void onTabPageLoaded(Tab tab, String url) {
        mainView.updateTitle(tab);
    }

    @Override
    public Tab getCurrentTab() {
        return tabController.getCurrentTab();
    }

    @Override
    public boolean isDownloadDialogShowing() {
        return downloadDialog != null && downloadDialog.isShowing();
    }

    /**
     * The page view has to be attached before the web fragment opens the reader that draws into
     * it.
     */
    @Override
    public void openWebFragment() {
        attachPageView();
        mainView.getWebFragment().openReader(true);
        mainView.onPageReset();
    }

    /** A transcoded chapter page of the current tab is shown in the reader. */
    public void openFiction(FictionBean fictionBean) {
        Tab tab = getCurrentTab();
        tab.saveProgress(fictionBean);
        mainView.getWebFragment().openFiction(fictionBean, null, tab);
        openWebFragment();
    }

    @Override
    public void resetTab() {
        tabController.getCurrentTab().stopLoading();
    }

    /**
     * Does nothing if libadblockplus-jni.so is already in the private libs directory. Otherwise it
     * chooses the expected archive MD5 by CPU ABI, names the archive from the ABI folder, creates
     * the target directory and downloads on a new thread.
     */
    @Override
    public void loadAdblockLibrary(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        File dir =
                context.getDir("libs", Context.MODE_PRIVATE);
        File soFile = new File(dir.getAbsolutePath() + "/libadblockplus-jni.so");
        boolean isExists = soFile.exists();

        boolean isSoInstalling = isExists;
        if (isSoInstalling) {
            return;
        }
        final String curMd5;
        if (Build.CPU_ABI.contains("arm64-v8a")) {
            curMd5 = "985826d8cc51c9d6a03d3afb6435d8db";
        } else {
            curMd5 = "f9d5d0e633c23bc7646ecf7fb6d8c6ea";
        }
        final File dirFile =
                context.getDir("libs", Context.MODE_PRIVATE);
        final String soname = LibraryUtils.abiFolder(Build.CPU_ABI);
        final String fullSofile;
        // The archive is kept in the app's private storage, where no other app can swap it
        // between the MD5 check and the install.
        final String dir2 = context.getDir("sofile", Context.MODE_PRIVATE) + File.separator;

        fullSofile = dir2 + soname;

        File soPre = new File(fullSofile);
        if (!soPre.exists()) soPre.mkdirs();
        new Thread(() -> downloadSoFile(soname, dir2, curMd5, fullSofile, dirFile,
                context)).start();
    }

    /**
     * The first matching extra wins: "defaulturl" opens SetDefaultActivity; "url" loads the page,
     * after the push-news report and, for type 1, after closing the search screen. A non-empty
     * "zxing_result" is searched with the default engine, and a data URI is loaded. Otherwise
     * "changeLanguage" relaunches BrowserActivity and "godownload" opens the download manager.
     */
    @Override
    public void handleIntent(Intent intent) {
        String open =
                intent != null ? intent.getStringExtra("defaulturl") : null;
        if (open != null) {
            Intent setIntent = new Intent(BrowserApplication.instance,
                    SetDefaultActivity.class);
            setIntent.putExtra("from", "1");
            AppUtils.startActivitySafely(activity, setIntent);
        } else {
            String startUrl =
                    intent != null ? intent.getStringExtra("url") : null;
            if (startUrl != null) {
                handlePushNews(startUrl);
                int index = intent.getIntExtra("type", 0);
                if (index == 1) {
                    mainView.dismissSearchScreen();
                }
                loadUrlInTab(getCurrentTab(), startUrl);
            } else {
                String startUrl2 = intent.getStringExtra("zxing_result");
                if (startUrl2 != null && !"".equals(startUrl2)) {
                    String engine = AppPreferences.getInstance()
                            .getDefaultSearchUrl(activity);
                    String url = engine + startUrl2;
                    loadUrlInTab(getCurrentTab(), url);
                } else {
                    if (intent.getData() != null) {
                        String id = intent.getDataString();
                        loadUrlInTab(getCurrentTab(), id);
                    } else {
                        Intent showMain = new Intent();
                        boolean isChange = intent.getBooleanExtra("changeLanguage", false);
                        if (isChange) {
                            finishApp();
                            showMain.setClass(BrowserApplication.appContext,
                                    BrowserActivity.class);
                            AppUtils.startActivitySafely(activity, showMain);
                        } else if (intent.getBooleanExtra("godownload", false)) {
                            Intent intendownload = new Intent();
                            intendownload.setClass(activity,
                                    DownloadManagerActivity.class);
                            AppUtils.startActivitySafely(activity, intendownload);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTabClosed(Tab tab) {
        mainView.updateTabCount();
    }

    @Override
    public void onTabFocus(Tab tab) {
        mainView.onTabActivated(tab);
    }

    @Override
    public void hideReaderPanel() {
        mainView.dismissMoreMenu();
    }

    @Override
    public void loadTabUrl(String url) {
        getCurrentTab().loadUrl(url, null);
    }

    /**
     * The file name is the last URL segment without its query, so ".../a/app.apk?v=2" gives
     * "app.apk". An existing file that parses as a package gets the install dialog; otherwise the
     * download starts. The guard is reset before either exit, so it only blocks re-entry during
     * one call.
     */
    @Override
    public void installApk(String url) {
        if (isInstalling == true) return;
        isInstalling = true;
        String apkName = "";

        apkName = url.substring(url.lastIndexOf("/") + 1);
        if (apkName.contains("?")) {
            apkName = apkName.substring(0, apkName.indexOf("?"));
        }
        File apk = new File(
                AppConfig.storageRoot + AppConfig.brandName + File.separator
                        + AppConfig.metaPackageName + File.separator + apkName);
        if (apk.exists()) {
            PackageInfo info =
                    activity.getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES);
            if (info != null) {
                showApkInstallDialog(apk);
                isInstalling = false;
                return;
            }
        }
        Toast.makeText(activity, "下载中...", Toast.LENGTH_SHORT).show();
        // 如果不存在, 去下载
        DownloadEntity entity = new DownloadEntity(Uri.parse(url).toString());
        entity.downloadType = 0;
        entity.FileName = apkName;
        startDownloadTask(entity, true);

        isInstalling = false;
    }

    /**
     * Removing all callbacks and messages drops any delayed reload or broadcast before the
     * activity finishes; exit state 1 is saved for the next launch.
     */
    @Override
    public void finishApp() {
        uiHandler.removeCallbacksAndMessages(null);
        ConfigPreferences.setExitState(activity, 1);
        WebStateHelper.resumeWeb(activity);
        activity.finish();
    }

    @Override
    public void onTabsReady() {
        for (int i = 0; i < tabController.getTabCount(); i++) {
            Tab tab = tabController.getTab(i);
            tab.applyTheme();
        }
    }

    @Override
    public void onDrawerClose() {
        mainView.showBottomBar();
    }

    @Override
    public void openReader() {
        mainView.onPageReset();
    }

    @Override
    public void onPageSaved() {
        getCurrentTab().getFragment().saveReadProgress();
    }

    public void clearHistoryViews() {
        mainView.removeHistoryView();
    }

    /**
     * The view switches before the tab manager selects the tab.
     */
    @Override
    public void attachTab(Tab tab) {
        if (tab != null) {
            mainView.onTabSwitched(tab);
            tabController.selectTab(tab);
        }
    }

    @Override
    public void onBackToTop() {
        mainView.showTopBar();
    }

    @Override
    public void showTitleBar() {
        mainView.showTopBar();
    }

    @Override
    public void setReadMode(int mode) {
        mainView.applyTheme();
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void saveTabs() {
        String urlStr = "";
        for (int i = 0; i < getTabController().getTabCount(); i++) {
            boolean isHome = getTabController().getTab(i).isHome();
            if (isHome) {
                urlStr = urlStr + "^" +
                        ((getTabController().getTab(i).getFirstUrl().equals("")) ?
                                "file:///android_asset/home/custompage.html" :
                                getTabController().getTab(i).getFirstUrl());
            } else {
                urlStr = urlStr + "^" +
                        ((getTabController().getTab(i).getLastUrl().equals("")) ?
                                "file:///android_asset/home/custompage.html" :
                                getTabController().getTab(i).getLastUrl());
            }
        }
        ConfigPreferences.setWebUrls(activity, urlStr);
        ConfigPreferences.setTabCount(activity, getTabController().getTabCount());
        ConfigPreferences.setCurrentPosition(activity, getTabController().getCurrentIndex());
        ConfigPreferences.setCanRestore(activity, true);
    }

    @Override
    public void setTitleVisible(boolean visible) {
        mainView.setTitleBarVisible(visible ? View.VISIBLE : View.GONE);
    }

    public void handleVolumeKey(int direction) {
        mainView.setFragmentOffset(direction);
    }

    public void dismissPanels() {
        mainView.hideTitleBarMenu();
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        mainView.enterCustomView(view, callback);
    }

    /**
     * Fixed limit of 20 for package-level callers.
     */
    int getTabLimit() {
        return 20;
    }

    @Override
    public HomeFragment getNewTabPage() {
        return (HomeFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("home" + getCurrentTab().hashCode());
    }

    @Override
    public void openSearch() {
        mainView.openSearch();
    }

    /**
     * Request code 0 with result code 90 is handled in onActivityResult.
     */
    public void showQrScanner() {
        Intent intent = new Intent(activity, ZxingCaptureActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onDownloadVideo(VideoTaskEvent videoTaskEvent) {
        mainView.onVideoTaskEvent(videoTaskEvent);
    }

    @Override
    public void onPhotoPicked() {
        mainView.reinitDownloadStore();
    }

    @Override
    public void onVideoPicked() {
        mainView.reinitDownloadStore();
    }

    @Override
    public void onFilePicked() {
        mainView.reinitDownloadStore();
    }

    @Override
    public void onStorageDenied() {
        // Storage stays unavailable: the downloads and video stores keep what they have.
    }

    /**
     * Action run on the latest coalesced intent; see postIntentCallback.
     */
    interface IntentCallback {
        void accept(Intent target);
    }

    /**
     * Reacts to connectivity changes by resuming queued downloads on Wi-Fi and pausing them when
     * the network drops. pendingNotify collects whether any running task was paused in this pass.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        private boolean pendingNotify = false;

        @Override
        public void onReceive(final Context context, final Intent intent) {

            try {
                // Broadcasts are ignored until resumeDownloads has stamped lastUpdateTime and for
                // 3 s after it, and only CONNECTIVITY_ACTION is handled even though the Wi-Fi
                // actions are also registered.
                if (AppConfig.lastUpdateTime == 0) return;
                long currentTime = System.currentTimeMillis();
                long interval = currentTime - AppConfig.lastUpdateTime;
                if (interval < 3000) return;
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    if (downloadDao == null) return;
                    postIntentCallback(intent, (target) -> handleNetworkChange(context, target));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Uses the network info carried by the broadcast to pick a case. It resumes unpaused
         * downloads and video tasks when that network is connected and Wi-Fi is up. If the
         * broadcast names Wi-Fi or mobile and that network is no longer connected, it pauses every
         * task.
         */
        private void handleNetworkChange(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo activeNetwork = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (activeNetwork == null) {
                return;
            }
            int networkType = activeNetwork.getType();
            boolean isWiFiDisconnected = networkType == ConnectivityManager.TYPE_WIFI
                    && (wifiInfo == null || !wifiInfo.isConnected());
            boolean isMobileDisconnected = networkType == ConnectivityManager.TYPE_MOBILE
                    && (mobileInfo == null || !mobileInfo.isConnected());

            if (NetworkInfo.State.CONNECTED == activeNetwork.getState()
                    && wifiInfo != null && wifiInfo.isConnected()) {
                // Regular downloads restart only once the service binder exists; video tasks do
                // not need it.
                ArrayList<DownloadEntity> downController = downloadDao.getDownloads(3);
                for (DownloadEntity entity : downController) {
                    int pause = entity.ifPause;
                    if (pause == 0 && downloadBinder != null) {
                        startDownloadService(entity, true, 0);
                    }
                }
                ArrayList<VideoTaskItem> items = downloadDao.getVideoTasks();
                for (VideoTaskItem item : items) {
                    int pause = item.getIfPause();
                    if (pause == 0) {
                        resumeVideoTask(item, true);
                    }
                }
            } else if (isWiFiDisconnected || isMobileDisconnected) {
                // Every record is paused, including ones already paused, but only unpaused ones
                // trigger the toast. Regular records are skipped while the binder is missing.
                ArrayList<DownloadEntity> downloading = downloadDao.getDownloads(3);
                for (DownloadEntity entity : downloading) {
                    int pausing = entity.ifPause;
                    if (downloadBinder == null) continue;
                    pauseDownload(entity);
                    if (pausing == 0) pendingNotify = true;
                }
                ArrayList<VideoTaskItem> videoDownloading = downloadDao.getVideoTasks();
                for (VideoTaskItem item : videoDownloading) {
                    pauseDownload(item);
                    if (item.getIfPause() == 0) pendingNotify = true;
                }
                // The toast is suppressed when Wi-Fi is connected again by the time this runs.
                if (pendingNotify) {
                    String reason = isMobileDisconnected ? "无网络，已暂停下载" : "WIFI关闭，已暂停下载";
                    Boolean isWifi = BrowserUtils.isNetworkConnected(activity);
                    if (isWifi != null && isWifi) {
                        pendingNotify = false;
                        return;
                    }

                    BrowserUtils.showToastDelayed(activity, reason, 4000L);
                    pendingNotify = false;
                }
            }
        }
    }

    /**
     * Tracks external storage mount state in BrowserApplication.storageAvailable: 100 when mounted
     * or scanning, 0 when removed.
     */
    class MediaMountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)
                    || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                // 处理挂载事件
                BrowserApplication.storageAvailable = 100.0F;
            } else if (Intent.ACTION_MEDIA_REMOVED.equals(action)
                    || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                // 处理卸载事件
                BrowserApplication.storageAvailable = 0.0F;
                ConfigPreferences.setMediaState(activity, 2);
                // When downloads were going to the brand folder under storageRoot, running
                // downloads are paused. AppConfig.downloadDir then switches to serverResult plus
                // downloadPath, so later downloads use that location.
                if (((AppConfig.storageRoot) +
                        (AppConfig.brandName) + File.separator).equals(AppConfig.downloadDir)) {
                    if (downloadDao == null) {
                        SQLiteDatabase db = ResourceManager.getInstance(activity).getDatabase();
                        if (db != null)
                            downloadDao = new DownloadDao(db, activity);
                    }
                    if (downloadDao == null) return;
                    ArrayList<DownloadEntity> downController = downloadDao.getDownloads(3);
                    for (DownloadEntity entity : downController) {
                        if (downloadBinder != null) {
                            downloadBinder.getService().pauseTask(entity, activity);
                        }
                    }
                    AppConfig.downloadDir =
                            BrowserApplication.serverResult + AppConfig.downloadPath;
                }

            }
        }
    }
}
