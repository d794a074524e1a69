package com.media.cache;

/**
 * The video downloader under the name its set-up (BrowserInitHelper) uses; see VideoDownloadManager.
 */
public class M3u8Manager extends VideoDownloadManager {
    private M3u8Manager() {
    }
}
