/*
 * Fetches remote app settings and applies them to local preferences and the label database.
 * fetchAppSettings builds a query from package, version, channel, last update timestamp, review
 * state, device and user agent data plus the label version of each position. It hands that query
 * to SettingsClient.fetchText, whose callback passes the reply to applySettings. applySettings
 * parses the JSON reply and updates search URLs, label positions (through savePositionData),
 * domain and promotion URLs, and may finally download and unzip a resource package. The static
 * appVersion set during the fetch is read again when the reply is applied, and the stored version
 * and timestamp values feed the next request.
 */
package com.cy.browser.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.cy.browser.BrowserApplication;
import com.cy.browser.config.AppPreferences;
import com.cy.browser.database.ActivityBridge;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.tormetra.publiccode.util.AppUtils;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSettingsLoader {

    /**
     * Set by fetchAppSettings before the request is sent and read by applySettings to record the
     * review state; it stays empty if the package lookup fails.
     */
    private static String appVersion = "";

    public static void fetchAppSettings(final Context context) {
        AppPreferences.getInstance().ensurePreferences(context);
        String packageName = context.getPackageName();
        try {
            appVersion = context.getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);
            // The channel comes from the manifest meta-data; when that entry is absent the request
            // falls back to the literal "360".
            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            // The timestamp is the updatetime value that applySettings stores after a package
            // download, or 0 before the first one, so the server can tell what the client already
            // has. Only the user agent below is URL-encoded; the other values are appended as they
            // are.
            String requestUrl = "/websites/AppSettings.ashx?type=2&PackageName="
                    + packageName
                    + "&Version="
                    + appVersion
                    + "&Channel="
                    + (channel == null ? "360" : channel)
                    + "&timestamp="
                    + context.getSharedPreferences("config", 0).getLong(
                    "updatetime", 0)
                    + "&restate="
                    + ConfigPreferences.getReviewState(context , appVersion)
                    + "&device="
                    + AppUtils.getDeviceUniqueId(context);

            requestUrl += SettingsClient.buildDeviceParams(context);

            requestUrl += "&useragent="
                    + URLEncoder.encode(
                    AppUtils.getAppUserAgent(context), "UTF-8");

            // When the label database exists, the stored version of each position is sent back in
            // the form 1|v1,3|v3 and so on. These are the positionNversion keys written by
            // savePositionData and by the position 3 branch of applySettings.
            if (new ActivityBridge(context).databaseExists()) {
                requestUrl += "&positioninfo=1|"
                        + ConfigPreferences.getStringForKey(context, "position1version")
                        + ",3|" + ConfigPreferences.getStringForKey(context, "position3version")
                        + ",4|" + ConfigPreferences.getStringForKey(context, "position4version")
                        + ",5|" + ConfigPreferences.getStringForKey(context, "position5version")
                        + ",6|" + ConfigPreferences.getStringForKey(context, "position6version");
            } else {
                // Without the database every version is sent empty, and the stored suggestion MD5
                // is cleared as well.
                requestUrl +="&positioninfo=1|,3|,4|,5|,6|";
                ConfigPreferences.setSugMd5(context, "");
            }

            // The request is asynchronous; the reply is applied in the callback, and an exception
            // thrown there is only printed.
            SettingsClient.fetchText(requestUrl, new TextCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        applySettings(context, result.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e1) {
            // Any exception while building the request, such as a package lookup failure, ends the
            // fetch without sending anything.
            e1.printStackTrace();
        }
    }

    /**
     * Replaces the labels stored for one position with the data under dataKey. Nothing happens
     * when the key is absent, when the database is not available, or when the data has no title
     * array. Otherwise the existing labels for the position are deleted before the new title, url,
     * optional img and siteid arrays are inserted. The first entry of the version array is then
     * saved under positionNversion; for example, position 5 writes position5version, which
     * fetchAppSettings reports on the next request.
     */
    private static void savePositionData(JSONObject result,
                                         String dataKey, int position) {
        if (result.has(dataKey)) {
            SQLiteDatabase database = AdBlockDbHelper.getInstance()
                    .getDatabase();
            if (database == null) {
                return;
            }
            AdBlockDao adBlockDao = new AdBlockDao(database,
                    BrowserApplication.appContext);
            JSONObject adData = result
                    .optJSONObject(dataKey);
            if (adData.has("title")) {
                adBlockDao.deleteLabelsByPosition(position);
                adBlockDao.insertLabels(adData.optJSONArray("title"),
                        adData.optJSONArray("url"),
                        adData.has("img") ? adData
                                .optJSONArray("img") : null,
                        position,
                        adData.optJSONArray("siteid"));
                String version = adData.optJSONArray("version")
                        .optString(0);
                ConfigPreferences.setString(BrowserApplication.appContext,
                        "position" + position + "version", version);
            }
        }
    }

    /**
     * Applies a settings reply in a fixed order. An exception at any step skips everything after
     * it and is reported through EventTracker, while the earlier steps stay applied.
     */
    private static void applySettings(Context context, String content) {
        try {
            JSONObject result = new JSONObject(content);
            String baiduSearchUrl = result.optString("baidusearchurl");
            AppPreferences.getInstance().setBaiduSearchUrl(
                    context, baiduSearchUrl);
            String sogouSearchUrl = result.optString("sogousearchurl");
            AppPreferences.getInstance().setSogouSearchUrl(
                    context, sogouSearchUrl);

            // If the user never changed the engine, the server default replaces the stored
            // default. Otherwise the user's choice is kept but its URL is refreshed: a current
            // default containing the domain checked below gets the first engine URL, and anything
            // else gets the second.
            boolean changedSearchEngine = AppPreferences
                    .getInstance().hasChangedSearchEngine(context);
            if (!changedSearchEngine) {
                String defaultSearchUrl = result
                        .optString("defaultsearchurl");
                AppPreferences.getInstance()
                        .setDefaultSearchUrl(context,
                                defaultSearchUrl);
            } else {
                if (AppPreferences.getInstance().getDefaultSearchUrl(context)
                        .contains("baidu.com")) {
                    AppPreferences.getInstance().setDefaultSearchUrl(context,
                            baiduSearchUrl);
                } else {
                    AppPreferences.getInstance().setDefaultSearchUrl(context,
                            sogouSearchUrl);
                }
            }

            // The presence of the key alone marks the current appVersion as reviewed; its value is
            // not read.
            if (result.has("restate")) {
                ConfigPreferences.setReviewState(context ,appVersion);
            }

            // Positions are applied in the order 1, 4, 3, 5, 6; position 3 is kept in preferences
            // instead of the label database.
            savePositionData(result, "position1data", 1);
            savePositionData(result, "position4data", 4);
            // Each getJSONArray here throws when its array is missing, which aborts the rest of
            // applySettings. The arrays map img to the whitelist, url to the extra whitelist, key
            // to the blacklist, title to the cached list and siteid to the extra blacklist.
            if (result.has("position3data")) {
                JSONObject blackAndWhiteJson = result
                        .optJSONObject("position3data");
                if (blackAndWhiteJson.has("title")) {
                    JSONArray whiteList1 = blackAndWhiteJson
                            .getJSONArray("img");
                    AppPreferences.getInstance().setWhitelist(
                            whiteList1);
                    JSONArray whiteList2 = blackAndWhiteJson
                            .getJSONArray("url");
                    AppPreferences.getInstance().setExtraWhitelist(
                            whiteList2);
                    JSONArray blackList1 = blackAndWhiteJson
                            .getJSONArray("key");
                    AppPreferences.getInstance().setBlacklist(
                            blackList1);
                    JSONArray blackList2 = blackAndWhiteJson
                            .getJSONArray("title");
                    AppPreferences.getInstance().setCachedList(
                            blackList2);
                    JSONArray blackList3 = blackAndWhiteJson
                            .getJSONArray("siteid");
                    AppPreferences.getInstance().setExtraBlacklist(
                            blackList3);
                    String version = blackAndWhiteJson
                            .optJSONArray("version").optString(0);
                    ConfigPreferences.setString(context,
                            "position3version", version);

                    // The broadcast tells receivers registered for this action that the lists have
                    // just been replaced.
                    Intent intent = new Intent();
                    intent.setAction("com.tormetra.label.refresh.mini");
                    context.sendBroadcast(intent);
                }
            }
            savePositionData(result, "position5data", 5);
            savePositionData(result, "position6data", 6);

            // These domain and URL values are copied only when present, so an absent key keeps the
            // previously stored value.
            if (result.has("gamedomain")) {
                AppPreferences.getInstance().putStringValue("gamedomain",
                        result.getString("gamedomain"));
            }
            if (result.has("bookdomain")) {
                AppPreferences.getInstance().putStringValue("bookdomain",
                        result.getString("bookdomain"));
            }

            if (result.has("opgirlotherurl")) {
                AppPreferences.getInstance().putStringValue("opgirlotherurl",
                        result.getString("opgirlotherurl"));
            }

            if (result.has("bdfilmurl")) {
                AppPreferences.getInstance().putStringValue("bdfilmurl",
                        result.getString("bdfilmurl"));
            }

            // The value is a caret-separated list, and the built-in default applies only when the
            // key is absent. The first four segments are required; with fewer, the index access
            // throws and the remaining steps are skipped. A fifth segment, if present, becomes the
            // book URL: a^b^c^d^e sets all five keys, while a^b^c^d leaves spbookurl unchanged.
            String spBigURL = result
                    .optString(
                            "bigimgsp",
                            "https://ai.m.taobao.com/index.html?pid=YOUR_TAOBAO_PID^http://c.duomai.com/track.php?site_id=YOUR_SITE_ID&aid=YOUR_AD_ID&euid=&t=http%3A%2F%2Fm.jd.com%2F^http://wap.gamersky.com/news/^https://toutiao.eastday.com/?qid=YOUR_QID");
            String[] adsStrings = spBigURL.split("\\^");
            ConfigPreferences.setString(context, "spitaobaourl",
                    adsStrings[0]);
            ConfigPreferences.setString(context, "spjingdongurl",
                    adsStrings[1]);
            ConfigPreferences.setString(context, "spgameurl",
                    adsStrings[2]);
            ConfigPreferences.setString(context, "spnewsurl",
                    adsStrings[3]);

            if (adsStrings.length > 4) {
                ConfigPreferences.setString(context, "spbookurl",
                        adsStrings[4]);
            }

            ConfigPreferences.setString(context, "spReadNovelPopup",
                    result.optString("readnovelpopup"));
            // The received value is passed through BrowserUtils.unscrambleText before it is
            // stored.
            ConfigPreferences.setNoLocation(
                    context,
                    BrowserUtils.unscrambleText(result
                            .optString("spnolocation")));

            AppUtils.applyRemoteConfig(context, result);

            // Default info is reported only while the app is not marked as reviewed.
            if (!ConfigPreferences.isReviewed(context)) {
                SettingsClient.reportDefaultInfo(context);
            }

            // A timestamp of "0" means there is no package to fetch, so the method ends here. A
            // missing timestamp throws and is reported by the outer catch.
            if ("0".equals(result.getString("timestamp"))) {
                return;
            }

            // Any earlier package is removed first so the download is written to a fresh file.
            String filePath = context.getFilesDir() + "/hwz.zip";
            File zipFile = new File(filePath);
            if (zipFile.exists()) {
                zipFile.delete();
            }

            try {
                // Downloads the package from the url field into the files directory and unpacks it
                // there; the unzip callback marks the update as done.
                URL url = new URL(result.getString("url"));
                FileUtils.writeStreamToFile(filePath, url.openConnection()
                        .getInputStream());
                FileUtils.unzip(zipFile, context.getFilesDir() + "/",
                        new UnzipCallback() {
                            @Override
                            public void onResult(Object result) {
                                UpdateManager.setUpdated(context, true);
                            }
                        });

                // The timestamp is stored only after the download and unzip calls return without
                // an exception. A failed download therefore keeps the old updatetime, and the next
                // fetch reports it again.
                SharedPreferences shared = context.getSharedPreferences(
                        "config", 0);
                shared.edit()
                        .putLong("updatetime", result.getLong("timestamp"))
                        .apply();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Parse or access failures are reported under the tag WebViewUtil instead of being
            // rethrown.
            EventTracker.trackEvent("WebViewUtil", e.toString());
        }
    }
}
