/*
 * Shows a user's bill entries as rows with a description, a signed amount, an order code and a
 * time. getView reuses rows through a ViewHolder in the view tag and formats each amount with a
 * shared NumberFormat built in the constructor. setList replaces the backing list, and getCount
 * and getItem treat a null list as empty.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.pzww.R;
import com.u6u.pzww.bo.GetMyBillMoneyData;
import com.u6u.pzww.utils.LogUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Bill list; amounts are formatted as yuan (the Chinese currency format, whatever the device's
 * locale), fixed to two decimals.
 */
public class ConsumeListAdapter extends BaseAdapter {

	private Activity context = null;
	private List<GetMyBillMoneyData> list = null;
	private NumberFormat currency = null;

	public ConsumeListAdapter(Activity context, List<GetMyBillMoneyData> list) {
		this.context = context;
		this.list = list;
		this.currency = NumberFormat.getCurrencyInstance(Locale.CHINA);
		// Minimum and maximum are both 2, so 3 prints as 3.00 and 12.5 as 12.50.
		this.currency.setMinimumFractionDigits(2);
		this.currency.setMaximumFractionDigits(2);
	}

	public void setList(List<GetMyBillMoneyData> list) {
		this.list = list;
	}

	public int getCount() {
		return this.list != null ? this.list.size() : 0;
	}

	public Object getItem(int position) {
		return this.list != null ? this.list.get(position) : null;
	}

	public long getItemId(int position) {
		// Row positions double as item ids.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_consume_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GetMyBillMoneyData model = this.list.get(position);
		holder.reasonView.setText(model.description);
		// Drops the first character of the formatted size of the amount, the one-character "¥".
		String money = currency.format(Math.abs(model.money)).substring(1);
		LogUtils.debug("currency.format(model.money).substring(1)：", currency.format(model.money));
		// The sign is added back by hand from the original value: a positive amount gets a minus
		// and zero or negative gets a plus, so 12.5 gives -12.50, -3 gives +3.00 and 0 gives
		// +0.00.
		holder.moneyView.setText(model.money > 0 ? "-" + money : "+" + money);
		holder.orderView.setText("拼单：" + model.coder);
		holder.dateView.setText(model.time);
		return convertView;
	}

	static final class ViewHolder {
		TextView reasonView;
		TextView moneyView;
		TextView orderView;
		TextView dateView;

		ViewHolder(View view) {
			reasonView = (TextView) view.findViewById(R.id.reason);
			moneyView = (TextView) view.findViewById(R.id.money);
			orderView = (TextView) view.findViewById(R.id.order);
			dateView = (TextView) view.findViewById(R.id.date);
		}
	}
}
