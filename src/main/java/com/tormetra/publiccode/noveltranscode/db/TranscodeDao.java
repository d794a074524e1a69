/*
 * Works on the two tables of the novel database through a handle given by the caller. Bookmark
 * writes delete any row with the same urlkey before inserting, which keeps one row per novel.
 * insertUrlEntity stamps the current time, while insertUrls keeps the given times; getBookmarks
 * and countSince read those times back. Every method is synchronized on the dao, so calls through
 * one instance don't interleave.
 */
package com.tormetra.publiccode.noveltranscode.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormetra.publiccode.bean.NovelInfoEntity;
import com.tormetra.publiccode.entity.UrlEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Novel bookmarks: one row per novel, keyed by its catalogue url (urlkey), holding the chapter
 * last read (url, title).
 */
public class TranscodeDao {
    private final SQLiteDatabase db;
    private final Context context;

    public TranscodeDao(SQLiteDatabase db, Context context) {
        this.db = db;
        this.context = context;
    }

    /**
     * Saves the bookmark, replacing the one of the same novel.
     */
    public synchronized void insertUrlEntity(UrlEntity entity) {
        // Deleting first means saving the same novel again moves it to the top of getBookmarks
        // with the new chapter.
        db.delete("novelurl", "urlkey=?", new String[]{entity.getUrlKey()});
        ContentValues values = new ContentValues();
        values.put("url", entity.getUrl());
        values.put("title", entity.getTitle());
        values.put("urlkey", entity.getUrlKey());
        // The entity's own timestamp is ignored here; the save time orders the list.
        values.put("timestamp", System.currentTimeMillis());
        db.insert("novelurl", null, values);
    }

    public synchronized boolean isUrlSaved(String urlKey) {
        Cursor c = null;
        try {
            c = db.rawQuery("select count(1) from novelurl where urlkey=?", new String[]{urlKey});
            // False for an empty table or an unknown key, since count(1) then returns 0.
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Newest first.
     */
    public synchronized ArrayList<UrlEntity> getBookmarks() {
        ArrayList<UrlEntity> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.rawQuery("select url, title, urlkey, timestamp from novelurl order by timestamp desc", null);
            while (c.moveToNext()) {
                UrlEntity entity = new UrlEntity();
                entity.setUrl(c.getString(0));
                entity.setTitle(c.getString(1));
                entity.setUrlKey(c.getString(2));
                entity.setTimestamp(c.getLong(3));
                list.add(entity);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public synchronized void remove(UrlEntity entity) {
        // Keyed by urlkey only, so the entity's url and title play no part.
        db.delete("novelurl", "urlkey=?", new String[]{entity.getUrlKey()});
    }

    /**
     * Removes the checked bookmarks of the novel-bookmark list's batch operation.
     */
    public synchronized void transferEntries(List<UrlEntity> entities) {
        // Each entity is removed by its urlkey; a duplicate in the list is harmless, because the
        // second delete matches nothing.
        for (UrlEntity entity : entities) {
            remove(entity);
        }
    }

    /**
     * Adds bookmarks kept from another copy of the database, with their own times.
     */
    public synchronized void insertUrls(ArrayList<UrlEntity> entities) {
        for (UrlEntity entity : entities) {
            db.delete("novelurl", "urlkey=?", new String[]{entity.getUrlKey()});
            ContentValues values = new ContentValues();
            values.put("url", entity.getUrl());
            values.put("title", entity.getTitle());
            values.put("urlkey", entity.getUrlKey());
            // Keeps the stored time, so imported bookmarks sort among the others by when they were
            // first saved.
            values.put("timestamp", entity.getTimestamp());
            db.insert("novelurl", null, values);
        }
    }

    public synchronized List<NovelInfoEntity> getNovelInfos() {
        List<NovelInfoEntity> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.rawQuery("select novelid, novelname from novelinfo", null);
            while (c.moveToNext()) {
                NovelInfoEntity entity = new NovelInfoEntity();
                entity.setNovelid(c.getString(0));
                entity.setNovelname(c.getString(1));
                list.add(entity);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public synchronized void insertNovelInfos(List<NovelInfoEntity> entities) {
        for (NovelInfoEntity entity : entities) {
            // The same replace-by-key pattern, giving one row per novelid.
            db.delete("novelinfo", "novelid=?", new String[]{entity.getNovelid()});
            ContentValues values = new ContentValues();
            values.put("novelid", entity.getNovelid());
            values.put("novelname", entity.getNovelname());
            db.insert("novelinfo", null, values);
        }
    }

    /**
     * Bookmarks saved in the last days days.
     */
    public synchronized int countSince(int days) {
        // 24L forces long arithmetic, so large day counts don't overflow int; days = 7 gives a
        // cutoff 604,800,000 ms before now.
        long since = System.currentTimeMillis() - days * 24L * 3600 * 1000;
        Cursor c = null;
        try {
            c = db.rawQuery("select count(1) from novelurl where timestamp>=?", new String[]{String.valueOf(since)});
            // Here a failure gives 0 instead of an exception, unlike the other queries of this
            // dao.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
