// Stand-in for the Baidu map SDK's GeoCoder, which can't be had here.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * Looks up addresses. The stand-in has no address data: a reverse geocode answers with an address
 * made from the coordinates, such as "北纬30.5640 东经114.2610附近". Like the real service it
 * answers later, by posting the result to the main looper; after destroy() no answer is delivered.
 */
public class GeoCoder {

	private volatile OnGetGeoCoderResultListener listener = null;
	private volatile boolean destroyed = false;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts a reverse geocode of the option's location. Returns false, and answers nothing, if the
	 * coder is destroyed or no location is given.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed || option == null || option.location == null) {
			return false;
		}
		LatLng point = option.location;
		String address = String.format(Locale.US, "北纬%.4f 东经%.4f附近",
				point.latitude, point.longitude);
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address, point);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				OnGetGeoCoderResultListener current = listener;
				if (!destroyed && current != null) {
					current.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** Releases the coder; answers still pending are dropped. */
	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
