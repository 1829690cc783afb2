/*
 * List adapter for a group order's guests: name, phone, and an ID-card line built from the remark
 * field. A null list gives zero rows. Rows are recycled through a view holder kept in each row's
 * tag.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.pzww.R;
import com.u6u.pzww.bo.UserInfo;

import java.util.List;

/**
 * 拼单入住人列表：姓名、手机号、身份证号
 */
public class PinVisitorListAdapter extends BaseAdapter {

	private Activity context = null;
	private List<UserInfo> list = null;

	public PinVisitorListAdapter(Activity context, List<UserInfo> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pin_visitor, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo model = list.get(position);
		// Every text is set on each bind, so a recycled row shows nothing from its previous guest.
		holder.nameView.setText(model.name);
		holder.telView.setText(model.tel);
		// Java string concatenation turns a null remark into the text "null" after the label.
		holder.remarkView.setText("身份证：" + model.remark);
		return convertView;
	}

	/**
	 * Found once per inflated row and stored in its tag, so binds skip the findViewById lookups.
	 */
	static final class ViewHolder {
		TextView nameView;
		TextView telView;
		TextView remarkView;

		ViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.visitor_name);
			telView = (TextView) view.findViewById(R.id.visitor_tel);
			remarkView = (TextView) view.findViewById(R.id.visitor_remark);
		}
	}
}
