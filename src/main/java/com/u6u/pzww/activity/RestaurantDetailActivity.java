/*
 * Shows one restaurant and one of its set meals. Both arrive as Serializable intent extras and are
 * kept across recreation through the saved-instance Bundle. onCreate fills the title bar and basic
 * info, shows the discounted price and the struck-through original price, then scrolls the page
 * back to the top. A single throttled onClick routes taps to the image pager, the comment list,
 * the map, a phone call or the order screen, passing the restaurant and meal ids along as extras.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.bo.LocationInfo;
import com.u6u.pzww.bo.SearchRestaurantData;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.DisplayUtils;
import com.u6u.pzww.widget.TopMenuBar;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 平价餐厅详情页
 */
public class RestaurantDetailActivity extends BaseActivity {
    /**
     * Time of the last accepted click. Taps on any view within 1000 ms of it are ignored.
     */
    private long lastClickTime = 0;
    private ScrollView scrollView = null;
    /**
     * Set up in onCreate for Locale.CHINA with exactly two decimals, so 12 formats as 12.00 after
     * the currency sign and 9.999 rounds to 10.00.
     */
    private NumberFormat currency = null;
    //传入的数据参数
    private SearchRestaurantData restaurant = null;// 餐厅信息
    /**
     * Expected to be non-null: onCreate and initRestaurantBasicInfo read its fields directly.
     */
    private SearchRestaurantData.MealInfo meal = null;// 餐厅套餐

    /** 外部消息处理 */
    private Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tag = "RestaurantDetailActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_detail);

        currency = NumberFormat.getCurrencyInstance(Locale.CHINA);
		currency.setMinimumFractionDigits(2);
		currency.setMaximumFractionDigits(2);

        // 初始化页面数据
        restaurant = (SearchRestaurantData) getIntent().getSerializableExtra("restaurant");
        // Saved state, when present, overrides the intent extra, so the values stored in
        // onSaveInstanceState win after recreation.
        if (savedInstanceState != null && savedInstanceState.getSerializable("restaurant") != null) {
            restaurant = (SearchRestaurantData) savedInstanceState.getSerializable("restaurant");
        }
        meal = (SearchRestaurantData.MealInfo) getIntent().getSerializableExtra("meal");
        if (savedInstanceState != null && savedInstanceState.getSerializable("meal") != null) {
            meal = (SearchRestaurantData.MealInfo) savedInstanceState.getSerializable("meal");
        }

