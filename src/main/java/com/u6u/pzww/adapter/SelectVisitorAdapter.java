/*
 * Lists saved visitors with check boxes so the user can pick some of them. Each row shows a name,
 * phone, memo and a default marker. The check state lives in each GetMyVisitorData's select field
 * rather than in the view, so it survives row recycling. getList returns that same list, so the
 * caller can read the select flags afterwards.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.u6u.pzww.R;
import com.u6u.pzww.bo.GetMyVisitorData;

import java.util.List;

public class SelectVisitorAdapter extends BaseAdapter {

	private Activity context = null;
	private List<GetMyVisitorData> list = null;

	public SelectVisitorAdapter(Activity context, List<GetMyVisitorData> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<GetMyVisitorData> list) {
		this.list = list;
	}

	/**
	 * Returns the live list, not a copy, so select flags set by the check boxes are visible to the
	 * caller.
	 */
	public List<GetMyVisitorData> getList() {
		return this.list;
	}

	@Override
	public int getCount() {
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (list != null) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_visitor, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GetMyVisitorData visitor = list.get(position);
		holder.nameView.setText("住客姓名：" + visitor.name);
		// A null or blank phone or memo falls back to a fixed placeholder; because of trim,
		// whitespace-only text also counts as blank.
		holder.phoneView.setText("联系方式：" + ((visitor.tel == null || visitor.tel.trim().isEmpty()) ? "未知" : visitor.tel));
		holder.idCardView.setText("身份证号码：" + ((visitor.memo == null || visitor.memo.trim().isEmpty()) ? "未知" : visitor.memo));
		// Only iDefault equal to 1 shows the marker; any other value hides it with GONE.
		holder.defaultView.setVisibility((visitor.iDefault == 1) ? View.VISIBLE : View.GONE);
		// The box is set from the model on every bind so a recycled row does not keep another
		// visitor's tick.
		if (visitor.select) {
			holder.checkView.setChecked(true);
		} else {
			holder.checkView.setChecked(false);
		}
		// A click listener rather than a checked-change listener is used, so setChecked during
		// binding never writes back into the model and only a user tap updates select.
		holder.checkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				visitor.select = cb.isChecked();
			}
		});
		return convertView;
	}

	static final class ViewHolder {
		TextView nameView;
		TextView phoneView;
		TextView idCardView;
		TextView defaultView;
		CheckBox checkView;

		ViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.name_item);
			phoneView = (TextView) view.findViewById(R.id.phone_item);
			idCardView = (TextView) view.findViewById(R.id.idcard_item);
			defaultView = (TextView) view.findViewById(R.id.default_flag);
			checkView = (CheckBox) view.findViewById(R.id.check_visitor);
		}
	}
}
