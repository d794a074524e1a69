package com.tormetra.publiccode.util;

/**
 * The last clipboard text the app has offered to open; cleared when the app goes to the background.
 */
public class ClipboardCache {
    public static String lastClipText = null;
}
