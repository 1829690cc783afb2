/*
 * Lists the user's bills page by page in a pull-to-refresh list. The type and proType extras
 * choose which bills are fetched, and whether proType is 0 picks the title and the statistics page
 * name. Every resume starts a refresh. The list listener sets or advances currentPage and launches
 * GetUserBillsTask, which fetches one page of PAGE_SIZE items from the bill service on a worker
 * thread. On the main thread the task replaces or extends the shared myPinList and switches
 * load-more on or off. It shows the empty layout when there is nothing to display. Back, from the
 * title button or the key, sends a broadcast instead of finishing the screen.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.MyPinListAdapter;
import com.u6u.pzww.bo.GetUserBillData;
import com.u6u.pzww.service.BillService;
import com.u6u.pzww.service.response.GetUserBillsResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.PageListView;
import com.u6u.pzww.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

public class MyPinActivity extends BaseActivity {

	/**
	 * Page size sent to the service. A page shorter than this is taken as the last one and turns
	 * load-more off.
	 */
	private final static int PAGE_SIZE = 10;
	private TopMenuBar topMenuBar = null;
	private PageListView myPinListView = null;
	private MyPinListAdapter myPinListAdapter = null;
	/**
	 * Shared with the adapter. The task clears it when a page 1 request succeeds and appends later
	 * pages, always on the main thread.
	 */
	private List<GetUserBillData> myPinList = new ArrayList<GetUserBillData>();
	private RelativeLayout emptyLayout = null;
	/**
	 * Stays true until a page with at least one item arrives. While it is true, any failure shows
	 * the empty layout in place of the list.
	 */
	private boolean isFirstLoad = true;
	/**
	 * 1-based page index. The listener sets it, doInBackground reads it, and onPostExecute may
	 * lower it.
	 */
	private int currentPage = 1;
	private int type = 0;
	private int proType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "MyPinActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_pin);
		type = getIntent().getIntExtra("type", 0);
		proType = getIntent().getIntExtra("proType", 0);
		initTitleBar();
		initMyPinList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, proType == 0 ? "我的拼单" : "我的预约");
		// Refreshing on every resume reloads page 1, so returning from another screen shows
		// current data.
		myPinListView.startRefresh();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, proType == 0 ? "我的拼单" : "我的预约");
		super.onPause();
	}

	/**
	 * 初始化title bar
	 * 
	 */
	@Override
	protected void initTitleBar() {
		topMenuBar = ((TopMenuBar) findViewById(R.id.top_title_bar));
		topMenuBar.setTitle(proType == 0 ? "我的拼单" : "我的预约");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(
				R.drawable.selector_icon_top_back_btn);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}
	
	/**
	 * 初始化拼单列表 
	 */
	private void initMyPinList() {
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		emptyLayout.findViewById(R.id.empty_tip).setOnClickListener(this);
		
		myPinListView = (PageListView) findViewById(R.id.my_pin_list_id);
		myPinListView.setPullRefreshEnable(true);
		// Load-more starts off and is turned on only after a full page arrives.
		myPinListView.setPullLoadEnable(false);
		myPinListAdapter = new MyPinListAdapter(this, myPinList);
		myPinListView.setPageListViewListener(new myPinListViewListener());
		myPinListView.setAdapter(myPinListAdapter);
	}

	// 转发到自己的活动
	private void forwardToSelfActivity() {
		Intent intent = new Intent();
		// Only the broadcast is sent here. This activity is not finished by this method.
		intent.setAction("com.u6u.pzww.FORWARD_TO_SELF_ACTION");
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_btn_left) {
			forwardToSelfActivity();
		} else if (v.getId() == R.id.empty_tip) {
			// Retry from the empty tip: the list is shown again and page 1 is reloaded.
			emptyLayout.setVisibility(View.GONE);
			myPinListView.setVisibility(View.VISIBLE);
			myPinListView.startRefresh();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		// Back is always consumed, so the default back handling never runs. Other keys go to the
		// base class.
		case KeyEvent.KEYCODE_BACK:
			forwardToSelfActivity();
			consumed = true;
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}
	
	class GetUserBillsTask extends AsyncTask<Void, Void, GetUserBillsResult> {

		private boolean isNetworkAvailable = false;

		@Override
		protected GetUserBillsResult doInBackground(Void... params) {
			GetUserBillsResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = BillService.getSingleton().getUserBills(context, type, proType, currentPage, PAGE_SIZE);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetUserBillsResult result) {
			myPinListView.stopLoadMore();
			myPinListView.stopRefresh();
			// Example: if a request for page 3 fails, currentPage goes back to 2. Page 1 is never
			// lowered, so a failed refresh keeps it at 1.
			if ((result == null || result.status != 1) && currentPage > 1) {
				currentPage--;
			}
			// The three failure branches differ only in the tip they show. Items already in the
			// list stay.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				if (isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
					myPinListView.setVisibility(View.GONE);
				}
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
				if (isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
					myPinListView.setVisibility(View.GONE);
				}
			} else if (result.status != 1) {
				showTipMsg(result.msg);
				if (isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
					myPinListView.setVisibility(View.GONE);
				}
			} else {
				// The list is cleared only when a page 1 response succeeds, so old items stay
				// visible while a refresh runs or when it fails.
				if (currentPage == 1) {
					myPinList.clear();
				}
				// An empty page turns load-more off. The empty layout appears when page 1 is
				// empty, so a later empty page keeps the existing items.
				if (result.data == null || result.data.size() == 0) {
					myPinListView.setPullLoadEnable(false);
					// After a successful refresh returns no items, the list was just cleared, so
					// the empty layout replaces it even after earlier loads.
					if (isFirstLoad || currentPage == 1) {
						emptyLayout.setVisibility(View.VISIBLE);
						myPinListView.setVisibility(View.GONE);
					}
				} else {
					isFirstLoad = false;
					myPinList.addAll(result.data);
					// Example with PAGE_SIZE 10: a page of 10 items turns load-more on, and a page
					// of 7 turns it off.
					if (result.data.size() < PAGE_SIZE) {
						myPinListView.setPullLoadEnable(false);
					} else {
						myPinListView.setPullLoadEnable(true);
					}
					myPinListAdapter.setList(myPinList);
				}
				myPinListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public class myPinListViewListener implements PageListView.PageListViewListener {

		@Override
		public void onRefresh() {
			// A refresh always restarts at page 1, so a successful response clears the list in
			// onPostExecute.
			currentPage = 1;
			new GetUserBillsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		public void onLoadMore() {
			// currentPage is raised before the request and lowered again when it fails, so a
			// failed load-more asks for the same page on the next try.
			currentPage++;
			new GetUserBillsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
