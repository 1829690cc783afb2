package com.tencent.tencentmap.mapsdk.route;

/**
 * Stand-in for the Tencent route search's result, for local runs and tests.
 */
public class QRouteSearchResult {

	public QDriveRouteInfo driveRouteInfo;
}
