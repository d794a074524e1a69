package com.tormetra.publiccode.util;

/**
 * Receives the text of an HTTP reply (or the failure text) from HttpClient2.
 */
public interface StringCallback {
    void onResult(String result);
}
