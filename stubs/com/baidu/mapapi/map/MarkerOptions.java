// Stand-in for the Baidu map SDK's MarkerOptions, which can't be had here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Describes a Marker; each setter returns this so calls can be chained. */
public class MarkerOptions extends OverlayOptions {

	private BitmapDescriptor icon = null;
	private int zIndex = 0;
	private LatLng position = null;

	public MarkerOptions() {
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Marker(position, icon, zIndex);
	}
}
