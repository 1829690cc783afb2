/*
 * Shows a caller-supplied view as a full-screen, focusable popup over a translucent dark
 * background. The popup closes when a touch is released below the bottom of the view with id
 * filter_hotel_condition_list_view. The supplied view must contain that view, or the lookup in the
 * touch handler returns null.
 */
package com.u6u.pzww.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.u6u.pzww.R;

/**
 * 自定义PopupWindow
 * 
 *
 */
public class CustomPopupWindow extends PopupWindow {
	private View contentView = null;

	public CustomPopupWindow() {
		super();
	}

	public CustomPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomPopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("ClickableViewAccessibility")
	public CustomPopupWindow(Context context, View view) {
		super(context);
		contentView = view;
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// contentView添加OnTouchListener监听判断获取触屏位置，如果在列表下方则销毁弹出框
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Bottom of the list in contentView coordinates. Example: with the list bottom at
				// 700, a release at y 800 dismisses and one at y 600 keeps the popup open.
				int height = contentView.findViewById(R.id.filter_hotel_condition_list_view).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						CustomPopupWindow.this.dismiss();
					}
				}
				return true;
			}
		});
	}

}
