/*
 * Draws a month of daily step counts as a bar chart: a pale column for every day, day numbers
 * along the bottom, six grid bands with step labels on the left, and a blue bar for each entry,
 * placed by its day of month and scaled against sportMax. A caller passes the data through
 * setValue and then calls reloadView, whose invalidate makes Android run onDraw. onDraw recomputes
 * the margins on every pass, and onTouchEvent reads them. A press inside the plot stores its
 * position, turns on the highlight and redraws, so the next onDraw adds a marker strip and a red
 * box with that day's steps.
 */
package com.galsanix.lovebama.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsanix.lovebama.R;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.DensityUtil;
import com.galsanix.lovebama.util.Logger;

import org.json.JSONArray;

public class SportView extends View
{
	protected XatApplication application = null;// used to store global info
	private Paint mPaint, textPaint;
	private float mWidth, mHeight;
	private JSONArray dataArray, dateArray, carlArray;
	
	private float touchX, touchY;
	private boolean _isDrawCross;
	private DensityUtil densityUtil;

	private float REAL_INFO_VIEW_LEFT_WIDTH;
	private float REAL_INFO_VIEW_RIGHT_WIDTH;
	private float REAL_INFO_VIEW_TOP_HEIGHT;
	private float REAL_INFO_VIEW_BOTTOM_HEIGHT;

	private int sportMax; 
	private int numberOfDaysInMonth;
	
	public SportView(Context context) {
		this(context, null);
	}
	
