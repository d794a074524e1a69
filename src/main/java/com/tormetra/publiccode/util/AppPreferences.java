/*
 * Reads and writes app settings as key-value pairs in one private SharedPreferences file named
 * "config". Each static getter/setter pair opens that file through getPrefs. Most setters call
 * commit(), which writes synchronously before returning; setFullX and setFullY use apply(), which
 * writes in the background. Some defaults are computed at read time from the screen size, and two
 * maps are stored as Gson JSON strings. Two setters also call AppUtils.openUrl with a fixed string
 * before saving their flag.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/** SharePreferences get/set 全局管理
 *
 */
public class AppPreferences {
    /**
     * Returns 0 when no login type has ever been stored.
     */
    public static int getUserLoginType(Context context) {
        return getPrefs(context).getInt("name_userlogintype_sp", 0);
    }

    /**
     * Returns null when unset, so callers must handle a missing name.
     */
    public static String getUserName(Context context) {
        return getPrefs(context).getString("name_username_sp", null);
    }

    public static String getUserIcon(Context context) {
        return getPrefs(context).getString("name_usericon_sp", null);
    }

    public static void setVideoPipX(Context context, int video_pip_x) {
        getPrefs(context).edit().putInt("video_pip_x", video_pip_x).commit();
    }

    public static int getVideoPipX(Context context) {
        return getPrefs(context).getInt("video_pip_x", 0);
    }

    public static void setNovelAutoTranscode(Context context, boolean novelAutoTranscode) {
        getPrefs(context).edit().putBoolean("novel_autotranscode", novelAutoTranscode).commit();
    }

    /**
     * Returns a boxed Boolean, which unboxes to false when never set.
     */
    public static Boolean isNovelAutoTranscode(Context context) {
        return getPrefs(context).getBoolean("novel_autotranscode", false);
    }

    public static void setQuitFiction(Context context, int quit_fiction) {
        getPrefs(context).edit().putInt("quit_fiction", quit_fiction).commit();
    }

    public static int getQuitFiction(Context context) {
        // Unlike most int settings here, quit_fiction defaults to 1, not 0.
        return getPrefs(context).getInt("quit_fiction", 1);
    }

    public static void setOurVideoPlayerEnabled(Context context, boolean our_videoplayer) {
        // The key is spelled "opne_our_videoplayer" in both the setter and the getter; changing
        // the spelling in only one place would make stored values unreadable.
        getPrefs(context).edit().putBoolean("opne_our_videoplayer", our_videoplayer).commit();
    }

    public static Boolean isOurVideoPlayerEnabled(Context context) {
        return getPrefs(context).getBoolean("opne_our_videoplayer", true);
    }

    public static void setVideoClose(Context context, int videoClose) {
        getPrefs(context).edit().putInt("video_close", videoClose).commit();
    }


    public static int getVideoClose(Context context) {
        return getPrefs(context).getInt("video_close", 1);
    }

    /**
     * No setter for this key exists in this class, so it reads true unless written elsewhere.
     */
    public static boolean isShowAd(Context context) {
        return getPrefs(context).getBoolean("name_isshowad_sp", true);
    }

    public static void setCreateScript(Context context, int createScript) {
        getPrefs(context).edit().putInt("create_script", createScript).commit();
    }

    public static int getCreateScript(Context context) {
        return getPrefs(context).getInt("create_script", 1);
    }

    public static void setLocalImei(Context context, String local_imei) {
        getPrefs(context).edit().putString("LOCALIMEI", local_imei).commit();
    }

    public static String getLocalImei(Context context) {
        return getPrefs(context).getString("LOCALIMEI", null);
    }

    public static void setLocalMacAddress(Context context, String local_mac_address) {
        getPrefs(context).edit().putString("LOCALMACADRESS", local_mac_address).commit();
    }

    public static String getLocalMacAddress(Context context) {
        return getPrefs(context).getString("LOCALMACADRESS", null);
    }

    public static void setAdBlockTime(Context context) {
        // Stores the current wall-clock time in milliseconds; getAdBlockTime returns 0 until this
        // runs once.
        getPrefs(context).edit().putLong("ADBLOCK", System.currentTimeMillis()).commit();
    }

    public static long getAdBlockTime(Context context) {
        return getPrefs(context).getLong("ADBLOCK", 0);
    }

    public static void setGuideNovel(Context context, boolean gudieScript) {
        getPrefs(context).edit().putBoolean("GUIDE_NOVEL", gudieScript).commit();
    }

