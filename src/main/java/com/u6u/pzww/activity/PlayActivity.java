/*
 * Shows the invite screen: the signed-in user's total reward money and count of people, a share
 * button and a button into RewardActivity. refreshPage, run at the end of onCreate, reads the
 * login from MyService. With no login it shows zeros; otherwise it starts GetMyInfoTask, which
 * shows a progress dialog, fetches from PlayService off the main thread, then stores the reply in
 * data and fills both text views. data is later passed to RewardActivity if set. Both buttons need
 * a login and otherwise show the login tip. Pressing back twice within two seconds ends the
 * process.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.AbstractActivity;
import com.u6u.pzww.R;
import com.u6u.pzww.bo.GetPlayBaseInfoData;
import com.u6u.pzww.bo.LoginData;
import com.u6u.pzww.service.MyService;
import com.u6u.pzww.service.PlayService;
import com.u6u.pzww.service.response.GetPlayBaseInfoResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.LogUtils;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 去玩模块主界面
 */
public class PlayActivity extends AbstractActivity {
	private TopMenuBar topMenuBar = null;
	private NumberFormat currency = null;
	private Button shareButton = null;
	private Button rewardButton = null;
	private TextView totalMoneyView = null;
	private TextView totalPeopleView = null;
	
	/**
	 * Stays null until a fetch succeeds; RewardActivity is then started without the extra.
	 */
	private GetPlayBaseInfoData data = null;
	
	/**
	 * 再按一次变量
	 */
	private long exitTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tag = "PlayActivity";
		LogUtils.debug(tag, "onCreate(Bundle savedInstanceState)====>");
		super.onCreate(savedInstanceState);
		
		// 初始化界面
		setContentView(R.layout.activity_play);
		// Keeps two decimals, so a totalMoney of 12.5 shows as ¥12.50: yuan, whatever the device's
		// locale.
		currency = NumberFormat.getCurrencyInstance(Locale.CHINA);
		currency.setMinimumFractionDigits(2);
		currency.setMaximumFractionDigits(2);
		// 初始化标题栏
		initTitleBar();
		// 初始化界面内容
		initPageContent();
		
		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		
		// 刷新界面数据
		refreshPage();
	}
	
	@Override
	protected void onResume() {
		LogUtils.debug(tag, "去玩模块主界面onResume方法被唤起");
		super.onResume();
		// 百度统计
		StatService.onPageStart(this, "去玩模块主界面");
	}
	
	@Override
	protected void onPause() {
		LogUtils.debug(tag, "去玩模块主界面onPause方法被唤起");
		super.onPause();
		// 百度统计
		StatService.onPageEnd(this, "去玩模块主界面");
	}

	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("邀请");
		// hideRightButton returns the bar itself, which lets the left button be hidden in the same
		// chain.
		topMenuBar.hideRightButton().hideLeftButton();
	}
	
	/**
	 * 初始化界面内容
	 */
	private void initPageContent() {
		shareButton = (Button) findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);
		
		rewardButton = (Button) findViewById(R.id.reward_button);
		rewardButton.setOnClickListener(this);
		
		totalMoneyView = (TextView) findViewById(R.id.total_money);
		totalPeopleView = (TextView) findViewById(R.id.total_people);
	}
	
	/**
	 * 刷新界面数据
	 */
	@Override
	protected void refreshPage() {
		// The login is read again on each refresh, so a user who signs in or out gets the matching
		// view.
		LoginData loginInfo = MyService.getSingleton().getLoginInfo(context);
		
		if (loginInfo == null) {
			totalMoneyView.setText("￥0.00");
			totalPeopleView.setText("0");
		} else {
			new GetMyInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * 按钮点击事件，未登录时提示登录
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_button: //进行分享操作
			// The user's uid is added as a query parameter to the shared link.
			if (MyService.getSingleton().getLoginInfo(context) != null) {
				String img = "http://www.share.example/image/ico_512.png";
				String url = "http://api.share.example//?uid="+MyService.getSingleton().getLoginInfo(context).uid;
				CommonUtils.showShareDialog(context, img, "Hi，亲，激活拼着玩账号，和我一起拼酒店，首次发起拼单可以获得返现，也可以邀请好友获得现金奖励", url);
			} else {
				CommonUtils.showLoginTip(this);
			}
			break;
		case R.id.reward_button: //打开奖励界面
			if (MyService.getSingleton().getLoginInfo(context) != null) {
				Intent intent = new Intent(context, RewardActivity.class);
				// Before any successful fetch the reward screen opens with no "data" extra.
				if (data != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);
					intent.putExtras(bundle);
				}
				startActivity(intent);
			} else {
				CommonUtils.showLoginTip(this);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取用户基础信息
	 */
	class GetMyInfoTask extends AsyncTask<Void, Void, GetPlayBaseInfoResult> {
		
		private boolean isNetworkAvailable = false;
		private CustomProgressDialog dialog = null;
		
		@Override
		protected void onCancelled() {
			// Dismisses only a dialog still showing on a valid context, then drops it;
			// onPostExecute calls this too, to share the same cleanup.
			if(dialog!=null && isValidContext(context) && dialog.isShowing()) {
				dialog.dismiss();
	    		dialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			if(isValidContext(context)) {
				// If the context is not valid no dialog is made, and the null check in onCancelled
				// skips the dismissal.
				dialog = CustomProgressDialog.show(context , "请稍后...", true, null);
			}
		}

		@Override
		protected GetPlayBaseInfoResult doInBackground(Void... params) {
			GetPlayBaseInfoResult result = null;
			
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (isNetworkAvailable) {
				result = PlayService.getSingleton().getPlayBaseInfo(context);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetPlayBaseInfoResult result) {
			// Closes the progress dialog before any tip or result is shown.
			onCancelled();
			
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
			} else if (result.status != 1) {
				showTipMsg(result.msg);
			} else {
				// Kept for the reward button, which passes it on to RewardActivity.
				data = result.data;
				
				totalMoneyView.setText(currency.format(result.data.totalMoney));
				totalPeopleView.setText(String.valueOf(result.data.totalPeople));
			}
		}
	}
	
	/**
	 * 返回键处理方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键，退出程序前提示
		if(KeyEvent.KEYCODE_BACK == keyCode){
			// exitTime starts at 0, so the first press always shows the tip. Press at t, then
			// again at t+1500 ms: 1500 is not over 2000, so the process ends. At t+2500 ms the tip
			// shows again and exitTime resets.
			if ((System.currentTimeMillis() - exitTime) > 2000L) {
				CommonUtils.showTipMsg(this, "再按一次退出拼着玩");
				exitTime = System.currentTimeMillis();
			} else {
				try {
					// 关闭进程
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			// Returning true consumes the back key in both branches, so the default handling never
			// finishes the activity.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
