/*
 * List adapter for a group order's friends. Each row shows the avatar, phone, join time and the
 * number of rooms. A null list gives zero rows. Rows are recycled through a view holder stored in
 * the row tag, so every bind resets each field.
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
import com.u6u.pzww.bo.FriendInfo;

import java.util.List;

/**
 * 拼单小伙伴列表：头像、手机号、加入时间、拼房间数。列表可能为null（还没有小伙伴）
 */
public class PinFriendListAdapter extends BaseAdapter {

	private Activity context = null;
	private List<FriendInfo> list = null;

	public PinFriendListAdapter(Activity context, List<FriendInfo> list) {
		this.context = context;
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
		if (convertView == null) {
			// Inflated without a parent, so the root layout params from the XML are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pin_friend, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendInfo model = list.get(position);
		// The placeholder is set on every bind; otherwise a recycled row would keep the previous
		// friend's avatar when this friend has none.
		holder.faceView.setImageResource(R.drawable.default_cover);
		// A null or empty face URL leaves the placeholder showing.
		if (model.face != null && !model.face.equals("")) {
			ImageLoader.getInstance().displayImage(model.face, holder.faceView);
		}
		holder.telView.setText(model.tel);
		holder.timeView.setText(model.time);
		// A count of 2 is shown as "2间".
		holder.numberView.setText(model.number + "间");
		return convertView;
	}

	/**
	 * Found once per inflated row and stored in its tag, so binds skip the findViewById lookups.
	 */
	static final class ViewHolder {
		ImageView faceView;
		TextView telView;
		TextView timeView;
		TextView numberView;

		ViewHolder(View view) {
			faceView = (ImageView) view.findViewById(R.id.friend_face);
			telView = (TextView) view.findViewById(R.id.friend_tel);
			timeView = (TextView) view.findViewById(R.id.friend_time);
			numberView = (TextView) view.findViewById(R.id.friend_number);
		}
	}
}
