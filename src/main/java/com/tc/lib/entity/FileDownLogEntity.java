package com.tc.lib.entity;

/**
 * A row of the download log: a file download that has not finished yet.
 */
public class FileDownLogEntity {
    public String url;
    public String filename;
    public long totalsize;
    public long downloadsize;
    public int ifpause;
    public int connecttype;
    public int downloadtype;
    public int state;
    public long time;
}
