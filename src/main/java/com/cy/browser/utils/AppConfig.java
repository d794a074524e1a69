package com.cy.browser.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.cy.browser.BrowserApplication;
import com.tormetra.publiccode.util.ActivityNavigator;

import java.io.File;

/**
 * Process-wide settings and flags, held in static fields.
 */
public class AppConfig {

    public static String metaPackageName = "packagename";

    public static String brandName = "haowangzhi";

    /**
     * Static initializers read BrowserApplication.instance. If that field is not set before this
     * class is first used, class initialization fails.
     */
    public static String appPackageName = BrowserApplication.instance.getPackageName();

    public static String storageRoot = Environment.getExternalStorageDirectory().getPath() + File.separator;

    /**
     * downloadDir and cacheDir resolve to the same folder under external storage.
     */
    public static String downloadDir = AppConfig.storageRoot + brandName + File.separator;

    public static String cacheDir = AppConfig.storageRoot + brandName + File.separator;

    public static String extraPath = "";

    public static final String downloadPath = "/Android/data/" + BrowserApplication.instance.getPackageName() + "/files/Download/";

    public static int sdkVersion = Build.VERSION.SDK_INT;

    public static int pageLoadCount = 0;

    public static int errorCount = 0;

    public static int retryCount = 0;

    public static int loadAttempts = 0;

    public static boolean featureEnabled = false;
    public static String userId = "";
    public static String userToken = "";

    public static boolean checkSupported() {
        return ActivityNavigator.isNetworkAvailable(BrowserApplication.instance);
    }

    public static boolean checkPermission(Context context) {
        return ActivityNavigator.hasPermission(context);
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
            PackageManager pm = BrowserApplication.instance.getPackageManager();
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
        String url = PrefUtils.getString(BrowserApplication.instance, "spbookurl", bookstoreUrl);
        if (url.equals("http://ubook.qq.com/8/index.html")) {url=bookstoreUrl;}
        return url;
    }

}
