/*
 * Creates and opens the SQLite file download.db that DownloadDao reads and writes, through one
 * shared helper built on the application context. onCreate builds the three tables, and
 * getDatabase hands out the writable database or null.
 */
package appbase.core.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download database: file downloads still running (filedownlog), finished file downloads
 * (filedownloaded) and video download tasks (videotask).
 */
public class DownloadDbHelper extends SQLiteOpenHelper {
    private static DownloadDbHelper instance;

    protected DownloadDbHelper(Context context) {
        // Schema version 1; raising it makes SQLiteOpenHelper call onUpgrade on the next open.
        super(context, "download.db", null, 1);
    }

    public static synchronized DownloadDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the shared helper from holding on to an activity.
            instance = new DownloadDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE url here, and in videotask, is the key DownloadDao's REPLACE and UPDATE
        // statements depend on.
        db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog(id INTEGER PRIMARY KEY, url varchar(500) UNIQUE, filename varchar(200), totalsize long, downloadsize long, ifpause int, connecttype int, downloadtype int, state int, time long)");
        // filedownloaded is unique on filepath instead, so finished rows are replaced and deleted
        // by path.
        db.execSQL("CREATE TABLE IF NOT EXISTS filedownloaded(id INTEGER PRIMARY KEY, url varchar(500), filename varchar(200), filepath varchar(500) UNIQUE, filesize long, time long)");
        db.execSQL("CREATE TABLE IF NOT EXISTS videotask(id INTEGER PRIMARY KEY, url varchar(500) UNIQUE, filename varchar(200), taskstate int, ifpause int, connecttype int, downloadsize long, totalsize long, percent float, firsttimestamp long, downloadtime long, orientation int, filepath varchar(500))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS keeps existing tables and their rows; only missing tables get created, and
        // existing columns stay as they are.
        onCreate(db);
    }

    /**
     * The open database, or null when it can't be opened.
     */
    public SQLiteDatabase getDatabase() {
        try {
            return getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
