/*
 * Keeps one shared instance whose fields start at the defaults written on them and are overwritten
 * from the preferences file when the instance is built. Every setter stores its value and then
 * rewrites all six keys. The colour getters choose between the day themes and the night colour by
 * reading BrowserApplication.nightMode at call time.
 */
package com.cy.browser.read;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.cy.browser.BrowserApplication;

/**
 * Reader settings: text size, page-turn mode, background theme (1..4), line and paragraph
 * spacing and read-aloud speed. Kept in the "read_config" preferences.
 */
public class ReadConfig {
    private static final String PREFS = "read_config";
    // Page backgrounds of themes 1..4 by day; night mode has one dark background.
    private static final int[] THEME_COLORS = {0xFFFBF6EC, 0xFFDCEBD5, 0xFFF5E9C9, 0xFFDDE7F2};
    private static final int NIGHT_COLOR = 0xFF0F1217;

    private static ReadConfig instance;

    private int fontSize = 20;
    private int pageMode = 1;
    private int themeMode = 1;
    private float lineSpacing = 1.2f;
    private float pageSpacing = 2.0f;
    private int speed = 10;

    /**
     * Synchronized so two threads can't create two instances that load and save separately.
     */
    public static synchronized ReadConfig getInstance() {
        if (instance == null) {
            instance = new ReadConfig();
        }
        return instance;
    }

    /**
     * Values are loaded only here. If appContext is still null when the instance is first made,
     * the defaults stay for the life of the process, because the instance is cached.
     */
    private ReadConfig() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            fontSize = prefs.getInt("fontSize", fontSize);
            pageMode = prefs.getInt("pageMode", pageMode);
            themeMode = prefs.getInt("themeMode", themeMode);
            lineSpacing = prefs.getFloat("lineSpacing", lineSpacing);
            pageSpacing = prefs.getFloat("pageSpacing", pageSpacing);
            speed = prefs.getInt("speed", speed);
        }
    }

    private SharedPreferences getPrefs() {
        Context context = BrowserApplication.appContext;
        // Null before the application context is set; the constructor then skips loading and
        // saveConfig skips saving.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        saveConfig();
    }

    public int getPageMode() {
        return pageMode;
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
        saveConfig();
    }

    public int getThemeMode() {
        return themeMode;
    }

    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
        saveConfig();
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        saveConfig();
    }

    public float getPageSpacing() {
        return pageSpacing;
    }

    public void setPageSpacing(float pageSpacing) {
        this.pageSpacing = pageSpacing;
        saveConfig();
    }

    /**
     * Read-aloud speed in tenths (10 is normal speed).
     */
    public int getSpeed() {
        return speed;
    }

    public void setSpeedValue(int speed) {
        this.speed = speed;
        saveConfig();
    }

    public int getBackgroundColor() {
        if (BrowserApplication.nightMode) {
            return NIGHT_COLOR;
        }
        // A themeMode outside 1..4 falls back to the first colour. For example, themeMode 3 uses
        // index 2, while themeMode 0 or 7 uses index 0.
        int index = themeMode >= 1 && themeMode <= THEME_COLORS.length ? themeMode - 1 : 0;
        return THEME_COLORS[index];
    }

    public int getTextColor() {
        return BrowserApplication.nightMode ? Color.parseColor("#FF6B6F75") : Color.parseColor("#FF333333");
    }

    public Drawable getBackgroundDrawable(Context context) {
        return new ColorDrawable(getBackgroundColor());
    }

    /**
     * The status bar takes the page background, so it follows night mode and the theme as well.
     */
    public int getStatusBarColor() {
        return getBackgroundColor();
    }

    public void saveConfig() {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return;
        }
        // apply() writes in the background and returns at once; the fields already hold the
        // values, so the getters see them immediately.
        prefs.edit()
                .putInt("fontSize", fontSize)
                .putInt("pageMode", pageMode)
                .putInt("themeMode", themeMode)
                .putFloat("lineSpacing", lineSpacing)
                .putFloat("pageSpacing", pageSpacing)
                .putInt("speed", speed)
                .apply();
    }
}
