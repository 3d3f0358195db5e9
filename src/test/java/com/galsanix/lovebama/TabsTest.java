/*
 * Tests the main screen's tabs after logging in as demo/123456. Clicking each navigator button or
 * its area must show the matching child activity and highlight only that button. Back on any
 * screen must open a confirm dialog whose Cancel finishes nothing, and confirming must finish each
 * registered activity and try to end the process. A notification broadcast must bring its tab
 * forward. assertTab is the shared check, and tab number i indexes BUTTONS, AREAS, mTabClassArray
 * and DataDefine's background lists alike.
 */
package com.galsanix.lovebama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import com.galsanix.lovebama.activity.MainActivity;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.DataDefine;
import com.galsanix.lovebama.util.NotifyReceiver;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WatchServer;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	/**
	 * Navigator buttons in tab order, so BUTTONS[i] belongs to tab i of the tab host.
	 */
	private static final int[] BUTTONS = { R.id.btnRun, R.id.btnSleep, R.id.btnHeart, R.id.btnSport,
			R.id.btnBloodPressure, R.id.btnGps, R.id.btnSetting };
	/**
	 * Areas parallel to BUTTONS; the test clicks them from index 1 on, so lltLogo is never
	 * clicked.
	 */
	private static final int[] AREAS = { R.id.lltLogo, R.id.lltSleep, R.id.lltHeart, R.id.lltSport,
			R.id.lltBloodPressure, R.id.lltGps, R.id.lltSystemSetting };

	@Rule
	public Host host = new Host();

	private WatchServer server;
	private XatApplication app;
	private MainActivity main;

	@Before
	public void logIn() {
		server = Host.server();
		app = Host.app();
		main = (MainActivity) host.login("demo", "123456");
	}

	/** Asserts that tab index shows its activity and only its button is highlighted. */
	static void assertTab(MainActivity main, int index) {
		assertEquals(index, MainActivity.tabHost.getCurrentTab());
		assertEquals(MainActivity.mTabClassArray[index], main.getLocalActivityManager().getCurrentActivity().getClass());
		for (int i = 0; i < BUTTONS.length; i++) {
			// getCreatedFromResId gives the drawable resource the background came from, compared
			// with NavigatorButtonPress for the current tab and NavigatorButton for the rest.
			int background = shadowOf(main.findViewById(BUTTONS[i]).getBackground()).getCreatedFromResId();
			assertEquals("button " + i, (i == index ? DataDefine.NavigatorButtonPress : DataDefine.NavigatorButton).get(i).intValue(),
					background);
		}
	}

	@Test
	public void eachButtonAndItsAreaShowItsTab() {
		assertTab(main, 0);
		// Counting down from the last button makes every click change the tab, and it ends on tab
		// 0, so each area click in the next loop changes the tab too.
		for (int i = BUTTONS.length - 1; i >= 0; i--) {
			main.findViewById(BUTTONS[i]).performClick();
			assertTab(main, i);
		}
		for (int i = 1; i < AREAS.length; i++) {
			main.findViewById(AREAS[i]).performClick();
			assertTab(main, i);
		}
	}

	@Test
	public void backOnEveryScreenAsksAndCancelLeavesAllAsItWasOtherKeysGoOn() {
		AlertDialog last = null;
		List<Activity> screens = new ArrayList<Activity>();
		// Round -1 checks MainActivity itself before any click; later rounds check the child
		// activity the click brought up.
		for (int i = -1; i < BUTTONS.length; i++) {
			Activity screen = main;
			if (i >= 0) {
				main.findViewById(BUTTONS[i]).performClick();
				screen = main.getLocalActivityManager().getCurrentActivity();
			}
			screens.add(screen);
			// A volume key must not be consumed, while Back must be consumed and open a dialog.
			assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
			assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Each Back must make a new dialog, not leave the previous one as the latest.
			assertNotSame(last, dialog);
			assertTrue(dialog.isShowing());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// The cancel must have hidden the dialog before the next screen is opened.
			Host.waitUntil(() -> !dialog.isShowing());
			last = dialog;
		}
		for (Activity screen : screens) {
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void confirmingExitFinishesTheRegisteredActivities() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SecurityManager before = System.getSecurityManager();
		// System.exit is expected on confirm; this manager turns it into a SecurityException so
		// the test JVM keeps running, and allows every other permission check.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.waitUntil(() -> true);
			fail("the process was not ended");
		} catch (SecurityException expected) {
		} finally {
			// Restored in finally so later tests run with the old manager even if the click fails.
			System.setSecurityManager(before);
		}
		// main must be registered, and each registered activity must be finishing after the exit
		// attempt.
		assertTrue(app.activityList.contains(main));
		for (Activity activity : app.activityList) {
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void aNotificationTapShowsItsTabEvenWhenItIsShowing() {
		receive("heartNotify");
		// The tap starts MainActivity, and heartNotify selects tab 2, the btnHeart tab.
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTab(main, 2);

		// Showing the GPS tab first checks that GPSNotify still acts when its tab is already
		// current.
		main.findViewById(R.id.btnGps).performClick();
		int before = server.requests().size();
		receive("GPSNotify");
		assertTab(main, 5);
		// Only requests made after before was counted are searched, so the notification must bring
		// its own T12 request.
		Host.waitUntil(() -> server.requests().subList(before, server.requests().size()).contains("T12"));
	}

	private void receive(String notify) {
		// An explicit intent delivers the notify extra straight to NotifyReceiver.
		app.sendBroadcast(new Intent(app, NotifyReceiver.class).putExtra("notify", notify));
		Host.waitUntil(() -> true);
	}
}
