/*
 * Shows one hotel's name, address, collapsible description and facility grid, under a title bar
 * with back and phone-call buttons. The hotel comes from the launching intent's "hotel" extra.
 * When the activity is recreated, the copy saved in onSaveInstanceState replaces it, and this
 * happens before initTitleBar and initPageContent read it. onResume and onPause bracket the page
 * with StatService start and end events. Both title buttons route through onClick, which drops
 * rapid repeat clicks.
 */
package com.u6u.pzww.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.bo.GetHotData;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.DisplayUtils;
import com.u6u.pzww.widget.CollapsibleTextView;
import com.u6u.pzww.widget.TopMenuBar;

public class HotelDescActivity extends BaseActivity {
	
	private long lastClickTime = 0;
	private TopMenuBar topMenuBar = null;
	private GetHotData hotel = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "HotelDescActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_desc);
		
		hotel = (GetHotData)getIntent().getSerializableExtra("hotel");
		// Saved state overrides the intent extra only when it actually holds a non-null hotel;
		// otherwise the intent's value is kept.
		if (savedInstanceState!=null && savedInstanceState.getSerializable("hotel")!=null)
			hotel = (GetHotData)savedInstanceState.getSerializable("hotel");
		
		initTitleBar();
		initPageContent();
	}
	
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "酒店简介");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
	    StatService.onPageEnd(this, "酒店简介");
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the hotel here is what lets onCreate restore it after the activity is recreated.
		outState.putSerializable("hotel", hotel);
		super.onSaveInstanceState(outState);
	}
	
	private void initPageContent() {
		TextView nameView = (TextView) findViewById(R.id.name);
		nameView.setText("名称\t\t"+ hotel.hotelName);
		TextView addrView = (TextView) findViewById(R.id.addr);
		addrView.setText("地址\t\t"+ hotel.hotelAddress);
		CollapsibleTextView descView = (CollapsibleTextView) findViewById(R.id.desc);
		// Line breaks stored as "<br />" in the description are turned into real newlines; hotel
		// and its description must be non-null here.
		descView.setDesc("简介\t\t"+ hotel.description.replace("<br />", "\n"), BufferType.NORMAL);
		
		LinearLayout facilitiesLayout = (LinearLayout) findViewById(R.id.facilities_layout);
		String fac = hotel.facilities;
		// A null or blank facilities string leaves the section empty, and the divider below is
		// skipped too.
		if (fac==null || fac.trim().isEmpty())
			return;
		// split takes a regex, so the pipe is escaped; "Wifi| Parking |Pool" gives three trimmed
		// items laid out as Wifi and Parking on one row, then Pool alone on a second row.
		String[] facilities = fac.split("\\|");
		LinearLayout layout = null;
		int padding = 6;
		int color = getResources().getColor(R.color.little_light_font_color);
		// The dimension is read in pixels and converted, because setTextSize(float) treats its
		// argument as sp.
		int size = DisplayUtils.px2sp(context, 
				getResources().getDimension(R.dimen.common_font_size));
		for (int i=0; i<facilities.length; i++) {
			// A new horizontal row starts at each even index, so items sit two per row with weight
			// 1 each.
			if (i%2 == 0) {
				layout = new LinearLayout(context);
				layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setPadding(padding, padding, padding, padding);
				facilitiesLayout.addView(layout);
			}
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			lp.gravity = Gravity.LEFT;
			TextView textView = new TextView(context);
			textView.setLayoutParams(lp);
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextColor(color);
			textView.setTextSize(size);
			textView.setText(facilities[i].trim());
			layout.addView(textView);
		}
		// A one-pixel divider closes the list after the last row.
		View view = new View(context);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		view.setBackgroundColor(getResources().getColor(R.color.divider_color));
		facilitiesLayout.addView(view);
	}

	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		
		topMenuBar.setTitle("酒店简介");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable imgLeft = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		// setCompoundDrawables uses the drawable's own bounds, so they are set to the intrinsic
		// size first.
		imgLeft.setBounds(0, 0, imgLeft.getIntrinsicWidth(), imgLeft.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(imgLeft, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		Drawable imgRight = getResources().getDrawable(R.drawable.selector_icon_top_phone_btn);
		imgRight.setBounds(0, 0, imgRight.getIntrinsicWidth(), imgRight.getIntrinsicHeight());
		topMenuBar.getRightButton().setCompoundDrawables(null, null, imgRight, null);
		topMenuBar.getRightButton().setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The timestamp is shared by both buttons, so any click within 1000 ms of the last
		// accepted one is ignored.
		if (System.currentTimeMillis() - lastClickTime < 1000) //点击太快了
			return;
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.title_btn_right:// 打电话
			CommonUtils.phoneCall(this, hotel.hotelTel);
			break;
		}
	}

}
