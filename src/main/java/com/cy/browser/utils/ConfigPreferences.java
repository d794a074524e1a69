/*
 * Reads and writes the browser's settings, flags and counters as key-value pairs in the private
 * SharedPreferences file named "config", through static getter and setter pairs that each take a
 * Context. Every accessor gets the file through getPrefs, so a getter and its setter are linked
 * only by sharing a literal key string. Each getter's second argument is what it returns when the
 * key has never been stored. Most setters use apply(), which updates memory at once and writes to
 * disk in the background; some use commit(), which writes synchronously. A few methods do more:
 * domain login data is kept as one JSON map through Gson, review state is keyed by the app's
 * version name, usage counters are read and then rewritten, and night mode is read from the
 * default preferences file instead.
 */
package com.cy.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存配置类，记录用户配置信息
 */
public class ConfigPreferences {

	/**
	 * Every accessor in the class goes through here, so all keys share one file and must not clash
	 * across methods. MODE_PRIVATE keeps the file to this app, and Android returns the same cached
	 * instance for the same name, so calling this on every access does not reload the file.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
	}

	/*
     * 用户登录方式
     * */
	public static int getUserLoginType(Context context) {
		// Returns 0 when no login type was ever stored, so 0 also stands for the not-set case.
		return getPrefs(context).getInt("name_userlogintype_sp", 0);
	}

	public static void setUserLoginType(Context context, int name) {
		// apply() changes the in-memory values at once, so a following getUserLoginType sees the
		// new value even before the disk write finishes.
		getPrefs(context).edit().putInt("name_userlogintype_sp", name).apply();
	}

	public static void setUserIsPost(Context context, boolean name) {
		getPrefs(context).edit().putBoolean("name_userispost_sp", name).apply();
	}

	public static boolean isCanRestore(Context context) {
		// The stored key is the literal "getCanRestore"; changing the string would leave values
		// already saved under the old key unread.
		return getPrefs(context).getBoolean("getCanRestore", false);
	}

	public static void setCanRestore(Context context, boolean canRestore) {
		getPrefs(context).edit().putBoolean("getCanRestore", canRestore).apply();
	}

	/**
	 * 获取选项卡记录
	 */
	public static String getWebUrls(Context context) {
		// Falls back to the built-in asset page string when no tab record was saved, so this never
		// returns null or "" on a fresh install.
		return getPrefs(context).getString("getWebUrls", "^file:///android_asset/home/custompage.html");
	}

	public static void setWebUrls(Context context, String webUrls) {
		// SharedPreferences treats putString with a null value as removing the key, so passing
		// null makes getWebUrls return its default again.
		getPrefs(context).edit().putString("getWebUrls", webUrls).apply();
	}

	public static String getStringForKey(Context context, String key) {
		// Reads any string key with "" as fallback; the key must hold a string, because getString
		// throws ClassCastException if the stored value has another type, for example "fontsize",
		// which holds an int.
		return getPrefs(context).getString(key, "");
	}

	public static String getString2(Context context, String key, String def) {
		// Same lookup as getStringForKey, but the caller chooses the fallback, which may be null.
		return getPrefs(context).getString(key, def);
	}

	public static boolean isRestoreWebView(Context context) {
		return getPrefs(context).getBoolean("restorewebview", true);
	}

	public static void setRestoreWebView(Context context,boolean isRestoreWebView) {
		getPrefs(context).edit().putBoolean("restorewebview", isRestoreWebView).apply();
	}

	public static int getScreenWidth(Context context) {
		// Returns 360 until setScreenWidth has stored a width under "ScreenWidth_int".
		return getPrefs(context).getInt("ScreenWidth_int", 360);
	}

	public static void setSugMd5(Context context, String sugMd5) {
		getPrefs(context).edit().putString("name_sug_md5", sugMd5).apply();
	}

	public static String getSugMd5(Context context) {
		return getPrefs(context).getString("name_sug_md5", "");
	}

	public static void setPauseTimeNow(Context context) {
		// Stores wall-clock milliseconds, so elapsed time is System.currentTimeMillis() minus
		// getPauseTime; e.g. a stored 1000 and a current 61000 give 60000 ms.
		getPrefs(context).edit().putLong("name_pausetime", System.currentTimeMillis()).apply();
	}

