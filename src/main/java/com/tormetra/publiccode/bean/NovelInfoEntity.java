/*
 * Serializable pair of a novel id and a novel name, both strings, set and read through plain
 * accessors; both stay null until their setters are called.
 */
package com.tormetra.publiccode.bean;

import java.io.Serializable;

/**
 * Description: 小说 id 与名称
 */

public class NovelInfoEntity implements Serializable  {
    private String novelid;
    private String novelname;

    public String getNovelid() {
        return novelid;
    }

    public String getNovelname() {
        return novelname;
    }

    public void setNovelid(String novelid) {
        this.novelid = novelid;
    }

    public void setNovelname(String novelname) {
        this.novelname = novelname;
    }
}
