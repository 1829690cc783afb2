package com.tencent.tencentmap.mapsdk.map;

/**
 * Stand-in for the Tencent map SDK's controller, for local runs and tests: moves and zooms its {@link MapView}.
 */
public class MapController {

	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 18;

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public void setZoom(int zoom) {
		mapView.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		mapView.invalidate();
	}

	/** Centres the map between the two corners at the closest zoom that shows both. */
	public void zoomToSpan(GeoPoint leftUp, GeoPoint rightDown) {
		setCenter(new GeoPoint((leftUp.getLatitudeE6() + rightDown.getLatitudeE6()) / 2,
				(leftUp.getLongitudeE6() + rightDown.getLongitudeE6()) / 2));
		double latitudeSpan = Math.abs(leftUp.getLatitudeE6() - rightDown.getLatitudeE6()) / 1E6;
		double longitudeSpan = Math.abs(leftUp.getLongitudeE6() - rightDown.getLongitudeE6()) / 1E6;
		int zoom = MAX_ZOOM;
		while (zoom > MIN_ZOOM && (longitudeSpan * Projection.pixelsPerDegree(zoom) > mapView.getWidth()
				|| latitudeSpan * Projection.pixelsPerDegree(zoom) > mapView.getHeight())) {
			zoom--;
		}
		setZoom(zoom);
	}
}
