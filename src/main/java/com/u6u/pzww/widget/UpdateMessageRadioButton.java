/*
 * Radio button that draws a red badge in its top-right corner: a number when count is positive,
 * otherwise a small dot when notify is set. Values change through setCount or through messages
 * sent to the Handler that getHandler returns. Each change calls postInvalidate so that onDraw
 * repaints the badge. The Handler is bound to the looper of the thread that builds the view, so
 * its messages are handled there.
 */
package com.u6u.pzww.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 主界面单选按钮，右上角显示消息数或提醒点
 * 
 *
 */
public class UpdateMessageRadioButton extends RadioButton {
	/**
	 * Badge number; zero or less hides the number badge and lets the notify dot show instead.
	 */
	private int count = 0;
	private boolean notify = false;

	private RadioButtonHandler handler = null;

	public UpdateMessageRadioButton(Context context) {
		super(context);
		handler = new RadioButtonHandler();
	}

	public UpdateMessageRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new RadioButtonHandler();
	}

	public UpdateMessageRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = new RadioButtonHandler();
	}

	/**
	 * 设置点数显示，并刷新
	 * 
	 * @param count
	 */
	public void setCount(int count) {
		this.count = count;
		// Uses postInvalidate, so setCount can be called off the UI thread.
		this.postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A positive count takes priority over notify; when both are set, only the number is
		// drawn.
		if (count > 0) { // 按钮随着count的变化动态变化点数
			drawInvalidate(canvas);
		} else if (notify) {
			drawNotify(canvas);
		}
	}

	@Override
	public RadioButtonHandler getHandler() {
		return handler;
	}

	/**
	 * 动态设置点数显示位置
	 * 
	 * @param canvas
	 */
	private void drawInvalidate(Canvas canvas) {
		int digitCount;
		String text;
		int dWidth = getWidth();
		// Fixed pixel offset with no density scaling: the badge center sits 20 px in from the
		// right edge and 20 px down, with radius 18.
		int p = 20;
		// Example: count 7 has one digit and shows "7", count 42 shows "42", and count 150 has
		// three digits, is over 99 and shows "99+".
		digitCount = String.valueOf(count).length();
		if (digitCount == 1) {
			text = String.valueOf(count);
		} else if (digitCount == 2) {
			text = String.valueOf(count);
		} else {
			if (count > 99) {
				text = "99+";
			} else {
				text = String.valueOf(count);
			}
		}
		Paint paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		canvas.drawCircle(dWidth - p, p, (float) (p * 0.9), paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize((float) (p * 0.9));
		if (digitCount == 1) {
			// The text starts further left as it widens. With width 100, one digit starts at x 75,
			// two digits at 70 and "99+" at 67, all on baseline 25.
			canvas.drawText(text, dWidth - p - 5, p + 5, paint);
		} else if (digitCount == 2) {
			canvas.drawText(text, dWidth - p - p / 2, p + 5, paint);
		} else {
			// 三位及以上显示为"99+"，需再向左偏移
			canvas.drawText(text, dWidth - p - p / 2 - 3, p + 5, paint);
		}
	}

	private void drawNotify(Canvas canvas) {
		int dWidth = getWidth();
		int p = 20;
		Paint paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		// The dot shares the badge's center but has radius 6.
		canvas.drawCircle(dWidth - p, p, (float) (p * 0.3), paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize((float) (p * 0.9));
	}

	/**
	 * 处理点数更新（what为1）和提醒点显示（what为2）的消息
	 * 
	 *
	 */
	public class RadioButtonHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				// Message 1 must carry an Integer in obj: any other type throws
				// ClassCastException, and a null obj throws NullPointerException on unboxing.
				int c = (Integer) msg.obj;
				if (UpdateMessageRadioButton.this.count != c) {
					UpdateMessageRadioButton.this.count = c;
					UpdateMessageRadioButton.this.postInvalidate();
				}
			} else if (msg.what == 2) {
				// Redraws only when the value actually changes, so a false clears the dot.
				if (UpdateMessageRadioButton.this.notify != (Boolean) msg.obj) {
					UpdateMessageRadioButton.this.notify = (Boolean) msg.obj;
					UpdateMessageRadioButton.this.postInvalidate();
				}
			}
		}
	}
}
