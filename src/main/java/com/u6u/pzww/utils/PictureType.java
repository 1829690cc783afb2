/*
 * Three picture kinds, each with a fixed integer index from 0 to 2 that getIndex returns.
 */
package com.u6u.pzww.utils;

/**
 * 图片类型：本地图片、网络图片、添加图片的图标
 */
public enum PictureType {
	LOCAL(0), REMOTE(1), ICON(2);

	private int index;

	private PictureType(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