	public static void clearPauseTime(Context context) {
		// Writes 0 instead of removing the key; because getPauseTime also defaults to 0, a cleared
		// time and a never-set time read the same.
		getPrefs(context).edit().putLong("name_pausetime", 0).apply();
	}

	public static long getPauseTime(Context context) {
		return getPrefs(context).getLong("name_pausetime", 0);
	}

	public static void setScreenWidth(Context context, int width) {
		getPrefs(context).edit().putInt("ScreenWidth_int", width).apply();
	}

	public static int getOriStatus(Context context) {
		return getPrefs(context).getInt("ori_status", 1);
	}

	public static void setOriStatus(Context context, int status) {
		getPrefs(context).edit().putInt("ori_status", status).apply();
	}

	public static int getUaStatus(Context context) {
		return getPrefs(context).getInt("name_ua_status", 1);
	}

	public static void setUaStatus(Context context,int status) {
		getPrefs(context).edit().putInt("name_ua_status", status).apply();
	}

	public static int getNightColorMd5(Context context) {
		return getPrefs(context).getInt("name_nightcolor_md5", 92);
	}

	public static void setNightColorMd5(Context context,int md5) {
		getPrefs(context).edit().putInt("name_nightcolor_md5", md5).apply();
	}

	public static boolean isVersionInt(Context context) {
		return getPrefs(context).getBoolean("name_version_int", true);
	}

	public static void setVersionInt(Context context, boolean status) {
		getPrefs(context).edit().putBoolean("name_version_int", status).apply();
	}

	public static int getSysWidth(Context context) {
		// Returns 0 when unset, unlike getScreenWidth, which falls back to 360; the two use
		// different keys and do not affect each other.
		return getPrefs(context).getInt("sys_width",0);
	}

	public static void setSysWidth(Context context, int width) {
		getPrefs(context).edit().putInt("sys_width", width).apply();
	}

	public static void setSysHeight(Context context, int width) {
		getPrefs(context).edit().putInt("sys_height", width).apply();
	}
	public static void setString(Context context, String key, String value) {
		// Writes any string key into the shared config file; if the key is one a typed accessor
		// uses, such as "fontsize", that accessor's getInt would then throw ClassCastException.
		getPrefs(context).edit().putString(key, value).apply();
	}

	public static String getClearCacheType(Context context) {
		return getPrefs(context).getString("name_clear_cache_type", "");
	}

	public static void setClearCacheType(Context context, String type) {
		getPrefs(context).edit().putString("name_clear_cache_type", type).apply();
	}

	public  static void  setForwardBackSpeed(Context context,int forwardBackSpeed){
		getPrefs(context).edit().putInt("FORWARDBACKSPEED",forwardBackSpeed).apply();
	}

	public static int getForwardBackSpeed(Context context) {
		return getPrefs(context).getInt("FORWARDBACKSPEED", 1);
	}

	public static int getFontSize(Context context){
		return getPrefs(context).getInt("fontsize", 100);
	}
	public static void setFontSize(Context context,int fontSize){
		getPrefs(context).edit().putInt("fontsize", fontSize).apply();
	}

	public static boolean isStoragePermission(Context context){
		return getPrefs(context).getBoolean("storage_permission_state", false);
	}
	public static void setStoragePermission(Context context, boolean isStoragePermission){
		getPrefs(context).edit().putBoolean("storage_permission_state", isStoragePermission).apply();
	}
	public static boolean isCameraPermission(Context context){
		return getPrefs(context).getBoolean("camera_permission_state", false);
	}
	public static void setCameraPermission(Context context,boolean isCameraPermission){
		getPrefs(context).edit().putBoolean("camera_permission_state", isCameraPermission).apply();
	}
	public static boolean isLocationPermission(Context context){
		return getPrefs(context).getBoolean("location_permission_state", false);
	}
	public static void setLocationPermission(Context context,boolean isLocationPermission){
		getPrefs(context).edit().putBoolean("location_permission_state", isLocationPermission).apply();
	}

