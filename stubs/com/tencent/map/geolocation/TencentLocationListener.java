package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's listener, for local runs and tests.
 * Called by {@link TencentLocationManager} on the looper of the thread that requested updates.
 */
public interface TencentLocationListener {

	/** location is null unless error is {@link TencentLocation#ERROR_OK}; reason tells why. */
	void onLocationChanged(TencentLocation location, int error, String reason);

	void onStatusUpdate(String name, int status, String desc);
}
