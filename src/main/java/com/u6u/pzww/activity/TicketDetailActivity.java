/*
 * Shows one ticket's detail screen, built from a SearchTicketData taken from the launching Intent
 * under "ticket", or from the saved instance state when the activity is recreated. onCreate loads
 * that object first, because initTitleBar, initTicketBasicInfo and initTicketRecommendList all
 * read it to fill views, and only then scrolls back to the top. Taps on the back button, comment
 * row, address row, phone row and picture all go through onClick. onClick throttles repeated taps
 * and starts the comment, location, dialer or image-pager screen. pay builds the order-submission
 * Intent from the same ticket plus the chosen ticket type and price.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.TicketRecommendListAdapter;
import com.u6u.pzww.bo.LocationInfo;
import com.u6u.pzww.bo.SearchTicketData;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.TopMenuBar;

import java.util.ArrayList;

/**
 * 门票详情页
 */
public class TicketDetailActivity extends BaseActivity {
	/**
	 * Time in milliseconds of the last click that onClick accepted; onClick compares against it to
	 * drop taps that come less than one second apart.
	 */
	private long lastClickTime = 0L;

	/** scrollView控件 */
	private ScrollView scrollView = null;

	/** 门票数据对象 */
	private SearchTicketData ticket = null;

	/**
	 * Main-thread handler that is used here only to post the initial scroll; its callback handles
	 * no messages.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = TicketDetailActivity.class.getSimpleName();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_detail);

		ticket = (SearchTicketData) this.getIntent().getSerializableExtra(
				"ticket");

		// A saved copy overrides the Intent extra, so a recreated activity shows the ticket it
		// had. ticket must be non-null after this point, because every init method below
		// dereferences it.
		if (savedInstanceState != null
				&& savedInstanceState.getSerializable("ticket") != null) {
			this.ticket = (SearchTicketData) savedInstanceState
					.getSerializable("ticket");
		}

		initTitleBar();
		initTicketBasicInfo();
		initTicketRecommendList();

		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// Posting runs the scroll after onCreate has returned, rather than on views that have not
		// been laid out yet.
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
		// Page start here and page end in onPause use the same page name, so StatService can pair
		// them into one visit.
		StatService.onPageStart(this, "门票详情");
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "门票详情");
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 保存门票信息
		outState.putSerializable("ticket", ticket);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initTitleBar() {
		// 自定义标题栏
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("门票详情");

		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable leftDrawable = this.getResources().getDrawable(
				R.drawable.selector_icon_top_back_btn);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
		// to the icon's intrinsic size first.
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(),
				leftDrawable.getIntrinsicHeight());

		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);

		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	/**
	 * 门票基本信息
	 */
	private void initTicketBasicInfo() {
		ImageView picView = (ImageView) findViewById(R.id.picture);
		picView.setOnClickListener(this);

		TextView numView = (TextView) findViewById(R.id.pic_num);
		// With no image URLs, the count label is hidden and no picture is loaded. With three URLs,
		// the label reads 共3张 and the first URL is displayed.
		if (ticket.imgs == null || ticket.imgs.length == 0) {
			numView.setVisibility(View.GONE);
		} else {
			numView.setText("共" + ticket.imgs.length + "张");

			ImageLoader.getInstance().displayImage(ticket.imgs[0], picView);
		}

		TextView nameView = (TextView) findViewById(R.id.name);
		nameView.setText(ticket.scenicSpot);

		RelativeLayout commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
		commentLayout.setOnClickListener(this);

		TextView commentNumView = (TextView) findViewById(R.id.comment_num);
		commentNumView.setText(ticket.commentNums + "人已评价");

		TextView commentScoreView = (TextView) findViewById(R.id.comment_score);
		commentScoreView.setText(ticket.commentPoint + "分");

		LinearLayout addressLayout = (LinearLayout) findViewById(R.id.address_layout);
		addressLayout.setOnClickListener(this);

		TextView addressView = (TextView) findViewById(R.id.address_item);
		addressView.setText(ticket.address);

		findViewById(R.id.phone_layout).setOnClickListener(this);

		TextView descView = (TextView) findViewById(R.id.desc);
		// Html.fromHtml turns the description and notice markup into styled text instead of
		// showing raw tags.
		descView.setText(Html.fromHtml(ticket.htmldescription));

		TextView pointView = (TextView) findViewById(R.id.point);
		pointView.setText(Html.fromHtml(ticket.htmlnotice));
	}

