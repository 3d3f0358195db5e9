/*
 * Shows and edits the user's settings kept in the application's config: three numeric text fields
 * and ten hour buttons. onCreate registers the screen with the application, binds the views, fills
 * them from config and attaches listeners. Numeric fields are clamped and saved when the editor's
 * Done action fires. Hour buttons open a 24-hour time picker through showDialog(1), with the
 * clicked button and its setting name held in fields between the click and the dialog callback.
 * Each save also marks the current user as having changed settings, and the exit button returns to
 * login with auto login turned off.
 */
package com.galsanix.lovebama.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galsanix.lovebama.R;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.CommonUtil;

/**
 * 系统设置Activity
 */
public class SettingActivity extends Activity {
	/**
	 * Gives access to config (read and write) and to the list of registered activities used by the
	 * exit handler.
	 */
	XatApplication application = null;

	/**
	 * Both fields are set by the time-button click listener before showDialog(1) and read later by
	 * the picker callback, so that order must hold.
	 */
	Button currentButton = null;// 设置时间时保存当前Button的变量
	String currentSetting = null;// 设置时间时保存当前Button的设置名变量
	/**
	 * Static view references are reassigned by initControls on every onCreate, so the latest
	 * instance's views replace any earlier ones.
	 */
	static EditText txtGPSNumbers;
	static EditText txtMovingTargetLow;
	static EditText txtMovingTargetHigh;
	static Button btnSleepTimeStart;
	static Button btnSleepTimeEnd;
	static Button btnGetupTimeStart;
	static Button btnGetupTimeEnd;
	static Button btnRestTimeStart;
	static Button btnRestTimeEnd;
	static Button btnMorningSportTimeStart;
	static Button btnMorningSportTimeEnd;
	static Button btnNoonSportTimeStart;
	static Button btnNoonSportTimeEnd;
	static Button btnExitSetting;
	static ScrollView mScrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getAppTrafficList("准备加载系统设置：");
		setContentView(R.layout.activity_setting);
		application = (XatApplication) getApplicationContext();
		// Registering here puts this screen in the list that the exit button later finishes.
		application.addActivity(this);

