package com.tormetra.publiccode.bean.chapter;

import java.io.Serializable;

/**
 * One entry of a novel's catalogue: title (URL-encoded by the catalogue script) and link.
 */
public class ChapterEntity implements Serializable {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
