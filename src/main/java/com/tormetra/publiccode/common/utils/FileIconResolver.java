/*
 * Picks a drawable by testing the lowercased path against extension groups in order: video, audio,
 * image, then .apk, and falls back to a generic file icon.
 */
package com.tormetra.publiccode.common.utils;

import com.tormetra.publiccode.R;

import java.util.Locale;

/**
 * The list icon of a file manager entry: a folder, or the file's kind by its extension.
 */
public class FileIconResolver {

    public static int getIconRes(boolean isDir, String path) {
        if (isDir) {
            return R.drawable.file_icon_dir;
        }
        // Lower-casing with Locale.ROOT lets "CLIP.MP4" match; a null path yields the generic
        // icon.
        String name = path == null ? "" : path.toLowerCase(Locale.ROOT);
        // matches() must cover the whole string, hence the leading .*; the $ ties the extension to
        // the end of the name.
        if (name.matches(".*\\.(mp4|3gp|mkv|avi|flv|rmvb|wmv|mov|m3u8|ts)$")) {
            return R.drawable.file_icon_video;
        }
        if (name.matches(".*\\.(mp3|wav|aac|flac|ogg|m4a|amr)$")) {
            return R.drawable.file_icon_audio;
        }
        if (name.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)$")) {
            return R.drawable.file_icon_image;
        }
        if (name.endsWith(".apk")) {
            return R.drawable.file_icon_apk;
        }
        return R.drawable.file_icon_file;
    }
}
