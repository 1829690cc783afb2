package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 地理位置：名称和经纬度
 */
public class LocationInfo implements Serializable {

	private static final long serialVersionUID = -2451880035573930436L;

	private String address;//地址
	private String name;//名称
	private double lat;//纬度
	private double lon;//经度

	public LocationInfo() {
	}

	public LocationInfo(String address, String name, double lat, double lon) {
		this.address = address;
		this.name = name;
		this.lat = lat;
		this.lon = lon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
}
