/*
 * Shared base for the hotel filter lists. Each row shows a condition's title. The row whose key
 * equals the selected key gets the orange text color and a visible check mark; all other rows keep
 * the layout's normal color with the mark hidden. Subclasses supply only the key and the title of
 * an item. The selected key is fixed at construction, so a new selection needs a new adapter.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.pzww.R;

import java.util.List;

/**
 * 酒店筛选条件列表（位置、星级、价格、排序）的公共适配器：每行一个条件，
 * id等于当前选中id（""表示不限）的条件高亮并打勾。子类只需给出条件的id和标题。
 */
public abstract class FilterConditionAdapter<T> extends BaseAdapter {

	private Activity context = null;
	private List<T> list = null;
	private String selectedKey = null;

	public FilterConditionAdapter(Activity context, List<T> list, String selectedKey) {
		this.context = context;
		this.list = list;
		this.selectedKey = selectedKey;
	}

	/**
	 * 条件的id
	 */
	protected abstract String getKey(T item);

	/**
	 * 条件的标题
	 */
	protected abstract String getTitle(T item);

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids because the condition items carry no numeric id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_condition, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		T item = list.get(position);
		// Case-sensitive match. A null item key is never selected, and a null selectedKey selects
		// nothing; selectedKey "" selects an item whose key is also "".
		boolean selected = getKey(item) != null && getKey(item).equals(selectedKey);
		holder.titleView.setText(getTitle(item));
		if (selected) {
			holder.titleView.setTextColor(context.getResources().getColor(R.color.orange_color));
		} else {
			// Restores the layout's original colors on recycled rows that were orange before.
			holder.titleView.setTextColor(holder.normalColor);
		}
		// INVISIBLE rather than GONE, so the mark keeps its space and the row width does not
		// change with selection.
		holder.checkView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	static final class ViewHolder {
		TextView titleView;
		TextView checkView;
		ColorStateList normalColor;

		ViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.title);
			checkView = (TextView) view.findViewById(R.id.check_mark);
			// Captured right after inflation, before any bind changes the color, so it holds the
			// layout default.
			normalColor = titleView.getTextColors();
		}
	}
}
