// Stand-in for the Baidu map SDK's BitmapDescriptorFactory, which can't be had here.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/**
	 * Decodes one of the app's drawables through the context kept by SDKInitializer. Returns null
	 * if the resource cannot be decoded.
	 *
	 * @throws IllegalStateException if SDKInitializer.initialize has not been called
	 */
	public static BitmapDescriptor fromResource(int resId) {
		Context context = SDKInitializer.getContext();
		if (context == null) {
			throw new IllegalStateException("SDKInitializer.initialize has not been called");
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDescriptor(bitmap);
	}

	/**
	 * Wraps a copy of the bitmap, so the caller may recycle its own bitmap right afterwards.
	 * Returns null for a null or recycled bitmap.
	 */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		Bitmap.Config config = bitmap.getConfig();
		Bitmap copy = bitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, false);
		if (copy == null) {
			return null;
		}
		return new BitmapDescriptor(copy);
	}
}
