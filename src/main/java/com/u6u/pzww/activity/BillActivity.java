/*
 * Shows two paged bill lists, consume and reward, as the two pages of a ViewPager, with tab
 * buttons and a sliding cursor under them. Each list loads only on its first visit:
 * refreshBillList starts a refresh when that list's status is still NOT_LOAD. The pull-refresh and
 * load-more listeners start GetMyBillMoneysTask with a page number and a type, 1 for the consume
 * list and 2 for the reward list. Back on the UI thread, the task fills the list it shares with
 * the adapter or shows the empty layout, whose tip starts a new refresh. The page counters, status
 * fields and first-load flags are shared by the listeners and the task.
 */
package com.u6u.pzww.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.CommonPagerAdapter;
import com.u6u.pzww.adapter.ConsumeListAdapter;
import com.u6u.pzww.adapter.InviteBillListAdapter;
import com.u6u.pzww.bo.GetMyBillMoneyData;
import com.u6u.pzww.service.BillService;
import com.u6u.pzww.service.response.GetMyBillMoneysResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.DisplayUtils;
import com.u6u.pzww.utils.LogUtils;
import com.u6u.pzww.widget.PageListView;
import com.u6u.pzww.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ClassName: BillActivity 
 * @Description: 账单界面
 */
public class BillActivity extends BaseActivity{

	/**
	 * Load states for each list: refreshBillList only starts a load from NOT_LOAD, and
	 * onPostExecute always sets LOADED, so a list loads by itself only once.
	 */
	private final int NOT_LOAD = 0;
	private final int LOADING = 1;
	private final int LOADED = 2;
	
	/**
	 * Time of the last accepted click; onClick ignores any click within 1000 ms of it.
	 */
	private long lastClickTime = 0;
	private TopMenuBar topMenuBar = null;
	
	private ViewPager billPager = null;
	private ImageView menuCursor = null;
	/**
	 * Half the screen width, used both as the cursor's width and as the x shift per tab index; on
	 * a 1080 px screen it is 540, so tab 1 starts at x = 540.
	 */
	private int cursorOffset = 0;
	/**
	 * Index of the selected page. It picks which list refreshBillList loads and is the start point
	 * of the cursor animation.
	 */
	private int cursorCurrentIndex = 0;
	
	private PageListView consumeListView = null;
	private ConsumeListAdapter consumeListAdapter = null;
	/**
	 * The adapter is given this same list object; a page-1 result clears it and every non-empty
	 * page is appended.
	 */
	private List<GetMyBillMoneyData> consumeList = new ArrayList<GetMyBillMoneyData>();
	/**
	 * Number of the last requested page, starting at 1; the listeners change it before each
	 * request.
	 */
	private int consumeListCurrentPage = 1;
	private int consumeListStatus = NOT_LOAD;
	private RelativeLayout consumeEmptyLayout = null;
	/**
	 * Stays true until the consume list receives a non-empty page; while it is true, a failed
	 * request swaps the list for the empty layout.
	 */
	private boolean isConsumeFirstLoad = true;
	
	private PageListView rewardListView = null;
	private InviteBillListAdapter rewardListAdapter = null;
	/**
	 * The reward fields mirror the consume fields above and are used in the same way with type 2.
	 */
	private List<GetMyBillMoneyData> rewardList = new ArrayList<GetMyBillMoneyData>();
	private int rewardListCurrentPage = 1;
	private int rewardListStatus = NOT_LOAD;
	private RelativeLayout rewardEmptyLayout = null;
	private boolean isRewardFirstLoad = true;
	
	private Button consumeBtn = null;
	private Button inviteBtn = null;
	
	/**
	 * (non-Javadoc)
	 * @Title: onCreate
	 * @Description: 初始化
	 * @param savedInstanceState
	 * @see com.u6u.pzww.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// tag is set before super.onCreate and is later used as the log tag in
		// BillOnPageChangeListener.
		tag = "BillActivity";
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bill);
		initTitleBar();
		// Must run after setContentView, because it looks up views from that layout; it also
		// starts the first load.
		initTabMenuBar();
	}
	
	/**
	 * (non-Javadoc)
	 * @Title: onResume
	 * @Description: Resume
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// 百度统计
		StatService.onPageStart(this, "我的账单");
	    super.onResume();
	}

	/**
	 * (non-Javadoc)
	 * @Title: onPause
	 * @Description: Pause
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// 百度统计
		StatService.onPageEnd(this, "我的账单");
	    super.onPause();
	}

	/**
	 * (non-Javadoc)
	 * @Title: initTitleBar
	 * @Description: 初始化标题栏
	 * @see com.u6u.pzww.BaseActivity#initTitleBar()
	 */
	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("我的账单");
		
