// Stand-in for the Baidu map SDK's OnGetGeoCoderResultListener, which can't be had here.
package com.baidu.mapapi.search.geocode;

/** Receives GeoCoder answers on the main thread. */
public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
