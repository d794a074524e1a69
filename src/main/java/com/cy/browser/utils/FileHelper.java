package com.cy.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Files the browser screen handles: downloaded APKs (their icon and name, installing them), page
 * screenshots and existence checks.
 */
public class FileHelper {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    private static ApplicationInfo getApkInfo(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return info.applicationInfo;
    }

    /**
     * The app icon inside an APK file; null if the file can't be read.
     */
    public static Drawable getIconDrawable(Context context, String apkPath) {
        try {
            ApplicationInfo appInfo = getApkInfo(context, apkPath);
            return appInfo == null ? null : appInfo.loadIcon(context.getPackageManager());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The app name inside an APK file; null if the file can't be read.
     */
    public static String getPackageLabel(Context context, String apkPath) {
        try {
            ApplicationInfo appInfo = getApkInfo(context, apkPath);
            return appInfo == null ? null : appInfo.loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hands the APK to the system installer.
     */
    public static void openApk(Activity activity, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a page screenshot as PNG in the app's picture folder, named after the page's host.
     */
    public static void saveScreenshot(Activity activity, String host, Bitmap screenshot) {
        if (screenshot == null) {
            return;
        }
        try {
            File dir = activity.getExternalFilesDir("screenshot");
            if (dir == null) {
                dir = new File(activity.getFilesDir(), "screenshot");
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, (host == null ? "page" : host) + ".png");
            FileOutputStream out = new FileOutputStream(file);
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
