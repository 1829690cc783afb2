/*
 * Hosts four tab screens inside one container view by running each as a child activity through a
 * LocalActivityManager, keyed by a fixed name per tab. The radio group's checked id is the single
 * source of truth: onClick, selectTab, onResume and onSaveInstanceState all read it to decide
 * which child to show, refresh or remember. Broadcasts carrying three forward actions switch tabs
 * through selectTab. A child is started on its first visit and refreshed on later ones. Pressing
 * back twice within two seconds kills the process. onCreate also starts a location service.
 */
package com.u6u.pzww;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.activity.IndexActivity;
import com.u6u.pzww.activity.PinActivity;
import com.u6u.pzww.activity.PlayActivity;
import com.u6u.pzww.activity.SelfActivity;
import com.u6u.pzww.utils.CommonUtils;

public class MainActivity extends ActivityGroup implements OnClickListener {
	private static final String tag = "MainActivity";
	/**
	 * Assigned in onCreate and returned by getInstance, so it refers to the most recently created
	 * MainActivity.
	 */
	public static MainActivity instance = null;

	/**
	 * These names are the LocalActivityManager ids under which each child is started and looked
	 * up; setContainerView and onResume must use the same keys.
	 */
	private static String INDEX_ACTIVITY_NAME = "IndexActivity";
	private static String PIN_ACTIVITY_NAME = "PinActivity";
	private static String PLAY_ACTIVITY_NAME = "PlayActivity";
	private static String SELF_ACTIVITY_NAME = "SelfActivity";

	private ViewGroup container = null;
	private LocalActivityManager localActivityManager = null;
	private RadioGroup mainTabRadioGroup = null;
	/**
	 * False until the first onResume, so the first resume does not refresh a child that onCreate
	 * has just started or refreshed.
	 */
	private boolean resumeFlag = false;
	/**
	 * Time of the last back press that showed the exit tip; 0 means no pending exit, and each tab
	 * click resets it.
	 */
	private long exitTime = 0;

