package com.tencent.tencentmap.mapsdk.search;

/**
 * Stand-in for the Tencent reverse geocoder's place, for local runs and tests: its name (address).
 */
public class PoiItem {

	public String address;
}
