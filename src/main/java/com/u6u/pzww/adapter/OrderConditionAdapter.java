/*
 * Filter list for sort orders: the order id is the selection key and the title is the row text.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;

import com.u6u.pzww.bo.GetSearchParamsData;

import java.util.List;

/**
 * 排序条件列表适配器
 */
public class OrderConditionAdapter extends FilterConditionAdapter<GetSearchParamsData.OrderInfo> {

	public OrderConditionAdapter(Activity context, List<GetSearchParamsData.OrderInfo> list, String defaultKey) {
		super(context, list, defaultKey);
	}

	@Override
	protected String getKey(GetSearchParamsData.OrderInfo item) {
		// Compared with the selected key in FilterConditionAdapter to decide the highlight.
		return item.orderId;
	}

	@Override
	protected String getTitle(GetSearchParamsData.OrderInfo item) {
		return item.title;
	}
}
