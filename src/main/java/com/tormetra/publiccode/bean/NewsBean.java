package com.tormetra.publiccode.bean;

import java.util.List;

/**
 * One item of a news feed channel as the feed JSON gives it: an article with one or three
 * thumbnails (miniimgsize "1" or "3"), or a video of the video channel.
 */
public class NewsBean {
    private String miniimgsize;
    private String topic;
    private String newsdate;
    private String newssource;
    private List<MiniImg> miniimgList;
    private String abilitytype;
    private String dnewsid;
    private String requestid;
    private String videoName;
    private String author;
    private int duration;
    private int playCount;
    private String thumbnailUrl;

    public static class MiniImg {
        private String src;

        public String getSrc() {
            return src;
        }
    }

    public String getMiniimgsize() {
        return miniimgsize;
    }

    public String getTopic() {
        return topic;
    }

    public String getNewsdate() {
        return newsdate;
    }

    public String getNewssource() {
        return newssource;
    }

    public List<MiniImg> getMiniimgList() {
        return miniimgList;
    }

    public String getAbilitytype() {
        return abilitytype;
    }

    public String getDnewsid() {
        return dnewsid;
    }

    public String getRequestid() {
        return requestid;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Length of the video in seconds.
     */
    public int getDuration() {
        return duration;
    }

    public int getPlayCount() {
        return playCount;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
