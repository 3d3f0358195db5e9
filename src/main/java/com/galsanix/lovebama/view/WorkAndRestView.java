/*
 * Draws one day of hourly step totals as 24 bars: it reads the "totalsteps" array of the last
 * object passed to setValue, scales each bar against higestStep, and draws an icon on the baseline
 * for hours with zero steps. onDraw recomputes the left and bottom margins and the hour pitch from
 * the view size on each pass, and onTouchEvent reads those margins to accept a press inside the
 * plot. A press stores its x, turns the highlight on and invalidates, so the next onDraw adds a
 * marker strip and a red box with that hour's total above the bar.
 */
package com.galsanix.lovebama.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galsanix.lovebama.R;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.DensityUtil;
import com.galsanix.lovebama.util.Logger;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkAndRestView extends View
{
	protected XatApplication application = null;// used to store global info
	private Paint mPaint, textPaint;
	private Path mPath;
	private Bitmap bpDaily, bpSleep, bpNoonrest, bpSport, bpUnkonwUp;
	
	private float touchX, touchY;
	private boolean _isDrawCross;

	/**
	 * These starting pixel values matter only to onTouchEvent before the first draw; onDraw
	 * replaces the left and bottom ones using the view size.
	 */
	private float REAL_INFO_VIEW_BOTTOM_HEIGHT = 20;
	private float REAL_INFO_VIEW_LEFT_WIDTH = 40;
	private float REAL_INFO_VIEW_RIGHT_WIDTH = 5;
	private float REAL_INFO_VIEW_TOP_HEIGHT;
	
	private JSONArray jsonArray;
	private String startTime, endTime;
	
	private float XstartLoc;
	private int higestStep;
	
	private DensityUtil densityUtil;
	public WorkAndRestView(Context context) {
		this(context, null);
	}
	
	// Every constructor ends here, so the paints and helpers are set up however the view is made.
	public WorkAndRestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		// 获取到globle
		application = (XatApplication) context.getApplicationContext();
		
		densityUtil = new DensityUtil();
		// Top margin of 22 dp; bars and the marker strip start below it.
		REAL_INFO_VIEW_TOP_HEIGHT = densityUtil.dip2px(application, 22);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2);
        mPaint.setTextSize(8);  
        mPaint.setTextAlign(Paint.Align.CENTER);
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(5);
        textPaint.setTextSize(12);  
        textPaint.setTextAlign(Paint.Align.CENTER);
        
        mPath = new Path();
        _isDrawCross = false;
        
		// The bitmaps are decoded once here, so onDraw does not read resources for them.
		InputStream is = context.getResources().openRawResource(R.drawable.curve_upload);
		bpDaily = BitmapFactory.decodeStream(is);
		is = context.getResources().openRawResource(R.drawable.curve_sleep);
		bpSleep = BitmapFactory.decodeStream(is);
		is = context.getResources().openRawResource(R.drawable.curve_nooprest);
		bpNoonrest = BitmapFactory.decodeStream(is);
		is = context.getResources().openRawResource(R.drawable.curve_sport);
		bpSport = BitmapFactory.decodeStream(is);
		is = context.getResources().openRawResource(R.drawable.unknown_upload);
		bpUnkonwUp = BitmapFactory.decodeStream(is);
	}
	
	public WorkAndRestView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
    
	public void setValue(JSONArray jsonArray, String startTime, String endTime, int higestStep){
		this.jsonArray = jsonArray;
		this.startTime = startTime;
		this.endTime = endTime;
		this.higestStep = higestStep;
	}
	
	@Override 
    protected void onDraw(Canvas canvas) 
    { 
		canvas.drawColor(Color.WHITE);
        if(getWidth() > 999)
        {
        	mPaint.setStrokeWidth(5);
        	mPaint.setTextSize(8);  
        	
        	textPaint.setStrokeWidth(5);
        	textPaint.setTextSize(25);  
        }
        else
        {
        	textPaint.setStrokeWidth(2);
        	textPaint.setTextSize(12);  
        }
        
		// getWidth and getHeight are ints, so these divisions truncate: a 720 x 300 view gives a
		// left margin of 30 and a bottom margin of 20.
		REAL_INFO_VIEW_LEFT_WIDTH = getWidth()/24;
		REAL_INFO_VIEW_BOTTOM_HEIGHT = getHeight()/15;
		
		// Start of the first bar: 5 dp plus half of the amount by which the left margin exceeds 14
		// dp.
		XstartLoc = densityUtil.dip2px(application, 5) + (REAL_INFO_VIEW_LEFT_WIDTH - densityUtil.dip2px(application, 14))/2;
		// One hour's pitch; each bar fills the first half of it. Example: 720 px wide at density 2
		// gives (720 - 10) / 24 ≈ 29.58, so bars are about 14.79 wide.
		float x0 = (getWidth() - densityUtil.dip2px(application, 5)) / 24.0f;

		WindowManager wm = (WindowManager) this.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Icon sizes follow the screen width in pixels, not this view's width.
		int width = dm.widthPixels;
		float xOffect, xOffect2;
		if(width < 500)
		{
			xOffect = densityUtil.dip2px(application, 18);
			xOffect2 = densityUtil.dip2px(application, 13);
		}
		else {
			xOffect = densityUtil.dip2px(application, 20);
			xOffect2 = densityUtil.dip2px(application, 17);
		}
		// Half of the amount by which the icon width exceeds a bar, so the icon is xOffect2 wide
		// and centred on its bar slot. Example: xOffect2 26 and x0 29.58 give about 5.6 px on each
		// side.
		float xOfect22 = (xOffect2 - x0/2)/2;
		xOffect = (xOffect - x0/2)/2;

    	// 画背景色
    	for(int i = 0; i < 24; i ++)
    	{
    		mPaint.setColor(Color.parseColor("#e4e9ee"));
    		
    		canvas.drawRect(XstartLoc + i * x0, 
    				REAL_INFO_VIEW_TOP_HEIGHT,
    				XstartLoc + i * x0 + x0/2, 
    				getHeight(), 
    				mPaint);
    	}
    	
	// Only the last object in the array supplies the hourly values.
	if (jsonArray != null && jsonArray.length() > 0) {
		try {
			JSONObject object = jsonArray.getJSONObject(jsonArray.length() - 1);
			JSONArray totalsteps = object.getJSONArray("totalsteps");
			// pulse must have at least as many entries as totalsteps; otherwise getInt throws, and
			// the outer catch drops the remaining bars and the highlight.
			JSONArray pulses = object.getJSONArray("pulse");

			mPaint.setColor(Color.parseColor("#1263be"));
			for (int j = 0; j < totalsteps.length(); j++) {

				int step = totalsteps.getInt(j);
				int pulse = pulses.getInt(j);

				// Float division, so a step equal to higestStep gives 1.
				float proportion = (float) step / (float)higestStep;
				if (step == 0) {
					// Zero-step hours get the icon, xOffect2 + 5 px tall, standing on the view
					// bottom.
					canvas.drawBitmap(
							bpUnkonwUp,
							null,
							new Rect((int) (XstartLoc + j * x0 - xOfect22), (int) (getHeight()
									- xOffect2 - 5), (int) (XstartLoc + j * x0
									+ x0 / 2 + xOfect22), getHeight()), mPaint);
				} else
					canvas.drawRect(
							(int) (XstartLoc + j * x0),
							(int) (getHeight() - (getHeight() - REAL_INFO_VIEW_TOP_HEIGHT)
									* proportion),
							(int) (XstartLoc + j * x0 + x0 / 2), getHeight(),
							mPaint);
			}
			
			canvas.save();

			if (_isDrawCross) {

				float messageBoxWidth = (getWidth() - REAL_INFO_VIEW_LEFT_WIDTH
						- REAL_INFO_VIEW_RIGHT_WIDTH - 10) / 7.0f;
				float messageBoxHeight = getHeight() / 13;

				// Hour index of the touch, truncated: a touch x of 100 with XstartLoc 18 and x0
				// 29.58 gives 2.
				int touchOffect = (int) ((touchX - XstartLoc) / x0);
				try {
					// An hour past the end of totalsteps throws here, and the inner catch only
					// logs, so no box is drawn.
					int dataTouchOffect = totalsteps.getInt(touchOffect);
					String message = String.format("总计%d步", dataTouchOffect);
					Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
							R.drawable.daily_middle_bg);
					Matrix matrix = new Matrix();
					matrix.postScale(
							1,
							(getHeight() - REAL_INFO_VIEW_TOP_HEIGHT)
									/ ((float) bmp.getHeight())); // 长和宽放大缩小的比例
					Bitmap dstbmp = Bitmap.createBitmap(bmp, 0, 0,
							bmp.getWidth(), bmp.getHeight(), matrix, true);
					canvas.drawBitmap(dstbmp, XstartLoc + touchOffect * x0,
							REAL_INFO_VIEW_TOP_HEIGHT, mPaint);

					float[] messageXY = new float[2];
					messageXY[0] = XstartLoc
							+ touchOffect
							* x0
							+ dstbmp.getWidth()
							/ 2;
					// The bar top for that hour minus the box height, so the box sits just above
					// the bar.
					messageXY[1] = (int) (getHeight()
							- (float) dataTouchOffect
							/ (float) higestStep
							* (float) (getHeight() - REAL_INFO_VIEW_TOP_HEIGHT) - messageBoxHeight);

					mPaint.setColor(Color.parseColor("#ff334a"));
					Rect targetRect = new Rect();

					// Hours after 12 open the box to the left of the marker and earlier ones to
					// the right.
					if (touchOffect > 12)
						targetRect.set((int) (messageXY[0] - messageBoxWidth),
								(int) messageXY[1], (int) messageXY[0],
								(int) (messageXY[1] + messageBoxHeight));
					else
						targetRect.set((int) messageXY[0],
								(int) messageXY[1],
								(int) (messageXY[0] + messageBoxWidth),
								(int) (messageXY[1] + messageBoxHeight));

					canvas.drawRect(targetRect, mPaint);

					Paint.FontMetricsInt fontMetrics = mPaint
							.getFontMetricsInt();
					int baseline = targetRect.top
							+ (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top)
							/ 2 - fontMetrics.top;

					textPaint.setColor(Color.WHITE);
					textPaint.setTextAlign(Paint.Align.CENTER);
					textPaint.setTextSize(3.0F * messageBoxHeight / 4.0F);
					canvas.drawText(message, targetRect.centerX(), baseline + (messageBoxHeight - messageBoxWidth/9.0f)/2.0f, textPaint);						
				}
				catch (Exception e)
				{
					Logger.e("exception", e.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    super.onDraw(canvas);
}
	
	public void reloadView()
	{
		this.invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		// Accepts only presses inside the current margins; the x check uses the left margin, not
		// XstartLoc.
		if(event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > REAL_INFO_VIEW_LEFT_WIDTH && event.getX() < (getWidth() - REAL_INFO_VIEW_RIGHT_WIDTH) && event.getY() > REAL_INFO_VIEW_TOP_HEIGHT && event.getY() < (getHeight() - REAL_INFO_VIEW_BOTTOM_HEIGHT))
		{
			touchX = event.getX();
			touchY = event.getY();
			_isDrawCross = true;
			this.reloadView();
			
			ret = true;
		}
		return ret;
	}

}
