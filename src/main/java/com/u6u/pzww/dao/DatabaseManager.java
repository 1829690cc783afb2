package com.u6u.pzww.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 线程安全的数据库连接管理：按打开次数计数，全部关闭后才真正关闭数据库
 */
public class DatabaseManager {
	private static DatabaseManager instance = null;
	private static SQLiteOpenHelper databaseHelper = null;
	private int openCounter = 0;
	private SQLiteDatabase database = null;

	/**
	 * 每次以新的helper重新初始化；已打开的连接不受影响，下次打开时使用新的helper
	 */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		databaseHelper = helper;
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		openCounter++;
		if (openCounter == 1) {
			database = databaseHelper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		openCounter--;
		if (openCounter == 0) {
			database.close();
		}
	}
}
