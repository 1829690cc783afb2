package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;

/**
 * Stand-in for the Tencent map SDK's projection, for local runs and tests.
 * A plain flat projection: the map's centre is the middle of the view and a degree (of latitude or
 * longitude) is 256 * 2^zoom / 360 pixels.
 */
public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	static double pixelsPerDegree(int zoom) {
		return 256.0 * Math.pow(2, zoom) / 360.0;
	}

	/** The view pixel of point, written into out (a new Point when out is null). */
	public Point toPixels(GeoPoint point, Point out) {
		Point pixel = out != null ? out : new Point();
		double scale = pixelsPerDegree(mapView.zoom) / 1E6;
		pixel.x = (int) Math.round(mapView.getWidth() / 2.0 + (point.getLongitudeE6() - mapView.center.getLongitudeE6()) * scale);
		pixel.y = (int) Math.round(mapView.getHeight() / 2.0 - (point.getLatitudeE6() - mapView.center.getLatitudeE6()) * scale);
		return pixel;
	}

	GeoPoint fromPixels(float x, float y) {
		double scale = pixelsPerDegree(mapView.zoom) / 1E6;
		return new GeoPoint(
				(int) Math.round(mapView.center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / scale),
				(int) Math.round(mapView.center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / scale));
	}
}
