/*
 * Home screen that shows a promotional banner carousel and a list of hot hotels for the depot
 * chosen in the application, plus entry buttons to the other sections. onCreate wires the title
 * bar, hotel list and buttons, then calls refreshPage. refreshPage starts a hotel load on every
 * call and a banner load only while bannerLoadStatus is NOT_LOAD, and shows a pending upgrade
 * dialog once. GetBannerTask hands its list to initBannerView, which builds the pager and dots and
 * starts the auto-scroll runnable; page selection moves the disabled dot. GetHotTask switches
 * between the list and the empty layout, and isFirstLoad keeps an already shown list when a later
 * load fails.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.AbstractActivity;
import com.u6u.pzww.MainActivity;
import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.BannerPagerAdapter;
import com.u6u.pzww.adapter.HotelListAdapter;
import com.u6u.pzww.bo.GetBannerData;
import com.u6u.pzww.bo.GetHotData;
import com.u6u.pzww.service.IndexService;
import com.u6u.pzww.service.response.GetBannerResult;
import com.u6u.pzww.service.response.GetHotResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.DisplayUtils;
import com.u6u.pzww.utils.LogUtils;
import com.u6u.pzww.widget.CustomAlertDialog;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

import java.util.List;

/**
 * 首页活动类
 */
public class IndexActivity extends AbstractActivity {

	/**
	 * onActivityResult has a case for the depot change code only, so a result from the detail page
	 * is not acted on.
	 */
	private static final int FORWARD_TO_CHANGE_DEPOT_REQUEST_CODE = 1; 		//切换城市请求代码
	private static final int FORWARD_TO_DETAIL_REQUEST_CODE = 2;			//进入详细页面请求代码

	/**
	 * Banner states: onPreExecute sets LOADING, onPostExecute sets LOADED on status 1 and NOT_LOAD
	 * otherwise, and refreshPage reads the state to decide whether to load again.
	 */
	private final int NOT_LOAD = 0;		//Banner未加载
	private final int LOADING = 1;		//Banner正在加载
	private final int LOADED = 2;		//Banner已加载

	/**
	 * lastClickTime drives the 1000 ms click debounce in onClick; exitTime marks the start of the
	 * 2000 ms back-press window in onKeyDown.
	 */
	private long lastClickTime = 0;		//上一次点击时间
	private long exitTime = 0;			//双击退出
	private ScrollView scrollView = null;		//ScrollView容器
	private TopMenuBar topMenuBar = null;		//导航条

	//Banner Start
	private ViewPager bannerViewPager = null;		//广告页
	private BannerPagerAdapter bannerAdapter = null;		//广告页Adapter

	/**
	 * One dot per banner, indexed like the pages; the dot of the shown page is the only one left
	 * disabled.
	 */
	private ImageView[] bannerBottomDots = null;		//广告页底部圆点
	/**
	 * Shared by the dot logic and scrollBannerRunnable; onPageSelected keeps it equal to the
	 * pager's page.
	 */
	private int currentBannerIndex = 0;		//当前Banner索引
	// Banner load status，初始状态为未加载
	private int bannerLoadStatus = NOT_LOAD;
	/**
	 * Stays 0 until a non-empty banner list arrives; it bounds dot clicks, dot updates and the
	 * auto-scroll wrap.
	 */
	private int bannerSize = 0;		//Banner数量
	// Banner End

	private ListView hotelListView = null;		//酒店列表容器
	private HotelListAdapter hotelListAdapter = null;		//酒店列表Adapter
	private RelativeLayout emptyLayout = null;		//为空时显示
	/**
	 * Stays true until a load returns a non-empty list; while true a failed load swaps the list
	 * for the empty layout, afterwards a failure only shows a tip and keeps the old list.
	 */
	private boolean isFirstLoad = true;		//标志第一次发送请求

