/*
 * Custom view that draws a circular progress ring. The constructor reads colours, sizes, max,
 * style and the text flag from XML attributes. setProgress stores a value under the view's lock
 * and asks for a redraw. onDraw paints a full background circle, then an arc or filled sector for
 * the progress, then, in stroke style only, a centred percentage. Progress is read once per draw,
 * so the arc and the text agree.
 */
package com.galsanix.lovebama.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galsanix.lovebama.R;

/**
 * 圆环进度条：底圈、按进度画的弧和中间的百分比文字。setProgress 可在工作线程中调用。
 */
public class RoundProgressBar extends View {

	/**
	 * These are the values of the roundStyle attribute: STROKE draws an outlined arc with the
	 * percentage text, and FILL draws a filled sector with no text.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	/**
	 * One Paint serves every pass. onDraw sets stroke width, style and colour before each shape,
	 * so those settings must stay ahead of their draw call.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.rgb(0x12, 0x63, 0xbe));
		// getDimension returns the defaults 10 and 30 as raw pixels, not dp.
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 10);
		textColor = a.getColor(R.styleable.RoundProgressBar_roundTextColor, Color.DKGRAY);
		textSize = a.getDimension(R.styleable.RoundProgressBar_roundTextSize, 30);
		max = a.getInteger(R.styleable.RoundProgressBar_roundMax, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_roundStyle, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring fits the square of the shorter side at the top left, and half the stroke is
		// subtracted so its outer edge touches the bounds. For example, a 200×300 view with width
		// 10 gives centre 100 and radius 95.
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		float radius = centre - roundWidth / 2;
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		int current = getProgress();
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		paint.setColor(roundProgressColor);
		paint.setStyle(style == FILL ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		// The sweep starts at 12 o'clock and is clamped to 0..max. Progress 150 of 100 draws a
		// full circle, and a negative value draws nothing.
		canvas.drawArc(oval, -90, 360f * Math.max(0, Math.min(current, max)) / max, style == FILL, paint);

		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// The percentage uses the unclamped value, so 150 of 100 shows 150%. Adding half the
			// text size lowers the baseline toward the vertical centre.
			canvas.drawText((int) (100f * current / max) + "%", centre, centre + textSize / 2, paint);
		}
	}

	/**
	 * Both accessors share the view's monitor, so a value written from a worker thread is seen by
	 * the UI thread.
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 可在非界面线程调用；超过最大值时画满一圈
	 */
	public synchronized void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate may be called off the UI thread; the redraw then runs on the UI thread.
		postInvalidate();
	}
}
