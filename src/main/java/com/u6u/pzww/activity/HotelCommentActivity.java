/*
 * Shows guest reviews for one hotel in three swipeable tabs (all, recommended, to improve), each a
 * paged list inside a ViewPager. The hotel comes from the launching intent. Each load runs a
 * GetCommentsTask that fetches one page of PAGE_SIZE rows for type 1, 2 or 3. On success it
 * refreshes the shared score header and the three tab counts, then fills that tab's list. Tab taps
 * call setCurrentItem, and page changes land in onPageSelected, which moves the cursor and calls
 * refreshCommentList. Each tab keeps its own page counter, first-load flag, load status and empty
 * view, and the empty view's tip retries from page 1.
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
import com.u6u.pzww.bo.GetHotData;
import com.u6u.pzww.service.SearchService;
import com.u6u.pzww.service.response.GetCommentsResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.DisplayUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.PageListView;
import com.u6u.pzww.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 住客点评 activity
 * 
 */
public class HotelCommentActivity extends BaseActivity {

	/**
	 * Rows asked for per request. A page that returns fewer rows than this is taken as the last
	 * one and turns load-more off.
	 */
	private static final int PAGE_SIZE = 10;

	private TextView scoreView;// 总体评分
	private TextView commentNumView;// 评论人数
	private TextView healthScoreView;// 卫生指数
	private TextView serviceScoreView;// 服务指数
	private TextView facilityScoreView;// 设施指数
	private TextView locationScoreView;// 位置指数

	/**
	 * Time in milliseconds of the last click accepted by onClick; clicks arriving less than 1000
	 * ms later are dropped.
	 */
	private long lastClickTime = 0;

	/**
	 * Per-tab load states. refreshCommentList starts a first-page load only from NOT_LOAD.
	 * onPostExecute sets LOADED whatever the outcome, so a tab is never loaded again automatically
	 * after its first attempt.
	 */
	private final int NOT_LOAD = 0x00;// 未加载
	private final int LOADING = 0x01;// 正在加载
	private final int LOADED = 0x02;// 已经加载

	private ViewPager commentPager = null;// 评论列表ViewPager
	private ImageView menuCursor = null;// 评论分类菜单光标
	/**
	 * A third of the screen width in pixels, used both as the cursor's width and as the step
	 * between tab positions; a 1080 px screen gives 360, so the third tab's cursor sits at x =
	 * 720.
	 */
	private int cursorOffset = 0;// 光标偏移量
	/**
	 * Index of the selected pager page, 0 to 2. It is the start of the next cursor animation and
	 * picks the tab that refreshCommentList loads.
	 */
	private int cursorCurrentIndex = 0;// 当前页标
	private TextView totalLabelView = null;// 评论总数标签
	private TextView recommendNumView;// 推荐评论数量
	private TextView recommendLabelView = null;// 推荐评论标签
	private TextView totalNumView;// 评论总数
	private TextView enhanceLabelView = null;// 待加强评论标签
	private TextView enhanceNumView;// 待加强评论数量

	private PageListView totalListView = null;// 评论列表视图
	private CommentListAdapter totalListAdapter = null;// 评论列表适配器
	private List<GetCommentData.VisitorCommentInfo> totalList = new ArrayList<GetCommentData.VisitorCommentInfo>();// 评论列表
	/**
	 * One-based number of the page last requested for the all tab. onLoadMore raises it before
	 * sending, and a failed load-more lowers it again.
	 */
	private int totalListCurrentPage = 1;// 当前页码
	private RelativeLayout totalEmptyLayout = null;// 适配器空数据提示
	/**
	 * Stays true until a page with rows arrives. While true, an empty or failed result shows the
	 * empty layout instead of the list; once false, errors leave the rows already shown in place.
	 */
	private boolean isTotalFirstLoad = true;// 是不是首次加载
	private int totalListStatus = NOT_LOAD;// 列表加载状态

	private PageListView recommendListView = null;// 推荐列表视图
	private CommentListAdapter recommendListAdapter = null;// 推荐列表适配器
	private List<GetCommentData.VisitorCommentInfo> recommendList = new ArrayList<GetCommentData.VisitorCommentInfo>();// 推荐列表
	private int recommendListCurrentPage = 1;// 当前页码
	private RelativeLayout recommendEmptyLayout = null;// 适配器空数据提示
	private boolean isRecommendFirstLoad = true;// 是不是首次加载
	private int recommendListStatus = NOT_LOAD;// 列表加载状态

