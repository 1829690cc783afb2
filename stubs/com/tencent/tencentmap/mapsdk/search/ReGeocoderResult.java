package com.tencent.tencentmap.mapsdk.search;

import java.util.List;

/**
 * Stand-in for the Tencent reverse geocoder's result, for local runs and tests: the places found, nearest first.
 */
public class ReGeocoderResult {

	public List<PoiItem> poilist;
}
