/*
 * Shows the details of one bill passed in as the serializable "data" extra. The screen has a hotel
 * header, a progress image and steps, guests, friends who joined, and a pay bar for some statuses.
 * onCreate reads the extra first because every init method reads fields of data directly. The pay
 * button starts GetPayBillTask with the bill's payCoder. The task fetches payment details on a
 * worker thread and on success opens PayActivity with payCoder, an isFromMyPin flag and the
 * returned base and data objects. Clicks are throttled to one per second.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.PinFriendListAdapter;
import com.u6u.pzww.adapter.PinStatusListAdapter;
import com.u6u.pzww.adapter.PinVisitorListAdapter;
import com.u6u.pzww.bo.GetMyBillData;
import com.u6u.pzww.service.BillService;
import com.u6u.pzww.service.response.GetPayBillResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.DisplayUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

public class MyPinDetailActivity extends BaseActivity {
	
	/**
	 * Time of the last accepted click in milliseconds, used by the one-second throttle in onClick.
	 */
	private long lastClickTime = 0;
	private TopMenuBar topMenuBar = null;
	/**
	 * Set once in onCreate from the intent and read by every init method and by onClick. It must
	 * be non-null before they run.
	 */
	private GetMyBillData data = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "MyPinDetailActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_pin_detail);
		data = (GetMyBillData) getIntent().getSerializableExtra("data");
		initTitleBar();
		initHotelBasicInfo();
		initPinStatusList();
		initPinVisitorList();
		initPinFriendList();
	}
	
	@Override
	protected void initTitleBar() {
		topMenuBar = ((TopMenuBar) findViewById(R.id.top_title_bar));
		topMenuBar.setTitle("拼单详情");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(
				R.drawable.selector_icon_top_back_btn);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}
	
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "拼单详情");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "拼单详情");
		super.onPause();
	}
	
	/**
	 * 初始化酒店标题信息
	 */
	private void initHotelBasicInfo() {
		// 缩略图
		ImageView thumbView = (ImageView) findViewById(R.id.hotel_thumb);
		// The image is loaded only for a non-null, non-empty URL. Otherwise the view keeps what
		// the layout gives it.
		if (data.img != null && !data.img.isEmpty())
			ImageLoader.getInstance().displayImage(data.img, thumbView);

		// 酒店名称
		TextView nameView = (TextView) findViewById(R.id.hotel_name);
		nameView.setText(data.title);
		
		// 数量
		TextView numView = (TextView) findViewById(R.id.num);
		numView.setText("数量：" + data.number + "间");
		
		// 状态
		TextView statusView = (TextView) findViewById(R.id.status);
		String str = "成团状态：" + data.leaveInfo;
		SpannableString spanString = new SpannableString(str);
		// The colour span starts just after the full-width colon, so only the status text is
		// coloured and the label is not.
		spanString.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(R.color.orange_color)),
				str.indexOf("：") + 1, str.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		statusView.setText(spanString);
		
		// 待支付
		findViewById(R.id.bottom_bar).setVisibility(View.GONE);
		// The bar is hidden first and shown only for status 0, 1 or 6. Only in those cases does
		// the pay button get a click listener and text.
		if (data.status == 0 || data.status == 1 || data.status == 6) {
			findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
			// The amount is in yuan whatever the device locale.
			NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CHINA);
			// Fixing both digit limits to 2 always gives two decimals: 120 prints as 120.00 and
			// 99.5 as 99.50 after the currency sign.
			nf.setMinimumFractionDigits(2);
			nf.setMaximumFractionDigits(2);
			str = nf.format(data.payMoney);
			spanString = new SpannableString(str);
			// The formatted amount has no full-width colon, so indexOf returns -1. This colour
			// span therefore starts at index 0 and covers the whole string.
			spanString.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(R.color.orange_color)),
					str.indexOf("：") + 1, str.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The larger size is applied after the yuan sign "¥".
			spanString.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 18)),
					str.indexOf("¥") + 1, str.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView tv = (TextView) findViewById(R.id.total_money);
			tv.setText(spanString);
			
			Button nextBtn = (Button) findViewById(R.id.next_btn);
			// The click goes through the throttled onClick, which starts GetPayBillTask.
			nextBtn.setOnClickListener(this);
			nextBtn.setText("立即支付");
		}
	}
	
	/**
	 * 初始化拼单状态列表
	 */
	private void initPinStatusList() {
		// 拼单号码
		((TextView) findViewById(R.id.pin_no))
					.setText("拼单号：" + data.billCoder);
		
		// 状态进度图
		int resId = R.drawable.order_progressbar_1;
		// Each later step whose status is 1 replaces the image, so the highest such index among 1
		// to 3 wins. Example: statuses 1, 1, 0 at indexes 1, 2, 3 give progress bar 3. processInfo
		// needs at least four entries, or get throws; index 0 is never checked.
		if (data.processInfo.get(1).status == 1) {
			resId = R.drawable.order_progressbar_2;
		}
		if (data.processInfo.get(2).status == 1) {
			resId = R.drawable.order_progressbar_3;
		}
		if (data.processInfo.get(3).status == 1) {
			resId = R.drawable.order_progressbar_4;
		}
		((ImageView) findViewById(R.id.status_progress)).setImageResource(resId);
		
		// 拼单流程列表
		ListView lv = (ListView) findViewById(R.id.pin_status_list_view);
		PinStatusListAdapter adapter = 
				new PinStatusListAdapter(this, data.processInfo);
		lv.setAdapter(adapter);
		CommonUtils.setListViewHeightBasedOnChildren(lv);
	}
	
	/**
	 * 初始化拼单入住人
	 */
	private void initPinVisitorList() {
		// 入住时长
		((TextView) findViewById(R.id.live_time)).setText(data.useDay);
		// 入住人列表
		ListView lv = (ListView) findViewById(R.id.pin_visitor_list_view);
		PinVisitorListAdapter adapter = 
				new PinVisitorListAdapter(this, data.useList);
		lv.setAdapter(adapter);
		CommonUtils.setListViewHeightBasedOnChildren(lv);
	}
	
	/**
	 * 初始化拼单小伙伴
	 */
	private void initPinFriendList() {
		int size = 0;
		// A null list and an empty list both count as 0 friends. The adapter still gets
		// data.myFriends as it is, which may be null.
		if (data.myFriends != null && data.myFriends.size() > 0) {
			size = data.myFriends.size();
		}
		((TextView) findViewById(R.id.friend_info))
			.setText("已有" + size + "位小伙伴加入了拼单");
		// 拼单列表
		ListView lv = (ListView) findViewById(R.id.pin_friend_list_view);
		PinFriendListAdapter adapter = 
				new PinFriendListAdapter(this, data.myFriends);
		lv.setAdapter(adapter);
		CommonUtils.setListViewHeightBasedOnChildren(lv);
	}

	@Override
	public void onClick(View v) {
		// Within 1000 ms of the last accepted click nothing happens. This keeps a double tap from
		// starting two pay requests.
		if ((System.currentTimeMillis() - lastClickTime) >= 1000) {
			lastClickTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			case R.id.next_btn:
				// payCoder is read from data at click time and passed to the task, which sends it
				// to the service and forwards it to PayActivity.
				new GetPayBillTask(data.payCoder)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			}
		}
	}
	
	class GetPayBillTask extends AsyncTask<Void, Void, GetPayBillResult> {

		/**
		 * Set in doInBackground and read in onPostExecute. It separates a missing network from a
		 * null response.
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		private String payCoder = null;
		
		public GetPayBillTask() {}
		
		public GetPayBillTask(String payCoder) {
			this.payCoder = payCoder;
		}

		@Override
		protected void onCancelled() {
			// onPostExecute also calls this. Setting dialog to null turns a second call into a
			// no-op.
			if (dialog != null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
			}
		}

		@Override
		protected GetPayBillResult doInBackground(Void... params) {
			GetPayBillResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = BillService.getSingleton().getPayBill(context, payCoder);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetPayBillResult result) {
			// The dialog is closed before any tip or navigation.
			onCancelled();
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else if (result.status != 1) {
				showTipMsg(result.msg);
			} else {
				// Only the success branch opens PayActivity. result.data.data is cast to
				// Serializable so it can go into the bundle; result.data.base is bundled as it is.
				Intent intent = new Intent(context, PayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("payCoder", payCoder);
				bundle.putBoolean("isFromMyPin", true);
				bundle.putSerializable("base", result.data.base);
				bundle.putSerializable("data", (Serializable) result.data.data);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}
}
