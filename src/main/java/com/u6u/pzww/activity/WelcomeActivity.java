/*
 * Shows a four-page intro pager: three full-screen images decoded from resources, and a final
 * inflated page that holds the start button. A row of four dots marks the current page, and
 * tapping a dot jumps to that page. Swipes and dot taps both go through setCurrentBottomDot, which
 * keeps currentIndex and the disabled dot in step. The start button opens MainActivity unless the
 * intent's "hide" extra is true, and in both cases finishes; onDestroy recycles the decoded
 * bitmaps.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.MainActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.CommonPagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	ViewPager viewPager = null;
	/**
	 * The loop in onCreate builds exactly three image pages, so it relies on this array having
	 * three entries.
	 */
	private int[] pictures = { R.drawable.wel_01, R.drawable.wel_02, R.drawable.wel_03 };
	private ImageView[] bottomDots = null;
	// 当前显示的图片下标
	private int currentIndex;
	private List<View> viewList = null;
	private boolean hideEnterButton = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.tag = "WelcomeActivity";
		setContentView(R.layout.activity_welcome);

		if (getIntent().hasExtra("hide")) {
			// When true, the start button only closes this screen and does not open MainActivity.
			this.hideEnterButton  = this.getIntent().getBooleanExtra("hide", false);
		}
		this.viewList = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			// 加载三页固定的imageview
			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(readBitMap(pictures[i]));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			viewList.add(imageView);
		}
		// 加载第四页
	    View view = LayoutInflater.from(context).inflate(R.layout.view_welcome_end, null); 
		Button enterButton = (Button) view.findViewById(R.id.start_btn);
		enterButton.setOnClickListener(this);
	    viewList.add(view);

		this.viewPager = (ViewPager) findViewById(R.id.welcome_view_pager);
		CommonPagerAdapter adapter = new CommonPagerAdapter(this.viewList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		// 初始化页面指示器
		initBottomDots();
	}
	
	private void initBottomDots() {
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
		// Needs dot_layout to have at least four ImageView children, one per page; each tag stores
		// that dot's page index for onClick.
		bottomDots = new ImageView[4];
		for (int i = 0; i < 4; i++) {
			bottomDots[i] = (ImageView) dotLayout.getChildAt(i);
			bottomDots[i].setEnabled(true);
			bottomDots[i].setOnClickListener(this);
			bottomDots[i].setTag(i);
		}

		currentIndex = 0;
		// A disabled dot marks the current page, and every other dot stays enabled.
		bottomDots[currentIndex].setEnabled(false);
	}

	private void setCurrentBottomDot(int position) {
		// Example: with currentIndex 0, position 2 disables dot 2, enables dot 0 and sets
		// currentIndex to 2, while a repeat of 2 or a value such as 4 returns early.
		if (position < 0 || position > 3 || currentIndex == position) {
			return;
		}

		bottomDots[position].setEnabled(false);
		bottomDots[currentIndex].setEnabled(true);

		currentIndex = position;
	}

	private void setCurrentView(int position) {
		if (position < 0 || position >= 4) {
			return;
		}

		viewPager.setCurrentItem(position);
	}

	// 当滑动状态改变时调用
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	// 当前页面被滑动时调用
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	// 当新的页面被选中时调用
	@Override
	public void onPageSelected(int position) {
		setCurrentBottomDot(position);
	}

	@Override
	protected void initTitleBar() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.start_btn) {
			if (!hideEnterButton) {
				Intent intent = new Intent(context, MainActivity.class);
				startActivity(intent);			
			}
			finish();
		} else {
			// Any click that is not the start button comes from a dot, whose tag holds its page
			// index.
			int position = (Integer) v.getTag();
			setCurrentView(position);
			// If the pager has already reported the page through onPageSelected, this call returns
			// at the currentIndex check.
			setCurrentBottomDot(position);
		}
	}

	@Override
	protected void onDestroy() {
		// Only the ImageView pages hold bitmaps decoded here, so the inflated final page is
		// skipped unless its root is an ImageView.
		for (View v : this.viewList) {
			if (v instanceof ImageView) {
				releaseImageView((ImageView) v);
			}
		}
		super.onDestroy();
	}

	private void releaseImageView(ImageView imageView) {
		BitmapDrawable d = (BitmapDrawable) imageView.getDrawable();
		if (d != null) {
			Bitmap bmp = d.getBitmap();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}

			d.setCallback(null);
		}

		imageView.setImageDrawable(null);
		imageView.setBackgroundDrawable(null);
	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 * 
	 * @param resId
	 */
	public Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of four for ARGB_8888, which halves memory
		// for these full-screen images.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
