/*
 * Shows a Tencent map centred on the host LocationActivity's location with a single labelled
 * marker, and switchRoute toggles between that marker view and a driving route from the
 * application's current location to it. isShowingRoute records which view should be on screen.
 * switchRoute clears every overlay, then either rebuilds the marker through initMapView or starts
 * a RotePlanTask, whose onPostExecute draws the route only if the flag still says route. The host
 * must be a LocationActivity, and the fragment's lifecycle calls are forwarded to the MapView.
 */
package com.u6u.pzww.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.tencentmap.mapsdk.map.GeoPoint;
import com.tencent.tencentmap.mapsdk.map.ItemizedOverlay;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.OverlayItem;
import com.tencent.tencentmap.mapsdk.map.Projection;
import com.tencent.tencentmap.mapsdk.map.RouteOverlay;
import com.tencent.tencentmap.mapsdk.route.QDriveRouteInfo;
import com.tencent.tencentmap.mapsdk.route.QPlaceInfo;
import com.tencent.tencentmap.mapsdk.route.QRouteSearchResult;
import com.tencent.tencentmap.mapsdk.route.RouteSearch;
import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.R;
import com.u6u.pzww.activity.LocationActivity;
import com.u6u.pzww.bo.LocationInfo;
import com.u6u.pzww.utils.CommonUtils;
import com.u6u.pzww.utils.DisplayUtils;

import java.util.List;

/**
 * 
 * 餐厅地图位置
 *
 */
public class MapLocationFragment extends Fragment {

	private LocationActivity activity = null;
	
	/**
	 * False while the marker is shown, true from the moment a route search is launched; it flips
	 * once per switchRoute that finds a current location.
	 */
	private boolean isShowingRoute = false;
	
