package com.tencent.tencentmap.streetviewsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the Tencent street view SDK's view, for local runs and tests. It shows no imagery: a plain
 * background with each marker's icon standing in the middle, sized by the marker's onGetItemScale for its
 * distance from the viewer, and passes a tap on an icon to the marker's onClick.
 */
public class StreetViewPanoramaView extends FrameLayout {

	private static final float FIELD_OF_VIEW_DEGREES = 90f;
	private static final double METERS_PER_DEGREE = 111320;
	private static final int ICON_SIZE_WITHOUT_BITMAP = 40;

	private final StreetViewPanorama panorama = new StreetViewPanorama(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public StreetViewPanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFB7C9D6);
		paint.setColor(0xFFD9342B);
	}

	public StreetViewPanorama getStreetViewPanorama() {
		return panorama;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Marker marker : panorama.markers) {
			RectF bounds = iconBounds(marker);
			if (marker.icon != null) {
				canvas.drawBitmap(marker.icon, null, bounds, null);
			} else {
				canvas.drawOval(bounds, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = panorama.markers.size() - 1; i >= 0; i--) {
				Marker marker = panorama.markers.get(i);
				if (iconBounds(marker).contains(event.getX(), event.getY())) {
					marker.onClick(event.getX(), event.getY());
					break;
				}
			}
		}
		return true;
	}

	private RectF iconBounds(Marker marker) {
		double northMeters = (marker.latitude - panorama.latitude) * METERS_PER_DEGREE;
		double eastMeters = (marker.longitude - panorama.longitude) * METERS_PER_DEGREE
				* Math.cos(Math.toRadians(panorama.latitude));
		float scale = marker.onGetItemScale(Math.hypot(northMeters, eastMeters), FIELD_OF_VIEW_DEGREES);
		float width = (marker.icon != null ? marker.icon.getWidth() : ICON_SIZE_WITHOUT_BITMAP) * scale;
		float height = (marker.icon != null ? marker.icon.getHeight() : ICON_SIZE_WITHOUT_BITMAP) * scale;
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		return new RectF(x - width / 2, y - height, x + width / 2, y);
	}
}
