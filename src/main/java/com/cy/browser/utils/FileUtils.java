/*
 * Static helpers that put bytes on disk: unpacking a ZIP archive, writing a stream to a file and
 * decoding a base64 data URL. They also check for mounted external storage and look up the file
 * path of a chooser result. Each writer creates missing parent folders before opening its output.
 */
package com.cy.browser.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.io.FileInputStream;

/**
 * File and storage helpers.
 */
public class FileUtils {

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Unpacks every entry of the archive under destDir, then hands destDir to the callback.
     */
    public static void unzip(File zipFile, String destDir, UnzipCallback callback) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[4096];
            // Canonical paths resolve ".." and links, so the check below compares real locations.
            String destPath = new File(destDir).getCanonicalPath();
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                String outPath = out.getCanonicalPath();
                // Rejects an entry that would land outside destDir, such as "../x.txt". The whole
                // unzip then stops with IOException, files already written stay, and the callback
                // is not called.
                if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.getParentFile() != null && !out.getParentFile().exists()) {
                    out.getParentFile().mkdirs();
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    // zis.read returns -1 at the end of the current entry, not of the archive, so
                    // each file gets only its own bytes.
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            zis.close();
        }
        // Runs only after every entry is written and the archive is closed.
        if (callback != null) {
            callback.onResult(destDir);
        }
    }

    /**
     * Writes the stream to the file and closes the stream.
     */
    public static void writeStreamToFile(String fileName, InputStream inputStream) throws IOException {
        File file = new File(fileName);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Try-with-resources on the existing inputStream variable closes both the caller's stream
        // and the file stream, even when a read or write fails. An existing file is overwritten.
        try (inputStream; OutputStream os = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        }
    }

    /**
     * Saves a "data:image/...;base64," URL as a file. Returns false when it cannot be written.
     */
    public static boolean decodeAndSave(String dataUrl, String fileName) {
        try {
            // Everything after the first comma is decoded; without a comma, indexOf gives −1 and
            // the whole string is decoded. A null URL or invalid base64 throws, is caught and
            // yields false.
            byte[] bytes = Base64.decode(dataUrl.substring(dataUrl.indexOf(",") + 1), Base64.DEFAULT);
            File file = new File(fileName);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            OutputStream os = new FileOutputStream(file);
            try {
                os.write(bytes);
            } finally {
                os.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The local path of the file a chooser returned: a file: URI's path, or the MediaStore data
     * column of a content: URI. Null when the result carries no usable URI.
     */
    public static String getPathFromIntent(Activity activity, Intent chooserIntent, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            // A file: URI carries the path directly, so no provider query is needed.
            return uri.getPath();
        }
        String path = null;
        // Asks the provider for the DATA column; path stays null when there is no row or the
        // column is empty.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
