/*
 * Lets the user pick a check-in day from one hotel room's daily prices, loaded a month at a time
 * from the server. Today's year and month stay fixed, while a separately shown year and month move
 * with the previous and next buttons. Each move starts a GetPriceByDayTask that reads the shown
 * month when it is created and fills the list only if that month is still shown when the reply
 * arrives. Tapping an available day has two outcomes. With isFromPin it returns the day to the
 * caller, rejecting days already in hotelLiveInfoList. Otherwise it opens SurePinActivity with the
 * day and the hotel.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.PinByDateListAdapter;
import com.u6u.pzww.bo.GetHotData;
import com.u6u.pzww.bo.GetPriceByDayData;
import com.u6u.pzww.bo.HotelLiveInfo;
import com.u6u.pzww.bo.LoginData;
import com.u6u.pzww.service.MyService;
import com.u6u.pzww.service.SearchService;
import com.u6u.pzww.service.response.GetPriceByDayResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

import java.util.Calendar;
import java.util.List;

public class ChoosePinByDateActivity extends BaseActivity {
	/**
	 * Time in milliseconds of the last accepted click; onClick ignores any click that comes within
	 * 1000 ms of it.
	 */
	private long lastClickTime = 0;

	private TopMenuBar topMenuBar = null;
	private TextView operationBarTitleView = null;
	private ListView pinByDateListView = null;
	private PinByDateListAdapter pinByDateListAdapter = null;
	private Button previousBtn = null;
	private Button nextBtn = null;
	private RelativeLayout emptyLayout = null;
	
	private int currentYear;			//当前日期：年份
	private int currentMonth;			//当前日期：月份
	/**
	 * Both start at -1 and are set to today's year and month in initPinByDateList before the first
	 * request; previousMonthPin never moves them earlier than currentYear and currentMonth.
	 */
	private int currentShowYear = -1;	//当前展示的拼订的年份
	private int currentShowMonth = -1;	//当前展示的拼订的月份	
	
	/**
	 * Its hotelId and houseId go with every price request, and the whole object is passed on to
	 * SurePinActivity when not in isFromPin mode.
	 */
	private GetHotData hotel = null;
	
	private boolean isFromPin = false; // 是否从我的拼订中添加（true是 false 否）
	private List<HotelLiveInfo> hotelLiveInfoList = null; // 对应的入住日期集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "ChoosePinByDateActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_pin_by_date);
		
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, so adding 1 gives 1 to 12, the range the month wrap logic
		// and the title formatting use.
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		
		hotel = (GetHotData) getIntent().getSerializableExtra("hotel");
		isFromPin = getIntent().getBooleanExtra("isFromPin", false);
		if (getIntent().hasExtra("hotelLiveInfoList")) {
			// Present only when the caller supplies it; the duplicate check in onItemClick
			// iterates this list whenever isFromPin is true.
			hotelLiveInfoList = (List<HotelLiveInfo>) getIntent().getSerializableExtra("hotelLiveInfoList");
		}
		
		// Order matters: initPinByDateList writes operationBarTitleView, which
		// initChooseOperationBar looks up, and starts the first request.
		initTitleBar();
		initChooseOperationBar();
		initPinByDateList();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "入住日期选择");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "入住日期选择");
		super.onPause();
	}

	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("入住日期选择");// 设置标题

		// 设置左边按钮
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
        titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);

		topMenuBar.hideRightButton();	//设置右按钮
	}
	
	/** 初始化拼订月份选择操作栏*/
	private void initChooseOperationBar() {
		previousBtn = (Button) findViewById(R.id.before);
		previousBtn.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.next);
		nextBtn.setOnClickListener(this);
		
		operationBarTitleView = (TextView) findViewById(R.id.operation_bar_title);
	}
	
	/** 初始化拼订月份列表*/
	private void initPinByDateList() {
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		TextView emptyTip = (TextView) emptyLayout.findViewById(R.id.empty_tip);
		emptyTip.setText("暂时没有报价");
		emptyTip.setOnClickListener(this);
		
		pinByDateListView = (ListView) findViewById(R.id.pin_by_date_list_view);
		pinByDateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every item tap requires a login; without one, only the login tip is shown.
				LoginData loginData = MyService.getSingleton().getLoginInfo(context);
				if (loginData != null) {
					GetPriceByDayData itemData = (GetPriceByDayData) pinByDateListView.getItemAtPosition(position);
					// An unavailable day only produces a tip naming its status, e.g. "选中日期的拼单"
					// followed by getStatusName().
					if (itemData.isAvailable()) {
						
						Intent intent = new Intent(context, SurePinActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("getPriceByDayData", itemData);
						
						if (isFromPin) {
							// 判断入住日期是否已经存在
							boolean dateAlreadyAdded = false;
							for (HotelLiveInfo live : hotelLiveInfoList) {
								// Days match only when the useDay string equals the item's day
								// string exactly, so both must use the same format.
								if (live.useDay.equals(itemData.day)) {
									dateAlreadyAdded = true;
									break;
								}
							}
							if (dateAlreadyAdded) {
								showTipMsg("已添加该入住日期");
								return;
							}
							
							intent.putExtras(bundle);
							
							// The day travels back in the "getPriceByDayData" extra; on this path
							// the intent's SurePinActivity target is never started.
							setResult(RESULT_OK, intent);
							back();
						} else {
							bundle.putSerializable("hotel", hotel);
							intent.putExtras(bundle);
							
							startActivity(intent);
						}
					} else {
						showTipMsg("选中日期的拼单" + itemData.getStatusName());
					}
				} else {
					CommonUtils.showLoginTip(ChoosePinByDateActivity.this);
				}
			}
		});
		// The adapter starts with no list; GetPriceByDayTask supplies rows through setList once a
		// reply with data arrives.
		pinByDateListAdapter = new PinByDateListAdapter(this, null);
		pinByDateListView.setAdapter(pinByDateListAdapter);
		
		currentShowYear = currentYear;
		currentShowMonth = currentMonth;
		
		operationBarTitleView.setText(currentYear + "-" + CommonUtils.formatNum(currentShowMonth) + "月" + "拼单");
		
		GetPriceByDayTask getPriceByDayTask = new GetPriceByDayTask();
		getPriceByDayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/** 下一月拼订*/
	private void nextMonthPin() {
		// Wraps into the next year, e.g. shown December of one year becomes January of the next;
		// there is no upper limit on moving forward.
		currentShowMonth++;
		if (currentShowMonth > 12) {
			currentShowYear++;
			currentShowMonth = 1;
		}
		
		// After any forward move the month before the shown one is at least today's month, so
		// going back is always allowed again.
		previousBtn.setEnabled(true);
		operationBarTitleView.setText(currentShowYear + "-" + CommonUtils.formatNum(currentShowMonth) + "月" + "拼单");
		
		GetPriceByDayTask getPriceByDayTask = new GetPriceByDayTask();
		getPriceByDayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/** 上一个月拼订*/
	private void previousMonthPin() {
		// The target is computed before the state changes, so a rejected move leaves the shown
		// month untouched. For example, if today and the shown month are both January, the target
		// is December of the prior year and the method returns early.
		int targetYear = currentShowYear;
		int targetMonth = currentShowMonth - 1;
		if (targetMonth < 1) {
			targetYear = currentShowYear - 1;
			targetMonth = 12;
		}
		
		if (targetYear < currentYear || (targetYear == currentYear && targetMonth < currentMonth)) {
			return;
		}
		
		currentShowYear = targetYear;
		currentShowMonth = targetMonth;
		
		// Disables the button once the shown month is back at today's month.
		previousBtn.setEnabled(isPreviousAvailable());
		operationBarTitleView.setText(currentShowYear + "-" + CommonUtils.formatNum(currentShowMonth) + "月" + "拼单");
		
		GetPriceByDayTask getPriceByDayTask = new GetPriceByDayTask();
		getPriceByDayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 上一个月按钮可用状态
	 * @return
	 */
	private boolean isPreviousAvailable() {
		// Uses the same wrap and bound as previousMonthPin but changes no state; it returns false
		// when the month before the shown one is earlier than today's.
		int targetYear = currentShowYear;
		int targetMonth = currentShowMonth - 1;
		if (targetMonth < 1) {
			targetYear = currentShowYear - 1;
			targetMonth = 12;
		}
		
		boolean available = true;
		if (targetYear < currentYear || (targetYear == currentYear && targetMonth < currentMonth)) {
			available = false;
		}
		
		return available;
	}
	
	@Override
	public void onClick(View v) {
	    long currentTime = System.currentTimeMillis();
	    if (currentTime - lastClickTime < 1000) {
	    	return;
	    }
	    lastClickTime = currentTime;
	    
		switch (v.getId()) {
			case R.id.before:
				previousMonthPin();
				break;
				
			case R.id.next:
				nextMonthPin();
				break;

			case R.id.title_btn_left:
				back();
				break;
				
			// Tapping the empty-state tip re-requests the shown month.
			case R.id.empty_tip:
				GetPriceByDayTask getPriceByDayTask = new GetPriceByDayTask();
				getPriceByDayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
		}
	}
	
	/******************************* 异步请求 *******************************/
	/** 获取拼单 */
	class GetPriceByDayTask extends AsyncTask<Void, Void, GetPriceByDayResult> {
		/**
		 * Set on the background thread and read in onPostExecute to choose the no-network message.
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		/** The month shown when the task was made, as "yyyy-MM", e.g. "2024-05". */
		private String month = currentShowYear + "-" + CommonUtils.formatNum(currentShowMonth);

		@Override
		protected void onCancelled() {
			// Also called from onPostExecute; nulling the dialog makes any second call do nothing.
			if (dialog != null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "加载中...", true, null);
				dialog.setCancelable(true);
			}
		}

		@Override
		protected GetPriceByDayResult doInBackground(Void... params) {
			GetPriceByDayResult result = null;

			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				// Sends the month read when the task was created, not the one shown when it runs.
				result = SearchService.getSingleton().getPriceByDay("", 0,
						hotel.hotelId, hotel.houseId, month);
			}

			return result;
		}

		@Override
		protected void onPostExecute(GetPriceByDayResult result) {
			// Dismisses the progress dialog first, so it closes even when a stale reply is dropped
			// below.
			onCancelled();
			// A reply for a month the user has already moved away from is dropped.
			if (!month.equals(currentShowYear + "-" + CommonUtils.formatNum(currentShowMonth))) {
				return;
			}

			// No network, a null result, a status other than 1, and empty data each show the empty
			// layout and hide the list; only status 1 with a non-empty list replaces the adapter's
			// rows.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				emptyLayout.setVisibility(View.VISIBLE);
				pinByDateListView.setVisibility(View.GONE);
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
				emptyLayout.setVisibility(View.VISIBLE);
				pinByDateListView.setVisibility(View.GONE);
			} else if (result.status != 1) {
				showTipMsg(result.msg);
				emptyLayout.setVisibility(View.VISIBLE);
				pinByDateListView.setVisibility(View.GONE);
			} else if (result.data == null || result.data.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				pinByDateListView.setVisibility(View.GONE);
			} else {
				emptyLayout.setVisibility(View.GONE);
				pinByDateListView.setVisibility(View.VISIBLE);
				pinByDateListAdapter.setList(result.data);
				pinByDateListAdapter.notifyDataSetChanged();
			}
		}
	}//end of class
}
