/*
 * Lists a user's favourite hotels inside SlideView rows, whose slide events and delete taps go to
 * the owning FavouriteActivity. getView wraps the inflated row layout in a new SlideView and keeps
 * a ViewHolder in its tag. On every bind it calls shrink, fills the row and attaches a delete
 * listener bound to that row's fid. deleteItem removes an entry from the backing list by fid
 * without refreshing the view.
 */
package com.u6u.pzww.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.R;
import com.u6u.pzww.activity.FavouriteActivity;
import com.u6u.pzww.bo.GetMyFavouriteData;
import com.u6u.pzww.widget.SlideView;

import java.util.List;

public class FavouriteListAdapter extends BaseAdapter {

	private FavouriteActivity context = null;
	private List<GetMyFavouriteData> list = null;

	public FavouriteListAdapter(FavouriteActivity context, List<GetMyFavouriteData> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<GetMyFavouriteData> list) {
		this.list = list;
	}

	public List<GetMyFavouriteData> getList() {
		return this.list;
	}
	
	public void deleteItem(int fid) {
		if (this.list != null) {
			for (GetMyFavouriteData item: this.list) {
				// Removes only the first entry with a matching fid, and a null list or no match
				// changes nothing. The loop breaks right after remove, so the iterator is not
				// advanced over the modified list.
				if (item.fid == fid) {
					this.list.remove(item);
					break;
				}
			}			
		}
	}

	public int getCount() {
		return this.list != null ? this.list.size() : 0;
	}

	public Object getItem(int position) {
		return this.list != null ? this.list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view must be a SlideView built by this method, since the cast assumes it.
		SlideView sv = (SlideView) convertView;
		ViewHolder holder = null;
		if (sv == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_favourite_list, null);
			sv = new SlideView(context);
			sv.setContentView(view);
			holder = new ViewHolder(sv);
			sv.setOnSlideListener(context);
			sv.setTag(holder);
		} else {
			holder = (ViewHolder) sv.getTag();
		}
		// Runs on each bind, new or recycled, before the row is filled.
		sv.shrink();

		final GetMyFavouriteData model = list.get(position);
		if (model.img != null && !model.img.isEmpty()) {
			ImageLoader.getInstance().displayImage(model.img, holder.thumbView);
		} else {
			holder.thumbView.setImageResource(R.drawable.default_cover);
		}
		holder.nameView.setText(model.title);
		holder.saleView.setText("单订 ￥" + model.sale);
		holder.priceView.setText("￥" + model.price);
		holder.numView.setText(model.tuanNum + "间成团价");
		
		// A new listener on each bind captures this row's model, so a recycled row reports its
		// current fid and not one from an earlier item.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				context.onDelete(model.fid);
			}
		});
		return sv;
	}

	static final class ViewHolder {
		ImageView thumbView;
		TextView nameView;
		TextView saleView;
		TextView priceView;
		TextView numView;
		ViewGroup deleteHolder;

		ViewHolder(View view) {
			thumbView = (ImageView) view.findViewById(R.id.hotel_thumb);
			nameView = (TextView) view.findViewById(R.id.hotel_name);
			saleView = (TextView) view.findViewById(R.id.sale);
			priceView = (TextView) view.findViewById(R.id.price);
			numView = (TextView) view.findViewById(R.id.tuan_num);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	/**
	 * Callback that receives the fid of the favourite to delete.
	 */
	public interface OnDeleteListener {

		void onDelete(int fid);
	}
}
