// Stand-in for the closed Baidu ad SDK (com.baidu.mobads.sdk.api): which device data the ad SDK may
// read. The stand-in reads no device data, so there is nothing to allow or refuse.
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {

    public static void setPermissionRunningApp(boolean allowed) {
    }

    public static void setPermissionAppUpdate(boolean allowed) {
    }

    public static void setPermissionAppList(boolean allowed) {
    }
}
