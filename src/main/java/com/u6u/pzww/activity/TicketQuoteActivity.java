/*
 * Lets the user page month by month through a ticket's daily quotes and hand the chosen quote back
 * to the caller. onCreate records the current year and month as the earliest month allowed and
 * reads the product identifiers from the Intent. The init methods then wire the title bar, the
 * previous/next buttons and the list, and load the current month. Each month change updates
 * currentShowYear and currentShowMonth, relabels the bar and starts a new GetPriceByDayTask. That
 * task captures the shown month, fetches its quotes off the main thread, and fills the list only
 * if that month is still shown when it finishes.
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
import com.u6u.pzww.adapter.TicketQuoteListAdapter;
import com.u6u.pzww.bo.GetQuoteByDayData;
import com.u6u.pzww.service.TicketService;
import com.u6u.pzww.service.response.GetQuoteByDayResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

import java.util.Calendar;

/**
 * 门票使用日期选择
 */
public class TicketQuoteActivity extends BaseActivity {
	/**
	 * Time of the last accepted click, used by onClick to ignore taps less than one second apart.
	 */
	private long lastClickTime = 0L;

	/** 当前时间所属年份、月份 */
	private int currentYear, currentMonth;

	/**
	 * These identifiers come from the Intent, or 0 when absent, and are passed unchanged to every
	 * quote request.
	 */
	private int productId;
	private int productDetailId;
	private int productType;

	/** topMenuBar对象 */
	private TopMenuBar topMenuBar = null;

	/** 月份标题、上一月、下一月按钮对象 */
	private TextView operationBarTitleView = null;
	private Button previousBtn, nextBtn;

	/** 报价列表对象 */
	private ListView ticketQuoteListView = null;
	private TicketQuoteListAdapter ticketQuoteListAdapter = null;
	private RelativeLayout emptyLayout = null;

