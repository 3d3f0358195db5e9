/*
 * Computes three 1-to-4 star evaluations (vitality, filial care, happiness) from the step,
 * heart-rate and stored request records held by the application, and shows them as ratings, status
 * text and animated round progress bars. onCreate binds the summary widgets in iniButtons, then
 * loadIndexData fills the score fields and sets the cards, so the views must exist before loading.
 * onResume animates the bars from those fields, and tapping one of the three included panels puts
 * a freshly inflated detail drawer into the shared right-hand drawer host and fills it from the
 * same fields. The Back key asks before calling the application's exit.
 */
package com.galsanix.lovebama.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsanix.lovebama.R;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.CommonUtil;
import com.galsanix.lovebama.util.Logger;
import com.galsanix.lovebama.view.RoundProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivity extends Activity {
	/**
	 * Summary cards on the main layout: progress bars animated in onResume, status texts and
	 * ratings set by loadIndexData.
	 */
	private RoundProgressBar huoli_fenshu_bar,guanai_fenshu_bar,xingfu_fenshu_bar;
	private TextView huoli_status_tv,guanai_status_tv,xingfu_status_tv;
	private RatingBar huoli_rating,guanai_rating,xingfu_rating;

	XatApplication application;
	/**
	 * Static and assigned in onCreate; the click listeners and the handler use it to inflate
	 * drawer contents.
	 */
	private static LayoutInflater mInflater;
	private DrawerLayout drawer_base;//抽屉
	private static RelativeLayout drawer_huoli_rl = null;
	private static RelativeLayout drawer_guanai_rl = null;
	private static RelativeLayout drawer_xingfu_rl = null;
	/**
	 * Host inside the right drawer; each opening empties it and adds one detail layout, so only
	 * one detail view is shown at a time.
	 */
	private static RelativeLayout drawer_evaluation_rl;
	
	private RoundProgressBar drawer_huoli_fenshu_bar,drawer_guanai_fenshu_bar,drawer_xingfu_fenshu_bar;
	private TextView drawer_huoli_status_tv,drawer_guanai_status_tv,drawer_xingfu_status_tv;
	private RatingBar drawer_huoli_rating,drawer_guanai_rating,drawer_xingfu_rating;
	private RelativeLayout inlude_huoli_rl,inlude_guanai_rl,inlude_xingfu_rl;
	
	View.OnTouchListener disableSelect = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};
	
	/**
	 * Message what 1 puts the huoli detail layout into the drawer host and opens it without
	 * filling any values; every other code is ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://打开活力抽屉
				drawer_huoli_rl = (RelativeLayout) mInflater.inflate(R.layout.drawer_huoli, null)
						.findViewById(R.id.drawer_huoli_rl);
				// Clearing first keeps the huoli layout from stacking on top of an earlier detail
				// view.
				drawer_evaluation_rl.removeAllViews();
				drawer_evaluation_rl.addView(drawer_huoli_rl);
				drawer_base.openDrawer(Gravity.RIGHT);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Count of daily step entries; together with movingTagetDays it forms vitalityScore.
	 */
	private int vitalityDays;//一个月内活力天数
	private int movingTagetDays;//一个月内运动达标天数
	/**
	 * Later shown as a percentage of 60, e.g. 45 becomes 75.
	 */
	private int vitalityScore;//活力分数（天数相加）
	private int vitalityIndex;//活力分数级别
	private String huoliStatus;//活力状态
	private int loginTimes;//一个月内登录次数
	private int heartRequestTimes;//一个月内心跳请求次数
	private int locateRequesTimes;//一个月内初始化定位次数
	/**
	 * Sum of located requests, heartbeat requests, the login-based score and a 10-point bonus; its
	 * bands are 15, 30 and 60.
	 */
	private int filialScore;//孝敬分数
	private int filialIndex;//孝敬星级
	private String guanaiStatus;//关爱状态
	private int getUpTimes;//24小时内早上正常起床次数
	private int sleepTimes;//24小时内晚上正常就寝次数
	private int heartAbnormalTimes;//一个月内心跳异常次数
	/**
	 * Banded at 20, 40 and 70 into happyIndex.
	 */
	private int happyScore;//幸福分数（活力+孝心+心跳+就寝起床）
	private int happyIndex;//幸福级别

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before loadIndexData, which writes to the status texts and ratings bound here.
		iniButtons();
		drawer_evaluation_rl = (RelativeLayout) findViewById(R.id.drawer_evaluation_rl);
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		drawer_base = (DrawerLayout) findViewById(R.id.drawer_base);
		drawer_base.setScrimColor(Color.WHITE);
		drawer_base.setBackgroundColor(Color.WHITE);
		// Called with a label before and after loading, bracketing the score calculation.
		CommonUtil.getAppTrafficList("准备加载指标：");
		// loadIndexData reads newlyData and config through this field, so it has to be set before
		// the load below.
		application = (XatApplication) getApplicationContext();
		application.addActivity(this);
		loadIndexData();
		CommonUtil.getAppTrafficList("指标加载完毕：");
	}
	
	//初始化按钮
	private void iniButtons() {
		huoli_fenshu_bar = (RoundProgressBar) findViewById(R.id.huoli_fenshu_bar);
		guanai_fenshu_bar = (RoundProgressBar) findViewById(R.id.guanai_fenshu_bar);
		xingfu_fenshu_bar = (RoundProgressBar) findViewById(R.id.xingfu_fenshu_bar);
		huoli_status_tv = (TextView) findViewById(R.id.huoli_status_tv);
		guanai_status_tv = (TextView) findViewById(R.id.guanai_status_tv);
		xingfu_status_tv = (TextView) findViewById(R.id.xingfu_status_tv);
		huoli_rating = (RatingBar) findViewById(R.id.huoli_rating);
		guanai_rating = (RatingBar) findViewById(R.id.guanai_rating);
		xingfu_rating = (RatingBar) findViewById(R.id.xingfu_rating);
		huoli_rating.setOnTouchListener(disableSelect);
		guanai_rating.setOnTouchListener(disableSelect);
		xingfu_rating.setOnTouchListener(disableSelect);
		
		inlude_huoli_rl = (RelativeLayout) findViewById(R.id.inlude_huoli_rl);
		inlude_xingfu_rl = (RelativeLayout) findViewById(R.id.inlude_xingfu_rl);
		inlude_guanai_rl = (RelativeLayout) findViewById(R.id.inlude_guanai_rl);
		
		// Each tap while the drawer is closed inflates a new huoli layout, so the drawer_huoli_*
		// fields always refer to the current views.
		inlude_huoli_rl.setOnClickListener(new View.OnClickListener() {//活力抽屉
			@Override
			public void onClick(View v) {
				if(!drawer_base.isDrawerOpen(Gravity.RIGHT)){
					drawer_huoli_rl = (RelativeLayout) mInflater.inflate(R.layout.drawer_huoli, null)
							.findViewById(R.id.drawer_huoli_rl);
					drawer_evaluation_rl.removeAllViews();
					drawer_evaluation_rl.addView(drawer_huoli_rl);
					// These lookups go through the activity, so they only find the drawer views
					// after the addView above.
					TextView drawerhl_pinggu_tv = (TextView) findViewById(R.id.drawerhl_pinggu_tv);				
					TextView drawerhl_jianyi_tv = (TextView) findViewById(R.id.drawerhl_jianyi_tv);
					drawer_huoli_status_tv = (TextView) findViewById(R.id.drawer_huoli_status_tv);
					drawer_huoli_fenshu_bar = (RoundProgressBar) findViewById(R.id.drawer_huoli_fenshu_bar);
					drawer_huoli_rating = (RatingBar) findViewById(R.id.drawer_huoli_rating);
					
					// Float division keeps the fraction: vitalityScore 30 gives 30/60f*100 = 50,
					// where integer division would give 0.
					drawer_huoli_fenshu_bar.setProgress((int)(vitalityScore/60f*100));
					
					// loadIndexData always leaves vitalityIndex at 1 to 4; the chosen case picks
					// the advice text, status text and star count.
					switch (vitalityIndex) {
					case 1:
						// Format arguments are days with data, days on target, the percentage and
						// the status string kept by loadIndexData.
						drawerhl_pinggu_tv.setText(String.format(application.getString(R.string.huoli_pinggu_str),vitalityDays
								,movingTagetDays, (int)(vitalityScore/60f*100), huoliStatus));
						drawerhl_jianyi_tv.setText(R.string.huoli_jianyi_str_1);
						drawer_huoli_status_tv.setText(R.string.huoli_status_1);
						drawer_huoli_rating.setRating(1);
						break;
					case 2:
						drawerhl_pinggu_tv.setText(String.format(application.getString(R.string.huoli_pinggu_str),vitalityDays
								,movingTagetDays, (int)(vitalityScore/60f*100), huoliStatus));
						drawerhl_jianyi_tv.setText(R.string.huoli_jianyi_str_2);
						drawer_huoli_status_tv.setText(R.string.huoli_status_2);
						drawer_huoli_rating.setRating(2);
						break;
					case 3:
						drawerhl_pinggu_tv.setText(String.format(application.getString(R.string.huoli_pinggu_str),vitalityDays
								,movingTagetDays, (int)(vitalityScore/60f*100), huoliStatus));
						drawerhl_jianyi_tv.setText(R.string.huoli_jianyi_str_3);
						drawer_huoli_status_tv.setText(R.string.huoli_status_3);
						drawer_huoli_rating.setRating(3);
						break;
					case 4:
						drawerhl_pinggu_tv.setText(String.format(application.getString(R.string.huoli_pinggu_str),vitalityDays
								,movingTagetDays, (int)(vitalityScore/60f*100), huoliStatus));
						drawerhl_jianyi_tv.setText(R.string.huoli_jianyi_str_4);
						drawer_huoli_status_tv.setText(R.string.huoli_status_4);
						drawer_huoli_rating.setRating(4);
						break;
					default:
						break;
					}
					drawer_base.openDrawer(Gravity.RIGHT);
				}
			}
		});

		inlude_guanai_rl.setOnClickListener(new View.OnClickListener() {//关爱抽屉
			@Override
			public void onClick(View v) {
				if(!drawer_base.isDrawerOpen(Gravity.RIGHT)){
					drawer_guanai_rl = (RelativeLayout) mInflater.inflate(R.layout.drawer_guanai, null)
							.findViewById(R.id.drawer_guanai_rl);
					drawer_evaluation_rl.removeAllViews();
					drawer_evaluation_rl.addView(drawer_guanai_rl);
					TextView drawerga_pinggu_tv = (TextView) findViewById(R.id.drawerga_pinggu_tv);				
					TextView drawerga_jianyi_tv = (TextView) findViewById(R.id.drawerga_jianyi_tv);
					drawer_guanai_status_tv = (TextView) findViewById(R.id.drawer_guanai_status_tv);
					drawer_guanai_fenshu_bar = (RoundProgressBar) findViewById(R.id.drawer_guanai_fenshu_bar);
					drawer_guanai_rating = (RatingBar) findViewById(R.id.drawer_guanai_rating);
					// Unlike the huoli drawer, the raw filialScore is used as the progress value,
					// so a score of 45 draws 45.
					drawer_guanai_fenshu_bar.setProgress(filialScore);
					
					switch (filialIndex) {
					case 1:
						// Format arguments are login count, heartbeat request count, located
						// request count, score and status string.
						drawerga_pinggu_tv.setText(String.format(application.getString(R.string.guanai_pinggu_str),loginTimes
								,heartRequestTimes,locateRequesTimes,filialScore,guanaiStatus));
						drawerga_jianyi_tv.setText(R.string.guanai_jianyi_str_1);
						drawer_guanai_status_tv.setText(R.string.guanai_status_str_1);
						drawer_guanai_rating.setRating(1);
						break;
					case 2:
						drawerga_pinggu_tv.setText(String.format(application.getString(R.string.guanai_pinggu_str),loginTimes
								,heartRequestTimes,locateRequesTimes,filialScore,guanaiStatus));
						drawerga_jianyi_tv.setText(R.string.guanai_jianyi_str_2);
						drawer_guanai_status_tv.setText(R.string.guanai_status_str_2);
						drawer_guanai_rating.setRating(2);
						break;
					case 3:
						drawerga_pinggu_tv.setText(String.format(application.getString(R.string.guanai_pinggu_str),loginTimes
								,heartRequestTimes,locateRequesTimes,filialScore,guanaiStatus));
						drawerga_jianyi_tv.setText(R.string.guanai_jianyi_str_3);
						drawer_guanai_status_tv.setText(R.string.guanai_status_str_3);
						drawer_guanai_rating.setRating(3);
						break;
					case 4:
						drawerga_pinggu_tv.setText(String.format(application.getString(R.string.guanai_pinggu_str),loginTimes
								,heartRequestTimes,locateRequesTimes,filialScore,guanaiStatus));
						drawerga_jianyi_tv.setText(R.string.guanai_jianyi_str_4);
						drawer_guanai_status_tv.setText(R.string.guanai_status_str_4);
						drawer_guanai_rating.setRating(4);
						break;
					default:
						break;
					}
					drawer_base.openDrawer(Gravity.RIGHT);
				}
			}
		});
		
		inlude_xingfu_rl.setOnClickListener(new View.OnClickListener() {//幸福抽屉
			@Override
			public void onClick(View v) {
				if(!drawer_base.isDrawerOpen(Gravity.RIGHT)){
					drawer_xingfu_rl = (RelativeLayout) mInflater.inflate(R.layout.drawer_xingfu, null)
							.findViewById(R.id.drawer_xingfu_rl);
					drawer_evaluation_rl.removeAllViews();
					drawer_evaluation_rl.addView(drawer_xingfu_rl);
					TextView drawerxf_pinggu_tv = (TextView) findViewById(R.id.drawerxf_pinggu_tv);				
					TextView drawerxf_jianyi_tv = (TextView) findViewById(R.id.drawerxf_jianyi_tv);
					drawer_xingfu_status_tv = (TextView) findViewById(R.id.drawer_xingfu_status_tv);
					drawer_xingfu_fenshu_bar = (RoundProgressBar) findViewById(R.id.drawer_xingfu_fenshu_bar);
					drawer_xingfu_rating = (RatingBar) findViewById(R.id.drawer_xingfu_rating);
					// happyScore goes in unscaled, as on the summary bar.
					drawer_xingfu_fenshu_bar.setProgress(happyScore);

					switch (happyIndex) {
					case 1:
						// Reuses the huoli and guanai status strings saved by loadIndexData, plus
						// the status string of the current happiness band.
						drawerxf_pinggu_tv.setText(String.format(application.getString(R.string.xingfu_pinggu_str),huoliStatus
								,guanaiStatus,happyScore,application.getString(R.string.xingfu_status_str_1)));
						drawerxf_jianyi_tv.setText(R.string.xingfu_jianyi_str_1);
						drawer_xingfu_status_tv.setText(R.string.xingfu_status_str_1);
						drawer_xingfu_rating.setRating(1);
						break;
					case 2:
						drawerxf_pinggu_tv.setText(String.format(application.getString(R.string.xingfu_pinggu_str),huoliStatus
								,guanaiStatus,happyScore,application.getString(R.string.xingfu_status_str_2)));
						drawerxf_jianyi_tv.setText(R.string.xingfu_jianyi_str_2);
						drawer_xingfu_status_tv.setText(R.string.xingfu_status_str_2);
						drawer_xingfu_rating.setRating(2);
						break;
					case 3:
						drawerxf_pinggu_tv.setText(String.format(application.getString(R.string.xingfu_pinggu_str),huoliStatus
								,guanaiStatus,happyScore,application.getString(R.string.xingfu_status_str_3)));
						drawerxf_jianyi_tv.setText(R.string.xingfu_jianyi_str_3);
						drawer_xingfu_status_tv.setText(R.string.xingfu_status_str_3);
						drawer_xingfu_rating.setRating(3);
						break;
					case 4:
						drawerxf_pinggu_tv.setText(String.format(application.getString(R.string.xingfu_pinggu_str),huoliStatus
								,guanaiStatus,happyScore,application.getString(R.string.xingfu_status_str_4)));
						drawerxf_jianyi_tv.setText(R.string.xingfu_jianyi_str_4);
						drawer_xingfu_status_tv.setText(R.string.xingfu_status_str_4);
						drawer_xingfu_rating.setRating(4);
						break;
					default:
						break;
					}
					drawer_base.openDrawer(Gravity.RIGHT);
				}
			}
		});
	}

	private void loadIndexData() {
		// Starts the target-day count and score from zero before counting.
		movingTagetDays = 0;
		vitalityScore = 0;
		try {
			if(application.newlyData.nearly30daysSportData!=null){//一个月内的步数
				// The stored data is turned into text and parsed as a JSON array of daily step
				// counts.
				JSONArray jsonDataArray = new JSONArray(application.newlyData.nearly30daysSportData.toString());
				if(jsonDataArray != null && jsonDataArray.length()>0){
					vitalityDays = jsonDataArray.length();
					for (int i = 0; i < jsonDataArray.length(); i++) {
						int step = jsonDataArray.getInt(i);
						// Days meeting the configured low target count, equality included: target
						// 5000 and steps [6000, 3000, 5000] give 3 days and 2 on target, so
						// vitalityScore 5.
						if(step>=application.config.getMovingTargetLow()){
							movingTagetDays ++;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		vitalityScore = vitalityDays + movingTagetDays;
		// Bands: below 10 is 1 star, 10 to 19 is 2, 20 to 34 is 3, 35 and up is 4; the branches
		// cover every int, so vitalityIndex always ends between 1 and 4.
		if(vitalityScore<10){
			vitalityIndex = 1;
			// Kept as a string for the detail and happiness texts.
			huoliStatus = application.getString(R.string.huoli_status_1);
			huoli_status_tv.setText(R.string.huoli_status_1);
			huoli_rating.setRating(1);
		}else if(vitalityScore<20 && vitalityScore>=10){
			vitalityIndex = 2;
			huoliStatus =  application.getString(R.string.huoli_status_2);
			huoli_status_tv.setText(R.string.huoli_status_2);
			huoli_rating.setRating(2);
		}else if(vitalityScore<35 && vitalityScore>=20){
			vitalityIndex = 3;
			huoliStatus =  application.getString(R.string.huoli_status_3);
			huoli_status_tv.setText(R.string.huoli_status_3);
			huoli_rating.setRating(3);
		}else if(vitalityScore>=35){
			vitalityIndex = 4;
			huoliStatus =  application.getString(R.string.huoli_status_4);
			huoli_status_tv.setText(R.string.huoli_status_4);
			huoli_rating.setRating(4);
		}
		
		// Counters restart at zero before the three record strings are counted.
		loginTimes = 0;
		locateRequesTimes = 0;
		heartRequestTimes = 0;
		String username = application.config.getUserName();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());//当前时间
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		// Window for every count below: a record counts only when strictly after this instant and
		// strictly before now.
		calendar.add(Calendar.DATE, -30);
		Date _30daysAgo = calendar.getTime();//当前时间30天前
		//登录次数，只计算30天内登录，如果安装第一次到当前时间短于30天，按照安装第一天到当前入库的共有几天计算
		//如果安装第一次到当前时间已长于30天，按照30天计算
		String loginTimesStr = application.config.getLoginTimes(username);
		// Each stored record takes 9 characters: one leading character, then a yyyyMMdd date. The
		// string must hold at least one full record for these substrings. Three records make 27
		// characters, so loginRecords is 3.
		int loginRecords = loginTimesStr.length()/9;
		// Characters 1 to 8 are the date of the first stored record.
		String firstLoginTimeStr = loginTimesStr.substring(1, 9);
		// The last 8 characters are the date of the newest record.
		String curLoginTimeStr = loginTimesStr.substring(loginTimesStr.length()-8, loginTimesStr.length());
		int heartRequestScore = 0;
		try {
			Date firstLoginTime = sdf.parse(firstLoginTimeStr);
			Date cur = sdf.parse(curLoginTimeStr);
			// Whole days from first to newest record plus one, so records on the same day give 1
			// and records 10 days apart give 11.
			int interval = (int) ((cur.getTime() - firstLoginTime.getTime())/1000/60/60/24)+1;
			//每条记录占9个字符，从末尾逐条统计30天内的登录次数
			for (int i = 0; i < loginRecords; i++) {
				// Always reads the tail; the trim below then drops those 9 characters so the
				// previous record becomes the tail.
				Date dateTemp = sdf.parse(loginTimesStr.substring(loginTimesStr.length()-8, loginTimesStr.length()));
				if(dateTemp.before(curDate) && dateTemp.after(_30daysAgo)){
					loginTimes++;
				}
				loginTimesStr = loginTimesStr.substring(0, loginTimesStr.length()-9);
			}
			if(interval>30){//安装超过30天，直接取30天内登录次数
				heartRequestScore = loginTimes;
			}else{//安装不足30天，从30中扣除期间未登录的天数
				// With interval 11 and 8 logins in the window this gives 30 - (11 - 8) = 27; with
				// interval 40 the branch above just takes the login count.
				heartRequestScore = 30 - (interval - loginTimes);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		String locateReuestTimesStr = application.config.getLocateRequestTimes(username);
		// Same 9-character record layout as the login string, counted from the end against the
		// same 30-day window.
		int locateRecords = locateReuestTimesStr.length()/9;
		for (int i = 0; i < locateRecords; i++) {
			try {
				Date dateTemp = sdf.parse(locateReuestTimesStr.substring(locateReuestTimesStr.length()-8, locateReuestTimesStr.length()));
				if(dateTemp.before(curDate) && dateTemp.after(_30daysAgo)){
					locateRequesTimes++;
				}
				locateReuestTimesStr = locateReuestTimesStr.substring(0, locateReuestTimesStr.length()-9);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// Heartbeat request records use the same layout; here a parse failure stops the loop and
		// keeps the count so far.
		String heartRequestTimesStr = application.config.getHeartRequestTimes(username);
		int heartRecords = heartRequestTimesStr.length()/9;
		for (int i = 0; i < heartRecords; i++) {
			try {
				Date dateTemp = sdf.parse(heartRequestTimesStr.substring(heartRequestTimesStr.length()-8, heartRequestTimesStr.length()));
				if(dateTemp.before(curDate) && dateTemp.after(_30daysAgo)){
					heartRequestTimes++;
				}
				heartRequestTimesStr = heartRequestTimesStr.substring(0, heartRequestTimesStr.length()-9);
			} catch (ParseException e) {
				e.printStackTrace();
				break;
			}
		}
		
		boolean isSetted = application.config.getIsSetted(username);
		
		// Exactly one login in the window sets the login part to the full 30, replacing the
		// interval result.
		if(loginTimes == 1){
			heartRequestScore = 30;
		}
		
		// Example: 12 located requests, login part 27 and 20 heartbeat requests give 59, and the
		// bonus for isSetted makes 69, which the bands below place at 4 stars.
		filialScore = locateRequesTimes + heartRequestScore + heartRequestTimes;
		if(isSetted) filialScore+=10;
		
		// Bands: below 15 is 1 star, 15 to 29 is 2, 30 to 59 is 3, 60 and up is 4.
		if(filialScore<15){
			filialIndex = 1;
			guanaiStatus = application.getString(R.string.guanai_status_str_1);
			guanai_status_tv.setText(R.string.guanai_status_str_1);
			guanai_rating.setRating(1);
		}else if(filialScore<30 && filialScore>=15){
			filialIndex = 2;
			guanaiStatus = application.getString(R.string.guanai_status_str_2);
			guanai_status_tv.setText(R.string.guanai_status_str_2);
			guanai_rating.setRating(2);
		}else if(filialScore<60 && filialScore>=30){
			filialIndex = 3;
			guanaiStatus = application.getString(R.string.guanai_status_str_3);
			guanai_status_tv.setText(R.string.guanai_status_str_3);
			guanai_rating.setRating(3);
		}else if(filialScore>=60){
			filialIndex = 4;
			guanaiStatus = application.getString(R.string.guanai_status_str_4);
			guanai_status_tv.setText(R.string.guanai_status_str_4);
			guanai_rating.setRating(4);
		}
		
		JSONArray jsonArray = null;
		try {
			if(application.newlyData._24hoursWorkRestData!=null){//24小时就寝起床，心跳异常的次数
				// Each entry is an object whose totalsteps array is read by hour index below.
				jsonArray = new JSONArray(application.newlyData._24hoursWorkRestData.toString());
			}
			
		    // Hours in the configured sleep span: start 22 and end 7 give 23 - 22 + 7 + 1 = 9.
		    int setTotalSleepTime = (24-1) - application.config.getSleepTimeStart()+ application.config.getSleepTimeEnd() + 1;
			if(jsonArray != null){
				for(int i=0;i<jsonArray.length();i++){
					JSONObject object = jsonArray.getJSONObject(i);
					JSONArray totalsteps = object.getJSONArray("totalsteps");
					object.getJSONArray("pulse");
					// Reads the hour after the configured end, e.g. index 8 for end 7; more than
					// 100 steps counts as getting up.
					int step_sleepTimeEnd = totalsteps.getInt(application.config.getSleepTimeEnd() + 1);
					//---------------------------起床-----------------------------
					if(step_sleepTimeEnd > 100){//起床时间后一小时步数 >100，即正常起床
						getUpTimes++;
					}
					//---------------------------就寝-----------------------------
					int curTotalSleepTime = 0;
					// Hours 20 to 23 and 0 to 8 are checked, at most 13 hours; each with 100 steps
					// or fewer adds one, and the day counts when the total reaches the configured
					// span.
					for(int k=20;k<=23;k++){//从20点开始求总的休息时间
						int steps = totalsteps.getInt(k);
						if(steps<=100) curTotalSleepTime++;
					}
					for(int k=0;k<=8;k++){
						int steps = totalsteps.getInt(k);
						if(steps<=100) curTotalSleepTime++;
					}
					if(curTotalSleepTime>=setTotalSleepTime){
						sleepTimes++;
					}
				}
			}
			heartAbnormalTimes = nearly30Abnormal();
			// With vitalityScore 45, filialScore 69, 5 get-ups, 4 nights and 3 abnormal readings:
			// (int)(45/60f*30) = 22, 69*30/100 = 20, (5+30+4-3)/2 = 18, total 60, which the bands
			// place at 3 stars.
			happyScore = (int)(vitalityScore/60f *30) + filialScore * 30/100 + (getUpTimes + 30 + sleepTimes - heartAbnormalTimes)/2;
			
			// Bands: below 20 is 1 star, 20 to 39 is 2, 40 to 69 is 3, 70 and up is 4.
			if(happyScore<20){
				happyIndex = 1;
				xingfu_status_tv.setText(R.string.xingfu_status_str_1);
				xingfu_rating.setRating(1);
			}else if(happyScore<40 && happyScore>=20){
				happyIndex = 2;
				xingfu_status_tv.setText(R.string.xingfu_status_str_2);
				xingfu_rating.setRating(2);
			}else if(happyScore<70 && happyScore>=40){
				happyIndex = 3;
				xingfu_status_tv.setText(R.string.xingfu_status_str_3);
				xingfu_rating.setRating(3);
			}else if(happyScore>=70){
				happyIndex = 4;
				xingfu_status_tv.setText(R.string.xingfu_status_str_4);
				xingfu_rating.setRating(4);
			}
		} catch (JSONException e) {
			// A JSONException above also skips the happiness score and card, since they share this
			// try block.
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Closing here means the activity comes back with the detail drawer shut.
		drawer_base.closeDrawers();
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		// For each score, zero sets the bar at once; otherwise a new thread raises it by 1 every
		// 20 ms, so 69 takes about 1.4 s, and this repeats on every resume.
		if(filialScore == 0)
			guanai_fenshu_bar.setProgress(0);
		else{
			new Thread(new Runnable() {
				int i = 0;
				@Override
				public void run() {
					// filialScore is read on every pass, while the vitality thread below fixes its
					// target when the runnable is built.
					while (i < filialScore) { //逐步增加进度，动画显示画圆
						i++;
						guanai_fenshu_bar.setProgress(i);
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Logger.i("threaderror",e.toString());
						}
					}
				}
			}).start();
		}
		
		if(vitalityScore == 0)
			huoli_fenshu_bar.setProgress(0);
		else{
			new Thread(new Runnable() {
				int i = 0;
				// The percentage of 60, so vitalityScore 45 animates to 75 over about 1.5 s.
				int progress = (int)(vitalityScore/60f *100); 
				@Override
				public void run() {
					while (i < progress) { //逐步增加进度，动画显示画圆
						i++;
						huoli_fenshu_bar.setProgress(i);
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Logger.i("threaderror",e.toString());
						}
					}
				}
			}).start();
		}
		
		if(happyScore == 0)
			xingfu_fenshu_bar.setProgress(0);
		else{
			new Thread(new Runnable() {
				int i = 0;
				@Override
				public void run() {
					while (i < happyScore) { //逐步增加进度，动画显示画圆
						i++;
						xingfu_fenshu_bar.setProgress(i);
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Logger.i("threaderror",e.toString());
						}
					}
				}
			}).start();
		}
		

		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//退出
		// Back always opens the confirmation; OK calls the application's exit and Cancel only
		// closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				new AlertDialog.Builder(this)
				.setTitle("退出后，你将收不到新的数据消息。确定要退出？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								application.exit();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
		}
		// Back is consumed, so it does not reach the default handling; other keys do.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 统计前30条心率数据中低于下限或高于上限的次数
	 * @return int 异常次数
	 */
	public int nearly30Abnormal(){
		// Limits come from config; a reading equal to either limit counts as normal because the
		// tests are strict.
		int low = application.config.getHeartLowLimit(); 
		int high = application.config.getHeartHighLimit(); 
		int exceptioncount_30 = 0;
		JSONArray jsonArray = null;
		// With no heart data the count stays 0.
		if(application.newlyData.heartData!=null){
			try {
				jsonArray = new JSONArray(application.newlyData.heartData.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int highest_30 = high;
			int lowest_30 = low;
			// Looks at indexes 0 to 29 only; an index the array lacks throws JSONException, which
			// is caught, so shorter data just yields fewer checks.
			for(int s=0; s<30; s++){
				try {
					int pulse = jsonArray.getJSONObject(s).getInt("pulse");
					// With limits 50 and 100, readings 45, 80 and 110 count 2.
					if (pulse < low || pulse > high) {
						exceptioncount_30++;
					}
					if (pulse < lowest_30) {
						lowest_30 = pulse;
					} else if(pulse > highest_30) {
						highest_30 = pulse;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return exceptioncount_30;
		}
		return exceptioncount_30;
	}

}