	// Every constructor ends here, so the paints and helpers are set up however the view is made.
	public SportView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		// 获取到globle
		application = (XatApplication) context.getApplicationContext();
		
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2);
        mPaint.setTextSize(8);  
        mPaint.setTextAlign(Paint.Align.CENTER);
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(2);
        textPaint.setTextSize(12);  
        textPaint.setTextAlign(Paint.Align.CENTER);
        
        _isDrawCross = false;
        densityUtil = new DensityUtil();
	}
	
	public SportView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * 
	 * @param dataArray step count of each entry
	 * @param dateArray day of month of each entry
	 * @param carlArray
	 * @param sportMax highest step count, used to scale the y axis
	 * @param numberOfDaysInMonth number of day columns to draw
	 */
	public void setValue(JSONArray dataArray, JSONArray dateArray, JSONArray carlArray, int sportMax, int numberOfDaysInMonth){
		this.dataArray = dataArray;
		this.dateArray = dateArray;
		this.carlArray = carlArray;
		this.sportMax = sportMax;
		this.numberOfDaysInMonth = numberOfDaysInMonth;
	}
	
	@Override 
    protected void onDraw(Canvas canvas) 
    { 
		canvas.drawColor(Color.WHITE);
        mWidth = getWidth();
        mHeight = getHeight();
        textPaint.setColor(Color.BLACK);
        // Ten sp converted to pixels; besides setting the label size, it is the height kept free
        // for the row of day numbers above the bottom margin.
        float textSize = densityUtil.sp2px(application, 10);
        // Views wider than 999 px get thicker strokes; the text size is the same in both branches.
        if(getWidth() > 999)
        {
        	mPaint.setStrokeWidth(5);
        	mPaint.setTextSize(8);  
        	
        	textPaint.setStrokeWidth(5);
        	textPaint.setTextSize(textSize);
        }
        else
        {
        	textPaint.setStrokeWidth(2);
        	textPaint.setTextSize(textSize);
        }
        
        float REAL_INFO_VIEW_X_APIS_HEIGHT = 35;
        
        float yScaleWidth = densityUtil.dip2px(application, REAL_INFO_VIEW_X_APIS_HEIGHT);
    	REAL_INFO_VIEW_LEFT_WIDTH = densityUtil.dip2px(application, 5);
    	REAL_INFO_VIEW_RIGHT_WIDTH = densityUtil.dip2px(application, 5);
    	REAL_INFO_VIEW_TOP_HEIGHT = densityUtil.dip2px(application, 8);
    	// The bottom margin is one and a half text heights, which leaves room for the "日" row
    	// under the day numbers.
    	REAL_INFO_VIEW_BOTTOM_HEIGHT = (3 * textSize)/2;
    	
        // Splits the plot width into two slots per day, so each day column is one slot wide with
        // half a slot of gap on each side. Example: 620 px of plot and 31 days give backWidth 10,
        // with day 1 spanning +5 to +15 and day 2 spanning +25 to +35 past the step-label column.
        float backWidth = ((mWidth - yScaleWidth - REAL_INFO_VIEW_LEFT_WIDTH - REAL_INFO_VIEW_RIGHT_WIDTH) / (numberOfDaysInMonth * 2));
    	
    	// 画背景色
    	textPaint.setTextAlign(Paint.Align.CENTER);
    	for(int i = 0; i < numberOfDaysInMonth; i ++)
    	{
    		mPaint.setColor(Color.parseColor("#e4e9ee"));
    		
    		canvas.drawRect(REAL_INFO_VIEW_LEFT_WIDTH + yScaleWidth + backWidth/2 + i * 2 * backWidth, 
    				REAL_INFO_VIEW_TOP_HEIGHT,
    				REAL_INFO_VIEW_LEFT_WIDTH + yScaleWidth + backWidth/2 + i * 2 * backWidth + backWidth, 
    				mHeight - textSize - REAL_INFO_VIEW_BOTTOM_HEIGHT, 
    				mPaint);
    	}
    	
    	// i runs from 1, so the labels read 1 to numberOfDaysInMonth; label i sits i day pitches
    	// right of the step-label column, pulled back by half a slot.
    	for (int i = 1; i <= numberOfDaysInMonth; i++) {
    		if(i <= numberOfDaysInMonth)
    		{
	    		canvas.drawText(String.valueOf(i), 
	    				i * (mWidth -  REAL_INFO_VIEW_RIGHT_WIDTH - REAL_INFO_VIEW_LEFT_WIDTH - yScaleWidth)/numberOfDaysInMonth + yScaleWidth - backWidth/2,
	    				mHeight - REAL_INFO_VIEW_BOTTOM_HEIGHT,
	    				textPaint); 
    		}
		}
    	
    	// Placed at the x of the last day label but on the lowest text row, under the numbers.
    	canvas.drawText("日", 
    			numberOfDaysInMonth * (mWidth -  REAL_INFO_VIEW_RIGHT_WIDTH - REAL_INFO_VIEW_LEFT_WIDTH - yScaleWidth)/numberOfDaysInMonth + yScaleWidth - backWidth/2,
    			mHeight - textSize/2,
    			textPaint);
    	
        if(dateArray != null && dateArray.length() > 0)
        {
        	// The axis top is sportMax plus one sixth, so the tallest bar reaches six sevenths of
        	// the plot and each of the six bands covers one interval. Example: sportMax 6000 gives
        	// maxDegel 7000 and an interval of about 1166.67.
        	float maxDegel = sportMax * 7.0f / 6, minDegel = 0, degelInterval = (maxDegel - minDegel) / 6;

        	// Pixels per step: the plot height from the top margin down to the bar baseline,
        	// divided by maxDegel.
        	float y0 = (getHeight() - REAL_INFO_VIEW_BOTTOM_HEIGHT - REAL_INFO_VIEW_TOP_HEIGHT - textSize)/ (maxDegel - minDegel);
        	
        	// Width of one day (two slots), used later to turn a touch x back into a day.
        	float x0 = (getWidth() - REAL_INFO_VIEW_LEFT_WIDTH - REAL_INFO_VIEW_RIGHT_WIDTH - yScaleWidth) / numberOfDaysInMonth;
        	
			mPaint.setStrokeWidth(1);
			// 画横坐标轴
			mPaint.setColor(Color.parseColor("#cfcfcf"));
        	// Seven lines bound the six equal bands, and the last one lies on the bar baseline.
        	for(int i = 0; i <= 6 ; i++){
			    canvas.drawLine(REAL_INFO_VIEW_LEFT_WIDTH + yScaleWidth,
			    		REAL_INFO_VIEW_TOP_HEIGHT + i * ((mHeight - REAL_INFO_VIEW_TOP_HEIGHT - textSize - REAL_INFO_VIEW_BOTTOM_HEIGHT) / 6),
			    		mWidth - REAL_INFO_VIEW_RIGHT_WIDTH, 
			    		REAL_INFO_VIEW_TOP_HEIGHT + i * ((mHeight - REAL_INFO_VIEW_TOP_HEIGHT - textSize - REAL_INFO_VIEW_BOTTOM_HEIGHT) / 6), 
			    		mPaint);
        		
        		textPaint.setTextAlign(Paint.Align.RIGHT);
        	}
        	
        	// The baseline row carries the unit instead of a number, right-aligned at the edge of
        	// the label column.
        	canvas.drawText("步", 
	    			yScaleWidth, 
	    			REAL_INFO_VIEW_TOP_HEIGHT + 6 * ((mHeight - REAL_INFO_VIEW_TOP_HEIGHT - textSize - REAL_INFO_VIEW_BOTTOM_HEIGHT) / 6) + textSize/2, 
	    			textPaint);

        	// 画纵坐标轴
        	for (int i = 0; i <= 5; i++) {
        		// Rows 0 to 5 show maxDegel minus i intervals, rounded to whole steps; with
        		// sportMax 6000 they read 7000, 5833, 4667, 3500, 2333 and 1167.
        		String temp = String.format("%.0f", (i == 6) ? minDegel : maxDegel - i * degelInterval);
        		canvas.drawText(temp,
    				yScaleWidth, 
    				REAL_INFO_VIEW_TOP_HEIGHT + i * ((mHeight - REAL_INFO_VIEW_TOP_HEIGHT - textSize - REAL_INFO_VIEW_BOTTOM_HEIGHT) / 6) + textSize/2,
    				textPaint);
        	}
        	
        	int count = dateArray.length();
        	
        	for (int i = 0; i < count; i ++)
        	{
        		// A failing entry, such as a non-number or a dataArray shorter than dateArray,
        		// loses only its own bar.
        		try {
        			int itemDate = dateArray.getInt(i);
        			int itemData = dataArray.getInt(i);
        			
        			mPaint.setColor(Color.parseColor("#1263be"));
                	
        			// itemDate - 1 maps day 1 to the first column; the bar rises itemData * y0
        			// pixels from the baseline, and entries with the same day draw over each
        			// other.
        			canvas.drawRect(REAL_INFO_VIEW_LEFT_WIDTH + yScaleWidth + backWidth/2 + (itemDate - 1) * 2 * backWidth, 
        					(getHeight()) - (itemData * y0) - REAL_INFO_VIEW_BOTTOM_HEIGHT - textSize, 
        					REAL_INFO_VIEW_LEFT_WIDTH + yScaleWidth + backWidth/2 + (itemDate - 1) * 2 * backWidth + backWidth, 
        					(getHeight()) - REAL_INFO_VIEW_BOTTOM_HEIGHT - textSize, 
        					mPaint);
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        	
        	canvas.save();
        	
			if (_isDrawCross) {

				// One sixth of the width inside the margins, less 10 px, by one thirteenth of the
				// view height.
				float messageBoxWidth = (getWidth()
						- REAL_INFO_VIEW_LEFT_WIDTH - REAL_INFO_VIEW_RIGHT_WIDTH - 10) / 6.0f;
				float messageBoxHeight = getHeight() / 13;


				// Turns the touch x into a zero-based day by removing the label column, the left
				// margin and half a slot, then dividing by the day pitch. Example: with backWidth
				// 10, a press 45 px past that point gives 45 / 20, truncated to 2, which is day 3.
				int touchOffect = (int) ((touchX - yScaleWidth
						- REAL_INFO_VIEW_LEFT_WIDTH - backWidth / 2) / x0);
				
				int dataTouchOffect = 0;
				
				try {
					// Linear search for the entry whose day matches; if none does, the box shows 0
					// steps.
					for (int i = 0; i < dateArray.length(); i++) {
						
						if (touchOffect + 1 == dateArray.getInt(i)) {
							dataTouchOffect = dataArray.getInt(i);
							break;
						}
					}
					
					String message = String.format("第%s日, %d步", (touchOffect + 1) , dataTouchOffect);
					Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.daily_middle_bg);  
					Matrix matrix = new Matrix();
			        // Stretches only the height, to the plot height, so the strip runs from the
			        // top margin down to the baseline.
			        matrix.postScale(1, (getHeight() - REAL_INFO_VIEW_TOP_HEIGHT - REAL_INFO_VIEW_BOTTOM_HEIGHT - textSize)/((float)bmp.getHeight())); //长和宽放大缩小的比例  
			        Bitmap dstbmp = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true); 
			        
			        canvas.drawBitmap(dstbmp, 
			        		yScaleWidth + REAL_INFO_VIEW_LEFT_WIDTH + backWidth / 2 + touchOffect * x0,
			        		REAL_INFO_VIEW_TOP_HEIGHT, mPaint);

					float[] messageXY = new float[2];
					messageXY[0] = REAL_INFO_VIEW_LEFT_WIDTH + backWidth / 2 + yScaleWidth + touchOffect
							* x0 + dstbmp.getWidth()/2;
					// Equals the top of the touched bar, because the baseline lies maxDegel * y0
					// below the top margin; the box therefore hangs from the bar top.
					messageXY[1] = (maxDegel - dataTouchOffect) * y0 + REAL_INFO_VIEW_TOP_HEIGHT;

					mPaint.setColor(Color.parseColor("#ff334a"));
					Rect targetRect = new Rect();

					// Touches past mid-month open the box to the left of the marker and earlier
					// ones to the right, which keeps it within the view.
					if (touchOffect > numberOfDaysInMonth/2)
						targetRect.set((int) (messageXY[0] - messageBoxWidth),
								(int) messageXY[1],
								(int) messageXY[0],
								(int) (messageXY[1] + messageBoxHeight));
					else
						targetRect.set((int) messageXY[0],
								(int) messageXY[1],
								(int) (messageXY[0] + messageBoxWidth),
								(int) (messageXY[1] + messageBoxHeight));

					canvas.drawRect(targetRect, mPaint);

					Paint.FontMetricsInt fontMetrics = mPaint
							.getFontMetricsInt();
					// Baseline that centres text vertically in the box, computed from mPaint's
					// font metrics; it is shifted again when the text is drawn.
					int baseline = targetRect.top
							+ (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top)
							/ 2 - fontMetrics.top;

					textPaint.setColor(Color.WHITE);
					textPaint.setTextAlign(Paint.Align.CENTER);
					textPaint.setTextSize(3.0F * messageBoxHeight / 4.0F);
					canvas.drawText(message, targetRect.centerX(), baseline + (messageBoxHeight - messageBoxWidth/9.0f)/2.0f, textPaint);						
				
				} catch (Exception e) {
					Logger.e("exception", e.getMessage());
				}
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
		// Only a press inside the margins and right of the 35 dp step labels counts. The margins
		// are set in onDraw, so before the first draw they are 0.
		if(event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > REAL_INFO_VIEW_LEFT_WIDTH + densityUtil.dip2px(application, 35) && event.getX() < (getWidth() - REAL_INFO_VIEW_RIGHT_WIDTH) && event.getY() > REAL_INFO_VIEW_TOP_HEIGHT && event.getY() < (getHeight() - REAL_INFO_VIEW_BOTTOM_HEIGHT))
		{
			// Stored for the next onDraw; this class never clears the highlight flag, so every
			// later draw shows the most recently touched day.
			touchX = event.getX();
			touchY = event.getY();
			_isDrawCross = true;
			this.reloadView();
			
			ret = true;
		}
		return ret;
	}

}
