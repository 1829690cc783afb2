package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's fix, for local runs and tests.
 * A fix made by {@link TencentLocationManager} from the position the system properties give.
 */
public interface TencentLocation {

	int ERROR_OK = 0;

	double getLatitude();

	double getLongitude();
}
