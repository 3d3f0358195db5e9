// Stand-in for the Baidu map SDK's MapStatusUpdate, which can't be had here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change to the map status: a new centre, a new zoom level, or both. */
public class MapStatusUpdate {

	private final boolean changesTarget;
	private final LatLng target;
	private final boolean changesZoom;
	private final float zoom;

	MapStatusUpdate(boolean changesTarget, LatLng target, boolean changesZoom, float zoom) {
		this.changesTarget = changesTarget;
		this.target = target;
		this.changesZoom = changesZoom;
		this.zoom = zoom;
	}

	/** The status that results from applying this update to current. */
	MapStatus applyTo(MapStatus current) {
		return new MapStatus(changesTarget ? target : current.target,
				changesZoom ? zoom : current.zoom);
	}
}
