/*
 * Clips ImageView's normal drawing to a circle centred in the padded content area, with a radius
 * of half the shorter content side.
 */
package com.u6u.pzww.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：按内容区内切圆裁剪后绘制
 */
public class RoundImageView extends ImageView {

	private Path circle = new Path();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		circle.reset();
		// The path is rebuilt on every draw, so size and padding changes apply immediately; e.g. a
		// 100x80 content area gets radius 40. save and restore keep the clip limited to this draw.
		circle.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, Math.min(width, height) / 2f,
				Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