	public static boolean isFirstOpen(Context context){
		return getPrefs(context).getBoolean("full_firstOpen", false);
	}
	public static void setFirstOpen(Context context,boolean full_firstOpen){
		getPrefs(context).edit().putBoolean("full_firstOpen", full_firstOpen).apply();
	}
	public static int getFullX(Context context){
		// Returns -1 when no position is stored; getFullY does the same, so -1 on either axis
		// means setFullX or setFullY has not run.
		return getPrefs(context).getInt("full_x",-1);
	}
	public static void setFullX(Context context,int full_x){
		getPrefs(context).edit().putInt("full_x", full_x).apply();
	}
	public static int getFullY(Context context){
		return getPrefs(context).getInt("full_y",-1);
	}
	public static void setFullY(Context context,int full_y){
		getPrefs(context).edit().putInt("full_y", full_y).apply();
	}
	public static boolean isCanZoom(Context context){
		return getPrefs(context).getBoolean("canzoomp", false);
	}
	public static void setCanZoom(Context context,boolean canzoom){
		getPrefs(context).edit().putBoolean("canzoomp", canzoom).apply();
	}
	public static Boolean isCancelSearchDialog(Context context){
		// getBoolean's primitive result is boxed, so this Boolean is never null.
		return getPrefs(context).getBoolean("cancelsearchDialog",false);
	}
	public static void setCancelSearchDialog(Context context, boolean isCancelSearchDialog){
		getPrefs(context).edit().putBoolean("cancelsearchDialog", isCancelSearchDialog).apply();
	}
	public static Boolean isCancelNovelDialog(Context context){
		return getPrefs(context).getBoolean("cancelnoveldialog",false);
	}
	public static void setCancelNovelDialog(Context context, boolean isCancelSearchDialog){
		getPrefs(context).edit().putBoolean("cancelnoveldialog", isCancelSearchDialog).apply();
	}
	public static Boolean isCancelPlayerDialog(Context context){
		return getPrefs(context).getBoolean("cancelplayerDialog",false);
	}
	public static void setCancelPlayerDialog(Context context, boolean isCancelSearchDialog){
		getPrefs(context).edit().putBoolean("cancelplayerDialog", isCancelSearchDialog).apply();
	}
	public static boolean isEnabledAbp(Context context){
		// Defaults to true, so the option is on until false is stored.
		return getPrefs(context).getBoolean("enabledAbp", true);
	}
	public static void setEnabledAbp(Context context, boolean isEnabledAbp){
		getPrefs(context).edit().putBoolean("enabledAbp", isEnabledAbp).apply();
	}

	public static boolean isShowImgNotice(Context context){
		return getPrefs(context).getBoolean("show_img_notice", false);
	}
	public static void setShowImgNotice(Context context, boolean showImgNotice){
		getPrefs(context).edit().putBoolean("show_img_notice", showImgNotice).apply();
	}

	public static boolean isShowDownloadNotice(Context context){
		return getPrefs(context).getBoolean("show_download_notice", false);
	}
	public static void setShowDownloadNotice(Context context, boolean showDownloadNotice){
		getPrefs(context).edit().putBoolean("show_download_notice", showDownloadNotice).apply();
	}

	public static boolean isManualStoragePermission(Context context){
		return getPrefs(context).getBoolean("manual_storage_permission", true);
	}
	public static void setManualStoragePermission(Context context, boolean manualStoragePermission){
		// commit() writes to disk on the calling thread and returns a success flag, which is
		// discarded here; most setters in this class use apply() instead.
		getPrefs(context).edit().putBoolean("manual_storage_permission", manualStoragePermission).commit();
	}
	public static int getBookmarkPosition(Context context){
		return getPrefs(context).getInt("BOOKMARK_RECYCLERVIEW_POSTION",0);
	}
	public static void setBookmarkPosition(Context context, int position){
		// The key is spelled "BOOKMARK_RECYCLERVIEW_POSTION" and must stay exactly that to keep
		// reading saved positions.
		getPrefs(context).edit().putInt("BOOKMARK_RECYCLERVIEW_POSTION", position).commit();
	}

	/*
	* 下载保存位置
	* */
	public static int getDownloadPosition(Context context){
		return getPrefs(context).getInt("download_position",2);
	}
	public static void setDownloadPosition(Context context, int position){
		getPrefs(context).edit().putInt("download_position", position).apply();
	}

