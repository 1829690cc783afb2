/*
 * Binds a list of per-day price entries to rows showing the day, a week label, an info text, a
 * status name and a price. The list arrives through the constructor or setList, and getCount and
 * getItem treat a null list as empty. getView takes a recycled row's ViewHolder from its tag, so a
 * row is inflated once and then only rebound. It also recolours the week label and status on every
 * bind, so no colour from an earlier entry carries over.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.pzww.R;
import com.u6u.pzww.bo.GetPriceByDayData;

import java.util.List;

public class PinByDateListAdapter extends BaseAdapter {
	
	private Activity context = null;
	/**
	 * Held by reference; setList swaps it without notifying the list view, so a new list shows
	 * only after the caller triggers a refresh.
	 */
	private List<GetPriceByDayData> list = null;
	
	public PinByDateListAdapter(Activity context, List<GetPriceByDayData> list) {
		
		this.context = context;
		this.list = list;
	}
	
	public void setList(List<GetPriceByDayData> list) {
		this.list = list;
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
		int statusColor = 0;
		
		if (convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pin_by_date_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}

		final GetPriceByDayData model = list.get(position);
		holder.dateView.setText(model.day);
		holder.weekView.setText(model.week);
		// Light when isNormal() is true and green otherwise; it is set on every bind because a
		// recycled row keeps its last colour.
		holder.weekView.setTextColor((model.isNormal() ? context.getResources().getColor(R.color.light_font_color) : context.getResources().getColor(R.color.green_color)));
		holder.tuanInfoView.setText(model.tuanInfo);
		holder.tuanStatusView.setText(model.getStatusName());
		
		// Status 1 and 2 share green and 3 is orange; any other value, including 0, falls back to
		// the light font colour, so status 4 shows light.
		if (model.status == 1 || model.status == 2) {
			
			statusColor = context.getResources().getColor(R.color.green_color);
			
		} else if (model.status == 3) {
			
			statusColor = context.getResources().getColor(R.color.orange_color);
			
		} else {
			
			statusColor = context.getResources().getColor(R.color.light_font_color);
		}
		
		holder.tuanStatusView.setTextColor(statusColor);
		// The price is concatenated after the yuan sign as-is, without the two-decimal currency
		// formatting used elsewhere.
		holder.priceView.setText("￥" + model.price);
		
		return convertView;
	}

	static final class ViewHolder {
		
		TextView dateView = null;
		TextView weekView = null;
		TextView tuanInfoView = null;
		TextView tuanStatusView = null;
		TextView priceView = null;
		
		public ViewHolder(View view) {
			
			dateView = (TextView) view.findViewById(R.id.date);
			weekView = (TextView) view.findViewById(R.id.week);
			tuanInfoView = (TextView) view.findViewById(R.id.tuan_info);
			tuanStatusView = (TextView) view.findViewById(R.id.tuan_status);
			priceView = (TextView) view.findViewById(R.id.price);
		}
	}
}
