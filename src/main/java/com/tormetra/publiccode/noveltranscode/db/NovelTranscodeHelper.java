package com.tormetra.publiccode.noveltranscode.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the novel database: novel bookmarks (novelurl) and novel names (novelinfo).
 */
public class NovelTranscodeHelper extends SQLiteOpenHelper {
    private static String dbName = "noveltranscode.db";

    /**
     * Chooses the database file for this install before any helper is made.
     */
    public static void init(Context context) {
        dbName = context.getDatabasePath("noveltranscode.db").getPath();
    }

    public NovelTranscodeHelper(Context context) {
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS novelurl(id INTEGER PRIMARY KEY, url varchar(200), title varchar(100), urlkey varchar(200), timestamp long)");
        db.execSQL("CREATE TABLE IF NOT EXISTS novelinfo(id INTEGER PRIMARY KEY, novelid varchar(100), novelname varchar(100))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
