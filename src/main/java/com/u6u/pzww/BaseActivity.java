/*
 * Base for every screen: it records a log tag and context, adds the back button and tip helpers,
 * and, for top-level screens only, closes the screen when a tab-switch broadcast arrives.
 * Subclasses set tag, call super.onCreate, set their layout and then call initTitleBar. The
 * receiver registered in onCreate is released in onDestroy.
 */
package com.u6u.pzww;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.LogUtils;

/**
 * 所有界面的基类：保存日志标签与上下文，提供返回、提示和上下文有效性检查
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * Subclasses must assign this before calling super.onCreate, because onCreate logs it at once.
	 */
	protected String tag = null;
	protected Context context = null;
	/** 标签页之上的界面收到切换标签的广播时关闭自己，露出MainActivity */
	private BroadcastReceiver forwardReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that anonymous inner classes in subclasses can reach the activity without
		// qualified this.
		context = this;
		LogUtils.debug(tag, "onCreate");
		// MainActivity内嵌的标签页（有parent）不关闭
		if (getParent() == null) {
			forwardReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					finish();
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.u6u.pzww.FORWARD_TO_SELF_ACTION");
			filter.addAction("com.u6u.pzww.FORWARD_TO_PIN_ACTION");
			filter.addAction("com.u6u.pzww.FORWARD_TO_INDEX_ACTION");
			// Any one of the three actions finishes this screen.
			registerReceiver(forwardReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// Null when the screen runs inside a parent activity, so there is nothing to unregister.
		if (forwardReceiver != null) {
			unregisterReceiver(forwardReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 初始化标题栏，子类在setContentView之后调用
	 */
	protected abstract void initTitleBar();

	@Override
	public void onClick(View v) {
		// Only the title bar's left button is handled here; subclasses that attach this listener
		// to other views override onClick.
		if (v.getId() == R.id.title_btn_left) {
			back();
		}
	}

	/**
	 * 返回上一界面
	 */
	protected void back() {
		finish();
		// Must follow finish so that the closing animation slides back to the right.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	public void showTipMsg(String msg) {
		CommonUtils.showTipMsg(this, msg);
	}

	/**
	 * 上下文是否仍可用于显示或关闭对话框
	 */
	protected boolean isValidContext(Context ctx) {
		// A null context gives false, and so does an Activity that is finishing; any other
		// non-null context, including a non-Activity one, counts as usable.
		return ctx != null && !(ctx instanceof Activity && ((Activity) ctx).isFinishing());
	}
}