		initControls();
		initSettings();
		CommonUtil.getAppTrafficList("系统设置加载完毕：");
		// Posting defers the scroll until queued layout work has run, so the page opens at its
		// top.
		mScrollView.post(new Runnable() {

			@Override
			public void run() {
				mScrollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * 通过FindViewById给控件取别名
	 */
	protected void initControls() {
		txtGPSNumbers = (EditText) findViewById(R.id.txtGPSNumbers);
		txtMovingTargetLow = (EditText) findViewById(R.id.txtMovingTargetLow);
		txtMovingTargetHigh = (EditText) findViewById(R.id.txtMovingTargetHigh);
		btnSleepTimeStart = (Button) findViewById(R.id.btnSleepTimeStart);
		btnSleepTimeEnd = (Button) findViewById(R.id.btnSleepTimeEnd);
		btnGetupTimeStart = (Button) findViewById(R.id.btnGetupTimeStart);
		btnGetupTimeEnd = (Button) findViewById(R.id.btnGetupTimeEnd);
		btnRestTimeStart = (Button) findViewById(R.id.btnRestTimeStart);
		btnRestTimeEnd = (Button) findViewById(R.id.btnRestTimeEnd);
		btnMorningSportTimeStart = (Button) findViewById(R.id.btnMorningSportTimeStart);
		btnMorningSportTimeEnd = (Button) findViewById(R.id.btnMorningSportTimeEnd);
		btnNoonSportTimeStart = (Button) findViewById(R.id.btnNoonSportTimeStart);
		btnNoonSportTimeEnd = (Button) findViewById(R.id.btnNoonSportTimeEnd);
		btnExitSetting = (Button) findViewById(R.id.btnExitSetting);
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
	}

	/**
	 * 初始化设置
	 */
	protected void initSettings() {
		txtGPSNumbers.setText(application.config.getGPSShowNumbers().toString());
		txtMovingTargetLow.setText(application.config.getMovingTargetLow()
				.toString());
		txtMovingTargetHigh.setText(application.config.getMovingTargetHigh()
				.toString());
		// Each hour button shows the stored hour followed by the clock string, and onCreateDialog
		// parses this exact format back into a number; for example, hour 22 becomes 22 plus the
		// clock string, which parses back to 22.
		btnSleepTimeStart.setText(application.config.getSleepTimeStart()
				+ getString(R.string.clock));
		btnSleepTimeEnd.setText(application.config.getSleepTimeEnd()
				+ getString(R.string.clock));
		btnGetupTimeStart.setText(application.config.getGetupTimeStart()
				+ getString(R.string.clock));
		btnGetupTimeEnd.setText(application.config.getGetupTimeEnd()
				+ getString(R.string.clock));
		btnRestTimeStart.setText(application.config.getRestTimeStart()
				+ getString(R.string.clock));
		btnRestTimeEnd.setText(application.config.getRestTimeEnd()
				+ getString(R.string.clock));
		btnMorningSportTimeStart.setText(application.config
				.getMorningSportTimeStart() + getString(R.string.clock));
		btnMorningSportTimeEnd.setText(application.config
				.getMorningSportTimeEnd() + getString(R.string.clock));
		btnNoonSportTimeStart.setText(application.config
				.getAfternoonSportTimeStart() + getString(R.string.clock));
		btnNoonSportTimeEnd.setText(application.config
				.getAfternoonSportTimeEnd() + getString(R.string.clock));
		// Listeners are attached only after every view has been filled from config.
		initEvents();
	}

	protected void initEvents() {
		// 为txtGPSNumbers、txtMovingTargetLow、txtMovingTargetHigh分别设置回车操作的监听器
		txtGPSNumbers.setOnEditorActionListener(EditTextSettingListener);
		txtMovingTargetLow.setOnEditorActionListener(EditTextSettingListener);
		txtMovingTargetHigh.setOnEditorActionListener(EditTextSettingListener);

		// 为设置时间的Button设置监听器
		btnSleepTimeStart.setOnClickListener(TimeButtonSettingListener);
		btnSleepTimeEnd.setOnClickListener(TimeButtonSettingListener);
		btnGetupTimeStart.setOnClickListener(TimeButtonSettingListener);
		btnGetupTimeEnd.setOnClickListener(TimeButtonSettingListener);
		btnRestTimeStart.setOnClickListener(TimeButtonSettingListener);
		btnRestTimeEnd.setOnClickListener(TimeButtonSettingListener);
		btnMorningSportTimeStart.setOnClickListener(TimeButtonSettingListener);
		btnMorningSportTimeEnd.setOnClickListener(TimeButtonSettingListener);
		btnNoonSportTimeStart.setOnClickListener(TimeButtonSettingListener);
		btnNoonSportTimeEnd.setOnClickListener(TimeButtonSettingListener);

		btnExitSetting.setOnClickListener(ExitEvent);
	}

	/**
	 * 实现时间选择器的dialog监听
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			// Strips the clock suffix from the clicked button's text to seed the picker with its
			// current hour.
			int hours = Integer.parseInt(currentButton.getText()
					.toString().replace(getString(R.string.clock), ""));
			// The picker opens at minute 0 in 24-hour mode, and only the chosen hour is shown and
			// saved under the setting name taken from the button's tag.
			TimePickerDialog tp = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							currentButton.setText(hourOfDay
									+ getString(R.string.clock));
							application.config.saveConfig(currentSetting,
									hourOfDay);
						}
					}, hours, 0, true);
			// The dialog is shown directly here, and the method returns null for every id.
			tp.show();
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * txtGPSNumbers、txtMovingTargetLow、txtMovingTargetHigh分别设置回车操作的监听器方法
	 */
	private TextView.OnEditorActionListener EditTextSettingListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The view's tag supplies the config key, so each field's tag must match one of the
			// names checked below.
			EditText currentEditor = (EditText) v;
			String settingName = currentEditor.getTag().toString();
			// Only the Done action saves. Other editor actions leave the text and config
			// unchanged.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				String valStr = v.getText().toString();
				if (settingName.equals("GPSShowNumbers")) {
					// 若文本框内容为空，或小于最小值，则设置为最小值
					if (valStr.isEmpty()
							|| Integer.parseInt(valStr) < 10) {
						valStr = "10";
						v.setText(valStr);
					}
				}
				// Low must stay under High, and an empty High counts as 99999. For example, Low
				// 5000 with High 4000 shows the toast and resets Low to 2000.
				if (settingName.equals("MovingTargetLow")) {
					// 若文本框内容为空，或小于最小值，则设置为最小值
					if (valStr.isEmpty()
							|| Integer.parseInt(valStr) < 2000) {
						valStr = "2000";
						v.setText(valStr);
					} else {
						if (Integer.parseInt(valStr) >= valueOf(
								txtMovingTargetHigh, 99999)) {
							Toast.makeText(application, "运动范围设置有误",
									Toast.LENGTH_SHORT).show();
							valStr = "2000";
							v.setText(valStr);
						}
					}
				}
				// High must stay above Low, and an empty Low counts as 2000. For example, High
				// 1500 with Low 2000 shows the toast and resets High to 99999.
				if (settingName.equals("MovingTargetHigh")) {
					// 若文本框内容为空，或大于最大值，则设置为最大值
					if (valStr.isEmpty()
							|| Integer.parseInt(valStr) > 99999) {
						valStr = "99999";
						v.setText(valStr);
					} else {
						if (Integer.parseInt(valStr) <= valueOf(
								txtMovingTargetLow, 2000)) {
							Toast.makeText(application, "运动范围设置有误",
									Toast.LENGTH_SHORT).show();
							valStr = "99999";
							v.setText(valStr);
						}
					}
				}
				// 保存设置
				int val = Integer.parseInt(valStr);
				application.config.saveConfig(settingName, val);
				application.config.setIsSetted(
						application.config.getUserName(), true);
			}
			// Returning false leaves the event unconsumed, so the editor's default Done handling
			// still runs.
			return false;
		}
	};

