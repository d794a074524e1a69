package com.cy.browser.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.cy.browser.BrowserApplication;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.PermissionUtils;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Process-wide settings and flags, held in static fields.
 */
public class AppConfig {

    public static String metaPackageName = "packagename";

    public static String brandName = "haowangzhi";

    /**
     * Static initializers read BrowserApplication.appContext, which BrowserApplication.onCreate
     * sets before it first touches this class.
     */
    public static String appPackageName = BrowserApplication.appContext.getPackageName();

    public static String storageRoot = Environment.getExternalStorageDirectory().getPath() + File.separator;

    /**
     * downloadDir and cacheDir resolve to the same folder under external storage.
     */
    public static String downloadDir = AppConfig.storageRoot + brandName + File.separator;

    public static String cacheDir = AppConfig.storageRoot + brandName + File.separator;

    public static String extraPath = "";

    public static final String downloadPath = "/Android/data/" + BrowserApplication.appContext.getPackageName() + "/files/Download/";

    public static int sdkVersion = Build.VERSION.SDK_INT;

    public static int pageLoadCount = 0;

    public static int errorCount = 0;

    public static int retryCount = 0;

    /**
     * Screen size read at application start, and the content size the controller lays out.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int layoutWidth = 0;
    public static int layoutHeight = 0;

    public static int state = 0;

    /**
     * Player, tab and gesture flags shared across views.
     */
    public static boolean loopPlay = false;
    public static boolean privateBrowsing = false;
    public static boolean pageLoading = false;
    public static boolean swipeInProgress = false;
    public static boolean leftSwipeEnabled = true;
    public static boolean rightSwipeEnabled = true;
    public static boolean flagPending = false;

    /**
     * Set by the splash screen once start-up is done; until then BrowserActivity hands over to it.
     */
    public static boolean isReady = false;

    public static int loadAttempts = 0;

    public static boolean featureEnabled = false;
    public static String userId = "";
    public static String userToken = "";

    public static boolean checkSupported() {
        return AppUtils.getNetworkConnectedState(BrowserApplication.appContext) != null;
    }

    public static boolean checkPermission(Context context) {
        return EasyPermissions.hasPermissions(context, PermissionUtils.locationPermissions);
    }

    public static String tempImagePath = Environment.getExternalStorageDirectory() + File.separator + "temp.png";

    /**
     * Reads a meta-data string from the package named by metaPackageName, not from appPackageName.
     * Returns "" if the lookup throws, including when the package has no meta-data. Returns null
     * when the bundle lacks the key.
     */
    public static String getMetaData(String name) {
        String value = "";
        try {
            PackageManager pm = BrowserApplication.appContext.getPackageManager();
            android.content.pm.ApplicationInfo info =
                    pm.getApplicationInfo(AppConfig.metaPackageName, PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            value = bundle.getString(name);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean loaded = false;
    public static boolean paused = false;

    /**
     * Feature switches: the web-video user-agent fix, the film page, the home footer in review
     * builds, the default-browser promotion and video sniffing.
     */
    public static boolean isDisabled() {
        return false;
    }

    public static boolean isFilmEnabled() {
        return true;
    }

    public static boolean isHideFooter(Context context) {
        return false;
    }

    public static boolean isPromotionEnabled() {
        return false;
    }

    public static boolean isVideoCheckDisabled() {
        return false;
    }

    /**
     * Matches Build.BRAND or Build.MANUFACTURER, ignoring case. Any exception gives false.
     */
    public static boolean isOppoDevice() {
        boolean bFlag = false;
        try { String brand = Build.BRAND; String manufacturer = Build.MANUFACTURER; if (brand.equalsIgnoreCase("oppo") || manufacturer.equalsIgnoreCase("oppo")) bFlag = true; } catch (Exception e) { }
        return bFlag;
    }

    public static boolean isHuaweiDevice() {
        boolean bFlag = false;
        try { String brand = Build.BRAND; String manufacturer = Build.MANUFACTURER; if (brand.equalsIgnoreCase("huawei") || manufacturer.equalsIgnoreCase("huawei")) bFlag = true; } catch (Exception e) {}
        return bFlag;
    }

    public static boolean isMeizuDevice() {
        boolean bFlag = false;
        try { String brand = Build.BRAND; String manufacturer = Build.MANUFACTURER; if (brand.equalsIgnoreCase("meizu") || manufacturer.equalsIgnoreCase("meizu")) bFlag = true; } catch (Exception e) { }
        return bFlag;
    }

    public static boolean isVivoDevice() {
        boolean bFlag = false;
        try { String brand = Build.BRAND; String manufacturer = Build.MANUFACTURER; if (brand.equalsIgnoreCase("vivo") || manufacturer.equalsIgnoreCase("vivo")) bFlag = true; } catch (Exception e) { }
        return bFlag;
    }

    /**
     * Uses a substring match on the lower-cased brand and manufacturer, so any name containing
     * "mi" or "hm" counts.
     */
    public static boolean isXiaomiDevice() {
        boolean bFlag = false;
        try { String brand = Build.BRAND; if (brand.toLowerCase().indexOf("mi") > -1 || brand.toLowerCase().indexOf("hm") > -1) bFlag = true; String manufacturer = Build.MANUFACTURER; if (manufacturer.toLowerCase().indexOf("mi") > -1 || manufacturer.toLowerCase().indexOf("hm") > -1) bFlag = true;
        } catch (Exception e) { }
        return bFlag;
    }

    public static boolean visible = true;
    public static int currentPage = 1, currentTab = 0;
    public static boolean refreshing = false;
    public static boolean cancelled = false;
    public static long lastUpdateTime = 0;
    public static int startIndex = 0, endIndex = 0;
    public static String 
    bookstoreUrl = "https://m.baidu.com/sf?openapi=1&dspName=iphone&dsp=iphone&from_sf=1&pd=bookstore&resource_id=5077&type=2&card_id=5143&word=%E5%85%A8%E9%83%A8%E5%88%86%E7%B1%BB&title=%E6%9B%B4%E5%A4%9A%E6%8E%A8%E8%8D%90&tag1=%E5%85%A8%E9%83%A8%E5%88%86%E7%B1%BB&lid=9796099072406460808&referlid=9796099072406460808&ms=1&frsrcid=5143&frorder=1";

    /**
     * A stored "spbookurl" equal to the listed address is replaced by the default bookstoreUrl.
     */
    public static String getBookstoreUrl() {
        String url = ConfigPreferences.getString2(BrowserApplication.appContext, "spbookurl", bookstoreUrl);
        if (url.equals("http://ubook.qq.com/8/index.html")) {url=bookstoreUrl;}
        return url;
    }

}
