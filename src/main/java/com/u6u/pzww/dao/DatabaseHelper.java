package com.u6u.pzww.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建与升级
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, int version) {
		super(context, DBCommon.DATABASE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBCommon.CREATE_SEARCH_HISTORY_TAB);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + DBCommon.SEARCH_HISTORY_TAB);
		onCreate(db);
	}
}
