/*
 * Hosts the app's seven sections as tabs of a TabActivity and draws a bottom navigation bar for
 * them. initView pairs each button in navigatorButtons, by list position, with the activity at the
 * same index of mTabClassArray. It also wires both the buttons and the surrounding layouts to
 * MyOnClickListener with that index. Each click goes through SetCurrentMenu to swap the bar's
 * backgrounds and then switches the tab. navigatorButtons and tabHost are static, so onDestroy
 * empties them before the next instance fills them again.
 */
package com.galsanix.lovebama.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.galsanix.lovebama.R;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.CommonUtil;
import com.galsanix.lovebama.util.DataDefine;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity{

	/**
	 * Ordered to match mTabClassArray and the DataDefine background lists; a button's position
	 * here is the index used everywhere else.
	 */
	private static ArrayList<Button> navigatorButtons = new ArrayList<Button>();
	private RelativeLayout lltLogo, lltSleep, lltHeart, lltSport, lltBloodPressure, lltGps, lltSystemSetting;
	/**
	 * Index i is the tab opened by button i and layout i, so this order must stay in step with the
	 * buttons added in initView.
	 */
	public static Class<?> mTabClassArray[] = {
	        EvaluationActivity.class,
			WorkAndRestActivity.class, 
	    	HeartActivity.class, 
	    	SportActivity.class, 
	    	BloodPressureActivity.class, 
	    	GPSActivity.class, 
	    	SettingActivity.class
	    };
	public static TabHost tabHost;
	XatApplication application = null;
	private ArrayList<RelativeLayout> navigatorlayouts = new ArrayList<RelativeLayout>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (XatApplication) getApplicationContext();
		CommonUtil.getAppTrafficList("准备加载框架：");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		XatApplication.getInstance().addActivity(this);
		initView();
		CommonUtil.getAppTrafficList("框架加载完毕：");
		//友盟升级
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		// Highlights the first button to match the tab that TabHost shows after the first addTab.
		SetCurrentMenu(0);
	}

	/**
	 * Gives the button at index its pressed background from DataDefine.NavigatorButtonPress and
	 * every other button its normal one. With index 2, the heart button is pressed and the rest
	 * are normal; an index outside the list leaves all buttons normal.
	 */
	public static void SetCurrentMenu(int index)
	{
		int idx = 0;
		for(Button navigatorBtn : navigatorButtons){
    		if(idx == index){
    			//改变底部导航栏颜色
    			navigatorBtn.setBackgroundResource(DataDefine.NavigatorButtonPress.get(idx));
    		}else{
    			navigatorBtn.setBackgroundResource(DataDefine.NavigatorButton.get(idx));
    		}
    		idx++;
    	}
	}
	
	private void initView() {
		tabHost = super.getTabHost();
		Button btnDesktop = (Button) findViewById(R.id.btnRun);
		Button btnSleep = (Button) findViewById(R.id.btnSleep);
		Button btnHeart = (Button) findViewById(R.id.btnHeart);
		Button btnSport = (Button) findViewById(R.id.btnSport);
		Button btnBloodPressure = (Button) findViewById(R.id.btnBloodPressure);
		Button btnGps = (Button) findViewById(R.id.btnGps);
		Button btnSetting = (Button) findViewById(R.id.btnSetting);

		navigatorButtons.add(btnDesktop);
		navigatorButtons.add(btnSleep);
		navigatorButtons.add(btnHeart);
		navigatorButtons.add(btnSport);
		navigatorButtons.add(btnBloodPressure);
		navigatorButtons.add(btnGps);
		navigatorButtons.add(btnSetting);
		lltLogo = (RelativeLayout) findViewById(R.id.lltLogo);
		lltSleep = (RelativeLayout) findViewById(R.id.lltSleep);
		lltHeart = (RelativeLayout) findViewById(R.id.lltHeart);
		lltSport = (RelativeLayout) findViewById(R.id.lltSport);
		lltBloodPressure = (RelativeLayout) findViewById(R.id.lltBloodPressure);
		lltGps = (RelativeLayout) findViewById(R.id.lltGps);
		lltSystemSetting = (RelativeLayout) findViewById(R.id.lltSystemSetting);
		// The layouts around the buttons take the same indices, so tapping anywhere in a cell
		// switches to that tab.
		lltLogo.setOnClickListener(new MyOnClickListener(0));
		lltSleep.setOnClickListener(new MyOnClickListener(1));
		lltHeart.setOnClickListener(new MyOnClickListener(2));
		lltSport.setOnClickListener(new MyOnClickListener(3));
		lltBloodPressure.setOnClickListener(new MyOnClickListener(4));
		lltGps.setOnClickListener(new MyOnClickListener(5));
		lltSystemSetting.setOnClickListener(new MyOnClickListener(6));
		int idx = 0;
			
			for(Button btnMenu : navigatorButtons){
				// Each button's tag, which must be set in the layout, names the tab and its
				// indicator; the loop counter ties button idx to tab idx.
				TabHost.TabSpec tabSpec = tabHost.newTabSpec(btnMenu.getTag().toString()).setIndicator(btnMenu.getTag().toString()).setContent(getTabItemIntent(idx));
				tabHost.addTab(tabSpec);
				btnMenu.setOnClickListener(new MyOnClickListener(idx));
				idx++;
			
		}
	}

	private Intent getTabItemIntent(int index) {
		Intent intent = new Intent(this, mTabClassArray[index]);
		return intent;
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int tabIndex) {
			index = tabIndex;
		}

		@Override
		public void onClick(View v) {
			// Updates the bar first and then switches the tab, both with the same index.
			MainActivity.SetCurrentMenu(index);
			tabHost.setCurrentTab(index);
		}
	}

	// 此处对手机返回键进行了重写
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Confirming calls application.exit; cancelling only closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("退出后，你将收不到新的数据消息。确定要退出？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									application.exit();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
		// Back is consumed; other keys, such as volume, get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// navigatorButtons is static and outlives this activity; without clearing it, a new
		// instance would append seven more buttons after the old ones, breaking the index match
		// with the tabs.
		tabHost.clearAllTabs();
		navigatorButtons.clear();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
