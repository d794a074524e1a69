package com.cy.browser.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.cy.browser.BrowserApplication;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.FileUtils;

import java.io.File;

public class ActivityBridge extends SQLiteOpenHelper {
	private static String packageName = "packagename";
	// 保存网址的数据库名称
	private static String dbPath = "browser.db";
	static {
		if (FileUtils.isExternalStorageMounted()) {
			packageName = AppConfig
					.storageRoot
					.contains(
							"/Android/data/"
									+ BrowserApplication.getInstance()
											.getPackageName()) ? "packagename"
					: BrowserApplication.getInstance().getPackageName();
			dbPath = AppConfig.storageRoot + packageName + File.separator
					+ ".Db" + File.separator + dbPath;
			new File(dbPath).getParentFile().mkdirs();
		}

	}

	public static void useDownloadDir(Context ctx) {
		if (FileUtils.isExternalStorageMounted()) {
			dbPath = "browser.db";
			File dbDir = new File(Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS)
					+ File.separator
					+ AppConfig.brandName
					+ File.separator
					+ ctx.getPackageName() + File.separator + ".Db");
			if (!dbDir.exists()) {
				dbDir.mkdirs();
			}
			dbPath = dbDir.getPath() + File.separator + dbPath;
		}
	}

	public static void init(Context ctx) {
		if (FileUtils.isExternalStorageMounted()) {
			dbPath = "browser.db";
			packageName = AppConfig.storageRoot.contains(
					"/Android/data/" + ctx.getPackageName()) ? "packagename"
					: ctx.getPackageName();
			File dbDir = new File(AppConfig.storageRoot + packageName
					+ File.separator + ".Db" + File.separator);
			if (!dbDir.exists()) {
				dbDir.mkdirs();
			}
			dbPath = AppConfig.storageRoot + packageName + File.separator
					+ ".Db" + File.separator + dbPath;
		}
	}

	public ActivityBridge(Context context) {
		super(context, dbPath, null, 9);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// 记录表，以orderby作为排序依据
		db.execSQL("CREATE TABLE IF NOT EXISTS record (id INTEGER PRIMARY KEY,  url varchar(100) ,title varchar(100),timestamp long , type int , weight int , orderby long,filetype int,parentfileid long)");
		// 标签表
		db.execSQL("CREATE TABLE IF NOT EXISTS lable(id INTEGER PRIMARY KEY, title varchar(100), href varchar(100), img varchar(100), key varchar(100), siteid int, positionid int, statisticid int)");
		// 搜索记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS sug(id INTEGER PRIMARY KEY, title varchar(100), url varchar(200))");
		// 修改队列表
		db.execSQL("CREATE TABLE IF NOT EXISTS modifyqueue(timestamp long PRIMARY KEY, isdel int default 0)");
		
		// 脚本表
		db.execSQL("CREATE TABLE IF NOT EXISTS script(id INTEGER PRIMARY KEY, downloadid int , title varchar(100),domain varchar(100),switchtype int,jshtml varchar(500),addfrom int)");
		// 网页视频播放记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS webvideo(id INTEGER PRIMARY KEY, title varchar(100), pageurl varchar(500), videourl varchar(500), playtime long, currtime long)");
		// 点击记录表及其检测次数表
		db.execSQL("CREATE TABLE IF NOT EXISTS clickrecord(id INTEGER PRIMARY KEY, type int, time long)");
		db.execSQL("CREATE TABLE IF NOT EXISTS clickcheck(type int PRIMARY KEY, checktimes int, checknum int)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (oldVersion != newVersion) {
			db.execSQL("CREATE TABLE IF NOT EXISTS record (id INTEGER PRIMARY KEY, url varchar(100), title varchar(100), timestamp long, type int, weight int)");
			db.execSQL("CREATE TABLE IF NOT EXISTS sug(id INTEGER PRIMARY KEY, title varchar(100), url varchar(200))");
			// 添加版位和统计的字段
			try {
				db.execSQL("ALTER TABLE lable ADD positionid int default 3");
				db.execSQL("ALTER TABLE lable ADD statisticid int default 0");

			} catch (Exception e) {
				// 表已包含该列则抛出异常
				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE record ADD orderby long default 0");

			} catch (Exception e) {

				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE record ADD filetype int default 0");
				db.execSQL("ALTER TABLE record ADD parentfileid long default 0");
				db.execSQL("update record set orderby = timestamp where type = 2 and orderby = 0");

			} catch (Exception e) {

				e.printStackTrace();
			}
			
			try {
				// 修改队列表
				db.execSQL("CREATE TABLE IF NOT EXISTS modifyqueue(timestamp long PRIMARY KEY, isdel int default 0)");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			try {
				// 脚本表
				db.execSQL("CREATE TABLE IF NOT EXISTS script(id INTEGER PRIMARY KEY, downloadid int ,title varchar(100),domain varchar(100),switchtype int,jshtml varchar(500),addfrom int)");
			} catch (SQLException e) {
				e.printStackTrace();
			}

			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS webvideo(id INTEGER PRIMARY KEY, title varchar(100), pageurl varchar(500), videourl varchar(500), playtime long, currtime long)");
				db.execSQL("CREATE TABLE IF NOT EXISTS clickrecord(id INTEGER PRIMARY KEY, type int, time long)");
				db.execSQL("CREATE TABLE IF NOT EXISTS clickcheck(type int PRIMARY KEY, checktimes int, checknum int)");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean databaseExists() {
		File dbFile = new File(dbPath);
		return dbFile.exists();
	}

}