	private MapView mapView = null;
	private MapOverlay mapOverlay = null;
	/**
	 * Created lazily in onPostExecute and set back to null on every switch.
	 */
	private RouteOverlay driveRouteOverlay = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any host other than LocationActivity throws ClassCastException here.
		this.activity = (LocationActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map_location, container, false);
		mapView = (MapView) view.findViewById(R.id.map_view);
		mapView.setBuiltInZoomControls(false);
		initMapView();
		return view;
	}
	
	/**
	 * Each lifecycle override forwards to mapView, which onCreateView assigns, before calling
	 * super.
	 */
	public void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}
	public void onStop() {
		mapView.onStop();
		super.onStop();
	}
	
	private void initMapView() {
		// 定制自己的图标
		Drawable drawable = getResources().getDrawable(R.drawable.icon_map_location);
		// A marker drawable needs bounds before the overlay can draw it; the intrinsic size keeps
		// the icon at its own pixel size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mapOverlay = new MapOverlay(activity, drawable);
		mapView.addOverlay(mapOverlay);
		
		// Degrees become micro-degrees for GeoPoint, e.g. latitude 30.657 gives 30657000; the int
		// cast drops any digits past six decimals.
		GeoPoint centerPoint = new GeoPoint(
			(int) (activity.getLocationInfo().getLat() * 1E6), 
			(int) (activity.getLocationInfo().getLon() * 1E6));
		mapView.getController().setCenter(centerPoint);
		mapView.getController().setZoom(17);
		mapView.invalidate();
	}
	
	public void switchRoute() {
		LocationInfo currentLocationInfo = 
			((PzwwApplication) activity.getApplication()).getCurrentLocation();
		
		// Without a current location nothing is cleared, the flag is left as it was and only a tip
		// is shown.
		if (currentLocationInfo != null) {
			// This removes both the marker and any route, and nulling the fields makes the next
			// view build fresh overlays.
			mapView.clearAllOverlays();
			mapOverlay = null;
			driveRouteOverlay = null;
			
			// The flag still holds the old state here, so true means going back to the marker.
			if(isShowingRoute) {
				initMapView();
			}
			else {
				if (currentLocationInfo != null) {
					(new RotePlanTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} 
			}
			
			// The flip happens after the task is launched, but onPostExecute runs later on the UI
			// thread, so it sees true unless the user has switched back in the meantime.
			isShowingRoute = !isShowingRoute;
		}
		else {
			CommonUtils.showTipMsg(getActivity(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 120, "获取位置信息失败");
		}
	}
	
	final class MapOverlay extends ItemizedOverlay<OverlayItem> 
	{
		private OverlayItem overlayItem = null;
		
		public MapOverlay(Context context, Drawable defaultMarker) 
		{
			// boundCenterBottom anchors the icon's bottom centre on the point, so the pin tip
			// marks the location.
			super(boundCenterBottom(defaultMarker));
			GeoPoint point = new GeoPoint(
				(int) (activity.getLocationInfo().getLat() * 1E6), 
				(int) (activity.getLocationInfo().getLon() * 1E6));
			
			overlayItem = new OverlayItem(point, activity.getLocationInfo().getName(), "");
			overlayItem.setDragable(false);
			
			// populate() comes after overlayItem is assigned because createItem hands back that
			// field.
			populate();
		}
		
		@Override
		public void draw(Canvas canvas, MapView mapView) {
			String title = overlayItem.getTitle();
			Projection mapProjection = mapView.getProjection();
			Point screenPoint = mapProjection.toPixels(overlayItem.getPoint(), null);
			Paint txtPaint = new Paint();//实例化画笔对象
			txtPaint.setTypeface(Typeface.DEFAULT_BOLD);//设置字体为粗体
			txtPaint.setColor(Color.BLACK);//设置画笔颜色
			txtPaint.setTextSize(DisplayUtils.dip2px(getActivity(), 15));
			// The text starts at the point's x (default left alignment) with its baseline 40 dp
			// above the point, clear of the bottom-anchored icon; it is drawn before super.draw,
			// so the icon paints over it where they overlap.
			canvas.drawText(title, screenPoint.x, screenPoint.y - DisplayUtils.dip2px(activity, 40), txtPaint);
			super.draw(canvas, mapView);
		}
		
		@Override
		protected OverlayItem createItem(int index)
		{
			return overlayItem;
		}
		
		@Override
		public int size()
		{
			// Fixed at one, so createItem is asked only for index 0.
			return 1;
		}
		
		@Override
		protected boolean onTap(int index) 
		{
			// Any tap focuses the single item, whatever the index.
			setFocus(overlayItem);
			return true;
		}
		
		@Override
		public void onEmptyTap(GeoPoint pt) 
		{
        	super.onEmptyTap(pt);
        }
	}
	
	/**
	 * Plans a driving route off the UI thread and draws it when done; it reads the current and
	 * destination locations itself rather than taking parameters.
	 */
	final class RotePlanTask extends AsyncTask<Void, Void, QDriveRouteInfo> 
	{
		@Override
		protected QDriveRouteInfo doInBackground(Void... params) 
		{
			// Read again here; switchRoute checked this value for null only at launch time.
			LocationInfo currentLocationInfo = 
				((PzwwApplication) activity.getApplication()).getCurrentLocation();
			LocationInfo destLocationInfo = activity.getLocationInfo();
			
			RouteSearch routeSearch = new RouteSearch(activity);
			QPlaceInfo startPlaceInfo = new QPlaceInfo();
			startPlaceInfo.point = new GeoPoint(
				(int) (currentLocationInfo.getLat() * 1E6), 
				(int) (currentLocationInfo.getLon() * 1E6));
			QPlaceInfo endPlaceInfo = new QPlaceInfo();
			endPlaceInfo.point = new GeoPoint(
				(int) (destLocationInfo.getLat() * 1E6), 
				(int) (destLocationInfo.getLon() * 1E6));
			QRouteSearchResult routeSearchResult = null;
			
			// Any exception is printed and becomes a null result, which onPostExecute reports as a
			// planning failure.
			try 
			{
				// 驾车检索,获得结果
				routeSearchResult = routeSearch.searchDriveRoute("成都", startPlaceInfo, "成都", endPlaceInfo);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return routeSearchResult != null ? routeSearchResult.driveRouteInfo : null;
		}
		
		@Override
		protected void onPostExecute(QDriveRouteInfo result) 
		{
			// A result that comes after the user switched back to the marker is dropped.
			if (!isShowingRoute) 
			{
				return;
			}
			if (result != null) 
			{
				// switchRoute nulls this field every time, so each shown route gets a new overlay
				// added to the map.
				if (driveRouteOverlay == null) 
				{
					// 新建一个路线overlay
					driveRouteOverlay = new RouteOverlay();
					mapView.addOverlay(driveRouteOverlay);
				}
				// 添加路线信息至overlay
				driveRouteOverlay.setDriveRouteInfo(result);
				// 显示路线
				driveRouteOverlay.showInfoWindow(0);
				zoomToSpan(result.routeNodeList);
			}
			else {
				CommonUtils.showTipMsg(getActivity(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 120, "路径规划失败");
			}
		}

		/**
		 * 用route points来缩放地图
		 * @param routePoints route points.
		 */
		private void zoomToSpan(List<GeoPoint> routePoints) 
		{
			// A null or empty list leaves the zoom as it was.
			if (routePoints != null) 
			{
				int iPtSize = routePoints.size();
				if (iPtSize > 0) 
				{
					// geoPtLeftUp tracks the highest latitude and lowest longitude, geoPtRightDown
					// the lowest latitude and highest longitude; e.g. points (30600000, 104000000)
					// and (30700000, 104100000) give left-up (30700000, 104000000) and right-down
					// (30600000, 104100000).
					GeoPoint geoPtLeftUp = null, geoPtRightDown = null, geoPt;
					// get leftup and rightdown geoPoints
					for (int i = 0; i < iPtSize; i++) 
					{
						geoPt = routePoints.get(i);
						if (geoPt != null) 
						{
							if (geoPtLeftUp == null) 
							{
								// New GeoPoints are built so the setters below change the bounding
								// box, not the route's own nodes.
								geoPtLeftUp = new GeoPoint(geoPt.getLatitudeE6(), geoPt.getLongitudeE6());
							} 
							else 
							{
								if (geoPtLeftUp.getLatitudeE6() < geoPt.getLatitudeE6()) 
								{
									geoPtLeftUp.setLatitudeE6(geoPt.getLatitudeE6());
								}
								if (geoPtLeftUp.getLongitudeE6() > geoPt.getLongitudeE6()) 
								{
									geoPtLeftUp.setLongitudeE6(geoPt.getLongitudeE6());
								}
							}
							
							if (geoPtRightDown == null) 
							{
								geoPtRightDown = new GeoPoint(geoPt.getLatitudeE6(), geoPt.getLongitudeE6());
							} 
							else 
							{
								if (geoPtRightDown.getLatitudeE6() > geoPt.getLatitudeE6()) 
								{
									geoPtRightDown.setLatitudeE6(geoPt.getLatitudeE6());
								}
								if (geoPtRightDown.getLongitudeE6() < geoPt.getLongitudeE6()) 
								{
									geoPtRightDown.setLongitudeE6(geoPt.getLongitudeE6());
								}
							}
						}
					}
					
					// Both corners are null only when every point in the list was null.
					if (geoPtLeftUp != null && geoPtRightDown != null) 
					{
						mapView.getController().zoomToSpan(geoPtLeftUp, geoPtRightDown);
					}
				}
			}
		}
	}
}
