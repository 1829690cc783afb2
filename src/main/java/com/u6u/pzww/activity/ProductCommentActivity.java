/*
 * Shows a product's customer comments in three swipeable tabs: all, good, and medium or poor. Each
 * tab has its own paged list, which is filled page by page by GetCommentsTask from TicketService.
 * The tab index the cursor is on (0 to 2) maps to request type 1 to 3. Each tab keeps its own page
 * number, load status and first-load flag, and the task's result handler reads and updates them.
 * onCreate must run initBasicInfo and initTabMenuBar before any result arrives, because
 * updateBasicInfo writes to the views that both of them look up.
 */
package com.u6u.pzww.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.CommentListAdapter;
import com.u6u.pzww.adapter.CommonPagerAdapter;
import com.u6u.pzww.bo.GetCommentData;
import com.u6u.pzww.service.TicketService;
import com.u6u.pzww.service.response.GetCommentsResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.DisplayUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.PageListView;
import com.u6u.pzww.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the click listener for the title bar's back button, through onClick.
 */
public class ProductCommentActivity extends BaseActivity {
	/**
	 * Time in milliseconds of the last click that onClick accepted; it is used to drop repeated
	 * clicks.
	 */
	private long lastClickTime = 0;

	private int productId;

	private int productDetailId;

	private int productType;

	private TextView scoreView;

	private TextView commentNumView;

	private TextView healthScoreView;

	private TextView serviceScoreView;

	private TextView facilityScoreView;

	private TextView locationScoreView;

	/**
	 * Load states for each tab: refreshCommentList only starts a request for a tab still in
	 * NOT_LOAD, and a tab leaves that state for good once a request is made.
	 */
	private final int NOT_LOAD = 0;

	private final int LOADING = 1;

	private final int LOADED = 2;

	private ViewPager commentPager = null;

	private ImageView menuCursor = null;

	/**
	 * Width of one tab in pixels, which is a third of the screen; the cursor moves by this amount
	 * for each tab index.
	 */
	private int cursorOffset = 0;

	/**
	 * Index of the selected tab, from 0 to 2; refreshCommentList reads it to decide which list to
	 * load.
	 */
	private int cursorCurrentIndex = 0;

	private TextView totalLabelView = null;

	private TextView totalNumView;

	private TextView recommendLabelView = null;

	private TextView recommendNumView;

	private TextView enhanceLabelView = null;

	private TextView enhanceNumView;

	private PageListView totalListView = null;

	private CommentListAdapter totalListAdapter = null;

	private List<GetCommentData.VisitorCommentInfo> totalList = new ArrayList<GetCommentData.VisitorCommentInfo>();

	/**
	 * Rows asked for per request; a page shorter than this is taken to be the last one.
	 */
	private final static int PAGE_SIZE = 10;

	/**
	 * Page last requested for the all-comments tab, starting at 1; onLoadMore raises it and the
	 * tip click resets it.
	 */
	private int totalListCurrentPage = 1;

	private RelativeLayout totalEmptyLayout = null;

	/**
	 * Stays true until a page with rows arrives; while true, an error or empty result shows the
	 * empty layout instead of the list.
	 */
	private boolean isTotalFirstLoad = true;

	private int totalListStatus = NOT_LOAD;

	private PageListView recommendListView = null;

	private CommentListAdapter recommendListAdapter = null;

	private List<GetCommentData.VisitorCommentInfo> recommendList = new ArrayList<GetCommentData.VisitorCommentInfo>();

	private int recommendListCurrentPage = 1;

	private RelativeLayout recommendEmptyLayout = null;

	private boolean isRecommendFirstLoad = true;

	private int recommendListStatus = NOT_LOAD;

	private PageListView enhanceListView = null;

	private CommentListAdapter enhanceListAdapter = null;

	private List<GetCommentData.VisitorCommentInfo> enhanceList = new ArrayList<GetCommentData.VisitorCommentInfo>();

	private int enhanceListCurrentPage = 1;

	private RelativeLayout enhanceEmptyLayout = null;

	private boolean isEnhanceFirstLoad = true;

