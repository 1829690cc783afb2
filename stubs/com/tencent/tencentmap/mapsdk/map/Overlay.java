package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Canvas;

/**
 * Stand-in for the Tencent map SDK's overlay, for local runs and tests: something a {@link MapView} draws over the map.
 */
public abstract class Overlay {

	public abstract void draw(Canvas canvas, MapView mapView);

	/** A tap on the map at point; true if this overlay took it. */
	boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
