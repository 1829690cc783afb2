/*
 * Recommended-room list that reuses the hotel list adapter and its rows, passing false as that
 * adapter's third constructor argument.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;

import com.u6u.pzww.bo.GetHotData;

import java.util.List;

/**
 * 酒店详情中的推荐房型列表：与酒店列表同样的行，不显示距离
 */
public class HouseRecommendListAdapter extends HotelListAdapter {

	public HouseRecommendListAdapter(Activity context, List<GetHotData> list) {
		super(context, list, false);
	}
}
