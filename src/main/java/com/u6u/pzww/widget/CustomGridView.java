/*
 * Changes only measurement: the parent's width spec passes through unchanged, while the height
 * spec is replaced.
 */
package com.u6u.pzww.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的表格：按全部单元格的高度显示，可放在ListView行或ScrollView中
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context) {
		this(context, null);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets GridView measure every row; shifting right by 2 keeps the
		// size within the 30 bits MeasureSpec leaves after the mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
