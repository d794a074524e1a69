/*
 * Holds an API-level check and a once-per-day test against the show time that FictionConfig
 * stores.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static boolean isSdkBelow(int sdk) {
        return Build.VERSION.SDK_INT < sdk;
    }

    /**
     * Compares today's date, formatted with the pattern below, to the stored value, whose default
     * "-1" makes a first call return true. Only type 1 saves today; other types just test.
     */
    public static boolean updateDailyDate(Context context, int type) {
        // 更新数据
        String str = "";
        boolean isChange = true;
        SimpleDateFormat FormatBuilder = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date(System.currentTimeMillis());
        str = FormatBuilder.format(date);
        isChange = !str.equals(FictionConfig.getShowTime(context));
        if (isChange && type == 1)
            FictionConfig.setShowTime(context, str);
        return isChange;
    }
}
