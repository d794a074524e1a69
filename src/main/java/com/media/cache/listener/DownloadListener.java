package com.media.cache.listener;

import com.media.cache.model.VideoTaskItem;

/**
 * Callbacks of the video downloader for each task, called on the main thread.
 */
public interface DownloadListener {

    void onDownloadError(VideoTaskItem item);

    /** The playlist or file is being looked up. */
    void onDownloadPrepare(VideoTaskItem item);

    /** The segments are being joined into one video file. */
    void onDownloadMerge(VideoTaskItem item);

    /** The task waits for a free download slot. */
    void onDownloadPending(VideoTaskItem item);

    /** The task went back to its default state (stopped before it ran, or removed). */
    void onDownloadDefault(VideoTaskItem item);

    void onDownloadStart(VideoTaskItem item);

    void onDownloadProgress(VideoTaskItem item);

    void onDownloadPause(VideoTaskItem item);

    void onDownloadSuccess(VideoTaskItem item);

    /** The download speed was measured again (bytes per second in getSpeed()). */
    void onDownloadSpeed(VideoTaskItem item);

    /** The task was removed with its files. */
    void onDownloadDelete(VideoTaskItem item);

    /** The size of the whole video is known (total bytes, or the segment count for a playlist). */
    void onDownloadPrepared(VideoTaskItem item);
}
