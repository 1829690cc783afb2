/*
 * Serializable result of a version check, holding the new version, an int version name, a download
 * URL field, update text and an enforce flag. It only stores data.
 */
package com.u6u.pzww.bo;

import java.io.Serializable;

//查询版本
public class GetVersionData implements Serializable {

	/**
	 * Equal to GetMyInfoData's value, which is harmless because the class name is also part of the
	 * check.
	 */
	private static final long serialVersionUID = -4234903649140748611L;

	//新版本
	public String lastVersion;
	/**
	 * An int, while lastVersion is a String, so the two cannot be compared directly.
	 */
	public int lastVersionName;
	public String laseUrl;
	public String lastInfo;
	//1强制更新,0不强制
	public int enforce;
	public String getLastVersion() {
		return lastVersion;
	}
	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}
	public int getLastVersionName() {
		return lastVersionName;
	}
	public void setLastVersionName(int lastVersionName) {
		this.lastVersionName = lastVersionName;
	}
	public String getLaseUrl() {
		return laseUrl;
	}
	public void setLaseUrl(String laseUrl) {
		this.laseUrl = laseUrl;
	}
	public String getLastInfo() {
		return lastInfo;
	}
	public void setLastInfo(String lastInfo) {
		this.lastInfo = lastInfo;
	}
	public int getEnforce() {
		return enforce;
	}
	public void setEnforce(int enforce) {
		this.enforce = enforce;
	}

}
