package com.u6u.pzww.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义对话框：标题、内容视图和两个按钮；点击按钮不会自动关闭，由监听者决定
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		// Window features must be requested before content is set; create() sets the content
		// afterwards.
		super(context, android.R.style.Theme_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Each create() builds a new dialog and replaces positiveButton with the one in that dialog.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private View contentView;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private Button positiveButton;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * 确定按钮，create之后可用
		 */
		public Button getPositiveButton() {
			return positiveButton;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			int padding = DisplayUtils.dip2px(context, 16);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(padding, padding, padding, padding);
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(18);
			titleView.setGravity(Gravity.CENTER);
			root.addView(titleView);
			if (contentView != null) {
				root.addView(contentView);
			}
			LinearLayout buttons = new LinearLayout(context);
			root.addView(buttons);
			// The negative button is added first, so it sits left of the positive one. Both have
			// weight 1 and share the row equally.
			Button negativeButton = addButton(dialog, buttons, negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			positiveButton = addButton(dialog, buttons, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			// A button whose text is null is GONE, so the other one takes the whole row.
			negativeButton.setVisibility(negativeText == null ? View.GONE : View.VISIBLE);
			positiveButton.setVisibility(positiveText == null ? View.GONE : View.VISIBLE);
			dialog.setContentView(root);
			return dialog;
		}

		private Button addButton(final CustomDialog dialog, LinearLayout parent, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A click never dismisses the dialog; the listener must call dismiss itself.
					// With no listener the button does nothing.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
			parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			return button;
		}
	}
}
