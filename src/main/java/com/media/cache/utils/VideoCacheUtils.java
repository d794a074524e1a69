package com.media.cache.utils;

import java.security.MessageDigest;

/**
 * Naming of the video cache: each task's files live in a folder of the cache root named by the md5
 * of its url, so the same url always lands in the same folder.
 */
public class VideoCacheUtils {

    public static String getCacheDirName(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // No md5 (never expected): a folder name built from the url's hash still keeps urls apart.
            return String.valueOf(url.hashCode());
        }
    }
}