	private PageListView enhanceListView = null;// 待加强列表视图
	private CommentListAdapter enhanceListAdapter = null;// 待加强列表适配器
	private List<GetCommentData.VisitorCommentInfo> enhanceList = new ArrayList<GetCommentData.VisitorCommentInfo>();// 待加强列表
	private int enhanceListCurrentPage = 1;// 当前页码
	private RelativeLayout enhanceEmptyLayout = null;// 适配器空数据提示
	private boolean isEnhanceFirstLoad = true;// 是不是首次加载
	private int enhanceListStatus = NOT_LOAD;// 列表加载状态

	/**
	 * Read from the "hotel" intent extra. doInBackground reads its hotelId and houseId, so it must
	 * be present before any load starts.
	 */
	private GetHotData hotel = null;// 酒店信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "HotelCommentActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_comment);

		hotel = (GetHotData) this.getIntent().getSerializableExtra("hotel");

		initTitleBar();// 初始化标头
		initBasicInfo();// 初始化基础信息
		// Runs last because it starts the first request through refreshCommentList, and the result
		// handler writes to views found both by initBasicInfo and by the tab bar setup.
		initTabMenuBar();// 初始化分类菜单
	}

	@Override
	protected void onResume() {
		// The same page name goes to onPageStart here and onPageEnd in onPause so the statistics
		// service can pair the two calls.
		StatService.onPageStart(this, "住客点评");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "住客点评");
		super.onPause();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topBar = (TopMenuBar) this.findViewById(R.id.top_title_bar);

		topBar.setTitle("住客点评");

		Button titleLeftButton = topBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		// setCompoundDrawables draws a drawable within its own bounds, so they are set to the
		// intrinsic size first, or the icon would not show.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		// Back clicks are routed to this activity's onClick, where they pass through the 1000 ms
		// debounce.
		titleLeftButton.setOnClickListener(this);

		topBar.hideRightButton();
	}

	/**
	 * 初始化基础信息
	 */
	private void initBasicInfo() {
		scoreView = (TextView) this.findViewById(R.id.score);
		commentNumView = (TextView) this.findViewById(R.id.comment_num);
		healthScoreView = (TextView) this.findViewById(R.id.health_score);
		serviceScoreView = (TextView) this.findViewById(R.id.service_score);
		facilityScoreView = (TextView) this.findViewById(R.id.facility_score);
		locationScoreView = (TextView) this.findViewById(R.id.location_score);
	}

	/**
	 * 更新基础信息
	 */
	private void updateBasicInfo(GetCommentData.HotelCommentInfo basicInfo) {
		// Called on every successful response of any tab type, so the header and all three counts
		// show the latest response's figures; a points value of 4.5 shows as "4.5分". The count
		// views come from initTabMenuBar.
		scoreView.setText(basicInfo.points + "分");// 总体评分
		commentNumView.setText(basicInfo.commentPeople + "人已评价");// 评论人数
		healthScoreView.setText("卫生" + basicInfo.health);// 卫生指数
		serviceScoreView.setText("服务" + basicInfo.server);// 服务
		facilityScoreView.setText("设施" + basicInfo.tools);// 设施
		locationScoreView.setText("位置" + basicInfo.address);// 位置
		totalNumView.setText(basicInfo.allNums + "条");// 全部数量
		recommendNumView.setText(basicInfo.goodNums + "条");// 推荐数量
		enhanceNumView.setText(basicInfo.nomalNums + "条");// 待加强数量
	}

	/**
	 * 初始化分类菜单
	 */
	private void initTabMenuBar() {
		LinearLayout totalLayout = (LinearLayout) this.findViewById(R.id.total_layout);
		// The number given is the pager page this tab shows; 0, 1 and 2 match the order pages are
		// added below.
		totalLayout.setOnClickListener(new TabMeunOnClickListener(0));
		totalLabelView = (TextView) this.findViewById(R.id.total_label);
		totalNumView = (TextView) this.findViewById(R.id.total);

		LinearLayout recommendLayout = (LinearLayout) this.findViewById(R.id.recommend_layout);
		recommendLayout.setOnClickListener(new TabMeunOnClickListener(1));
		recommendLabelView = (TextView) this.findViewById(R.id.recommed_label);
		recommendNumView = (TextView) this.findViewById(R.id.recommend);

		LinearLayout enhanceLayout = (LinearLayout) this.findViewById(R.id.enhance_layout);
		enhanceLayout.setOnClickListener(new TabMeunOnClickListener(2));
		enhanceLabelView = (TextView) this.findViewById(R.id.enhance_label);
		enhanceNumView = (TextView) this.findViewById(R.id.enhance);

		// 设置光标位置
		int screenWidth = DisplayUtils.getScreenWidth(this);
		// Integer division, so up to two pixels are dropped; a 1081 px screen still gives 360.
		cursorOffset = screenWidth / 3;

		menuCursor = (ImageView) this.findViewById(R.id.tab_menu_cursor);
		ViewGroup.LayoutParams params = menuCursor.getLayoutParams();
		params.width = cursorOffset;
		menuCursor.setLayoutParams(params);

		commentPager = (ViewPager) this.findViewById(R.id.comment_view_pager);

		// The order of the pages must match the tab indices 0, 1 and 2 passed to
		// TabMeunOnClickListener, and the mapping used in refreshCommentList.
		List<View> viewList = new ArrayList<View>();
		viewList.add(this.getTotalView());
		viewList.add(this.getRecommendView());
		viewList.add(this.getEnhanceView());

		CommonPagerAdapter commentListPageAdapter = new CommonPagerAdapter(viewList);

		commentPager.setAdapter(commentListPageAdapter);
		commentPager.setOnPageChangeListener(new CommentOnPageChangeListener());
		// refreshCommentList is called explicitly below: with cursorCurrentIndex 0 and the all tab
		// NOT_LOAD, it requests page 1 of type 1.
		commentPager.setCurrentItem(0);

		// 加载列表数据
		this.refreshCommentList();
	}

	/**
	 * 构造点评总数视图
	 */
	private View getTotalView() {
		// Builds pager page 0 for type 1. The two other builders wire the same layout in the same
		// way to their own fields and type codes.
		LinearLayout contentView = (LinearLayout) this.getLayoutInflater()
				.inflate(R.layout.view_comment_list, null);

		totalEmptyLayout = (RelativeLayout) contentView.findViewById(R.id.empty_layout);
		View emptyTip = totalEmptyLayout.findViewById(R.id.empty_tip);
		// The empty tip acts as a retry: it swaps the list back into view and asks again for page
		// 1 of this tab.
		emptyTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalEmptyLayout.setVisibility(View.GONE);
				totalListView.setVisibility(View.VISIBLE);
				totalListCurrentPage = 1;// 当前页码
				new GetCommentsTask(totalListCurrentPage, 1).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		totalListView = (PageListView) contentView.findViewById(R.id.comment_list_id);
		// Both pull actions start off; load-more is switched on only after a full page arrives in
		// setTotalCommentResult.
		totalListView.setPullRefreshEnable(false);
		totalListView.setPullLoadEnable(false);
		totalListAdapter = new CommentListAdapter(HotelCommentActivity.this, totalList);
		totalListView.setPageListViewListener(new PageListView.PageListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The counter moves before the request. If the request fails, onPostExecute lowers
				// it again: page 2 failing returns it to 1, so the next load-more asks for page 2
				// again.
				totalListCurrentPage = totalListCurrentPage + 1;// 设置选中页面为下一页
				new GetCommentsTask(totalListCurrentPage, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		totalListView.setAdapter(totalListAdapter);

		return contentView;
	}

	/**
	 * 构造推荐评论视图
	 */
	private View getRecommendView() {
		// Builds pager page 1, loading type 2 into the recommended fields, with the same retry and
		// load-more wiring as the all tab.
		LinearLayout contentView = (LinearLayout) this.getLayoutInflater()
				.inflate(R.layout.view_comment_list, null);

		recommendEmptyLayout = (RelativeLayout) contentView.findViewById(R.id.empty_layout);
		View emptyTip = recommendEmptyLayout.findViewById(R.id.empty_tip);
		emptyTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recommendEmptyLayout.setVisibility(View.GONE);
				recommendListView.setVisibility(View.VISIBLE);
				recommendListCurrentPage = 1;// 当前页码
				new GetCommentsTask(recommendListCurrentPage, 2).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		recommendListView = (PageListView) contentView.findViewById(R.id.comment_list_id);
		recommendListView.setPullRefreshEnable(false);
		recommendListView.setPullLoadEnable(false);
		recommendListAdapter = new CommentListAdapter(HotelCommentActivity.this, recommendList);
		recommendListView.setPageListViewListener(new PageListView.PageListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				recommendListCurrentPage = recommendListCurrentPage + 1;// 设置选中页面为下一页
				new GetCommentsTask(recommendListCurrentPage, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		recommendListView.setAdapter(recommendListAdapter);

		return contentView;
	}

	/**
	 * 构造待加强评论视图
	 */
	private View getEnhanceView() {
		// Builds pager page 2, loading type 3 into the to-improve fields, with the same retry and
		// load-more wiring as the all tab.
		LinearLayout contentView = (LinearLayout) this.getLayoutInflater()
				.inflate(R.layout.view_comment_list, null);

		enhanceEmptyLayout = (RelativeLayout) contentView.findViewById(R.id.empty_layout);
		View emptyTip = enhanceEmptyLayout.findViewById(R.id.empty_tip);
		emptyTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enhanceEmptyLayout.setVisibility(View.GONE);
				enhanceListView.setVisibility(View.VISIBLE);
				enhanceListCurrentPage = 1;// 当前页码
				new GetCommentsTask(enhanceListCurrentPage, 3).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		enhanceListView = (PageListView) contentView.findViewById(R.id.comment_list_id);
		enhanceListView.setPullRefreshEnable(false);
		enhanceListView.setPullLoadEnable(false);
		enhanceListAdapter = new CommentListAdapter(HotelCommentActivity.this, enhanceList);
		enhanceListView.setPageListViewListener(new PageListView.PageListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				enhanceListCurrentPage = enhanceListCurrentPage + 1;// 设置选中页面为下一页
				new GetCommentsTask(enhanceListCurrentPage, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		enhanceListView.setAdapter(enhanceListAdapter);

		return contentView;
	}

	/**
	 * 加载当前要显示的列表页数据
	 */
	private void refreshCommentList() {
		// 加载列表数据
		if (cursorCurrentIndex == 0 && totalListStatus == NOT_LOAD) {
			// Only the branch for the selected page can run, and only while that tab is NOT_LOAD.
			// Page index 0, 1 or 2 maps to request type 1, 2 or 3. The first swipe to page 1 loads
			// type 2 page 1; swiping back to page 0 does nothing, since its status has left
			// NOT_LOAD.
			totalListCurrentPage = 1;// 当前页码
			new GetCommentsTask(totalListCurrentPage, 1).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (cursorCurrentIndex == 1 && recommendListStatus == NOT_LOAD) {
			recommendListCurrentPage = 1;// 当前页码
			new GetCommentsTask(recommendListCurrentPage, 2).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (cursorCurrentIndex == 2 && enhanceListStatus == NOT_LOAD) {
			enhanceListCurrentPage = 1;// 当前页码
			new GetCommentsTask(enhanceListCurrentPage, 3).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onClick(View v) {
		// Debounce: a click 400 ms after the last accepted one returns here without acting.
		if ((System.currentTimeMillis() - this.lastClickTime) < 1000) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		}
	}

	/**
	 * 加载列表页错误提示
	 */
	private void setCommentErrorResult(int type) {
		// Shows a tab's empty layout only before that tab's first non-empty page, so a failed
		// load-more keeps the rows already listed. A type outside 1 to 3 does nothing.
		if (type == 1 && this.isTotalFirstLoad) {
			totalEmptyLayout.setVisibility(View.VISIBLE);
			totalListView.setVisibility(View.GONE);
		} else if (type == 2 && this.isRecommendFirstLoad) {
			recommendEmptyLayout.setVisibility(View.VISIBLE);
			recommendListView.setVisibility(View.GONE);
		} else if (type == 3 && this.isEnhanceFirstLoad) {
			enhanceEmptyLayout.setVisibility(View.VISIBLE);
			enhanceListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置全部评论数据
	 */
	private void setTotalCommentResult(GetCommentsResult result, int page) {
		// A null or empty list turns load-more off. The empty layout appears only if no rows have
		// ever arrived, so an empty later page simply ends paging. result.data is read without a
		// null check.
		if (result.data.list == null || result.data.list.size() == 0) {
			totalListView.setPullLoadEnable(false);
			if (this.isTotalFirstLoad) {
				totalEmptyLayout.setVisibility(View.VISIBLE);
				totalListView.setVisibility(View.GONE);
			}
		} else {
			this.isTotalFirstLoad = false;
			totalEmptyLayout.setVisibility(View.GONE);
			totalListView.setVisibility(View.VISIBLE);
			// Page 1 replaces what is listed, which matters when the empty tip retries; later
			// pages append.
			if (page == 1) {
				totalList.clear();// 清除原有评论数据
			}
			// A short page is the last one: 7 rows, less than 10, turns load-more off. Exactly 10
			// keeps it on, and if the next page then comes back empty, the branch above turns it
			// off.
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
	 * 设置推荐评论数据
	 */
	private void setRecommendCommentResult(GetCommentsResult result, int page) {
		// Same rules as setTotalCommentResult, applied to the recommended tab's list, flag and
		// views.
		if (result.data.list == null || result.data.list.size() == 0) {
			recommendListView.setPullLoadEnable(false);
			if (this.isRecommendFirstLoad) {
				recommendEmptyLayout.setVisibility(View.VISIBLE);
				recommendListView.setVisibility(View.GONE);
			}
		} else {
			this.isRecommendFirstLoad = false;
			recommendEmptyLayout.setVisibility(View.GONE);
			recommendListView.setVisibility(View.VISIBLE);
			if (page == 1) {
				recommendList.clear();// 清除原有评论数据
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
	 * 设置待加强评论数据
	 */
	private void setEnhanceCommentResult(GetCommentsResult result, int page) {
		// Same rules as setTotalCommentResult, applied to the to-improve tab's list, flag and
		// views.
		if (result.data.list == null || result.data.list.size() == 0) {
			enhanceListView.setPullLoadEnable(false);
			if (this.isEnhanceFirstLoad) {
				enhanceEmptyLayout.setVisibility(View.VISIBLE);
				enhanceListView.setVisibility(View.GONE);
			}
		} else {
			this.isEnhanceFirstLoad = false;
			enhanceEmptyLayout.setVisibility(View.GONE);
			enhanceListView.setVisibility(View.VISIBLE);
			if (page == 1) {
				enhanceList.clear();// 清除原有评论数据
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

	/**
	 * 评论列表ViewPager页滑动监听
	 * 
	 */
	public class CommentOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Green marks the selected tab's label and the others return to the common font color.
			// Any index other than 0 or 1 is treated as page 2.
			if (index == 0) {
				totalLabelView.setTextColor(getResources().getColor(R.color.green_color));
				recommendLabelView.setTextColor(getResources().getColor(R.color.common_font_color));
				enhanceLabelView.setTextColor(getResources().getColor(R.color.common_font_color));
			} else if (index == 1) {
				totalLabelView
						.setTextColor(getResources().getColor(R.color.common_font_color));
				recommendLabelView
						.setTextColor(getResources().getColor(R.color.green_color));
				enhanceLabelView
						.setTextColor(getResources().getColor(R.color.common_font_color));
			} else {
				totalLabelView
						.setTextColor(getResources().getColor(R.color.common_font_color));
				recommendLabelView
						.setTextColor(getResources().getColor(R.color.common_font_color));
				enhanceLabelView
						.setTextColor(getResources().getColor(R.color.green_color));
			}

			// Slides from the old tab position to the new one: going from 0 to 2 with an offset of
			// 360 moves x from 0 to 720. cursorCurrentIndex must be read here before it is updated
			// just below.
			Animation animation = new TranslateAnimation(cursorCurrentIndex * cursorOffset,
					index * cursorOffset, 0, 0);
			cursorCurrentIndex = index;
			// A TranslateAnimation leaves the view's layout where it was, so fillAfter keeps the
			// cursor drawn at the end position. Each later animation starts from
			// cursorCurrentIndex times the offset, which matches that drawn position.
			animation.setFillAfter(true);
			animation.setDuration(300);
			menuCursor.startAnimation(animation);

			// 加载列表数据
			refreshCommentList();
		}
	}

	/**
	 * 评论分页菜单点击监听
	 * 
	 */
	class TabMeunOnClickListener implements View.OnClickListener {
		private int index = 0;

		public TabMeunOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// Tap and swipe share one path: changing the page makes the ViewPager call
			// onPageSelected, which does the recoloring, the cursor move and the loading.
			commentPager.setCurrentItem(index);
		}
	}

	/**
	 * 获取评论列表
	 */
	class GetCommentsTask extends AsyncTask<Void, Void, GetCommentsResult> {

		/**
		 * One-based page to fetch. Page 1 also shows a blocking progress dialog.
		 */
		private int page;
		/**
		 * The type is one of 1 (all), 2 (recommended) or 3 (to improve). It selects both the
		 * server query and the list that receives the rows.
		 */
		// 1=全部 ，2=房客推荐，3=待加强
		private int type;
		// 网络可用
		private boolean isNetworkAvailable = false;
		/**
		 * Set only for page-1 loads; load-more requests leave it null.
		 */
		private CustomProgressDialog dialog = null;

		public GetCommentsTask(int page, int type) {
			this.page = page;
			this.type = type;
		}

		@Override
		protected void onCancelled() {
			// Dismisses the dialog if it is still showing and the base class's isValidContext
			// check on context passes. onPostExecute also calls this method to close the dialog
			// after a normal finish.
			if (dialog != null && HotelCommentActivity.this.isValidContext(context)
					&& dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (page == 1 && HotelCommentActivity.this.isValidContext(context)) {
				dialog = CustomProgressDialog.show(HotelCommentActivity.this.context, "加载中...",
						true, null);
				// The user may dismiss the dialog; doing so does not stop the request.
				dialog.setCancelable(true);
			}

			// Marked LOADING on the UI thread before the background call, so swiping away and back
			// during a first load does not start a second one from refreshCommentList.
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
			// Without a network no request is made and the result stays null. The flag lets
			// onPostExecute tell this case apart from a request that returned nothing.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				// Asks for one page of PAGE_SIZE rows of the given review type for this hotel and
				// house.
				result = SearchService.getSingleton().getComments(hotel.hotelId, hotel.houseId,
						type, page, PAGE_SIZE);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetCommentsResult result) {
			// Reuses onCancelled to close the page-1 progress dialog before the result is handled.
			this.onCancelled();

			// The status becomes LOADED on every outcome, including no network and error
			// responses.
			// A failed load-more gives back its page, so the next try asks for it again.
			boolean failedLoadMore = (result == null || result.status != 1) && page > 1;
			if (type == 1) {
				totalListStatus = LOADED;
				// Ends the list's load-more state on every outcome, so the footer is not left
				// spinning after a failure.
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

			// The checks run in order: no network, then a null result, then a status other than 1,
			// each with its own tip message. All three end in setCommentErrorResult, so only a
			// first load swaps in the empty layout.
			if (!isNetworkAvailable) {
				HotelCommentActivity.this
						.showTipMsg(HotelCommentActivity.this.getString(R.string.no_network_tip));
				HotelCommentActivity.this.setCommentErrorResult(type);
			} else if (result == null) {
				HotelCommentActivity.this
						.showTipMsg(HotelCommentActivity.this
								.getString(R.string.request_return_exception_tip));
				HotelCommentActivity.this.setCommentErrorResult(type);
			} else if (result.status != 1) {
				HotelCommentActivity.this.showTipMsg(result.msg);
				HotelCommentActivity.this.setCommentErrorResult(type);
			} else {
				// On success the shared header and all tab counts update first, then the rows go
				// to the list picked by type.
				HotelCommentActivity.this.updateBasicInfo(result.data.base);

				if (type == 1) {
					HotelCommentActivity.this.setTotalCommentResult(result, page);
				} else if (type == 2) {
					HotelCommentActivity.this.setRecommendCommentResult(result, page);
				} else {
					HotelCommentActivity.this.setEnhanceCommentResult(result, page);
				}
			}
		}
	}

}
