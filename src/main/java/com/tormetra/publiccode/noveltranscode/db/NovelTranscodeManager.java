/*
 * A lazily made singleton that wraps one SQLiteOpenHelper and caches the database that helper
 * opens, reopening it if it has been closed.
 */
package com.tormetra.publiccode.noveltranscode.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Process-wide access to the novel database.
 */
public class NovelTranscodeManager {
    private static NovelTranscodeManager instance;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    private NovelTranscodeManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static synchronized NovelTranscodeManager getInstance(Context context) {
        if (instance == null) {
            // Built with the application context, so the singleton doesn't keep the caller's
            // activity.
            instance = new NovelTranscodeManager(new NovelTranscodeHelper(context.getApplicationContext()));
        }
        return instance;
    }

    /**
     * Replaces the open helper, e.g. after the storage location changed.
     */
    public static synchronized void setHelper(SQLiteOpenHelper helper) {
        // The next getInstance returns this new manager; its database opens on first use.
        instance = new NovelTranscodeManager(helper);
    }

    /**
     * The open database, or null when it can't be opened.
     */
    public synchronized SQLiteDatabase getDatabase() {
        try {
            // Opened lazily, and opened again whenever an earlier handle has been closed.
            if (database == null || !database.isOpen()) {
                database = helper.getWritableDatabase();
            }
            return database;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public SQLiteDatabase getWritableDatabase() {
        // Only another name for getDatabase; callers must still check for null.
        return getDatabase();
    }
}
