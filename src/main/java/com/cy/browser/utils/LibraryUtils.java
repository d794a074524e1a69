package com.cy.browser.utils;

/**
 * Native library folders: the folder (and download name) of the ad-block library for a CPU ABI.
 */
public class LibraryUtils {

    public static String abiFolder(String abi) {
        if (abi == null) {
            return "armeabi-v7a";
        }
        if (abi.contains("arm64")) {
            return "arm64-v8a";
        }
        if (abi.contains("x86_64")) {
            return "x86_64";
        }
        if (abi.contains("x86")) {
            return "x86";
        }
        return "armeabi-v7a";
    }
}
