package com.tormetra.publiccode.noveltranscode;

import android.content.Context;
import android.content.SharedPreferences;

import com.cy.browser.read.ReadConfig;

/**
 * Reader-mode state: whether the novel reader is open over the page, plus small stored flags.
 */
public class TranscodeFlags {
    /**
     * True while the reader is shown (set by WebFragment.openReader, cleared by closeReader).
     */
    public static boolean readerMode = false;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("transcode_flags", Context.MODE_PRIVATE);
    }

    /**
     * Stores the novel-bookmark guide state (-1 once the guide has been dismissed).
     */
    public static void setFlag(Context context, int flag) {
        getPrefs(context).edit().putInt("transcodeState", flag).apply();
    }

    /**
     * Whether the reader was left for the label (tab) page.
     */
    public static void setLabelOpened(Context context, boolean opened) {
        getPrefs(context).edit().putBoolean("labelOpened", opened).apply();
    }

    public static String getBackgroundText(Context context) {
        return String.valueOf(ReadConfig.getInstance().getThemeMode());
    }

    public static String getFontSizeText(Context context) {
        return String.valueOf(ReadConfig.getInstance().getFontSize());
    }

    public static String getRowSpacingText(Context context) {
        return String.valueOf(ReadConfig.getInstance().getLineSpacing());
    }
}
