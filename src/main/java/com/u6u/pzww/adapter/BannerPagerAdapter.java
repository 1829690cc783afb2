/*
 * Pager adapter for the home banner, with one page per banner. Each page is an ImageView created
 * on demand; it shows a placeholder, then the banner image if the banner has one. If the banner
 * has a link, a tap opens it with an ACTION_VIEW intent. Pages are removed from the container when
 * the pager drops them.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.R;
import com.u6u.pzww.bo.GetBannerData;

import java.util.List;

/**
 * 首页广告翻页适配器：每页一张广告图，有链接的广告点击后用浏览器打开。
 * 页数等于广告数，自动轮播由首页自己从最后一页回到第一页。
 */
public class BannerPagerAdapter extends PagerAdapter {

	private Activity context = null;
	private List<GetBannerData> list = null;

	public BannerPagerAdapter(Activity context, List<GetBannerData> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final GetBannerData banner = list.get(position);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The placeholder stays in place when img is null or empty, and it shows while a real
		// image loads.
		imageView.setImageResource(R.drawable.default_cover);
		if (banner.img != null && !banner.img.equals("")) {
			ImageLoader.getInstance().displayImage(banner.img, imageView);
		}
		// With a null or empty url the page gets no click listener, so taps do nothing.
		if (banner.url != null && !banner.url.equals("")) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_VIEW hands the URL to whatever app the system picks for it.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.url)));
				}
			});
		}
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Returning the view itself as the page key is what lets isViewFromObject compare by
		// identity.
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
