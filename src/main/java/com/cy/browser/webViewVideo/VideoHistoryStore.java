/*
 * Records, per web page, which video played and where it stopped, in the webvideo table of the
 * database passed in. Every method is synchronized on the instance and catches exceptions; reads
 * return "" or -1 both when nothing matches and when the query fails, so callers can't tell the
 * two apart. saveVideo calls queryPlayTime to choose between update and insert. currtime is set to
 * the write time, and the page-url reads order by it so the newest row for a page wins.
 */
package com.cy.browser.webViewVideo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cy.browser.database.AdBlockDao;

import java.util.ArrayList;

public class VideoHistoryStore {
    private final String tag = AdBlockDao.class.getSimpleName();
    /**
     * Opened by the caller; nothing here closes it.
     */
    private SQLiteDatabase database;

    public VideoHistoryStore(SQLiteDatabase database, Context ctx) {
        this.database = database;
    }

    public synchronized String getVideoUrl(String pageUrl) {
        try {
            // Newest row first, so the latest video for a page is returned when several rows
            // exist.
            String sql = "select videourl from webvideo where pageurl = ? order by currtime desc";
            Cursor cursor = database.rawQuery(sql, new String[]{pageUrl});
            try {
                if (cursor.moveToNext()) {
                    return cursor.getString(0);
                }
            } finally {
                // The finally block closes the cursor even on the early return.
                cursor.close();
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }


    public synchronized void saveVideo(WebVideBean webVideBean) {
        try {
            String sql = "insert: " + webVideBean.getPageUrl();
            // Matching on page or video url decides update against insert; the update then
            // rewrites the rows that matched, so a video seen on a new page moves to that page.
            long playTime = queryPlayTime(webVideBean.getPageUrl(), webVideBean.getVideoUrl());
            // queryPlayTime gives -1 for no row and for a failed query alike, so either leads to
            // an insert; a stored playtime of 0 still counts as found.
            if (playTime > -1) {
                sql = "UPDATE webvideo set playtime=?,currtime=?,videourl=?,pageurl=? where pageurl=? or videourl=?";
                // Six bound values in placeholder order: the four new values, then the page and
                // video urls used to match.
                database.execSQL(sql, new Object[]{webVideBean.getPlayTime(), System.currentTimeMillis(), webVideBean.getVideoUrl(), webVideBean.getPageUrl(), webVideBean.getPageUrl(), webVideBean.getVideoUrl()});
            } else {
                sql = "INSERT INTO webvideo(title, pageurl, videourl, playtime, currtime) VALUES (?, ?, ?, ?, ?)";
                database.execSQL(sql, new Object[]{webVideBean.getTitle(), webVideBean.getPageUrl(), webVideBean.getVideoUrl(), webVideBean.getPlayTime(), System.currentTimeMillis()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized String getPageUrlByVideoUrl(String video) {
        try {
            // No ordering, so with several matching rows which one comes back is up to SQLite.
            String sql = "select pageurl from webvideo where videourl = ?";
            Cursor cursor = database.rawQuery(sql, new String[]{video});
            try {
                if (cursor.moveToNext()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public synchronized long queryPlayTime(String pageUrl, String videoUrl) {
        try {
            // Matches on either column and takes the first row found, unordered.
            String sql = "select playtime from webvideo where pageurl = ? or videourl = ?";
            Cursor cursor = database.rawQuery(sql, new String[]{pageUrl, videoUrl});
            try {
                if (cursor.moveToNext()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    public synchronized void deleteVideo(String pageUrl) {
        try {
            String sql = "DELETE FROM webvideo WHERE pageurl=?";
            // Removes every row stored for the page.
            database.execSQL(sql, new Object[]{pageUrl});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized long getPlayTime(String pageUrl) {
        try {
            // Playtime of the newest row for the page, or -1 if none.
            String sql = "select playtime from webvideo where pageurl = ? order by currtime desc";
            Cursor cursor = database.rawQuery(sql, new String[]{pageUrl});
            try {
                if (cursor.moveToNext()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    public synchronized ArrayList<WebVideBean> getPlayedVideos() {
        ArrayList<String> pageUrls = new ArrayList<>();
        ArrayList<WebVideBean> videos = new ArrayList<>();
        try {
            // playtime>0 leaves out videos never advanced; newest first so the dedupe below keeps
            // the newest row of each page.
            String sql = "select * from webvideo where playtime>0 order by currtime desc";
            Cursor cursor = database.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                String pageurl = cursor.getString(cursor.getColumnIndex("pageurl"));
                // Keeps only the first, and so newest, row per page url.
                if (pageUrls.contains(pageurl)) {
                    continue;
                }
                pageUrls.add(pageurl);
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String url = cursor.getString(cursor.getColumnIndex("videourl"));
                WebVideBean webVideBean = new WebVideBean();
                long playtime = cursor.getLong(cursor.getColumnIndex("playtime"));
                // Falls back to the page url when the title is null or empty.
                webVideBean.setTitle(TextUtils.isEmpty(title) ? pageurl : title);
                webVideBean.setPageUrl(pageurl);
                webVideBean.setVideoUrl(url);
                webVideBean.setPlayTime(playtime);
                videos.add(webVideBean);
            }
            cursor.close();
        } catch (Exception e) {
        }
        // On a failure partway, returns the rows collected before it, possibly none.
        return videos;
    }

}
