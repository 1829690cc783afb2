/*
 * Shows a list of tickets fetched from TicketService and opens TicketDetailActivity for the one
 * tapped. PinListViewListener's refresh and load-more callbacks each post a new
 * GetSearchTicketsTask to the handler. The task checks the network and calls searchTickets off the
 * main thread. In onPostExecute it stops the list's indicators and either replaces ticketList with
 * the result or shows a tip. isFirstLoad is shared state: until one non-empty result arrives, each
 * failure or empty result swaps the list for emptyLayout, whose tip restarts the refresh when
 * tapped; after that, failures only show a message and keep the earlier rows.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.TicketListAdapter;
import com.u6u.pzww.bo.SearchTicketData;
import com.u6u.pzww.service.TicketService;
import com.u6u.pzww.service.response.SearchTicketResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.LogUtils;
import com.u6u.pzww.widget.PageListView;
import com.u6u.pzww.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼门票主界面
 */
public class PinTicketActivity extends BaseActivity {
	/**
	 * Time of the last click that onClick accepted; it starts at 0, so the first click always
	 * passes the one-second gap.
	 */
	private long lastClickTime = 0L;
	
	private TopMenuBar topMenuBar = null;
	private PageListView ticketListView = null;
	private TicketListAdapter ticketListAdapter = null;
	/**
	 * The one list handed to the adapter on each non-empty success; it is cleared and refilled in
	 * place.
	 */
	private List<SearchTicketData> ticketList = new ArrayList<SearchTicketData>();
	private RelativeLayout emptyLayout = null;
	
	/**
	 * 是否第一次加载界面
	 */
	private boolean isFirstLoad = true;
	
	/**
	 * The callback returns false, so messages fall through to Handler's own handling; this class
	 * only posts Runnables to it.
	 */
	private Handler handler = new Handler(new Handler.Callback()  {
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "PinTicketActivity";
		LogUtils.debug(tag, "onCreate(Bundle savedInstanceState)====>");
		super.onCreate(savedInstanceState);
		
		// 初始化界面
		setContentView(R.layout.activity_pin_ticket);
		// 初始化标题栏
		initTitleBar();
		initTicketList();
	}
	
	@Override
	protected void onResume() {
		LogUtils.debug(tag, "拼门票列表界面onResume方法被唤起");
		super.onResume();
		// 百度统计
		StatService.onPageStart(this, "拼门票界面");
	}
	
	@Override
	protected void onPause() {
		LogUtils.debug(tag, "拼门票列表界面onPause方法被唤起");
		super.onPause();
		// 百度统计
		StatService.onPageEnd(this, "拼门票界面");
	}
	
	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("拼门票");
		
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		leftDrawable.setBounds( 0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight() );
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topMenuBar.hideRightButton();
	}
	
	private void initTicketList() {
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		emptyLayout.findViewById(R.id.empty_tip).setOnClickListener(this);
		
		ticketListView = (PageListView) findViewById(R.id.ticket_list_id);
		// Loading more from the bottom starts off, and nothing in this class turns it on.
		ticketListView.setPullLoadEnable(false);
	 	
	 	ticketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's ticket goes to the detail screen as a Serializable extra under
				// the key "ticket".
				SearchTicketData ticket = (SearchTicketData) ticketListView.getItemAtPosition(position);
				Intent intent = new Intent(context, TicketDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ticket", ticket);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	 	
	 	// Starts with a null list; it gets ticketList only once a search returns data.
	 	ticketListAdapter = new TicketListAdapter(this, null);
	 	ticketListView.setPageListViewListener(new PinListViewListener());
	 	ticketListView.setAdapter(ticketListAdapter);
		ticketListView.startRefresh();
	}
	
	@Override
	public void onClick(View v) {
		// A second click 400 ms after the first gives 400 < 1000 and is ignored without touching
		// lastClickTime; the next click counts only once 1000 ms have passed since the last
		// accepted one.
		if ((System.currentTimeMillis() - lastClickTime) >= 1000L) {
			lastClickTime = System.currentTimeMillis();
			
			switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			case R.id.empty_tip:
				// The list is shown again before startRefresh so its refresh state is visible
				// instead of the empty tip.
				emptyLayout.setVisibility(View.GONE);
				ticketListView.setVisibility(View.VISIBLE);
				ticketListView.startRefresh();
				break;
			default:
				break;
			}
		}
	}
	
	class PinListViewListener implements PageListView.PageListViewListener {
		
	    /**
	     * 下拉刷新方法
	     */
		@Override
        public void onRefresh() {
			handler.post(new Runnable() {
				public void run() {
					// Every refresh starts a separate task on the shared pool, so overlapping
					// requests can run at once; the last one to finish sets the rows.
					new GetSearchTicketsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
        }
        
		/**
		 * 加载更多方法
		 */
		@Override
        public void onLoadMore() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Load-more runs the same full search as refresh, with no page argument, so
					// its result replaces the rows.
					new GetSearchTicketsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
        }
	}
	
	class GetSearchTicketsTask extends AsyncTask<Void, Void, SearchTicketResult> {
		
		private boolean isNetworkAvailable = false;
		
		/**
		 * 执行后台异步请求拼门票
		 */
		@Override
		protected SearchTicketResult doInBackground(Void... params) {
			SearchTicketResult result = null;
			
			// Saved on the task so onPostExecute can tell a missing network apart from a null
			// reply.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = TicketService.getSingleton().searchTickets();
			}
			return result;
		}
		
		/**
		 * 拼门票请求完成后执行的方法
		 */
		@Override
		protected void onPostExecute(SearchTicketResult result) {
			// Both indicators are stopped, since the same task serves refresh and load-more.
			ticketListView.stopLoadMore();
			ticketListView.stopRefresh();
			
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				if(isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
	        		ticketListView.setVisibility(View.GONE);
				}
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
				if (isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
	        		ticketListView.setVisibility(View.GONE);
				}
			} else if (result.status != 1) {
				showTipMsg(result.msg);
				if(isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
	        		ticketListView.setVisibility(View.GONE);
				}
			} else {
				// The list is cleared even when the new result is empty, so an empty success after
				// earlier data leaves no rows once the adapter is notified.
				ticketList.clear(); //清空集合
				
				if (result.data == null || result.data.size() == 0) { //未加载到数据
					ticketListView.setPullLoadEnable(false);
					if (isFirstLoad) {
						emptyLayout.setVisibility(View.VISIBLE);
						ticketListView.setVisibility(View.GONE);
					}
				} else {
					// Only a non-empty success ends the first-load state; after that, failures no
					// longer hide the list.
					isFirstLoad = false;
					emptyLayout.setVisibility(View.GONE);
					ticketListView.setVisibility(View.VISIBLE);
					
					ticketList.addAll(result.data);
					ticketListAdapter.setList(ticketList);
				}
				
				ticketListAdapter.notifyDataSetChanged();
			}
		}
	}
}
