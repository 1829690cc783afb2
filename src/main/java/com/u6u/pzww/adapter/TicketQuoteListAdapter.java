/*
 * List adapter for ticket prices by day, showing the date, weekday and discounted price. It
 * borrows the row layout of the by-date group list and hides that layout's group fields once, when
 * each row is created. setList swaps the data, and a null list gives zero rows.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.pzww.R;
import com.u6u.pzww.bo.GetQuoteByDayData;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 门票按日报价列表：每行日期、星期和当天优惠价（沿用按日拼单列表的行，不显示成团信息）
 */
public class TicketQuoteListAdapter extends BaseAdapter {

	private Activity context = null;
	private List<GetQuoteByDayData> list = null;
	/**
	 * Two decimals fixed, for example 99 becomes "99.00".
	 */
	private DecimalFormat priceFormat = new DecimalFormat("0.00");

	public TicketQuoteListAdapter(Activity context, List<GetQuoteByDayData> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 不会刷新视图，调用方随后调用notifyDataSetChanged
	 */
	public void setList(List<GetQuoteByDayData> list) {
		// The adapter keeps the given list itself rather than a copy.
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
			// The shared layout comes from the by-date group list; the holder below hides the
			// parts that do not apply here.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pin_by_date_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GetQuoteByDayData model = list.get(position);
		holder.dateView.setText(model.day);
		holder.weekView.setText(model.week);
		// A discountPrice of 45.5 is shown as "￥45.50".
		holder.priceView.setText("￥" + priceFormat.format(model.discountPrice));
		return convertView;
	}

	static final class ViewHolder {
		TextView dateView;
		TextView weekView;
		TextView priceView;

		ViewHolder(View view) {
			dateView = (TextView) view.findViewById(R.id.date);
			weekView = (TextView) view.findViewById(R.id.week);
			priceView = (TextView) view.findViewById(R.id.price);
			// 门票报价没有成团信息
			view.findViewById(R.id.tuan_info).setVisibility(View.GONE);
			// Hidden only once, at inflation. Binds never show these views again, so recycled rows
			// stay hidden as well.
			view.findViewById(R.id.tuan_status).setVisibility(View.GONE);
		}
	}
}
