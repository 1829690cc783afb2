/*
 * Pager adapter over a fixed list of prebuilt views, one per page. Pages are attached and detached
 * rather than created, so each view object is reused whenever its page comes back.
 */
package com.u6u.pzww.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以现成的View作为各页的翻页适配器
 */
public class CommonPagerAdapter extends PagerAdapter {

	private List<View> views = null;

	public CommonPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so this relies on destroyItem having removed it before
		// the page is added again.
		container.addView(views.get(position));
		// The view is its own page key, which matches the identity test in isViewFromObject.
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position from the list rather than by the passed object; both refer to the
		// same view.
		container.removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
