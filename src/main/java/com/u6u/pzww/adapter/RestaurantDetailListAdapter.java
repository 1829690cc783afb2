/*
 * Lists the meals of one SearchRestaurantData, each row showing the restaurant's image, the meal
 * type, the discounted and original prices, and a sales count. RestaurantListAdapter builds one of
 * these per restaurant row and nests it in that row's ListView. The meal list is taken from
 * restaurant.items at construction. setList can replace it, but the image still comes from the
 * restaurant passed in.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.R;
import com.u6u.pzww.bo.SearchRestaurantData;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class RestaurantDetailListAdapter extends BaseAdapter {

	private Activity context = null;
	private SearchRestaurantData restaurant = null;
	private List<SearchRestaurantData.MealInfo> list = null;
	/**
	 * China-locale currency format fixed at two decimals, so a price of 88 renders with two
	 * trailing zeros.
	 */
	private NumberFormat currency = null;
	
	public RestaurantDetailListAdapter(Activity context, SearchRestaurantData restaurant) {
		
		this.context = context;
		this.restaurant = restaurant;
		this.list = restaurant.items;
		currency = NumberFormat.getCurrencyInstance(Locale.CHINA);
		currency.setMinimumFractionDigits(2);
		currency.setMaximumFractionDigits(2);
	}
	
	public void setList(List<SearchRestaurantData.MealInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (list != null)  ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_restaurant_detail_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		SearchRestaurantData.MealInfo model = list.get(position);
		
		// Every meal row shows the same restaurant image. The default cover is set first so a
		// recycled row does not keep the previous picture while ImageLoader fetches the new one. A
		// null or empty URL keeps the cover.
		if (restaurant.img != null && !restaurant.img.equals("")) {
			
			holder.thumbView.setImageResource(R.drawable.default_cover);
			ImageLoader.getInstance().displayImage(restaurant.img, holder.thumbView);
			
		} else {
			
			holder.thumbView.setImageResource(R.drawable.default_cover);
		}
		
		holder.typeView.setText(model.mealType);
		holder.saleView.setText(currency.format(model.discountPrice));
		holder.priceView.setText(currency.format(model.originalPrice));
		// setFlags replaces the paint's flags with anti-aliasing plus strike-through, crossing out
		// the original price; it is reapplied on each bind.
		holder.priceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
		// The sales count is saleNums with a fixed text suffix appended.
		holder.numView.setText(model.saleNums + "人已购买");
		
		return convertView;
	}
	
	static final class ViewHolder {
		
		ImageView thumbView = null;
		TextView typeView = null;
		TextView saleView = null;
		TextView priceView = null;
		TextView numView = null;
		
		public ViewHolder(View view) {
			
			thumbView = (ImageView) view.findViewById(R.id.thumb);
			typeView = (TextView) view.findViewById(R.id.type);
			saleView = (TextView) view.findViewById(R.id.sales);
			priceView = (TextView) view.findViewById(R.id.price);
			numView = (TextView) view.findViewById(R.id.num);
		}
	}
}