        // 初始化标题栏
        initTitleBar();
        // 初始化餐厅基础信息
        initRestaurantBasicInfo();
        // 套餐价格
        String money = currency.format(meal.discountPrice);
        // When the currency sign is at index 0, the 18sp span covers everything after it, for
        // example the 38.50 of a six-character price. If the sign is missing, indexOf returns -1,
        // the span starts at 0 and the whole text is enlarged.
        SpannableString spanString = new SpannableString(money);
        // Enlarges only the part after the yuan sign "¥" that the Locale.CHINA format puts first.
        spanString.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 18)), money.indexOf("¥") + 1, money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.sale_money)).setText(spanString);
        ((TextView) findViewById(R.id.price_money)).setText(currency.format(meal.originalPrice));
        ((TextView) findViewById(R.id.price_money)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 添加删除线

        findViewById(R.id.pin_right_now_btn).setOnClickListener(this);// 立即拼单
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Posted rather than called directly, so the scroll runs on a later turn of the main
        // looper, after onCreate has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "餐厅详情");
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(this, "餐厅详情");
        super.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both objects are saved so the checks in onCreate can restore them if the activity is
        // recreated.
        outState.putSerializable("restaurant", restaurant);
        outState.putSerializable("meal", meal);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void initTitleBar() {
        // 初始化标题栏
        TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
        topMenuBar.setTitle("餐厅详情");
        // 设置左上角返回的按钮
        Button titleLeftButton = topMenuBar.getLeftButton();
        Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
        titleLeftButton.setOnClickListener(this);
        topMenuBar.hideRightButton();
    }


    private void initRestaurantBasicInfo() {
        // 图片
        ImageView picView = (ImageView) findViewById(R.id.picture);
        picView.setOnClickListener(this);
        TextView numView = (TextView) findViewById(R.id.pic_num);// 图片个数
        // With no images, the count label is hidden and no picture is loaded. Otherwise only the
        // first URL is displayed, and the label gives the total, for example 共3张 for three images.
        if (null == restaurant.imgs || restaurant.imgs.length == 0) {
            numView.setVisibility(View.GONE);
        } else {
            numView.setText("共" + restaurant.imgs.length + "张");
            ImageLoader.getInstance().displayImage(restaurant.imgs[0], picView);
        }

        // 餐厅信息
        TextView nameView = (TextView) findViewById(R.id.name);
        nameView.setText(restaurant.name);

        TextView typeView = (TextView) findViewById(R.id.type);
        // The type label shows the meal's type, not a field of the restaurant.
        typeView.setText(meal.mealType);

        // 评论区界面
        RelativeLayout commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
        commentLayout.setOnClickListener(this);

        TextView commentNumView = (TextView) findViewById(R.id.comment_num);
        commentNumView.setText(restaurant.commentNums+"人已评价");

        TextView commentScoreView = (TextView) findViewById(R.id.comment_score);
        commentScoreView.setText(restaurant.commentPoint + "分");

        LinearLayout addressLayout = (LinearLayout) findViewById(R.id.address_layout);
        addressLayout.setOnClickListener(this);

        TextView addressView = (TextView) findViewById(R.id.address_item);
        addressView.setText(restaurant.address);

        View phoneLayout = findViewById(R.id.phone_layout);
        phoneLayout.setOnClickListener(this);

        TextView phoneView = (TextView) findViewById(R.id.phone_item);
        phoneView.setText("餐厅电话" + restaurant.tel);

        TextView descView = (TextView) findViewById(R.id.desc);
        // The meal description and the restaurant notice are both HTML, rendered through
        // Html.fromHtml.
        descView.setText(Html.fromHtml(meal.htmldescription));

        // 提示事项
        TextView pointView = (TextView) findViewById(R.id.point);
        pointView.setText(Html.fromHtml(restaurant.htmlnotice));
    }

    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        Intent intent;
        switch (v.getId()) {
            case R.id.title_btn_left:
                back();
                break;
            case R.id.picture:// 点击图片
                // Returns before building an intent when there are no images. Otherwise the array
                // is copied into an ArrayList so it can go in as an extra, and the pager opens at
                // index 0.
                if (null == restaurant.imgs || restaurant.imgs.length == 0) {
                    return;
                }
                intent = new Intent(context, ImagePagerActivity.class);
                ArrayList<String> urls = new ArrayList<String>();
                for (int i = 0; i < restaurant.imgs.length; ++i) {
                    urls.add(restaurant.imgs[i]);
                }
                intent.putExtra("image_urls", urls);
                intent.putExtra("image_index", 0);
                startActivity(intent);
                break;
            case R.id.comment_layout:// 评论区
                intent = new Intent(context, ProductCommentActivity.class);
                intent.putExtra("productId", restaurant.restaurantId); // 餐厅ID
                intent.putExtra("productDetailId", meal.mealId); // 套餐ID
                intent.putExtra("productType", 2);
                startActivity(intent);
                break;
            case R.id.address_layout:// 地址区
                // A latitude or longitude below 1.0, such as 0.0, counts as no location, so only a
                // tip is shown.
                if (restaurant.lat < 1.0 || restaurant.lng < 1.0) {
                    showTipMsg("餐厅位置信息不存在");
                } else {
                    // 跳转到餐厅位置
                    intent = new Intent(context, LocationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "餐厅位置");
                    bundle.putSerializable("locationInfo", new LocationInfo("", restaurant.name, restaurant.lat, restaurant.lng));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.phone_layout:// 电话区
                CommonUtils.phoneCall(this, restaurant.tel);
                break;
            case R.id.pin_right_now_btn:// 立即拼单
                intent = new Intent(context, SubmitOrderActivity.class);
                // The order screen gets a display name such as name【mealType】 plus the discounted
                // price, and the same restaurant id, meal id and productType as the comment
                // screen.
                intent.putExtra("name", restaurant.name + "【" + meal.mealType + "】");
                intent.putExtra("price", meal.discountPrice);
                intent.putExtra("productId", restaurant.restaurantId); // 餐厅ID
                intent.putExtra("productDetailId", meal.mealId); // 套餐ID
                intent.putExtra("productType", 2);
                startActivity(intent);
                break;
        }
    }

}
