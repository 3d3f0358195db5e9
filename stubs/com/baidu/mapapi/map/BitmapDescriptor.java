// Stand-in for the Baidu map SDK's BitmapDescriptor, which can't be had here.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** An image for the map, made by BitmapDescriptorFactory. */
public class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Frees the wrapped bitmap. */
	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
