/*
 * Mutable record of one page's display state, kept in public fields that callers read and write
 * directly; the constructor fills in only the starting values.
 */
package com.cy.browser.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.URLUtil;

/**
 * A helper class to keep track of some basic page state
 */
public class PageState {
    public boolean isIncognito;
    public boolean isLoading;
    public boolean isFinished;
    public boolean hasError;
    public String url;
    public String originalUrl;
    public String title;
    public Bitmap favicon;
    public int progress;
    public SslError sslError;
    public SecurityState securityState;

    /**
     * Sets isIncognito, url and favicon, and stores the same url in originalUrl; the loading flags
     * start false, progress 0, and title, sslError and securityState null.
     */
    public PageState(Context context, boolean isIncognito, String url,
            Bitmap favicon) {
        this.isIncognito = isIncognito;
        this.url = url;
        this.originalUrl = this.url;
        URLUtil.isHttpsUrl(url);
        this.favicon = favicon;
    }
}
