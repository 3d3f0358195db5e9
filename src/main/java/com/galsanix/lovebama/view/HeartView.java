/*
 * Draws a horizontally scrollable heart-rate line chart on a white canvas: a shaded band for
 * pulses 55–100, five dashed horizontal grid lines, 31 vertical grid lines, and a polyline with
 * one dot per sample. Data comes in through setValue, normally called by UpdateAnalyse after it
 * parses application.newlyData.heartData and finds the observed pulse range. Touches go from
 * onTouch to a GestureDetector, and onTouchEvent only sees events the detector leaves unhandled.
 * Drags move scrollX and scrollDistance. Dragging past either end starts loadHeartData on a pool
 * thread, and its result comes back through handler to refresh the chart. A press sets
 * _isDrawCross, so the next onDraw shows a popup with that sample's pulse and time.
 */
package com.galsanix.lovebama.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.galsanix.lovebama.R;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.AppConfig;
import com.galsanix.lovebama.util.DensityUtil;
import com.galsanix.lovebama.util.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartView extends View implements GestureDetector.OnGestureListener,View.OnTouchListener {
	
	protected XatApplication application = null;
	private DensityUtil densityUtil;
	/**
	 * Pixel margins set by iniStatus; the top and bottom ones are subtracted from the view height
	 * to get the plot height mHeight.
	 */
	private float REAL_INFO_VIEW_RIGHT_WIDTH;
	private float REAL_INFO_VIEW_LEFT_WIDTH;
	private float REAL_INFO_VIEW_TOP_HEIGHT;
	private float REAL_INFO_VIEW_BOTTOM_HEIGHT;

	private float screenWidth;
	private float yScaleWidth;
	private Context mContext;
	private Paint mPaint;
	private Paint textPaint;
	private float mWidth;
	private float mHeight;
	private float radius;
	private boolean _isDrawCross;
	private float touchX;
	private float touchRealX;
	private float touchY;

	private float scrollDistance;
	private float scrollX;
	
	private JSONArray heartArray;
	private float heartHigh;
	private float heartLow;
	private int arrayLength;
	/**
	 * Width of one sample column, set by iniStatus so that 30 columns fill the screen width minus
	 * yScaleWidth and the right margin.
	 */
	private float x0;

	private boolean isNeedDraw = false;
	private float popDrawXoffset;
	private int popCountOffest;

	private int sumNum = 30;
	private boolean isDown = false;

	private ProgressDialog mProgressDialog;
	
	/**
	 * Receives events forwarded from onTouch and calls back onScroll and the other listener
	 * methods below.
	 */
	GestureDetector mygesture = new GestureDetector(this);

	public HeartView(Context context) {
		super(context);
	}

	public HeartView(Context context, AttributeSet attrs) {
		super(context,attrs);
		setFocusable(true);
		mContext = context;
		this.application = (XatApplication) context.getApplicationContext();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2);
		mPaint.setTextSize(12);
		mPaint.setTextAlign(Paint.Align.CENTER);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(5);
		textPaint.setTextSize(25);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.BLACK);
		_isDrawCross = false;
		
		densityUtil = new DensityUtil();
		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// iniStatus needs screenWidth, densityUtil and application already set, so it must stay
		// after those assignments.
		iniStatus();
		setOnTouchListener(this);
		setLongClickable(true);
		mProgressDialog = new ProgressDialog(mContext);
	}

	public HeartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * arrayLength changes only for a non-empty array, so a null or empty array keeps the old
	 * scroll limit; onDraw still checks heartArray itself and draws no samples.
	 */
	public void setValue(JSONArray heartArray, int heartLow,int heartHigh, boolean isNeedDraw) {
		this.heartArray = heartArray;
		this.heartLow = heartLow;
		this.heartHigh = heartHigh;
		this.isNeedDraw = isNeedDraw;
		if(this.heartArray != null && this.heartArray.length() > 0){
			arrayLength = heartArray.length();
			sumNum = arrayLength;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);

		float max;
		float min;

		float healthMax = 100;
		float healthMin = 55;

		float dheart = 0;

		// The vertical scale always spans at least 40–120: for example heartHigh 90 and heartLow
		// 65 give max 120 and min 40, while heartHigh 150 widens max to 150.
		if (heartHigh > 120)
			dheart = heartHigh;
		else
			dheart = 120;

		max = dheart;

		float deheart = 0;
		if (heartLow < 40)
			deheart = heartLow;
		else
			deheart = 40;

		min = deheart;

		Paint paints = new Paint(Paint.ANTI_ALIAS_FLAG);
		paints.setStyle(Paint.Style.STROKE);
		paints.setColor(Color.parseColor("#dddddd"));

		int height = getHeight();
		if (height > 300) {
			mPaint.setStrokeWidth(3);
			mPaint.setTextSize(8);
			textPaint.setStrokeWidth(5);
			textPaint.setTextSize(25);
			paints.setStrokeWidth(3);
			radius = 7;
		} else {
			mPaint.setStrokeWidth(1);
			mPaint.setTextSize(8);
			paints.setStrokeWidth(2);
			textPaint.setStrokeWidth(2);
			textPaint.setTextSize(12);
			radius = 3;
		}
		mWidth = getWidth();
		mHeight = getHeight() - REAL_INFO_VIEW_BOTTOM_HEIGHT - REAL_INFO_VIEW_TOP_HEIGHT;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#a2c6f9"));
		// A pulse p maps to top + mHeight - (p - min) * mHeight / (max - min); with min 40, max
		// 120 and mHeight 400, pulse 100 lands 100 px below the top margin and pulse 55 lands 325
		// px below it.
		float y1 = mHeight - (healthMax - min) * mHeight / (max - min)+ REAL_INFO_VIEW_TOP_HEIGHT;
		float x1 = mWidth;
		float y2 = mHeight - (healthMin - min) * mHeight / (max - min)+ REAL_INFO_VIEW_TOP_HEIGHT;
		canvas.drawRect(0, y1, x1, y2, mPaint);

		PathEffect effects = new DashPathEffect(new float[] { 10, 3, 10, 3 }, 1);
		paints.setPathEffect(effects);

		for (int i = 0; i <= 4; i++) {
			canvas.drawLine(0, mHeight * i / 4 + REAL_INFO_VIEW_TOP_HEIGHT, mWidth, mHeight * i / 4
					+ REAL_INFO_VIEW_TOP_HEIGHT, paints);
		}

		mPaint.setColor(Color.parseColor("#eeeeee"));
				
		// Taking the total offset modulo x0 makes the vertical grid shift with the drag and wrap
		// every column; Java's remainder keeps the sign, so a negative offset shifts the grid
		// left.
		float deltaX = (scrollX + scrollDistance)%x0;
		for (int i = 0; i <= 30 ; i++) {
			float x = i * x0 + deltaX-x0/2;
			canvas.drawLine(x, REAL_INFO_VIEW_TOP_HEIGHT, x, mHeight + REAL_INFO_VIEW_TOP_HEIGHT, mPaint);
		}
		if((scrollX >= 0)&&heartArray != null && heartArray.length() > 0){
		    mPaint.setColor(Color.BLACK);
		    int count = heartArray.length();
			for (int i=  1;i<count;i++) {
				try {
					JSONObject json1 = heartArray.getJSONObject(i-1);
					JSONObject json2 = heartArray.getJSONObject(i);
					float pulse1 = json1.getLong("pulse");
					float pulse2 = json2.getLong("pulse");
					
					mPaint.setColor(Color.BLACK);
					// Sample i sits at mWidth - i * x0 - x0 / 2 plus the scroll offset, so index 0
					// is half a column in from the right edge and higher indexes step left by x0;
					// each pass draws the segment from i-1 to i and the dot at i-1.
					canvas.drawLine(mWidth-(i-1)*x0+(scrollX + scrollDistance)-x0/2, mHeight - (pulse1 - min)
					* mHeight / (max - min)+ REAL_INFO_VIEW_TOP_HEIGHT, mWidth-(i)*x0+(scrollX + scrollDistance)-x0/2, mHeight
							- (pulse2 - min) * mHeight / (max - min)+ REAL_INFO_VIEW_TOP_HEIGHT, mPaint);
					mPaint.setColor(Color.parseColor("#3e3e3e"));
					canvas.drawCircle(mWidth-(i-1)*x0+(scrollX + scrollDistance)-x0/2, mHeight - (pulse1 - min)
					* mHeight / (max - min)+ REAL_INFO_VIEW_TOP_HEIGHT, radius, mPaint);
					// The last index has no following segment, so its dot is drawn here.
					if(i == count-1){
					    canvas.drawCircle(mWidth-(i)*x0+(scrollX + scrollDistance)-x0/2, mHeight - (pulse2 - min)
								* mHeight / (max - min)+ REAL_INFO_VIEW_TOP_HEIGHT, radius, mPaint);	
					} 
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (_isDrawCross) {
				canvas.save();
				
				float rectHeight = getHeight()/12;
				float rectWidth = rectHeight*18;
				// Example: x0 = 32 and touchX = 900 give a = 28.1, so intNum = 29 - 28 = 1; with
				// scrollX = 70, popCountOffest = 2, and sample 3 is shown.
				float a = touchX / x0;
				try {
					int intNum = 29-((int)a);
					mPaint.setColor(Color.WHITE);
					
					popDrawXoffset = scrollX%x0;
					popCountOffest = (int)(scrollX / x0);
					// An index outside the array throws a JSONException, which the catch logs
					// without drawing a popup.
					JSONObject jSON = heartArray.getJSONObject(popCountOffest + intNum);
					float pulse = jSON.getLong("pulse");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					Date date = sdf.parse(jSON.getString("receivetime"));
					// The shifted time is formatted with the same default time zone used for
					// parsing, so the displayed time is eight hours later than the stored digits.
					date.setTime(date.getTime() + 8 * 60 * 60 * 1000);//东八区化
					SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String LgTime = sdformat.format(date);
					
					String message = String.format("心率%s%.0f次/分[测量时间:%s]", (pulse > healthMax || pulse < healthMin) ? "异常" : "正常", pulse, LgTime);
					mPaint.setColor(Color.BLACK);
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.dialogs);
			        Matrix matrix = new Matrix();
			        // The popup bitmap is stretched only vertically to the plot height and centred
			        // horizontally on the chosen column.
			        matrix.postScale(1, mHeight/bmp.getHeight());
			        Bitmap dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			        canvas.drawBitmap(dstbmp, x0 * (29-intNum)+x0/2-(bmp.getWidth()/2)+popDrawXoffset, REAL_INFO_VIEW_TOP_HEIGHT, mPaint);
					float[] measValue = new float[2];
					measValue[0] = x0 * (29-intNum)+x0/2+popDrawXoffset;
					measValue[1] = mHeight - (pulse - min) * mHeight / (max - min)+ REAL_INFO_VIEW_TOP_HEIGHT;
					// draw message background
					mPaint.setColor(Color.parseColor("#ff334a"));
					Rect rect = new Rect();
					// touchRealX is the raw screen X minus the left margin and the scale width; a
					// touch on the right half puts the box left of the point, so the box grows
					// toward the middle of the screen.
					if(touchRealX > screenWidth/2){
						rect.set((int)(measValue[0]-rectWidth), (int)measValue[1], (int)measValue[0], (int)(measValue[1] + rectHeight));
					}else{
						rect.set((int)measValue[0], (int)measValue[1], (int)(measValue[0] + rectWidth), (int)(measValue[1] + rectHeight));
					}
					canvas.drawRect(rect, mPaint);
					
					// draw message
					textPaint.setTextAlign(Paint.Align.CENTER);
					textPaint.setColor(Color.WHITE);
					// Text size is three quarters of the box height and the baseline sits three
					// quarters down, so the text fits inside the red box.
					textPaint.setTextSize(3*rectHeight/4);
					canvas.drawText(message, rect.centerX(), measValue[1]+ 3*rectHeight/4, textPaint);

					// Cleared only after a successful draw, so the popup is gone on the next
					// redraw, such as one triggered by a drag.
					_isDrawCross = false;
				} catch (Exception e) {
                    Logger.e("exception", e.getMessage());
				}
			}
		}
	}
	
	public void reloadView() {
		this.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN returns true, which keeps later events of the gesture coming to this
		// view.
		boolean flag = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			//设置Scroll滚动时开始点击屏幕的X坐标
			isDown = true;
			// touchX is relative to the view and selects the sample column, while touchRealX only
			// chooses the side for the popup.
			touchX = event.getX();
			//实际屏幕坐标
			touchRealX = event.getRawX() - REAL_INFO_VIEW_LEFT_WIDTH - yScaleWidth;
			touchY = event.getY();
			_isDrawCross = true;
			reloadView();
			flag = true;
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			// Commits the drag, then clamps scrollX to the range from 0 to arrayLength * x0 minus
			// the view width, or to 0 when fewer samples than fit the view are held.
			scrollX += scrollDistance;
			isDown = false;
			if(scrollX < 0){
				scrollX = 0;
			}else if(scrollX + getWidth() > arrayLength * x0){
				scrollX = Math.max(0, arrayLength * x0 - getWidth());
			}
			//结束本次滑动事件，之后进行重置，为下次滑动事件做准备
			 scrollDistance = 0;
		}
		return flag;
	}

	protected void iniStatus() {
		yScaleWidth = densityUtil.dip2px(application, 35);
		REAL_INFO_VIEW_LEFT_WIDTH = densityUtil.dip2px(application, 4);
		REAL_INFO_VIEW_RIGHT_WIDTH = densityUtil.dip2px(application, 6);
		REAL_INFO_VIEW_TOP_HEIGHT = densityUtil.dip2px(application, 8);
		REAL_INFO_VIEW_BOTTOM_HEIGHT = densityUtil.dip2px(application, 10);
		// Example: on a 1080 px screen, if dip2px returns 105 and 18 for the scale and right
		// margin, x0 = (1080 - 105 - 18) / 30 ≈ 31.9 px.
		x0 = (screenWidth-yScaleWidth-REAL_INFO_VIEW_RIGHT_WIDTH)/30f;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
   //手指移动过程调用  x轴移动距离  
	//e1:手指触屏的位置，也就是第一个MotionEvent，e2是当前位置 
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		// Drags are ignored while a load dialog is showing or when no ACTION_DOWN has set isDown;
		// the handler clears isDown after a load, so the next drag needs a new press.
		if(!mProgressDialog.isShowing()&&isDown){
			// The distance is measured from the gesture's first event, not from the previous move,
			// so scrollDistance is the whole drag so far, and ACTION_UP adds it to scrollX.
			scrollDistance = e2.getX() - e1.getX();
			if (scrollX + scrollDistance < 0){
				mProgressDialog.setMessage("正在加载最新心率数据...");
				mProgressDialog.show();
				loadHeartData();
				scrollX = 0;
			}else if(scrollX + scrollDistance + getWidth() > arrayLength * x0){
				if (null != application.newlyData.heartData) {
					mProgressDialog.setMessage("正在加载历史心率数据...");
					mProgressDialog.show();
					try {
						JSONArray heartOld = new JSONArray(
								application.newlyData.heartData.toString());
						// If the held data is shorter than the requested count, everything has
						// already been loaded, so message 1006 only reports that; otherwise the
						// count is doubled, for example 50 to 100, and loading runs again.
						if (heartOld.length() < AppConfig.heartShowNumbers) {
							handler.sendMessage(handler
									.obtainMessage(1006));
						} else {
							// 每次翻页为之前的2倍
							AppConfig.heartShowNumbers = AppConfig.heartShowNumbers * 2;
							loadHeartData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Pins the scroll at the far end: for example 60 samples with x0 = 32 in a 960 px
				// view give 60 * 32 - 960 = 960.
				scrollX = Math.max(0, arrayLength*x0 - getWidth());
			}else{
				reloadView();
			}
		}
		// Always returns true so the detector reports the move as handled.
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {

	}
   //手指甩动过程调用  x轴移动速度   
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return  mygesture.onTouchEvent(event);   
	}
	
	public void UpdateAnalyse(){
		
		// These limits only seed the search below; the values passed to setValue are the observed
		// minimum and maximum, or 0 and 0 when heartData is null.
		int lowMin = application.config.getHeartLowLimit();
		int highMax = application.config.getHeartHighLimit();
		
		int lowMin_temp = 0;
		int highMax_temp = 0;
		
		JSONArray dataArray = null;
		
		DecimalFormat df = new DecimalFormat("#.##");
		
		if(null != application.newlyData.heartData){
			
			try {
				dataArray = new JSONArray(application.newlyData.heartData.toString());
				
				// The running minimum starts at the high limit and the running maximum at the low
				// limit, so any real pulse replaces them. If there is no data, both stay 0 and
				// dataArray stays null.
				lowMin_temp = highMax;
				highMax_temp = lowMin;
				
				// A JSONException partway through keeps the extremes found so far. Example: pulses
				// 72, 65, 90 with limits 50 and 110 give lowMin_temp 110 → 72 → 65 and
				// highMax_temp 50 → 72 → 90.
				for(int i=0; i<dataArray.length(); i++){
						
					JSONObject obj;			
						obj = dataArray.getJSONObject(i);
						int jPulse = obj.getInt("pulse");
							
							if( jPulse < lowMin_temp){
								
								lowMin_temp = jPulse;
								
							}
							if(jPulse > highMax_temp){
								
								highMax_temp = jPulse;
							}
					
				}
			} catch (NumberFormatException e) {
				
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		lowMin = lowMin_temp;
		highMax = highMax_temp;

		// Always passes isNeedDraw as true; onDraw still widens this range to at least 40–120.
		setValue(dataArray, lowMin, highMax, true);		
		
	}
	
	/**
	 * 重置滚动及弹框的初始状态
	 */
    public void resumeData() {
    	
    	// Clears any drag in progress and the popup offsets, so the next draw puts index 0 back at
    	// the right edge.
    	scrollDistance = 0;
		scrollX = 0;
		isDown = false;
		popDrawXoffset = 0;
		popCountOffest = 0;
		
    }
    
	private void loadHeartData(){
		// Runs the load on the application's thread pool and reports back only through handler, so
		// the UI thread is not blocked.
		application.mainCachedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				int heartNumber = application.config.getHeartShowNumbers();
				
				boolean result = application.newlyData.LoadNewlyHeartData(heartNumber, application);
				Bundle bundle = new Bundle();
		    	
		    	// The status strings must match those compared in handleMessage character for
		    	// character. A failed load gives "disconneted", data gives "conneted", and a
		    	// successful load with no data gives "haveNoData".
		    	if(result == false){
		    		bundle.putString("netStatus", "disconneted");
		    	}else{
		    		if( null != application.newlyData.heartData ){
		    			try {
		    				bundle.putString("netStatus", "conneted");
							// The parse result is thrown away; the status is already set before
							// it, so a parse failure still reports "conneted".
							new JSONArray(application.newlyData.heartData.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
		    		}else{
		    			bundle.putString("netStatus", "haveNoData");
		    		}
		    		
		    	}
				Message msg = handler.obtainMessage();
				msg.setData(bundle);
				msg.what = 1001;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the view, so these
	 * cases run on that thread, where toasts and redraws are allowed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
	        case 1001:
	        	Bundle bundle = message.getData();
	        	String netStatus = bundle.getString("netStatus");
	        	if(netStatus != null){
	    			if(netStatus.equals("conneted")){//成功
	    				// UpdateAnalyse must run before reloadView so that the redraw uses the new
	    				// array and range.
	    				UpdateAnalyse();
	    				reloadView();
	    			}else if(netStatus.equals("disconneted")){//失败
	    				Toast.makeText(application, application.getString(R.string.toast_loadfailed), Toast.LENGTH_SHORT).show();
	    			}else if(netStatus.equals("haveNoData")){
	    				Toast.makeText(application, application.getString(R.string.toast_getNoData), Toast.LENGTH_SHORT).show();
	    			}
	        	}
				// Both message cases dismiss the dialog, which lets onScroll accept drags again.
				mProgressDialog.dismiss();
				isDown = false;
				break;
	        case 1006:
				Toast.makeText(application, "已是全部数据！", Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
				isDown = false;
				break;
	        default:break;
			}
		}
	};
}
