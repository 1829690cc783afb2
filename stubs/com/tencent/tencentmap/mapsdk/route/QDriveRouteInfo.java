package com.tencent.tencentmap.mapsdk.route;

import com.tencent.tencentmap.mapsdk.map.GeoPoint;

import java.util.List;

/**
 * Stand-in for the Tencent route search's drive route, for local runs and tests: its nodes and length in metres.
 */
public class QDriveRouteInfo {

	public List<GeoPoint> routeNodeList;

	public int distance;
}