	/**
	 * Each known action checks one tab; any other action is ignored. Registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.u6u.pzww.FORWARD_TO_SELF_ACTION")) {
				selectTab(R.id.main_tab_self_menu);
			} else if (action.equals("com.u6u.pzww.FORWARD_TO_PIN_ACTION")) {
				selectTab(R.id.main_tab_pin_menu);
			} else if (action.equals("com.u6u.pzww.FORWARD_TO_INDEX_ACTION")) {
				selectTab(R.id.main_tab_index_menu);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		instance = this;

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.u6u.pzww.FORWARD_TO_SELF_ACTION");
		filter.addAction("com.u6u.pzww.FORWARD_TO_PIN_ACTION");
		filter.addAction("com.u6u.pzww.FORWARD_TO_INDEX_ACTION");
		registerReceiver(broadcastReceiver, filter);

		// Restores the saved tab if there is one, then shows that tab's child straight away.
		initTabBarButtons(savedInstanceState);

		// Service intent built from the action string and made explicit with this app's package.
		Intent serviceIntent = new Intent(
				"com.u6u.pzww.service.LocationService").setPackage(getPackageName());

		startService(serviceIntent);
	}

	@Override
	protected void onResume() {
		if (BuildConfig.DEBUG) {
			StatService.setDebugOn(false);
		}
		super.onResume();
		// On later resumes only the visible child is refreshed; any unmatched id leaves
		// activityName null, and a null lookup result is skipped below.
		if (resumeFlag) {
			String activityName = null;
			switch (mainTabRadioGroup.getCheckedRadioButtonId()) {
			case R.id.main_tab_index_menu:
				activityName = INDEX_ACTIVITY_NAME;
				break;
			case R.id.main_tab_pin_menu:
				activityName = PIN_ACTIVITY_NAME;
				break;
			case R.id.main_tab_play_menu:
				activityName = PLAY_ACTIVITY_NAME;
				break;
			case R.id.main_tab_self_menu:
				activityName = SELF_ACTIVITY_NAME;
				break;
			default:
				break;
			}

			// The cast requires every tab's child to extend AbstractActivity.
			AbstractActivity activity = (AbstractActivity) localActivityManager
					.getActivity(activityName);
			if (activity != null) {
				activity.refreshPage();
			}
		} else {
			resumeFlag = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("selectTabId",
				mainTabRadioGroup.getCheckedRadioButtonId());
		super.onSaveInstanceState(outState);
	}

	private void initTabBarButtons(Bundle savedInstanceState) {
		mainTabRadioGroup = (RadioGroup) findViewById(R.id.main_tab_radio_group);
		// getInt returns 0 for a missing key, so 0 means nothing was saved and the layout's
		// default checked tab is kept.
		if (savedInstanceState != null
				&& savedInstanceState.getInt("selectTabId") != 0) {
			mainTabRadioGroup.check(savedInstanceState.getInt("selectTabId"));
		}

		findViewById(R.id.main_tab_index_menu)
				.setOnClickListener(this);
		findViewById(R.id.main_tab_pin_menu)
				.setOnClickListener(this);
		findViewById(R.id.main_tab_play_menu)
				.setOnClickListener(this);
		findViewById(R.id.main_tab_self_menu)
				.setOnClickListener(this);
		// The view argument is ignored; the checked radio id alone picks the tab, so this shows
		// the restored or default tab.
		onClick(null);
	}

	public void onClick(View v) {

		// Switching tabs cancels a pending double-back exit.
		exitTime = 0;

		switch (mainTabRadioGroup.getCheckedRadioButtonId()) {
		case R.id.main_tab_index_menu:
			setContainerView(INDEX_ACTIVITY_NAME, IndexActivity.class);
			break;
		case R.id.main_tab_pin_menu:
			setContainerView(PIN_ACTIVITY_NAME, PinActivity.class);
			break;
		case R.id.main_tab_play_menu:
			setContainerView(PLAY_ACTIVITY_NAME, PlayActivity.class);
			break;
		case R.id.main_tab_self_menu:
			setContainerView(SELF_ACTIVITY_NAME, SelfActivity.class);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("rawtypes")
	protected void setContainerView(String activityName,
			Class<?> activityClassType) {
		// Created lazily on the first tab display; dispatchResume puts the manager in the resumed
		// state so that children started later are resumed too.
		if (localActivityManager == null) {
			localActivityManager = getLocalActivityManager();
			localActivityManager.dispatchResume();
		}

		if (container == null) {
			container = (ViewGroup) this.findViewById(R.id.activity_container);
		}

		// Clears the previous tab's view so that only one child's decor view is attached at a
		// time.
		container.removeAllViews();
		Activity contentActivity = localActivityManager
				.getActivity(activityName);
		// First visit starts the child under its name; later visits reuse the existing instance
		// and only refresh it.
		if (contentActivity == null) {
			localActivityManager.startActivity(activityName, new Intent(this,
					activityClassType).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else {
			((AbstractActivity) contentActivity).refreshPage();
		}
		// Fetched again because contentActivity is still null after the start branch.
		contentActivity = this.localActivityManager.getActivity(activityName);
		container.addView(contentActivity.getWindow().getDecorView(),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
	}

	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * Lets the broadcast receiver, or any holder of getInstance, switch tabs and display the new
	 * child at once.
	 */
	public void selectTab(int tabId) {
		mainTabRadioGroup.check(tabId);
		onClick(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {

			// Example: exitTime 0, press at 10000 ms gives a difference over 2000, so the tip is
			// shown and exitTime becomes 10000; a press at 11500 (a 1500 ms gap) kills the
			// process, while one at 12500 shows the tip again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				CommonUtils.showTipMsg(this, "再按一次退出拼着玩");
				exitTime = System.currentTimeMillis();
			} else {
				try {
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Back is consumed in both branches, so the default finish never runs.
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
