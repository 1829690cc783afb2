package com.tencent.tencentmap.streetviewsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent street view SDK's panorama, for local runs and tests: where the viewer stands
 * and the markers around. The stand-in picture is flat, with no gestures, street names or navigation, so
 * those switches change nothing; it has a panorama everywhere, so no search radius is needed.
 */
public class StreetViewPanorama {

	double latitude;
	double longitude;
	final List<Marker> markers = new ArrayList<Marker>();

	private final StreetViewPanoramaView view;

	StreetViewPanorama(StreetViewPanoramaView view) {
		this.view = view;
	}

	public void setPanningGesturesEnabled(boolean enabled) {
	}

	public void setStreetNamesEnabled(boolean enabled) {
	}

	public void setUserNavigationEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setPosition(double latitude, double longitude, int radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		view.invalidate();
	}

	public void addMarker(Marker marker) {
		markers.add(marker);
		view.invalidate();
	}
}
