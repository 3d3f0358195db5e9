/*
 * Draws a horizontally scrollable blood pressure chart from a JSONArray of readings with "iSbp"
 * and "iDbp" values. onDraw paints fixed normal-range bands, a dashed grid and two polylines with
 * dots, and shows a popup for the tapped point. Horizontal drags reach onScroll through the
 * GestureDetector and are held in scrollDistance until ACTION_UP folds them into scrollX. Dragging
 * past either end loads data on the application's thread pool. The handler receives the result,
 * and on success runs UpdateAnalyse, which calls setValue, before redrawing.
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
import android.graphics.Path;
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureView extends View implements GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * mPaint draws the bands, grid, lines, dots and popup boxes, and textPaint draws the popup
	 * text; onDraw resets both sizes on every pass according to the view width.
	 */
	private Paint mPaint,textPaint;

	private Context mContext;
	
	// 视图的宽与高
	private float mWidth, mHeight;

	// 画实心原点
	private float radius;
	
	//屏幕宽度
	private float  screenWidth;
	
	//坐标点x缩放距离
	private float x0 ;
	
	
	// 上下左右留出的距离
	private float REAL_INFO_VIEW_TOP_HEIGHT, REAL_INFO_VIEW_BOTTOM_HEIGHT,
				REAL_INFO_VIEW_LEFT_WIDTH, REAL_INFO_VIEW_RIGHT_WIDTH;

	private Path mPath;

	/**
	 * Largest systolic value passed to setValue; only values above 200 raise the chart's top
	 * value.
	 */
	private float highBloodPress ;
	

	/**
	 * Set on ACTION_DOWN and cleared once a popup has been drawn, so each touch shows the popup
	 * for one frame only.
	 */
	private boolean _isDrawCross;
	private float popDrawXoffset;
	private int popCountOffest;
	
	//左侧刻度区的宽度
	private float yScaleWidth;

	//手指按下时的X,Y轴坐标
	private float touchX,touchY;
	//手指实时的x轴坐标
	private float touchRealX;
	
	/**
	 * scrollDistance is the offset of the drag in progress, measured from where it started;
	 * scrollX is the committed offset, always clamped to at least zero.
	 */
	private float scrollDistance,scrollX;
	
	/**
	 * Updated only by a non-empty array, so a null or empty setValue keeps the previous count.
	 */
	private int arrayLength;

	private JSONArray jsonArray;

	protected XatApplication application = null;
	
	//显示点的个数
	private int sumNum = 30;
	

	/**
	 * The view is its own gesture listener; onTouch feeds every event to this detector.
	 */
	GestureDetector mygesture = new GestureDetector(this);
	
	private DensityUtil densityUtil;
	
	/**
	 * One dialog per view, made with the view's own screen.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public BloodPressureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 处理焦点
		this.setFocusable(true);
		mContext = context;
		// The application object supplies config limits, cached data and the worker thread pool,
		// so the cast fails unless the app runs as XatApplication.
		application = (XatApplication) mContext.getApplicationContext();
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2f);
		mPaint.setTextSize(8f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(5f);
		textPaint.setTextSize(12f);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		
		mPath = new Path();
		_isDrawCross = false;
		densityUtil = new DensityUtil();
		WindowManager wm = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);  
	    DisplayMetrics dm = new DisplayMetrics();  
		wm.getDefaultDisplay().getMetrics(dm);
	    // screenWidth must be known before iniStatus, which uses it to compute the point spacing
	    // x0.
	    screenWidth = dm.widthPixels;
		iniStatus();
		setOnTouchListener(this);
		setLongClickable(true);
		
		mProgressDialog = new ProgressDialog(mContext);
	}

	// 设置的值只有高压的值
	public void setValue(JSONArray jsonArray, float highBloodPress) {
		// Does not redraw; callers invoke reloadView afterwards, as the handler does.
		this.jsonArray = jsonArray;
		this.highBloodPress = highBloodPress;
		if(this.jsonArray!=null&&this.jsonArray.length()>0){
			this.arrayLength = jsonArray.length();
			sumNum = arrayLength;
		}
		
	}

	/**
	 * 重写的onDraw函数
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		mWidth = getWidth();
		//减去顶部的距离
		mHeight = getHeight()- REAL_INFO_VIEW_TOP_HEIGHT;

		// These band limits are fixed, unlike the config limits that decide the popup's status
		// words.
		int lowSafeMin = 60, lowSafeMax = 90, highSafeMin = 90, highSafeMax = 140;
		// 实例化画笔并打开抗锯齿
		Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 创建一个画笔
		mLinePaint.setStyle(Paint.Style.STROKE);
		
		mLinePaint.setColor(Color.parseColor("#dddddd"));
		
		//宽度大于999按平板处理，否则按手机处理
		if (getWidth() > 999) {
			mPaint.setStrokeWidth(3f);
			mPaint.setTextSize(8f);
			textPaint.setStrokeWidth(5f);
			textPaint.setTextSize(25f);
			mLinePaint.setStrokeWidth(3f);
			radius = 7;
		} else {
			mPaint.setStrokeWidth(1f);
			mPaint.setTextSize(8f);
			mLinePaint.setStrokeWidth(2f);
			textPaint.setStrokeWidth(2f);
			textPaint.setTextSize(12f);
			radius = 3;
		}
		
		// 设置的最大值
		float BloodpressMax ;
		// The chart top is 200 unless the data's highest systolic value exceeds it, so tall
		// readings still fit.
		if(highBloodPress>200.0){
			BloodpressMax = highBloodPress;
		}else{
			BloodpressMax = 200.0f;
		}

		mPaint.setStyle(Paint.Style.FILL);

		// 画出医学上的默认正常值
		mPaint.setColor(Color.parseColor("#a2c6f9"));
		canvas.drawRect(0,mHeight-highSafeMax * mHeight/ BloodpressMax+REAL_INFO_VIEW_TOP_HEIGHT,
				mWidth,mHeight-highSafeMin * mHeight/ BloodpressMax+REAL_INFO_VIEW_TOP_HEIGHT, mPaint);
		mPaint.setColor(Color.parseColor("#aed9ce"));
		canvas.drawRect(0,mHeight-lowSafeMax* mHeight/ BloodpressMax+REAL_INFO_VIEW_TOP_HEIGHT,
				mWidth,mHeight-lowSafeMin* mHeight/ BloodpressMax+REAL_INFO_VIEW_TOP_HEIGHT, mPaint);

		//虚线
		PathEffect effects = new DashPathEffect(new float[] { 10, 3, 10, 3 }, 1);
		mLinePaint.setPathEffect(effects);
		// Five dashed lines at quarter heights, from the top edge to the bottom of the plot.
		for (int i = 0; i <= 4; i++)
			canvas.drawLine(0, mHeight/4 * i + REAL_INFO_VIEW_TOP_HEIGHT,mWidth,
					mHeight /4*i+ REAL_INFO_VIEW_TOP_HEIGHT, mLinePaint);

				//不足x0的滚动偏移，用于平移竖线
				float tmpscollx = (scrollX+scrollDistance) % x0;

				mPaint.setColor(Color.parseColor("#eeeeee"));
				
				// Draws 31 vertical lines one column apart, shifted by the scroll remainder modulo
				// x0 and half a column so they scroll with the points; e.g. x0 32 and offset 70
				// give remainder 6 and lines at -10, 22, 54 and so on.
				for (int i = 0; i <= 30; i++) {
					float tempx = i * x0 + tmpscollx-(x0/2);
					// 画长的分割线
					canvas.drawLine(tempx, REAL_INFO_VIEW_TOP_HEIGHT,tempx,
							mHeight+REAL_INFO_VIEW_TOP_HEIGHT, mPaint);
				}
				
		// Nothing is plotted without data; a single reading gives the loop no iterations, so no
		// dot is drawn for it.
		if (scrollX >= 0 && null != jsonArray && jsonArray.length() > 0) {
			//拆线，圆的高度值
			float maxhigth = 200;
			float minhigth = 0;
			float  heightValue = (maxhigth - minhigth)/4;
			
			int j;
			float high_min,high_max,low_min,low_max;
			high_min = application.config.getBloodPressureHighMinLimit();
			high_max = application.config.getBloodPressureHighMaxLimit();
			low_min = application.config.getBloodPressureLowMinLimit();
			low_max = application.config.getBloodPressureLowMaxLimit();
			
			mPaint.setColor(Color.WHITE);
			j = jsonArray.length();
			// Index 0 sits at the right edge (mWidth - x0/2 + offset) and each later index is one
			// x0 further left, so a rightward drag reveals higher indices. Each pass joins point
			// i-1 to point i and puts a dot on point i.
			for (int i = 1; i < j; i++) {
				try {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i - 1);
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					float  high1,low1,high2,low2;
					// A missing key throws JSONException, which is caught per pass, so only that
					// segment is skipped.
					high1 = jsonObject1.getLong("iSbp");
					low1 = jsonObject1.getLong("iDbp");
					high2 = jsonObject2.getLong("iSbp");
					low2 = jsonObject2.getLong("iDbp");
					
					// 画线 high
					mPaint.setColor(Color.BLACK);
					canvas.drawLine(mWidth - (i-1) * x0 + scrollX + scrollDistance-x0/2, mHeight-(mHeight*high1/BloodpressMax)+REAL_INFO_VIEW_TOP_HEIGHT, mWidth - i * x0 + scrollX + scrollDistance-x0/2, mHeight-(mHeight*high2/BloodpressMax)+REAL_INFO_VIEW_TOP_HEIGHT,mPaint);
					// 画线 low
					canvas.drawLine(mWidth - (i-1) * x0 + scrollX + scrollDistance-x0/2, mHeight-(mHeight*low1/BloodpressMax)+REAL_INFO_VIEW_TOP_HEIGHT, mWidth - i * x0 + scrollX + scrollDistance-x0/2, mHeight-(mHeight*low2/BloodpressMax)+REAL_INFO_VIEW_TOP_HEIGHT,mPaint);
					
					// 黑色横坐标点圈
					mPaint.setColor(Color.parseColor("#3e3e3e"));
					canvas.drawCircle(mWidth - i * x0 + scrollX + scrollDistance-x0/2, mHeight-(mHeight*high2/BloodpressMax)+REAL_INFO_VIEW_TOP_HEIGHT, radius,mPaint);
					canvas.drawCircle(mWidth - i * x0 + scrollX + scrollDistance-x0/2, mHeight-(mHeight*low2/BloodpressMax)+REAL_INFO_VIEW_TOP_HEIGHT, radius,mPaint);
					
					// The loop only dots the later point of each segment, so the first point gets
					// its dots here.
					if(i==1){						
						canvas.drawCircle(mWidth - (i - 1) * x0 + scrollX + scrollDistance-x0/2, mHeight-(mHeight*high1/BloodpressMax)+REAL_INFO_VIEW_TOP_HEIGHT, radius,mPaint);
						canvas.drawCircle(mWidth - (i - 1) * x0 + scrollX + scrollDistance-x0/2, mHeight-(mHeight*low1/BloodpressMax)+REAL_INFO_VIEW_TOP_HEIGHT, radius,mPaint);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			
			
			//绘制浮窗
		if(_isDrawCross){
			canvas.save();
			//弹出框的宽与高
			float breaf_height = getHeight()/12;
			float breaf_width = breaf_height*13;
			
			
			
			popDrawXoffset = scrollX % x0;   //有一屏幕多余的偏移量 0 到x0
			popCountOffest = (int)(scrollX / x0);     //已滚动过的点数
			// touchOffect counts columns from the right: with x0 32, touchX 100 falls in column 3,
			// giving 26. The reading shown is popCountOffest + touchOffect, so scrollX 70 (two
			// whole columns) selects index 28.
			int touchOffect = 29 - (int)(touchX/x0 );
			
			mPaint.setColor(Color.WHITE);
			//手指点对应的数值（高压或者低压）

			try {
				
				int PointIndex;
				// PointIndex is at least 30, which keeps every column in the 30 columns left of
				// the right edge eligible. An index past the array's end makes getJSONObject
				// throw, so the broad catch skips the popup and _isDrawCross stays set.
				if(arrayLength>30)
					PointIndex = arrayLength;
				else
					PointIndex = 30;
				
				if(PointIndex-touchOffect-1>=0){						
					
					JSONObject jsonObject1 = jsonArray.getJSONObject(popCountOffest + touchOffect);
					int hightValue = jsonObject1.getInt("iSbp");
					int lowValue = jsonObject1.getInt("iDbp");
					String receivetime = jsonObject1.getString("receivetime");

					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					// receivetime must be in yyyyMMddHHmmss form; it is parsed in the default time
					// zone, shifted by eight hours and then reformatted for display.
					Date date = sdf.parse(receivetime);
					// 时间加8小时
					date.setTime(date.getTime() + 8 * 60 * 60 * 1000); 

					SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String LgTime = sdformat.format(date);
					
					String high_stat,low_stat;
					// Each value is labelled too high, too low or normal against the limits read
					// from config above; a value equal to a limit counts as normal.
					if(hightValue>high_max)
						high_stat = "过高";
					else if(hightValue<high_min)
						high_stat = "过低";
					else
						high_stat = "正常";
				
					if(lowValue>low_max)
						low_stat = "过高";
					else if(lowValue<low_min)
						low_stat = "过低";
					else
						low_stat = "正常";

					String message = String.format("高压%s%d,低压%s%d", high_stat,hightValue,low_stat,lowValue);

					// 画弹出框矩形
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pop_bg);
					Matrix matrix = new Matrix();
					matrix.postScale(1f, mHeight/bmp.getHeight());
					
					Bitmap dstbmp = Bitmap.createBitmap(bmp , 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
					
					canvas.drawBitmap(dstbmp, (x0*(29-touchOffect) + x0/2) - bmp.getWidth()/2+popDrawXoffset, REAL_INFO_VIEW_TOP_HEIGHT, mPaint);
					
					
					// 画点及文字颜色
					float[] pt = new float[2];
					// Anchor point: the tapped column's centre and the systolic value's height.
					pt[0] = (x0*(29-touchOffect) + x0/2)+popDrawXoffset;
					pt[1] = mHeight - (mHeight * hightValue / BloodpressMax)+REAL_INFO_VIEW_TOP_HEIGHT;
					
					mPaint.setColor(Color.parseColor("#ff334a"));
					Rect descriptRect = new Rect();
					Rect timeRect = new Rect();
					
					//当绘制的时候判断是在左边点，还是右边点
					if(touchRealX > screenWidth/2){
						
						descriptRect.set((int)(pt[0]-breaf_width), (int)pt[1], (int)pt[0], (int)(pt[1] + breaf_height));
						timeRect.set(descriptRect.left, descriptRect.bottom, descriptRect.right, descriptRect.bottom + (int)breaf_height);
					}else{
						descriptRect.set((int)pt[0], (int)pt[1], (int)(pt[0]+breaf_width), (int)(pt[1] + breaf_height));
						timeRect.set(descriptRect.left, descriptRect.bottom, descriptRect.right, descriptRect.bottom + (int)breaf_height);
					}
					canvas.drawRect(descriptRect, mPaint);
					canvas.drawRect(timeRect, mPaint);
					
				
					textPaint.setTextAlign(Paint.Align.CENTER);
					
					// Text is three quarters of the box height, with the first line's baseline
					// three quarters of the way down its box.
					textPaint.setTextSize((float)(breaf_height*3.0/4.0));
					
					canvas.drawText(message, descriptRect.centerX(), (float)(pt[1] + breaf_height*3.0/4.0),  textPaint);
					canvas.drawText(LgTime, timeRect.centerX(), timeRect.centerY(),  textPaint);
					
					_isDrawCross = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
			
		}
			super.onDraw(canvas);	
	}


	/**
	 * 刷新View
	 */
	public void reloadView() {
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true on ACTION_DOWN keeps later events coming; touchRealX is the raw screen x
		// minus the scale area width and picks the popup side.
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			isDown = true;
			touchX = event.getX();
			touchRealX = event.getRawX() - yScaleWidth;
			touchY = event.getY();
			_isDrawCross = true;
			reloadView();
			return true;
		}else if(event.getAction()==MotionEvent.ACTION_UP){  
			
			//当偏移量小于0时，scollX初始化为0
			//当偏移量超出数据范围时，限制为最大偏移（数据不足一屏时为0）
			scrollX +=scrollDistance; 
			isDown = false;
			// Commits the drag and clamps it to between 0 and the data width minus the view width;
			// e.g. 50 points, x0 32 and width 1000 give a limit of 1600 - 1000 = 600, and data
			// narrower than the view gives 0.
			if(scrollX<0)
				scrollX =0;
			else if(scrollX+getWidth()>arrayLength*x0){
 
				scrollX = Math.max(0, arrayLength*x0-getWidth());
			}
			scrollDistance = 0; 
		}
		// onTouch runs first as the touch listener; onTouchEvent only sees events the gesture
		// detector did not consume.
		return false;
	}
	
	//初始化数据
	protected void iniStatus() {	
		yScaleWidth = densityUtil.dip2px(application, 35);
		REAL_INFO_VIEW_LEFT_WIDTH = densityUtil.dip2px(application, 4);
		REAL_INFO_VIEW_RIGHT_WIDTH = densityUtil.dip2px(application, 6);
		REAL_INFO_VIEW_TOP_HEIGHT =  densityUtil.dip2px(application, 8);
		REAL_INFO_VIEW_BOTTOM_HEIGHT = densityUtil.dip2px(application, 10);
		// Divides the usable screen width by sumNum, which is 30 here because setValue has not run
		// yet; e.g. 1080 px at density 3 gives (1080 - 105 - 18) / 30 = 31.9. Later changes to
		// sumNum do not affect x0 unless this runs again.
		x0 = (screenWidth-yScaleWidth-REAL_INFO_VIEW_RIGHT_WIDTH)/sumNum;
	}
	
	/**
	 * True from a touch down until ACTION_UP or a load result, and scrolling only happens while it
	 * is set.
	 */
	private boolean isDown = false;
	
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
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Drags are ignored while a load's dialog is showing. scrollDistance is the total
			// movement since the first event, not the per-step distanceX.
			if (!mProgressDialog.isShowing() && isDown) {
				scrollDistance = e2.getX() - e1.getX();

				// 向右移
				if (scrollX + scrollDistance < 0) {
					// Dragging past the newest end reloads the newest readings and pins the offset
					// at zero.
					mProgressDialog.setMessage("正在加载最新血压数据...");
					mProgressDialog.show();
					loadBloodPressureData();
					scrollX = 0;
				} else if (scrollX + scrollDistance + getWidth() > arrayLength * x0) {
					// 向左移
					if (application.newlyData.bloodpressureData != null) {
						mProgressDialog.setMessage("正在加载历史血压数据...");
						mProgressDialog.show();
						JSONArray jsonArray;
						Message msg;
						try {
							jsonArray = new JSONArray(
									application.newlyData.bloodpressureData
											.toString());
							if (jsonArray.length() < AppConfig.bloodPressureShowNumbers) {
								msg = handler.obtainMessage();
								msg.what = 1006;
								handler.sendMessage(msg);
							} else {
								AppConfig.bloodPressureShowNumbers *= 2;
								loadBloodPressureData();
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
					// Pins the offset at the oldest end whether or not a load started.
					scrollX = Math.max(0, arrayLength * x0 - getWidth());
				} else {
					// Within range, only a redraw is needed, since onDraw adds scrollDistance
					// itself.
					reloadView();
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}
		
		

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}  
	
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector's result decides whether onTouchEvent also receives the event.
			return mygesture.onTouchEvent(event);
		}
		
	/**
	 * Resets scrolling and popup offsets for new data; callers must redraw themselves.
	 */
	public void resumeData() {
		scrollDistance = 0;
		scrollX = 0;
		isDown = false;
		popDrawXoffset = 0;
		popCountOffest = 0;
	}
	
	/**
	 * Created with the no-argument constructor, the handler runs messages on the thread that built
	 * the view, so the loader thread's results are applied there.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1001:
				String netStatus;
				Bundle bundle = msg.getData();
				netStatus = bundle.getString("netStatus");

				if (netStatus != null) {
					// Only a successful load with data replaces the plotted array, via
					// UpdateAnalyse and setValue, before redrawing.
					if (netStatus.equals("conneted")) {
						UpdateAnalyse();
						reloadView();
					} else if (netStatus.equals("disconneted")) {
						Toast.makeText(application,
								application.getString(R.string.neterror),
								Toast.LENGTH_SHORT).show();
					} else if (netStatus.equals("haveNoData")) {
						Toast.makeText(application,
								application.getString(R.string.havenodata),
								Toast.LENGTH_SHORT).show();
					}
				}
				// Every result closes the dialog and clears isDown, so a new touch is needed
				// before dragging loads again.
				mProgressDialog.dismiss();
				isDown = false;
				break;
				
			case 1006:
				Toast.makeText(application, "已是全部数据！",
						Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
				isDown = false;
				break;
			}
		}

	};
	
	/**
	 * Runs the load on the application's pool and always posts message 1001. A failed load reports
	 * "disconneted", and success with null data reports "haveNoData".
	 */
	private void loadBloodPressureData() {

		application.mainCachedThreadPool.execute(new Runnable() {

			// 血压数据加载线程
			@Override
			public void run() {
				boolean newlyStat;
				Message msg;
				int bloodPressureNumber = application.config
						.getBloodPressureShowNumbers();

				newlyStat = application.newlyData
						.LoadNewlyBloodPressureData(bloodPressureNumber,
								application);
				msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				if (!newlyStat) {
					bundle.putString("netStatus", "disconneted");
				} else {
					try {
						if (application.newlyData.bloodpressureData != null) {
							bundle.putString("netStatus", "conneted");
							// Parsing only checks the cached text; a JSONException leaves no
							// status in the bundle, so the handler just closes the dialog.
							JSONArray jsonArray = new JSONArray(
									application.newlyData.bloodpressureData
											.toString());
						} else
							bundle.putString("netStatus", "haveNoData");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				msg.what = 1001;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

		});
	}
	
	
	/**
	 * Finds the systolic maximum for the chart top by seeding the extremes with the config limits,
	 * so HighHighest is never below high_max. For example, high_max 140 with readings 120 and 210
	 * passes 210, which becomes the top value.
	 */
	public void UpdateAnalyse()
	{
		int HighHighest = 0;
		int HighLowest = 0;
		int LowHighest = 0;
		int LowLowest = 0;
		
		int high_min,high_max,low_min,low_max;
		high_min = application.config.getBloodPressureHighMinLimit();
		high_max = application.config.getBloodPressureHighMaxLimit();
		low_min = application.config.getBloodPressureLowMinLimit();
		low_max = application.config.getBloodPressureLowMaxLimit();
		
		HighLowest = high_min;
		LowLowest = low_min;
		HighHighest = high_max;
		LowHighest = low_max;
		
		
		DecimalFormat decimalFormat=new DecimalFormat("#.##");
		

		if (application.newlyData.bloodpressureData != null) {
			try {
				JSONArray jsonArray = new JSONArray(application.newlyData.bloodpressureData.toString());
					
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					//每次低压比最低还低时,记录
					//每次低压比最高还高时,记录
					//每次高压比最低还低时,记录
					//每次高压比最高还高时,记录
					int lowPressure = jsonObject.getInt("iDbp");
					int highPressure = jsonObject.getInt("iSbp");
					
					// A value below the current lowest is not also compared with the highest,
					// because the two checks are exclusive.
					if(lowPressure<LowLowest){
						LowLowest = lowPressure;		
					}else{
						if(lowPressure>LowHighest)
							LowHighest = lowPressure;
					}
					
					if(highPressure<HighLowest){
						HighLowest = highPressure;
					}else{
						if(highPressure>HighHighest)
							HighHighest = highPressure;
					}
	
				}
				setValue(jsonArray,HighHighest);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	}


}
