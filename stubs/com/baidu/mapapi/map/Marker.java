// Stand-in for the Baidu map SDK's Marker, which can't be had here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** An icon at a point on the map. */
public class Marker extends Overlay {

	private final LatLng position;

	Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
