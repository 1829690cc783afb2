/*
 * A title-less dialog with a transparent window background that shows the dialog_progress layout.
 * The static show builds one, fills its message and progress bar, attaches the cancel listener,
 * shows it and returns it, so callers such as GetHotelDetailTask can keep it and dismiss it later.
 */
package com.u6u.pzww.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.u6u.pzww.R;

/**
 * 加载中对话框（转圈 + 提示文字），默认不可取消，需要时调用方再setCancelable(true)
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
		// requestWindowFeature has to run before setContentView, because the window rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
	}

	/**
	 * 显示对话框并返回它
	 * 
	 * @param context
	 * @param message 提示文字
	 * @param indeterminate 进度是否不确定
	 * @param cancelListener 取消时的回调，可为null
	 * @return 已显示的对话框
	 */
	public static CustomProgressDialog show(Context context, CharSequence message, boolean indeterminate,
			DialogInterface.OnCancelListener cancelListener) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		((TextView) dialog.findViewById(R.id.progress_message)).setText(message);
		((ProgressBar) dialog.findViewById(R.id.progress_bar)).setIndeterminate(indeterminate);
		// This listener only fires after a caller enables cancelling, because the constructor
		// turns cancelling off.
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
