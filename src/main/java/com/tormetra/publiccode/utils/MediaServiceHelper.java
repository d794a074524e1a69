package com.tormetra.publiccode.utils;

import android.content.Context;

/**
 * Whether the reader's read-aloud notice is on screen.
 */
public class MediaServiceHelper {
    public static boolean mediaActive = false;

    public static void setMediaActive(Context context, boolean active) {
        mediaActive = active;
    }
}
