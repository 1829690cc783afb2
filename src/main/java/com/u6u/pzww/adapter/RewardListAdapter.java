/*
 * List adapter for invited friends. Each row shows the friend's phone, time and reward. The list
 * can be swapped through setList; a null list gives zero rows. Amounts are formatted to two
 * decimals behind a plus sign and the yuan sign.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.pzww.R;
import com.u6u.pzww.bo.GetPlayInfoData;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 邀请人列表：受邀好友的手机号、注册时间和带来的奖励
 */
public class RewardListAdapter extends BaseAdapter {

	private Activity context = null;
	private List<GetPlayInfoData> list = null;
	/**
	 * Two decimals fixed, for example 8 becomes "8.00".
	 */
	private DecimalFormat moneyFormat = new DecimalFormat("0.00");

	public RewardListAdapter(Activity context, List<GetPlayInfoData> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 不会刷新视图，调用方随后调用notifyDataSetChanged
	 */
	public void setList(List<GetPlayInfoData> list) {
		// The adapter keeps the given list itself rather than a copy.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_reward_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GetPlayInfoData model = list.get(position);
		holder.telView.setText(model.tel);
		holder.timeView.setText(model.time);
		// A money value of 10.5 is shown as "+￥10.50".
		holder.moneyView.setText("+￥" + moneyFormat.format(model.money));
		return convertView;
	}

	/**
	 * Found once per inflated row and stored in its tag, so binds skip the findViewById lookups.
	 */
	static final class ViewHolder {
		TextView telView;
		TextView timeView;
		TextView moneyView;

		ViewHolder(View view) {
			telView = (TextView) view.findViewById(R.id.reward_tel);
			timeView = (TextView) view.findViewById(R.id.reward_time);
			moneyView = (TextView) view.findViewById(R.id.reward_money);
		}
	}
}
