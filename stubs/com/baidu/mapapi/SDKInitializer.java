// Stand-in for the Baidu map SDK's SDKInitializer, which can't be had here.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Keeps the application context, which BitmapDescriptorFactory.fromResource needs to decode
 * drawables.
 */
public class SDKInitializer {

	private static Context sContext = null;

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
		if (context == null) {
			return;
		}
		Context app = context.getApplicationContext();
		sContext = app != null ? app : context;
	}

	/** The context given to initialize, or null before initialize has been called. */
	public static Context getContext() {
		return sContext;
	}
}
