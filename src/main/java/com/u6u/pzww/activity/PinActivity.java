/*
 * Shows a paged hotel list from SearchService for the current depot, narrowed by area, star, price
 * and sort order. It runs in two modes: with a "keyWords" extra it is a search-result screen with
 * a back button; without one it is the main screen with a depot switcher, a search button and a
 * location bar. Every load starts at PageListView (startRefresh or pull-to-load-more), whose
 * listener posts a GetSearchHotelsTask; that task reads the filter fields and currentPage, then
 * fills hotelList, toggles paging and switches between the list and emptyLayout. Filter popups
 * need searchParamsData, which GetSearchParamsTask fetches for the depot on the first filter tap.
 * A broadcast receiver reacts to location fixes and depot changes, and both reset and reload the
 * list.
 */
package com.u6u.pzww.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.AbstractActivity;
import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.AreaFilterConditionAdapter;
import com.u6u.pzww.adapter.HotelListAdapter;
import com.u6u.pzww.adapter.OrderConditionAdapter;
import com.u6u.pzww.adapter.PriceFilterConditionAdapter;
import com.u6u.pzww.adapter.StarFilterConditionAdapter;
import com.u6u.pzww.bo.GetHotData;
import com.u6u.pzww.bo.GetSearchParamsData;
import com.u6u.pzww.bo.LocationInfo;
import com.u6u.pzww.service.SearchService;
import com.u6u.pzww.service.response.GetHotResult;
import com.u6u.pzww.service.response.GetSearchParamsResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.LogUtils;
import com.u6u.pzww.widget.CustomPopupWindow;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.PageListView;
import com.u6u.pzww.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Main hotel list screen, or search-result screen when created with keywords; which mode applies
 * is decided once in onCreate from the intent.
 */
public class PinActivity extends AbstractActivity {

    /**
     * Time of the last click accepted by onClick; any click less than 1000 ms after it is ignored.
     */
    private long lastClickTime = 0;

    /**
     * Time of the first back press on the main screen; a second press within 2000 ms ends the
     * process.
     */
    private long exitTime = 0;

    private TopMenuBar topMenuBar = null;

    private LayoutInflater inflater = null;

    /**
     * Filter options for the current depot. It is null until GetSearchParamsTask succeeds and
     * again after changeDepot, and the popups are only built while it is non-null.
     */
    GetSearchParamsData searchParamsData = null;

    private TextView locationView;

    private TextView starView;

    private TextView priceView;

    private TextView orderView;

    /**
     * Selected filter ids sent with every search; an empty string means no filter and puts the
     * bar's default label back.
     */
    private String location = "";

    private String price = "";

    private String star = "";

    private String order = "";
    
    /**
     * Search keywords from the "keyWords" extra. Null selects main-screen mode (depot button,
     * location bar, double-back exit, location broadcast); non-null selects search-result mode and
     * is sent with each search.
     */
    private String key = null;

    /**
     * One-based page of the latest request: set to 1 by a refresh or a filter change, raised by
     * load-more.
     */
    private int currentPage = 1;
    
    /**
     * LOCATING while a locate request is outstanding; onClick starts a new one only from LOCATED.
     */
    private int locationStatus = LOCATED;
    
    private TextView currentLocationView;
    
    private RelativeLayout refreshCurrentLocationView;
    
    private static final int LOCATING = 0;
    
    private static final int LOCATED = 1;
    
    /**
     * Only FORWARD_TO_CHANGE_DEPOT_REQUEST_CODE is acted on in onActivityResult; the search and
     * detail codes only tag the launches.
     */
    private static final int FORWARD_TO_SEARCH_REQUEST_CODE = 1;
    
    private static final int FORWARD_TO_DETAIL_REQUEST_CODE = 2;
    
    private static final int FORWARD_TO_CHANGE_DEPOT_REQUEST_CODE = 3;
    
    /**
     * Rows asked for per page; a reply shorter than this ends paging.
     */
    private static final int PAGE_SIZE = 10;

    private PageListView hotelListView = null;

    private HotelListAdapter hotelListAdapter = null;

    /**
     * Rows of every page loaded so far. A page-1 reply clears it, later pages append, and the
     * adapter is handed this list.
     */
    private List<GetHotData> hotelList = new ArrayList<GetHotData>();

