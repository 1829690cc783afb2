/*
 * Shows one hotel room's details, a six-day window of shared-booking prices and a list of
 * recommended rooms, and routes taps to other screens, the share dialog, a phone call or the
 * favourites request. The hotel record comes from the launching intent or the saved state, and
 * most methods read it. The window's first day is kept in currentYear, currentMonth and
 * currentDay. The back and next buttons shift it by six days and start a GetPriceByDayTask, which
 * reads that date when it is made and again when its reply arrives. Price rows are fetched on each
 * resume and again from the empty view's tip, and isFirstLoad decides whether a failed fetch swaps
 * the shown rows for the empty layout.
 */
package com.u6u.pzww.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.HouseRecommendListAdapter;
import com.u6u.pzww.adapter.PinByDateListAdapter;
import com.u6u.pzww.bo.GetHotData;
import com.u6u.pzww.bo.GetPriceByDayData;
import com.u6u.pzww.bo.LocationInfo;
import com.u6u.pzww.bo.LoginData;
import com.u6u.pzww.service.FavoriteService;
import com.u6u.pzww.service.MyService;
import com.u6u.pzww.service.SearchService;
import com.u6u.pzww.service.response.AddMyFavoriteResult;
import com.u6u.pzww.service.response.GetPriceByDayResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.GetHotelDetailTask;
import com.u6u.pzww.utils.LogUtils;
import com.u6u.pzww.widget.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Each view registered here with setOnClickListener(this) sends its taps to onClick below, which
 * switches on the view id; the two lists use their own item listeners instead.
 */
public class HotelDetailActivity extends BaseActivity { 
    
    //最后点击时间
    private long lastClickTime = 0;
    
    //滚动视图
    private ScrollView scrollView = null;
    
    //拼单列表控件
    private ListView pinByDateListView = null;
    
    //按时间拼单的适配器
    private PinByDateListAdapter pinByDateListAdapter = null;
    
    //空视图
    private RelativeLayout emptyLayout = null;
    
    //前六天按钮
    private Button previousBtn;
    
    //后六天按钮
    private Button nextBtn;
    
    //是否第一次加载
    private boolean isFirstLoad = true;
    
    //当前年份
    private int currentYear;
    
    //当前月份
    private int currentMonth;
    
    //当前日期
    private int currentDay;
    
    //酒店数据
    private GetHotData hotel = null;
    
    //用于把滚动操作投递到主线程
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // tag is set before super.onCreate so it already holds this screen's name while the base
        // class runs its own onCreate.
        tag = "HotelDetailActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_detail);
        
        // The hotel passed by the caller is read first; a copy saved in onSaveInstanceState
        // replaces it when the activity is recreated, so both sources must carry a GetHotData.
        hotel = (GetHotData) getIntent().getSerializableExtra("hotel");
        
        if (savedInstanceState != null && savedInstanceState.getSerializable("hotel") != null) {
            hotel = (GetHotData) savedInstanceState.getSerializable("hotel");
        }
        
        // The init steps run after setContentView and after hotel is set, because each looks up
        // views in the inflated layout and most of them read fields of hotel.
        initTitleBar();
        
        initHotelBasicInfo();
        
        initPinByDateList();
        
        initHouseRecommendList();
        
        findViewById(R.id.pin_right_now_btn).setOnClickListener(this);
        
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        
        // The scroll to the top is posted rather than done at once, so it runs after onCreate has
        // returned and acts on the content filled in above.
        handler.post(new Runnable() {

            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        });
        
