package com.tormetra.publiccode.util;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

/**
 * Permission groups the app asks for, and the note shown above the system permission request.
 */
public class PermissionUtils {

    public static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    public static String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA};

    private static Dialog showingDialog;

    /**
     * A note at the top of the screen telling why the permission of this request code is asked
     * for (5002 camera, 5004 location, others storage). The caller shows it and dismisses it
     * through getShowingDialog when the request is answered.
     */
    public static Dialog getLoadingDialog(Context context, int requestCode) {
        String message;
        if (requestCode == 5002) {
            message = "需要相机的权限，用于扫描二维码";
        } else if (requestCode == 5004) {
            message = "需要定位的权限，用于获取所在城市的天气";
        } else {
            message = "需要存储的权限，用于缓存和下载";
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView textView = new TextView(context);
        int padding = AppUtils.dpToPx(context, 16);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(message);
        dialog.setContentView(textView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
        }
        showingDialog = dialog;
        return dialog;
    }

    public static Dialog getShowingDialog() {
        return showingDialog;
    }
}