	/*
	* 是否已经引导过视频播放
	* */
	public static boolean isVideoGuide(Context context){
		return getPrefs(context).getBoolean("video_guide", false);
	}
	public static void setVideoGuide(Context context, boolean videoGuide){
		getPrefs(context).edit().putBoolean("video_guide", videoGuide).apply();
	}
	/*
	* 当前城市
	* */
	public static String getCurrentChoiceCity(Context context){
		return getPrefs(context).getString("name_current_choice_city","");
	}

	public static void setCurrentChoiceCity(Context context, String name){
		getPrefs(context).edit().putString("name_current_choice_city", name).apply();
	}


	public static boolean isShowPushSetting(Context context) {
		return getPrefs(context).getBoolean("name_setting_show_push_bo", true);
	}

	public static void setShowPushSetting(Context context, boolean name) {
		getPrefs(context).edit().putBoolean("name_setting_show_push_bo", name).apply();
	}

	public static boolean isNoNotice(Context context) {
		return getPrefs(context).getBoolean("name_setting_no_notice", true);
	}

	public static void setNoNotice(Context context, boolean name) {
		getPrefs(context).edit().putBoolean("name_setting_no_notice", name).apply();
	}

	public static boolean isShowAd(Context context) {
		return getPrefs(context).getBoolean("name_isshowad_sp", true);
	}

	public static void setShowAd(Context context, boolean name) {
		getPrefs(context).edit().putBoolean("name_isshowad_sp", name).apply();

	}

	public static boolean isFullscreen(Context context) {
		return getPrefs(context).getBoolean("name_isfullscreen_sp", false);
	}

	public static void setFullscreen(Context context, boolean name) {
		getPrefs(context).edit().putBoolean("name_isfullscreen_sp", name).apply();

	}

	public static boolean isShowGameSetting(Context context) {
		return getPrefs(context).getBoolean("name_setting_show_game_bo", true);
	}



	public static boolean isFeedback(Context context) {
		return getPrefs(context).getBoolean("name_feedback", false);
	}

	public static void setFeedback(Context context, boolean name) {
		getPrefs(context).edit().putBoolean("name_feedback", name).apply();
	}

	public static boolean isShowNewsSetting(Context context) {
		return getPrefs(context).getBoolean("name_setting_show_news_bo", true);
	}


	public static boolean isShowBookSetting(Context context) {
		return getPrefs(context).getBoolean("name_setting_show_book_bo", true);
	}


	public static void setUsername(Context context, String name) {
		getPrefs(context).edit().putString("name_username_sp", name).apply();
	}

	public static String getUsername(Context context) {
		// Returns null rather than "" when no user name is stored, so callers must check for null.
		return getPrefs(context).getString("name_username_sp", null);
	}

	public static void setUserIcon(Context context, String name) {
		getPrefs(context).edit().putString("name_usericon_sp", name).apply();
	}

	//获得版本号
	public static int getVersionCode(Context context) {
		return getPrefs(context).getInt("VersionCode_app", 0);
	}
	//设置版本号
	public static void setVersionCode(Context context, int name) {
		// commit() stores the version code synchronously, so it is on disk when the method
		// returns.
		getPrefs(context).edit().putInt("VersionCode_app", name).commit();
	}
	public static String getUserIcon(Context context) {
		// Like getUsername, returns null when nothing is stored.
		return getPrefs(context).getString("name_usericon_sp", null);
	}

	public static Boolean isMyVideoPlayerNoDestroy(Context context){
		return getPrefs(context).getBoolean("MYVIDEOPLAYERNODESTORY",false);
	}

