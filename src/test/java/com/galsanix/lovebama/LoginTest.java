/*
 * Drives the login flow through Host: the launcher LoginActivity, typed or remembered credentials,
 * LoadingActivity, then the screen Loading starts once its worker posts back. It checks toasts,
 * the lists in app.newlyData, the values in app.config and the requests the server records. Each
 * test gets the shared server from Host.server(), which resets its status to 200. Auto-login cases
 * seed app.config with saveConfig before launching, so LoginActivity reads them in its setup.
 */
package com.galsanix.lovebama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galsanix.lovebama.activity.LoadingActivity;
import com.galsanix.lovebama.activity.LoginActivity;
import com.galsanix.lovebama.activity.MainActivity;
import com.galsanix.lovebama.datainterface.NewlyData;
import com.galsanix.lovebama.datainterface.WebServices;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.WatchServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * As a rule, Host destroys every activity it started after each test, newest first, and stops
	 * any server of the test's own.
	 */
	@Rule
	public Host host = new Host();

	private WatchServer server;
	private XatApplication app;

	@Before
	public void setUp() {
		// Calling server() in setUp resets the status to 200, so the 503 set by the offline test
		// does not carry into the next test.
		server = Host.server();
		app = Host.app();
	}

	@Test
	public void theRightAccountLoadsEveryListAndOpensTheTabs() {
		// login() clicks the button, follows the LoadingActivity intent, waits until Loading
		// starts another activity, and returns that activity.
		Activity screen = host.login("demo", "123456");

		assertTrue(screen instanceof MainActivity);
		assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		NewlyData data = app.newlyData;
		assertNotNull(data.gpsData);
		assertNotNull(data.indexData);
		assertNotNull(data.heartData);
		assertNotNull(data.bloodpressureData);
		assertNotNull(data.sportData);
		assertNotNull(data._24hoursWorkRestData);
		assertNotNull(data.nearly30daysSportData);
		// The stored values match the demo account in the store file the shared server was started
		// with.
		AppConfig config = app.config;
		assertEquals("demo", config.getUserName());
		assertEquals("123456", config.getPassword());
		assertEquals("demo", config.getUsers());
		// the template for wearers up to 60 years old: getting up from 5
		assertEquals(5, config.getGetupTimeStart().intValue());
	}

	@Test
	public void emptyFieldsShowTheirToastAndSendNothing() {
		// The request count is taken first, so the last assertion shows that neither validation
		// failure reached the server.
		int before = server.requests().size();
		LoginActivity login = host.launch();
		// With both fields empty, only the username message is expected, so the username is
		// checked before the password.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(app.getString(R.string.username_null), ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.txtUsername)).setText("demo");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(app.getString(R.string.pass_null), ShadowToast.getTextOfLatestToast());

		// A null next intent means no LoadingActivity was asked for.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertEquals(before, server.requests().size());
	}

	@Test
	public void aWrongPasswordGoesBackToTheLoginScreen() {
		// With a rejected password, Loading hands control back to LoginActivity rather than to
		// MainActivity.
		Activity screen = host.login("demo", "wrong");

		assertTrue(screen instanceof LoginActivity);
		assertEquals(app.getString(R.string.username_or_password_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aServerAnsweringAnErrorStartsOfflineModeAndTheTabsStillWork() {
		app.config.saveConfig("UserName", "demo"); // logged in here before
		WebServices.serverDate = null; // a new process has no server time yet
		// Every answer is now an error status, which the login treats as offline, given the saved
		// UserName.
		server.setStatus(503);

		Activity screen = host.login("demo", "123456");

		assertTrue(screen instanceof MainActivity);
		assertTrue(app.isOffLineMode);
		assertEquals(app.getString(R.string.login_offline_begin), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.btnSleep).performClick();
		screen.findViewById(R.id.btnSport).performClick();
		// Clicking Sleep and then Sport must land on tab index 3, so tab switching still works
		// offline.
		assertEquals(3, MainActivity.tabHost.getCurrentTab());
		// measure and locate requests fail without an error message of the server's
		assertFalse(WebServices.sendHeartTreasure(app));
		assertFalse(WebServices.sendGPSLocation(app));
	}

	/** Auto login remembered for demo with this password, switched on that many days ago. */
	private void autoLogin(String password, int daysAgo) {
		// These are the config keys LoginActivity reads. The set date is written as yyyy-MM-dd,
		// unlike the #yyyyMMdd form Host.day returns.
		app.config.saveConfig("UserName", "demo");
		app.config.saveConfig("Password", password);
		app.config.saveConfig("IsRemember", true);
		app.config.saveConfig("AutoLogin", true);
		app.config.saveConfig("AutoLoginSetDate",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
	}

	@Test
	public void autoLoginEndsAfterItsDaysAndAfterAFailedLogin() {
		// Sixteen days is past the default, so launching must not start LoadingActivity and must
		// leave the set date as it was.
		autoLogin("123456", 16); // 15 days by default
		host.launch();
		assertNull(shadowOf(app).getNextStartedActivity());
		// Host.day(16) gives "#yyyyMMdd". Dropping the '#' and the stored dashes lets both dates
		// compare as yyyyMMdd.
		assertEquals(Host.day(16).substring(1), app.config.getAutoLoginSetDate().replace("-", ""));

		// Set today with a wrong password, so auto login does start and Loading fails.
		autoLogin("wrong", 0);
		host.launch();
		host.follow(); // LoadingActivity
		Host.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		host.follow();
		assertEquals(app.getString(R.string.username_or_password_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The failed login switches auto login off, which is why the returned LoginActivity starts
		// nothing more.
		assertFalse(app.config.getAutoLogin());
	}

	@Test
	public void rememberedAutoLoginFillsThePasswordAndGoesStraightToLoading() {
		// Seeds an earlier user, so the username adapter later holds it ahead of demo.
		app.config.saveConfig("LoginUsers", "old"); // an earlier run's user history
		LoginActivity login = host.launch();
		((EditText) login.findViewById(R.id.txtUsername)).setText("demo");
		((EditText) login.findViewById(R.id.txtPassword)).setText("123456");
		((CheckBox) login.findViewById(R.id.autoLogin)).setChecked(true);
		// Ticking auto login also ticks remember.
		assertTrue(((CheckBox) login.findViewById(R.id.remember)).isChecked());
		login.findViewById(R.id.btnLogin).performClick();
		host.follow();
		Host.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		host.follow();
		// A second login on the same day. The later check expects a single "#yyyyMMdd" entry for
		// today, so the day is not recorded twice.
		login.findViewById(R.id.btnLogin).performClick(); // the same day again
		// Drops the intents from that second click, so the next intent read comes from the
		// relaunch below.
		shadowOf(app).clearNextStartedActivities();

		LoginActivity again = host.launch();

		assertEquals("123456", ((EditText) again.findViewById(R.id.txtPassword)).getText().toString());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("demo", next.getStringExtra("username"));
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals("#" + today, app.config.getLoginTimes("demo"));
		AutoCompleteTextView users = (AutoCompleteTextView) again.findViewById(R.id.txtUsername);
		// Two entries: the seeded "old" first, then demo, added by the logins.
		assertEquals(2, users.getAdapter().getCount());
		assertEquals("old", users.getAdapter().getItem(0));
	}
}
