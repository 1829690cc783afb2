/*
 * Android service that takes a single location fix and then stops itself. onCreate asks the
 * Tencent location manager for updates, and the first callback removes them before looking at the
 * result. On success a background thread reverse-geocodes the point and posts a LocationInfo to a
 * Handler. The Handler stores it in the application object, broadcasts FINISH_LOCATION_ACTION with
 * success true, and stops the service. Location errors and geocoding exceptions broadcast success
 * false and stop the service as well.
 */
package com.u6u.pzww.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.map.GeoPoint;
import com.tencent.tencentmap.mapsdk.search.GeocoderSearch;
import com.tencent.tencentmap.mapsdk.search.ReGeocoderResult;
import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.bo.LocationInfo;
import com.u6u.pzww.utils.LogUtils;

/**
 * 地理位置服务类
 */
public class LocationService extends Service implements TencentLocationListener{

	private final String tag = "LocationService";
	
	private Context context = null;
	
	private TencentLocationManager locationManager = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;
		
		// Location starts once per service instance; onStart adds nothing, so a repeated
		// startService while running does not issue a second request.
		startLocation();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * 启动定位
	 */
	private void startLocation(){
		locationManager = TencentLocationManager.getInstance(this.context);
		TencentLocationRequest request = TencentLocationRequest.create();
		request.setRequestLevel(1);
		// A 5000 ms interval between updates, though only the first callback is used because
		// onLocationChanged removes the listener at once.
		request.setInterval(5000);
		//禁用缓存
		request.setAllowCache(false);
		
		locationManager.requestLocationUpdates(request, this);
	}
	
	/**
	 * 关闭定位
	 */
	private void stopLocation(){
		locationManager.removeUpdates(this);
	}
	
	@Override
	public void onLocationChanged(final TencentLocation location, int error, String reason) {
		//停止定位
		stopLocation();
		
		// Updates were removed just above, before the error code is checked, so only one fix is
		// handled whether it succeeded or not.
		if(error == TencentLocation.ERROR_OK){
			new Thread(){
				@Override
				public void run() {
					GeocoderSearch geocoderSearch = new GeocoderSearch(context); 
					// GeoPoint takes integer micro-degrees, so a latitude of 31.2304 becomes
					// 31230400; the cast truncates any further fraction.
					GeoPoint point = new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
					try{
						ReGeocoderResult reGeocoderResult = geocoderSearch.searchFromLocation(point); 
						// Uses the address of the first POI only; an empty list or null result
						// throws here and falls into the catch, which reports failure.
						String address = reGeocoderResult.poilist.get(0).address;
						//组装地理位置信息
						LocationInfo locationInfo = new LocationInfo();
						locationInfo.setLat(location.getLatitude());
						locationInfo.setLon(location.getLongitude());
						locationInfo.setName(address);
						
						// The result goes through the handler so that the application update, the
						// broadcast and stopSelf run on the handler's thread, not on this worker
						// thread.
						Message msg = handler.obtainMessage();
						msg.what = 1;
						Bundle data = new Bundle();
						data.putSerializable("locationInfo", locationInfo);
						msg.setData(data);
						handler.sendMessage(msg);
					}catch(Exception e){
						Message msg = handler.obtainMessage();
						// Any what other than 1 is handled by the default branch as a failure.
						msg.what = 0;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			//定位结束通知
			Intent intent = new Intent();
			// A location error is reported directly on the callback thread, with no geocoding
			// attempted.
			intent.putExtra("success", false);
			intent.setAction("com.u6u.pzww.FINISH_LOCATION_ACTION");
			sendBroadcast(intent);
			
			LogUtils.error(tag, "定位失败："+reason);
			stopSelf();
		}
	}
	
	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}
	
	/**
	 * 定位结果消息句柄
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		// what 1 carries a LocationInfo under the key "locationInfo"; every other value is treated
		// as a geocoding failure.
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//将定位信息存入全局Application
				((PzwwApplication)getApplication()).setCurrentLocation((LocationInfo)msg.getData().getSerializable("locationInfo"));
				//定位结束通知
				Intent intent = new Intent();
				intent.putExtra("success", true);
				intent.setAction("com.u6u.pzww.FINISH_LOCATION_ACTION");
				sendBroadcast(intent);
				
				LogUtils.verbose(tag, "定位成功");
				stopSelf();
				break;
			default:
				//定位结束通知
				Intent intent2 = new Intent();
				intent2.putExtra("success", false);
				intent2.setAction("com.u6u.pzww.FINISH_LOCATION_ACTION");
				sendBroadcast(intent2);
				
				LogUtils.error(tag, "定位失败");
				stopSelf();
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which the anonymous
			// Handler leaves at the default.
			return false;
		}
	});

}