	public static void setMyVideoPlayerNoDestroy(Context context, Boolean name){
		// The Boolean argument is unboxed for putBoolean, so passing null throws
		// NullPointerException before anything is written.
		getPrefs(context).edit().putBoolean("MYVIDEOPLAYERNODESTORY", name).commit();
	}
	public static void setActivityFinishState(Context context,Boolean name){
		// Same unboxing as setMyVideoPlayerNoDestroy: a null argument throws NullPointerException.
		getPrefs(context).edit().putBoolean("ACTIVITYFINISHSTATE", name).commit();
	}
	public static Boolean isActivityFinishState(Context context){
		return getPrefs(context).getBoolean("ACTIVITYFINISHSTATE",false);
	}
	public static void setHavePermission(Context context,boolean name){
		getPrefs(context).edit().putBoolean("is_have_permission", name).apply();
	}
	public static boolean isHavePermission(Context context){
		return getPrefs(context).getBoolean("is_have_permission", false);
	}
	//保存域名登录信息
	public static void saveDomainLoginInfo(Context context, String domain, Map<String, String> data) {
		// Read-modify-write of the whole JSON record: it loads every domain's entry, replaces only
		// this domain's map (put overwrites an existing one), and rewrites the full string; e.g. a
		// stored "a.com" entry plus domain "b.com" gives a map with both keys.
		Map<String, Map<String, String>> loginInfoMap = getDomainLoginInfo(context);
		loginInfoMap.put(domain, data);
		Gson gson = new Gson();
		// The complete map is serialized again on every save, so the stored string grows with each
		// distinct domain.
		getPrefs(context).edit().putString("domain_logininfo", gson.toJson(loginInfoMap)).apply();
	}
	//清除域名登录信息
	public static void clearDomainLoginInfo(Context context) {
		// Stores "" instead of removing the key; getDomainLoginInfo treats "" as no data and
		// returns an empty map, so every domain's entry goes at once.
		getPrefs(context).edit().putString("domain_logininfo", "").apply();
	}
	//获取域名登录信息
	public static Map<String, Map<String, String>> getDomainLoginInfo(Context context) {
		Gson gson = new Gson();
		// Starts as an empty HashMap, so a missing or cleared record returns an empty map, not
		// null.
		Map<String, Map<String, String>> loginInfoMap = new HashMap<String, Map<String, String>>();
		String data = getPrefs(context).getString("domain_logininfo", "");
		if (!data.equals("")) {
			// Parses with the raw HashMap class, so Gson receives no type arguments and builds
			// nested values from the JSON shape alone; text that is not valid JSON makes Gson
			// throw JsonSyntaxException here.
			loginInfoMap = gson.fromJson(data, loginInfoMap.getClass());
		}
		return loginInfoMap;
	}
	//获取指定域名登录信息
	public static Map<String, String> getLoginInfoForDomain(Context context, String domain) {
		Map<String, Map<String, String>> loginInfoMap = getDomainLoginInfo(context);
		// get returns null when no entry was saved for this domain, so callers must check for
		// null.
		Map<String, String> dataMap = loginInfoMap.get(domain);
		return dataMap;
	}
	/*
	* 记录启动次数
	* */
	public static void setRunNumNight(Context context, int runNum){
		getPrefs(context).edit().putInt("runNum_night", runNum).commit();
	}
	public static int getRunNumNight(Context context){
		return getPrefs(context).getInt("runNum_night", 0);
	}

	public static void setCommentDateNight(Context context, String commentDate){
		getPrefs(context).edit().putString("comment_date_night", commentDate).commit();
	}
	public static String getCommentDateNight(Context context){
		// The fallback is the string "0", not "", and getRunDate and getCommentDate use the same
		// fallback.
		return getPrefs(context).getString("comment_date_night","0");
	}

	public static void setRunDate(Context context, String runNum){
		getPrefs(context).edit().putString("run_date", runNum).commit();
	}
	public static String getRunDate(Context context){
		return getPrefs(context).getString("run_date","0");
	}

	/*
	* 保存无定位时的信息
	* */
	public static void setNoLocation(Context context, String noLocation){
		getPrefs(context).edit().putString("spNoLocation", noLocation).commit();
	}
	/*
	* 评论了没
	* */
	public static void setHasComment(Context context, boolean hasComment){
		getPrefs(context).edit().putBoolean("hasComment", hasComment).commit();
	}
	public static boolean isHasComment(Context context){
		return getPrefs(context).getBoolean("hasComment", false);
	}

	/*
    * 记录对话框弹出次数
    * */
	public static void incrementDialogTimesNight(Context context) {
		// Reads the current count through getDialogTimesNight and commits that value plus one;
		// starting from nothing, the first call stores 1. The read and the write are separate
		// steps.
		getPrefs(context).edit().putInt("dialog_times_night",getDialogTimesNight(context)+1).commit();
	}
	//获取对话框累计弹出次数
	public static int getDialogTimesNight(Context context){
		return getPrefs(context).getInt("dialog_times_night",0);
	}

	/*
* 用户评论时间
* */
	public static void setCommentDate(Context context, String commentDate){
		getPrefs(context).edit().putString("comment_date", commentDate).commit();
	}
	public static String getCommentDate(Context context){
		return getPrefs(context).getString("comment_date","0");
	}

