/*
 * Reads and writes the search-history table through the shared DatabaseManager. Each method opens
 * the database, runs one insert, query or delete and releases it again, so no handle is kept
 * between calls. The constructor gives DatabaseManager a DatabaseHelper built at
 * DBCommon.DATABASE_VERSION before any method asks for its instance.
 */
package com.u6u.pzww.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.u6u.pzww.bo.SearchHistoryInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * SearchHistory的DAO
 */
public class SearchHistoryDao {

	public SearchHistoryDao(Context context){
		DatabaseManager.initializeInstance(new DatabaseHelper(context, DBCommon.DATABASE_VERSION));
	}
	
	/**
	 * 保存搜索历史
	 * @param item
	 * @return
	 */
	public long insertSearchHistoryItem(SearchHistoryInfo item){
		long itemid=0;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values=new ContentValues();
		values.put(DBCommon.SEARCH_KEY_WORDS, item.keyWords);
		// The stored time is the current moment, to the minute, in the device's default time zone;
		// item.searchTime is never read.
		values.put(DBCommon.SEARCH_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		// SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted.
		itemid=db.insert(DBCommon.SEARCH_HISTORY_TAB, null, values);
		DatabaseManager.getInstance().closeDatabase();
		return itemid;
	}
	/**
	 * 查询搜索历史
	 * @return
	 */
	public List<SearchHistoryInfo> findSearchHistoryItem(){
		List<SearchHistoryInfo> itemList=new ArrayList<SearchHistoryInfo>();
		SQLiteDatabase db=DatabaseManager.getInstance().openDatabase();
		StringBuffer sb=new StringBuffer();
		// Ordering by the autoincrement _ID in descending order follows insertion order, and
		// "limit 0, 10" skips none and takes at most ten; an empty table yields an empty list.
		sb.append("select * from ").append(DBCommon.SEARCH_HISTORY_TAB).append(" order by ")
		.append(DBCommon._ID).append(" desc limit 0, 10");
		Cursor cursor=db.rawQuery(sb.toString(), null);
		while (cursor.moveToNext()) {
			SearchHistoryInfo item=new SearchHistoryInfo();
			item.id=cursor.getLong(cursor.getColumnIndex(DBCommon._ID));
			item.keyWords=cursor.getString(cursor.getColumnIndex(DBCommon.SEARCH_KEY_WORDS));
			item.searchTime=cursor.getString(cursor.getColumnIndex(DBCommon.SEARCH_TIME));
			itemList.add(item);
		}
		// The cursor is closed before the database is released, so the open/close pair stays
		// balanced.
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return itemList;
	}
	/**
	 * 删除搜索记录
	 * @return
	 */
	public int deleteSearchHistoryItem(){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// A null where clause removes every row in the table.
		int result=db.delete(DBCommon.SEARCH_HISTORY_TAB, null, null);
		DatabaseManager.getInstance().closeDatabase();
		return result;
	}
}
