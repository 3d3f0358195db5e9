// Stand-in for the Baidu map SDK's MarkerOptions, which can't be had here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Describes a Marker; each setter returns this so calls can be chained. */
public class MarkerOptions extends OverlayOptions {

	private LatLng position = null;

	public MarkerOptions() {
	}

	/** The stand-in draws every marker as a dot. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Marker(position);
	}
}
