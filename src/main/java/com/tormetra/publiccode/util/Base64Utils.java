package com.tormetra.publiccode.util;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 decoding; malformed input is reported as an IOException.
 */
public class Base64Utils {

    public static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
