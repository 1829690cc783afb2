/*
 * Filter list for star ratings: the star id is the selection key and the title is the row text.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;

import com.u6u.pzww.bo.GetSearchParamsData;

import java.util.List;

/**
 * 星级筛选条件列表适配器
 */
public class StarFilterConditionAdapter extends FilterConditionAdapter<GetSearchParamsData.StarInfo> {

	public StarFilterConditionAdapter(Activity context, List<GetSearchParamsData.StarInfo> list, String defaultKey) {
		super(context, list, defaultKey);
	}

	@Override
	protected String getKey(GetSearchParamsData.StarInfo item) {
		// Compared with the selected key in FilterConditionAdapter to decide the highlight.
		return item.starId;
	}

	@Override
	protected String getTitle(GetSearchParamsData.StarInfo item) {
		return item.title;
	}
}
