package com.cy.browser.utils;

import com.cy.browser.BrowserApplication;
import com.tormetra.publiccode.util.AnalyticsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the news feed: sends its show events to analytics and formats its dates and durations.
 */
public class StatsUtil {

    public static void reportEvent(String event) {
        AnalyticsHelper.trackEvent(BrowserApplication.appContext, event);
    }

    /**
     * A feed date "yyyy-MM-dd HH:mm:ss" shown as "MM-dd HH:mm"; any other text is shown as given.
     */
    public static String formatDate(String newsdate) {
        if (newsdate == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(newsdate);
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        } catch (ParseException e) {
            return newsdate;
        }
    }

    /**
     * Seconds as "mm:ss", e.g. 95 gives "01:35".
     */
    public static String formatDuration(int seconds) {
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