		//左侧按钮
		Button backBtn = topMenuBar.getLeftButton();
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the drawable's own
		// size is applied first.
		Drawable d = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        backBtn.setCompoundDrawables(d, null, null, null);
		// Clicks on the back button are handled by this activity's onClick.
		backBtn.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	/**
	 * 
	 * @Title: initTabMenuBar 
	 * @Description: 初始化Tab菜单
	 * @param 
	 * @return void
	 */
	private void initTabMenuBar() {
		consumeBtn = (Button) findViewById(R.id.consume_btn);
		consumeBtn.setOnClickListener(this);
		inviteBtn = (Button) findViewById(R.id.invite_btn);
		inviteBtn.setOnClickListener(this);
		//计算游标位置
		int screenWidth = DisplayUtils.getScreenWidth(BillActivity.this);
		// The screen is split into two equal slots, one for each tab.
		cursorOffset = screenWidth / 2;
		menuCursor = (ImageView) findViewById(R.id.tab_menu_cursor);
		ViewGroup.LayoutParams para = menuCursor.getLayoutParams();
		para.width = cursorOffset;
		menuCursor.setLayoutParams(para);
		//初始化Pager
		billPager = (ViewPager) findViewById(R.id.bill_view_pager);
		List<View> viewList = new ArrayList<View>();
		// The page order fixes the indices: 0 is the consume list and 1 the reward list, as
		// onClick, onPageSelected and refreshBillList expect.
		viewList.add(getConsumeView());
		viewList.add(getInviteView());
		billPager.setAdapter(new CommonPagerAdapter(viewList));
		billPager.setOnPageChangeListener(new BillOnPageChangeListener());
		// With cursorCurrentIndex still 0, the refreshBillList call that follows starts the
		// consume list's first load.
		billPager.setCurrentItem(0);
		//刷新账单列表
		refreshBillList();
	}

