/*
 * List adapter for search history. Each row shows the keywords and the time of the search, both as
 * given. setItemList swaps the list, and a null list gives zero rows.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.pzww.R;
import com.u6u.pzww.bo.SearchHistoryInfo;

import java.util.List;

/**
 * 搜索历史列表：关键字和搜索时间
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private Activity context = null;
	private List<SearchHistoryInfo> itemList = null;

	public SearchHistoryAdapter(Activity context, List<SearchHistoryInfo> itemList) {
		this.context = context;
		this.itemList = itemList;
	}

	/**
	 * 不会刷新视图，调用方随后调用notifyDataSetChanged
	 */
	public void setItemList(List<SearchHistoryInfo> itemList) {
		// The adapter keeps the given list itself, so later changes to that list show after
		// notifyDataSetChanged.
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList != null ? itemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return itemList != null ? itemList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the root layout params from the XML are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchHistoryInfo model = itemList.get(position);
		holder.keyWordsView.setText(model.keyWords);
		// Both fields are set on every bind, so recycled rows show only the current entry.
		holder.searchTimeView.setText(model.searchTime);
		return convertView;
	}

	static final class ViewHolder {
		TextView keyWordsView;
		TextView searchTimeView;

		ViewHolder(View view) {
			keyWordsView = (TextView) view.findViewById(R.id.key_words);
			searchTimeView = (TextView) view.findViewById(R.id.search_time);
		}
	}
}