	/**
	 * 文本框中的数值；为空时按回车后会填入的值 empty 计
	 */
	private static int valueOf(EditText editText, int empty) {
		// Returns empty for blank text, matching the value the Done handler would write for that
		// field. Any other text is parsed as an int.
		String text = editText.getText().toString();
		return text.isEmpty() ? empty : Integer.parseInt(text);
	}

	/**
	 * 时间选择的button为dialog设置监听
	 */
	private View.OnClickListener TimeButtonSettingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Saves the button and its tag first, because onCreateDialog and its callback read
			// them once showDialog(1) runs.
			currentButton = (Button) v;
			currentSetting = currentButton.getTag().toString();
			showDialog(1);
			// Marks settings as changed on click, before any hour is picked.
			application.config.setIsSetted(application.config.getUserName(),
					true);
		}
	};

	protected Button.OnClickListener ExitEvent = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			// After this removal, every activity still in the list is finished before the login
			// screen starts.
			application.activityList.remove(LoginActivity.class);
			for (Activity activity : application.activityList)
				activity.finish();
			Intent intent = new Intent(application, LoginActivity.class);
			// Passing false for this extra tells login not to sign in again automatically after
			// leaving settings.
			intent.putExtra("isAutoLoginChechked", false);
			startActivity(intent);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)// 返回键
		{
			// Back opens a confirmation dialog. Confirming calls application.exit(), and
			// cancelling only closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle("退出后，你将收不到新的数据消息。确定要退出？")
					.setIcon(
							android.R.drawable.ic_dialog_info)
					.setPositiveButton(getString(R.string.Sure),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									application.exit();
								}
							})
					.setNegativeButton(getString(R.string.Cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}

							}).show();

		}
		// True is returned for back, so it never closes this screen directly. The app exits only
		// through the confirm button. Other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}
}
