package com.tormetra.publiccode.utils;

import android.content.Context;

/**
 * Ad-block rule upkeep: when the rules were last downloaded and reloaded. The engine itself is
 * restarted by the app's "MY_NEW_LIFEFORM" broadcast (type 5002) after a reload.
 */
public class AdblockUtils {
    private static final String PREFS = "adblock_rules";
    private static final String KEY_UPDATE_TIME = "update_time";

    public static long getUpdateTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_UPDATE_TIME, 0L);
    }

    /**
     * Records that fresh rules were unpacked now.
     */
    public static void reloadRules(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_UPDATE_TIME, System.currentTimeMillis()).apply();
    }
}
