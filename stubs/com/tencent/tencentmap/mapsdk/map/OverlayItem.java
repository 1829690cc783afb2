package com.tencent.tencentmap.mapsdk.map;

/**
 * Stand-in for the Tencent map SDK's overlay item, for local runs and tests: a titled point.
 * The stand-in shows no info windows and drags nothing, so the snippet and the drag switch are not kept.
 */
public class OverlayItem {

	private final GeoPoint point;
	private final String title;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public void setDragable(boolean dragable) {
	}

	public String getTitle() {
		return title;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
