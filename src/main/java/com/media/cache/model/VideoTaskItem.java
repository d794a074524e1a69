/*
 * Mutable record of one video cache task, keyed by the url fixed at construction, with every other
 * field filled in through setters as the task moves along. A new item has taskState 0, which
 * matches none of the STATE_ constants until a state is set. isHls decides from the url alone
 * whether the task is a playlist, so it works before anything has been fetched.
 */
package com.media.cache.model;

import java.io.Serializable;

/**
 * One video download (cache) task, keyed by its url. Task states: -1 waiting for a free slot, 1
 * preparing, 2 started, 3 downloading, 5 done, 6 failed, 7 paused (also "wait for Wi-Fi").
 */
public class VideoTaskItem implements Serializable {

    public static final int STATE_PENDING = -1;
    public static final int STATE_PREPARE = 1;
    public static final int STATE_START = 2;
    public static final int STATE_DOWNLOADING = 3;
    public static final int STATE_SUCCESS = 5;
    public static final int STATE_ERROR = 6;
    public static final int STATE_PAUSE = 7;

    /**
     * The key of the task: it is final and has no setter, so an item can never be moved to another
     * url.
     */
    private final String url;
    /** The kind of task the caller made it as; the browser always passes 1. */
    private final int taskType;
    private String fileName;
    /**
     * Meant to hold one of the STATE_ constants; the setter accepts any int and does no check.
     */
    private int taskState;
    private int ifPause;
    private int connectType;
    /**
     * Together with totalSize, the progress in bytes; the values are only stored here and percent
     * is never derived from them.
     */
    private long downloadSize;
    private long totalSize;
    private float percent;
    private long speed;
    private long firstTimestamp;
    private long downloadTime;
    private int fullScreenOrientation;
    /**
     * Stays null until a setter fills it, so a caller should check it before opening the file.
     */
    private String filePath;

    public VideoTaskItem(String url, int taskType) {
        this.url = url;
        this.taskType = taskType;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public int getIfPause() {
        return ifPause;
    }

    public void setIfPause(int ifPause) {
        this.ifPause = ifPause;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public long getFirstTimestamp() {
        return firstTimestamp;
    }

    public void setFirstTimestamp(long firstTimestamp) {
        this.firstTimestamp = firstTimestamp;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public int getFullScreenOrientation() {
        return fullScreenOrientation;
    }

    public void setFullScreenOrientation(int fullScreenOrientation) {
        this.fullScreenOrientation = fullScreenOrientation;
    }

    /** The playable file once the task is done: the merged video, or the single downloaded file. */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isHls() {
        return url != null && url.toLowerCase().split("\\?")[0].endsWith(".m3u8");
    }
}
