/*
 * Binds SearchTicketData items to item_ticket_recommend_list rows shown inside
 * TicketDetailActivity. Each row shows the ticket type, the discount price and a struck-through
 * original price. Its button sends the ticket's id, type and discount price to the activity's pay
 * method. Rows are reused through a ViewHolder in the view tag. The list is fixed at construction,
 * since this class has no setter.
 */
package com.u6u.pzww.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.u6u.pzww.R;
import com.u6u.pzww.activity.TicketDetailActivity;
import com.u6u.pzww.bo.SearchTicketData;
import com.u6u.pzww.widget.CustomTextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class TicketRecommendListAdapter extends BaseAdapter {

	/**
	 * Typed as TicketDetailActivity rather than Activity because each row's button calls its pay
	 * method.
	 */
	private TicketDetailActivity context = null;
	private List<SearchTicketData> list = null;

	private NumberFormat currency = null;
	
	public TicketRecommendListAdapter(TicketDetailActivity context, List<SearchTicketData> list) {
		this.context = context;
		this.list = list;
		
		// Same setup as the other ticket adapter: the CHINA currency symbol with exactly two
		// decimals, so 50 shows as ¥50.00.
		this.currency = NumberFormat.getCurrencyInstance(Locale.CHINA);
		this.currency.setMinimumFractionDigits(2);
		this.currency.setMaximumFractionDigits(2);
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
		ViewHolder viewHolder = null;
		
		if(convertView == null){
            
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_ticket_recommend_list, null);
            
			viewHolder = new ViewHolder(convertView);
            	
            convertView.setTag(viewHolder);
        }else{
        	viewHolder = (ViewHolder) convertView.getTag();
        }

		// Declared final so the anonymous listener can capture it.
		final SearchTicketData model = this.list.get(position);
		
		viewHolder.typeView.setText(model.ticketType);
		viewHolder.saleView.setText(this.currency.format(model.discountPrice));
		viewHolder.priceView.setText(this.currency.format(model.originalPrice));
		// setFlags replaces every paint flag, so anti-aliasing is ORed back in alongside the
		// strike-through.
		viewHolder.priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// A new listener is attached on each bind, so a recycled row pays for the item it now
		// shows and not an earlier one.
		viewHolder.optBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Sends the discount price, not the original price.
				context.pay(model.ticketId, model.ticketType, model.discountPrice);
			}
			
		});
		
		return convertView;
	}

	static final class ViewHolder {
		CustomTextView typeView = null;
		TextView saleView = null;
		TextView priceView = null;
		Button optBtn = null;
		
		public ViewHolder(View view){
			typeView = (CustomTextView) view.findViewById(R.id.type);
			saleView = (TextView) view.findViewById(R.id.sale);
			priceView = (TextView) view.findViewById(R.id.price);
			optBtn = (Button) view.findViewById(R.id.opt_btn);
		}
	}

}
