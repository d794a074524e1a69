package com.media.cache;

import android.content.Context;

import java.io.File;

/**
 * Settings of the video downloader, made with VideoDownloadManager.Builder and handed to
 * VideoDownloadManager.addTask.
 */
public class M3u8Config {
    final Context context;
    final File dir;
    final boolean skipExisting;
    final int connectTimeout;
    final int readTimeout;
    final int segmentReadTimeout;
    final int threadCount;
    final boolean deleteOnError;

    M3u8Config(Context context, File dir, boolean skipExisting, int connectTimeout, int readTimeout,
               int segmentReadTimeout, int threadCount, boolean deleteOnError) {
        this.context = context;
        this.dir = dir;
        this.skipExisting = skipExisting;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.segmentReadTimeout = segmentReadTimeout;
        this.threadCount = threadCount;
        this.deleteOnError = deleteOnError;
    }
}
