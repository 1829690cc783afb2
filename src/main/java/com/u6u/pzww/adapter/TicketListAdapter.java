/*
 * Binds a list of SearchTicketData to rows built from item_ticket_list, reusing row views through
 * a ViewHolder kept in each view's tag. getView sets a placeholder cover and then loads the image
 * URL asynchronously when one is given. It then fills in the name, type and address texts, the
 * original price, a discount price with a styled suffix, and the purchase count. setList swaps the
 * backing list but does not call notifyDataSetChanged, so the caller must call it for the ListView
 * to redraw.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.R;
import com.u6u.pzww.bo.SearchTicketData;
import com.u6u.pzww.utils.DisplayUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class TicketListAdapter extends BaseAdapter {

	/**
	 * Used for inflating rows, reading colour resources and converting sp to pixels, so it must be
	 * a live Activity while rows are drawn.
	 */
	private Activity context = null;
	private List<SearchTicketData> list = null;

	/**
	 * Built once in the constructor and shared by every getView call, which all run on the UI
	 * thread.
	 */
	private NumberFormat currency = null;
	
	public TicketListAdapter(Activity context, List<SearchTicketData> list) {
		this.context = context;
		this.list = list;
		
		// The symbol is always "¥". Both fraction limits are 2, so 88 shows
		// as 88.00 after the symbol and 12.345 is rounded to two places.
		this.currency = NumberFormat.getCurrencyInstance(Locale.CHINA);
		this.currency.setMinimumFractionDigits(2);
		this.currency.setMaximumFractionDigits(2);
	}

	/**
	 * Replaces only the reference. A null list makes getCount return 0 rather than fail.
	 */
	public void setList(List<SearchTicketData> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the ListView shows nothing instead of throwing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list is null. A position out of range still throws from
		// List.get.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs are not stable across setList calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// A new row is inflated and its holder stored in the tag. A recycled row gets its holder
		// back from the tag and skips the findViewById lookups.
		if(convertView == null){
            
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_ticket_list, null);
            
			viewHolder = new ViewHolder(convertView);
            	
            convertView.setTag(viewHolder);
        }else{
        	viewHolder = (ViewHolder) convertView.getTag();
        }

		// No null check here, because the ListView only asks for positions below getCount, which
		// is 0 for a null list.
		SearchTicketData model = this.list.get(position);
		
		if(model.img != null && !model.img.equals("")){
			// The default cover is set first so a recycled row does not keep showing the previous
			// item's picture while the new one loads.
			viewHolder.thumbView.setImageResource(R.drawable.default_cover);

			ImageLoader.getInstance().displayImage(model.img, viewHolder.thumbView);
		}else{
			// A null or empty URL shows only the default cover, and nothing is loaded.
			viewHolder.thumbView.setImageResource(R.drawable.default_cover);
		}
		
		viewHolder.nameView.setText(model.scenicSpot);
		viewHolder.typeView.setText(model.ticketType);
		viewHolder.addrView.setText(model.address);
		// For example, an originalPrice of 120 shows as "原价¥120.00".
		viewHolder.priceView.setText("原价" + this.currency.format(model.originalPrice));
		
		// The suffix is one character, so the range length-1..length covers only it. So 99
		// becomes "¥99.00起", and only 起 gets the 10sp size and light color.
		String dis = this.currency.format(model.discountPrice) + "起";
		SpannableString spanString = new SpannableString(dis);  
	    spanString.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(this.context, 10f)), dis.length() - 1, dis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
	    spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.little_light_font_color)), dis.length() - 1, dis.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
	    
	    viewHolder.saleView.setText(spanString);
		// For example, a saleNums of 35 shows as "35人已购买".
		viewHolder.numView.setText(model.saleNums + "人已购买");
		
		return convertView;
	}

	/**
	 * Holds the seven child views looked up once when a row is inflated.
	 */
	static final class ViewHolder {
		ImageView thumbView = null;
		TextView nameView = null;
		TextView typeView = null;
		TextView addrView = null;
		TextView priceView = null;
		TextView saleView = null;
		TextView numView = null;
		
		public ViewHolder(View view){
			thumbView = (ImageView) view.findViewById(R.id.thumb);
			nameView = (TextView) view.findViewById(R.id.name);
			typeView = (TextView) view.findViewById(R.id.type);
			addrView = (TextView) view.findViewById(R.id.addr);
			priceView = (TextView) view.findViewById(R.id.price);
			saleView = (TextView) view.findViewById(R.id.sales);
			numView = (TextView) view.findViewById(R.id.num);
		}
	}
}