	/**
	 * 异步消息处理类
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	/**
	 * Banner底部圆点点击事件监听器
	 */
	private View.OnClickListener bannerDotClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer index set in initBannerBottomDots; it is turned back into a
			// page number and range-checked before use.
			int position = Integer.valueOf(v.getTag().toString());
			if (position >= 0 && position < bannerSize) {
				bannerViewPager.setCurrentItem(position);
			}
		}
	};

	/**
	 * Banner自动滚动功能代码段
	 */
	private Runnable scrollBannerRunnable = new Runnable() {

		@Override
		public void run() {
			// Wraps to the first page: with 3 banners, index 2 gives 3, which is not below
			// bannerSize, so position becomes 0.
			int position = currentBannerIndex + 1;
			if (position >= bannerSize) {
				position = 0;
			}
			LogUtils.debug(tag, "scrollBannerRunnable====>" + position + "，" + "time====>" + System.currentTimeMillis());
			// Changing the page fires onPageSelected, which updates currentBannerIndex, so the
			// next run advances from the new page.
			bannerViewPager.setCurrentItem(position);
			// Re-posts itself every 5 seconds until onDestroy removes its callbacks; each call to
			// initBannerView posts another copy.
			handler.postDelayed(this, 5 * 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// tag is set before the first log call and before super.onCreate, so both already see it.
		this.tag = "IndexActivity";
		LogUtils.debug(tag, "onCreate(Bundle savedInstanceState)====>");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// The title bar and hotel list views must exist before refreshPage, which writes the left
		// button text and whose GetHotTask touches emptyLayout, hotelListView and
		// hotelListAdapter.
		initTitleBar();
		initHotelList();
		findViewById(R.id.pin_btn_layout).setOnClickListener(this);
		findViewById(R.id.pin_ticket_btn_layout).setOnClickListener(this);
		findViewById(R.id.pin_restaurant_btn_layout).setOnClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// scrollView is assigned before the load starts because GetHotTask later posts a scroll on
		// it.
		refreshPage();
	}

	@Override
	protected void onResume() {
		LogUtils.debug(tag, "伙拼模块主界面onResume方法被唤起");
		super.onResume();
		StatService.onPageStart(this, "伙拼模块主界面");
	}

	@Override
	protected void onPause() {
		LogUtils.debug(tag, "伙拼模块主界面onPause方法被唤起");
		super.onPause();
		StatService.onPageEnd(this, "伙拼模块主界面");
	}

	@Override
	protected void onDestroy() {
		// removeCallbacks drops every pending copy of the runnable, so none runs against the pager
		// after the activity is gone.
		handler.removeCallbacks(scrollBannerRunnable);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a depot change the title shows the new depot name, and a broadcast with this
		// action tells any registered receiver to reload its data.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FORWARD_TO_CHANGE_DEPOT_REQUEST_CODE:
				//更新标题栏仓库名称
				topMenuBar.getLeftButton().setText(((PzwwApplication) getApplication()).getDepotName());
				
				//发送广播通知，更新伙拼模块数据
				Intent intent = new Intent();
				intent.setAction("com.u6u.pzww.UPDATE_PIN_DEPOT_ACTION");
				sendBroadcast(intent);
				break;
			}
		}
	}

	@Override
	protected void refreshPage() {
		//显示仓库名称
		topMenuBar.getLeftButton().setText(((PzwwApplication) getApplication()).getDepotName());
		//初始化酒店列表数据
		new GetHotTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		// A banner load is issued only while none has succeeded or is running (a failed one is
		// NOT_LOAD again); a LOADING or LOADED status skips it, so a refresh never adds a second.
		if (bannerLoadStatus == NOT_LOAD) {
			//初始化Banner数据
			new GetBannerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		//应用版本更新对话框
		PzwwApplication app = (PzwwApplication) getApplication();
		// The flag is cleared right away, so the upgrade dialog appears once per time the
		// application sets it.
		if (app.isSplashChecked()) {
			app.setSplashChecked(false);
			final CustomAlertDialog dialog = new CustomAlertDialog(this);
			dialog.setTitle(app.getVersionName() + "更新提示");
			dialog.setMessage(app.getUpgradeInfo());
			// With enforce 1 the dialog cannot be cancelled and its only button starts the upgrade
			// service without dismissing, so the dialog stays on screen; otherwise confirm
			// dismisses and starts the service, and cancel only dismisses.
			if (app.getEnforce() == 1) {
				//强制更新
				dialog.setCancelable(false);
				dialog.setButton(R.string.alert_confirm_button_text, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// setPackage limits the service intent to this application's own package.
						Intent serviceIntent = new Intent(
								"com.u6u.pzww.service.AppUpgradeService").setPackage(getPackageName());
						startService(serviceIntent);
					}
				});
			} else {
				dialog.setButton(R.string.alert_confirm_button_text, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent serviceIntent = new Intent(
								"com.u6u.pzww.service.AppUpgradeService").setPackage(getPackageName());
						startService(serviceIntent);
					}
				}, R.string.alert_cancel_button_text, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		}
	}
	
	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("首页");
		topMenuBar.hideRightButton();
		// refreshPage replaces this text with the depot name held by the application.
		topMenuBar.getLeftButton().setText("成都");
		topMenuBar.getLeftButton().setOnClickListener(this);
	}
	
	/**
	 * 初始化广告页
	 */
	private void initBannerView(List<GetBannerData> bannerList) {
		// With a null or empty list only the pager field is set: views keep their layout
		// visibility and no auto-scroll is posted.
		bannerViewPager = (ViewPager) findViewById(R.id.banner_view_pager);
		if (bannerList != null && bannerList.size() > 0) {
			// Banner不为空
			bannerSize = bannerList.size();
			bannerViewPager.setVisibility(View.VISIBLE);
			findViewById(R.id.empty_banner).setVisibility(View.GONE);
			bannerAdapter = new BannerPagerAdapter(this, bannerList);
			bannerViewPager.setAdapter(bannerAdapter);
			bannerViewPager.setOnPageChangeListener(new BannerOnPageChangeListener());
			// Dots are built after bannerSize is set, since their count and array size come from
			// it.
			initBannerBottomDots();
			//Banner自动滚动功能
			handler.postDelayed(scrollBannerRunnable, 5 * 1000);
		}
	}

	/**
	 * Banner滚动指示点，默认选中第一个
	 */
	private void initBannerBottomDots() {
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
		// Each dot carries its index as tag for the click listener, with 5 dp converted to pixels
		// as padding.
		bannerBottomDots = new ImageView[bannerSize];
		for (int i = 0; i < bannerSize; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			imageView.setLayoutParams(params);
			imageView.setOnClickListener(bannerDotClickListener);
			int padding = DisplayUtils.dip2px(context, 5.0F);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setImageResource(R.drawable.selector_pager_dot);
			imageView.setTag(i);
			imageView.setClickable(true);
			bannerBottomDots[i] = imageView;
			dotLayout.addView(imageView);
		}
		// The first dot starts disabled to match the pager, which shows page 0 after setAdapter.
		currentBannerIndex = 0;
		bannerBottomDots[currentBannerIndex].setEnabled(false);
	}

	/**
	 * 设置Banner滚动指示点，当前显示为不可点击状态
	 */
	private void setBannerCurrentBottomDot(int position) {
		// Out-of-range and unchanged pages are ignored; otherwise, e.g. going from page 0 to 2,
		// dot 2 is disabled, dot 0 re-enabled and the index becomes 2.
		if (position < 0 || position >= bannerSize || currentBannerIndex == position) {
			return;
		}
		bannerBottomDots[position].setEnabled(false);
		bannerBottomDots[currentBannerIndex].setEnabled(true);

		currentBannerIndex = position;
	}
	
	private void initHotelList() {
		// Tapping the empty tip goes through onClick to refreshPage, so it retries the load.
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		emptyLayout.findViewById(R.id.empty_tip).setOnClickListener(this);
		hotelListView = (ListView) findViewById(R.id.hotel_list_id);
		hotelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's GetHotData goes to the detail page as the serialized "hotel"
				// extra.
				GetHotData hotelInfo = (GetHotData) hotelListView.getItemAtPosition(position);
				Intent intent = new Intent(context, HotelDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("hotel", hotelInfo);
				intent.putExtras(bundle);
				startActivityForResult(intent, FORWARD_TO_DETAIL_REQUEST_CODE);
			}
		});
		// The adapter starts without data; GetHotTask fills it with setList.
		hotelListAdapter = new HotelListAdapter(this, null, false);
		hotelListView.setAdapter(hotelListAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// A back press outside a 2-second window only shows a tip; a second press within
			// 2000 ms kills the process.
			if (System.currentTimeMillis() - exitTime > 2000) {
				CommonUtils.showTipMsg(this, "再按一次退出拼着玩");
				exitTime = System.currentTimeMillis();
			} else {
				// 结束进程退出应用
				try {
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Back is always consumed here, so the default back handling never finishes this
			// activity.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks within 1000 ms of the last accepted click are dropped, for every button handled
		// below.
		if (System.currentTimeMillis() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.title_btn_left:
			Intent intent = new Intent(context, ChangeDepotActivity.class);
			startActivityForResult(intent, FORWARD_TO_CHANGE_DEPOT_REQUEST_CODE);
			break;
		case R.id.empty_tip:
			refreshPage();
			break;
		case R.id.pin_btn_layout:
			// The pin button switches a tab in MainActivity through its static instance instead of
			// starting an activity.
			MainActivity.getInstance().selectTab(R.id.main_tab_pin_menu);
			break;
		case R.id.pin_ticket_btn_layout:
			intent = new Intent(context, PinTicketActivity.class);
			startActivity(intent);
			break;
		case R.id.pin_restaurant_btn_layout:
			intent = new Intent(context, PinRestaurantActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Banner页切换监听器
	 */
	private class BannerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int index) {
			// Only selection matters; the scroll callbacks above do nothing.
			setBannerCurrentBottomDot(index);
		}
		
	}
	
	/**
	 * 获取Banner异步线程类
	 */
	class GetBannerTask extends AsyncTask<Void, Void, GetBannerResult> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
		 * the UI thread.
		 */
		private boolean isNetworkAvailable = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the background work, so a refreshPage during the load
			// sees LOADING and starts no second banner task.
			bannerLoadStatus = LOADING;
		}

		@Override
		protected GetBannerResult doInBackground(Void... params) {
			GetBannerResult result = null;
			// Without network no request is made and the result stays null, which onPostExecute
			// treats as a failure.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = IndexService.getSingleton().getBanner();
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetBannerResult result) {
			List<GetBannerData> bannerList = null;
			// A failure goes back to NOT_LOAD, so the next refreshPage asks for the banners again.
			bannerLoadStatus = NOT_LOAD;
			
			if (isNetworkAvailable) {
				if (result != null) {
					// Only status 1 marks success.
					if (result.status == 1) {
						// 获取Banner成功
						bannerLoadStatus = LOADED;
						bannerList = result.data;
					}
				}
			}
			// Called on failure too; with a null list initBannerView changes nothing visible.
			initBannerView(bannerList);
		}
	}

	/**
	 * 初始化酒店列表异步线程类
	 */
	class GetHotTask extends AsyncTask<Void, Void, GetHotResult> {

		private boolean isNetworkAvailable = false;
		/**
		 * Created in onPreExecute only for a valid context; onCancelled dismisses it and clears
		 * the field.
		 */
		private CustomProgressDialog dialog = null;

		@Override
		protected void onCancelled() {
			if (dialog != null && isValidContext(context)
					&& dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if (isValidContext(context)) {
				dialog = CustomProgressDialog.show(context, "加载中...", true, null);
			}
		}

		@Override
		protected GetHotResult doInBackground(Void... params) {
			GetHotResult result = null;
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = IndexService.getSingleton().getHot(
						((PzwwApplication) getApplication()).getDepotId());
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetHotResult result) {
			// onCancelled is reused here to dismiss the progress dialog before any result branch.
			onCancelled();
			// The three failure cases below (no network, null result, status other than 1) each
			// show a tip and switch to the empty layout only on the first load.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				if (isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
					hotelListView.setVisibility(View.GONE);
				}
				return;
			}
			if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
				if (isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
					hotelListView.setVisibility(View.GONE);
				}
				return;
			}
			if (result.status != 1) {
				showTipMsg(result.msg);
				if (isFirstLoad) {
					emptyLayout.setVisibility(View.VISIBLE);
					hotelListView.setVisibility(View.GONE);
				}
				return;
			}
			// A non-empty list fills the adapter, sizes the list, and posts a scroll to the top so
			// it runs after the current layout pass; an empty list shows the empty layout and
			// leaves isFirstLoad unchanged.
			if (result.data != null && result.data.size() != 0) {
				isFirstLoad = false;
				emptyLayout.setVisibility(View.GONE);
				hotelListView.setVisibility(View.VISIBLE);
				hotelListAdapter.setList(result.data);
				hotelListAdapter.notifyDataSetChanged();
				// 设置ListView高度
				CommonUtils.setListViewHeightBasedOnChildren(hotelListView);
				handler.post(new Runnable() {

					@Override
					public void run() {
						scrollView.smoothScrollTo(0, 0);
					}
				});
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				hotelListView.setVisibility(View.GONE);
			}
		}
	}
}
