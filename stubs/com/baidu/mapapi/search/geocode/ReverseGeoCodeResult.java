// Stand-in for the Baidu map SDK's ReverseGeoCodeResult, which can't be had here.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/** The address found for a point, and the point itself. */
public class ReverseGeoCodeResult {

	private final String address;
	private final LatLng location;

	ReverseGeoCodeResult(String address, LatLng location) {
		this.address = address;
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
