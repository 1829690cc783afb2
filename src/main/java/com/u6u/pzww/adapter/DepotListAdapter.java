/*
 * Shows depot rows, each with a thumbnail, title, description and counts of hotels, room types and
 * ongoing group orders. getView reuses rows through a ViewHolder stored in the view tag. It loads
 * a remote thumbnail with Universal Image Loader when the depot has an image URL, and otherwise
 * shows the bundled default cover. setList replaces the backing list; getCount and getItem treat a
 * null list as empty, while getView reads it directly.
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
import com.u6u.pzww.bo.GetDepotData;

import java.util.List;

public class DepotListAdapter extends BaseAdapter {

	private Activity context = null;
	private List<GetDepotData> list = null;

	public DepotListAdapter(Activity context, List<GetDepotData> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<GetDepotData> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_depot_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GetDepotData model = this.list.get(position);
		// Only null or empty URLs fall back; a whitespace-only URL is still passed to the loader,
		// unlike the blank check in the comment list.
		if (model.img != null && !model.img.equals("")) {			
			ImageLoader.getInstance().displayImage(model.img, holder.depotThumbView);
		} else {
			// Set explicitly so a recycled row does not keep the thumbnail of the depot it showed
			// before.
			holder.depotThumbView.setImageResource(R.drawable.default_cover);
		}
		holder.depotNameView.setText(model.title);
		holder.depotDescView.setText(model.discription);
		holder.totalHotelView.setText(model.hotelNums + "家酒店");
		holder.totalHouseView.setText(model.houseNums + "个房型");
		holder.totalPinView.setText(model.billNums + "个拼单进行中");
		return convertView;
	}

	static final class ViewHolder {
		ImageView depotThumbView;
		TextView depotNameView;
		TextView depotDescView;
		TextView totalHotelView;
		TextView totalHouseView;
		TextView totalPinView;

		public ViewHolder(View view) {
			depotThumbView = (ImageView) view.findViewById(R.id.depot_thumb);
			depotNameView = (TextView) view.findViewById(R.id.depot_name);
			depotDescView = (TextView) view.findViewById(R.id.depot_desc);
			totalHotelView = (TextView) view.findViewById(R.id.total_hotel);
			totalHouseView = (TextView) view.findViewById(R.id.total_house);
			totalPinView = (TextView) view.findViewById(R.id.total_pin);
		}
	}
}
