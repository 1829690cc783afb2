/*
 * Shows a street-view panorama at the host LocationActivity's location, with all user gestures
 * enabled and one marker carrying the place name. The marker image comes from inflating a small
 * layout, setting its title, then measuring, laying out and snapshotting it into a bitmap. The
 * host must be a LocationActivity, because onAttach casts to it and initPanoramaView reads its
 * location.
 */
package com.u6u.pzww.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tencentmap.streetviewsdk.Marker;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanorama;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanoramaView;
import com.u6u.pzww.R;
import com.u6u.pzww.activity.LocationActivity;

/**
 * 
 * 餐厅全景位置
 *
 */
public class PanoramaLocationFragment extends Fragment {

	private StreetViewPanoramaView panoramaView = null;
	
	private LocationActivity activity = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any host other than LocationActivity throws ClassCastException here.
		this.activity = (LocationActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_panorama_location, container, false);
		this.panoramaView = (StreetViewPanoramaView) view.findViewById(R.id.panorama_view);
		initPanoramaView();
		return view;
	}
	
	private void initPanoramaView() {
		StreetViewPanorama panorama = panoramaView.getStreetViewPanorama();
		panorama.setPanningGesturesEnabled(true);
		panorama.setStreetNamesEnabled(true);
		panorama.setUserNavigationEnabled(true);
		panorama.setZoomGesturesEnabled(true);
		
		panorama.setPosition(
			activity.getLocationInfo().getLat(), 
			activity.getLocationInfo().getLon(), 
			500);
		
		Marker marker = new Marker(
			activity.getLocationInfo().getLat(), 
			activity.getLocationInfo().getLon(), 
			convertViewToBitmap(getMarkerLayout(activity.getLocationInfo().getName()))) 
		{
			@Override
		    public void onClick(float x, float y) {}
		
			@Override
		    public float onGetItemScale(double distance, float fovDegree) {  
		        // Scaling uses a fifth of the real distance, so the marker shrinks more slowly;
		        // e.g. a distance of 100 is scaled as if it were 20.
		        return super.onGetItemScale(0.2 * distance, fovDegree);  
		    }
		};
		
		panorama.addMarker(marker);
	}
	
	private Bitmap convertViewToBitmap(View view){  
	    // The view is never attached, so UNSPECIFIED specs let it size itself to its content, and
	    // layout must follow before the drawing cache has anything to capture.
	    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
	            View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));  
	    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());  
	    view.buildDrawingCache();  
	    return view.getDrawingCache();
	}
	
	private LinearLayout getMarkerLayout(String locationName) {
	    // Inflating with a null root ignores the layout_* attributes on the layout's root element.
	    LinearLayout markerLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.view_panorama_marker, null);
	    TextView titleView = (TextView) markerLayout.findViewById(R.id.marker_title);
	    titleView.setText(locationName);
	    return markerLayout;
	}
}
