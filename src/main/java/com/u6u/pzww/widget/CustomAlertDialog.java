/*
 * Wraps an AlertDialog whose window shows a custom layout with a title, a message and either a
 * two-button or a one-button row. The constructor shows the dialog at once and finds every view,
 * so callers fill it in through the setters while it is on screen. Each setButton overload shows
 * one row and hides the other, so the last overload called decides which row appears. Button
 * listeners are attached as given and no click here closes the dialog, so a listener that should
 * close it calls dismiss.
 */
package com.u6u.pzww.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u6u.pzww.R;
import com.u6u.pzww.utils.DisplayUtils;

/**
 * 自定义消息对话框
 * 
 *
 */
@SuppressWarnings("unused")
public class CustomAlertDialog {
	/**
	 * Kept as an Activity so the int overloads can resolve string resource ids.
	 */
	private Activity context = null;
	// 对话框中的标题、内容和按钮
	private TextView titleView, messageView, positiveButtonView, negativeButtonView, okButtonView;
	private LinearLayout twoButtonLinearLayout, oneButtonLinearLayout;

	private AlertDialog dialog = null;

	public CustomAlertDialog(Activity context) {
		this.context = context;
		// 初始化显示的Dialog
		dialog = new AlertDialog.Builder(context).create();
		// show() runs before the window's content is replaced, so the views below are looked up in
		// the window after it has been set up and given the custom layout.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_custom_alert);
		WindowManager.LayoutParams wmParams = window.getAttributes();
		// 设定窗口宽度
		wmParams.width = DisplayUtils.getScreenWidth(context) - 80;
		window.setAttributes(wmParams);
		// 设定窗口高度
		LinearLayout rootLayout = (LinearLayout) window.findViewById(R.id.root_layout);
		// Minimum height is 60% of that width, so 1000 wide gives at least 600 high.
		rootLayout.setMinimumHeight((int) (wmParams.width * 0.6));
		// 连接消息框链接的xml布局并初始化标题、消息
		titleView = (TextView) window.findViewById(R.id.alert_dialog_title);
		messageView = (TextView) window.findViewById(R.id.alert_dialog_content);
		// 初始化两个按钮对话的框
		twoButtonLinearLayout = (LinearLayout) window.findViewById(R.id.alert_dialog_two_button_layout);
		positiveButtonView = (TextView) window.findViewById(R.id.alert_confirm_button);
		negativeButtonView = (TextView) window.findViewById(R.id.alert_cancel_button);
		// 初始化一个按钮消息框
		oneButtonLinearLayout = (LinearLayout) window.findViewById(R.id.alert_dialog_one_button_layout);
		okButtonView = (TextView) window.findViewById(R.id.alert_ok_button);
	}

	/**
	 * 设置是否可以取消
	 * 
	 * @param b
	 */
	public void setCancelable(boolean b) {
		// With false, the back key no longer cancels the dialog.
		dialog.setCancelable(b);
	}

	/**
	 * 设定提示框的标题（消息提示框标题，传入的是字符串ID）
	 * 
	 * @param id
	 */
	public void setTitle(int id) {
		// Resolved through the Activity, so id must be a string resource.
		titleView.setText(context.getString(id));
	}

	/**
	 * 设定提示框的标题（消息提示框标题，传入的是字符串）
	 * 
	 * @param s
	 */
	public void setTitle(String s) {
		titleView.setText(s);
	}

	/**
	 * 设置提示内容（消息提示消息，传入的是字符串ID）
	 * 
	 * @param id
	 */
	public void setMessage(int id) {
		messageView.setText(context.getString(id));
	}

	/**
	 * 设置提示内容（消息提示消息，传入的是字符串）
	 * 
	 * @param s
	 */
	public void setMessage(String s) {
		messageView.setText(s);
	}

	/**
	 * 设置两个按钮显示（两个按钮，传入的是字符串ID）
	 * 
	 * @param positiveResourceId
	 * @param listener
	 * @param negativeResourceId
	 * @param negativeListener
	 */
	public void setButton(int positiveResourceId, View.OnClickListener listener, int negativeResourceId,
							View.OnClickListener negativeListener) {
		// Switches to the two-button row. A null listener leaves that button with no click
		// handler.
		twoButtonLinearLayout.setVisibility(View.VISIBLE);
		oneButtonLinearLayout.setVisibility(View.GONE);
		// 注册两个变量的监听事件和动作
		positiveButtonView.setText(context.getString(positiveResourceId));
		positiveButtonView.setOnClickListener(listener);
		negativeButtonView.setText(context.getString(negativeResourceId));
		negativeButtonView.setOnClickListener(negativeListener);
	}

	/**
	 * 设置两个按钮显示（两个按钮，传入的是字符串）
	 * 
	 * @param positiveText
	 * @param listener
	 * @param negativeText
	 * @param negativeListener
	 */
	public void setButton(String positiveText, View.OnClickListener listener, String negativeText,
							View.OnClickListener negativeListener) {
		twoButtonLinearLayout.setVisibility(View.VISIBLE);
		oneButtonLinearLayout.setVisibility(View.GONE);
		// 注册两个变量的监听事件和动作
		positiveButtonView.setText(positiveText);
		positiveButtonView.setOnClickListener(listener);
		negativeButtonView.setText(negativeText);
		negativeButtonView.setOnClickListener(negativeListener);
	}

	/**
	 * 设置一个按钮显示（一个按钮，传入的是字符串ID）
	 * 
	 * @param positiveResourceId
	 * @param listener
	 */
	public void setButton(int positiveResourceId, View.OnClickListener listener) {
		// Switches to the one-button row and hides any buttons set by a two-button call.
		twoButtonLinearLayout.setVisibility(View.GONE);
		oneButtonLinearLayout.setVisibility(View.VISIBLE);
		// 注册一个按钮的监听事件动作
		okButtonView.setText(context.getString(positiveResourceId));
		okButtonView.setOnClickListener(listener);
	}

	/**
	 * 设置一个按钮显示（一个按钮，传入的是字符串）
	 * 
	 * @param positiveText
	 * @param listener
	 */
	public void setButton(String positiveText, View.OnClickListener listener) {
		twoButtonLinearLayout.setVisibility(View.GONE);
		oneButtonLinearLayout.setVisibility(View.VISIBLE);
		// 注册一个按钮的监听事件动作
		okButtonView.setText(positiveText);
		okButtonView.setOnClickListener(listener);
	}

	/**
	 * 销毁对话框
	 */
	public void dismiss() {
		dialog.dismiss();
	}

}
