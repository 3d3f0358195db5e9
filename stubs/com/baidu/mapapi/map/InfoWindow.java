// Stand-in for the Baidu map SDK's InfoWindow, which can't be had here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * An image popped up at a point on the map, shifted up or down by yOffset pixels. The stand-in
 * never reports taps on it, so the click listener is not kept.
 */
public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final LatLng position;

	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
