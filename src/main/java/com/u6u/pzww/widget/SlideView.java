/*
 * A horizontal row that holds caller content plus a holder view from view_slide, and reveals the
 * holder by scrolling itself left. onRequireTouchEvent tracks horizontal movement and clamps the
 * scroll between 0 and the holder width. On release it animates to fully open or fully closed with
 * a Scroller, stepped by the scrollStep runnable. Listeners hear about the start of each gesture
 * and about the final open or closed state.
 */
package com.u6u.pzww.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.u6u.pzww.R;

/**
 * 可左滑的列表行：左滑露出右侧的删除区（R.id.holder），松手时按滑出距离展开或收起。
 * 触摸事件由ListViewCompat通过onRequireTouchEvent转交。
 */
public class SlideView extends LinearLayout {

	/**
	 * 滑动状态监听
	 */
	public interface OnSlideListener {
		/** 收起 */
		int SLIDE_STATUS_OFF = 0;
		/** 开始滑动 */
		int SLIDE_STATUS_START_SCROLL = 1;
		/** 展开 */
		int SLIDE_STATUS_ON = 2;

		void onSlide(View view, int status);
	}

	/**
	 * 横向移动至少是纵向的这个倍数才算左右滑动
	 */
	private static final int TAN = 2;

	private LinearLayout viewContent = null;
	private View holder = null;
	private Scroller scroller = null;
	private OnSlideListener onSlideListener = null;

	/**
	 * The previous touch point, updated after every forwarded event including down, so each move
	 * measures from the last event.
	 */
	private int lastX = 0;
	private int lastY = 0;

	public SlideView(Context context) {
		this(context, null);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		scroller = new Scroller(context);
		inflate(context, R.layout.view_slide, this);
		viewContent = (LinearLayout) findViewById(R.id.view_content);
		holder = findViewById(R.id.holder);
	}

	/**
	 * 放入行内容
	 */
	public void setContentView(View view) {
		viewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/**
	 * 平滑收起
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * 处理由列表转交的触摸事件
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running open or close animation at its current offset.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - lastX;
			int deltaY = y - lastY;
			// Moves that are not at least twice as horizontal as vertical leave the scroll alone,
			// e.g. dx 10 with dy 6 is ignored because 10 < 12.
			if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
				break;
			}
			// Dragging left (negative deltaX) increases scrollX, and the result is clamped to the
			// range from 0 to the holder width.
			int newScrollX = Math.max(0, Math.min(scrollX - deltaX, holder.getWidth()));
			scrollTo(newScrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 滑出超过删除区宽度的四分之三才展开
			boolean open = scrollX > holder.getWidth() * 0.75;
			// scrollX is the offset before this event. For example, with a 200 px holder,
			// releasing at 160 px exceeds 150 and opens, while releasing at 140 px closes.
			smoothScrollTo(open ? holder.getWidth() : 0);
			notifySlide(open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
			break;
		}
		lastX = x;
		lastY = y;
	}

	private void notifySlide(int status) {
		if (onSlideListener != null) {
			onSlideListener.onSlide(this, status);
		}
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		// The duration is 3 ms per pixel, so closing from 200 px takes 600 ms.
		scroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
		// Removing any pending step first keeps two step loops from running at once.
		removeCallbacks(scrollStep);
		post(scrollStep);
	}

	/**
	 * 每帧（约16毫秒）按Scroller移动一次，直到滚动结束
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postDelayed(this, 16);
			}
		}
	};
}
