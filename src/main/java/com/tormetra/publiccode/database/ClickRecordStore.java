package com.tormetra.publiccode.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormetra.publiccode.entity.ClickRecord;

/**
 * The click log the captcha check counts (table clickrecord), and the last check shown per detect
 * type (table clickcheck). Both tables live in browser.db.
 */
public class ClickRecordStore {
    private SQLiteDatabase db;
    private Context context;

    public ClickRecordStore(SQLiteDatabase db, Context context) {
        this.db = db;
        this.context = context;
    }

    public synchronized void addRecord(ClickRecord record) {
        try {
            db.execSQL("insert into clickrecord (type, time) values(?,?)",
                    new Object[]{record.getType(), record.getTime()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records of the detect type made at or after since. The window only names which span the
     * caller checks; since already gives its start.
     */
    public synchronized int countRecords(int window, int detectType, long since) {
        Cursor c = null;
        try {
            c = db.rawQuery("select count(1) from clickrecord where type = ? and time >= ?",
                    new String[]{String.valueOf(detectType), String.valueOf(since)});
            c.moveToFirst();
            return c.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }

    public synchronized void clearType(int detectType) {
        try {
            db.execSQL("delete from clickrecord where type = ?", new Object[]{detectType});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void clearAll() {
        try {
            db.execSQL("delete from clickrecord");
            db.execSQL("delete from clickcheck");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the window (in hours) and the count of the last captcha shown for the detect type.
     */
    public synchronized void updateCounts(int detectType, int checkTimes, int checkNum) {
        try {
            db.execSQL("replace into clickcheck (type, checktimes, checknum) values(?,?,?)",
                    new Object[]{detectType, checkTimes, checkNum});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
