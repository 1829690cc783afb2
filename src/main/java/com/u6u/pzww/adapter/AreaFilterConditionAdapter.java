/*
 * Filter list for area conditions: the area id is the selection key and the title is the row text.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;

import com.u6u.pzww.bo.GetSearchParamsData;

import java.util.List;

/**
 * 位置筛选条件列表适配器
 */
public class AreaFilterConditionAdapter extends FilterConditionAdapter<GetSearchParamsData.AreaInfo> {

	public AreaFilterConditionAdapter(Activity context, List<GetSearchParamsData.AreaInfo> list, String defaultKey) {
		super(context, list, defaultKey);
	}

	@Override
	protected String getKey(GetSearchParamsData.AreaInfo item) {
		// Compared with the selected key in FilterConditionAdapter to decide the highlight.
		return item.areaId;
	}

	@Override
	protected String getTitle(GetSearchParamsData.AreaInfo item) {
		return item.title;
	}
}