    private RelativeLayout emptyLayout = null;
    
    /**
     * isFirstLoad stays true until a page with rows arrives. While true, failures and empty
     * results show emptyLayout instead of the list.
     */
    private boolean isFirstLoad = true;

    /**
     * Its callback handles no messages; the handler serves only to post runnables, so the list
     * listener's work runs on the thread the activity was built on.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so it acts only while this activity
     * exists.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The location service reports back through this broadcast. The refresh icon (child 1
            // of the location bar), hidden when locating started, is shown again here. Only a
            // successful fix scrolls to the top and reloads the list. Either way locationStatus
            // returns to LOCATED, so a new locate can be started. The search-result screen has no
            // location bar and ignores it.
            if(action.equals("com.u6u.pzww.FINISH_LOCATION_ACTION") && key == null){
                refreshCurrentLocationView.getChildAt(1).setVisibility(View.VISIBLE);
                boolean isSuccess = intent.getBooleanExtra("success", false);
                LogUtils.debug(tag, "定位结果："+isSuccess);
                PzwwApplication app = (PzwwApplication) getApplication();
                if(isSuccess){
                    currentLocationView.setText(app.getCurrentLocation().getName());
                    hotelListView.setSelection(0);
                    hotelListView.startRefresh();
                }else{
                    if(app.getCurrentLocation() != null){
                        currentLocationView.setText(app.getCurrentLocation().getName());
                    }else{
                        currentLocationView.setText("获取当前位置失败");
                    }
                }
                locationStatus = LOCATED;
            }else if(action.equals("com.u6u.pzww.UPDATE_PIN_DEPOT_ACTION")){
                changeDepot();
            }
        }
        
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // tag is set first so the debug line below and the base class carry this screen's name.
        tag = "PinActivity";
        LogUtils.debug(tag, "onCreate(Bundle savedInstanceState)====>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        inflater = LayoutInflater.from(context);
        
        // key must be read before the init calls below, since each of them branches on it.
        if(getIntent().hasExtra("keyWords")){
            key = getIntent().getStringExtra("keyWords");
        }
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.u6u.pzww.FINISH_LOCATION_ACTION");
        intentFilter.addAction("com.u6u.pzww.UPDATE_PIN_DEPOT_ACTION");
        registerReceiver(broadcastReceiver, intentFilter);

        // initHotelList comes last because it starts the first load, whose task toggles the filter
        // views from initFilterBar; initLocationBar sets currentLocationView, which the receiver
        // uses.
        initTitleBar();

        initFilterBar();

        initLocationBar();

        initHotelList();
    }

    /**
     * 由于baidu mtj页面统计与跟踪的原因，写了如下代码
     */
    @Override
    protected void onResume() {
        LogUtils.debug(tag, "去拼模块主界面onResume方法被唤起");
        super.onResume();
        // The page name depends on the mode, so the main screen and each keyword's results are
        // counted as separate pages.
        StatService.onPageStart(this, key == null ? "去拼模块主界面" : "搜索结果界面："+key);
    }

    /**
     * 由于baidu mtj页面统计与跟踪的原因，写了如下代码
     */
    @Override
    protected void onPause() {
        LogUtils.debug(tag, "去拼模块主界面onPause方法被唤起");
        super.onPause();
        // Must pass the same name as onPageStart in onResume so the two calls pair up.
        StatService.onPageEnd(this, key == null ? "去拼模块主界面" : "搜索结果界面："+key);
    }
    
    /**
     * Only an OK result from the depot chooser does anything; results from search and detail are
     * ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(resultCode == Activity.RESULT_OK){
            switch(requestCode){
                case FORWARD_TO_CHANGE_DEPOT_REQUEST_CODE:
                    changeDepot();
                    break;
                default:
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * 初始化标题
     */
    @Override
    protected void initTitleBar() {
        // Main mode: the left button shows the depot name and opens ChangeDepotActivity, the right
        // one shows a search icon. Search mode: the left button is a back arrow and the right one
        // is hidden. Both left buttons reach onClick's title_btn_left case.
        topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
        if(key == null){
            topMenuBar.setTitle("去拼");
            topMenuBar.getLeftButton().setText(((PzwwApplication) getApplication()).getDepotName());
            topMenuBar.getLeftButton().setOnClickListener(this);
            Drawable drawable= getResources().getDrawable(R.drawable.selector_icon_top_search_btn);
            // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set
            // first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            topMenuBar.getRightButton().setCompoundDrawables(null, null, drawable, null);// 设置图片
            topMenuBar.getRightButton().setOnClickListener(this);
        }else{
            topMenuBar.setTitle("搜索结果");
            Drawable drawable= getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            topMenuBar.getLeftButton().setCompoundDrawables(drawable, null, null, null);// 设置图片
            topMenuBar.getLeftButton().setOnClickListener(this);
            topMenuBar.hideRightButton();
        }
    }

