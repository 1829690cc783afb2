/*
 * Renders the bill lines of one order inside a nested list, with the date label, unit word and
 * styling chosen by the order's product type. The type is fixed per adapter instance, so every row
 * of one list follows the same branch.
 */
package com.u6u.pzww.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.bo.GetMyBillData;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * 订单列表适配器
 * 
 */
public class OrderDetailListAdapter extends BaseAdapter {

	private BaseActivity context = null;
	/**
	 * Compared with equals in getView, so it must not be null.
	 */
	private String type = null;
	private List<GetMyBillData> list = null;
	private NumberFormat currency = null;
	
	public OrderDetailListAdapter(BaseActivity context, String type, List<GetMyBillData> list) {
		this.context = context;
		this.type = type;
		this.list = list;
		
		// Yuan currency format, always two decimals, e.g. 12.5 becomes "¥12.50" on any device.
		currency = NumberFormat.getCurrencyInstance(Locale.CHINA);
		currency.setMinimumFractionDigits(2);
		currency.setMaximumFractionDigits(2);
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
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_order_detail_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GetMyBillData model = list.get(position);
		// "ticket" counts in 张 and "dining" in 份; both clear the price's compound drawables and
		// set a white background. Any other type shows a check-in date label and counts in 间. It
		// keeps the drawables and background from the inflated layout.
		if (this.type.equals("ticket")) {
			holder.dateView.setText("使用日期：" + model.useDay);
			holder.numView.setText(model.number + "张");
			holder.priceView.setText(currency.format(model.totalMoney));
			holder.priceView.setCompoundDrawables(null, null, null, null);
			holder.itemLayout.setBackgroundResource(android.R.color.white);
		} else if (this.type.equals("dining")) {
			holder.dateView.setText("使用日期：" + model.useDay);
			holder.numView.setText(model.number + "份");
			holder.priceView.setText(currency.format(model.totalMoney));
			holder.priceView.setCompoundDrawables(null, null, null, null);
			holder.itemLayout.setBackgroundResource(android.R.color.white);
		} else {
			holder.dateView.setText("入住日期：" + model.useDay);
			holder.numView.setText(model.number + "间");
			holder.priceView.setText(currency.format(model.totalMoney));
		}
		
		return convertView;
	}
	
	/**
	 * Holds one row's container and three text views; stored as the row's tag so recycled rows
	 * skip the id lookups.
	 */
	static final class ViewHolder {
		
		/**
		 * Changed only by the ticket and dining branches.
		 */
		LinearLayout itemLayout = null;
		TextView dateView = null;	// 日期
		TextView numView = null;	// 数量
		TextView priceView = null;	// 价格
		
		public ViewHolder(View view) {
			this.itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
			this.dateView = (TextView) view.findViewById(R.id.date);
			this.numView = (TextView) view.findViewById(R.id.num);
			this.priceView = (TextView) view.findViewById(R.id.price);
		}
	}
}
