package com.tormetra.publiccode.util;

/**
 * Storage locations this library works under, set by the app once storage access is known:
 * the storage root, the package folder name ("packagename" without storage permission) and the
 * app's cache/download folder.
 */
public class StorageConfig {
    public static String rootDir = "";
    public static String packageName = "packagename";
    public static String cacheDirPath = "";
}
