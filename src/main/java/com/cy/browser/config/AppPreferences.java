/*
 * Wraps one private SharedPreferences store named "config" as a process-wide singleton created on
 * first use, with typed getters and setters for counters, search URLs, flags and a version code.
 * Each write commits at once. Methods that take a Context call ensurePreferences first, so they
 * can open the store themselves if the field is null. The rest rely on the store the constructor
 * opened through the application instance. The white, black, cached and extra JSON lists live only
 * in fields, so they last for the process and are never written to the store.
 */
package com.cy.browser.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.cy.browser.BrowserApplication;
import com.cy.browser.utils.DomainConstants;

import org.json.JSONArray;

public class AppPreferences {
	private SharedPreferences preferences;

	private JSONArray whitelist, blacklist, cachedList;
	private JSONArray extraWhitelist, extraBlacklist;

	private String whitelistKey = "whitelist_mini", blacklistKey = "blacklist_mini";

	private static AppPreferences instance = null;

	private AppPreferences() {
		if (preferences == null) {
			preferences = BrowserApplication.getInstance().getSharedPreferences(
					"config", Context.MODE_PRIVATE);
		}
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so all
	 * callers share one store and one set of in-memory lists.
	 */
	public static AppPreferences getInstance() {
		if (instance == null) {
			instance = new AppPreferences();
		}
		return instance;
	}

	/**
	 * Returns 0 until saveVersionCode has stored a value.
	 */
	public int getVersionCode(Context context) {
		ensurePreferences(context);
		return preferences.getInt("versioncode", 0);
	}

	public void saveVersionCode(Context context) {
		try {
			ensurePreferences(context);
			// Looks up this package's own version code; if the lookup throws
			// NameNotFoundException, the empty catch leaves the stored value as it was.
			int versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("versioncode", versionCode);
			editor.commit();
		} catch (PackageManager.NameNotFoundException e) {
		}
	
	}

	public long getRunNumber() {
		return preferences.getLong("app_run_number_key", 0);
	}

	public void setAppDefNumber(long number) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("app_def_number_key", number);
		editor.commit();
	}

	public long getAppDefNumber() {
		return preferences.getLong("app_def_number_key", 0);
	}

	public int getSettingNumber() {
		return preferences.getInt("settingnumber_key", 0);
	}

	public void setSettingNumber(int number) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("settingnumber_key", number);
		editor.commit();
	}

	public void incrementRunNumber() {
		SharedPreferences.Editor editor = preferences.edit();
		// Reads the current count (0 when unset) and stores it plus one, so the first call stores
		// 1.
		editor.putLong("app_run_number_key", getRunNumber() + 1);
		editor.commit();
	}

	public void incrementAppDefNumber() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("app_def_number_key", getAppDefNumber() + 1);
		editor.commit();
	}

    public String getValidDomain() {
        // Falls back to the first entry of DomainConstants.DOMAINS when no domain has been stored.
        return preferences.getString("validdomain", DomainConstants.DOMAINS[0]);
    }

	public String getDefaultSearchUrl(Context context) {
		ensurePreferences(context);
		return preferences.getString("defaultsearchurl","http://m.baidu.com/s?from=BAIDU_PARTNER_ID&word=");
	}
	
	public void setDefaultSearchUrl(Context context, String url) {
		ensurePreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("defaultsearchurl", url);
		editor.commit();
	}

	public String getBdFilmUrl(Context context) {
		String baiduurl = getInstance().getBaiduSearchUrl(context);
		// When no film URL is stored, builds a default by appending a fixed percent-encoded term
		// to whatever getBaiduSearchUrl currently returns.
		return preferences.getString("bdfilmurl",baiduurl+"%E7%94%B5%E5%BD%B1");
	}

	public String getBaiduSearchUrl(Context context) {
		ensurePreferences(context);
		return preferences.getString("baidusearchurl", "http://m.baidu.com/s?from=BAIDU_PARTNER_ID&word=");
	}

    public void setBaiduSearchUrl(Context context, String url) {
        ensurePreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("baidusearchurl", url);
        editor.commit();
    }

    public String getSogouSearchUrl(Context context) {
        ensurePreferences(context);
        return preferences.getString("sogousearchurl", "https://wap.sogou.com/web/sl?bid=SOGOU_PARTNER_ID&keyword=");
    }

    public void setSogouSearchUrl(Context context, String url) {
        ensurePreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sogousearchurl", url);
        editor.commit();
    }

	public void incrementNewRunNumber() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("app_new_run_number_key", getNewRunNumber() + 1);
		editor.commit();
	}

	public void resetNewRunNumber() {
		SharedPreferences.Editor editor = preferences.edit();
		// A reset stores 1, not 0, so getNewRunNumber then reports 1 and the next increment stores
		// 2.
		editor.putLong("app_new_run_number_key", 1);
		editor.commit();
	}

	public long getNewRunNumber() {
		return preferences.getLong("app_new_run_number_key", 0);
	}

	/**
	 * Writes a string under any key the caller picks, into the same "config" store, committing
	 * immediately.
	 */
	public void putStringValue(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void putStringEntry(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void toggleNewGameNews() {
		SharedPreferences.Editor editor = preferences.edit();
		// The flag defaults to true when unset, so the first toggle writes false and each later
		// call flips it.
		editor.putBoolean("push_new_game_news", !preferences.getBoolean("push_new_game_news", true));
		editor.commit();
	}

	/**
	 * Records whether the search engine was changed; the one-argument overload reads it back,
	 * defaulting to false.
	 */
	public void hasChangedSearchEngine(Context context, boolean flag) {
		ensurePreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("hasChangeSearchEngine", flag);
		editor.commit();
	}

    public boolean hasChangedSearchEngine(Context context) {
        ensurePreferences(context);
        return preferences.getBoolean("hasChangeSearchEngine", false);
    }


	public void setWhitelist(JSONArray list) {
		this.whitelist = list;
	}

	public JSONArray getWhitelist() {
		return whitelist;
	}

	public void setBlacklist(JSONArray list) {
		this.blacklist = list;
	}

	public JSONArray getBlacklist() {
		return blacklist;
	}

	public void setCachedList(JSONArray list) {
		this.cachedList = list;
	}

	public JSONArray getCachedList() {
		return cachedList;
	}

	/**
	 * Opens the "config" store from the given context only while the field is still null; an
	 * existing store is kept.
	 */
	public void ensurePreferences(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
	}

	public void setExtraWhitelist(JSONArray list) {
		extraWhitelist = list;
	}

	public JSONArray getExtraWhitelist() {
		return extraWhitelist;
	}

	public void setExtraBlacklist(JSONArray list) {
		extraBlacklist = list;
	}

	public JSONArray getExtraBlacklist() {
		return extraBlacklist;
	}

	public void setMarketCommentState(int number) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("marketcomment_state", number);
		editor.commit();
	}

	public int getMarketCommentState() {
		// Returns 0 when no state has been stored.
		return preferences.getInt("marketcomment_state", 0);
	}


}
