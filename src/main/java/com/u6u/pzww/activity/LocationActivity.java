/*
 * Shows a location as either a plain map fragment or a panorama fragment stacked in map_container,
 * switching between them by hiding one and showing or adding the other. The location and title
 * come from the intent, are replaced by saved state after rotation, and are written back in
 * onSaveInstanceState. currentMapFragment records which fragment is visible; the switch button
 * toggles it, and the route button, which calls the map fragment, is disabled while the panorama
 * is shown.
 */
package com.u6u.pzww.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.u6u.pzww.R;
import com.u6u.pzww.bo.LocationInfo;
import com.u6u.pzww.fragment.MapLocationFragment;
import com.u6u.pzww.fragment.PanoramaLocationFragment;
import com.u6u.pzww.widget.TopMenuBar;

/**
 * 查看位置的详细地图页面
 */
public class LocationActivity extends FragmentActivity implements View.OnClickListener {

	/** 防止连点的时间点 */
	private long lastClickTime = 0;

	/**
	 * Taken from the "locationInfo" extra, replaced by the saved copy on recreation, and returned
	 * by getLocationInfo.
	 */
	private LocationInfo locationInfo = null;
	
	/**
	 * Default title, replaced by the "title" extra and then by the saved value.
	 */
	private String title="酒店位置";  //酒店位置的标题名称

	private FragmentManager fragmentManager = null;
	/**
	 * The fragment now shown; null until the first switchMapType, which compares against it.
	 */
	private Fragment currentMapFragment = null; // 当前的地图控件
	private MapLocationFragment mapLocationFragment = null;
	private PanoramaLocationFragment panoramaFragment = null;
	
	private Button routePlanButton;
	private Button switchButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		// intent传递过来的数据
		locationInfo = (LocationInfo) getIntent().getSerializableExtra("locationInfo");
		//屏幕旋转时数据回复
		if (savedInstanceState != null && savedInstanceState.getSerializable("locationInfo") != null) {
			locationInfo = (LocationInfo) savedInstanceState.getSerializable("locationInfo");
		}
		//标题栏内容
		if (getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}
		//屏幕旋转时数据回复
		if (savedInstanceState != null && savedInstanceState.getString("title") != null) {
			title = savedInstanceState.getString("title");
		}

		initTitleBar();
		
		routePlanButton=(Button) findViewById(R.id.route_btn);
		routePlanButton.setOnClickListener(this);
		
		switchButton = (Button) findViewById(R.id.switch_btn);
		switchButton.setOnClickListener(this);

		fragmentManager = getSupportFragmentManager();
		// A rotated screen gets its fragments back from the fragment manager, so only missing
		// ones are made.
		mapLocationFragment = (MapLocationFragment) fragmentManager.findFragmentByTag("map");
		panoramaFragment = (PanoramaLocationFragment) fragmentManager.findFragmentByTag("panorama");
		if (mapLocationFragment == null) {
			mapLocationFragment = new MapLocationFragment();
		}
		if (panoramaFragment == null) {
			panoramaFragment = new PanoramaLocationFragment();
		}
		// An added and not hidden panorama means it was on screen before recreation.
		if (panoramaFragment.isAdded() && !panoramaFragment.isHidden()) {
			// The street view was shown before rotation: it stays, with its buttons.
			currentMapFragment = panoramaFragment;
			routePlanButton.setEnabled(false);
			switchButton.setText("普通");
		} else {
			// currentMapFragment is still null here, so nothing is hidden and the map fragment
			// is added, or shown again after rotation.
			switchMapType(currentMapFragment, mapLocationFragment);
		}
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "酒店位置");
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "酒店位置");
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//保存到bundle的数据类型必须是可被序列化的，例如String、Serializable
		outState.putSerializable("locationInfo", locationInfo);
		// Both values are saved so onCreate can restore them after rotation.
		outState.putString("title", title);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 标题栏初始化
	 */
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle(title);
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		// setCompoundDrawables draws with the drawable's bounds, so they are set to its intrinsic
		// size first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	/**
	 * 显示普通地图和街景switch地图
	 */
	private void switchMapType(Fragment from, Fragment to) {
		// Nothing happens when the target is already current; otherwise the old one is hidden and
		// the target is added with the tag onCreate looks up later, or shown if already added.
		if (currentMapFragment != to) {
			currentMapFragment = to;
			FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			if (from != null) {
				transaction.hide(from);
			}
			if (!to.isAdded()) {// 先判断是否被add过
				transaction.add(R.id.map_container, to, to == mapLocationFragment ? "map" : "panorama").commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks within 1000 ms of the last accepted click are ignored.
		if (System.currentTimeMillis() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.route_btn:
			// The route button is disabled while the panorama is shown, so this runs only with the
			// map visible.
			mapLocationFragment.switchRoute();
			break;
		case R.id.switch_btn:
			
			// Buttons are set for the fragment about to be shown: leaving the map disables routing
			// and labels the button "普通", leaving the panorama re-enables routing and labels it
			// "街景".
			if(currentMapFragment==mapLocationFragment){
				
				routePlanButton.setEnabled(false);
				switchButton.setText("普通");
			}else{
				
				routePlanButton.setEnabled(true);
				switchButton.setText("街景");
			}
			
			switchMapType(currentMapFragment, currentMapFragment == mapLocationFragment ? panoramaFragment : mapLocationFragment);
			break;
		default:
			break;
		}
	}

	public LocationInfo getLocationInfo() {
		return locationInfo;
	}

}