	/**
	 * 门票推荐列表
	 */
	private void initTicketRecommendList() {
		ListView recommendListView = (ListView) findViewById(R.id.recommend_list_view);
		RelativeLayout emptyLayout = (RelativeLayout) findViewById(R.id.recommend_empty_layout);

		// A null or empty recommendation list swaps the ListView for the empty-state layout, so
		// exactly one of the two is visible.
		if (ticket.items == null || ticket.items.size() == 0) {
			recommendListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			recommendListView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, final long id) {

				}
			});

			TicketRecommendListAdapter recommendListAdapter = new TicketRecommendListAdapter(
					this, ticket.items);
			recommendListView.setAdapter(recommendListAdapter);

			CommonUtils.setListViewHeightBasedOnChildren(recommendListView);
		}
	}

	/**
	 * 提交订单
	 * 
	 * @param ticketId
	 * @param ticketType
	 * @param discountPrice
	 */
	public void pay(int ticketId, String ticketType, double discountPrice) {
		// The order name joins the spot name with the bracketed ticket type, for example
		// scenicSpot followed by 【type】. productType 1 is the same value the comment screen
		// receives.
		Intent intent = new Intent(context, SubmitOrderActivity.class);
		intent.putExtra("name", ticket.scenicSpot + "【" + ticketType + "】");
		intent.putExtra("price", discountPrice);
		intent.putExtra("productId", ticket.scenicSpotId);
		intent.putExtra("productDetailId", ticketId);
		intent.putExtra("productType", 1);
		startActivity(intent);
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// A click accepted at 0 ms blocks a click at 600 ms, while a click at 1200 ms is accepted
		// and becomes the new reference time.
		if (System.currentTimeMillis() - lastClickTime < 1000) {
			return;
		} else {
			lastClickTime = System.currentTimeMillis();
		}

		switch (v.getId()) {
		case R.id.title_btn_left:
			this.back();
			break;

		case R.id.comment_layout: {
			Intent intent = new Intent(context, ProductCommentActivity.class);
			intent.putExtra("productId", ticket.scenicSpotId);
			intent.putExtra("productDetailId", ticket.ticketId);
			intent.putExtra("productType", 1);
			startActivity(intent);
			break;
		}

		case R.id.address_layout: {
			// A latitude or longitude below 1 counts as missing position data, so a ticket with
			// lat 0 shows a tip instead of opening the map.
			if (ticket.lat < 1 || ticket.lng < 1) {
				this.showTipMsg("景区位置信息不存在");
			} else {
				Intent intent = new Intent(context, LocationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "景区位置");
				bundle.putSerializable("locationInfo", new LocationInfo("",
						ticket.scenicSpot, ticket.lat, ticket.lng));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}

		case R.id.phone_layout: {
			CommonUtils.phoneCall(this, "4000000000");
			break;
		}

		// Only acts when images exist. It passes every URL in order and starts the pager at index
		// 0, the same image shown in picView.
		case R.id.picture:
			if (ticket.imgs != null && ticket.imgs.length != 0) {
				Intent intent = new Intent(context, ImagePagerActivity.class);
				ArrayList<String> urls = new ArrayList<String>();

				for (int i = 0; i < ticket.imgs.length; i++) {
					urls.add(ticket.imgs[i]);
				}

				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index", 0);
				startActivity(intent);
			}
			break;
		}
	}
}