    /**
     * All four filter views route taps to onClick, which opens the matching popup.
     */
    private void initFilterBar() {
        locationView = (TextView) findViewById(R.id.filter_by_location);
        locationView.setOnClickListener(this);

        starView = (TextView) findViewById(R.id.filter_by_level);
        starView.setOnClickListener(this);

        priceView = (TextView) findViewById(R.id.filter_by_price);
        priceView.setOnClickListener(this);

        orderView = (TextView) findViewById(R.id.sort_by_field);
        orderView.setOnClickListener(this);
    }

    /**
     * 设置筛选条状态
     * 
     * @param isEnable
     *            true 有效 false 无效
     */
    private void setFilterBarStatus(boolean isEnable) {
        // Called with false when a search starts and with true when its reply is handled.
        locationView.setEnabled(isEnable);
        starView.setEnabled(isEnable);
        priceView.setEnabled(isEnable);
        orderView.setEnabled(isEnable);
    }
    
    /**
     * In search mode the bar and its divider are hidden and currentLocationView stays null; the
     * receiver's key == null check keeps it from being touched.
     */
    private void initLocationBar(){
        refreshCurrentLocationView = (RelativeLayout) findViewById(R.id.location_layout);
        
        if(key == null){
            refreshCurrentLocationView.setVisibility(View.VISIBLE);
            findViewById(R.id.location_bar_divider).setVisibility(View.VISIBLE);
            
            currentLocationView = (TextView) findViewById(R.id.current_location);
            refreshCurrentLocationView.setOnClickListener(this);
            PzwwApplication app = (PzwwApplication) getApplication();
            // The starting text comes from the application's cached location, or a failure message
            // if there is none yet.
            if(app.getCurrentLocation() != null){
                currentLocationView.setText(app.getCurrentLocation().getName());
            }else{
                currentLocationView.setText("获取当前位置失败");
            }
        }else{
            refreshCurrentLocationView.setVisibility(View.GONE);
            findViewById(R.id.location_bar_divider).setVisibility(View.GONE);
        }
    }

