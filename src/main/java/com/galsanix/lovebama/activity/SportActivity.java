/*
 * Shows one month of step counts as a chart plus a text summary, and lets the user move between
 * months by swiping or by picking a date. The button text, in the "yyyy年MM月" form, records the
 * shown month: the swipe and picker paths rewrite it, then ask the application's data holder to
 * load that month on the application's thread pool. Each load ends by posting a message to the
 * handler, which runs on the main thread, rebuilds the summary and chart from the loaded arrays,
 * and releases the swipe lock. onCreate must run the settings step before the control setup,
 * because the setup writes into the button that the settings step looks up.
 */
package com.galsanix.lovebama.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanix.lovebama.R;
import com.galsanix.lovebama.datainterface.WebServices;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.AnimationUtil;
import com.galsanix.lovebama.util.CommonUtil;
import com.galsanix.lovebama.util.DataDefine;
import com.galsanix.lovebama.view.DateConvert;
import com.galsanix.lovebama.view.SportView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

//实现了手势事件
public class SportActivity extends Activity implements
		GestureDetector.OnGestureListener,
		View.OnTouchListener {
	private AnimationUtil animationUtil;
	private String customerId;
	private ProgressDialog mProgressDialog;
	private static boolean isDatePick = false;
	private static boolean isFirstLoad = true;
	/**
	 * Daily step target range read from the application config; a day counts as meeting the target
	 * when its steps fall inside it, both ends included.
	 */
	private int sportlow,sporthigh;
	private Calendar calendar;
	private SportView sportView1;
	private SportView sportView2;
	private String queryMonth;
	private TextView sport_scale;
	Button sportTimeRange_bt;
	/**
	 * Set when a fling starts a month load and cleared by message 1004 after the load ends, so a
	 * second swipe during a load is ignored.
	 */
	private boolean isFling=false;
	GestureDetector mygesture = new GestureDetector(this);

	protected XatApplication application = null;
	private int slideTag = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getAppTrafficList("准备加载运动：");
		setContentView(R.layout.sport);
		XatApplication.getInstance().addActivity(this);
		application = (XatApplication) this.getApplicationContext();
		// Must come before initControls, which sets text on the button and computes the summary
		// with the step targets, both filled in here.
		firstLoad();
		isFirstLoad = true;
		initControls();
		CommonUtil.getAppTrafficList("运动加载完毕：");
		animationUtil = new AnimationUtil();
		// Only the first chart view receives touches, and the gesture detector turns them into
		// month swipes.
		sportView1.setOnTouchListener(this);
		sportView1.setLongClickable(true);
		// Each activity makes its own dialog here; no static field keeps it after destroy.
		mProgressDialog = new ProgressDialog(this);
	}

	protected void firstLoad() {
		customerId = WebServices.accountid;
		loadSetting();
	}
	protected void loadSetting() {
		queryMonth = DataDefine.monthFormatter
				.format(WebServices.serverDate);
		sportlow=application.config.getMovingTargetLow();
		sporthigh=application.config.getMovingTargetHigh();
		sportTimeRange_bt = (Button) this.findViewById(R.id.sport_timerange);
	}

	// 初始化控件
	private void initControls() {
		sportView1 = (SportView) findViewById(R.id.sportView1);
		sportView2 = (SportView) findViewById(R.id.sportView2);
		sport_scale = (TextView) findViewById(R.id.sport_scale);
		// Replaces the month set in loadSetting with the device's current month; the date picker
		// later parses this value.
		queryMonth = DataDefine.monthFormatter.format(new Date());
		sportTimeRange_bt.setText(queryMonth);
		sportTimeRange_bt.setOnClickListener(DataSelector);
		// The first summary uses whatever sport data the application holds at this point.
		LoadAnalyse();
	} 
	
	protected void onResume() {
		// Fills the target-range hint on every resume, so it follows the current config values.
		final String result = String.format(SportActivity.this.getString(R.string.sport_suggest), application.config
				.getMovingTargetLow().toString(), application.config
				.getMovingTargetHigh().toString());
		sport_scale.setText(result);
		super.onResume();
	}


	/**
	 * Counts days, days within the target range, step and calorie totals, and the highest and
	 * lowest days, then formats them into the sportAnalyse string and hands the arrays to the
	 * chart. The three arrays are read together at the same index, and the date array's length
	 * sets the day count.
	 */
	protected void LoadAnalyse() {
		TextView txtSportAnalyse = (TextView) this.findViewById(R.id.txt_sportAnalyse);
		JSONArray dataArray=null,dateArray=null,carlArray=null;
		int iDays=0,iGreatDays=0,iExcise=0,iExciseAverage=0;
		int iCarlAmount=0,iCarlAverage=0;
		int iHeightst=0,iHighstDay=1,iLowest=0,iLowestDay=1;
		// With no sport data every counter stays at zero and the arrays stay null.
		if (application.newlyData.sportData == null) {

		}else{
			try {
				dataArray = new JSONArray(
						application.newlyData.sportData.toString());
				dateArray= new JSONArray(
						application.newlyData.sportDataMonth.toString());
				//获取卡路里信息
				carlArray= new JSONArray(
						application.newlyData.sportCarlData.toString());
				iDays = dateArray.length();
				int iDay = 0,iStep = 0,iCarl = 0;
				// The lowest value starts above any step count, so the first day always replaces it.
				iLowest=Integer.MAX_VALUE;
				//计算平均数
				for (int i = 0; i < dateArray.length(); i++) {
					iDay = dateArray.getInt(i);
					iStep = dataArray.getInt(i);
					iCarl = carlArray.getInt(i);
					// Both bounds are inclusive, e.g. with targets 6000 and 10000 a day of 10000
					// steps counts.
					if ((iStep >= sportlow) && (iStep <= sporthigh))
						iGreatDays++;
					iExcise+= iStep;
					iCarlAmount+= iCarl;//计算每月消耗的卡路里
					// Strict comparisons keep the earliest day when several days tie for the
					// highest or lowest count.
					if (iStep > iHeightst){
						iHighstDay = iDay;
						iHeightst = iStep;//记录活动最高的日期
					}
					if (iStep < iLowest){
						iLowestDay = iDay;
						iLowest = iStep;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		DateConvert.getDayOfMonth(sportTimeRange_bt.getText().toString(),
				"yyyy年MM月");
		int iAverage=0,iCarlAve=0;
		if (iDays==0) {
			iAverage=0;
			iCarlAve=0;
		}
		else{
			// Integer division drops the remainder, e.g. 10000 steps over 3 days gives 3333.
			iAverage = iExcise / iDays;
			iCarlAve = iCarlAmount / iDays;
		}
		String result = String.format(SportActivity.this.getString(R.string.sportAnalyse)
				, iDays,iGreatDays,iAverage,iCarlAve,iHighstDay,iHeightst
				,iLowestDay,iLowest);
		// These markers locate the average-steps and average-calories figures inside the formatted
		// text so they can be coloured.
		int nFore=result.indexOf("每天运动量");
		int nBack=result.indexOf("步, 平均");
		int nCarlFore=result.indexOf("运动消耗量");
		int nCarlBack=result.indexOf(", 最高");
		SpannableStringBuilder style=new SpannableStringBuilder(result); 
		// Each marker is five characters long, so adding 5 starts the span just after it; nBack+1
		// also colours the "步" unit, while the calorie span stops just before ", 最高".
		style.setSpan(new ForegroundColorSpan(Color.RED),nFore+5,nBack+1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		style.setSpan(new ForegroundColorSpan(Color.RED),nCarlFore+5,nCarlBack,Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		txtSportAnalyse.setText(style);
		// The highest step count and the number of days in the shown month go to the chart along
		// with the three arrays.
		sportView1.setValue(dataArray, dateArray, carlArray,iHeightst,DateConvert.getDayOfMonth(sportTimeRange_bt.getText().toString(),
				"yyyy年MM月"));
		sportView1.reloadView();

	}

	protected View.OnClickListener DataSelector = new View.OnClickListener() {
		public void onClick(View v) {
			Calendar c = Calendar.getInstance();
			// Parses queryMonth in the "yyyy年MM月" form: the year is everything before '年', and the
			// month starts at index 5, just past the four year digits and '年'.
			int year=Integer.parseInt(queryMonth.substring(0,queryMonth.indexOf('年')));
			int month=Integer.parseInt(queryMonth.substring(5,queryMonth.indexOf('月')));
			// Calendar months start at 0, so a text month of 03 becomes 2.
			month--;
			c.set(year, month, 1);
			// The picker opens on the first day of the shown month.
			DatePickerDialog tp = new DatePickerDialog(SportActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker datePicker, int year,
								int month, int dayOfMonth) {
							Calendar cal = Calendar.getInstance();
							cal.set(year, month, dayOfMonth);
							// Only year and month survive the format, so any day picked gives the
							// same query month.
							queryMonth = DataDefine.monthFormatter.format(cal.getTime());
							sportTimeRange_bt.setText(queryMonth);	
							application.mainCachedThreadPool.execute(new Runnable(){
								public void run() {
									// Removing 年 and 月 turns the button text into a six-digit
									// yyyyMM string for the loader.
									boolean flag = application.newlyData
											.LoadNewlySportData(sportTimeRange_bt.getText().toString()
													.replace("月", "").replace("年", ""),
													application);
									isDatePick = true;
									Message msg = handler.obtainMessage();
									Bundle data = new Bundle();
									data.putBoolean("result", flag);
									msg.setData(data);
									msg.what = 1003;
									// Posting to the handler moves the summary refresh back to the
									// main thread; this path shows no progress dialog, so case
									// 1003 has none to dismiss.
									handler.sendMessage(msg);
								}
							}
							);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
			tp.show();
		}
	};
	
	@SuppressLint("HandlerLeak")
	public Handler handler=new Handler(){

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data=msg.getData();
			switch(msg.what){
			case 1001:
				mProgressDialog.dismiss();
				LoadAnalyse();
				boolean result=data.getBoolean("result");
				if(result)
					Toast.makeText(SportActivity.this.application,
						msg.getData().getInt("month")+1 + "月运动数据", Toast.LENGTH_SHORT)
						.show();
				else
					Toast.makeText(application,
							SportActivity.this.application.getString(R.string.network_donot_connect), Toast.LENGTH_SHORT)
							.show();
				// The swipe lock is released 300 ms after the refresh rather than at once, so a
				// new fling is only accepted after that delay.
				Message msg2=handler.obtainMessage();
				msg2.what=1004;
				sendMessageDelayed(msg2, 300);
				break;
			case 1002:
				// Same steps as case 1001, for a previous-month load.
				mProgressDialog.dismiss();
				LoadAnalyse();
				boolean result2=data.getBoolean("result");
				if(result2)
					Toast.makeText(SportActivity.this.application,
						msg.getData().getInt("month")+1 + "月运动数据", Toast.LENGTH_SHORT)
						.show();
				else
					Toast.makeText(application,
							SportActivity.this.application.getString(R.string.network_donot_connect), Toast.LENGTH_SHORT)
							.show();
				Message msg3=handler.obtainMessage();
				msg3.what=1004;
				sendMessageDelayed(msg3, 300);
				break;
			case 1003:
				LoadAnalyse();
				// A failed load shows the network toast; a successful one shows nothing on this
				// path.
				boolean result3=data.getBoolean("result");
				if (!result3) {
					Toast.makeText(application,
						SportActivity.this.application.getString(R.string.network_donot_connect), Toast.LENGTH_SHORT)
						.show();
				}	
				break;
			case 1004:
				// Lets onFling start another month load.
				isFling=false;
			}	

		}
	};
	public void showNextMonth()
	{//实现加载下一个月的功能
		try {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月");//将字符串变换为日期格式//月份需大写
			// Parses the button text back into a date with the same pattern it was written in.
			Date date=sdf.parse(sportTimeRange_bt.getText().toString());
			String buttonDateStr=sdf.format(date);//按钮上的日期字符串
			calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.MONTH, 1);	
				
			final String validityDate = sdf.format(calendar.getTime());
			date=new Date(System.currentTimeMillis());//获取当前日期
			String curStr = sdf.format(date);
			//判断是否为最新数据
			if(curStr.equals(buttonDateStr))
			{
				Toast.makeText(application,"已是最新数据！",Toast.LENGTH_SHORT).show();
				isFling=false;
			}
			else{
			
				queryMonth = validityDate;
				sportTimeRange_bt.setText(validityDate);
				//加载下个月数据
				mProgressDialog.setMessage("正在加载"+(calendar.getTime().getMonth() + 1) + "月数据...");
				mProgressDialog.show();
				// As on the date picker path, the load runs on the pool thread, and the dialog
				// stays up until case 1001 dismisses it.
				application.mainCachedThreadPool.execute(new Runnable(){
					public void run() {
						boolean result = application.newlyData
								.LoadNewlySportData(validityDate.replace("月", "")
										.replace("年", ""), application);
						isDatePick = false;
						Message msg = handler.obtainMessage();
						Bundle data = new Bundle();
						data.putBoolean("result", result);
						msg.what = 1001;
						// Reads the month from the calendar field, which case 1001 turns into the
						// toast label.
						data.putInt("month", calendar.getTime().getMonth());
						msg.setData(data);
						handler.sendMessage(msg);
					}
				});
			}	
		} catch (ParseException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Unlike showNextMonth there is no lower limit; each call loads the month before the one
	 * shown.
	 */
	public void showLastMonth()
	{//实现加载上一个月的功能
		try {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月");//将字符串变换为日期格式//月份需大写
			Date date=sdf.parse(sportTimeRange_bt.getText().toString());
			calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Calendar.add rolls the year over, e.g. month 01 minus one gives month 12 of the year
			// before.
			calendar.add(Calendar.MONTH, -1);	
			final String validityDate = sdf.format(calendar.getTime());
			queryMonth = validityDate;
			sportTimeRange_bt.setText(validityDate);
			//加载上个月数据
			mProgressDialog.setMessage("正在加载"+(calendar.getTime().getMonth() + 1) + "月数据...");
			mProgressDialog.show();
			
			application.mainCachedThreadPool.execute(new Runnable(){
				public void run() {
					boolean result = application.newlyData
							.LoadNewlySportData(validityDate.replace("月", "")
									.replace("年", ""), application);
					isDatePick = false;
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putBoolean("result", result);
					msg.what = 1002;
					data.putInt("month", calendar.getTime().getMonth());
					msg.setData(data);
					handler.sendMessage(msg);
				}
			});
		} catch (ParseException e) {
			e.printStackTrace();
		} 
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passing every touch to the detector lets it call onFling below.
		return mygesture.onTouchEvent(event);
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

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward swipe longer than 180 pixels with horizontal speed above 150 pixels per
		// second loads the next month; the lock set here keeps the rightward check below from also
		// firing.
		if (e1.getX() - e2.getX() > 180
				&& Math.abs(velocityX) > 150 
				&& (!isFling)) {
			isFling=true;
			showNextMonth();
		}
		// A rightward swipe under the same thresholds loads the previous month.
		if (e2.getX() - e1.getX() > 180
				&& Math.abs(velocityX) > 150
				&& (!isFling)) {
					isFling=true;
					showLastMonth();
		}

		// Returning true marks the fling as handled whether or not the month changed.
		return true;
	}
	//定义返回键事件，实现对话框询问退出
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle(
					"退出后，你将收不到新的数据消息。确定要退出？").setIcon(
					android.R.drawable.ic_dialog_info).setPositiveButton(
					this.getString(R.string.queding),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirming asks the application to exit; cancelling only closes the
							// dialog.
							application.exit();
						}
					}).setNegativeButton(
							this.getString(R.string.quxiao),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			// Back is consumed here, so it never closes the activity directly.
			return true;
		}
		// Other keys, such as volume, go on to the default handling.
		return super.onKeyDown(keyCode, event);

	}
}
