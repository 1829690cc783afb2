/*
 * Bill list for invite rewards. It keeps the consume list's rows and rewrites only the amount as
 * income with a plus sign.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.u6u.pzww.bo.GetMyBillMoneyData;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 邀请奖励账单列表：与消费账单同样的行，金额为收入，显示为"+"金额
 */
public class InviteBillListAdapter extends ConsumeListAdapter {

	/**
	 * Always two decimals: 5 becomes "5.00" and 12.5 becomes "12.50".
	 */
	private DecimalFormat moneyFormat = new DecimalFormat("0.00");

	public InviteBillListAdapter(Activity context, List<GetMyBillMoneyData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent binds every field first; only the amount text is overwritten afterward.
		View view = super.getView(position, convertView, parent);
		GetMyBillMoneyData model = (GetMyBillMoneyData) getItem(position);
		((ViewHolder) view.getTag()).moneyView.setText("+" + moneyFormat.format(model.money));
		// A money value of 3.2 shows as "+3.20".
		return view;
	}
}
