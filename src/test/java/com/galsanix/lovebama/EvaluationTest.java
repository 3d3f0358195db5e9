/*
 * Robolectric tests for the evaluation screen's three panels. The tests preset login, heart
 * request and locate request days in app.config, together with step data. They then check each
 * panel's status text, star rating and ring progress, and that tapping a panel opens the right
 * drawer showing the same status and rating.
 */
package com.galsanix.lovebama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.RatingBar;

import com.galsanix.lovebama.activity.EvaluationActivity;
import com.galsanix.lovebama.activity.MainActivity;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.view.RoundProgressBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

	@Rule
	public Host host = new Host();

	private XatApplication app;

	@Before
	public void setUp() {
		Host.server();
		app = Host.app();
	}

	/**
	 * Status and stars are read once, but the ring is polled with waitUntil until its progress
	 * matches.
	 */
	private void assertPanel(Activity screen, int status, int statusText, int rating, int stars, int bar, int progress) {
		assertEquals(app.getString(statusText), Host.text(screen, status));
		assertEquals(stars, ((RatingBar) screen.findViewById(rating)).getRating(), 0);
		RoundProgressBar ring = (RoundProgressBar) screen.findViewById(bar);
		Host.waitUntil(() -> ring.getProgress() == progress);
	}

	@Test
	public void theScoresFollowTheLoadedDataAndTheStoredDays() throws Exception {
		StringBuilder days = new StringBuilder();
		// There are 24 hourly values: 10 for hours 0–5 and 20–23, and 300 for hours 6–19. They
		// serve as both steps and pulse for every day.
		String hours = "[10,10,10,10,10,10,300,300,300,300,300,300,300,300,300,300,300,300,300,300,10,10,10,10]";
		// Days 1–12 ago have 6000 steps and days 13–20 have 3000, so 12 of the 20 days meet the
		// target.
		for (int ago = 1; ago <= 20; ago++) { // 20 days, 12 of them on the step target
			days.append(ago == 1 ? "" : ",").append("{\"daysAgo\":").append(ago).append(",\"steps\":")
					.append(ago <= 12 ? 6000 : 3000).append(",\"hourlySteps\":").append(hours)
					.append(",\"hourlyPulse\":").append(hours).append('}');
		}
		// Of the four heart readings, 50 and 120 are the 2 that the happiness sum subtracts.
		host.serve("\"days\":[" + days + "],\"heart\":[{\"minutesAgo\":1,\"pulse\":50},{\"minutesAgo\":2,\"pulse\":120},"
				+ "{\"minutesAgo\":3,\"pulse\":70},{\"minutesAgo\":4,\"pulse\":80}]");
		app.config.setLoginTimes("demo", Host.day(40) + Host.day(10) + Host.day(5));
		app.config.setHeartRequestTimes("demo", Host.day(3) + Host.day(1));
		app.config.setLocateRequestTimes("demo", Host.day(2));
		app.config.setIsSetted("demo", true);

		// The expected progress of 53 is 32·100/60 = 53.3, cut to 53. In the happiness sum,
		// 16·30/100 gives 4 and (1+30+1−2)/2 gives 15, so 16+4+15 = 35.
		MainActivity main = (MainActivity) host.login("demo", "123456");
		Activity screen = main.getLocalActivityManager().getCurrentActivity();

		// vitality: 20 days + 12 on target = 32 of 60
		assertPanel(screen, R.id.huoli_status_tv, R.string.huoli_status_3, R.id.huoli_rating, 3, R.id.huoli_fenshu_bar, 53);
		// care: 3 logins in 30 days (over 30 days since the first) + 2 heart + 1 locate requests + 10 for settings
		assertPanel(screen, R.id.guanai_status_tv, R.string.guanai_status_str_2, R.id.guanai_rating, 2, R.id.guanai_fenshu_bar, 16);
		// happiness: 16 + 16 * 30 / 100 + (1 getting up + 30 + 1 night - 2 abnormal heart readings) / 2
		assertPanel(screen, R.id.xingfu_status_tv, R.string.xingfu_status_str_2, R.id.xingfu_rating, 2, R.id.xingfu_fenshu_bar, 35);
	}

	/**
	 * Drives the drawer animation by hand with 60 rounds of computeScroll plus 16 ms of
	 * main-looper time, about one second, so that opening and closing finish before the asserts.
	 */
	private static void settle(DrawerLayout drawer) {
		for (int i = 0; i < 60; i++) {
			drawer.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	@Test
	public void eachPanelOpensItsDrawerWithTheSameRating() {
		MainActivity main = (MainActivity) host.login("demo", "123456");
		Activity screen = main.getLocalActivityManager().getCurrentActivity();
		DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_base);
		// Each row lists the panel to tap, its status and rating, the drawer's status and rating,
		// and then the drawer's assessment and advice texts.
		int[][] panels = {
				{ R.id.inlude_huoli_rl, R.id.huoli_status_tv, R.id.huoli_rating, R.id.drawer_huoli_status_tv, R.id.drawer_huoli_rating, R.id.drawerhl_pinggu_tv, R.id.drawerhl_jianyi_tv },
				{ R.id.inlude_guanai_rl, R.id.guanai_status_tv, R.id.guanai_rating, R.id.drawer_guanai_status_tv, R.id.drawer_guanai_rating, R.id.drawerga_pinggu_tv, R.id.drawerga_jianyi_tv },
				{ R.id.inlude_xingfu_rl, R.id.xingfu_status_tv, R.id.xingfu_rating, R.id.drawer_xingfu_status_tv, R.id.drawer_xingfu_rating, R.id.drawerxf_pinggu_tv, R.id.drawerxf_jianyi_tv } };
		for (int[] panel : panels) {
			screen.findViewById(panel[0]).performClick();
			settle(drawer);
			assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
			String status = Host.text(screen, panel[1]);
			assertEquals(status, Host.text(screen, panel[3]));
			assertEquals(((RatingBar) screen.findViewById(panel[2])).getRating(), ((RatingBar) screen.findViewById(panel[4])).getRating(), 0);
			String assessment = Host.text(screen, panel[5]);
			// The assessment must contain the panel's status; on failure the message shows the
			// whole assessment.
			assertTrue(assessment, assessment.contains(status));
			assertFalse(Host.text(screen, panel[6]).isEmpty());
			// Closing between panels makes each click open the drawer afresh.
			drawer.closeDrawers();
			settle(drawer);
			assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
		}
	}

	/** Starts the screen on steps of the last 30 days (null: none) and the stored login days. */
	private Activity open(List<Double> steps, String logins) {
		// Saves demo as UserName and sets its login days before the screen starts; null steps
		// leave the 30-day sport data as null.
		app.config.saveConfig("UserName", "demo");
		app.config.setLoginTimes("demo", logins);
		app.newlyData.nearly30daysSportData = steps == null ? null : new ArrayList<Map<String, String>>((List) steps);
		return host.start(EvaluationActivity.class, null);
	}

	private static List<Double> steps(int onTarget, int below) {
		// Days on target come first, at 8000 steps each, followed by days below target at 1000
		// each.
		List<Double> steps = new ArrayList<Double>(Collections.nCopies(onTarget, 8000.0));
		steps.addAll(Collections.nCopies(below, 1000.0));
		return steps;
	}

	private float rating(Activity screen, int rating) {
		return ((RatingBar) screen.findViewById(rating)).getRating();
	}

	@Test
	public void vitalityBandsCountDaysAndDaysOnTarget() {
		String today = Host.day(0);
		// By the sum of days plus days on target, these cases are 0, 9, 10, 19, 20, 34 and 35. The
		// expected stars therefore step up between 9 and 10, between 19 and 20, and between 34 and
		// 35.
		assertEquals(1, rating(open(null, today), R.id.huoli_rating), 0);
		assertEquals(1, rating(open(steps(0, 9), today), R.id.huoli_rating), 0);
		assertEquals(2, rating(open(steps(5, 0), today), R.id.huoli_rating), 0);
		assertEquals(2, rating(open(steps(0, 19), today), R.id.huoli_rating), 0);
		assertEquals(3, rating(open(steps(10, 0), today), R.id.huoli_rating), 0);
		assertEquals(3, rating(open(steps(17, 0), today), R.id.huoli_rating), 0);
		assertEquals(4, rating(open(steps(17, 1), today), R.id.huoli_rating), 0);
	}

	@Test
	public void careCountsOnlyDaysWithin30DaysAndForgivesNewInstalls() {
		// a single login gives the full 30
		assertEquals(3, rating(open(null, Host.day(0)), R.id.guanai_rating), 0);
		// first install 10 days ago, 3 logins: 30 - (10 - 3) = 23
		assertEquals(2, rating(open(null, Host.day(9) + Host.day(5) + Host.day(0)), R.id.guanai_rating), 0);
		// installed over 30 days ago: only the 2 logins inside the 30 days count
		assertEquals(1, rating(open(null, Host.day(45) + Host.day(40) + Host.day(10) + Host.day(0)), R.id.guanai_rating), 0);
		// the same with 13 more requests inside the window and one outside: 2 + 13 = 15
		app.config.setHeartRequestTimes("demo", Host.day(35) + Host.day(8) + Host.day(7) + Host.day(6) + Host.day(5)
				+ Host.day(4) + Host.day(3) + Host.day(2));
		// Of these, the heart request 35 days ago and the locate request 31 days ago fall outside
		// the window.
		app.config.setLocateRequestTimes("demo", Host.day(31) + Host.day(9) + Host.day(8) + Host.day(7) + Host.day(6)
				+ Host.day(5) + Host.day(4));
		// Across this test, a sum of 30 gives 3 stars, 23 and 15 give 2, and 2 gives 1.
		assertEquals(2, rating(open(null, Host.day(45) + Host.day(40) + Host.day(10) + Host.day(0)), R.id.guanai_rating), 0);
	}
}
