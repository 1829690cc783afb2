package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.route.QDriveRouteInfo;

import java.util.Locale;

/**
 * Stand-in for the Tencent map SDK's route overlay, for local runs and tests.
 * Draws the drive route as a line through its nodes; its info window is the route's length written at a node.
 */
public class RouteOverlay extends Overlay {

	private QDriveRouteInfo routeInfo = null;
	private int infoWindowIndex = -1;

	public void setDriveRouteInfo(QDriveRouteInfo routeInfo) {
		this.routeInfo = routeInfo;
		this.infoWindowIndex = -1;
	}

	/** Shows the info window at the route node with this index. */
	public void showInfoWindow(int index) {
		this.infoWindowIndex = index;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView) {
		if (routeInfo == null || routeInfo.routeNodeList == null || routeInfo.routeNodeList.isEmpty()) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < routeInfo.routeNodeList.size(); i++) {
			Point point = mapView.getProjection().toPixels(routeInfo.routeNodeList.get(i), null);
			if (i == 0) {
				path.moveTo(point.x, point.y);
			} else {
				path.lineTo(point.x, point.y);
			}
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF1E6FD9);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);
		canvas.drawPath(path, paint);
		if (infoWindowIndex >= 0 && infoWindowIndex < routeInfo.routeNodeList.size()) {
			Point point = mapView.getProjection().toPixels(routeInfo.routeNodeList.get(infoWindowIndex), null);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			paint.setTextSize(36);
			canvas.drawText(String.format(Locale.CHINA, "全程约%.1f公里", routeInfo.distance / 1000.0), point.x, point.y, paint);
		}
	}
}
