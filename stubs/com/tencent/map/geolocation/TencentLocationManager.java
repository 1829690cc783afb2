package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent location SDK's manager (the location device), for local runs and tests.
 * It reports the position set by the system properties pzww.lat and pzww.lng (degrees), e.g.
 * -Dpzww.lat=30.6574 -Dpzww.lng=104.0658, and an error when they are missing or not numbers.
 * The first fix comes at once, then one every request interval, until removeUpdates; callbacks run on
 * the looper of the thread that requested updates (the main looper if that thread has none).
 */
public class TencentLocationManager {

	private static final String LATITUDE_PROPERTY = "pzww.lat";
	private static final String LONGITUDE_PROPERTY = "pzww.lng";

	private static final int ERROR_NO_POSITION = 404;

	private static TencentLocationManager instance = null;

	private final Map<TencentLocationListener, Handler> handlers = new HashMap<TencentLocationListener, Handler>();

	/**
	 * The context is ignored here, while the SDK's getInstance uses it to reach the device's
	 * location services.
	 */
	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new TencentLocationManager();
		}
		return instance;
	}

	/** Returns 0: the request is accepted. */
	public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		final Handler handler = new Handler(looper);
		synchronized (handlers) {
			removeUpdates(listener);
			handlers.put(listener, handler);
		}
		handler.post(new Runnable() {
			public void run() {
				report(listener);
				synchronized (handlers) {
					if (handlers.get(listener) == handler) {
						handler.postDelayed(this, request.interval);
					}
				}
			}
		});
		// This stub always returns 0, while the SDK returns a nonzero code when it cannot start
		// the request.
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		synchronized (handlers) {
			Handler handler = handlers.remove(listener);
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
		}
	}

	private void report(TencentLocationListener listener) {
		String latitudeText = System.getProperty(LATITUDE_PROPERTY);
		String longitudeText = System.getProperty(LONGITUDE_PROPERTY);
		double latitude, longitude;
		try {
			latitude = Double.parseDouble(latitudeText.trim());
			longitude = Double.parseDouble(longitudeText.trim());
		} catch (RuntimeException e) {
			listener.onLocationChanged(null, ERROR_NO_POSITION, "no position set: " + LATITUDE_PROPERTY + "="
					+ latitudeText + ", " + LONGITUDE_PROPERTY + "=" + longitudeText);
			return;
		}
		final double fixLatitude = latitude, fixLongitude = longitude;
		listener.onLocationChanged(new TencentLocation() {
			public double getLatitude() {
				return fixLatitude;
			}

			public double getLongitude() {
				return fixLongitude;
			}
		}, TencentLocation.ERROR_OK, "OK");
	}
}
