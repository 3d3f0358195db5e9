/*
 * Converts dp and sp values to whole pixels using the density and font scale of the context's
 * resources. The methods are not static, so callers need an instance.
 */
package com.galsanix.lovebama.util;

import android.content.Context;

/**
 * dp、sp 与像素之间的换算
 */
public class DensityUtil {

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
		// 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
