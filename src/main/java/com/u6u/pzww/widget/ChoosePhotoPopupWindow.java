/*
 * Builds a photo-source menu as a PopupWindow. The constructor that takes a listener inflates the
 * menu layout, wires its three buttons and puts a touch handler on the whole content view. The
 * take-photo and choose-from-album buttons both go to the caller's listener, which must tell them
 * apart by view id. Here the window closes only through the cancel button or a release above the
 * menu panel.
 */
package com.u6u.pzww.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.u6u.pzww.R;

/**
 * PopupWindow self-defined 获取照片
 *
 *
 */
public class ChoosePhotoPopupWindow extends PopupWindow {
	private View menuView = null;
	private TextView chooseButton, takeButton, cancelButton;

	public ChoosePhotoPopupWindow() {
		super();
	}

	public ChoosePhotoPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChoosePhotoPopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChoosePhotoPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		// 渲染布局文件
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 加载菜单弹出窗口
		// Inflated with no parent, so the root's layout params are dropped and the size set below
		// applies.
		menuView = inflater.inflate(R.layout.popwindow_choose_photo, null);
		chooseButton = (TextView) menuView.findViewById(R.id.choose_from_album_button);
		takeButton = (TextView) menuView.findViewById(R.id.tak_photo_button);
		cancelButton = (TextView) menuView.findViewById(R.id.cancel_button);
		// 按钮事件监听
		// 取消按钮关闭弹出框
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss(); // 关闭弹出框
			}
		});
		// Neither button closes the window itself; closing it after a pick is left to the
		// listener.
		takeButton.setOnClickListener(itemsOnClick); 
		chooseButton.setOnClickListener(itemsOnClick); 

		// 设置弹出窗体的View
		this.setContentView(menuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体不获取焦点
		this.setFocusable(false);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// menuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Top edge of the menu panel, in the same coordinates as the event's y, since both
				// are relative to menuView. Example: with the panel top at 900, a release at y 400
				// dismisses and a release at y 950 keeps the window open.
				int height = menuView.findViewById(R.id.choose_photo_pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						ChoosePhotoPopupWindow.this.dismiss();
					}
				}
				// Consumes every touch delivered to menuView, so only the ACTION_UP check above
				// decides anything.
				return true;
			}
		});
	}
}
