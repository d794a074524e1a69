/*
 * Static helpers over the private "config" SharedPreferences for web video: a comma-separated list
 * of notice domains, a full-screen flag, the saved playback speed, and a JSON map from domain to a
 * user-agent string, with every youku host sharing the key "youku". fixYoukuUserAgent reads that
 * map to decide whether a youku page must reload under the other user-agent mode. getDoubleSpeeds
 * builds the speed choices once and caches them in a static field, so a speed saved afterwards
 * does not change which entry is marked.
 */
package com.cy.browser.webViewVideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.BrowserUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebVideoSettings {

    /**
     * Filled on the first getDoubleSpeeds call and never rebuilt.
     */
    private static HashMap<Integer, WebVideoDoubleSpeed> doubleSpeeds;

    public static String getNoticeVideoDomain(Context context) {
        return getPrefs(context).getString("notice_video_domain", "");
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean isYoukuMobileUrl(String url) {
        // find() searches anywhere in the url, so m.youku.com/video/ or m.youku.com/alipay_video/
        // at any position matches; the lazy tail may match nothing.
        Pattern pattern = Pattern.compile("m.youku.com/(|alipay_)video/([\\s\\S]*?)");
        Matcher matcher = pattern.matcher(url);
        return matcher.find();
    }

    public static boolean isYoukuUrl(String url) {
        return isYoukuMobileUrl(url) || isYoukuShowUrl(url);
    }

    public static boolean isFullScreen(Context context) {
        return getPrefs(context).getBoolean("ISFULLSCREEN", false);
    }

    public static boolean isYoukuShowUrl(String url) {
        Pattern pattern = Pattern.compile("v.youku.com/v_show/([\\s\\S]*?)");
        Matcher matcher = pattern.matcher(url);
        return matcher.find();
    }

    /**
     * Reloads a youku video page with the tab's user agent mode switched when the
     * current user agent does not match the one stored for youku.
     */
    public static void fixYoukuUserAgent(String url, WebView webView, Tab tab) {
        try {
            // javascript: urls are not page loads and are skipped.
            if (url.startsWith("javascript")) {
                return;
            }
            if (AppConfig.isDisabled()) {
                return;
            }
            if (!WebVideoSettings.isYoukuUrl(url)) {
                return;
            }
            Map<String, String> map = WebVideoSettings.getPcDomains(BrowserApplication.appContext);
            // No stored user agents, including an empty preference, means nothing to compare
            // against.
            if (map.size() == 0) {
                return;
            }

            String host = BrowserUtils.getHost(url);
            // The view counts as on a pc user agent when its string carries the ";pcua" marker.
            boolean pcUa = webView.getSettings().getUserAgentString().contains(";pcua");
            if (host.contains("youku")) {
                if (!map.containsKey("youku")) {
                    return;
                }
                // Mode 1 when the view is on pc but youku's stored value is not, mode 2 for the
                // reverse; when they agree no reload happens, so a page already in the wanted mode
                // loads once.
                boolean youkuPcUa = map.get("youku").contains(";pcua");
                if (pcUa && !youkuPcUa) {
                    tab.setUaMode(1);
                    // Stops the load under the old user agent before reloading under the new mode.
                    webView.stopLoading();
                    webView.reload();
                } else if (!pcUa && youkuPcUa) {
                    tab.setUaMode(2);
                    webView.stopLoading();
                    webView.reload();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addNoticeVideoDomain(Context context, String domain) {
        String domains = getNoticeVideoDomain(context);
        // With nothing stored, the new domain becomes the whole list.
        if (domains.isEmpty()) {
            domains = domain;
        } else if (!Arrays.asList(domains.split(",")).contains(domain)) {
            domains += "," + domain;
        }
        getPrefs(context).edit().putString("notice_video_domain", domains).apply();
    }

    public static void saveDoubleSpeed(Context context, float f) {
        getPrefs(context).edit().putFloat("WEBVIDEODOUBLESPEED", f).apply();
    }

    public static void setFullScreen(Context context, boolean isFullScreen) {
        getPrefs(context).edit().putBoolean("ISFULLSCREEN", isFullScreen).apply();
    }

    public static HashMap<Integer, WebVideoDoubleSpeed> getDoubleSpeeds() {
        if(null==doubleSpeeds){
            // Read once here; the default 1.0 marks the 1x entry.
            float doubleSpeed = WebVideoSettings.getDoubleSpeed(BrowserApplication.appContext);
            List<Float> floats = new ArrayList<>();
            floats.add(0.5f);
            floats.add(1f);
            floats.add(1.5f);
            floats.add(2f);
            floats.add(2.5f);
            floats.add(3f);
            //准备数据集
            doubleSpeeds = new HashMap<>();
            for (int i = 0; i < floats.size(); i++) {
                WebVideoDoubleSpeed webVideoDoubleSpeed = new WebVideoDoubleSpeed();
                Float aFloat = floats.get(i);
                webVideoDoubleSpeed.setaFloat(aFloat);
                //设置背景
                if (doubleSpeed == aFloat) {
                    webVideoDoubleSpeed.setBgId(1);
                } else {
                    webVideoDoubleSpeed.setBgId(0);
                }
                // Keys 0 to 5 follow the list order, 0.5 up to 3.
                doubleSpeeds.put(i, webVideoDoubleSpeed);
            }

        }

        return doubleSpeeds;
    }

    public static float getDoubleSpeed(Context context) {
        return getPrefs(context).getFloat("WEBVIDEODOUBLESPEED", 1.0f);
    }

    public static void putPcDomain(Context context, String domain, String isPcUa) {
        // Any domain containing youku collapses to "youku", the key fixYoukuUserAgent looks up.
        String key = domain.contains("youku") ? "youku" : domain;
        // Reads, changes and rewrites the whole map; a later put for the same key replaces the
        // earlier value.
        Map<String, String> domains = getPcDomains(context);
        domains.put(key, isPcUa);
        Gson gson = new Gson();
        String json = gson.toJson(domains);
        getPrefs(context).edit().putString("get_pc_with_domain", json).apply();
    }

    public static Map<String, String> getPcDomains(Context context) {
        Gson gson = new Gson();
        Map<String, String> domains = new HashMap<>();
        String pcDomainJson = getPrefs(context).getString("get_pc_with_domain", "");
        if (!pcDomainJson.equals("")) {
            // Parses into a raw HashMap; values written by putPcDomain are JSON strings, so they
            // come back as strings.
            domains = gson.fromJson(pcDomainJson, domains.getClass());
        }
        return domains;
    }
}
