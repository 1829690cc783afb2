/*
 * Loads a restaurant list from RestaurantService and shows it in a PageListView with load-more
 * turned off. The refresh and load-more callbacks both post a GetSearchTicketsTask through the
 * main-thread handler. The task fetches in the background, then in onPostExecute either replaces
 * the whole list or shows a tip. isFirstLoad decides whether a failure or an empty result swaps
 * the list for the empty layout, which the user can tap to retry.
 */
package com.u6u.pzww.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.RestaurantListAdapter;
import com.u6u.pzww.bo.SearchRestaurantData;
import com.u6u.pzww.service.RestaurantService;
import com.u6u.pzww.service.response.SearchRestaurantResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.LogUtils;
import com.u6u.pzww.widget.PageListView;
import com.u6u.pzww.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼餐厅界面
 */
public class PinRestaurantActivity extends BaseActivity {

	/**
	 * Click debounce: any click within 1000 ms of the last accepted one is ignored.
	 */
	private long lastClickTime = 0;
	private TopMenuBar topMenuBar = null;
	private PageListView restaurantListView = null;
	private RestaurantListAdapter restaurantListAdapter = null;
	/**
	 * Backing list, handed to the adapter on the first non-empty result. Every successful response
	 * clears it and refills it in place.
	 */
	private List<SearchRestaurantData> restaurantList = new ArrayList<SearchRestaurantData>();
	private RelativeLayout emptyLayout = null;
	/**
	 * Stays true until a non-empty list is shown, and while it is true, failures and empty results
	 * show emptyLayout instead of the list. Once it is false, later failures leave the current
	 * rows visible and only show a tip.
	 */
	private boolean isFirstLoad = true;
	
	/** 用于在主线程中发起列表加载任务 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning false leaves messages to Handler's own handleMessage. Only post() is used,
			// so no messages are expected.
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "PinRestaurantActivity";
		LogUtils.debug(tag, "onCreate(Bundle savedInstanceState)====>");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_restaurant);
		initTitleBar();
		initRestaurantList();
		
	}
	
	@Override
	protected void onResume() {
		LogUtils.debug(tag, "拼餐厅列表界面onResume方法被唤起");
		super.onResume();
		StatService.onPageStart(this, "拼餐厅界面");
	}
	
	@Override
	protected void onPause() {
		LogUtils.debug(tag, "拼餐厅列表界面onPause方法被唤起");
		super.onPause();
		StatService.onPageEnd(this, "拼餐厅界面");
	}
	
	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
        topMenuBar.setTitle("拼餐厅");
        Button titleLeftButton = topMenuBar.getLeftButton();
        // 设置titleLeftButton的drawableLeft属性
        Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
        titleLeftButton.setOnClickListener(this);
        topMenuBar.hideRightButton();
	}
	
	private void initRestaurantList() {
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		emptyLayout.findViewById(R.id.empty_tip).setOnClickListener(this);
		restaurantListView = (PageListView) findViewById(R.id.restaurant_list_id);
		// Load-more stays off because each result replaces the whole list; there is no paging.
		restaurantListView.setPullLoadEnable(false);
		// The adapter starts with no list; onPostExecute supplies restaurantList once data
		// arrives.
		restaurantListAdapter = new RestaurantListAdapter(this, null);
		restaurantListView.setPageListViewListener(new PinListViewListener());
		restaurantListView.setAdapter(restaurantListAdapter);
		// Starts the first load when the screen opens.
		restaurantListView.startRefresh();
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			case R.id.empty_tip:
				// Retry from the empty state: the list is shown again and a refresh is started.
				emptyLayout.setVisibility(View.GONE);
				restaurantListView.setVisibility(View.VISIBLE);
				restaurantListView.startRefresh();
				break;
			default:
				break;
		}
	}
	
	class PinListViewListener implements PageListView.PageListViewListener {

		@Override
		public void onRefresh() {
			// Posting to the handler creates and starts the task on the main thread, which
			// AsyncTask requires for executeOnExecutor.
			handler.post(new Runnable() {
				@Override
				public void run() {
					new GetSearchTicketsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
		}

		@Override
		public void onLoadMore() {
			// Load-more runs the same full search as refresh.
			handler.post(new Runnable() {
				@Override
				public void run() {
					new GetSearchTicketsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
		}
		
	}
	
	class GetSearchTicketsTask extends AsyncTask<Void, Void, SearchRestaurantResult> {
		
		private boolean isNetworkAvailable = false;
		
		@Override
		protected SearchRestaurantResult doInBackground(Void... params) {
			SearchRestaurantResult result = null;
			// Set here and read in onPostExecute to tell a missing network apart from a failed
			// request.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(PinRestaurantActivity.this.context);
			if(isNetworkAvailable ) {
				result = RestaurantService.getSingleton().searchRestaurants();
			}
			return result;
		}

		@Override
		protected void onPostExecute(SearchRestaurantResult result) {
			// Both indicators are stopped on every outcome, before the result is checked.
			restaurantListView.stopLoadMore();
			restaurantListView.stopRefresh();
			if(!isNetworkAvailable){
				showTipMsg(getString(R.string.no_network_tip));
				if(isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
					restaurantListView.setVisibility(View.GONE);
				}
			} else if(result == null){
				showTipMsg(getString(R.string.request_return_exception_tip));
				if(isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
					restaurantListView.setVisibility(View.GONE);
				}
			} else if(result.status != 1){
				showTipMsg(result.msg);
				if(isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
					restaurantListView.setVisibility(View.GONE);
				}
			} else {
				// The list is cleared before the size check, so it ends up empty when no data
				// comes back; notifyDataSetChanged below then redraws it.
				restaurantList.clear();
				if (result.data == null || result.data.size() == 0) {
					restaurantListView.setPullLoadEnable(false);
					if(isFirstLoad) {
						emptyLayout.setVisibility(View.VISIBLE);
						restaurantListView.setVisibility(View.GONE);
					}
				} else {
					// The first non-empty result ends the first-load state for the rest of this
					// activity's life.
					isFirstLoad = false;
					emptyLayout.setVisibility(View.GONE);
					restaurantListView.setVisibility(View.VISIBLE);
					restaurantList.addAll(result.data);
					// restaurantList is the same object on every call.
					restaurantListAdapter.setList(restaurantList);
				}
				restaurantListAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
