/*
 * Reads everything from the File once, in the constructor, into final fields, so the date and size
 * shown reflect the file at the moment the model was made.
 */
package com.tormetra.publiccode.filemanger.bean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One entry of the file manager list: a folder or a file, with its date and size as shown.
 */
public class FileModel {
    private final String fileName;
    private final String filePath;
    private final boolean dir;
    private final String fileDateShow;
    private final String fileSizeShow;

    public FileModel(File file) {
        this.fileName = file.getName();
        this.filePath = file.getAbsolutePath();
        this.dir = file.isDirectory();
        this.fileDateShow = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(file.lastModified()));
        long size = file.length();
        // Size text uses 1024 steps and one decimal: 1023 gives "1023B", 1536 gives "1.5KB",
        // 3,145,728 gives "3.0MB". Locale.ROOT keeps the decimal point a dot.
        if (size < 1024) {
            fileSizeShow = size + "B";
        } else if (size < 1024 * 1024) {
            fileSizeShow = String.format(Locale.ROOT, "%.1fKB", size / 1024f);
        } else {
            fileSizeShow = String.format(Locale.ROOT, "%.1fMB", size / 1024f / 1024f);
        }
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isDir() {
        return dir;
    }

    public String getFileDateShow() {
        return fileDateShow;
    }

    public String getFileSizeShow() {
        return fileSizeShow;
    }
}
