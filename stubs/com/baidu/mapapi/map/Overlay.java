// Stand-in for the Baidu map SDK's Overlay, which can't be had here.
package com.baidu.mapapi.map;

/** Something drawn on a map; BaiduMap.addOverlay creates it. */
public abstract class Overlay {

	/** The map this overlay is on, or null once it has been removed. */
	BaiduMap map = null;

	Overlay() {
	}

	/** Takes this overlay off its map; does nothing if it is already off. */
	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
		}
	}
}
