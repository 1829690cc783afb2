/*
 * List adapter for the progress steps of a group order. It shows each step's title and time, both
 * in green when the step's status equals 1 and in the light font color otherwise. A null list
 * gives zero rows.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.pzww.R;
import com.u6u.pzww.bo.ProcessInfo;

import java.util.List;

/**
 * 拼单进度列表：已完成的步骤（status为1）绿色显示，其余浅色
 */
public class PinStatusListAdapter extends BaseAdapter {

	private Activity context = null;
	private List<ProcessInfo> list = null;

	public PinStatusListAdapter(Activity context, List<ProcessInfo> list) {
		this.context = context;
		this.list = list;
	}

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the root layout params from the XML are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pin_status, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProcessInfo model = list.get(position);
		// Only the exact value 1 counts as done; 0 and any other value use the light color.
		int color = context.getResources().getColor(model.status == 1 ? R.color.green_color : R.color.light_font_color);
		holder.titleView.setText(model.title);
		// Title and time always get the same color, and both are set on every bind so that
		// recycled rows do not keep an old state.
		holder.titleView.setTextColor(color);
		holder.timeView.setText(model.time);
		holder.timeView.setTextColor(color);
		return convertView;
	}

	/**
	 * Found once per inflated row and stored in its tag, so binds skip the findViewById lookups.
	 */
	static final class ViewHolder {
		TextView titleView;
		TextView timeView;

		ViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.status_title);
			timeView = (TextView) view.findViewById(R.id.status_time);
		}
	}
}
