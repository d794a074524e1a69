/*
 * Lists and deletes images saved by the browser. With storage permission it reads the MediaStore
 * for images in the bucket named after the brand that lie under the download directory, newest
 * first; without it, it lists files in an app-specific folder. Deletion follows the same split,
 * removing the file and, with permission, its MediaStore row.
 */
package com.cy.browser.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.tormetra.publiccode.bean.ImageSys;
import com.tormetra.publiccode.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 로컬 파일 이미지 미디어 스토어 관련 정보 도우미 클래스 다운로드
 */
public class MediaImageUtils {
    private static HashMap<String, String> imageExtensions = new HashMap<String, String>();

    static {
        imageExtensions.put(".jpg", null);
        imageExtensions.put(".jpeg", null);
        imageExtensions.put(".png", null);
    }

    /**
     * Photo  Gallery  스캔 됨
     */
    @SuppressLint("InlinedApi")
    public static List<ImageSys> queryGalleryImages(Context context) {
        // Any exception during the query or listing drops what was collected and returns an empty
        // list.
        try {
            List<ImageSys> images = new ArrayList<>();
            if (BrowserUtils.hasStoragePermission(context, PermissionUtils.storagePermissions)) {
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = context.getContentResolver();
                // Filters by bucket name AppConfig.brandName and sorts by modification time
                // descending, so the newest images come first.
                Cursor cursor = contentResolver.query(contentUri, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =? ", new String[]{AppConfig.brandName}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                try {
                while (cursor.moveToNext()) {
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Skips rows in the bucket whose file path lies outside AppConfig.downloadDir.
                    if (!imagePath.startsWith(AppConfig.downloadDir)) {
                        continue;
                    }

                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));//ID
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)); //사진 크기
                    long dataModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));  //수정 시간
                    long width = 0; // 너비
                    long height = 0; //높이
                    // Width and height are read only on API 17 and later; otherwise they stay 0
                    // and are stored as "0".
                    if (BrowserUtils.getSdkVersion() >= 17) {
                        width = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                        height = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                    }

                    ImageSys image = new ImageSys();
                    image.id = id;
                    image.width = "" + width;
                    image.height = "" + height;

                    image.path = imagePath;
                    // Integer division truncates: 2047 bytes becomes "1KB", and anything under
                    // 1024 bytes becomes "0KB".
                    image.size = size / 1024 + "KB";
                    image.dataModified = "" + DateUtils.formatDate(dataModified);
                    images.add(image);
                }
                } finally {
                    // Closing in finally releases the cursor even if reading a row throws.
                    cursor.close();
                }
            } else {
                // Without permission only the path is filled; id, size, dimensions and date stay
                // unset, and subdirectories are skipped.
                String defaultSaveDir = context.getExternalFilesDir("") + File.separator + AppConfig.brandName;
                File[] files = new File(defaultSaveDir).listFiles();
                for (File file : files) {
                    if (file.isDirectory()) {
                        continue;
                    }
                    ImageSys imageSys = new ImageSys();
                    imageSys.path = file.getAbsolutePath();
                    images.add(imageSys);
                }
            }
            return images;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Photo Delete
     */
    public static void deleteImage(ImageSys image, Context context) {
        try {
            // With permission the file is deleted first and then its MediaStore row by id; without
            // it only the file is removed, as the fallback listing sets no id.
            if (BrowserUtils.hasStoragePermission(context, PermissionUtils.storagePermissions)) {
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = context.getContentResolver();
                File file = new File(image.path);
                if (file.exists()) {
                    file.delete();
                }
                contentResolver.delete(contentUri, MediaStore.Images.Media._ID + " =? ", new String[]{image.id});
            } else {
                File file = new File(image.path);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 일괄 삭제
     */
    public static void deleteImages(List<ImageSys> images, Context context) {
        // Each image is deleted independently; deleteImage catches its own errors, so one failure
        // does not stop the rest.
        for (int i = 0; i < images.size(); i++) {
            deleteImage(images.get(i), context);
        }
    }
}
