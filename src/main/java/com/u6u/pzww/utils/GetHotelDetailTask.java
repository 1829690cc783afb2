/*
 * Fetches one hotel's details for a hotel id and a room-type id off the UI thread and, on success,
 * opens HotelDetailActivity with the result. onPreExecute shows a progress dialog, doInBackground
 * checks connectivity and then calls SearchService, and onPostExecute dismisses the dialog and
 * either shows a tip or starts the activity. The isNetworkAvailable field carries the connectivity
 * result from the background step to onPostExecute.
 */
package com.u6u.pzww.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.u6u.pzww.R;
import com.u6u.pzww.activity.HotelDetailActivity;
import com.u6u.pzww.service.SearchService;
import com.u6u.pzww.service.response.GetHotelDetailResult;
import com.u6u.pzww.widget.CustomProgressDialog;

/**
 * 按酒店与房型查询详情，成功后进入酒店详情页
 */
public class GetHotelDetailTask extends AsyncTask<Void, Void, GetHotelDetailResult> {
	private Activity context = null;
	private int hotelId;
	private int houseId;
	/**
	 * Written in doInBackground and read in onPostExecute, so a missing network can be told apart
	 * from a failed request, because both leave the result null.
	 */
	private boolean isNetworkAvailable = false;
	private CustomProgressDialog dialog = null;

	public GetHotelDetailTask(Activity context, int hotelId, int houseId) {
		this.context = context;
		this.hotelId = hotelId;
		this.houseId = houseId;
	}

	@Override
	protected void onPreExecute() {
		// No dialog is created for a finishing activity, so dialog can stay null and onPostExecute
		// checks for that.
		if (!context.isFinishing()) {
			dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
		}
	}

	@Override
	protected GetHotelDetailResult doInBackground(Void... params) {
		isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
		return isNetworkAvailable ? SearchService.getSingleton().getHotelById(hotelId, houseId) : null;
	}

	@Override
	protected void onPostExecute(GetHotelDetailResult result) {
		if (dialog != null && !context.isFinishing() && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The checks run in this order: no network, then a null result, then a status other than 1
		// (which shows the server's message). Only status 1 opens the details page, passing
		// result.data as the serializable "hotel" extra.
		if (!isNetworkAvailable) {
			CommonUtils.showTipMsg(context, context.getString(R.string.no_network_tip));
		} else if (result == null) {
			CommonUtils.showTipMsg(context, context.getString(R.string.request_return_exception_tip));
		} else if (result.status != 1) {
			CommonUtils.showTipMsg(context, result.msg);
		} else {
			Intent intent = new Intent(context, HotelDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("hotel", result.data);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}
}
