package com.tormetra.publiccode.utils;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.cy.browser.utils.BrowserUtils;
import com.tormetra.publiccode.util.PermissionUtils;

/**
 * Permissions a download needs, and the return-from-background settings of the browser screen.
 */
public class PermissionHelper {
    /** Request code of the storage request; BrowserActivity hands its result to EasyPermissions. */
    private static final int REQUEST_STORAGE = 5000;

    /** Minutes in the background after which the browser starts again. */
    private static final int RESTART_MINUTES = 30;

    /**
     * Asks for the storage permission a download needs when it is not held yet.
     */
    public static void prepare(Activity activity) {
        if (!BrowserUtils.hasStoragePermission(activity, PermissionUtils.storagePermissions)) {
            ActivityCompat.requestPermissions(activity, PermissionUtils.storagePermissions, REQUEST_STORAGE);
        }
    }

    /**
     * Whether a return to the browser after the launch is reported.
     */
    public static boolean shouldReportReturn(Activity activity) {
        return true;
    }

    public static int getRestartMinutes(Activity activity) {
        return RESTART_MINUTES;
    }
}
