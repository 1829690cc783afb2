package com.tencent.tencentmap.mapsdk.route;

import com.tencent.tencentmap.mapsdk.map.GeoPoint;

/**
 * Stand-in for the Tencent route search's place, for local runs and tests: an end of a route.
 */
public class QPlaceInfo {

	public GeoPoint point;
}
