package com.tencent.tencentmap.streetviewsdk;

import android.graphics.Bitmap;

/**
 * Stand-in for the Tencent street view SDK's marker, for local runs and tests: an icon standing at a point.
 */
public class Marker {

	final double latitude;
	final double longitude;
	final Bitmap icon;

	public Marker(double latitude, double longitude, Bitmap icon) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.icon = icon;
	}

	/** Called when the marker is tapped, with the tap's view coordinates. */
	public void onClick(float x, float y) {
	}

	/**
	 * The icon's scale for a marker distance metres away, seen with a field of view of fovDegree:
	 * full size up to 50 metres, smaller farther away, larger as the view narrows.
	 */
	public float onGetItemScale(double distance, float fovDegree) {
		return (float) (Math.min(1.0, 50.0 / Math.max(distance, 1.0)) * 90.0 / fovDegree);
	}
}
