/*
 * Debounces clicks across the app with a 500 ms minimum gap held in one static timestamp.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

public class ClickThrottle {
    private static long lastClickTime = 0;
    public static boolean tryClick(Context context) {
        try {
            long now = System.currentTimeMillis();
            // A negative gap, from the clock moving back, also allows the click. Example: last
            // 1000, now 1400 is refused; now 1500 is accepted.
            boolean shouldClick = now - lastClickTime >= 500 || now - lastClickTime < 0;
            if (shouldClick) {
                lastClickTime = now;
            }
            return shouldClick;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
