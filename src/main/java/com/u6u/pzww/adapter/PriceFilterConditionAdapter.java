/*
 * Filter list for price ranges: the price range id is the selection key and the title is the row
 * text.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;

import com.u6u.pzww.bo.GetSearchParamsData;

import java.util.List;

/**
 * 价格筛选条件列表适配器
 */
public class PriceFilterConditionAdapter extends FilterConditionAdapter<GetSearchParamsData.PriceInfo> {

	public PriceFilterConditionAdapter(Activity context, List<GetSearchParamsData.PriceInfo> list, String defaultKey) {
		super(context, list, defaultKey);
	}

	@Override
	protected String getKey(GetSearchParamsData.PriceInfo item) {
		// Compared with the selected key in FilterConditionAdapter to decide the highlight.
		return item.priceAreaId;
	}

	@Override
	protected String getTitle(GetSearchParamsData.PriceInfo item) {
		return item.title;
	}
}
