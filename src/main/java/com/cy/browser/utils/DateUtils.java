package com.cy.browser.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a MediaStore time (seconds since the epoch) for display.
 */
public class DateUtils {

    public static String formatDate(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(seconds * 1000L));
    }
}
