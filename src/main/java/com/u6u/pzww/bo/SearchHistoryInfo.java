/*
 * Serializable record of one keyword search, with a long id, the keywords and a time string.
 * SearchHistoryDao fills all three from a table row, but its insert reads only keyWords and stamps
 * its own time.
 */
package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 搜索历史
 * 
 */
public class SearchHistoryInfo implements Serializable{

	private static final long serialVersionUID = 5700646360056993377L;
	public long id; //主键
	public String keyWords; //搜索关键字
	public String searchTime; //搜索时间
	/**
	 * Used when reading rows, where each field is assigned directly from the cursor.
	 */
	public SearchHistoryInfo(){
		
	}
	/**
	 * id stays 0 here; insertSearchHistoryItem returns the new row id instead of storing it in the
	 * item.
	 */
	public SearchHistoryInfo(String keyWords, String searchTime) {
		super();
		this.keyWords = keyWords;
		this.searchTime = searchTime;
	}
	public SearchHistoryInfo(long id, String keyWords, String searchTime) {
		super();
		this.id = id;
		this.keyWords = keyWords;
		this.searchTime = searchTime;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getKeyWords() {
		return keyWords;
	}
	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}
	public String getSearchTime() {
		return searchTime;
	}
	public void setSearchTime(String searchTime) {
		this.searchTime = searchTime;
	}
	
}