    public static Boolean isGuideNovel(Context context) {
        return getPrefs(context).getBoolean("GUIDE_NOVEL", true);
    }

    public static void setVideoAutoPlaying(Context context, boolean videoAutoPlaying) {
        // The openUrl call happens before the flag is saved, and it uses "video_autoplay_open" or
        // "video_autoplay_close" to match the new value.
        if (videoAutoPlaying) {
            AppUtils.openUrl(context, "video_autoplay_open");
        } else {
            AppUtils.openUrl(context, "video_autoplay_close");
        }
        getPrefs(context).edit().putBoolean("open_video_autoplaying", videoAutoPlaying).commit();
    }

    public static Boolean isVideoAutoPlaying(Context context) {
        return getPrefs(context).getBoolean("open_video_autoplaying", true);
    }

    public static void setKeepVideoSuspends(Context context, boolean keepVideoSuspends) {
        // Like setVideoAutoPlaying, it calls openUrl with the matching open or close string, then
        // commits the flag.
        if (keepVideoSuspends) {
            AppUtils.openUrl(context, "video_suspendplay_open");
        } else {
            AppUtils.openUrl(context, "video_suspendplay_close");
        }
        getPrefs(context).edit().putBoolean("open_video_keep_suspends", keepVideoSuspends).commit();
    }

    public static boolean isKeepVideoSuspends(Context context) {
        return getPrefs(context).getBoolean("open_video_keep_suspends", false);
    }

    public static void incrementOpenVideoTimes(Context context) {
        // Reads the current count (0 when unset) and writes it back plus one, so a stored 4
        // becomes 5.
        getPrefs(context).edit().putInt("open_video_times", getOpenVideoTimes(context) + 1).commit();
    }

    public static int getOpenVideoTimes(Context context) {
        return getPrefs(context).getInt("open_video_times", 0);
    }

    public static void setVideoPipY(Context context, int video_pip_y) {
        getPrefs(context).edit().putInt("video_pip_y", video_pip_y).commit();
    }

    public static int getVideoPipY(Context context) {
        // The default is one fifth of the screen height, recomputed on each read until a value is
        // stored; a 2400-pixel screen gives 480.
        return getPrefs(context).getInt("video_pip_y", AppUtils.getScreenHeight(context) / 5);
    }

    public static void setCurrentCity(Context context, String sp_currentcity) {
        getPrefs(context).edit().putString("sp_currentcity", sp_currentcity).commit();
    }

    public static String getCurrentCity(Context context) {
        return getPrefs(context).getString("sp_currentcity", "");
    }

    public static void setLocalAndroid(Context context, String local_android) {
        getPrefs(context).edit().putString("LOCALANDROID", local_android).commit();
    }

    public static String getLocalAndroid(Context context) {
        return getPrefs(context).getString("LOCALANDROID", null);
    }

    public static void setPhoneModel(Context context, String local_android) {
        getPrefs(context).edit().putString("PHONE_MODEL", local_android).commit();
    }

    public static String getPhoneModel(Context context) {
        return getPrefs(context).getString("PHONE_MODEL", null);
    }


    public static void setPhoneAndroidVersion(Context context, String local_android) {
        getPrefs(context).edit().putString("PHONE_ANDROID_VERSION", local_android).commit();
    }


    public static String getPhoneAndroidVersion(Context context) {
        return getPrefs(context).getString("PHONE_ANDROID_VERSION", null);
    }

    public static void setPhoneBrand(Context context, String local_android) {
        getPrefs(context).edit().putString("PHONE_BRAND", local_android).commit();
    }

    public static String getPhoneBrand(Context context) {
        return getPrefs(context).getString("PHONE_BRAND", null);
    }

    public static int getNovelShowAutoTranscodeDialog(Context context) {
        return getPrefs(context).getInt("novel_showautotranscodedialog", 0);
    }

    public static void incrementNovelShowAutoTranscodeDialog(Context context) {
        // Counts up from 0 the same way as incrementOpenVideoTimes.
        getPrefs(context).edit().putInt("novel_showautotranscodedialog", getNovelShowAutoTranscodeDialog(context) + 1).commit();
    }

    public static void setFictionFirstTime(Context context, long fiction_first_time) {
        getPrefs(context).edit().putLong("fiction_first_time", fiction_first_time).commit();
    }

    public static long getFictionFirstTime(Context context) {
        return getPrefs(context).getLong("fiction_first_time", 0);
    }

