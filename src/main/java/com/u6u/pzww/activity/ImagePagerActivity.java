/*
 * Full-screen image viewer that pages through a list of image URLs passed in the intent, starting
 * at a given index. One ImageView per URL is created up front and handed to a shared pager
 * adapter. The title shows the current page as "n/total". Tapping the back button or any image
 * closes the screen.
 */
package com.u6u.pzww.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.adapter.CommonPagerAdapter;
import com.u6u.pzww.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览：image_urls为图片地址（http或file://），image_index为起始页；点击图片返回
 */
public class ImagePagerActivity extends BaseActivity {
	private TopMenuBar topMenuBar = null;
	private List<String> urls = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "ImagePagerActivity";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);

		// If the extra is absent the list is empty, so the pager has no pages.
		urls = getIntent().getStringArrayListExtra("image_urls");
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		List<View> views = new ArrayList<View>();
		for (String url : urls) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The activity is each image's click listener, and onClick below closes the screen for
			// any view.
			imageView.setOnClickListener(this);
			// Loading starts here for every image at once, whether or not its page is visible yet.
			ImageLoader.getInstance().displayImage(url, imageView);
			views.add(imageView);
		}

		// Must come before showPageNumber, which uses the topMenuBar field that this call assigns.
		initTitleBar();

		ViewPager viewPager = (ViewPager) findViewById(R.id.image_view_pager);
		viewPager.setAdapter(new CommonPagerAdapter(views));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the title in step with swipes, for example to "2/5" after moving from the
				// first page to the second of five.
				showPageNumber(position);
			}
		});
		int index = getIntent().getIntExtra("image_index", 0);
		viewPager.setCurrentItem(index);
		// setCurrentItem does not report the first page through the listener, so the title for the
		// starting page is set directly.
		showPageNumber(index);
	}

	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	private void showPageNumber(int position) {
		// The position is 0-based and is shown 1-based: position 2 of 5 URLs gives "3/5".
		topMenuBar.setTitle((position + 1) + "/" + urls.size());
	}

	@Override
	public void onClick(View v) {
		// 返回按钮和点击图片都回到上一页
		back();
	}
}
