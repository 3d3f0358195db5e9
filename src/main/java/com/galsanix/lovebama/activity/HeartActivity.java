/*
 * Shows recent pulse readings from application.newlyData.heartData as a chart, scale labels and a
 * summary line, and lets the user ask for a new measurement. onCreate draws once from cached data.
 * Each onResume reloads the data on the pool thread and posts message 1001 to the main-thread
 * handler, which redraws through UpdateAnalyse. The measure button can be used at most once every
 * 180 s; it sends the request off the main thread and posts 1002. On success, 1003 is scheduled
 * two minutes later to raise a notification and set the static isNotify flag. loadHeartData checks
 * that flag against lastHeartTime and posts 1005 when the newest reading is the one already drawn.
 */
package com.galsanix.lovebama.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanix.lovebama.R;
import com.galsanix.lovebama.datainterface.WebServices;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.DensityUtil;
import com.galsanix.lovebama.util.Logger;
import com.galsanix.lovebama.util.NotifyReceiver;
import com.galsanix.lovebama.view.HeartView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartActivity extends Activity {
	protected XatApplication application = null;
	private Button heartmeasure_bt;
	private TextView heart_scale1_tv,heart_scale2_tv,heart_scale3_tv,heart_scale4_tv;
	private HeartView heartView;
	private DensityUtil mDensityUtil;
	private ProgressDialog mProgressDialog;
	private Date measureTime;
	/**
	 * Static, so it is shared by every instance. Set when the delayed 1003 message fires, and
	 * cleared by loadHeartData once it has posted 1005.
	 */
	public static boolean isNotify = false;
	/**
	 * The receivetime of element 0 of the array most recently parsed by UpdateAnalyse;
	 * loadHeartData compares fresh data against it.
	 */
	private String lastHeartTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart);
		application = (XatApplication) getApplicationContext();
		application.addActivity(this);
		mDensityUtil = new DensityUtil();
		initControls();
		mProgressDialog = new ProgressDialog(this);
	}
	private boolean isNeedDraw = false;
	private void initControls() {
		heartmeasure_bt = (Button) findViewById(R.id.heartmeasure_bt);
		heartView = (HeartView) findViewById(R.id.xdvale);
		
		heartmeasure_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date curTime = new Date();
				// On the first press Date(0) makes the gap huge, so that press always goes
				// through.
				if (measureTime == null) {
					measureTime = new Date(0);
				}
				// Seconds since the last accepted press. A press 100 s after the previous one
				// gives 100 < 180 and only shows the wait toast; a negative gap (clock moved back)
				// is let through.
				long between = (curTime.getTime() - measureTime.getTime()) / 1000;
				if (between < 180 && between >= 0) {
					View view = getLayoutInflater().inflate(R.layout.toast_update, null);
					TextView message = (TextView) view.findViewById(R.id.message);
					message.setText(HeartActivity.this.getString(R.string.heartTimeMessage));
					Toast toastStart = new Toast(HeartActivity.this);
					toastStart.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toastStart.setView(view);
					toastStart.show();
				} else {
					// Stamped before the request runs, so a failed request still blocks another
					// try for 180 s.
					measureTime = curTime;
					application.mainCachedThreadPool.execute(new Runnable() {
						public void run() {
							// Blocking network call on a pool thread; the result reaches the UI
							// only through handler message 1002, because toasts must be shown on
							// the main thread.
							boolean result = WebServices.sendHeartTreasure(HeartActivity.this);
							Bundle data = new Bundle();
							data.putBoolean("result", result);
							Message msg = handler.obtainMessage();
							msg.setData(data);
							msg.what = 1002;
							handler.sendMessage(msg);
							
							//添加征求心率次数和征求日期
							String username = application.config.getUserName();
							// A per-user string of "#yyyyMMdd" entries. Its last eight characters
							// are the latest stamp, so a day is appended only when it differs from
							// that stamp. The string grows by at most one nine-character entry per
							// distinct day.
							String config = application.config.getHeartRequestTimes(username);
							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
							Date curDate = new Date(System.currentTimeMillis());
							String dateDtr = formatter.format(curDate);
							if (config == null || config.length()== 0 || config == ""){
								application.config.setHeartRequestTimes(username, "#"+dateDtr);
							}else {
								String lastDate = config.substring(config.length()-8, config.length());
								if (!dateDtr.equals(lastDate)){
									application.config.setHeartRequestTimes(username, config+"#"+dateDtr);
								}
							}
						}
					});
				}
			}
		});

		// Draws immediately from whatever heart data is already cached, before onResume's refresh
		// arrives.
		UpdateAnalyse();
	}

	/**
	 * Runs two passes over heartData. The first covers every entry and widens a range seeded with
	 * the limits swapped, giving heartMaxTemp = max(low limit, highest pulse) and heartMinTemp =
	 * min(high limit, lowest pulse). With limits 60/100 and pulses 70–90 the range is 70–90; with
	 * every pulse 55 it is 55–60. The second pass covers only the first 30 entries and produces
	 * the summary's count, abnormal count, percentage, max and min.
	 */
	public void UpdateAnalyse() {
		int heartMax = 0;
		int heartMin = 0;
		int heartMaxTemp = 0;
		int heartMinTemp = 0;
		int heartLowLimit = application.config.getHeartLowLimit();
		int heartHighLimit = application.config.getHeartHighLimit();
		int abnormalnumber = 0;
		int abnormalnumber_showed = 0;
		int shownumber = 0;
		JSONArray jsonArray = null;
		
		// 异常心率所占百分比
		double generalpercent = 0;

		DecimalFormat df = new DecimalFormat("#.##"); // 最多保留两位小数

		TextView txtHeartAnalyse = (TextView) findViewById(R.id.tv_heart_analyse);

		// With no data every value stays 0 and jsonArray stays null. The summary then shows zeros,
		// and the scale gets 0/0, which iniScaleTextView turns into 120/0.
		if (application.newlyData.heartData != null) {

			try {
				// Reparses from toString; if parsing fails, jsonArray stays null and lastHeartTime
				// keeps its previous value.
				jsonArray = new JSONArray(application.newlyData.heartData.toString());
				lastHeartTime = jsonArray.getJSONObject(0).getString("receivetime");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			heartMaxTemp = heartLowLimit;
			heartMinTemp = heartHighLimit;
			
			try {
				heartMin = jsonArray.getJSONObject(0).getInt("pulse");
				heartMax = jsonArray.getJSONObject(0).getInt("pulse");
				// The summary covers at most the 30 newest entries: 45 readings give shownumber
				// 30, 12 give 12.
				if (jsonArray.length() > 30) {
					shownumber = 30;
				} else {
					shownumber = jsonArray.length();
				}

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					int pulsevalue = item.getInt("pulse");

					if (pulsevalue < heartLowLimit || pulsevalue > heartHighLimit) {
						abnormalnumber = abnormalnumber + 1;
					}					
					
					if (pulsevalue < heartMinTemp) {
						heartMinTemp = pulsevalue;
					}
					if (pulsevalue > heartMaxTemp) {
						heartMaxTemp = pulsevalue;
					} 
					
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < shownumber; i++) {
				JSONObject item = null;
				try {
					item = jsonArray.getJSONObject(i);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				int pulsevalue;
				try {
					pulsevalue = item.getInt("pulse");

					if (pulsevalue < heartLowLimit || pulsevalue > heartHighLimit) {
						abnormalnumber_showed = abnormalnumber_showed + 1;
						Logger.i("pulse","pulse=" + pulsevalue + "      time=" + item.getString("receivetime")+ "    i=" +i);
					}

					// Seeded from element 0, so the else-if cannot miss a maximum that a minimum
					// branch skipped.
					if (pulsevalue < heartMin) {
						heartMin = pulsevalue;
					} else if (pulsevalue > heartMax) {
						heartMax = pulsevalue;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// For example, 3 abnormal readings out of 30 give 0.1, shown as "10%". When shownumber
			// is 0, this double division yields NaN rather than an exception.
			generalpercent = abnormalnumber_showed * 1.0 / shownumber;
		}

		// The format arguments are, in order: count shown, abnormal count, percentage, highest and
		// lowest pulse in the shown window.
		String nullpoint = String.format(this.getString(R.string.txt_heart_analysis), shownumber, abnormalnumber_showed,
				df.format(generalpercent * 100) + "%", heartMax, heartMin);
		
		iniScaleTextView(heartMaxTemp,heartMinTemp);
		
		// Depends on the formatted string containing both markers. The span starts two characters
		// after the first marker, skipping it, and ends at the second, so only the abnormal count
		// between them is coloured red.
		int s=nullpoint.indexOf("，有");
		int t=nullpoint.indexOf("异常，");
		SpannableStringBuilder style=new SpannableStringBuilder(nullpoint);
		style.setSpan(new ForegroundColorSpan(Color.RED),s+2,t,Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		txtHeartAnalyse.setText(style);
		

		// The chart gets the full array, not only the first 30 entries, together with the first
		// pass's unclamped extremes.
		heartView.setValue(jsonArray, heartMinTemp, heartMaxTemp, true);

	}

	/**
	 * 在后台加载最新的心率数据
	 */
	private void loadHeartData() {
		// Loads as many readings as the configured display count and posts 1001 carrying one of
		// three status strings, which the handler matches exactly as spelled. When isNotify is set
		// and the newest receivetime equals lastHeartTime, 1005 is posted first and the flag is
		// cleared.
		application.mainCachedThreadPool.execute(new Runnable() {
			public void run() {
				//按显示的数量加载数据
				int heartNumber = application.config.getHeartShowNumbers();
				boolean result = application.newlyData.LoadNewlyHeartData(heartNumber,application);
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				if (!result) {
					bundle.putString("netStatus", "disconneted");
				} else {
					if (application.newlyData.heartData != null) {
						try {
							bundle.putString("netStatus", "conneted");
							JSONArray dataArray = new JSONArray(application.newlyData.heartData.toString());
							String curHeartTime = dataArray.getJSONObject(0).getString("receivetime");
							if (curHeartTime.equals(lastHeartTime) && isNotify) {
								msg.what = 1005;
								handler.sendMessage(msg);
								isNotify = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						bundle.putString("netStatus", "haveNoData");
					}
				}

				Message msg2 = handler.obtainMessage();
				msg2.setData(bundle);
				msg2.what = 1001;
				handler.sendMessage(msg2);
			}
		});
	}

	/**
	 * Every return to the screen restarts the chart data and fetches fresh readings.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		heartView.resumeData();
		loadHeartData();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				String netStatus = msg.getData().getString("netStatus");
				if (netStatus != null) {
					if (netStatus.equals("conneted")) {
						UpdateAnalyse();
						heartView.reloadView();
					} else if (netStatus.equals("disconneted")) {
						Toast.makeText(application, application.getString(R.string.txt_netstatus_exception), Toast.LENGTH_SHORT).show();
					} else if (netStatus.equals("haveNoData")) {
						Toast.makeText(application, application.getString(R.string.txt_nodata_exception), Toast.LENGTH_SHORT).show();
					}
				}
				
				// Dismissed whatever the status, including an unknown one.
				mProgressDialog.dismiss();
				break;
			case 1002:
				Bundle bundle = msg.getData();
				boolean result = bundle.getBoolean("result");
				if (result) {
					Message notifytMsg = new Message();
					notifytMsg.what = 1003;
					Bundle heartBundle = new Bundle();
					heartBundle.putString("tag", "notify");
					notifytMsg.setData(heartBundle);
					// Delay of 2 × 60 × 1000 = 120000 ms before the notification step.
					handler.sendMessageDelayed(notifytMsg, 2 * 60 * 1000);
					View view = getLayoutInflater().inflate(R.layout.toast_update, null);
					TextView message = (TextView) view.findViewById(R.id.message);
					message.setText(HeartActivity.this.getString(R.string.heartSuccessMessage));
					Toast toastStart = new Toast(HeartActivity.this);
					toastStart.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toastStart.setView(view);
					toastStart.setDuration(Toast.LENGTH_SHORT);
					toastStart.show();
				} else {
					View view = getLayoutInflater().inflate(R.layout.toast_update, null);
					TextView message = (TextView) view.findViewById(R.id.message);
					message.setText(HeartActivity.this.getString(R.string.heartFailMessage));
					Toast toastStart = new Toast(HeartActivity.this);
					toastStart.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toastStart.setView(view);
					toastStart.show();
				}
				break;
			case 1003:
				sendNotify();
				// Set after notifying so that the next loadHeartData can detect an unchanged
				// newest reading.
				isNotify = true;
				break;
			case 1005:
				View view = getLayoutInflater().inflate(R.layout.toast_update, null);
				TextView message = (TextView) view.findViewById(R.id.message);
				message.setText(HeartActivity.this.getString(R.string.update_city_message));
				Toast toastStart = new Toast(HeartActivity.this);
				toastStart.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toastStart.setView(view);
				toastStart.show();
				break;
			case 1006:
				Toast.makeText(application, "已是全部数据！",Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * A tap on the notification broadcasts to NotifyReceiver with extra notify=heartNotify.
	 * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and the fixed id 100 makes
	 * each notification replace the previous one.
	 */
	public void sendNotify() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, "获取到新的心率信息",
				System.currentTimeMillis());

		Intent intent = new Intent(this, NotifyReceiver.class);
		Bundle bundle = new Bundle();
		intent.putExtra("notify", "heartNotify");

		PendingIntent pi = PendingIntent.getBroadcast(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(this, "孝爱通", "获取到新的心率信息", pi);

		// 点击后自动取消
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// 显示在“通知中”
		nm.notify(100, notification);
	}
	
	/**
	 * 设置心率刻度值
	 * 
	 * @param tempMax 最高心率
	 * @param tempMin 最低心率
	 */
	protected void iniScaleTextView(int tempMax,int tempMin) {
		// Raises max to at least 120 and lowers min to at most 40, then labels the top, 3/4, 1/2
		// and 1/4 points using integer division. Min 40 and max 120 give 120, 100, 80 and 60; the
		// bottom value itself gets no label.
		heart_scale1_tv = (TextView) findViewById(R.id.heart_scale1_tv);
		heart_scale2_tv = (TextView) findViewById(R.id.heart_scale2_tv);
		heart_scale3_tv = (TextView) findViewById(R.id.heart_scale3_tv);
		heart_scale4_tv = (TextView) findViewById(R.id.heart_scale4_tv);
		
		if (tempMax <= 120) {
			tempMax = 120;
		} 
		
		if (tempMin >= 40) {
			tempMin = 40;
		} 
		
		heart_scale1_tv.setText("" + tempMax);
		heart_scale2_tv.setText("" + (tempMin+3*(tempMax-tempMin)/4));
		heart_scale3_tv.setText("" + (tempMin+2*(tempMax-tempMin)/4));
		heart_scale4_tv.setText("" + (tempMin+1*(tempMax-tempMin)/4));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens a confirmation; OK calls application.exit(), and Cancel does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("退出后，你将收不到新的数据消息。确定要退出？").setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(getString(R.string.text_dialog_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							application.exit();
						}
					}).setNegativeButton(getString(R.string.text_dialog_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
		// Back is always consumed; every other key goes to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