	/**
	 * 
	 * @Title: getConsumeView 
	 * @Description: 获取消费列表View
	 * @param 
	 * @return View
	 */
	private View getConsumeView() {
		LinearLayout consumeLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_bill_list, null);
		consumeEmptyLayout = (RelativeLayout) consumeLayout.findViewById(R.id.empty_layout);
		// The empty tip acts as a retry: it swaps the empty layout back for the list and starts
		// its pull refresh.
		consumeEmptyLayout.findViewById(R.id.empty_tip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				consumeEmptyLayout.setVisibility(View.GONE);
				consumeListView.setVisibility(View.VISIBLE);
				consumeListView.startRefresh();
			}
		});
		
		consumeListView = (PageListView) consumeLayout.findViewById(R.id.bill_list_id);
		consumeListView.setPullRefreshEnable(true);
		// Load more starts off; onPostExecute turns it on only after a full page arrives.
		consumeListView.setPullLoadEnable(false);
		consumeListAdapter = new ConsumeListAdapter(BillActivity.this, consumeList);
		consumeListView.setPageListViewListener(new PageListView.PageListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh goes back to page 1, so onPostExecute clears the list before adding
				// rows.
				consumeListCurrentPage = 1;
				// Type 1 makes onPostExecute update the consume list's fields and views.
				new GetMyBillMoneysTask(consumeListCurrentPage, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void onLoadMore() {
				// The page number is advanced before the request, and it is rolled back if that
				// request fails, so the next try asks for the same page.
				consumeListCurrentPage += 1;
				new GetMyBillMoneysTask(consumeListCurrentPage, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		consumeListView.setAdapter(consumeListAdapter);
		return consumeLayout;
	}

	/**
	 * 
	 * @Title: getInviteView 
	 * @Description: 获取邀请列表View
	 * @param 
	 * @return View
	 */
	private View getInviteView() {
		// Built like getConsumeView from the same layout, but wired to the reward fields and type
		// 2. The ids are looked up inside each inflated layout, so the two pages don't clash.
		LinearLayout inviteLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_bill_list, null);
		rewardEmptyLayout = (RelativeLayout) inviteLayout.findViewById(R.id.empty_layout);
		rewardEmptyLayout.findViewById(R.id.empty_tip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rewardEmptyLayout.setVisibility(View.GONE);
				rewardListView.setVisibility(View.VISIBLE);
				rewardListView.startRefresh();
			}
		});
		
		rewardListView = (PageListView) inviteLayout.findViewById(R.id.bill_list_id);
		rewardListView.setPullRefreshEnable(true);
		rewardListView.setPullLoadEnable(false);
		rewardListAdapter = new InviteBillListAdapter(BillActivity.this, rewardList);
		rewardListView.setPageListViewListener(new PageListView.PageListViewListener() {
			@Override
			public void onRefresh() {
				rewardListCurrentPage = 1;
				new GetMyBillMoneysTask(rewardListCurrentPage, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void onLoadMore() {
				// As with the consume list, a failed load more lowers this counter again in
				// onPostExecute.
				rewardListCurrentPage += 1;
				new GetMyBillMoneysTask(rewardListCurrentPage, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		rewardListView.setAdapter(rewardListAdapter);
		return inviteLayout;
	}

	/**
	 * 
	 * @Title: refreshBillList 
	 * @Description: 刷新当前账单列表
	 * @param 
	 * @return void
	 */
	private void refreshBillList() {
		// Later tab switches do not reload, because the status never goes back to NOT_LOAD.
		if (cursorCurrentIndex == 0) {//消费账单
			if (consumeListStatus == NOT_LOAD) {
				consumeListStatus = LOADING;
				consumeListCurrentPage = 1;
				consumeListView.startRefresh();
			}
		}else{//邀请奖励账单
			if (rewardListStatus == NOT_LOAD) {
				rewardListStatus = LOADING;
				rewardListCurrentPage = 1;
				rewardListView.startRefresh();
			}
		}
	}

	/**
	 * (non-Javadoc)
	 * @Title: onClick
	 * @Description: 单击监听事件
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// This 1000 ms debounce covers every click source, including the two tab buttons.
		if (System.currentTimeMillis() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.title_btn_left://返回
			back();
			break;
		case R.id.consume_btn:
			// Changing the page fires BillOnPageChangeListener, which moves the cursor and loads
			// the page if needed.
			billPager.setCurrentItem(0);
			break;
		case R.id.invite_btn:
			billPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * ClassName: BillOnPageChangeListener 
	 * @Description: 选择页面监听
	 */
	public class BillOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageSelected(int index) {
			// The selected tab's button is disabled and the other is enabled, so only the
			// unselected tab can be pressed.
			LogUtils.debug(tag, "BillOnPageChangeListener====>select index:"+index);
			if (index == 0) {
				consumeBtn.setEnabled(false);
				inviteBtn.setEnabled(true);	
			}else{
				consumeBtn.setEnabled(true);
				inviteBtn.setEnabled(false);
			}
			//执行滑动动画
			TranslateAnimation animation = new TranslateAnimation(cursorOffset * cursorCurrentIndex, cursorOffset * index, 0, 0);
			// The index is updated before refreshBillList, which reads it to choose the list to
			// load.
			cursorCurrentIndex = index;
			// The animation does not move the view's layout position, so fillAfter keeps the
			// cursor drawn at its end point.
			animation.setFillAfter(true);// 偏移后在当前位置
			animation.setDuration(300);
			menuCursor.startAnimation(animation);
			//刷新账单列表
			refreshBillList();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	
	/**
	 * 
	 * ClassName: GetMyBillMoneysTask 
	 * @Description: 查看账单
	 */
	class GetMyBillMoneysTask extends AsyncTask<Void, Void, GetMyBillMoneysResult> {

		private int page = 1;
		private int type = 1;
		private boolean isNetworkAvailable = false;
		/**
		 * pageSize is both sent to the service and used in onPostExecute to decide whether another
		 * page may exist.
		 */
		private int pageSize = 10;
		
		public GetMyBillMoneysTask(int page, int type) {
			this.page = page;
			this.type = type;
		}
		
		@Override
		protected GetMyBillMoneysResult doInBackground(Void... params) {
			// Set on the background thread and read in onPostExecute, where it tells a missing
			// network apart from a null reply.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			GetMyBillMoneysResult result = null;
			if (isNetworkAvailable) {
				// result stays null when there is no network.
				result = BillService.getSingleton().getMyBillMoneys(context, type, page, pageSize);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetMyBillMoneysResult result) {
			
			// The tab is marked LOADED whatever the outcome, so a failed first load is not retried
			// automatically on a tab switch.
			// Both spinners are stopped, because this reply may answer either a refresh or a load
			// more; a failed load more gives back its page.
			boolean failedLoadMore = (result == null || result.status != 1) && page > 1;
			if (type == 1) {
				consumeListStatus = LOADED;	
				consumeListView.stopRefresh();
				consumeListView.stopLoadMore();
				if (failedLoadMore) {
					consumeListCurrentPage--;
				}
			}else{
				rewardListStatus = LOADED;
				rewardListView.stopRefresh();
				rewardListView.stopLoadMore();
				if (failedLoadMore) {
					rewardListCurrentPage--;
				}
			}
			
			// Each of the three failure branches shows its own tip. The empty layout replaces the
			// list only while that type's first-load flag is still true.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				if (isConsumeFirstLoad && type == 1) {
					consumeEmptyLayout.setVisibility(View.VISIBLE);
					consumeListView.setVisibility(View.GONE);
				}else if (isRewardFirstLoad && type == 2) {
					rewardEmptyLayout.setVisibility(View.VISIBLE);
					rewardListView.setVisibility(View.GONE);
				}
			}else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
				if (isConsumeFirstLoad && type == 1) {
					consumeEmptyLayout.setVisibility(View.VISIBLE);
					consumeListView.setVisibility(View.GONE);
				}else if (isRewardFirstLoad && type == 2) {
					rewardEmptyLayout.setVisibility(View.VISIBLE);
					rewardListView.setVisibility(View.GONE);
				}
			}else if (result.status != 1) {
				// On a status other than 1, the server's own message is shown.
				showTipMsg(result.msg);
				if (isConsumeFirstLoad && type == 1) {
					consumeEmptyLayout.setVisibility(View.VISIBLE);
					consumeListView.setVisibility(View.GONE);
				}else if (isRewardFirstLoad && type == 2) {
					rewardEmptyLayout.setVisibility(View.VISIBLE);
					rewardListView.setVisibility(View.GONE);
				}
			}else{
				if (type == 1) {
					// Page 1 replaces the list contents rather than adding to them.
					if (page == 1) {
						consumeList.clear();
					}
					// An empty or missing page turns off load more. The empty view is shown when
					// page 1 is empty, so an empty later page keeps the existing rows.
					if (result.data == null || result.data.size() == 0) {
						consumeListView.setPullLoadEnable(false);
						if (isConsumeFirstLoad || page == 1) {
							consumeEmptyLayout.setVisibility(View.VISIBLE);
							consumeListView.setVisibility(View.GONE);
						}
						consumeListAdapter.notifyDataSetChanged();
					}else{
						isConsumeFirstLoad = false;
						consumeEmptyLayout.setVisibility(View.GONE);
						consumeListView.setVisibility(View.VISIBLE);
						// A full page enables load more. With 10 rows it turns on; with 7 rows
						// there is nothing more to fetch, so it turns off.
						if (result.data.size() >= pageSize) {
							consumeListView.setPullLoadEnable(true);
						}else{
							consumeListView.setPullLoadEnable(false);
						}
						consumeList.addAll(result.data);
						// The adapter receives the same list object it already holds, followed by
						// a redraw.
						consumeListAdapter.setList(consumeList);
						consumeListAdapter.notifyDataSetChanged();
					}
				}else{
					// Mirrors the consume branch above for the reward list.
					if (page == 1) {
						rewardList.clear();
					}
					if (result.data == null || result.data.size() == 0) {
						rewardListView.setPullLoadEnable(false);
						if (isRewardFirstLoad || page == 1) {
							rewardEmptyLayout.setVisibility(View.VISIBLE);
							rewardListView.setVisibility(View.GONE);
						}
						rewardListAdapter.notifyDataSetChanged();
					}else{
						isRewardFirstLoad = false;
						rewardEmptyLayout.setVisibility(View.GONE);
						rewardListView.setVisibility(View.VISIBLE);
						if (result.data.size() >= pageSize) {
							rewardListView.setPullLoadEnable(true);
						}else{
							rewardListView.setPullLoadEnable(false);
						}
						rewardList.addAll(result.data);
						rewardListAdapter.setList(rewardList);
						rewardListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