	private int enhanceListStatus = NOT_LOAD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "ProductCommentActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_comment);
		// Missing extras default to 0 and are passed to the comments request as they are.
		productId = getIntent().getIntExtra("productId", 0);
		productDetailId = getIntent().getIntExtra("productDetailId", 0);
		productType = getIntent().getIntExtra("productType", 0);
		// initTabMenuBar also starts the first request, so it runs last, after the score views
		// exist.
		initTitleBar();
		initBasicInfo();
		initTabMenuBar();
	}

	protected void onResume() {
		// The statistics page start and end calls bracket the time this screen is visible, using
		// the same page name.
		StatService.onPageStart(this, "顾客评论");
		super.onResume();
	}

	protected void onPause() {
		StatService.onPageEnd(this, "顾客评论");
		super.onPause();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topBar.setTitle("顾客评论");
		Button titleLeftButton = topBar.getLeftButton();
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its intrinsic size first.
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topBar.hideRightButton();
	}

	/**
	 *初始化基本信息
	 */
	private void initBasicInfo() {
		scoreView = (TextView) findViewById(R.id.score);
		commentNumView = (TextView) findViewById(R.id.comment_num);
		healthScoreView = (TextView) findViewById(R.id.health_score);
		serviceScoreView = (TextView) findViewById(R.id.service_score);
		facilityScoreView = (TextView) findViewById(R.id.facility_score);
		locationScoreView = (TextView) findViewById(R.id.location_score);
	}

	/**
	 *更新基本信息
	 */
	private void updateBasicInfo(GetCommentData.HotelCommentInfo basicInfo) {
		// Runs on every successful page, so the header scores and the three tab counts always show
		// the latest response.
		scoreView.setText(basicInfo.points + "分");
		commentNumView.setText(basicInfo.commentPeople + "人已评价");
		healthScoreView.setText("卫生" + basicInfo.health);
		serviceScoreView.setText("服务" + basicInfo.server);
		facilityScoreView.setText("设施" + basicInfo.tools);
		locationScoreView.setText("位置" + basicInfo.address);
		totalNumView.setText(basicInfo.allNums + "条");
		recommendNumView.setText(basicInfo.goodNums + "条");
		enhanceNumView.setText(basicInfo.nomalNums + "条");
	}

	/**
	 *初始化评论菜单
	 */
	private void initTabMenuBar() {
		LinearLayout totalLayout = (LinearLayout) findViewById(R.id.total_layout);
		// The position given to each listener is the pager page it opens, which must match the
		// order of viewList below.
		totalLayout.setOnClickListener(new TabMeunOnClickListener(0));
		totalLabelView = (TextView) findViewById(R.id.total_label);
		totalNumView = (TextView) findViewById(R.id.total);

		LinearLayout recommendLayout = (LinearLayout) findViewById(R.id.recommend_layout);
		recommendLayout.setOnClickListener(new TabMeunOnClickListener(1));
		recommendLabelView = (TextView) findViewById(R.id.recommed_label);
		recommendNumView = (TextView) findViewById(R.id.recommend);

		LinearLayout enhanceLayout = (LinearLayout) findViewById(R.id.enhance_layout);
		enhanceLayout.setOnClickListener(new TabMeunOnClickListener(2));
		enhanceLabelView = (TextView) findViewById(R.id.enhance_label);
		enhanceNumView = (TextView) findViewById(R.id.enhance);

		// Example: on a 1080-pixel-wide screen the gap is 360, so the cursor is 360 wide and sits
		// at x 0, 360 or 720.
		int gap = DisplayUtils.getScreenWidth(this) / 3;
		cursorOffset = gap;
		menuCursor = (ImageView) findViewById(R.id.tab_menu_cursor);
		ViewGroup.LayoutParams cursorParams = menuCursor.getLayoutParams();
		cursorParams.width = gap;
		menuCursor.setLayoutParams(cursorParams);

		commentPager = (ViewPager) findViewById(R.id.comment_view_pager);
		List<View> viewList = new ArrayList<View>();
		viewList.add(getTotalView());
		viewList.add(getRecommendView());
		viewList.add(getEnhanceView());
		// The order here fixes page 0 as all comments, page 1 as good and page 2 as medium or
		// poor, the same order as the tab listeners and the type numbers.
		commentPager.setAdapter(new CommonPagerAdapter(viewList));
		commentPager.setOnPageChangeListener(new CommentOnPageChangeListener());
		// The first tab is already selected, so the first request is started here by calling
		// refreshCommentList directly.
		commentPager.setCurrentItem(0);
		refreshCommentList();
	}

	/**
	 *
	 * 描述: 构造全部评论视图 方法:getTotalView
	 * 
	 * @return
	 */
	private View getTotalView() {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_comment_list, null);
		totalEmptyLayout = (RelativeLayout) layout.findViewById(R.id.empty_layout);
		View tipView = totalEmptyLayout.findViewById(R.id.empty_tip);
		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty tip reloads page 1 and shows the list again; on success, page
				// 1 clears the old rows.
				totalEmptyLayout.setVisibility(View.GONE);
				totalListView.setVisibility(View.VISIBLE);
				totalListCurrentPage = 1;
				new GetCommentsTask(totalListCurrentPage, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		totalListView = (PageListView) layout.findViewById(R.id.comment_list_id);
		// Pull-to-refresh stays off; load-more is turned on only after a full page arrives.
		totalListView.setPullRefreshEnable(false);
		totalListView.setPullLoadEnable(false);
		// The adapter is built on the same list object that the result handlers clear and append
		// to.
		totalListAdapter = new CommentListAdapter(this, totalList);
		totalListView.setPageListViewListener(new PageListView.PageListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The page number is raised before the request and lowered again in onPostExecute
				// if it fails, so the next load-more asks for the same page.
				totalListCurrentPage++;
				new GetCommentsTask(totalListCurrentPage, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		totalListView.setAdapter(totalListAdapter);
		return layout;
	}

	/**
	 *
	 * 描述: 构造好评视图 方法:getRecommendView
	 * 
	 * @return
	 */
	private View getRecommendView() {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_comment_list, null);
		recommendEmptyLayout = (RelativeLayout) layout.findViewById(R.id.empty_layout);
		View tipView = recommendEmptyLayout.findViewById(R.id.empty_tip);
		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recommendEmptyLayout.setVisibility(View.GONE);
				recommendListView.setVisibility(View.VISIBLE);
				recommendListCurrentPage = 1;
				new GetCommentsTask(recommendListCurrentPage, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		recommendListView = (PageListView) layout.findViewById(R.id.comment_list_id);
		recommendListView.setPullRefreshEnable(false);
		recommendListView.setPullLoadEnable(false);
		recommendListAdapter = new CommentListAdapter(this, recommendList);
		recommendListView.setPageListViewListener(new PageListView.PageListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				recommendListCurrentPage++;
				new GetCommentsTask(recommendListCurrentPage, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		recommendListView.setAdapter(recommendListAdapter);
		return layout;
	}

	/**
	 *
	 * 描述:构造中评视图 方法:getEnhanceView
	 * 
	 * @return
	 */
	private View getEnhanceView() {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_comment_list, null);
		enhanceEmptyLayout = (RelativeLayout) layout.findViewById(R.id.empty_layout);
		View tipView = enhanceEmptyLayout.findViewById(R.id.empty_tip);
		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enhanceEmptyLayout.setVisibility(View.GONE);
				enhanceListView.setVisibility(View.VISIBLE);
				enhanceListCurrentPage = 1;
				new GetCommentsTask(enhanceListCurrentPage, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		enhanceListView = (PageListView) layout.findViewById(R.id.comment_list_id);
		enhanceListView.setPullRefreshEnable(false);
		enhanceListView.setPullLoadEnable(false);
		enhanceListAdapter = new CommentListAdapter(this, enhanceList);
		enhanceListView.setPageListViewListener(new PageListView.PageListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				enhanceListCurrentPage++;
				new GetCommentsTask(enhanceListCurrentPage, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		enhanceListView.setAdapter(enhanceListAdapter);
		return layout;
	}

	/**
	 *刷新评论列表
	 */
	private void refreshCommentList() {
		// Only the selected tab is loaded, and only once; for example, returning to tab 0 after it
		// has loaded starts no new request.
		if (cursorCurrentIndex == 0 && totalListStatus == NOT_LOAD) {
			totalListCurrentPage = 1;
			new GetCommentsTask(totalListCurrentPage, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (cursorCurrentIndex == 1 && recommendListStatus == NOT_LOAD) {
			recommendListCurrentPage = 1;
			new GetCommentsTask(recommendListCurrentPage, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (cursorCurrentIndex == 2 && enhanceListStatus == NOT_LOAD) {
			enhanceListCurrentPage = 1;
			new GetCommentsTask(enhanceListCurrentPage, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 *
	 * 描述:获取评论
	 */
	class GetCommentsTask extends AsyncTask<Void, Void, GetCommentsResult> {
		/**
		 * Page number and type of this request; type 1 is all comments, 2 is good and 3 is medium
		 * or poor.
		 */
		private int page = 1;

		private int type = 1;

		/**
		 * Recorded in the background step so onPostExecute can tell a missing network apart from a
		 * request that returned nothing.
		 */
		private boolean isNetworkAvailable = false;

		private CustomProgressDialog dialog = null;

		/**
		 * @param type 1:全部；2:好评；3:中差评
		 */
		public GetCommentsTask(int page, int type) {
			this.page = page;
			this.type = type;
		}

		protected void onCancelled() {
			// Dismisses the progress dialog, which exists only for page-1 requests, and clears the
			// reference so a second call does nothing.
			if (dialog != null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		protected void onPreExecute() {
			// The blocking dialog is shown only for a first-page load; a load-more relies on the
			// list's own footer.
			if (page == 1 && isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "加载中...", true, null);
				dialog.setCancelable(true);
			}
			// Marking the tab as LOADING stops refreshCommentList from starting a second request
			// for it while this one runs.
			if (type == 1) {
				totalListStatus = LOADING;
			} else if (type == 2) {
				recommendListStatus = LOADING;
			} else {
				enhanceListStatus = LOADING;
			}
		}

		@Override
		protected GetCommentsResult doInBackground(Void... params) {
			GetCommentsResult result = null;
			// When there is no network, no request is made and null is returned.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = TicketService.getSingleton().getComments(productId, productDetailId, productType, type, page, PAGE_SIZE);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetCommentsResult result) {
			// Reuses onCancelled to dismiss the page-1 progress dialog before the result is
			// handled.
			onCancelled();

			// The status becomes LOADED on failure too, so a failed tab is not retried by
			// switching tabs; only the empty-layout tip starts a new request.
			// A failed load-more gives back its page, so the next try asks for it again.
			boolean failedLoadMore = (result == null || result.status != 1) && page > 1;
			if (type == 1) {
				totalListStatus = LOADED;
				totalListView.stopLoadMore();
				if (failedLoadMore) {
					totalListCurrentPage--;
				}
			} else if (type == 2) {
				recommendListStatus = LOADED;
				recommendListView.stopLoadMore();
				if (failedLoadMore) {
					recommendListCurrentPage--;
				}
			} else {
				enhanceListStatus = LOADED;
				enhanceListView.stopLoadMore();
				if (failedLoadMore) {
					enhanceListCurrentPage--;
				}
			}

			// The checks run in order, no network first, then no response, then a non-1 status, so
			// each failure gets its own message; only status 1 counts as success.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				setCommentErrorResult(type);
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
				setCommentErrorResult(type);
			} else if (result.status != 1) {
				showTipMsg(result.msg);
				setCommentErrorResult(type);
			} else {
				// The rows go to the handler for this task's type, using the page it asked for, so
				// only the list that made the request changes.
				updateBasicInfo(result.data.base);
				if (type == 1) {
					setTotalCommentResult(result, page);
				} else if (type == 2) {
					setRecommendCommentResult(result, page);
				} else {
					setEnhanceCommentResult(result, page);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Example: if a click was accepted at 5000 ms, a click at 5800 is ignored and one at 6000
		// is accepted; ignored clicks do not move the window.
		if (System.currentTimeMillis() - lastClickTime >= 1000) {
			lastClickTime = System.currentTimeMillis();
		} else {
			return;
		}
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		}
	}

	/**
	 *设置错误返回页面
	 */
	private void setCommentErrorResult(int type) {
		// Once a tab has shown rows, a later failure leaves the existing list on screen instead of
		// the empty layout.
		if (type == 1 && isTotalFirstLoad) {
			totalEmptyLayout.setVisibility(View.VISIBLE);
			totalListView.setVisibility(View.GONE);
		} else if (type == 2 && isRecommendFirstLoad) {
			recommendEmptyLayout.setVisibility(View.VISIBLE);
			recommendListView.setVisibility(View.GONE);
		} else if (type == 3 && isEnhanceFirstLoad) {
			enhanceEmptyLayout.setVisibility(View.VISIBLE);
			enhanceListView.setVisibility(View.GONE);
		}
	}

	/**
	 *设置全部评论页面
	 */
	private void setTotalCommentResult(GetCommentsResult result, int page) {
		// An empty or null page turns off load-more; the empty layout appears only if the tab has
		// never shown rows.
		if (result.data.list == null || result.data.list.size() == 0) {
			totalListView.setPullLoadEnable(false);
			if (isTotalFirstLoad) {
				totalEmptyLayout.setVisibility(View.VISIBLE);
				totalListView.setVisibility(View.GONE);
			}
		} else {
			isTotalFirstLoad = false;
			totalEmptyLayout.setVisibility(View.GONE);
			totalListView.setVisibility(View.VISIBLE);
			// Page 1 replaces the old rows, so a reload from the empty tip does not duplicate
			// them; later pages are appended.
			if (page == 1) {
				totalList.clear();
			}
			// Example: 10 rows with PAGE_SIZE 10 leaves load-more on; 7 rows turns it off as the
			// last page.
			if (result.data.list.size() < PAGE_SIZE) {
				totalListView.setPullLoadEnable(false);
			} else {
				totalListView.setPullLoadEnable(true);
			}
			totalList.addAll(result.data.list);
			totalListAdapter.setList(totalList);
			totalListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 *设置好评评论页面
	 */
	private void setRecommendCommentResult(GetCommentsResult result, int page) {
		// Same rules as setTotalCommentResult, applied to the good-comments tab.
		if (result.data.list == null || result.data.list.size() == 0) {
			recommendListView.setPullLoadEnable(false);
			if (isRecommendFirstLoad) {
				recommendEmptyLayout.setVisibility(View.VISIBLE);
				recommendListView.setVisibility(View.GONE);
			}
		} else {
			isRecommendFirstLoad = false;
			recommendEmptyLayout.setVisibility(View.GONE);
			recommendListView.setVisibility(View.VISIBLE);
			if (page == 1) {
				recommendList.clear();
			}
			if (result.data.list.size() < PAGE_SIZE) {
				recommendListView.setPullLoadEnable(false);
			} else {
				recommendListView.setPullLoadEnable(true);
			}
			recommendList.addAll(result.data.list);
			recommendListAdapter.setList(recommendList);
			recommendListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 *设置中评评论页面
	 */
	private void setEnhanceCommentResult(GetCommentsResult result, int page) {
		// Same rules as setTotalCommentResult, applied to the medium-or-poor tab.
		if (result.data.list == null || result.data.list.size() == 0) {
			enhanceListView.setPullLoadEnable(false);
			if (isEnhanceFirstLoad) {
				enhanceEmptyLayout.setVisibility(View.VISIBLE);
				enhanceListView.setVisibility(View.GONE);
			}
		} else {
			isEnhanceFirstLoad = false;
			enhanceEmptyLayout.setVisibility(View.GONE);
			enhanceListView.setVisibility(View.VISIBLE);
			if (page == 1) {
				enhanceList.clear();
			}
			if (result.data.list.size() < PAGE_SIZE) {
				enhanceListView.setPullLoadEnable(false);
			} else {
				enhanceListView.setPullLoadEnable(true);
			}
			enhanceList.addAll(result.data.list);
			enhanceListAdapter.setList(enhanceList);
			enhanceListAdapter.notifyDataSetChanged();
		}
	}

	public class CommentOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Highlights the selected tab's label and resets the other two to the normal font
			// color.
			if (index == 0) {
				totalLabelView.setTextColor(getResources().getColor(R.color.green_color));
				recommendLabelView.setTextColor(getResources().getColor(R.color.common_font_color));
				enhanceLabelView.setTextColor(getResources().getColor(R.color.common_font_color));
			} else if (index == 1) {
				totalLabelView.setTextColor(getResources().getColor(R.color.common_font_color));
				recommendLabelView.setTextColor(getResources().getColor(R.color.green_color));
				enhanceLabelView.setTextColor(getResources().getColor(R.color.common_font_color));
			} else {
				totalLabelView.setTextColor(getResources().getColor(R.color.common_font_color));
				recommendLabelView.setTextColor(getResources().getColor(R.color.common_font_color));
				enhanceLabelView.setTextColor(getResources().getColor(R.color.green_color));
			}
			// The animation runs from the old tab's x to the new one's; for example, with an
			// offset of 360, going from tab 0 to 2 moves from 0 to 720.
			Animation animation = new TranslateAnimation(cursorCurrentIndex * cursorOffset, cursorOffset * index, 0, 0);
			// The index is updated before refreshCommentList so that the newly selected tab is the
			// one loaded.
			cursorCurrentIndex = index;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			menuCursor.startAnimation(animation);
			refreshCommentList();
		}
	}

	/**
	 * Selects a pager page when a tab header is tapped; onPageSelected then moves the cursor and
	 * loads the tab if needed.
	 */
	class TabMeunOnClickListener implements View.OnClickListener {
		private int index = 0;

		public TabMeunOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			commentPager.setCurrentItem(index);
		}
	}
}
