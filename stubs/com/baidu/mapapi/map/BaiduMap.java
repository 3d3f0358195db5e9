// Stand-in for the Baidu map SDK's BaiduMap, which can't be had here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one MapView: its status (centre and zoom), the overlays on it and the info window
 * shown. Status changes take effect at once; there is no animation.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView view;
	// Until the app sets a status the map is centred on Beijing at zoom 12, a placeholder start.
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow = null;
	private OnMarkerClickListener markerClickListener = null;
	private OnMapClickListener mapClickListener = null;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		status = update.applyTo(status);
		changed();
	}

	/** Same as setMapStatus: the stand-in does not animate. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/** Adds the overlay the options describe; for MarkerOptions the result is a Marker. */
	public Overlay addOverlay(OverlayOptions options) {
		if (options == null) {
			return null;
		}
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		changed();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		if (overlays.remove(overlay)) {
			overlay.map = null;
			changed();
		}
	}

	/** Removes all overlays and the info window. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		infoWindow = null;
		changed();
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
		changed();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		changed();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** A copy of the markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return markers;
	}

	/** The info window shown, or null if none is shown. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** Reports a tap on the marker to the marker click listener; returns what it returns. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** Reports a tap on the map at point to the map click listener. */
	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	private void changed() {
		if (view != null) {
			view.invalidate();
		}
	}
}
