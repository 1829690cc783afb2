package com.tencent.tencentmap.mapsdk.search;

import android.content.Context;

import com.tencent.tencentmap.mapsdk.map.GeoPoint;

import java.util.ArrayList;

/**
 * Stand-in for the Tencent reverse geocoder, for local runs and tests. It knows only the few places
 * listed below (name, latitude, longitude) and answers with the one nearest to the point.
 */
public class GeocoderSearch {

	private static final String[] PLACES = {
		"四川省成都市青羊区天府广场,30.6574,104.0658",
		"四川省成都市锦江区春熙路,30.6555,104.0806",
		"四川省成都市青羊区宽窄巷子,30.6697,104.0556",
		"四川省成都市武侯区武侯祠,30.6461,104.0480",
		"四川省成都市青羊区杜甫草堂,30.6606,104.0297",
		"四川省成都市成华区大熊猫繁育研究基地,30.7345,104.1458",
		"四川省成都市成华区成都东站,30.6297,104.1420",
		"四川省成都市高新区天府软件园,30.5466,104.0660",
		"四川省成都市双流区双流国际机场,30.5785,103.9471",
		"北京市东城区天安门广场,39.9055,116.3976",
		"上海市黄浦区外滩,31.2400,121.4900",
		"广东省广州市海珠区广州塔,23.1066,113.3245",
		"重庆市渝中区解放碑,29.5575,106.5770",
		"陕西省西安市碑林区钟楼,34.2610,108.9423",
	};

	public GeocoderSearch(Context context) {
	}

	public ReGeocoderResult searchFromLocation(GeoPoint point) {
		double latitude = point.getLatitudeE6() / 1E6;
		double longitude = point.getLongitudeE6() / 1E6;
		double longitudeFactor = Math.cos(Math.toRadians(latitude));
		String nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (String place : PLACES) {
			String[] fields = place.split(",");
			double northDelta = Double.parseDouble(fields[1]) - latitude;
			double eastDelta = (Double.parseDouble(fields[2]) - longitude) * longitudeFactor;
			double distance = northDelta * northDelta + eastDelta * eastDelta;
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearest = fields[0];
			}
		}
		PoiItem item = new PoiItem();
		item.address = nearest;
		ReGeocoderResult result = new ReGeocoderResult();
		result.poilist = new ArrayList<PoiItem>();
		result.poilist.add(item);
		return result;
	}
}
