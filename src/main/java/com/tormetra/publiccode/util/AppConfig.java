package com.tormetra.publiccode.util;

/**
 * Settings of this library: channelName is the app's folder under the storage roots (the same
 * folder the app calls brandName).
 */
public class AppConfig {
    public static String channelName = "haowangzhi";
}
