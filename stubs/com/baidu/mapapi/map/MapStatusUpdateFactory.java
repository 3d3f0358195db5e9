// Stand-in for the Baidu map SDK's MapStatusUpdateFactory, which can't be had here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	private MapStatusUpdateFactory() {
	}

	/** Changes only the zoom level. */
	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(false, null, true, zoom);
	}

	/** Changes only the centre. */
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(true, latLng, false, 0f);
	}

	/** Replaces both centre and zoom level. */
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(true, status.target, true, status.zoom);
	}
}
