package com.tormetra.publiccode.interfaces;

/**
 * Callbacks of a browser page: downloads it starts, its progress, title and navigation, and its
 * requests for fullscreen.
 */
public interface BrowserCallback {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
            long contentLength);

    void onProgress(int progress);

    void onTitleChanged(String title);

    void onNavigationChanged();

    void checkFullscreen();
}
