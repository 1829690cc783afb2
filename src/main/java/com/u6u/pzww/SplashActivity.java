/*
 * Shows a splash screen for one second while a background task checks the server for a newer
 * version. When the delay ends, the stored "curVersion" is compared with the app's local version
 * and overwritten. On a change, login info is deleted and WelcomeActivity is opened; otherwise
 * MainActivity is opened. The splash finishes only after both the delayed start and the version
 * task have completed: two flags record each one, and whichever runs last calls finish().
 */
package com.u6u.pzww;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.u6u.pzww.activity.WelcomeActivity;
import com.u6u.pzww.bo.GetVersionData;
import com.u6u.pzww.service.MyService;
import com.u6u.pzww.service.SystemService;
import com.u6u.pzww.service.response.GetVersionResult;
import com.u6u.pzww.utils.CommonUtils;

public class SplashActivity extends BaseActivity {

	private final int SPLASH_DISPLAY_LENGTH = 1000; // 延迟1秒
	private SharedPreferences preferences = null;
	/**
	 * Set by the delayed runnable once the next activity has been started.
	 */
	private boolean isStartActivity = false;
	/**
	 * Set by onPostExecute whatever the check result.
	 */
	private boolean isTaskReturn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = "SplashActivity";
		setContentView(R.layout.activity_splash);
		preferences = getSharedPreferences(CommonUtils.PRE_LOGIN_TAB, MODE_PRIVATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		new VersionCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		new Handler().postDelayed(new Runnable() {
			public void run() {

				// Defaults to 0 on a first install, so the welcome path runs unless the local
				// version is also 0.
				int oldVersion = preferences.getInt("curVersion", 0);

				int curVersion = ((PzwwApplication)SplashActivity.this.getApplication()).getLocalVersion();

				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("curVersion", curVersion);
				editor.commit();

				Intent intent;

				if (curVersion != oldVersion) {
					MyService.getSingleton().deleteLoginInfo(SplashActivity.this.context);
					// 进入版本新特性介绍页面
					intent = new Intent(SplashActivity.this, WelcomeActivity.class);
				} else {
					intent = new Intent(SplashActivity.this, MainActivity.class);
				}

				SplashActivity.this.startActivity(intent);

				// 结束该Activity
				SplashActivity.this.isStartActivity = true;
				// Finishes here only if the version task has already returned; otherwise
				// onPostExecute will finish.
				if (isTaskReturn)
					try {
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	@Override
	protected void initTitleBar() {
	}

	final class VersionCheckTask extends AsyncTask<Void, Void, GetVersionResult> {

		private boolean isNetworkAvailable = false;

		@Override
		protected GetVersionResult doInBackground(Void... params) {
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			// Returns null when offline, which onPostExecute treats the same as no update.
			return isNetworkAvailable ? SystemService.getSingleton().getVersion() : null;
		}

		@Override
		protected void onPostExecute(GetVersionResult result) {

			if (isNetworkAvailable && result != null && result.status == 1) {

				GetVersionData data = result.data;

				PzwwApplication app = ((PzwwApplication) SplashActivity.this.getApplication());

				int newVersionInt = data.lastVersionName;

				// Example: local 5, server 6, so the upgrade details are stored and splashChecked
				// is set; with equal versions the application is left unchanged.
				if (newVersionInt > app.getLocalVersion()) {
					app.setVersionName(data.getLastVersion());
					app.setDownloadUrl(data.getLaseUrl());
					app.setUpgradeInfo(data.getLastInfo());
					app.setEnforce(data.getEnforce());
					app.setSplashChecked(true);
				}

			}
			isTaskReturn = true;
			if (isStartActivity)
				try {
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
}
