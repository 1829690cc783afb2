/*
 * Shows text that collapses to five lines behind a toggle label when it runs longer. setDesc, and
 * clicks on the label or its layout, clear the checked flag and request a layout. The next
 * onLayout reads the line count once and either hides the toggle or posts InnerRunnable, which
 * flips between collapsed and expanded according to status.
 */
package com.u6u.pzww.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u6u.pzww.R;

/**
 * TextView控件扩展的，用于显示订单备注的文字（相对原有TextView控件多了收拢/展开）
 * 
 *
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
	/**
	 * 收拢时显示的最大行数
	 */
	private static final int DEFAULT_MAX_LINE_COUNT = 5;
	/**
	 * 收拢状态
	 */
	private static final int COLLAPSIBLE_STATE_SHRINKUP = 1;
	/**
	 * 展开状态
	 */
	private static final int COLLAPSIBLE_STATE_SPREAD = 2;
	/**
	 * 无需展开收拢
	 */
	private static final int COLLAPSIBLE_STATE_NONE = 0;
	/**
	 * 收拢
	 */
	private static final String SHRINKUP = "收拢";
	/**
	 * 展开
	 */
	private static final String SPREAD = "展开";

	private LinearLayout optLayout = null;
	private TextView text = null;
	private TextView opt = null;

	/**
	 * Current display state, one of the COLLAPSIBLE_STATE_ constants; each run of InnerRunnable
	 * switches it to the opposite state.
	 */
	private int status;
	/**
	 * True once the current text has been checked. It makes onLayout read the line count once per
	 * setDesc or click, not on every layout pass.
	 */
	private boolean checked;

	public CollapsibleTextView(Context context) {
		this(context, null);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = inflate(context, R.layout.view_collapsible_textview, this);
		view.setPadding(0, -1, 0, 0);
		optLayout = (LinearLayout) view.findViewById(R.id.opt_layout);
		optLayout.setOnClickListener(this);
		text = (TextView) view.findViewById(R.id.desc_tv);

		opt = (TextView) view.findViewById(R.id.desc_op_tv);
		opt.setOnClickListener(this);
	}

	/**
	 * 设置显示的文字
	 * 
	 * @param charSequence
	 * @param bufferType
	 */
	public final void setDesc(CharSequence charSequence, TextView.BufferType bufferType) {
		text.setText(charSequence, bufferType);
		// Marks the text as expanded, so the first toggle after layout collapses it to 5 lines and
		// shows "展开". Clearing checked makes the next layout count the new text's lines.
		status = COLLAPSIBLE_STATE_SPREAD;
		checked = false;
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		// Toggling goes through layout: clearing checked makes the next onLayout post
		// InnerRunnable, which reads status and flips it. Example: collapsed (SHRINKUP), then a
		// click, gives the full text, the label "收拢" and status SPREAD.
		checked = false;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!checked) {
			checked = true;
			int lineCount = text.getLineCount();
			// Five lines or fewer need no toggle, and a limit of six lines leaves all of that text
			// visible.
			if (lineCount <= DEFAULT_MAX_LINE_COUNT) {
				status = COLLAPSIBLE_STATE_NONE;
				opt.setVisibility(View.GONE);
				text.setMaxLines(DEFAULT_MAX_LINE_COUNT + 1);
			} else {
				// Posted rather than run here, so the max-lines and visibility changes, which ask
				// for another layout, happen after this pass ends.
				post(new InnerRunnable());
			}
		}
	}

	class InnerRunnable implements Runnable {
		@Override
		public void run() {
			// SPREAD leads to collapsing: the text is limited to five lines and the label reads
			// "展开" with a down arrow.
			if (status == COLLAPSIBLE_STATE_SPREAD) { // 展示状态
				Drawable drawable = getResources().getDrawable(R.drawable.icon_arr_down); // 下箭头
				// setCompoundDrawables uses the drawable's bounds as they are, so they are set to
				// its intrinsic size first.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				opt.setCompoundDrawables(null, null, drawable, null);
				text.setMaxLines(DEFAULT_MAX_LINE_COUNT);
				opt.setVisibility(View.VISIBLE);
				opt.setText(SPREAD);
				status = COLLAPSIBLE_STATE_SHRINKUP;
			} else if (status == COLLAPSIBLE_STATE_SHRINKUP) {
				Drawable drawable = getResources().getDrawable(R.drawable.icon_arr_up); // 上箭头
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				opt.setCompoundDrawables(null, null, drawable, null);
				text.setMaxLines(Integer.MAX_VALUE);
				opt.setVisibility(View.VISIBLE);
				opt.setText(SHRINKUP);
				status = COLLAPSIBLE_STATE_SPREAD;
			}
		}
	}

}
