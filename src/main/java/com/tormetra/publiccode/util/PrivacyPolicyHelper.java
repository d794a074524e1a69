package com.tormetra.publiccode.util;

import android.content.Context;

/**
 * The ad setup that runs once privacy consent has been given. The ad services themselves are not
 * part of this build, so init only records that the setup ran; BrowserActivity waits for done.
 */
public class PrivacyPolicyHelper {
    public static boolean done = false;
    public static boolean privacyState = false;

    public static void init(Context context) {
        privacyState = true;
        done = true;
    }
}
