/*
 * Shows searched restaurants, each row with a name, comment score and count, an address, and a
 * nested ListView of that restaurant's meals. Each bind builds a fresh RestaurantDetailListAdapter
 * for the row's restaurant, attaches it to the inner list and then sizes that list through
 * CommonUtils. Tapping a meal starts RestaurantDetailActivity with both the restaurant and the
 * chosen meal in the intent extras.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.u6u.pzww.R;
import com.u6u.pzww.activity.RestaurantDetailActivity;
import com.u6u.pzww.bo.SearchRestaurantData;
import com.u6u.pzww.utils.CommonUtils;

import java.util.List;

public class RestaurantListAdapter extends BaseAdapter {

	private Activity context = null;
	private List<SearchRestaurantData> list = null;
	
	public RestaurantListAdapter(Activity context, List<SearchRestaurantData> list) {
		
		this.context = context;
		this.list = list;
	}
	
	public void setList(List<SearchRestaurantData> list) {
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
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_restaurant_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		final SearchRestaurantData model = list.get(position);
		
		holder.nameView.setText(model.name);
		// Score and count are plain concatenations; commentNums 12, for example, is shown inside
		// brackets followed by a fixed suffix.
		holder.pointView.setText(model.commentPoint + "分");
		holder.numView.setText("(" + model.commentNums + "人)");
		holder.addrView.setText(model.address);
		
		final ListView listView = holder.detailListView;
		// A new inner adapter is made on every bind, so a recycled row never keeps the meals of
		// the restaurant it showed before.
		RestaurantDetailListAdapter adapter = new RestaurantDetailListAdapter(context, model);
		listView.setAdapter(adapter);
		
		// The click's position refers to the nested list and shadows getView's position, so the
		// meal is read from listView rather than from the outer list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				SearchRestaurantData.MealInfo mealInfo = (SearchRestaurantData.MealInfo) listView.getItemAtPosition(position);
				Intent intent = new Intent(context, RestaurantDetailActivity.class);
				Bundle bundle = new Bundle();
				// Both objects go in as Serializable under the keys restaurant and meal, which the
				// receiving activity has to read under the same keys.
				bundle.putSerializable("restaurant", model);
				bundle.putSerializable("meal", mealInfo);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		// 重要的步骤，没有就会显示不全  
		CommonUtils.setListViewHeightBasedOnChildren(listView);
		
		return convertView;
	}

	static final class ViewHolder {
		
		TextView nameView = null;
		TextView pointView = null;
		TextView numView = null;
		TextView addrView = null;
		
		ListView detailListView = null;
		
		public ViewHolder(View view) {
			
			nameView = (TextView) view.findViewById(R.id.name);
			pointView = (TextView) view.findViewById(R.id.point);
			numView = (TextView) view.findViewById(R.id.num);
			addrView = (TextView) view.findViewById(R.id.addr);
			
			detailListView = (ListView) view.findViewById(R.id.restaurant_detail_list);
		}
	}
}
