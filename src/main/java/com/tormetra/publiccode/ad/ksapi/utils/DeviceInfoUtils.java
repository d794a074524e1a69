package com.tormetra.publiccode.ad.ksapi.utils;

import android.content.Context;
import android.os.Build;

/**
 * Device brand, model and Android version, as shown in the collected-information list.
 */
public class DeviceInfoUtils {

    public static String getDeviceBrand(Context context) {
        return Build.BRAND;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }
}