    /**
     * Pull-to-load-more starts off and is only turned on once a full page arrives. The adapter
     * starts without a list and gets hotelList through setList after the first rows come back.
     */
    private void initHotelList() {
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        emptyLayout.findViewById(R.id.empty_tip).setOnClickListener(this);

        hotelListView = (PageListView) findViewById(R.id.hotel_list_id);
        hotelListView.setPullLoadEnable(false);
        hotelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's data goes to the detail screen as the serializable "hotel"
                // extra.
                GetHotData hotelInfo = (GetHotData) hotelListView.getItemAtPosition(position);
                Intent intent = new Intent(context, HotelDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("hotel", hotelInfo);
                intent.putExtras(bundle);
                startActivityForResult(intent, FORWARD_TO_DETAIL_REQUEST_CODE);
            }
        });

        hotelListAdapter = new HotelListAdapter(this, null, true);
        hotelListView.setPageListViewListener(new PinListViewListener());
        hotelListView.setAdapter(hotelListAdapter);
        // Starts the first load through the listener's onRefresh.
        hotelListView.startRefresh();
    }

    /**
     * Both callbacks post to the handler instead of working inline, so the task starts after the
     * list view's own callback has returned.
     */
    public class PinListViewListener implements PageListView.PageListViewListener {
        @Override
        public void onRefresh() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Going back to page 1 makes the reply replace hotelList instead of appending
                    // to it.
                    currentPage = 1;
                    new GetSearchHotelsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }

        @Override
        public void onLoadMore() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // currentPage is raised before the task is made, and the task keeps it as
                    // its page. The request therefore asks for the next page, and a reply whose
                    // page is no longer currentPage (a refresh started meanwhile) is dropped.
                    // A failed load-more lowers it again, so the next try asks for that page.
                    currentPage++;
                    new GetSearchHotelsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }

    /**
     * Fetches one page of hotels with the current filters, key, depot and location, then updates
     * the list on the main thread.
     */
    class GetSearchHotelsTask extends AsyncTask<Void, Void, GetHotResult> {

        /**
         * Set in the background and read in onPostExecute to tell "no network" apart from a failed
         * request; when it is false no request is sent and the result is null.
         */
        private boolean isNetworkAvailable = false;

        /**
         * Captured when the task object is built, right after the posted runnable has set
         * currentPage.
         */
        private int page = currentPage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The filter bar is disabled while a search runs, so location, star, price and order
            // cannot change mid-request. It is enabled again in onPostExecute by any reply that
            // is not dropped, before its other early returns.
            setFilterBarStatus(false);
        }

        @Override
        protected GetHotResult doInBackground(Void... arg0) {
            GetHotResult getHotResult = null;
            isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
            if (isNetworkAvailable) {
                // Without a known location, 0.0 is sent for both coordinates.
                double lat = 0.0;
                double lon = 0.0;
                LocationInfo location = ((PzwwApplication) getApplication()).getCurrentLocation();
                if(location != null){
                    lat = location.getLat();
                    lon = location.getLon();
                }
                getHotResult = SearchService.getSingleton().getSearchHotels(((PzwwApplication) getApplication()).getDepotId(),
                        key, PinActivity.this.location, star, price, order, page, PAGE_SIZE, lat, lon);
            }
            return getHotResult;
        }

        @Override
        protected void onPostExecute(GetHotResult result) {
            // The reply to a load-more overtaken by a refresh is dropped; the refresh's own
            // reply stops the spinners and enables the filter bar.
            if (page != currentPage) {
                return;
            }
            setFilterBarStatus(true);
            // For example, a failed request for page 3 sets currentPage back to 2, so the next
            // load-more asks for 3 again; a failed page 1 stays at 1.
            if ((result == null || result.status != 1) && currentPage > 1) {
                currentPage--;
            }

            // Both spinners are stopped whichever of them started this request.
            hotelListView.stopLoadMore();
            hotelListView.stopRefresh();

            // In each failure branch rows already shown stay in place and only a tip appears; the
            // empty layout replaces the list only before any rows have arrived.
            if (!isNetworkAvailable) {
                showTipMsg(getString(R.string.no_network_tip));
                if(isFirstLoad){
                    emptyLayout.setVisibility(View.VISIBLE);
                    hotelListView.setVisibility(View.GONE);
                }
                return;
            }

            if (result == null) {
                showTipMsg(getString(R.string.request_return_exception_tip));
                if(isFirstLoad){
                    emptyLayout.setVisibility(View.VISIBLE);
                    hotelListView.setVisibility(View.GONE);
                }
                return;
            }

            if (result.status != 1) {
                showTipMsg(result.msg);
                if(isFirstLoad){
                    emptyLayout.setVisibility(View.VISIBLE);
                    hotelListView.setVisibility(View.GONE);
                }
                return;
            }

            // A page-1 reply replaces all rows, later pages are appended.
            if (currentPage == 1) {
                hotelList.clear();
            }

            // An empty reply turns paging off. For example, with exactly 20 results, pages 1 and 2
            // are full, page 3 returns none, paging stops and currentPage stays 3. Once rows have
            // been shown, an empty page-1 reply leaves the cleared list visible rather than the
            // empty layout.
            if(result.data != null && result.data.size() != 0){
                isFirstLoad = false;
                emptyLayout.setVisibility(View.GONE);
                hotelListView.setVisibility(View.VISIBLE);
                hotelList.addAll(result.data);
                // A page shorter than 10 rows is taken as the last one, so pull-to-load-more is
                // turned off. For example, 23 results arrive as pages of 10, 10 and 3, and loading
                // stops after the third.
                if (result.data.size() < PAGE_SIZE) {
                    hotelListView.setPullLoadEnable(false);
                } else {
                    hotelListView.setPullLoadEnable(true);
                }
                hotelListAdapter.setList(hotelList);
            }else{
                hotelListView.setPullLoadEnable(false);
                if(isFirstLoad){
                    emptyLayout.setVisibility(View.VISIBLE);
                    hotelListView.setVisibility(View.GONE);
                }
            }
            
            // Called after either branch so a cleared hotelList is also redrawn.
            hotelListAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Expects the adapter to be set already. For example, 9 rows of 40 px with a 1 px divider give
     * max 6 and a height of 6 * 40 + 5 * 1 = 245 px. measure(0, 0) passes UNSPECIFIED specs, so
     * each row reports its natural height.
     */
    private void setFilterListHeight(ListView list) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = list.getAdapter();
        int totalHeight = 0;
        // The popup list shows at most 6 rows. Its height is the measured height of the first
        // min(count, 6) items plus the divider height between them.
        int max = 6;
        if (listAdapter.getCount() <= max) {
            max = listAdapter.getCount();
        }
        for (int i = 0; i < max; i++) {
            // 计算子项View 的宽高
            View listItem = listAdapter.getView(i, null, list);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = totalHeight + (list.getDividerHeight() * (max - 1));
        list.setLayoutParams(params);
    }

    /**
     * Opens a popup listing the depot's areas; defaultKey, the current area id, is passed to the
     * adapter. Choosing a row stores its areaId, updates the label (default label for an empty
     * id), closes the popup and reloads from page 1.
     */
    private void initLocationFilterList(String defaultKey) {
        View custom = inflater.inflate(R.layout.view_filter_hotel_codition, null);
        final CustomPopupWindow dialog = new CustomPopupWindow(context, custom);

        final ListView listView = (ListView) custom.findViewById(R.id.filter_hotel_condition_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetSearchParamsData.AreaInfo areaInfo = (GetSearchParamsData.AreaInfo) listView.getItemAtPosition(position);
                location = areaInfo.areaId;
                if (!location.equals("")) {
                    locationView.setText(areaInfo.title);
                } else {
                    locationView.setText("位置");
                }
                dialog.dismiss();
                
                // isFirstLoad and currentPage are reset before startRefresh, and the list is made
                // visible so its refresh indicator shows; an empty result for the new filter then
                // brings back the empty layout.
                isFirstLoad = true;
                currentPage = 1;
                emptyLayout.setVisibility(View.GONE);
                hotelListView.setVisibility(View.VISIBLE);
                hotelListView.startRefresh();
            }

        });

        // searchParamsData is non-null here: onClick only calls this when it is set, and
        // GetSearchParamsTask sets it before calling.
        AreaFilterConditionAdapter adapter = new AreaFilterConditionAdapter(this, searchParamsData.area, defaultKey);
        listView.setAdapter(adapter);

        setFilterListHeight(listView);

        // The popup drops down just below the filter bar's divider.
        dialog.showAsDropDown(findViewById(R.id.filter_condition_bar_divider));
    }

    /**
     * Same flow as initLocationFilterList, using searchParamsData.star and storing the chosen
     * starId in star.
     */
    private void initStarFilterList(String defaultKey) {
        View custom = inflater.inflate(R.layout.view_filter_hotel_codition, null);
        final CustomPopupWindow dialog = new CustomPopupWindow(context, custom);

        final ListView listView = (ListView) custom.findViewById(R.id.filter_hotel_condition_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetSearchParamsData.StarInfo starInfo = (GetSearchParamsData.StarInfo) listView.getItemAtPosition(position);
                star = starInfo.starId;
                if (!star.equals("")) {
                    starView.setText(starInfo.title);
                } else {
                    starView.setText("星级");
                }
                dialog.dismiss();
                
                isFirstLoad = true;
                currentPage = 1;
                emptyLayout.setVisibility(View.GONE);
                hotelListView.setVisibility(View.VISIBLE);
                hotelListView.startRefresh();
            }

        });

        StarFilterConditionAdapter adapter = new StarFilterConditionAdapter(this, searchParamsData.star, defaultKey);
        listView.setAdapter(adapter);

        setFilterListHeight(listView);

        dialog.showAsDropDown(findViewById(R.id.filter_condition_bar_divider));
    }

    /**
     * Same flow as initLocationFilterList, using searchParamsData.priceArea and storing the chosen
     * priceAreaId in price.
     */
    private void initPriceFilterList(String defaultKey) {
        View custom = inflater.inflate(R.layout.view_filter_hotel_codition, null);
        final CustomPopupWindow dialog = new CustomPopupWindow(context, custom);

        final ListView listView = (ListView) custom.findViewById(R.id.filter_hotel_condition_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetSearchParamsData.PriceInfo priceInfo = (GetSearchParamsData.PriceInfo) listView.getItemAtPosition(position);
                price = priceInfo.priceAreaId;
                if (!price.equals("")) {
                    priceView.setText(priceInfo.title);
                } else {
                    priceView.setText("价格");
                }
                dialog.dismiss();
                
                isFirstLoad = true;
                currentPage = 1;
                emptyLayout.setVisibility(View.GONE);
                hotelListView.setVisibility(View.VISIBLE);
                hotelListView.startRefresh();
            }

        });

        PriceFilterConditionAdapter adapter = new PriceFilterConditionAdapter(this, searchParamsData.priceArea, defaultKey);
        listView.setAdapter(adapter);

        setFilterListHeight(listView);

        dialog.showAsDropDown(findViewById(R.id.filter_condition_bar_divider));
    }

    /**
     * Same flow as initLocationFilterList, using searchParamsData.order and storing the chosen
     * orderId in order.
     */
    private void initOrderFilterList(String defaultKey) {
        View custom = inflater.inflate(R.layout.view_filter_hotel_codition, null);
        final CustomPopupWindow dialog = new CustomPopupWindow(context, custom);

        final ListView listView = (ListView) custom.findViewById(R.id.filter_hotel_condition_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetSearchParamsData.OrderInfo orderInfo = (GetSearchParamsData.OrderInfo) listView.getItemAtPosition(position);
                order = orderInfo.orderId;
                if (!order.equals("")) {
                    orderView.setText(orderInfo.title);
                } else {
                    orderView.setText("排序");
                }
                dialog.dismiss();
                
                isFirstLoad = true;
                currentPage = 1;
                emptyLayout.setVisibility(View.GONE);
                hotelListView.setVisibility(View.VISIBLE);
                hotelListView.startRefresh();
            }

        });

        OrderConditionAdapter adapter = new OrderConditionAdapter(this, searchParamsData.order, defaultKey);
        listView.setAdapter(adapter);

        setFilterListHeight(listView);

        dialog.showAsDropDown(findViewById(R.id.filter_condition_bar_divider));
    }

    @Override
    protected void refreshPage() {
    }
    
    /**
     * 切换城市后
     */
    private void changeDepot(){
        // isFirstLoad is reset so that an empty result for the new depot shows the empty layout
        // again.
        isFirstLoad = true;
        // The depot name comes from the application, which is expected to hold the new depot by
        // now.
        topMenuBar.getLeftButton().setText(((PzwwApplication) getApplication()).getDepotName());
        // Filter options depend on the depot, so the cached params are dropped. The next filter
        // tap then fetches them again for the new depot. The chosen area belongs to the old
        // depot, so it goes back to no filter; star, price and order are kept as they are.
        searchParamsData = null;
        location = "";
        locationView.setText("位置");
        // The list is shown before startRefresh so its refresh indicator is visible instead of the
        // empty layout.
        emptyLayout.setVisibility(View.GONE);
        hotelListView.setVisibility(View.VISIBLE);
        hotelListView.startRefresh();
    }

    /**
     * Only the main screen uses the double press. For example, presses at 0 ms and 1500 ms end the
     * process; presses at 0 ms and 2500 ms show the tip again and restart the 2000 ms window. On
     * the search screen back keeps its default behavior.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(key == null && KeyEvent.KEYCODE_BACK == keyCode){
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                CommonUtils.showTipMsg(PinActivity.this, "再按一次退出拼着玩");
                exitTime = System.currentTimeMillis();
            } else {
                try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One debounce covers every view that uses this listener. For example, a filter tap at 0 ms
     * makes a location tap at 600 ms do nothing, while one at 1000 ms goes through.
     */
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        } else {
            lastClickTime = System.currentTimeMillis();
        }
        switch (v.getId()) {
            case R.id.title_btn_left:
                // The left button opens the depot chooser on the main screen and goes back on the
                // search screen.
                if(key == null){
                    startActivityForResult(new Intent(context, ChangeDepotActivity.class), FORWARD_TO_CHANGE_DEPOT_REQUEST_CODE);
                }else{
                    back();
                }
                break;
            // Retry from the empty layout. isFirstLoad stays as it was, so a failure before any
            // rows shows the empty layout again.
            case R.id.empty_tip:
                emptyLayout.setVisibility(View.GONE);
                hotelListView.setVisibility(View.VISIBLE);
                hotelListView.startRefresh();
                break;
            case R.id.filter_by_location:
                // Without cached options, the task is given a type code (0 area, 1 star, 2 price,
                // 3 order) and opens that popup once the options arrive.
                if (searchParamsData == null) {
                    new GetSearchParamsTask(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    initLocationFilterList(location);
                }
                break;
            case R.id.filter_by_level:
                if (searchParamsData == null) {
                    new GetSearchParamsTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    initStarFilterList(star);
                }
                break;
            case R.id.filter_by_price:
                if (searchParamsData == null) {
                    new GetSearchParamsTask(2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    initPriceFilterList(price);
                }
                break;
            case R.id.sort_by_field:
                if (searchParamsData == null) {
                    new GetSearchParamsTask(3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    initOrderFilterList(order);
                }
                break;
            case R.id.location_layout:
                // A tap while LOCATING is ignored. The refresh icon is hidden, and the receiver
                // waits for FINISH_LOCATION_ACTION to show it again and set LOCATED.
                if(locationStatus == LOCATED){
                    locationStatus = LOCATING;
                    currentLocationView.setText("正在定位...");
                    refreshCurrentLocationView.getChildAt(1).setVisibility(View.INVISIBLE);
                    // setPackage limits the service intent to this app's own package.
                    Intent intent = new Intent("com.u6u.pzww.service.LocationService").setPackage(getPackageName());
                    startService(intent);
                }
                break;
            case R.id.title_btn_right:
                startActivityForResult(new Intent(context, SearchActivity.class), FORWARD_TO_SEARCH_REQUEST_CODE);
                break;
            default:
        }
    }

    /**
     * Fetches the filter options for the current depot while a cancelable progress dialog shows,
     * caches them in searchParamsData and opens the popup chosen by type.
     */
    class GetSearchParamsTask extends AsyncTask<Void, Void, GetSearchParamsResult> {

        private boolean isNetworkAvailable = false;

        private CustomProgressDialog dialog = null;

        private int type = 0;

        public GetSearchParamsTask(int type) {
            this.type = type;
        }

        /**
         * Also called from onPostExecute, so it is where the progress dialog is always closed; the
         * null and context checks make repeat calls harmless.
         */
        protected void onCancelled() {
            if (dialog != null && isValidContext(context) && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            if (isValidContext(context)) {
                dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
                dialog.setCancelable(true);
            }
        }

        @Override
        protected GetSearchParamsResult doInBackground(Void... arg0) {
            GetSearchParamsResult getSearchParamsResult = null;
            isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
            if (isNetworkAvailable) {
                getSearchParamsResult = SearchService.getSingleton().getSearchParams(((PzwwApplication) getApplication()).getDepotId());
            }
            return getSearchParamsResult;
        }

        @Override
        protected void onPostExecute(GetSearchParamsResult result) {
            // The dialog is closed first so every later exit, failures included, leaves no dialog
            // on screen.
            onCancelled();

            if (!isNetworkAvailable) {
                showTipMsg(getString(R.string.no_network_tip));
                return;
            }

            if (result == null) {
                showTipMsg(getString(R.string.request_return_exception_tip));
                return;
            }

            if (result.status != 1) {
                showTipMsg(result.msg);
                return;
            }

            // Cached, so later filter taps open their popups directly until changeDepot clears it.
            searchParamsData = result.data;

            switch (type) {
                case 0:
                    initLocationFilterList(location);
                    break;
                case 1:
                    initStarFilterList(star);
                    break;
                case 2:
                    initPriceFilterList(price);
                    break;
                case 3:
                    initOrderFilterList(order);
                default:
            }
        }

    }

}
