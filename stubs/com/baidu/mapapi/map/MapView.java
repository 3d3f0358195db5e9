// Stand-in for the Baidu map SDK's MapView, which can't be had here.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * A placeholder for the map: a light background with the map centre and zoom as text and a dot
 * for each marker. A tap near a marker clicks it; any other tap is a map click.
 */
public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(14 * density);
	}

	/** The stand-in draws no zoom controls, so the setting has no effect. */
	public void showZoomControls(boolean show) {
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEEEEEE);
		MapStatus status = map.getMapStatus();
		String text = status.target == null
				? String.format(Locale.US, "(no centre, zoom %.1f)", status.zoom)
				: String.format(Locale.US, "%.6f,%.6f zoom %.1f",
						status.target.latitude, status.target.longitude, status.zoom);
		paint.setColor(Color.DKGRAY);
		canvas.drawText(text, 8 * density, 20 * density, paint);
		paint.setColor(Color.RED);
		for (Marker marker : map.getMarkers()) {
			float[] xy = toScreen(marker.getPosition());
			if (xy != null) {
				canvas.drawCircle(xy[0], xy[1], 6 * density, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		float slop = 24 * density;
		for (Marker marker : map.getMarkers()) {
			float[] xy = toScreen(marker.getPosition());
			if (xy != null && Math.abs(xy[0] - event.getX()) <= slop
					&& Math.abs(xy[1] - event.getY()) <= slop) {
				map.performMarkerClick(marker);
				return true;
			}
		}
		map.performMapClick(toLatLng(event.getX(), event.getY()));
		return true;
	}

	/** Pixels per degree: 256 pixels span the world at zoom 0, doubling with each level. */
	private double scale() {
		return 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
	}

	/** A plain linear projection around the centre; null if the point or the centre is unknown. */
	private float[] toScreen(LatLng point) {
		LatLng centre = map.getMapStatus().target;
		if (point == null || centre == null) {
			return null;
		}
		double s = scale();
		return new float[] { (float) (getWidth() / 2.0 + (point.longitude - centre.longitude) * s),
				(float) (getHeight() / 2.0 - (point.latitude - centre.latitude) * s) };
	}

	private LatLng toLatLng(float x, float y) {
		LatLng centre = map.getMapStatus().target;
		if (centre == null) {
			return null;
		}
		double s = scale();
		return new LatLng(centre.latitude - (y - getHeight() / 2.0) / s,
				centre.longitude + (x - getWidth() / 2.0) / s);
	}
}
