package com.u6u.pzww.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.u6u.pzww.R;
import com.u6u.pzww.activity.LoginActivity;
import com.u6u.pzww.widget.CustomAlertDialog;

import java.util.Calendar;

/**
 * 公共工具类
 */
public class CommonUtils {

	/** 保存登录信息的SharedPreferences文件名及其键 */
	public static final String PRE_LOGIN_TAB = "pzww_login";
	public static final String PRE_UID = "uid";
	public static final String PRE_TOKEN = "token";

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 补足两位，如3为"03"
	 */
	public static String formatNum(int num) {
		return num < 10 ? "0" + num : String.valueOf(num);
	}

	/**
	 * 某年某月（1-12）的天数
	 */
	public static int getTotalDaysOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 以","连接字符串数组
	 */
	public static String convertToString(String[] array) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	/**
	 * 按所有行的高度设置ListView的高度，用于嵌在ScrollView或列表行中的ListView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	public static void showTipMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showTipMsg(Context context, int gravity, int xOffset, int yOffset, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}

	/**
	 * 提示用户登录，确定后进入登录界面
	 */
	public static void showLoginTip(final Activity activity) {
		final CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setTitle(R.string.alert_tip);
		dialog.setMessage("您还没有登录，请先登录");
		dialog.setButton(R.string.alert_confirm_button_text, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				activity.startActivity(new Intent(activity, LoginActivity.class));
			}
		}, R.string.alert_cancel_button_text, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 打开拨号界面并填入号码
	 */
	public static void phoneCall(Activity activity, String tel) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	/**
	 * 一键分享：图片、文字和链接
	 */
	public static void showShareDialog(Context context, String imageUrl, String text, String url) {
		OnekeyShare share = new OnekeyShare();
		share.setText(text);
		share.setImageUrl(imageUrl);
		share.setTitleUrl(url);
		share.setUrl(url);
		share.show(context);
	}
}
