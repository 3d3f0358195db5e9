/*
 * Logs in on a pool thread with the username and password from the launching intent. On success it
 * saves the credentials and preloads GPS, monthly index, heart, blood pressure, sport, rest and
 * 30-day sport data, then posts the result code to the main-thread handler. The handler finishes
 * this screen and opens MainActivity for code 1 or 400, the latter in offline mode; every other
 * code goes back to LoginActivity with auto-login turned off and a matching toast.
 */
package com.galsanix.lovebama.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.galsanix.lovebama.R;
import com.galsanix.lovebama.datainterface.RestParamTemplate;
import com.galsanix.lovebama.datainterface.WebServices;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.CommonUtil;
import com.galsanix.lovebama.util.DataDefine;
import com.galsanix.lovebama.view.DateConvert;

import java.util.Date;

/**
 * 准备加载最新数据的页面
 */
public class LoadingActivity extends Activity {
	protected XatApplication application = null;

	/**
	 * Every code leads away from this screen; only the target activity and the toast text vary.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int result = msg.getData().getInt("result");
			if (result == 1) {// 登录验证通过
				Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				// The toast uses the application context, so it still shows after finish().
				Toast.makeText(application, getString(R.string.login_success), Toast.LENGTH_LONG).show();
				CommonUtil.getAppTrafficList("最新数据加载完毕：");
			} else if (result == 0
					|| result == 4) {
				Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
				intent.putExtra("isAutoLoginChechked", false); // 不再自动登录，以免反复登录失败
				startActivity(intent);
				finish();
				Toast.makeText(application, getString(R.string.offline_login), Toast.LENGTH_LONG).show();
			} else if (result == 400) {
				// Set before MainActivity starts, so that screen sees offline mode from the start.
				application.isOffLineMode = true;
				// 开启软件 - 离线 模式
				Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				Toast.makeText(application, getString(R.string.login_offline_begin), Toast.LENGTH_LONG).show();
			} else if (result == 3) { // 登录失败
				Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
				intent.putExtra("isAutoLoginChechked", false);
				startActivity(intent);
				finish();
				Toast.makeText(application, getString(R.string.username_or_password_error), Toast.LENGTH_LONG).show();
			} else { 
				Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
				intent.putExtra("isAutoLoginChechked", false);
				startActivity(intent);
				finish();
				// Unrecognised codes are appended to the message so the value is visible.
				Toast.makeText(application, getString(R.string.load_best_data_fail) + result, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Traffic snapshot before loading, matched by the one logged after a successful load.
		CommonUtil.getAppTrafficList("准备加载最新数据：");
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.activity_loading);
		application = (XatApplication) getApplicationContext();
		application.addActivity(this);
		application.mainCachedThreadPool.execute(new Runnable() {
			public void run() {
				Intent intent = getIntent();
				String username = intent.getStringExtra("username");
				String password = intent.getStringExtra("password");
				// Blocks on the pool thread. Only code 1 saves credentials and preloads, and every
				// load finishes before the result is posted, so MainActivity opens with data
				// cached.
				int result = WebServices.login(username, password, LoadingActivity.this);
				if(result == 1){
					application.config.addUser(username);
					application.config.saveConfig("UserName", username);
					application.config.saveConfig("Password", password);
					// 加载最新的GPS信息 
					int gpsNumber = application.config.getGPSShowNumbers();
					application.newlyData.LoadNewlyGPSData(gpsNumber,application);

					// 加载本月的索引信息
					String month = DataDefine.monthTogFormatter.format(WebServices.serverDate);
					application.newlyData.LoadIndexData(month, application);

					// 加载最新的 心率信息 
					int heartNumber = application.config.getHeartShowNumbers();
					application.newlyData.LoadNewlyHeartData(heartNumber, application);
					
					//加载血压信息
					int bloodpressureNumber = application.config.getBloodPressureShowNumbers();
					application.newlyData.LoadNewlyBloodPressureData(bloodpressureNumber, application);
					
					//加载最新的步数信息 
					application.newlyData.LoadNewlySportData(month, application);
					
					Date timeTemp = DateConvert.getDate("yyyyMMdd");
					// Start and end are both one day before today, so the rest data covers
					// yesterday only.
					Date endTime = DateConvert.getDateAddNum(timeTemp,"yyyyMMdd", -1);
					Date startTime = DateConvert.getDateAddNum(timeTemp,"yyyyMMdd", -1);
					//加载作息数据
					application.newlyData.LoadNewlyWorkAndRestData(startTime, endTime, application);
					
					// Paired with endTime, this window runs from 31 days back through yesterday.
					Date startTimetemp = DateConvert.getDateAddNum(timeTemp,"yyyyMMdd", -31);
					//加载历史30天步数
					application.newlyData.LoadNewly30DaysSportData(startTimetemp, endTime, application);
					
					//用户名存在时进行首次加载
					if(application.config.getUserName().length()>0){
						// Skipped when the stored user name is empty.
						RestParamTemplate.getInstance().FirstLoad(application);	
					}
				}
				// Sent for every result, failures included, so the handler always navigates away.
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("result", result);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		});

	}
}
