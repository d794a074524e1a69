/*
 * Static access to the reader's settings in the private SharedPreferences file fiction_config.
 * Each getter supplies its own default when the key is absent, and each setter writes with
 * apply(), so later reads see the new value at once while the disk write finishes in the
 * background. configDirty is a plain static flag that resetConfig clears.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;
import android.content.SharedPreferences;

public class FictionConfig {

    /**
     * Key strings are stored on disk exactly as spelled, FONTSEIZE included; changing one makes
     * values saved earlier unreadable under the new key.
     */
    private static String textColorTypeKey = "FICTION_TEXTCOLORTYPE";
    private static String textColorTypeNightKey = "FICTION_TEXTCOLORTYPENIGHT";
    private static String lineHeightKey = "FICTION_LINEHEIGHT";
    private static String showGuideKey = "FICTION_SHOWGUIDE";
    private static String showTimeKey = "FICTION_SHOWTIME";
    private static String fontSizeKey = "FICTION_FONTSEIZE";
    private static String isWindowModeKey = "FICTION_ISWINDOWMODE";
    public static boolean configDirty = false;

    public static int getShowGuide(Context context) {
        return getPrefs(context).getInt(showGuideKey, 0);
    }

    public static String getShowTime(Context context) {
        // The "-1" default never equals a formatted date, so DateUtils.updateDailyDate reports a
        // change when nothing has been saved yet.
        return getPrefs(context).getString(showTimeKey, "-1");
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("fiction_config", Context.MODE_PRIVATE);
    }

    public static int getTextColorType(Context context) {
        return getPrefs(context).getInt(textColorTypeKey, 1);
    }

    public static int getFontSize(Context context) {
        return getPrefs(context).getInt(fontSizeKey, 20);
    }

    public static int getTextColorTypeNight(Context context) {
        return getPrefs(context).getInt(textColorTypeNightKey, 1);
    }

    public static void setTextColorType(Context context, int textColorType) {
        getPrefs(context).edit().putInt(textColorTypeKey, textColorType).apply();
    }

    public static void setShowTime(Context context, String text) {
        getPrefs(context).edit().putString(showTimeKey, text).apply();
    }

    public static void setTextColorTypeNight(Context context, int textColorType) {
        getPrefs(context).edit().putInt(textColorTypeNightKey, textColorType).apply();
    }

    public static void setWindowMode(Context context, boolean b) {
        getPrefs(context).edit().putBoolean(isWindowModeKey, b).apply();
    }

    public static void setFontSize(Context context, int size) {
        getPrefs(context).edit().putInt(fontSizeKey, size).apply();
    }

    /**
     * Resets only window mode, the guide value and the dirty flag; font size, colors, line height
     * and show time keep their saved values.
     */
    public static void resetConfig(Context context) {
        setWindowMode(context, false);
        setShowGuide(context, 0);
        configDirty = false;
    }

    public static void setShowGuide(Context context, int i) {
        getPrefs(context).edit().putInt(showGuideKey, i).apply();
    }

    public static int getLineHeight(Context context) {
        return getPrefs(context).getInt(lineHeightKey, 160);
    }
}
