/*
 * Renders a view at its own unconstrained size into a bitmap. The view is measured with
 * UNSPECIFIED specs, laid out at the measured size, and drawn onto a canvas over the bitmap.
 */
package com.galsanix.lovebama.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 地图相关的工具方法
 */
public class BMapUtil {

	/**
	 * 把一个未显示的 View 按其自身大小画成 Bitmap，用作地图上的弹出窗口
	 */
	public static Bitmap getBitmapFromView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// Each side is at least 1 because createBitmap throws on a zero width or height, which is
		// what a view with no content can measure to.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
