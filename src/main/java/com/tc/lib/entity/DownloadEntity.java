package com.tc.lib.entity;

import java.io.Serializable;

/**
 * One file download as the download service runs it. The capitalised fields are the names the
 * browser reads and writes directly; it sends the entity in broadcasts and intents, hence
 * Serializable.
 */
public class DownloadEntity implements Serializable {

    /** Waiting for its turn (or for Wi-Fi), downloading, finished, failed. */
    public static final int STATE_WAITING = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;

    public String Url;
    public String FileName;
    /** 0 when the task was made on Wi-Fi, 1 on a metered network. */
    public int connectType;
    /** 2 marks a silent update package, which does not touch the bottom bar badge. */
    public int downloadType;
    /** 1 when the user (or a lost Wi-Fi) paused the task. */
    public int ifPause;
    public int state;
    public long totalSize;
    public long downloadSize;
    public String filePath;
    public long time;

    public DownloadEntity(String url) {
        this.Url = url;
        this.time = System.currentTimeMillis();
    }

    public String getUrl() {
        return Url;
    }

    public String getFileName() {
        return FileName;
    }
}
