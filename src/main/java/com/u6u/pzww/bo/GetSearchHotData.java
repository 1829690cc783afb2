package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 热门搜索词
 */
public class GetSearchHotData implements Serializable {

	private static final long serialVersionUID = 4925023377862108436L;

	public String title;
}
