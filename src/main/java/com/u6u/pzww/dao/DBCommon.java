/*
 * Shared names for the SQLite database file, its schema version and the search-history table, plus
 * the statement that creates that table.
 */
package com.u6u.pzww.dao;

/**
 * 
 * 公共类
 */
public class DBCommon {

	public static final String DATABASE_NAME = "com_u6u_pzww.db"; //数据库名称
	public static final int DATABASE_VERSION = 1; //数据库版本
	
	//关键子搜索历史
	public static final String SEARCH_HISTORY_TAB="SEARCH_HISTORY_TAB";
	public static final String _ID="_ID";
	public static final String SEARCH_KEY_WORDS="SEARCH_KEY_WORDS";
	public static final String SEARCH_TIME="SEARCH_TIME";
	
	/**
	 * "if not exists" makes the statement harmless to run again, and autoincrement keeps _ID
	 * growing, which the DAO relies on to list newest rows first.
	 */
	public static final String CREATE_SEARCH_HISTORY_TAB="create table if not exists "
			+SEARCH_HISTORY_TAB+"("
			+_ID+" integer primary key autoincrement,"
			+SEARCH_KEY_WORDS+" text,"
			+SEARCH_TIME+" text);";
}