	public static boolean isWhetherHwComment(Context context){
		return getPrefs(context).getBoolean("whether_hw_comment", false);
	}

	public static void setWhetherHwComment(Context context, boolean hasComment){
		getPrefs(context).edit().putBoolean("whether_hw_comment", hasComment).apply();
	}

	public static boolean isOpenTranslateType(Context context){
		return getPrefs(context).getBoolean("OPEN_TRANSLATE_TYPE", false);
	}

	public static void setOpenTranslateType(Context context, boolean hasComment){
		getPrefs(context).edit().putBoolean("OPEN_TRANSLATE_TYPE", hasComment).commit();
	}

	public static void setReviewState(Context context,String version){
		// Always stores "1" under "ReviewState" plus the given version, e.g. version "3.2" writes
		// key "ReviewState3.2"; isReviewed sees it only if the version matches the installed
		// version name.
		getPrefs(context).edit().putString("ReviewState"+version,"1").apply();
	}

	public static boolean isReviewed(Context context){
		// Passes "" so getReviewState looks up the installed version name; only "1" stored for
		// that exact version counts, so a mark saved under an earlier version reads false after an
		// update.
		if(getReviewState(context,"").equals("1")){
			return true;
		}else{
			return false;
		}
	}


	//审核状态，默认为0；版本为空时使用当前应用版本
	public static String getReviewState(Context context,String versionName){
		// Only an exact empty string triggers the package lookup; any other string is used in the
		// key as given.
		if("".equals(versionName)) {
            PackageManager pm = context.getPackageManager();
            try {
                // If the lookup throws NameNotFoundException, versionName stays "" and the key
                // becomes plain "ReviewState"; a null versionName would make the key
                // "ReviewStatenull" through string concatenation.
                versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
		// A missing key returns "0", which isReviewed reads as not reviewed.
		return getPrefs(context).getString("ReviewState"+versionName,"0");        }

	public static void setCurrentPosition(Context context,int position){
		getPrefs(context).edit().putInt("getCurrentPosition",position).apply();
	}

	public static int getCurrentPosition(Context context){
		return getPrefs(context).getInt("getCurrentPosition",0);
	}
	public static void setTestNum(Context context,int test){
		getPrefs(context).edit().putInt("getTestNum",test).apply();
	}
	public static int getTestNum(Context context){
		// Returns -1 when unset, unlike most int getters here, which default to 0 or 1.
		return getPrefs(context).getInt("getTestNum",-1);
	}
	/**
	 * 各个功能使用了多少次
	 */
	public static void setSaveSearchNum(Context context,int num){
		// num only selects the branch: 0 resets the counter, and any other value, even 7 or -1,
		// adds exactly one, e.g. stored 3 with num 7 gives 4.
		if(num==0){
			getPrefs(context).edit().putInt("save_search_num", 0).apply();
		}else{
			getPrefs(context).edit().putInt("save_search_num", getSaveSearchNum(context) + 1).apply();
		}
	}
	public static int getSaveSearchNum(Context context){
		return getPrefs(context).getInt("save_search_num",0);
	}

	/**
	 * 各个功能使用了多少次
	 */
	public static void setSaveWatchTvNum(Context context,int num){
		// Same reset-or-increment rule as setSaveSearchNum, applied to its own key.
		if(num==0){
			getPrefs(context).edit().putInt("save_watchtv_num", 0).apply();
		}else{
			getPrefs(context).edit().putInt("save_watchtv_num", getSaveWatchTvNum(context) + 1).apply();
		}
	}
	public static int getSaveWatchTvNum(Context context){
		return getPrefs(context).getInt("save_watchtv_num",0);
	}
	/**
	 * 各个功能使用了多少次
	 */
	public static void setSaveFictionNum(Context context,int num){
		// Same reset-or-increment rule again, on the "save_fiction_num" key.
		if(num==0){
			getPrefs(context).edit().putInt("save_fiction_num", 0).apply();
		}else{
			getPrefs(context).edit().putInt("save_fiction_num", getSaveFictionNum(context) + 1).apply();
		}
	}
	public static int getSaveFictionNum(Context context){
		return getPrefs(context).getInt("save_fiction_num",0);
	}
	public static void setCurrentCity(Context context, String currentcity) {
		getPrefs(context).edit().putString("sp_currentcity", currentcity).commit();
	}
	/*
* 记录选项卡数量
* */
	public static void setTabCount(Context context,int count){
		getPrefs(context).edit().putInt("getTabCount",count).apply();
	}
	public static int getTabCount(Context context){
		return getPrefs(context).getInt("getTabCount",0);
	}

	public static long getWeatherTime(Context context){
		// Returns 0 when no time was stored.
		return getPrefs(context).getLong("weather_time",0);
	}
	public static void setWeatherTime(Context context,long date){
		getPrefs(context).edit().putLong("weather_time",date).apply();
	}

	public static boolean isNewUserNews(Context context){
		return getPrefs(context).getBoolean("ISNEWUSERNEWS",false);
	}
	public static void setNewUserNews(Context context,boolean eventStart){
		getPrefs(context).edit().putBoolean("ISNEWUSERNEWS",eventStart).apply();
	}

	/*
	 * 返回键：是否弹出退出菜单（默认按两次退出）
	 */
	public static boolean isExitConfirmEnabled(Context context){
		return getPrefs(context).getBoolean("exit_confirm", false);
	}

	/*
	 * 视频播放方式：0 未设置，1 首次播放时设置，2 用户选择的默认方式
	 */
	public static boolean isPlayModeSet(Context context){
		// Only the exact value 1 returns true; 0, 2 or any other stored value returns false.
		return getPrefs(context).getInt("play_mode", 0) == 1;
	}
	public static boolean isPlayModeDefault(Context context){
		// Only 2 returns true, so for any one stored value this and isPlayModeSet are never both
		// true.
		return getPrefs(context).getInt("play_mode", 0) == 2;
	}
	public static void setPlayMode(Context context, int mode){
		// Stores any int without checking it, so a value such as 3 makes both isPlayModeSet and
		// isPlayModeDefault return false.
		getPrefs(context).edit().putInt("play_mode", mode).apply();
	}

	/*
	 * 视频窗口打开后是否立即开始播放
	 */
	public static boolean isPlaybackPending(Context context){
		return getPrefs(context).getBoolean("playback_pending", false);
	}
	public static void setPlaybackPending(Context context, Boolean pending){
		// The Boolean is unboxed for putBoolean, so null throws NullPointerException.
		getPrefs(context).edit().putBoolean("playback_pending", pending).apply();
	}

	/*
	 * 长按图片时是否弹出菜单
	 */
	public static boolean isImageMenuEnabled(Context context){
		// Defaults to true, so the menu stays enabled while the key is absent.
		return getPrefs(context).getBoolean("image_menu", true);
	}

	/*
	 * 小说模式提示
	 */
	public static boolean isNovelTipShown(Context context){
		// Any non-zero stored value counts as shown, negatives included; with nothing stored it
		// returns false.
		return getPrefs(context).getInt("novel_tip", 0) != 0;
	}
	public static void setNovelTip(Context context, int tip){
		getPrefs(context).edit().putInt("novel_tip", tip).apply();
	}

	/*
	 * 存储和相机权限都没有时记录的请求标记
	 */
	public static void setRequestFlag(Context context, int flag){
		getPrefs(context).edit().putInt("request_flag", flag).apply();
	}

	/*
	 * 夜间模式（与其它界面一样读取默认配置中的 browser_model）
	 */
	public static boolean isNightMode(Context context){
		// Reads the app's default SharedPreferences, not the "config" file used everywhere else in
		// this class. Only the exact string "night" returns true, and a missing key falls back to
		// "day".
		return "night".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("browser_model", "day"));
	}

	/*
	 * 退出状态：用户从菜单退出时为 1
	 */
	public static int getLaunchState(Context context){
		// Reads "exit_state", the same key setExitState writes, even though the method names
		// differ; returns 0 when nothing is stored.
		return getPrefs(context).getInt("exit_state", 0);
	}
	public static void setExitState(Context context, int state){
		getPrefs(context).edit().putInt("exit_state", state).apply();
	}

	/*
	 * 存储卡状态：2 表示已卸载
	 */
	public static void setMediaState(Context context, int state){
		// Stores the int as given with apply(), with no check against any set of allowed states.
		getPrefs(context).edit().putInt("media_state", state).apply();
	}
}
