/*
 * Binds hotel room listings to the rows of a list view. Each row keeps its inflated views in a
 * tag-held holder, so id lookups happen once per row. The caller supplies the activity, the data
 * list and a flag that decides whether a distance label is shown. getView fills the text, a
 * thumbnail loaded through the shared image loader, a formatted distance and up to three tag
 * labels.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.R;
import com.u6u.pzww.bo.GetHotData;
import com.u6u.pzww.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 酒店列表适配器
 * 
 */
public class HotelListAdapter extends BaseAdapter {

	private Activity context = null;
	private List<GetHotData> list = null;
	/**
	 * Fixed at construction; when false the distance view is hidden on every row.
	 */
	private boolean isShowDistance = false;
	
	public HotelListAdapter(Activity context, List<GetHotData> list, boolean isShowDistance) {
		this.context = context;
		this.list = list;
		this.isShowDistance = isShowDistance;
	}
	
	/**
	 * Only replaces the reference; nothing here calls notifyDataSetChanged, so the list view
	 * redraws only after the caller notifies it.
	 */
	public void setList(List<GetHotData> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of reading from it.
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
		// A recycled row already carries its holder in its tag, so the id lookups in ViewHolder
		// run only when a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_hotel_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GetHotData model = this.list.get(position);
		// 酒店图片
		if (model.img != null && !model.img.equals("")) {
			// The placeholder is set before the load starts so a recycled row does not keep
			// showing the previous hotel's picture while the new one arrives.
			holder.hotelThumbView.setImageResource(R.drawable.default_cover);
			ImageLoader.getInstance().displayImage(model.img, holder.hotelThumbView);
		} else {
			holder.hotelThumbView.setImageResource(R.drawable.default_cover);
		}
		
		// 距离
		if (isShowDistance) {
			String distance = null;
			// A distance of 0 is shown as unknown and values under 1000 in metres. From 1000 to
			// below 10000 it shows in kilometres with one decimal, e.g. 2500 becomes "2.5km". From
			// 10000 up it is divided by 1000 without that one-decimal format.
			if (model.distance == 0) {
				distance = "未知";
			} else if (model.distance < 1000) {
				distance = model.distance + "m";
			} else if (model.distance >= 10000) {
				distance = model.distance / 1000 + "km";
			} else {
				DecimalFormat df = new DecimalFormat("0.0");
				distance = df.format(model.distance / 1000.0) + "km";
			}
			holder.distanceView.setText(distance);
			holder.distanceView.setVisibility(View.VISIBLE);
		} else {
			holder.distanceView.setVisibility(View.GONE);
		}
		
		// 酒店名称
		holder.hotelNameView.setText(model.hotelName + "【" + model.hotelStar + "】");
		
		// 房屋名称
		holder.houseNameView.setText(model.houseName);
		
		// 酒店商圈
		holder.hotelBusAreaView.setText(model.hotelArea);
		
		// 房屋售价
		holder.houseSaleView.setText("单订￥" + model.sale + ">拼够" + model.nums + "间");
		
		// 房屋拼价
		holder.housePriceView.setText("￥" + model.price);
		
		// 已拼单人数
		holder.housePinNumView.setText(model.saleNumbers + "人已拼单");
		
		// 标签
		LogUtils.debug("model.houseTags.length", "model.houseTags.length：" + model.houseTags.length);
		// Indexes 0, 1 and 2 of houseTags fill the three label slots in order, so the array must
		// hold at least three entries. A null or blank entry hides its label, and visibility is
		// set on each bind so a recycled row does not keep an earlier row's label.
		if (model.houseTags[0] != null && !model.houseTags[0].trim().equals("")) {
			holder.wifiLabelView.setVisibility(View.VISIBLE);
			holder.wifiLabelView.setText(model.houseTags[0].trim());
		} else {
			holder.wifiLabelView.setVisibility(View.GONE);
		}
		
		if (model.houseTags[1] != null && !model.houseTags[1].trim().equals("")) {
			holder.breakfastLabelView.setVisibility(View.VISIBLE);
			holder.breakfastLabelView.setText(model.houseTags[1].trim());
		} else {
			holder.breakfastLabelView.setVisibility(View.GONE);
		}
		
		if (model.houseTags[2] != null && !model.houseTags[2].trim().equals("")) {
			holder.bedLabelView.setVisibility(View.VISIBLE);
			holder.bedLabelView.setText(model.houseTags[2].trim());
		} else {
			holder.bedLabelView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the child views of one inflated row; it is stored as the row's tag and reused
	 * whenever that row is recycled.
	 */
	static final class ViewHolder {

		ImageView hotelThumbView = null;	// 酒店图片
		TextView hotelNameView = null;	// 酒店名称
		TextView distanceView = null;	// 距离
		TextView houseNameView = null;	// 房屋名称
		TextView hotelBusAreaView = null;	// 酒店商圈
		TextView houseSaleView = null;	// 房屋售价
		TextView housePriceView = null;	// 房屋拼价
		TextView housePinNumView = null;	// 已拼单人数
		TextView wifiLabelView = null; // WIFI标签
		TextView breakfastLabelView = null; // 早餐标签
		TextView bedLabelView = null; // 床型标签
		
		public ViewHolder(View view) {
			this.hotelThumbView = (ImageView) view.findViewById(R.id.hotel_thumb);
			this.hotelNameView = (TextView) view.findViewById(R.id.hotel_name);
			this.distanceView = (TextView) view.findViewById(R.id.distance);
			this.houseNameView = (TextView) view.findViewById(R.id.hourse_name);
			this.hotelBusAreaView = (TextView) view.findViewById(R.id.hotel_bus_area);
			this.houseSaleView = (TextView) view.findViewById(R.id.house_sale);
			this.housePriceView = (TextView) view.findViewById(R.id.hourse_price);
			this.housePinNumView = (TextView) view.findViewById(R.id.hourse_pin_num);
			this.wifiLabelView = (TextView) view.findViewById(R.id.wifi_label);
			this.breakfastLabelView = (TextView) view.findViewById(R.id.breakfast_label);
			this.bedLabelView = (TextView) view.findViewById(R.id.bed_label);
		}
	}
}
