package com.tc.lib.entity;

/**
 * A row of the finished downloads: where the file was saved and how big it is.
 */
public class FileDownloadedEntity {
    public String url;
    public String filename;
    public String filepath;
    public long filesize;
    public long time;

    public String getFilename() {
        return filename;
    }
}
