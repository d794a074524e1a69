/*
 * Keeps app settings as static accessors over one private SharedPreferences file named "config",
 * and each getter supplies its own default when a key is absent. Most setters write synchronously
 * with commit(), some use apply(), and several ignore empty input so that it never clears a stored
 * value. Three values are memoized in AppConfigCacheTokens, and only their matching setters reset
 * or refresh that memo. A few helpers derive values from stored strings: comma-split ad and splash
 * settings, a per-day counter, a comma-joined host list and counters capped at a fixed limit.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class AppConfigStore {
    /**
     * Preference key strings; changing a value here leaves data already saved under the old key
     * unreachable.
     */
    private static final class AppConfigKeys {
        static final String SCC_CONFIG = "thescc";
        static final String DOMAIN_BLOCK_LIST = "autotranscodeblockdomain";
        static final String NAME_USERID = "name_userid_sp";
        static final String DEVICE_OAID = "thedeviceoaid";
        static final String NOVEL_TRANSCODE_REGEX = "spNovelTranscodeRegexExt";
        static final String COLLECT_WIFI_COUNT = "CollectWifiBssidCount";
        static final String IMAGE_SHOW_TYPE = "IMAGESHOWTYPE";
        static final String NEWS_IS_SHOW_CONFIG = "theNewsIsShowConfig";
        static final String MINI_PROGRAM_CONFIG = "theMiniProgramConfig";
        static final String SPLASH_AD_CONFIG = "theSplashAdConfig";
        static final String PHONE_PERMISSION = "phone_permission";
        static final String ADAPTER_ANDROID11_USER_TYPE = "ADAPTERANDROID11USERTYPE";
        static final String SHARE_APP_TEXT = "theShareAppTextConfig";
        static final String REWARD_AD_CONFIG = "theRewardAdConfig";
        static final String HW_COMMENT_RULE = "theHwCommentRule";
        static final String CAN_RECORD_USER_ACTION = "theRecordUserAction";
        static final String NOVEL_AND_VIDEO_AD_CONFIG = "theNovelAndVideoAdConfig";
        static final String MESSAGE_AD_CONFIG = "theMessageAdConfig";
        static final String NEWS_MESSAGE_AD_CONFIG = "theNewsMessageAdConfig";
        static final String GXB_VERSION = "theGxbVersion";
        static final String FEED_BACK_URL = "theFeedbackUrl";
        static final String BROWSER_INSTALL_TIME = "installtime";
        static final String VIDEO_SHOW_GUIDE = "VIDEO_SHOWGUIDE";
        static final String PRIVATE_START_COUNTS = "PRIVATE_STARTCOUNTS";
        static final String CHT3U8_VIDEO_KEY = "them3u8videokey";
        static final String DEVICE_STATE_CODE = "devicestatecode";
        static final String SPLASH_COUNT = "splashcount";
        static final String VIDEO_BRIGHTRESS = "VIDEO_BRIGHTRESS";
        static final String VIDEO_WHITE_DOMAIN = "theavideodwhitedomain";
        static final String SPLASH_AD_CONFIG2 = "theSplashAdConfig2";
        static final String SPLASH_AD_CONFIG3 = "theSplashAdConfig3";
        static final String SPLASH_AD_CONFIG4 = "theSplashAdConfig4";
        static final String WY_IS_BLACK = "wy_is_black";
        static final String NOVEL_AND_VIDEO_TRANSCODE_AD_CONFIG = "spNovelTranscodeAdConfig";
        static final String BAIDU_SEARCH_KEYWORD_FILTER_CONFIG = "baidusearchkeywordfilterconfig";
        static final String STORAGE_PERMISSION = "storage_permission";
        static final String wy_json_config = "wy_config_json";
        static final String CollectAppListCount = "CollectAppListCount";
        static final String INJECT_YL_JS = "injectyljs";
        static final String THE_DEVICE_ID = "THE_DEVICE_ID";
        static final String USERPAYISLOGIN = "USERPAYISLOGIN";
    }

    /**
     * Fallback host that getValidDomain returns when nothing is stored.
     */
    private static final class AppConfigDefaults {
        static final String VALID_DOMAIN = "https://as.domain-config.example";
    }

    /**
     * Process-wide memo held as strings, where null means not yet loaded from preferences.
     */
    private static final class AppConfigCacheTokens {
        static String deviceStateCode;
        static String wyIsBlack;
        static String novelTranscodeRegexExt;
    }

    // 无效的设备ID列表（如全0或全0的UUID）
    private static final ArrayList invalidDeviceIds = new ArrayList(Arrays.asList(new String[]{
            "0000000000000000",
            "00000000-0000-0000-0000-000000000000"
    }));

    /**
     * Mode 0 is Context.MODE_PRIVATE, and every accessor goes through this method, so all keys
     * share one file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("config", 0);
    }

    public static void setDeviceId(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.THE_DEVICE_ID, value).commit();
    }

    public static String getDeviceId(Context context) {
        return getPrefs(context).getString(AppConfigKeys.THE_DEVICE_ID, "");
    }

    public static void setUserPayLogin(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(AppConfigKeys.USERPAYISLOGIN, value).commit();
    }

    public static void setNovelAndVideoAdConfig(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.NOVEL_AND_VIDEO_AD_CONFIG, value).commit();
    }

    /**
     * Reads first and writes only when the value differs, which skips a synchronous commit for an
     * unchanged config; a null value throws from equals.
     */
    public static void setSplashAdConfig(Context context, String value) {
        String str = getPrefs(context).getString(AppConfigKeys.SPLASH_AD_CONFIG, "");
        if (!value.equals(str)) {
            getPrefs(context).edit().putString(AppConfigKeys.SPLASH_AD_CONFIG, value).commit();
        }
    }

    /**
     * The key is a literal rather than an AppConfigKeys constant; when it is unset, the
     * AppConfigDefaults host is returned.
     */
    public static String getValidDomain(Context context) {
        return getPrefs(context).getString("validdomain", AppConfigDefaults.VALID_DOMAIN);
    }

    /**
     * On first call, caches the stored boolean as the string "true" or "false"; later calls skip
     * the preference read until setWyIsBlack clears the memo.
     */
    public static boolean isWyBlack(Context context) {
        if (AppConfigCacheTokens.wyIsBlack == null) {
            AppConfigCacheTokens.wyIsBlack = "" + getPrefs(context).getBoolean(AppConfigKeys.WY_IS_BLACK, false);
        }
        return AppConfigCacheTokens.wyIsBlack.equals("true");
    }

    /**
     * Clears the memo before writing, so the next getDeviceStateCode reloads the new int.
     */
    public static void setDeviceStateCode(Context context, int value) {
        AppConfigCacheTokens.deviceStateCode = null;
        getPrefs(context).edit().putInt(AppConfigKeys.DEVICE_STATE_CODE, value).commit();
    }

    /**
     * Returns the int as a decimal string, or "-1" when it was never set; for example, a stored 3
     * yields "3", which stays cached until the next setDeviceStateCode.
     */
    public static String getDeviceStateCode(Context context) {
        if (AppConfigCacheTokens.deviceStateCode == null) {
            AppConfigCacheTokens.deviceStateCode = "" + getPrefs(context).getInt(AppConfigKeys.DEVICE_STATE_CODE, -1);
        }
        return AppConfigCacheTokens.deviceStateCode;
    }

    /**
     * Overwrites any earlier time; incrementSplashCount calls this only on the increment from 0.
     */
    public static void recordInstallTime(Context context) {
        getPrefs(context).edit().putLong(AppConfigKeys.BROWSER_INSTALL_TIME, System.currentTimeMillis()).commit();
    }

    public static long getSplashCount(Context context) {
        return getPrefs(context).getLong(AppConfigKeys.SPLASH_COUNT, 0L);
    }

    public static void setSpNovelTranscodeAdConfig(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.NOVEL_AND_VIDEO_TRANSCODE_AD_CONFIG, value).commit();
    }

    public static void setBaiduSearchKeywordFilterConfig(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.BAIDU_SEARCH_KEYWORD_FILTER_CONFIG, value).commit();
    }

    public static int getStoragePermission(Context context) {
        return getPrefs(context).getInt(AppConfigKeys.STORAGE_PERMISSION, 0);
    }

    public static void setStoragePermission(Context context, int value) {
        getPrefs(context).edit().putInt(AppConfigKeys.STORAGE_PERMISSION, value).commit();
    }

    public static int getPhonePermission(Context context) {
        return getPrefs(context).getInt(AppConfigKeys.PHONE_PERMISSION, 0);
    }

    public static void setPhonePermission(Context context, int value) {
        getPrefs(context).edit().putInt(AppConfigKeys.PHONE_PERMISSION, value).commit();
    }

    public static void setAdapterAndroid11UserType(Context context, int value) {
        getPrefs(context).edit().putInt(AppConfigKeys.ADAPTER_ANDROID11_USER_TYPE, value).commit();
    }

    /**
     * Returns -1 when unset, unlike the permission getters above, which default to 0.
     */
    public static int getAdapterAndroid11UserType(Context context) {
        return getPrefs(context).getInt(AppConfigKeys.ADAPTER_ANDROID11_USER_TYPE, -1);
    }

    /**
     * Null or empty input is ignored, so the previous config stays; apply() writes asynchronously.
     */
    public static void setRewardAdConfig(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            getPrefs(context).edit().putString(AppConfigKeys.REWARD_AD_CONFIG, value).apply();
        }
    }

    public static void setHwCommentRule(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            getPrefs(context).edit().putString(AppConfigKeys.HW_COMMENT_RULE, value).apply();
        }
    }

    public static String getHwCommentRule(Context context) {
        return getPrefs(context).getString(AppConfigKeys.HW_COMMENT_RULE, "");
    }

    /**
     * Empty input removes the key, but only when something is stored; non-empty input is stored as
     * given.
     */
    public static void setRecordUserAction(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            value = getRecordUserAction(context);
            if (!TextUtils.isEmpty(value)) {
                getPrefs(context).edit().remove(AppConfigKeys.CAN_RECORD_USER_ACTION).apply();
            }
        } else {
            getPrefs(context).edit().putString(AppConfigKeys.CAN_RECORD_USER_ACTION, value).apply();
        }
    }

    /**
     * Only the exact string "1" enables recording; an absent key reads as "" and yields false.
     */
    public static boolean isRecordUserActionEnabled(Context context) {
        String str = getRecordUserAction(context);
        return str.equals("1");
    }

    static String getRecordUserAction(Context context) {
        return getPrefs(context).getString(AppConfigKeys.CAN_RECORD_USER_ACTION, "");
    }

    /**
     * Treats the stored VIDEO_WHITE_DOMAIN string as a regex and searches the IMEI for it, so a
     * stored "86|35" matches an IMEI containing either. Returns false when that pattern is empty
     * and true when the IMEI is empty. Also returns true whenever anything throws, such as a null
     * IMEI or an invalid pattern.
     */
    public static boolean isDeviceInBlockList(Context context) {
        boolean matched = false;
        boolean result = true;
        try {
            String imei = AppUtils.getImei(context);
            if (!imei.equals("")) {
                String domains = getVideoWhiteDomain(context);
                if (TextUtils.isEmpty(domains)) {
                    return false;
                }
                // Parentheses make a top-level '|' act as alternation inside one group; the stored
                // text is not quoted, so its regex metacharacters take effect.
                Matcher matcher = Pattern.compile("(" + domains + ")").matcher(imei);
                matched = matcher.find();
                return matched;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setVideoShowGuide(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(AppConfigKeys.VIDEO_SHOW_GUIDE, value).apply();
    }

    public static boolean isVideoShowGuide(Context context) {
        return getPrefs(context).getBoolean(AppConfigKeys.VIDEO_SHOW_GUIDE, false);
    }

    public static void setPrivateStartCounts(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(AppConfigKeys.PRIVATE_START_COUNTS, value).apply();
    }

    public static boolean isPrivateStartCounts(Context context) {
        return getPrefs(context).getBoolean(AppConfigKeys.PRIVATE_START_COUNTS, false);
    }

    public static void setThem3u8VideoKey(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.CHT3U8_VIDEO_KEY, value).commit();
    }

    public static String getThem3u8VideoKey(Context context) {
        return getPrefs(context).getString(AppConfigKeys.CHT3U8_VIDEO_KEY, "");
    }

    public static void setVideoWhiteDomain(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.VIDEO_WHITE_DOMAIN, value).commit();
    }

    public static String getVideoWhiteDomain(Context context) {
        return getPrefs(context).getString(AppConfigKeys.VIDEO_WHITE_DOMAIN, "");
    }

    public static void setVideoBrightness(Context context, float value) {
        getPrefs(context).edit().putFloat(AppConfigKeys.VIDEO_BRIGHTRESS, value).apply();
    }

    public static float getVideoBrightness(Context context) {
        return getPrefs(context).getFloat(AppConfigKeys.VIDEO_BRIGHTRESS, 0.0F);
    }

    /**
     * Clears the cached string, so isWyBlack rereads the value after this commit.
     */
    public static void setWyIsBlack(Context context, boolean value) {
        AppConfigCacheTokens.wyIsBlack = null;
        getPrefs(context).edit().putBoolean(AppConfigKeys.WY_IS_BLACK, value).commit();
    }

    public static void setWyConfigJson(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.wy_json_config, value).apply();
    }

    public static String getWyConfigJson(Context context) {
        return getPrefs(context).getString(AppConfigKeys.wy_json_config, "");
    }

    public static void setSplashAdConfig2(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.SPLASH_AD_CONFIG2, value).commit();
    }

    public static void setSplashAdConfig3(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.SPLASH_AD_CONFIG3, value).commit();
    }

    public static void setSplashAdConfig4(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.SPLASH_AD_CONFIG4, value).commit();
    }

    /**
     * Defaults to "0" rather than "" when unset.
     */
    public static String getNameUserId(Context context) {
        return getPrefs(context).getString(AppConfigKeys.NAME_USERID, "0");
    }

    public static void setNameUserId(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.NAME_USERID, value).commit();
    }

    /**
     * Replaces the memo with the new value directly instead of clearing it.
     */
    public static void setNovelTranscodeRegexExt(Context context, String value) {
        AppConfigCacheTokens.novelTranscodeRegexExt = value;
        getPrefs(context).edit().putString(AppConfigKeys.NOVEL_TRANSCODE_REGEX, value).commit();
    }

    public static void setMessageAdConfig(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.MESSAGE_AD_CONFIG, value).commit();
    }

    public static void setNewsMessageAdConfig(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.NEWS_MESSAGE_AD_CONFIG, value).commit();
    }

    /**
     * Generic string read by key name; if the key holds a non-string type, getString throws
     * ClassCastException.
     */
    public static String getConfigValue(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void setShareAppTextConfig(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.SHARE_APP_TEXT, value).commit();
    }

    public static void setImageShowType(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.IMAGE_SHOW_TYPE, value).apply();
    }

    /**
     * Defaults to "-1" when unset.
     */
    public static String getImageShowType(Context context) {
        return getPrefs(context).getString(AppConfigKeys.IMAGE_SHOW_TYPE, "-1");
    }

    public static void setNewsIsShowConfig(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.NEWS_IS_SHOW_CONFIG, value).commit();
    }

    public static void setMiniProgramConfig(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            getPrefs(context).edit().putString(AppConfigKeys.MINI_PROGRAM_CONFIG, value).apply();
        }
    }

    /**
     * Follows the same pattern as setRecordUserAction; the literal key must stay equal to
     * AppConfigKeys.GXB_VERSION, which getGxbVersion reads.
     */
    public static void setGxbVersion(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            value = getGxbVersion(context);
            if (!TextUtils.isEmpty(value)) {
                getPrefs(context).edit().remove("theGxbVersion").apply();
            }
        } else {
            getPrefs(context).edit().putString("theGxbVersion", value).apply();
        }
    }

    public static String getGxbVersion(Context context) {
        return getPrefs(context).getString(AppConfigKeys.GXB_VERSION, "");
    }

    public static void setFeedbackUrl(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            getPrefs(context).edit().putString(AppConfigKeys.FEED_BACK_URL, value).apply();
        }
    }

    /**
     * An unset key returns a built-in feedback page address.
     */
    public static String getFeedbackUrl(Context context) {
        return getPrefs(context).getString(AppConfigKeys.FEED_BACK_URL, "https://static.feedback-site.example/feedback/browser/customer_feedback.html");
    }

    public static void setSplash2Interval(Context context, int value) {
        getPrefs(context).edit().putInt("splash2Interval", value).commit();
    }

    public static int getSplash2Interval(Context context) {
        // Defaults to 5 when unset.
        return getPrefs(context).getInt("splash2Interval", 5);
    }

    /**
     * Counts up only while the stored count is at most 3, so it stops at 4: 0→1, 1→2, 2→3, 3→4,
     * then no more writes. The step from 0 also records the install time after the count is
     * committed.
     */
    public static void incrementSplashCount(Context context) {
        long l = getSplashCount(context);
        if (l <= 3L) {
            getPrefs(context).edit().putLong(AppConfigKeys.SPLASH_COUNT, l + 1L).commit();
            if (l == 0L) {
                recordInstallTime(context);
            }
        }
    }

    /**
     * Skips empty values and any entry in invalidDeviceIds, so a previously stored OAID is kept in
     * those cases.
     */
    public static void setDeviceOaid(Context context, String value) {
        if ((!TextUtils.isEmpty(value)) && (!invalidDeviceIds.contains(value))) {
            getPrefs(context).edit().putString(AppConfigKeys.DEVICE_OAID, value).commit();
        }
    }

    public static String getDeviceOaid(Context context) {
        return getPrefs(context).getString(AppConfigKeys.DEVICE_OAID, "");
    }

    public static void setSccConfig(Context context, String value) {
        getPrefs(context).edit().putString(AppConfigKeys.SCC_CONFIG, value).commit();
    }

    /**
     * Decodes the stored SCC value with AppUtils.decodeString, keeps the text before the first
     * '|', and splits it on commas. For example, a decoded "3,1,5|x" returns ["3","1","5"].
     */
    public static String[] getSplashIntervals(Context context) {
        String config = "";
        try {
            String stored = getPrefs(context).getString(AppConfigKeys.SCC_CONFIG, "");
            if (!TextUtils.isEmpty(stored)) {
                String decoded = AppUtils.decodeString(stored);
                String[] parts = decoded.split("\\|");
                config = parts[0];
            } else {
                config = stored;
            }
        } catch (Exception e) {
        }
        // Reached with an empty config both when nothing is stored and when decoding threw; the
        // eight-field default then applies.
        if (TextUtils.isEmpty(config)) {
            config = "2,2,2,2,99,0,0,0";
        }
        String message = "开屏配置:" + config;
        return config.split(",");
    }

    /**
     * Reduces the URL to its host with AppUtils.getHostFromUrl, adds it if absent or removes it,
     * then rewrites the whole list. For example, stored "a.com" plus host "b.com" with
     * blocked=true stores "a.com,b.com".
     */
    public static void setDomainBlocked(Context context, String value, boolean blocked) {
        value = AppUtils.getHostFromUrl(value);
        ArrayList domains = getBlockedDomains(context);
        if (blocked) {
            if (!domains.contains(value)) {
                domains.add(value);
            }
        } else {
            // Removes only the first equal entry; this method never adds a duplicate because it
            // checks contains first.
            domains.remove(value);
        }
        try{
            // Joins the entries with commas and no trailing comma; the catch block builds the same
            // string by hand.
            value = StringUtils.join(domains, ",");
        } catch (Throwable th){
            // 缺少 commons-lang3 时手动拼接
            value = "";
            for (int i = 0;i < domains.size(); ++i){
                value = value + domains.get(i) + ",";
            }
            if (!TextUtils.isEmpty(value)) {
                // Drops the trailing comma; an empty list stores "".
                value = value.substring(0, value.length() - 1);
            }
        }
        getPrefs(context).edit().putString(AppConfigKeys.DOMAIN_BLOCK_LIST, value).commit();
    }

    /**
     * Compares the argument as given, with no host extraction, so it matches only when passed in
     * the same form that getHostFromUrl stored.
     */
    public static boolean isDomainBlocked(Context context, String value) {
        return getBlockedDomains(context).contains(value);
    }

    /**
     * Returns a new mutable list on each call; String.split drops trailing empty strings, so
     * "a.com," yields one entry.
     */
    public static ArrayList getBlockedDomains(Context context) {
        String str = getPrefs(context).getString(AppConfigKeys.DOMAIN_BLOCK_LIST, "");
        if (!TextUtils.isEmpty(str)) {
            return new ArrayList(Arrays.asList(str.split(",")));
        }
        return new ArrayList();
    }

    public static void setInjectYlJs(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            // Stores false only for "0"; any other non-empty string stores true, because x ^ true
            // negates x.
            getPrefs(context).edit().putBoolean(AppConfigKeys.INJECT_YL_JS, value.equals("0") ^ true).commit();
        }
    }

    /**
     * Enabled when the first field is "1", which the default "1,1,100" also satisfies.
     */
    public static boolean isNovelAndVideoAdEnabled(Context context) {
        String[] arrays = getNovelAndVideoAdConfigParts(context);
        return arrays[0].equals("1");
    }

    /**
     * Uses "1,1,100" when unset; a stored value with fewer fields returns a shorter array.
     */
    public static String[] getNovelAndVideoAdConfigParts(Context context) {
        try {
            SharedPreferences preferences = getPrefs(context);
            String stored = preferences.getString(AppConfigKeys.NOVEL_AND_VIDEO_AD_CONFIG, "");
            if (TextUtils.isEmpty(stored)) {
                stored = "1,1,100";
            }
            return stored.split(",");
        } catch (Exception e) {
            return new String[]{"1", "1", "100"};
        }
    }

    /**
     * Per-day counter: returns false when the second field is "0" or today's count has reached the
     * limit in the third field; otherwise it increments and returns true. With config "1,1,3",
     * calls one to three return true and store 1, 2, 3, and the fourth returns false. Any
     * exception, such as a non-numeric or missing third field, returns true without counting.
     */
    public static boolean tryConsumeVideoShowQuota(Context context) {
        try {
            String[] adConfigParts = getNovelAndVideoAdConfigParts(context);
            if (adConfigParts[1].equals("0")) {
                return false;
            }
            // The key changes at local midnight, so each day starts counting from 0, and keys from
            // earlier days remain in the file.
            String todayKey = "videoshow_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
            int count = getPrefs(context).getInt(todayKey, 0);
            String countKey = todayKey + "_" + count;
            if (count >= Integer.parseInt(adConfigParts[2])) {
                return false;
            }
            getPrefs(context).edit().putInt(todayKey, count + 1).commit();
        } catch (Exception e) {
        }
        return true;
    }

    public static int getCollectAppListCount(Context context) {
        return getPrefs(context).getInt(AppConfigKeys.CollectAppListCount, 0);
    }

    /**
     * Stops at 5: counts 0 through 4 each rise by one per call.
     */
    public static void incrementCollectAppListCount(Context context) {
        int i = getCollectAppListCount(context);
        if (i < 5) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            i += 1;
            editor.putInt(AppConfigKeys.CollectAppListCount, i).commit();
        }
    }

    public static int getCollectWifiBssidCount(Context context) {
        return getPrefs(context).getInt(AppConfigKeys.COLLECT_WIFI_COUNT, 0);
    }

    /**
     * Uses the same cap of 5 as incrementCollectAppListCount.
     */
    public static void incrementCollectWifiBssidCount(Context context) {
        int i = getCollectWifiBssidCount(context);
        if (i < 5) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            i += 1;
            editor.putInt(AppConfigKeys.COLLECT_WIFI_COUNT, i).commit();
        }
    }

    /**
     * An unset key returns the current time, so the value reads as now until recordInstallTime
     * runs.
     */
    public static long getInstallTime(Context context) {
        return getPrefs(context).getLong(AppConfigKeys.BROWSER_INSTALL_TIME, System.currentTimeMillis());
    }

    /**
     * Each distinct value gets its own key; for example, value "abc" writes "ReviewStateabc" =
     * "1".
     */
    public static void markReviewState(Context context, String value) {
        getPrefs(context).edit().putString("ReviewState" + value, "1").commit();
    }
}
