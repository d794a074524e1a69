/*
 * Serializable holder for one history row, filled by VideoHistoryStore.getPlayedVideos and read by
 * saveVideo.
 */
package com.cy.browser.webViewVideo;

import java.io.Serializable;

public class WebVideBean implements Serializable{
    private String title;
    private String pageUrl;
    private String videoUrl;
    /**
     * Stored as given; VideoHistoryStore lists only rows whose stored value is above 0.
     */
    private long playTime;

    public String getPageUrl() {
        return pageUrl;
    }

    public long getPlayTime() {
        return playTime;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
