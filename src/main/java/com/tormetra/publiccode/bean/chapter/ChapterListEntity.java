package com.tormetra.publiccode.bean.chapter;

import java.io.Serializable;
import java.util.List;

/**
 * What the catalogue script hands to toApp.setMenuInfo: the chapters of one catalogue page, the
 * next catalogue page, the catalogue's page selector and the page title.
 */
public class ChapterListEntity implements Serializable {
    private List<ChapterEntity> chapter;
    private String next;
    private List<ChapterEntity> select;
    private String pagetitle;

    public List<ChapterEntity> getChapter() {
        return chapter;
    }

    public String getNext() {
        return next;
    }

    public List<ChapterEntity> getSelect() {
        return select;
    }
}