	/**
	 * Month currently displayed, with month in the range 1 to 12. Both are -1 until
	 * initPinByDateList sets them to the current month. Each task reads them when it starts and
	 * again when it finishes.
	 */
	private int currentShowYear = -1;
	private int currentShowMonth = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "TicketQuoteActivity";

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_pin_by_date);

		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives months 1 to 12, matching
		// currentShowMonth.
		currentMonth = calendar.get(Calendar.MONTH) + 1;

		productId = getIntent().getIntExtra("productId", 0);
		productDetailId = getIntent().getIntExtra("productDetailId", 0);
		productType = getIntent().getIntExtra("productType", 0);

		initTitleBar();
		initChooseOperationBar();
		initPinByDateList();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "使用日期选择");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "使用日期选择");
		super.onPause();
	}

	@Override
	protected void initTitleBar() {
		// 自定义标题栏
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("使用日期选择");

		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable leftDrawable = this.getResources().getDrawable(
				R.drawable.selector_icon_top_back_btn);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(),
				leftDrawable.getIntrinsicHeight());

		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);

		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	/**
	 * 上一月、下一月操作工具栏
	 */
	private void initChooseOperationBar() {
		previousBtn = (Button) findViewById(R.id.before);
		previousBtn.setOnClickListener(this);

		nextBtn = (Button) findViewById(R.id.next);
		nextBtn.setOnClickListener(this);

		operationBarTitleView = (TextView) findViewById(R.id.operation_bar_title);
	}

	/**
	 * 报价列表
	 */
	private void initPinByDateList() {
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		TextView emptyTip = (TextView) emptyLayout.findViewById(R.id.empty_tip);

		emptyTip.setText("暂时没有报价");

		// Tapping the empty tip repeats the request for the shown month; onClick routes this tap
		// to a new task.
		emptyTip.setOnClickListener(this);

		ticketQuoteListView = (ListView) this
				.findViewById(R.id.pin_by_date_list_view);
		ticketQuoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, final long id) {
				// The tapped quote goes back to the caller as the "item" extra with RESULT_OK, and
				// this screen closes.
				GetQuoteByDayData item = (GetQuoteByDayData) ticketQuoteListView
						.getItemAtPosition(position);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
				intent.putExtras(bundle);

				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// The adapter starts without data; GetPriceByDayTask fills it through setList once a
		// month's quotes arrive.
		ticketQuoteListAdapter = new TicketQuoteListAdapter(this, null);
		ticketQuoteListView.setAdapter(ticketQuoteListAdapter);

		this.currentShowYear = currentYear;
		this.currentShowMonth = currentMonth;

		operationBarTitleView.setText(currentYear + "-"
				+ CommonUtils.formatNum(currentShowMonth) + "月报价");

		new GetPriceByDayTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 下一月
	 */
	private void nextMonthPin() {
		// December rolls over to month 1 of the next year. Moving forward has no upper limit.
		currentShowMonth++;
		if (currentShowMonth > 12) {
			currentShowYear++;
			currentShowMonth = 1;
		}

		// After stepping forward, the month before the shown one is never earlier than the current
		// month, so going back is always allowed again.
		previousBtn.setEnabled(true);

		operationBarTitleView.setText(currentShowYear + "-"
				+ CommonUtils.formatNum(currentShowMonth) + "月报价");

		new GetPriceByDayTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 上一月
	 */
	private void previousMonthPin() {
		// From a shown January, the candidate is December of the year before. It is applied only
		// if it is not earlier than the current month; otherwise the click changes nothing and
		// starts no request.
		int year = currentShowYear;
		int month = currentShowMonth - 1;
		if (month < 1) {
			year = currentShowYear - 1;
			month = 12;
		}

		// 不能早于当前月份
		if (year > currentYear || (year == currentYear && month >= currentMonth)) {
			this.currentShowYear = year;
			this.currentShowMonth = month;

			// Disables the button once the shown month reaches the current month, because one more
			// step back would be refused.
			previousBtn.setEnabled(isPreviousAvailable());

			operationBarTitleView.setText(currentShowYear + "-"
					+ CommonUtils.formatNum(currentShowMonth) + "月报价");

			new GetPriceByDayTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * 上一月是否可用
	 */
	private boolean isPreviousAvailable() {
		// Uses the same one-month-back step as previousMonthPin. It returns false when that month
		// falls before the current year and month.
		int year = currentShowYear;
		int month = currentShowMonth - 1;
		if (month < 1) {
			year = currentShowYear - 1;
			month = 12;
		}

		boolean isAvailable = true;
		if (year < currentYear || (year == currentYear && month < currentMonth)) {
			isAvailable = false;
		}

		return isAvailable;
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// Same one-second throttle as the detail screen, which also guards against starting
		// overlapping month requests by double taps.
		if (System.currentTimeMillis() - lastClickTime < 1000) {
			return;
		} else {
			lastClickTime = System.currentTimeMillis();
		}

		switch (v.getId()) {
		case R.id.title_btn_left:
			this.back();
			break;

		case R.id.before:
			this.previousMonthPin();
			break;

		case R.id.next:
			this.nextMonthPin();
			break;

		case R.id.empty_tip: {
			new GetPriceByDayTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
		}
	}

	/**
	 * 获取报价列表
	 */
	class GetPriceByDayTask extends
			AsyncTask<Void, Void, GetQuoteByDayResult> {
		/**
		 * Set on the background thread and read in onPostExecute to choose the no-network message.
		 */
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		/** The month shown when the task started, e.g. "2026-07". */
		private String month = null;

		@Override
		protected void onCancelled() {
			// Also called from onPostExecute to close the dialog. Clearing dialog makes a second
			// call do nothing.
			if (dialog != null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			// Captured on the main thread before the background work starts, so the request and
			// the staleness check in onPostExecute use the same month key.
			month = currentShowYear + "-" + CommonUtils.formatNum(currentShowMonth);
			if (isValidContext(context)) {
				dialog = CustomProgressDialog
						.show(context, "加载中...", true, null);
				dialog.setCancelable(true);
			}
		}

		@Override
		protected GetQuoteByDayResult doInBackground(final Void... params) {
			GetQuoteByDayResult result = null;
			// When offline, no request is made and result stays null; onPostExecute then reports
			// the missing network rather than a failed request.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);

			if (isNetworkAvailable) {
				// The month shown when the task started, even if the user has moved on since.
				result = TicketService.getSingleton().getQuoteByDay(productId,
						productDetailId, productType, month);
			}

			return result;
		}

		@Override
		protected void onPostExecute(final GetQuoteByDayResult result) {
			// The dialog is closed first, so it disappears even when the result is stale and
			// discarded.
			onCancelled();
			// A month the user has left meanwhile: its task for the shown month fills the list.
			if (!month.equals(currentShowYear + "-" + CommonUtils.formatNum(currentShowMonth))) {
				return;
			}

			// Checked in this order: no network, null result, then status other than 1 (which
			// shows the server's msg), then empty data. Each failure shows the empty layout, which
			// offers a retry tap.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));

				emptyLayout.setVisibility(View.VISIBLE);
				ticketQuoteListView.setVisibility(View.GONE);
			} else {
				if (result == null) {
					showTipMsg(getString(R.string.request_return_exception_tip));

					emptyLayout.setVisibility(View.VISIBLE);
					ticketQuoteListView.setVisibility(View.GONE);
				} else {
					if (result.status != 1) {
						showTipMsg(result.msg);

						emptyLayout.setVisibility(View.VISIBLE);
						ticketQuoteListView.setVisibility(View.GONE);
					} else {
						if (result.data == null || result.data.size() == 0) {
							emptyLayout.setVisibility(View.VISIBLE);
							ticketQuoteListView.setVisibility(View.GONE);
						} else {
							emptyLayout.setVisibility(View.GONE);
							ticketQuoteListView.setVisibility(View.VISIBLE);
							// Only non-empty data replaces the adapter list; the notify call makes
							// the ListView redraw its rows.
							ticketQuoteListAdapter.setList(result.data);
							ticketQuoteListAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
}
