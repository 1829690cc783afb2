package com.tencent.tencentmap.mapsdk.route;

import android.content.Context;

import com.tencent.tencentmap.mapsdk.map.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent route search, for local runs and tests. It has no road network: a drive
 * route is the straight line from the start to the end, with its great-circle length. The points alone
 * place the ends, so the city names are not needed.
 */
public class RouteSearch {

	private static final double EARTH_RADIUS_METERS = 6371000;

	public RouteSearch(Context context) {
	}

	public QRouteSearchResult searchDriveRoute(String startCity, QPlaceInfo start, String endCity, QPlaceInfo end) {
		QDriveRouteInfo route = new QDriveRouteInfo();
		List<GeoPoint> nodes = new ArrayList<GeoPoint>();
		nodes.add(start.point);
		nodes.add(end.point);
		route.routeNodeList = nodes;
		route.distance = (int) Math.round(distanceMeters(start.point, end.point));
		QRouteSearchResult result = new QRouteSearchResult();
		result.driveRouteInfo = route;
		return result;
	}

	private static double distanceMeters(GeoPoint from, GeoPoint to) {
		double fromLatitude = Math.toRadians(from.getLatitudeE6() / 1E6);
		double toLatitude = Math.toRadians(to.getLatitudeE6() / 1E6);
		double latitudeDelta = toLatitude - fromLatitude;
		double longitudeDelta = Math.toRadians((to.getLongitudeE6() - from.getLongitudeE6()) / 1E6);
		double haversine = Math.pow(Math.sin(latitudeDelta / 2), 2)
				+ Math.cos(fromLatitude) * Math.cos(toLatitude) * Math.pow(Math.sin(longitudeDelta / 2), 2);
		return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(haversine));
	}
}
