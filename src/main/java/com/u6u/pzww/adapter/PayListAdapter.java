/*
 * Lists the room bills of one payment, one row each with bill number, paid amount, date, room
 * count and status. In the bill number and status lines only the value after the full-width colon
 * is coloured, by a span starting one character past that colon. setList swaps the backing list
 * without refreshing the view.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.pzww.R;
import com.u6u.pzww.bo.GetPayBillData.HourseInfo;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PayListAdapter extends BaseAdapter {

	private Activity context = null;
	List<HourseInfo> list = null;
	/**
	 * Yuan formatter shared by every row's price; built once in the constructor.
	 */
	private NumberFormat currency = null;
	
	public PayListAdapter(Activity context, List<HourseInfo> list) {
		this.context = context;
		this.list = list;
		
		// Yuan currency format with exactly two decimals.
		currency = NumberFormat.getCurrencyInstance(Locale.CHINA);
		currency.setMinimumFractionDigits(2);
		currency.setMaximumFractionDigits(2);
	}
	
	public void setList(List<HourseInfo> list) {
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
		// A recycled row already carries its holder in its tag, so the id lookups run only on
		// first inflation.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_pay_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		HourseInfo model = this.list.get(position);
		// 拼单号
		String str = "拼单号： " + model.billCoder;
		SpannableString span = new SpannableString(str);
		// The span runs from just after the full-width colon to the end. In "拼单号： 123" the colon
		// is at index 3, so characters from index 4 on, the space and the number, take the common
		// font colour.
		span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_font_color)), str.indexOf("：") + 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.billNoView.setText(span);
		
		// 订单价格
		holder.priceView.setText(currency.format(model.payMoney));
		
		// 入住时间
		holder.dateView.setText(model.useDay);
		
		// 拼房数
		holder.numView.setText(model.number + "间");
		
		// 状态
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.green_color));
		// Status 1 stays green; any other status, including 0, switches to orange.
		if (model.status != 1) {
			colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.orange_color));
		}
		// The text shown is errorStr, not a label made from status, so colour and wording come
		// from two separate fields.
		str = "状    态： " + model.errorStr;
		span = new SpannableString(str);
		span.setSpan(colorSpan, str.indexOf("：") + 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.statusView.setText(span);
		
		return convertView;
	}
	
	/**
	 * Caches the five text views of one row; stored as the row's tag.
	 */
	static final class ViewHolder {
		
		TextView billNoView;	// 拼单号
		TextView priceView;	// 我的拼价
		TextView dateView;	// 入住时间
		TextView numView;	// 拼房数
		TextView statusView;	// 状态
		
		public ViewHolder(View view) {
			this.billNoView = (TextView) view.findViewById(R.id.pin_no);
			this.priceView = (TextView) view.findViewById(R.id.price);
			this.dateView = (TextView) view.findViewById(R.id.live_time);
			this.numView = (TextView) view.findViewById(R.id.house_num);
			this.statusView = (TextView) view.findViewById(R.id.status);
		}
	}
}
