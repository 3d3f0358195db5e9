// Stand-in for the Baidu map SDK's ReverseGeoCodeOption, which can't be had here.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/** The point to look up with GeoCoder.reverseGeoCode. */
public class ReverseGeoCodeOption {

	LatLng location = null;

	public ReverseGeoCodeOption() {
	}

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
