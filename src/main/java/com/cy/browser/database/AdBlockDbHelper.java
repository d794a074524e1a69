/*
 * Shares one SQLiteDatabase from a SQLiteOpenHelper through a reference count. Each getDatabase or
 * successful tryOpen raises the count, and each close lowers it, with the real close happening
 * when it reaches zero, so every open must be paired with a close.
 */
package com.cy.browser.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cy.browser.BrowserApplication;

import java.util.concurrent.atomic.AtomicInteger;

public class AdBlockDbHelper {
	private final String tag = AdBlockDbHelper.class.getSimpleName();

	private AtomicInteger openCount = new AtomicInteger();
	private SQLiteOpenHelper dbHelper;
	private SQLiteDatabase database;

	private static AdBlockDbHelper instance = null;

	public static synchronized AdBlockDbHelper getInstance() {
		if (instance == null) {
			instance = new AdBlockDbHelper(new ActivityBridge(
					BrowserApplication.appContext));
		}

		return instance;
	}

	private AdBlockDbHelper(SQLiteOpenHelper helper) {
		this.dbHelper = helper;
	}

	/**
	 * Replaces the shared instance without closing the previous one's database.
	 */
	public synchronized static void init(SQLiteOpenHelper helper) {
		instance = new AdBlockDbHelper(helper);
	}

	private synchronized SQLiteDatabase openDatabase() {
		try {
		if (this.openCount.incrementAndGet() == 1) {
			// 如果是首次打开则调用getWritableDatabase
			// 首次调用getWritableDatabase会执行onCreate或onUpgrade
			this.database = this.dbHelper.getWritableDatabase();

			this.dbHelper.getReadableDatabase();
		} else {
			// Covers a count above one with no database obtained yet.
			if (database == null) {
				this.database = this.dbHelper.getWritableDatabase();
			}
		}
		} catch (RuntimeException e) {
			// Undoes the increment, so a failed open does not leave the count one too high.
			this.openCount.decrementAndGet();
			throw e;
		}

		return this.database;
	}

	public synchronized boolean tryOpen() {
		boolean tryIsOpen = false;
		try {
			this.openDatabase();
			tryIsOpen = true;
		} catch (Exception e) {
			// 打开失败
		}

		return tryIsOpen;
	}

	public synchronized void close() {
		// If no database was ever opened, the count is left unchanged.
		if (this.database != null) {
			// The field keeps the closed database; the next open that brings the count to 1
			// fetches a fresh one.
			if (this.openCount.decrementAndGet() == 0) {
				// 最后一次关闭则调用close真正关闭
				this.database.close();
			}
		}
	}

	public synchronized SQLiteDatabase getDatabase() {
		try {
			return this.openDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Failures are logged and reported as null, and the count is not raised.
		return null;
	}
}
