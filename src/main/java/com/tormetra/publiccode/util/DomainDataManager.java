package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormetra.publiccode.bean.DomainDataBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Per-site choices for opening other apps: for each host, a map from URL scheme to its saved
 * choice ("white..." always allow, "black..." never allow), kept as JSON.
 */
public class DomainDataManager {
    private static DomainDataManager instance;
    private final SharedPreferences prefs;

    private DomainDataManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("domain_data", Context.MODE_PRIVATE);
    }

    public static synchronized DomainDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DomainDataManager(context);
        }
        return instance;
    }

    /**
     * The schemes the browser opens itself, which are never handed to another app.
     */
    public List<String> getPackageDomains(String packageName) {
        return Arrays.asList("http", "https");
    }

    public HashMap<String, DomainDataBean> getDomainMap(String host) {
        String json = prefs.getString(host, "");
        if (json.isEmpty()) {
            return new HashMap<String, DomainDataBean>();
        }
        HashMap<String, DomainDataBean> map = new Gson().fromJson(json,
                new TypeToken<HashMap<String, DomainDataBean>>() {}.getType());
        return map == null ? new HashMap<String, DomainDataBean>() : map;
    }

    public void saveDomainMap(String host, HashMap<String, DomainDataBean> map) {
        prefs.edit().putString(host, new Gson().toJson(map)).apply();
    }
}
