package com.cy.browser.utils.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.cy.browser.utils.AppConfig;

/**
 * Despite its name, openFile only asks the media scanner to index the path; nothing here launches
 * a viewer.
 */
public class FileOpener {
     public static void openFile(Context context, String path) {
        int i = AppConfig.state;

        scanMedia(context, path); // 更新媒体数据库

    }

    private static void scanMedia(Context context, String path){
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));

        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
    }

}