        ShareSDK.initSDK(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause; the price rows for the current window are
        // fetched again on each resume, including the first one after onCreate.
        StatService.onPageStart(this, "酒店详情");
        //获取拼单数据
        new GetPriceByDayTask(hotel.hotelId, hotel.houseId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    @Override
    protected void onPause() {
        StatService.onPageEnd(this, "酒店详情");
        super.onPause();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key matches the one onCreate reads, so a recreated activity gets the same hotel
        // back.
        outState.putSerializable("hotel", hotel);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void initTitleBar() {
        findViewById(R.id.title_btn_left).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        findViewById(R.id.add_favourite_btn).setOnClickListener(this);
    }
    
    private void initHotelBasicInfo() {
        ImageView hotelPicView = (ImageView) findViewById(R.id.hotel_pic);
        TextView hotelPicNumView = (TextView) findViewById(R.id.hotel_img_num);
        // A null or empty image array hides the count and leaves the picture unset; otherwise
        // three URLs, for example, give the text 共3张, and only the first URL is loaded.
        if (hotel.imgs == null || hotel.imgs.length == 0) {
            hotelPicNumView.setVisibility(View.GONE);
        } else {
            hotelPicNumView.setText("共" + hotel.imgs.length + "张");
            ImageLoader.getInstance().displayImage(hotel.imgs[0], hotelPicView);
        }
        // The picture stays clickable either way; onClick returns early when there are no images.
        hotelPicView.setOnClickListener(this);
        
        TextView hotelNameView = (TextView) findViewById(R.id.hotel_name);
        hotelNameView.setText(hotel.hotelName + "." + hotel.houseName);
        
        TextView hotelStarView = (TextView) findViewById(R.id.hotel_star);
        hotelStarView.setText(hotel.hotelStar);
        
        RelativeLayout commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
        commentLayout.setOnClickListener(this);
        TextView commentNumView = (TextView) findViewById(R.id.comment_num);
        commentNumView.setText(hotel.commentNums + "人已评价");
        TextView commentScoreView = (TextView) findViewById(R.id.comment_score);
        commentScoreView.setText(hotel.commentPoint + "分");
        
        LinearLayout addressLayout = (LinearLayout) findViewById(R.id.address_layout);
        addressLayout.setOnClickListener(this);
        TextView addressView = (TextView) findViewById(R.id.address_item);
        addressView.setText(hotel.hotelAddress);
        
        LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        phoneLayout.setOnClickListener(this);
        TextView phoneView = (TextView) findViewById(R.id.phone_item);
        phoneView.setText("酒店电话" + hotel.hotelTel);
        
        TextView wifiLabelView = (TextView) findViewById(R.id.wifi_label);
        // The first three entries of houseTags map in order to these three labels; a null or blank
        // entry hides its label, and any other value is shown trimmed.
        if (hotel.houseTags[0] == null || hotel.houseTags[0].trim().equals("")) {
            wifiLabelView.setVisibility(View.GONE);
        } else {
            wifiLabelView.setText(hotel.houseTags[0].trim());
        }
        
        TextView breakfastLabelView = (TextView) findViewById(R.id.breakfast_label);
        if (hotel.houseTags[1] == null || hotel.houseTags[1].trim().equals("")) {
            breakfastLabelView.setVisibility(View.GONE);
        } else {
            breakfastLabelView.setText(hotel.houseTags[1].trim());
        }
        
        TextView bedLabelView = (TextView) findViewById(R.id.bed_label);
        if (hotel.houseTags[2] == null || hotel.houseTags[2].trim().equals("")) {
            bedLabelView.setVisibility(View.GONE);
        } else {
            bedLabelView.setText(hotel.houseTags[2].trim());
        }
        
        LinearLayout descLayout = (LinearLayout) findViewById(R.id.desc_layout);
        descLayout.setOnClickListener(this);
    }
    
    private void initPinByDateList() {
        previousBtn = (Button) findViewById(R.id.before);
        previousBtn.setOnClickListener(this);
        
        nextBtn = (Button) findViewById(R.id.next);
        nextBtn.setOnClickListener(this);
        
        // The window starts at today; Calendar.MONTH is zero-based, so one is added to keep
        // currentMonth in 1 to 12, the range that increaseDate, decreaseDate and the task's date
        // string expect.
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH); 
        
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        emptyLayout.findViewById(R.id.empty_tip).setOnClickListener(this);
        
        pinByDateListView = (ListView) findViewById(R.id.pin_by_date_list_view);
        pinByDateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Login is checked before the row is read, so a tap without a session only shows
                // the login tip.
                LoginData loginInfo = MyService.getSingleton().getLoginInfo(context);
                if (loginInfo == null) {
                    CommonUtils.showLoginTip(HotelDetailActivity.this);
                    return;
                }
                
                GetPriceByDayData model = (GetPriceByDayData) pinByDateListView.getItemAtPosition(position);
                // Only an available row opens SurePinActivity, carrying both that day's data and
                // the hotel; otherwise the tip appends the row's status name to a fixed prefix.
                if (model.isAvailable()) {
                    Intent intent = new Intent(context, SurePinActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("getPriceByDayData", model);
                    bundle.putSerializable("hotel", hotel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    showTipMsg("选中日期的拼单" + model.getStatusName());
                }
            }
        });
        // The adapter starts without rows; GetPriceByDayTask fills it through setList when a load
        // succeeds.
        pinByDateListAdapter = new PinByDateListAdapter(this, null);
        pinByDateListView.setAdapter(pinByDateListAdapter);
    }
    
    private void initHouseRecommendList() {
        final ListView houseRecommendListView = (ListView) findViewById(R.id.house_recommend_list_view);
        RelativeLayout emptyLayout = (RelativeLayout) findViewById(R.id.house_recommend_empty_layout);
        // A null or empty items list shows the empty layout instead of the list, and no listener
        // or adapter is set.
        if (hotel.items == null || hotel.items.size() == 0) {
            houseRecommendListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            houseRecommendListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            houseRecommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This local hotel is the tapped recommendation, not the field; only its
                    // hotelId and houseId are passed on to GetHotelDetailTask.
                    GetHotData hotel = (GetHotData) houseRecommendListView.getItemAtPosition(position);
                    new GetHotelDetailTask(HotelDetailActivity.this, hotel.hotelId, hotel.houseId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            HouseRecommendListAdapter houseRecommendListAdapter = new HouseRecommendListAdapter(this, hotel.items);
            houseRecommendListView.setAdapter(houseRecommendListAdapter);
            // The height helper is called only after setAdapter, once the adapter holds the items.
            CommonUtils.setListViewHeightBasedOnChildren(houseRecommendListView);
        }
    }
    
    private void increaseDate(int days) {
        // Moves the window's first day forward by days, rolling into the next month and, from
        // December, into the next year. Example: day 27 of a 30-day month plus 6 gives 33, past
        // 30, so currentDay becomes 6 - 30 + 27 = 3 of the following month. The old month's length
        // is subtracted once, so a step must be no longer than a month; onClick passes 6.
        int startDay = currentDay + days;
        if (startDay > CommonUtils.getTotalDaysOfMonth(currentYear, currentMonth)) {
            int startMonth = currentMonth + 1;
            if (startMonth > 12) {
                currentDay = days - CommonUtils.getTotalDaysOfMonth(currentYear, currentMonth) + currentDay;
                currentMonth = 1;
                currentYear ++;
            } else {
                currentDay = days - CommonUtils.getTotalDaysOfMonth(currentYear, currentMonth) + currentDay;
                currentMonth = startMonth;
            }
        } else {
            currentDay = startDay;
        }
        
        // Moving forward enables the back button without checking today's date, since the new
        // window starts after the one just left.
        previousBtn.setEnabled(true);
        // Setting isFirstLoad again lets a failed or empty load for the new window show the empty
        // layout instead of keeping the old rows.
        isFirstLoad = true;
        // The task captures the date when it is constructed, so it is created only after
        // currentDay, currentMonth and currentYear are updated.
        new GetPriceByDayTask(hotel.hotelId, hotel.houseId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void decreaseDate(int days) {
        // Moves the window back by days; below day 1 the month, and from January the year, is
        // decremented first, so the day comes from the previous month's length. Example: day 3
        // minus 6 gives -3, and with a 31-day previous month currentDay becomes 31 - 6 + 3 = 28.
        int startDay = currentDay - days;
        if (startDay < 1) {
            int startMonth = currentMonth - 1;
            if (startMonth < 1) {
                currentYear --;
                currentMonth = 12;
            } else {
                currentMonth = startMonth;
            }
            currentDay = CommonUtils.getTotalDaysOfMonth(currentYear, currentMonth) - days + currentDay;
        } else {
            currentDay = startDay; 
        }
        
        // The back button stays enabled only if one more step of the same size would still start
        // today or later.
        previousBtn.setEnabled(isPreviousAvailable(days));
        isFirstLoad = true;
        new GetPriceByDayTask(hotel.hotelId, hotel.houseId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    @SuppressLint("SimpleDateFormat")
    private boolean isPreviousAvailable(int days) {
        // Computes the start date one more step back with the same month and year rollover as
        // decreaseDate, but on local copies, so the window itself is left as it is.
        int day = currentDay - days;
        int month = currentMonth;
        int year = currentYear;
        if (day < 1) {
            month --;
            if (month < 1) {
                year --;
                month = 12;
            }
            day = CommonUtils.getTotalDaysOfMonth(year, month) - days + currentDay;
        }
        
        Calendar calendar = Calendar.getInstance();
        int cYear = calendar.get(Calendar.YEAR);
        int cMonth = calendar.get(Calendar.MONTH) + 1;
        int cDay = calendar.get(Calendar.DAY_OF_MONTH); 
        
        long pMillis = 0;
        long cMillis = 0;
        // Both dates are parsed from yyyy-MM-dd strings with no time part, so the time of day does
        // not enter the comparison. Example: today the 10th and a candidate start on the 10th give
        // 0, so true; a candidate on the 4th gives -6, so false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            pMillis = sdf.parse(year + "-" + CommonUtils.formatNum(month) + "-" + CommonUtils.formatNum(day)).getTime(); 
            cMillis = sdf.parse(cYear + "-" + CommonUtils.formatNum(cMonth) + "-" + CommonUtils.formatNum(cDay)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        } 
        LogUtils.debug(tag, "(pMillis - cMillis) / (1000 * 60 * 60 * 24)====>" + (pMillis - cMillis) / (1000 * 60 * 60 * 24));
        return  (pMillis - cMillis) / (1000 * 60 * 60 * 24) >= 0;
    }
    
    @Override
    public void onClick(View v) {
        // One lastClickTime is shared by all these views, so a tap within 1000 ms of the last
        // accepted one, on this view or another, is ignored; of taps at 0 ms and 600 ms only the
        // first acts.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        
        lastClickTime = System.currentTimeMillis();
        
        switch (v.getId()) {
            case R.id.title_btn_left : 
                back();
            break;
            case R.id.before : 
                // Both paging buttons use a step of 6, the same as the days value that
                // GetPriceByDayTask requests.
                decreaseDate(6);
            break;
            case R.id.next : 
                increaseDate(6);
            break;
            case R.id.pin_right_now_btn : 
                Intent intent = new Intent(context, ChoosePinByDateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("hotel", hotel);
                intent.putExtras(bundle);
                startActivity(intent);
            break;
            case R.id.share_btn : 
                // The saving in the text is sale minus price: a sale of 300 and a price of 200
                // give 至少可省100元.
                String content = "和小伙伴一起拼" + hotel.hotelName + ",至少可省" + (hotel.sale - hotel.price) + "元";
                String url = "http://api.hotel-share.example//?uid=";
                // A hotel with no images shares the text and the link without an image.
                CommonUtils.showShareDialog(context, hotel.imgs == null || hotel.imgs.length == 0 ? null : hotel.imgs[0], content, url);
            break;
            case R.id.add_favourite_btn : 
                // Adding a favourite needs a logged-in user; without one only the login tip is
                // shown and no task starts.
                LoginData loginInfo = MyService.getSingleton().getLoginInfo(context);
                if (loginInfo != null) {
                    new AddFavouriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    CommonUtils.showLoginTip(this);
                }
            break;
            case R.id.hotel_pic : 
                if (hotel.imgs == null || hotel.imgs.length == 0) {
                    return;
                }
                Intent imagePagerIntent = new Intent(context, ImagePagerActivity.class);
                // The image array is copied into an ArrayList for the intent extra, and the pager
                // opens at the first image, index 0.
                ArrayList<String> urls = new ArrayList<String>();
                for (int i = 0; i < hotel.imgs.length; i++) {
                    urls.add(hotel.imgs[i]);
                }
                imagePagerIntent.putExtra("image_urls", urls);
                imagePagerIntent.putExtra("image_index", 0);
                startActivity(imagePagerIntent); 
            break;
            case R.id.comment_layout : 
                Intent commentIntent = new Intent(context, HotelCommentActivity.class);
                Bundle commentBundle = new Bundle();
                commentBundle.putSerializable("hotel", hotel);
                commentIntent.putExtras(commentBundle);
                startActivity(commentIntent);
            break;
            case R.id.address_layout : 
                // A latitude or longitude below 1 is treated as missing, so coordinates below 1,
                // negative ones among them, are refused too.
                if (hotel.lat < 1 || hotel.lng < 1) {
                    showTipMsg("酒店位置信息不存在");
                    return;
                }
                Intent locationIntent = new Intent(context, LocationActivity.class);
                Bundle locationBundle = new Bundle();
                locationBundle.putSerializable("locationInfo", new LocationInfo("", hotel.hotelName, hotel.lat, hotel.lng));
                locationIntent.putExtras(locationBundle);
                startActivity(locationIntent);
            break;
            case R.id.desc_layout : 
                Intent descIntent = new Intent(context, HotelDescActivity.class);
                Bundle descBundle = new Bundle();
                descBundle.putSerializable("hotel", hotel);
                descIntent.putExtras(descBundle);
                startActivity(descIntent);
            break;
            case R.id.phone_layout : 
                CommonUtils.phoneCall(this, hotel.hotelTel);
            break;
            case R.id.empty_tip : 
                // When the empty layout was shown by a failed load, isFirstLoad is still true,
                // since only a successful load clears it, so a second failure here keeps the empty
                // layout.
                new GetPriceByDayTask(hotel.hotelId, hotel.houseId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            break;
        }
    }
    
    /**
     * 添加到收藏
     * 
     */
    class AddFavouriteTask extends AsyncTask<Void, Void, AddMyFavoriteResult> {
    
        /**
         * Set in doInBackground and read in onPostExecute, which runs after it, so the result
         * handler can tell a missing network from a failed request.
         */
        private boolean isNetworkAvailable = false;
        
        private CustomProgressDialog dialog = null;
    
        @Override
        protected void onCancelled() {
            // onPostExecute also calls this, so it is the one place the progress dialog is closed;
            // it acts only if a dialog was made, the context is still valid and the dialog is
            // showing.
            if (dialog != null && isValidContext(context) && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        
        @Override
        protected void onPreExecute() {
            // No dialog is made when the context is no longer valid, which is why the dismiss path
            // checks dialog for null.
            if (isValidContext(context)) {
                dialog = CustomProgressDialog.show(context, "请稍后...", true, null);
                dialog.setCancelable(true);
            }
        }
    
        @Override
        protected AddMyFavoriteResult doInBackground(Void... params) {
            AddMyFavoriteResult result = null;
            isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
            if (isNetworkAvailable) {
                // result stays null when there is no network; onPostExecute tells that case apart
                // through isNetworkAvailable, not through result.
                result = FavoriteService.getSingleton().addMyFavorite(context, 
                        hotel.hotelId, hotel.houseId);
            }
            return result;
        }
    
        @Override
        protected void onPostExecute(AddMyFavoriteResult result) {
            onCancelled();
            
            if (!isNetworkAvailable) {
                showTipMsg(getString(R.string.no_network_tip));
            } else if (result == null) {
                showTipMsg(getString(R.string.request_return_exception_tip));
            } else if (result.status != 1) {
                showTipMsg(result.msg);
            } else {
                if (result.data.status == 1) {
                    showTipMsg("加入收藏成功");
                } else {
                    showTipMsg(result.data.msg);
                }
            }
        }
    }
    
    /**
     * 根据日期获取价格数据
     * 
     */
    class GetPriceByDayTask extends AsyncTask<Void, Void, GetPriceByDayResult> {

        private boolean isNetworkAvailable = false;
        
        private CustomProgressDialog dialog = null;
        
        private int hotelId;
        
        private int houseId;
        
        /**
         * Number of days requested per load, equal to the step used by the back and next buttons.
         */
        private int days = 6;
        
        /** The first day of the window, read on the main thread when the task is made. */
        private String day = currentYear + "-" + CommonUtils.formatNum(currentMonth) + "-" + CommonUtils.formatNum(currentDay);
        
        public GetPriceByDayTask(int hotelId, int houseId) {
            this.hotelId = hotelId;
            this.houseId = houseId;
        }
    
        @Override
        protected void onCancelled() {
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
                // The request date is built as yyyy-MM-dd with zero-padded month and day, from
                // the window shown when the task was made.
                result = SearchService.getSingleton().getPriceByDay(day,
                        days, hotelId, houseId, null);
            }
            return result;
        }
    
        @Override
        protected void onPostExecute(GetPriceByDayResult result) {
            // The dialog is closed before the staleness check, so a dropped reply still closes its
            // own dialog.
            onCancelled();
            // A reply for a window the user has already paged away from is dropped.
            if (!day.equals(currentYear + "-" + CommonUtils.formatNum(currentMonth) + "-" + CommonUtils.formatNum(currentDay))) {
                return;
            }
            
            // While isFirstLoad is true, each failure branch and an empty data list swap in the
            // empty layout; after a successful load it is false, failures then only show a tip, an
            // empty list shows nothing, and the previous rows stay.
            if (!isNetworkAvailable) {
                showTipMsg(getString(R.string.no_network_tip));
                if (isFirstLoad) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    pinByDateListView.setVisibility(View.GONE);
                }
            } else if (result == null) {
                showTipMsg(getString(R.string.request_return_exception_tip));
                if (isFirstLoad) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    pinByDateListView.setVisibility(View.GONE);
                }
            } else if (result.status != 1) {
                showTipMsg(result.msg);
                if (isFirstLoad) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    pinByDateListView.setVisibility(View.GONE);
                }
            } else if (result.data == null || result.data.size() == 0) {
                if (isFirstLoad) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    pinByDateListView.setVisibility(View.GONE);
                }
            } else {
                // A successful load clears isFirstLoad, hands the rows to the adapter, and calls
                // the height helper after notifyDataSetChanged, once the adapter holds the new
                // rows.
                isFirstLoad = false;
                emptyLayout.setVisibility(View.GONE);
                pinByDateListView.setVisibility(View.VISIBLE);
                pinByDateListAdapter.setList(result.data);
                pinByDateListAdapter.notifyDataSetChanged();
                CommonUtils.setListViewHeightBasedOnChildren(pinByDateListView);
            }
        }
    }
}
