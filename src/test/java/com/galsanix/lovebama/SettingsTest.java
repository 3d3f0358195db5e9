/*
 * Logs in as demo and opens the settings tab inside MainActivity's LocalActivityManager. From
 * there it checks three things: the Done key keeps numeric fields in range and saves them, the
 * hour pickers save their hour and the rest tab draws it, and exit returns to the login screen.
 * The done helper clears the toasts before pressing Done, so a null latest toast means the value
 * was accepted quietly.
 */
package com.galsanix.lovebama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.galsanix.lovebama.activity.LoginActivity;
import com.galsanix.lovebama.activity.MainActivity;
import com.galsanix.lovebama.activity.SettingActivity;
import com.galsanix.lovebama.map.XatApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public Host host = new Host();

	private XatApplication app;
	private MainActivity main;
	private Activity settings;

	@Before
	public void openSettings() {
		Host.server();
		app = Host.app();
		main = (MainActivity) host.login("demo", "123456");
		main.findViewById(R.id.btnSetting).performClick();
		settings = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(settings instanceof SettingActivity);
	}

	/**
	 * Returns the text the field is left with after Done, which is the value kept after any
	 * correction.
	 */
	private String done(int field, String value) {
		EditText text = (EditText) settings.findViewById(field);
		text.setText(value);
		ShadowToast.reset();
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		return text.getText().toString();
	}

	@Test
	public void theDoneKeyKeepsEachFieldInItsRangeAndSavesIt() {
		// 10 is accepted and is the number the config then holds.
		assertEquals(app.config.getGPSShowNumbers().toString(), done(R.id.txtGPSNumbers, "10"));
		// 5 and an empty field are both refused, and the field goes back to the saved 10.
		assertEquals("10", done(R.id.txtGPSNumbers, "5"));
		assertEquals("10", done(R.id.txtGPSNumbers, ""));
		assertEquals("25", done(R.id.txtGPSNumbers, "25"));
		assertEquals(25, app.config.getGPSShowNumbers().intValue());

		// 1500 leaves the low target at 2000. 10000 is then refused with the range toast, because
		// the low must stay below the high.
		assertEquals("2000", done(R.id.txtMovingTargetLow, "1500"));
		assertEquals("2000", done(R.id.txtMovingTargetLow, "10000")); // not below the high 10000
		assertEquals("运动范围设置有误", ShadowToast.getTextOfLatestToast());
		assertEquals("6000", done(R.id.txtMovingTargetLow, "6000"));
		// The toast was reset inside done, so null shows that 6000 raised no error.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(6000, app.config.getMovingTargetLow().intValue());

		// 120000 is capped at 99999. An empty field then keeps 99999, and 6000 is refused because
		// it is not above the low.
		assertEquals("99999", done(R.id.txtMovingTargetHigh, "120000"));
		assertEquals("99999", done(R.id.txtMovingTargetHigh, ""));
		assertEquals("99999", done(R.id.txtMovingTargetHigh, "6000")); // not above the low 6000
		assertEquals("运动范围设置有误", ShadowToast.getTextOfLatestToast());
		assertEquals("15000", done(R.id.txtMovingTargetHigh, "15000"));
		assertEquals(15000, app.config.getMovingTargetHigh().intValue());

		// the other field emptied without Done counts as the value Done would give it
		((EditText) settings.findViewById(R.id.txtMovingTargetHigh)).setText("");
		// 7000 passes while the high field is empty.
		assertEquals("7000", done(R.id.txtMovingTargetLow, "7000"));
		((EditText) settings.findViewById(R.id.txtMovingTargetLow)).setText("");
		// 3000 passes although the saved low is 7000, so the emptied low is not judged by its
		// saved value.
		assertEquals("3000", done(R.id.txtMovingTargetHigh, "3000"));

		// Saving any of these fields marks demo as having set its settings.
		assertTrue(app.config.getIsSetted("demo"));
	}

	/** Picks the hour in the time picker that the hour button opens. */
	private Button pick(int button, int hour) {
		// Opens the TimePickerDialog, sets the hour with minute 0, presses OK and waits until the
		// dialog has closed.
		Button hours = (Button) settings.findViewById(button);
		hours.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> !picker.isShowing());
		return hours;
	}

	@Test
	public void anHourButtonSavesThePickedHourAndTheRestBarShowsIt() {
		// The button label is the saved hour followed by the clock string.
		assertEquals(app.config.getSleepTimeStart() + app.getString(R.string.clock),
				((Button) settings.findViewById(R.id.btnSleepTimeStart)).getText().toString());

		Button sleep = pick(R.id.btnSleepTimeStart, 21);

		assertEquals("21" + app.getString(R.string.clock), sleep.getText().toString());
		assertEquals(21, app.config.getSleepTimeStart().intValue());
		pick(R.id.btnGetupTimeStart, 4);
		pick(R.id.btnGetupTimeEnd, 8);
		assertEquals(4, app.config.getGetupTimeStart().intValue());
		assertEquals(8, app.config.getGetupTimeEnd().intValue());
		assertTrue(app.config.getIsSetted("demo"));
		main.findViewById(R.id.btnSleep).performClick();
		Activity rest = main.getLocalActivityManager().getCurrentActivity();
		// With sleep from 21 and getting up from 4 to 8, the rest tab gives hour 21 the sleep bar
		// and hour 10 the plain clock bar.
		assertEquals(R.drawable.sleepclockbar_00, shadowOf(rest.findViewById(R.id.rest_bottom_iv21).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.clockbar_00, shadowOf(rest.findViewById(R.id.rest_bottom_iv10).getBackground()).getCreatedFromResId());
	}

	@Test
	public void exitGoesBackToTheLoginScreenWithAutoLoginOff() {
		// Auto login is on, so the exit can be seen to turn it off.
		app.config.saveConfig("AutoLogin", true);

		settings.findViewById(R.id.btnExitSetting).performClick();

		// Exit finishes MainActivity and asks for LoginActivity, which follow() then starts.
		assertTrue(main.isFinishing());
		LoginActivity login = host.follow();
		assertFalse(app.config.getAutoLogin());
		// With auto login off, the new login screen goes no further, and it keeps the username.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("demo", ((EditText) login.findViewById(R.id.txtUsername)).getText().toString());
	}
}