    public static void setFullX(Context context, int m) {
        // apply() returns at once and writes asynchronously, unlike the commit() used elsewhere.
        getPrefs(context).edit().putInt("full_x", m).apply();
    }

    public static void setFullY(Context context, int m) {
        getPrefs(context).edit().putInt("full_y", m).apply();
    }

    public static void setVideoPipWidth(Context context, int video_pip_width) {
        getPrefs(context).edit().putInt("video_pip_width", video_pip_width).commit();
    }

    public static int getVideoPipWidth(Context context) {
        // Integer division runs first: a width of 1080 gives 1080 / 9 = 120, times 7 = 840. A
        // width of 1000 gives 111 * 7 = 777.
        return getPrefs(context).getInt("video_pip_width", AppUtils.getScreenWidth(context) / 9 * 7);
    }

    public static void setVideoPipHeight(Context context, int video_pip_height) {
        getPrefs(context).edit().putInt("video_pip_height", video_pip_height).commit();
    }

    /**
     * 默认16 * 9
     *
     * @param context
     * @return
     */
    public static int getVideoPipHeight(Context context) {
        // Multiplies before dividing: 1080 * 7 / 16 = 472, the 472.5 truncated. That matches 9/16
        // of the default width 840, giving the 16:9 shape.
        return getPrefs(context).getInt("video_pip_height", AppUtils.getScreenWidth(context) * 7 / 16);
    }

    public static void setCollectWebUrlTimes(Context context, Map<Integer, String> mapData) {
        Gson gson = new Gson();
        // Gson writes the Integer keys as JSON strings, and the TypeToken in the getter parses
        // them back to Integer.
        String strData = gson.toJson(mapData);
        getPrefs(context).edit().putString("COLLECT_WEBURL_TIMES", strData).commit();
    }

    public static Map<Integer, String> getCollectWebUrlTimes(Context context) {
        String strData = getPrefs(context).getString("COLLECT_WEBURL_TIMES", "");
        Gson gson = new Gson();
        // With nothing stored, the default "" makes Gson return null, so callers get null and not
        // an empty map.
        return gson.fromJson(strData, new TypeToken<Map<Integer, String>>() {
        }.getType());
    }

    public static void setHistoryWebUrlTimes(Context context, Map<Integer, String> mapData) {
        Gson gson = new Gson();
        String strData = gson.toJson(mapData);
        getPrefs(context).edit().putString("HISTORY_WEBURL_TIMES", strData).commit();
    }


    public static Map<Integer, String> getHistoryWebUrlTimes(Context context) {
        // Follows the same JSON round-trip as getCollectWebUrlTimes, including a null result when
        // unset.
        String strData = getPrefs(context).getString("HISTORY_WEBURL_TIMES", "");
        Gson gson = new Gson();
        return gson.fromJson(strData, new TypeToken<Map<Integer, String>>() {
        }.getType());
    }


    public static void setFictionPage(Context context, int fiction_page) {
        getPrefs(context).edit().putInt("fiction_page", fiction_page).commit();
    }

    public static int getFictionPage(Context context) {
        // Defaults to page 1.
        return getPrefs(context).getInt("fiction_page", 1);
    }

    public static String getNoLocationCities(Context context) {
        String noLocationCities = getPrefs(context).getString("spNoLocation", "");
        // Both a missing key and an empty stored string fall back to the fixed pipe-separated city
        // list.
        if (noLocationCities.isEmpty()) {
            noLocationCities = "北京|上海|广州|深圳|杭州|南京";
        }
        return noLocationCities;
    }


    public static String getReviewState(Context context,String deviceID) {
        // isReviewed passes the empty literal, so its lookup key becomes "ReviewState" followed by
        // the app's versionName. If the package lookup fails, the suffix stays empty.
        if (deviceID==""){
            try {
                deviceID=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Defaults to "0" when no state is stored under that key.
        return getPrefs(context).getString("ReviewState"+deviceID, "0");
    }

    public static boolean isReviewed(Context context) {
        String deviceID="";
        // Returns true only when the stored string is exactly "1".
        return  getReviewState(context, deviceID).equals("1");

    }

    private static SharedPreferences getPrefs(Context context) {
        // Every accessor goes through here, so all keys share the one "config" file. Android
        // caches the SharedPreferences object per name.
        return context.getSharedPreferences("config", Context.MODE_PRIVATE); 
    }
}
