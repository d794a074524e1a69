/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lower-case hex characters, or "" if
 * hashing fails.
 */
package com.tormetra.publiccode.util;

import java.security.MessageDigest;

/**
 * MD5 digest of a string as lower-case hex.
 */
public class Md5Utils {

    public static String md5Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The & 0xff mask turns a byte such as -1 into 255, so it prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
