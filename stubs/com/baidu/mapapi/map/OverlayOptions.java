// Stand-in for the Baidu map SDK's OverlayOptions, which can't be had here.
package com.baidu.mapapi.map;

/** Describes an overlay to add with BaiduMap.addOverlay. */
public abstract class OverlayOptions {

	OverlayOptions() {
	}

	/** Makes the overlay these options describe. */
	abstract Overlay createOverlay();
}
