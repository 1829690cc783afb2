/*
 * Shows the "more" settings screen, whose rows open other screens, place a phone call or check for
 * a newer app version. Every click arrives at onClick, which drops any click within one second of
 * the last accepted one and then dispatches by view id. The upgrade row starts VersionCheckTask.
 * It shows a progress dialog and queries the server off the main thread. Back on the main thread
 * it reports an error, says the app is current, or offers an update dialog that stores the
 * download URL on the application object and starts the upgrade service.
 */
package com.u6u.pzww.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.BaseActivity;
import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.R;
import com.u6u.pzww.bo.GetVersionData;
import com.u6u.pzww.service.SystemService;
import com.u6u.pzww.service.response.GetVersionResult;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.widget.CustomAlertDialog;
import com.u6u.pzww.widget.CustomProgressDialog;
import com.u6u.pzww.widget.TopMenuBar;

/**
 * 更多,设置界面
 */
public class SettingActivity extends BaseActivity {

	private long lastClickTime = 0l; //最近点击时间，防重复提交
	private TopMenuBar topMenuBar = null; //标题栏
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The tag is assigned before super.onCreate, so it is already set while the base class's
    	// onCreate runs.
    	tag = "SettingActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitleBar();
        initPageContent();
    }
    
    @Override
    protected void onResume() {
    	// Page start here and page end in onPause bracket each visible period of this screen, so
    	// both calls must use the same page name.
    	StatService.onPageStart(this, "更多");
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	StatService.onPageEnd(this, "更多");
    	super.onPause();
    }
    
	@Override
	protected void initTitleBar() {
		topMenuBar = (TopMenuBar) this.findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("更多");
		topMenuBar.hideRightButton();
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable backIconDrawable = this.getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		// setCompoundDrawables draws a drawable within its own bounds, so they are set to the
		// intrinsic size first; without this the back icon would not be drawn.
		backIconDrawable.setBounds(0, 0, backIconDrawable.getIntrinsicWidth(), backIconDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(backIconDrawable,null, null, null);
		titleLeftButton.setOnClickListener(this);
	}
	
	private void initPageContent() {
		findViewById(R.id.welcome_layout).setOnClickListener(this);
		findViewById(R.id.question_layout).setOnClickListener(this);
		findViewById(R.id.about_us_layout).setOnClickListener(this);
		findViewById(R.id.suggestion_layout).setOnClickListener(this);
		findViewById(R.id.upgrade_layout).setOnClickListener(this);
		findViewById(R.id.contact_layout).setOnClickListener(this);
		TextView versionInfo = (TextView) findViewById(R.id.version_info);
		versionInfo.setText("当前版本：" + ((PzwwApplication) this.getApplication()).getLocalVersionName());
	}

	@Override
	public void onClick(View v) {
		// lastClickTime only moves on an accepted click, so after a click accepted at 5000 ms, one
		// at 5600 ms is dropped and one at 6100 ms goes through.
		if (System.currentTimeMillis() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
			case R.id.title_btn_left :
				back();
				break;
			case R.id.welcome_layout :
				Intent welcomeIntent = new Intent(context, WelcomeActivity.class);
				welcomeIntent.putExtra("hide", true);
				startActivity(welcomeIntent);
				break;
			case R.id.question_layout :
				Intent questionIntent = new Intent(context, QuestionActivity.class);
				startActivity(questionIntent);
				break;
			case R.id.about_us_layout :
				Intent aboutUsIntent = new Intent(context, AboutUsActivity.class);
				startActivity(aboutUsIntent);
				break;
			case R.id.suggestion_layout :
				Intent suggestionIntent = new Intent(context, SuggestionActivity.class);
				startActivity(suggestionIntent);
				break;
			case R.id.upgrade_layout :
				VersionCheckTask task = new VersionCheckTask();
				// Running on the thread pool executor keeps the version request from waiting
				// behind other AsyncTasks queued on the default serial executor.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case R.id.contact_layout :
				CommonUtils.phoneCall(this, "4000000000");
				break;
			default :
				break;
		}
	}
	
	/**
	 * 版本检测
	 */
	final class VersionCheckTask extends AsyncTask<Void, Void, GetVersionResult> {
		
		private CustomProgressDialog dialog = null;
		/**
		 * Set in doInBackground and read in onPostExecute, it lets the result handler tell a
		 * missing network from a failed request, since both leave the result null.
		 */
		private boolean isNetworkAvailable = false;

		@Override
		protected void onPreExecute() {
			if (SettingActivity.this.isValidContext(SettingActivity.this.context)) {
				dialog = CustomProgressDialog.show(SettingActivity.this.context, "请稍后...", true, null);
			}
		}

		@Override
		protected void onCancelled() {
			// The dialog is dismissed and cleared only while it is showing; onPostExecute calls
			// this method too, so the same code hides the progress dialog on both cancellation and
			// completion.
			if (null != dialog && SettingActivity.this.isValidContext(SettingActivity.this.context)) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		}

		@Override
		protected GetVersionResult doInBackground(Void... params) {
			isNetworkAvailable = CommonUtils.isNetworkAvailable(SettingActivity.this.context);
			GetVersionResult result = null;
			if (isNetworkAvailable) {
				result = SystemService.getSingleton().getVersion();
			}
			return result;
		}

		@Override
		protected void onPostExecute(final GetVersionResult result) {
			onCancelled();
			if (!isNetworkAvailable) {
				SettingActivity.this.showTipMsg(SettingActivity.this.getString(R.string.no_network_tip));
			} else if (null == result) {
				SettingActivity.this.showTipMsg(SettingActivity.this.getString(R.string.request_return_exception_tip));
			} else if (1 != result.status) {
				// 其他请求失败，如参数错误等
				SettingActivity.this.showTipMsg(result.msg);
			} else {
    			// 请求成功，记录返回的相关数据，进行下一步操作
				final GetVersionData data = result.data;
				// lastVersionName is the server's version code (lastVersion is its name), compared
				// with the local version code as SplashActivity does; the update dialog only
				// appears when the server value is strictly greater.
				if (data.lastVersionName>((PzwwApplication)SettingActivity.this.getApplication()).getLocalVersion()) {
					// This final local alert shadows the task's progress-dialog field, and the
					// button listeners below refer to the alert.
					final CustomAlertDialog dialog = new CustomAlertDialog(SettingActivity.this);
					dialog.setTitle(data.getLastVersion() + "更新提示");
					dialog.setMessage(data.lastInfo);
					if (1 == data.enforce) {
						// 强制更新
						dialog.setCancelable(false);
						// In the forced case the dialog cannot be cancelled, and this confirm
						// handler does not dismiss it, so it stays on screen after the upgrade
						// service is started.
						dialog.setButton(R.string.alert_confirm_button_text, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PzwwApplication application = (PzwwApplication)SettingActivity.this.getApplication();
								// The download URL is stored on the application object before the
								// service intent is sent, and setPackage limits that intent to
								// this app's own package.
								application.setDownloadUrl(data.getLaseUrl());
								Intent upgradeIntent = new Intent("com.u6u.pzww.service.AppUpgradeService").setPackage(getPackageName());
								startService(upgradeIntent);
							}
						});

					} else {
						// 普通更新
						dialog.setButton(R.string.alert_confirm_button_text, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The optional update dismisses the dialog before starting the
								// download, while the cancel button below only dismisses it.
								dialog.dismiss();
								PzwwApplication application = (PzwwApplication)SettingActivity.this.getApplication();
								application.setDownloadUrl(data.getLaseUrl());
								Intent upgradeIntent = new Intent("com.u6u.pzww.service.AppUpgradeService").setPackage(getPackageName());
								startService(upgradeIntent);
							}
						}, R.string.alert_cancel_button_text, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				} else {
					SettingActivity.this.showTipMsg("当前已为最新版本");
				}
			}
		}
	}
}
