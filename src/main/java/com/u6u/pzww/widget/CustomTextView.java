/*
 * A single-line TextView that ellipsizes with a marquee and repeats it without limit (-1).
 */
package com.u6u.pzww.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行跑马灯文字：总是当作已获得焦点，过长的文字循环滚动
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		this(context, null);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// TextView runs its marquee only on a focused or selected view, so reporting focus at all
		// times keeps it scrolling without real focus.
		return true;
	}
}
