/*
 * Routes each touch gesture to the SlideView row under the finger at ACTION_DOWN, while still
 * letting ListView handle the same events for scrolling and clicks. The chosen row and its scroll
 * offset at down are kept across the gesture's later events. Rows that are not SlideViews receive
 * nothing.
 */
package com.u6u.pzww.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 行为SlideView的列表：把触摸事件转交给按下时手指所在的SlideView行
 */
public class ListViewCompat extends ListView {

	private SlideView focusedItemView = null;
	/** 按下时该行的横向滚动位置 */
	private int scrollXAtDown = 0;

	public ListViewCompat(Context context) {
		this(context, null);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			// pointToPosition returns an adapter position, so subtracting the first visible
			// position turns it into a child index.
			View child = position != INVALID_POSITION ? getChildAt(position - getFirstVisiblePosition()) : null;
			focusedItemView = child instanceof SlideView ? (SlideView) child : null;
			scrollXAtDown = focusedItemView != null ? focusedItemView.getScrollX() : 0;
		}
		if (focusedItemView != null) {
			focusedItemView.onRequireTouchEvent(event);
			// 这次触摸左右滑动了该行时，列表按取消处理，不再当作点击
			if (event.getActionMasked() == MotionEvent.ACTION_UP && focusedItemView.getScrollX() != scrollXAtDown) {
				// A copy of the event with ACTION_CANCEL ends ListView's pressed state, so lifting
				// the finger after a swipe does not fire an item click. The copy is recycled after
				// use.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				boolean handled = super.onTouchEvent(cancel);
				cancel.recycle();
				return handled;
			}
		}
		return super.onTouchEvent(event);
	}
}
