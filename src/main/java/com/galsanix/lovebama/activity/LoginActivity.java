/*
 * Runs the login screen: it fills the username, history drop-down and password from the
 * application's config, lets the user toggle remember-password and auto login, and hands the
 * credentials to LoadingActivity. onCreate must call initLoginButton before autoLogin, because
 * autoLogin uses the checkbox and the username field that initLoginButton sets. The two checkbox
 * listeners and the intent extra all write the AutoLogin and IsRemember keys in
 * application.config. autoLogin reads these back, with AutoLoginSetDate and AutoLoginDays, to
 * decide whether to skip the form. A manual login also appends the day to a per-user login-times
 * record.
 */
package com.galsanix.lovebama.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.galsanix.lovebama.R;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.CommonUtil;
import com.galsanix.lovebama.util.DataDefine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity extends Activity {

	private CheckBox autoLogin_cb;//自动登录
	private Button btnLogin;
	private CheckBox cbkRemember;//remember user password
	EditText txtPassword;
	protected AutoCompleteTextView txtUsername;
	XatApplication application;
	/**
	 * Stored user name read in initLoginButton; autoLogin sends this value, not the text field's
	 * current content, to LoadingActivity.
	 */
	private String username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getAppTrafficList("准备加载登录页面：");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		application = (XatApplication)getApplicationContext();
		application.addActivity(this);
		initLoginButton();
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			// A caller can pass this extra to overwrite the stored auto-login flag before
			// autoLogin reads it; without extras the stored setting stays as it is.
			boolean isAutoLoginChechked = bundle.getBoolean("isAutoLoginChechked"); 
			application.config.saveConfig("AutoLogin", isAutoLoginChechked);
		}
		autoLogin();
		CommonUtil.getAppTrafficList("登录加载完毕：");
	}

	private void autoLogin() {//自动登录
		boolean isAutoLogin = application.config.getAutoLogin();
		// The box already shows the stored setting, so its listener runs here only when the extras
		// turned auto login off, and then it saves AutoLogin as false.
		autoLogin_cb.setChecked(isAutoLogin);
		if(isAutoLogin)
		{
			int autoLoginDays = application.config.getAutoLoginDays();
			Date setDate = new Date();
			Date nowDate = new Date();
			// If the stored date cannot be parsed, setDate keeps the time taken just before
			// nowDate, so the window is measured from the present moment.
			try {
				setDate = DataDefine.standardFormatter.parse(application.config.getAutoLoginSetDate());
			} catch (ParseException e) {
				
				e.printStackTrace();
			}
			setDate = CommonUtil.addDays(setDate, autoLoginDays);
			// The date returned by CommonUtil.addDays for the stored date and day count is the end
			// of the auto-login window; once the current time passes it, the form stays shown and
			// the user must log in by hand.
			if(nowDate.getTime()<=setDate.getTime())
			{
				String password = application.config.getPassword();
				// Unlike the login button, this path does not check the network before
				// redirecting.
				RedirectLoading(username, password);	
			}
		}
	}

	
	/**
	 * Binds the saved user names to the drop-down, keeping at most the first 50, so 60 saved names
	 * show only entries 0 to 49. On focus the list opens at once and again 500 ms later through
	 * handler.
	 */
	private void initAutoComplete(String[] history,final AutoCompleteTextView autoCompleteTextView) {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ArrayAdapter<String> adapter = new ArrayAdapter(LoginActivity.this,
				android.R.layout.simple_dropdown_item_1line, history);
		if(history.length > 50){
			String[] newHistory = new String[50];
			System.arraycopy(history, 0, newHistory, 0, 50);
			adapter = new ArrayAdapter(LoginActivity.this,
					android.R.layout.simple_dropdown_item_1line, newHistory);
		}
		
		autoCompleteTextView.setAdapter(adapter);
		autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Message msg = handler.obtainMessage();
					msg.what = SHOW_DROP_DOWN;
					msg.obj = v;
					handler.sendMessageDelayed(msg, 500);
					autoCompleteTextView.showDropDown();
				}
			}
		});
	}
	
	private static final int SHOW_DROP_DOWN = 1001;
	/**
	 * Delayed SHOW_DROP_DOWN messages carry the text field in obj and reopen its drop-down; any
	 * other code is ignored.
	 */
	private Handler handler  = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_DROP_DOWN:
				AutoCompleteTextView av = (AutoCompleteTextView)msg.obj;
				av.showDropDown();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initLoginButton() { 
		btnLogin = (Button) findViewById(R.id.btnLogin);
		txtUsername = (AutoCompleteTextView) findViewById(R.id.txtUsername);
		username = application.config.getUserName();//1:如果以前记住了用户名，那么此处显示，2：如果记住了，那么上次登陆用户名显示在登陆框
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		cbkRemember = (CheckBox) findViewById(R.id.remember);
		autoLogin_cb = (CheckBox) findViewById(R.id.autoLogin);
		if(username != null && username.length()>0){
			txtUsername.setText(username);
		}
		// Users is one comma-separated string, so "a,b" gives two entries; the history list is
		// skipped when the string is null or empty.
		String users = application.config.getUsers();
		if(users != null && users.length()>0)
		{
			String[] loginUsers = application.config.getUsers().split(",");
			initAutoComplete(loginUsers, txtUsername);
		}
		boolean isRemember = application.config.getIsRemember();//如果选择了记住密码
		cbkRemember.setChecked(isRemember);
		if(isRemember)
		{
			cbkRemember.setChecked(isRemember);
			txtPassword.setText(application.config.getPassword());
		}
		// 先显示已保存的自动登录设置，再挂监听器，以免改写自动登录的设置日期
		autoLogin_cb.setChecked(application.config.getAutoLogin());
		// Unchecking remember-password also unchecks auto login, whose listener then saves
		// AutoLogin as false, so the two settings turn off together.
		cbkRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				application.config.saveConfig("IsRemember", isChecked);
				if(!isChecked) {
					autoLogin_cb.setChecked(isChecked);
				}			
			}
		});
		autoLogin_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				application.config.saveConfig("AutoLogin", isChecked);
				// Ticking auto login also ticks remember-password and stamps today as yyyy-MM-dd
				// under AutoLoginSetDate, which autoLogin later parses as the start of the window.
				if(isChecked) {
					cbkRemember.setChecked(true);//选自动登陆后要记住密码
					SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd");
				    Date curDate = new Date(System.currentTimeMillis());
					String dateDtr = formatter.format(curDate);
					application.config.saveConfig("AutoLoginSetDate", dateDtr);
				}
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = txtUsername.getText().toString();//用户名
				String password = txtPassword.getText().toString();//密码
				
			    // Login times per user are a string of "#yyyyMMdd" entries whose last eight
			    // characters are the latest day, so a second click on the same day adds nothing
			    // and a click on a new day appends another "#" entry.
			    String config = application.config.getLoginTimes(username);
			    
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			    Date curDate = new Date(System.currentTimeMillis());
				String dateDtr = formatter.format(curDate);
				
			    if(config == null || config.length() == 0 || config == "") {
			    	application.config.setLoginTimes(username, "#"+dateDtr);
			    } else {
			    	String lastDate = config.substring(config.length()-8, config.length());
			    	if(!dateDtr.equals(lastDate)) {
			    		application.config.setLoginTimes(username, config+"#"+dateDtr);
			    	}
			    }
				if (username.equals("")) {//用户名为空，弹出提示
					Toast.makeText(getApplicationContext(),getString(R.string.username_null), Toast.LENGTH_LONG).show();
					txtUsername.selectAll();
					txtUsername.setFocusable(true);
					txtUsername.setFocusableInTouchMode(true);
				} else if (password.equals("")) {//密码为空，弹出提示
					Toast.makeText(getApplicationContext(),getString(R.string.pass_null), Toast.LENGTH_LONG).show();
					txtPassword.selectAll();
					txtPassword.setFocusable(true);
					txtPassword.setFocusableInTouchMode(true);
				} else {//正常登陆
					if(isNetworkConnected(LoginActivity.this))//网络是否可用
					{
						RedirectLoading(username, password);
					}
					else
					{					
						Toast.makeText(LoginActivity.this, "网络无法使用，请链接网络", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Passes the credentials as extras to LoadingActivity; this activity is not finished, so it
	 * stays on the back stack.
	 */
	private void RedirectLoading(String username, String password) {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, LoadingActivity.class);
		intent.putExtra("username", username);
		intent.putExtra("password", password);
		startActivity(intent);
		
	}
	
	/**
	 * Returns true only when there is an active network that reports itself available; a missing
	 * ConnectivityManager counts as offline.
	 */
	private boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				return true;
			}
		}
		return false;
	}
}
