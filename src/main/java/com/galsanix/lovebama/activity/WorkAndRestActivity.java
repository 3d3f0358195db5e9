/*
 * Shows one day's work-and-rest chart with a 24-cell hour bar beneath it. onCreate registers the
 * activity with the application, picks the day before as the default, sets the date button and
 * hour bar, then draws through UpdateAnalyse. The day can be changed by a horizontal fling on the
 * chart or by the date picker behind the button. Both paths rewrite the button text, queryDate,
 * startTime and endTime, run LoadNewlyWorkAndRestData on the application's thread pool, then post
 * a message to handler, which redraws on the main thread. The isFling flag is shared by the
 * gesture code and the handler, so only one fling load runs at a time.
 */
package com.galsanix.lovebama.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import com.galsanix.lovebama.R;
import com.galsanix.lovebama.datainterface.WebServices;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.CommonUtil;
import com.galsanix.lovebama.util.DataDefine;
import com.galsanix.lovebama.view.DateConvert;
import com.galsanix.lovebama.view.WorkAndRestView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

//作息分析界面
public class WorkAndRestActivity extends Activity implements
		GestureDetector.OnGestureListener,View.OnTouchListener {

	Button restTimeRange_bt;
	private String customerId;
	/**
	 * Start and end of the shown range, which every day-changing path sets to the same day;
	 * UpdateAnalyse reads them with the yyyy-MM-dd pattern, so whatever formats them must give
	 * that shape.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Built by loadSetting from config hours as start-end text; sportRange joins the morning and
	 * afternoon windows with a bar, so hours 6-8 and 16-18 give 6-8|16-18.
	 */
	private String sleepRange;
	private String sportRange;
	private String afternoonRange;
	private WorkAndRestView warView;
	/**
	 * Day text in the yyyy年MM月dd日 layout, kept equal to the button label; the picker listener
	 * slices it by fixed character positions.
	 */
	String queryDate;
	private Calendar calendar;
	protected XatApplication application = null;
	/**
	 * Set when a fling starts a load and cleared by message 1004, 300 ms after the result arrives,
	 * or at once when the next day would be today; while it is true, further flings are ignored.
	 */
	private boolean isFling = false;
	private ProgressDialog mProgressDialog; // 数据载入对话框

	private ImageView rest_bottom_iv0;
	private ImageView rest_bottom_iv1;
	private ImageView rest_bottom_iv2;
	private ImageView rest_bottom_iv3;
	private ImageView rest_bottom_iv4;
	private ImageView rest_bottom_iv5;
	private ImageView rest_bottom_iv6;
	private ImageView rest_bottom_iv7;
	private ImageView rest_bottom_iv8;
	private ImageView rest_bottom_iv9;
	private ImageView rest_bottom_iv10;
	private ImageView rest_bottom_iv11;
	private ImageView rest_bottom_iv12;
	private ImageView rest_bottom_iv13;
	private ImageView rest_bottom_iv14;
	private ImageView rest_bottom_iv15;
	private ImageView rest_bottom_iv16;
	private ImageView rest_bottom_iv17;
	private ImageView rest_bottom_iv18;
	private ImageView rest_bottom_iv19;
	private ImageView rest_bottom_iv20;
	private ImageView rest_bottom_iv21;
	private ImageView rest_bottom_iv22;
	private ImageView rest_bottom_iv23;
	/**
	 * Hour cells of the bottom bar in order, so index i is hour i; iniButtom fills it and
	 * settingButtomColor indexes it from 0 to 23.
	 */
	private ArrayList<ImageView> bottom_ivs=new ArrayList<ImageView>();
	
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getAppTrafficList("准备加载作息：");		
		setContentView(R.layout.worktimeanalyse);
		
		// The order below matters: application must be set before firstLoad reads its config, and
		// firstLoad must fill startTime and endTime before initControls calls UpdateAnalyse.
		application = (XatApplication) getApplicationContext();
		application.addActivity(this);
		
		firstLoad();// 初始化界面数据
		initControls();
		CommonUtil.getAppTrafficList("作息加载完毕：");		
		warView.setOnTouchListener(this);
		warView.setLongClickable(true);//必须，因为ontouch事件是在longclick 事件里面执行的
		
		//初始化进度对话框
		mProgressDialog = new ProgressDialog(this);		
	}

	/**
	 * Repaints the hour bar from the current config on every resume, so schedule changes made
	 * elsewhere show on return; onCreate has already filled bottom_ivs by then.
	 */
	protected void onResume() {
		// 每次切换到作息界面，更新界面下方的时间轴
		settingButtomColor();
		super.onResume();
	}

	@SuppressLint("SimpleDateFormat")
	protected void firstLoad() {
		customerId = WebServices.accountid;
		startTime = DataDefine.standardFormatter.format(WebServices.serverDate);

		// The server date is stepped back one day as yyyy-MM-dd text, so the first range covers
		// the day before the server's date.
		startTime = DateConvert.getDateAddNum(startTime, "yyyy-MM-dd", -1);
		endTime = startTime;
		loadSetting();
	}

	protected void loadSetting() {
		sleepRange = application.config.getSleepTimeStart()
				+ "-" + application.config.getSleepTimeEnd();
		afternoonRange = application.config.getRestTimeStart()
				+ "-" + application.config.getRestTimeEnd() ;
		sportRange = application.config.getMorningSportTimeStart()
				+ "-" + application.config.getMorningSportTimeEnd()
				 + "|"
				+ application.config
				.getAfternoonSportTimeStart()
				+ "-"
				+ application.config
						.getAfternoonSportTimeEnd();
		
		
		// This value is replaced in initControls by one taken from the device clock.
		queryDate = DataDefine.dateFormatter2
				.format(WebServices.serverDate);
		
	}
	
	private void initControls() {
		restTimeRange_bt = (Button) findViewById(R.id.restTimeRange_bt);
		warView = (WorkAndRestView) findViewById(R.id.work_week_view);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		
		
		// The button label comes from the device clock rather than WebServices.serverDate, which
		// firstLoad uses for the range.
		Date date = DateConvert.getDateAddNum(new Date(), "yyyy年MM月dd日", -1);
		
		queryDate = sdf.format(date);
		restTimeRange_bt.setText(queryDate);
		iniButtom();//初始化界面底部时间轴
		
		restTimeRange_bt.setOnClickListener(DataSelector);
		
		UpdateAnalyse();
	}

	/**
	 * Redraws from the newest cached data: the data is parsed through its string form, the last
	 * record is taken, and the largest entry of its totalsteps array is passed as the peak, so
	 * [120, 450, 300] gives 450. If the cache is null, jsonArray stays null and the peak is 0. An
	 * exception stops the scan but keeps any array already parsed, so an empty array reaches the
	 * view with a peak of 0.
	 */
	public void UpdateAnalyse() {
		
		JSONArray jsonArray = null;
		int higestStep=0;
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyy年MM月dd日");		
		SimpleDateFormat sdf2=new SimpleDateFormat("yyyyMMddHHmmss");		
		SimpleDateFormat sdf3=new SimpleDateFormat("yyyyMMdd");		
		if(application.newlyData._24hoursWorkRestData!=null){
			

			 try {				 
				jsonArray = new JSONArray(
						 application.newlyData._24hoursWorkRestData.toString());
				 
				
				//再从所得到的json的最后一条中取出那天的所有步数
			 JSONObject object=jsonArray.getJSONObject(jsonArray.length()-1);
			 String lastDataTime=object.getString("receivetime");//得到最后接收到数据的时间
			 String buttonStr=restTimeRange_bt.getText().toString();
			 // Button text that does not match the pattern throws here, so the step scan is
			 // skipped and the peak stays 0.
			 Date currentDate=sdf1.parse(buttonStr);//当前查询的日期			 
			 Date lastDate=sdf2.parse(lastDataTime);//最后接收的数据时间
			 String currentDateStr = sdf3.format(lastDate);
			 JSONArray totalsteps=object.getJSONArray("totalsteps");
			 for(int i=0;i<totalsteps.length();i++){
				 int step=totalsteps.getInt(i);
				 if(higestStep<step) higestStep=step;
			 }
			 
			 } catch (Exception e) {
				e.printStackTrace();
			}
		}
			 
		// Runs even when parsing failed, so the chart is refreshed on every call.
		warView.setValue(jsonArray,DateConvert.DateStrConvert(startTime,
				"yyyy-MM-dd", "yyyyMMdd"), DateConvert.DateStrConvert(endTime,
				"yyyy-MM-dd", "yyyyMMdd"),higestStep);
		
		
		

		warView.reloadView();
	}

	//初始化界面底部时间轴
	private void iniButtom() {
		rest_bottom_iv0 = (ImageView) findViewById(R.id.rest_bottom_iv0);
		rest_bottom_iv1 = (ImageView) findViewById(R.id.rest_bottom_iv1);
		rest_bottom_iv2 = (ImageView) findViewById(R.id.rest_bottom_iv2);
		rest_bottom_iv3 = (ImageView) findViewById(R.id.rest_bottom_iv3);
		rest_bottom_iv4 = (ImageView) findViewById(R.id.rest_bottom_iv4);
		rest_bottom_iv5 = (ImageView) findViewById(R.id.rest_bottom_iv5);
		rest_bottom_iv6 = (ImageView) findViewById(R.id.rest_bottom_iv6);
		rest_bottom_iv7 = (ImageView) findViewById(R.id.rest_bottom_iv7);
		rest_bottom_iv8 = (ImageView) findViewById(R.id.rest_bottom_iv8);
		rest_bottom_iv9 = (ImageView) findViewById(R.id.rest_bottom_iv9);
		rest_bottom_iv10 = (ImageView) findViewById(R.id.rest_bottom_iv10);
		rest_bottom_iv11 = (ImageView) findViewById(R.id.rest_bottom_iv11);
		rest_bottom_iv12 = (ImageView) findViewById(R.id.rest_bottom_iv12);
		rest_bottom_iv13 = (ImageView) findViewById(R.id.rest_bottom_iv13);
		rest_bottom_iv14 = (ImageView) findViewById(R.id.rest_bottom_iv14);
		rest_bottom_iv15 = (ImageView) findViewById(R.id.rest_bottom_iv15);
		rest_bottom_iv16 = (ImageView) findViewById(R.id.rest_bottom_iv16);
		rest_bottom_iv17 = (ImageView) findViewById(R.id.rest_bottom_iv17);
		rest_bottom_iv18 = (ImageView) findViewById(R.id.rest_bottom_iv18);
		rest_bottom_iv19 = (ImageView) findViewById(R.id.rest_bottom_iv19);
		rest_bottom_iv20 = (ImageView) findViewById(R.id.rest_bottom_iv20);
		rest_bottom_iv21 = (ImageView) findViewById(R.id.rest_bottom_iv21);
		rest_bottom_iv22 = (ImageView) findViewById(R.id.rest_bottom_iv22);
		rest_bottom_iv23 = (ImageView) findViewById(R.id.rest_bottom_iv23);
		
		bottom_ivs.add(rest_bottom_iv0);
		bottom_ivs.add(rest_bottom_iv1);
		bottom_ivs.add(rest_bottom_iv2);
		bottom_ivs.add(rest_bottom_iv3);
		bottom_ivs.add(rest_bottom_iv4);
		bottom_ivs.add(rest_bottom_iv5);
		bottom_ivs.add(rest_bottom_iv6);
		bottom_ivs.add(rest_bottom_iv7);
		bottom_ivs.add(rest_bottom_iv8);
		bottom_ivs.add(rest_bottom_iv9);
		bottom_ivs.add(rest_bottom_iv10);
		bottom_ivs.add(rest_bottom_iv11);
		bottom_ivs.add(rest_bottom_iv12);
		bottom_ivs.add(rest_bottom_iv13);
		bottom_ivs.add(rest_bottom_iv14);
		bottom_ivs.add(rest_bottom_iv15);
		bottom_ivs.add(rest_bottom_iv16);
		bottom_ivs.add(rest_bottom_iv17);
		bottom_ivs.add(rest_bottom_iv18);
		bottom_ivs.add(rest_bottom_iv19);
		bottom_ivs.add(rest_bottom_iv20);
		bottom_ivs.add(rest_bottom_iv21);
		bottom_ivs.add(rest_bottom_iv22);
		bottom_ivs.add(rest_bottom_iv23);
	}
	
	//根据用户设置，初始化界面底部时间轴
	private void settingButtomColor() {
		for (int i = 0; i < 24; i++) {
			bottom_ivs.get(i).setBackgroundResource(R.drawable.clockbar_00);
		}

		for (int i =application.config.getSleepTimeStart();i<=23; i++) {
			bottom_ivs.get(i).setBackgroundResource(R.drawable.sleepclockbar_00);
		}

		for (int i = 0; i < application.config.getSleepTimeEnd(); i++) {
			bottom_ivs.get(i).setBackgroundResource(R.drawable.sleepclockbar_00);
		}

		for (int i = application.config.getMorningSportTimeStart(); i < application
				.config.getMorningSportTimeEnd(); i++) {
			bottom_ivs.get(i).setBackgroundResource(R.drawable.sportclockbar_00);
		}
		for (int i = application.config.getAfternoonSportTimeStart(); i < application
				.config.getAfternoonSportTimeEnd(); i++) {
			bottom_ivs.get(i).setBackgroundResource(R.drawable.sportclockbar_00);
		}
		for (int i = application.config.getRestTimeStart(); i < application
				.config.getRestTimeEnd(); i++) {
			bottom_ivs.get(i).setBackgroundResource(R.drawable.noonclockbar_00);
		}
	}	

	/**
	 * Only onFling acts; the other gesture callbacks do nothing and return false.
	 */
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
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@SuppressLint("SimpleDateFormat")
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward drag of more than 250 px at over 200 px/s moves to the next day. This branch
		// sets isFling, so the opposite branch cannot also fire on the same event.
		if (e1.getX() - e2.getX() > 250 && Math.abs(velocityX) > 200
				&& !isFling) {// 切换后一页
			isFling = true;
			showNextDate();
		}
		if (e2.getX() - e1.getX() > 250 && Math.abs(velocityX) > 200
				&& !isFling) {// 切换前一页
			isFling = true;
			showLastDate();
		}
		// Returns true whether or not the day changed.
		return true;
	}
	/**
	 * Built with this activity as its listener and fed only from onTouch.
	 */
	GestureDetector mygesture = new GestureDetector(this);//手势监听 

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mygesture.onTouchEvent(event); 
		// Returns false so the view still receives the event for its own long-click handling.
		return false;
	}
	@SuppressLint("SimpleDateFormat")
	public void showNextDate() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			Date date = sdf.parse(restTimeRange_bt.getText().toString());
			calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.DATE, 1);		
			
			
			//如果当前时间与所要查询的时间相同，则不让其向后查询
			Date curDate=new Date(System.currentTimeMillis());
			String str=sdf.format(curDate);
			String validityDate = sdf.format(calendar.getTime());
			if(str.equals(validityDate)){
				Toast.makeText(application, "已是最新数据！",
						Toast.LENGTH_SHORT).show();
				isFling = false;
			}else{
			
			queryDate = validityDate;
			restTimeRange_bt.setText(validityDate);
			// Both ends become the new day, so the chart covers exactly one day.
			startTime = endTime = DataDefine.standardFormatter.format(calendar.getTime());
			
			// getDate gives the day of month, which is shown in the dialog and sent as date for
			// the toast.
			mProgressDialog.setMessage("正在加载" + calendar.getTime().getDate()	+ "日数据...");
			mProgressDialog.show();		
			
			// As on the date picker path, the load runs on the pool thread before the message is
			// posted. Message 1002 dismisses the dialog and schedules the flag reset.
			application.mainCachedThreadPool.execute(new Runnable() {
				// The runnable reads the calendar field when it runs, so it loads whatever day
				// that field holds at that moment; isFling staying true until message 1004 keeps a
				// further fling from reassigning it first.
				public void run() {
					boolean result=application.newlyData.LoadNewlyWorkAndRestData(calendar.getTime(), calendar.getTime(), application);
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putBoolean("result", result);
					msg.what=1002;
					data.putInt("date", calendar.getTime().getDate());
					msg.setData(data);
					handler.sendMessage(msg);
				}
			});
			
		}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		

		
	}
	@SuppressLint("SimpleDateFormat")
	public void showLastDate() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			Date date = sdf.parse(restTimeRange_bt.getText().toString());
			calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.DATE, -1);
			
			String validityDate = sdf.format(calendar.getTime());
			queryDate = validityDate;
			restTimeRange_bt.setText(validityDate);
			startTime = endTime = DataDefine.standardFormatter.format(calendar.getTime());
			
			mProgressDialog.setMessage("正在加载" + calendar.getTime().getDate()	+ "日数据...");
			mProgressDialog.show();		
			
			// The same load-and-post sequence as the forward path, also reporting through message
			// 1002.
			application.mainCachedThreadPool.execute(new Runnable() {
				public void run() {
					boolean result=application.newlyData.LoadNewlyWorkAndRestData(calendar.getTime(), calendar.getTime(), application);
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putBoolean("result", result);
					msg.what=1002;
					data.putInt("date", calendar.getTime().getDate());
					msg.setData(data);
					handler.sendMessage(msg);
				}
			});
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a date picker on the day in queryDate. Once a day is chosen, it loads that day with no
	 * progress dialog and reports through message 1001, which neither dismisses the dialog nor
	 * touches isFling.
	 */
	protected View.OnClickListener DataSelector = new View.OnClickListener() {
	
		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			
			 Calendar calendar = Calendar.getInstance();  
			 // Slices by the fixed positions of yyyy年MM月dd日: the year comes before 年, the month
			 // starts at index 5 and the day at index 8; any other layout makes parseInt throw or
			 // read the wrong digits.
			 int year = Integer.parseInt(queryDate.substring(0,queryDate.indexOf('年')) );  
			 int month = Integer.parseInt( queryDate.substring(5, queryDate.indexOf('月'))); 
			 int date = Integer.parseInt(queryDate.substring(8, queryDate.indexOf('日'))); 
			 // Calendar months count from 0, so a month of 7 read from the text is set as 6.
			 calendar.set(year,month-1, date); 
			DatePickerDialog tp = new DatePickerDialog(
					WorkAndRestActivity.this, 
					
					new DatePickerDialog.OnDateSetListener() {
						private Date date;
						private SimpleDateFormat sdf;

						@Override
						public void onDateSet(DatePicker datePicker, int year,int month, int dayOfMonth) {
							Calendar cal = Calendar.getInstance();
							// The picker already gives a 0-based month, so it is passed to set
							// unchanged.
							cal.set(year, month, dayOfMonth);
							// dateFormatter2 must produce the yyyy年MM月dd日 shape, since this text
							// is parsed with that pattern below and sliced by position on the next
							// picker open.
							queryDate = DataDefine.dateFormatter2.format(cal.getTime());

							restTimeRange_bt.setText(queryDate);
							startTime = endTime = DataDefine.standardFormatter.format(cal.getTime());
							
							sdf=new SimpleDateFormat("yyyy年MM月dd日");
							try {
								// date is a field of this listener that the pool runnable reads;
								// if parsing fails, it keeps its previous value, which is null on
								// first use.
								date = sdf.parse(queryDate);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						
							application.mainCachedThreadPool.execute(new Runnable() {
								public void run() {
									boolean result=application.newlyData.LoadNewlyWorkAndRestData(date,date, application);
									Message msg = handler.obtainMessage();
									Bundle data = new Bundle();
									data.putBoolean("result", result);
									msg.setData(data);
									msg.what=1001;
									handler.sendMessage(msg);
								}
							});
		
						}
					}, calendar.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
			tp.show();
		}
	};
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			switch (msg.what) {
			// 1001 comes from the date picker: redraw, and warn when the load reported false.
			case 1001:
				UpdateAnalyse();
				if (data.getBoolean("result")!=true) {
					Toast.makeText(application,
							application.getString(R.string.nullData),
							Toast.LENGTH_SHORT).show();
				} 
				break;
			// 1002 comes from either fling path.
			case 1002:
				mProgressDialog.dismiss();
				UpdateAnalyse();
				if (data.getBoolean("result")==true) {
						Toast.makeText(application,msg.getData().getInt("date")+"日作息数据",Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(application,application.getString(R.string.nullData),Toast.LENGTH_SHORT).show();
				}
				
				//避免滑动过快
				Message msg1 = handler.obtainMessage();
				msg1.what = 1004;
				handler.sendMessageDelayed(msg1, 300);
				break;	
			// 1003 is handled exactly like 1002.
			case 1003:
				mProgressDialog.dismiss();
				UpdateAnalyse();
				if (data.getBoolean("result")==true) {
					Toast.makeText(application,msg.getData().getInt("date")+"日作息数据",Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(application,application.getString(R.string.nullData),Toast.LENGTH_SHORT).show();
				}
				
				//避免滑动过快
				Message msgLast = handler.obtainMessage();
				msgLast.what = 1004;
				handler.sendMessageDelayed(msgLast, 300);
				break;	
			// Ends the fling lockout so the next swipe is accepted.
			case 1004:
				isFling = false;
				break;					
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back is consumed and asks for confirmation: OK calls application.exit, Cancel only closes
	// the dialog, and returning true stops the default Back handling from finishing the activity.
	if (keyCode == KeyEvent.KEYCODE_BACK) {

		new AlertDialog.Builder(WorkAndRestActivity.this)
				.setTitle("退出后，你将收不到新的数据消息。确定要退出？")
				.setIcon(
						android.R.drawable.ic_dialog_info)
				.setPositiveButton(getString(R.string.app_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int i) {
								application.exit();
							}
						})
				.setNegativeButton(getString(R.string.app_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int i) {
								
							}
						}).show();
		return true;
	}
		// Keys other than Back, such as volume, go on to the default handling.
		return super.onKeyDown(keyCode, event);
		}
}
