/*
 * Tests the sleep tab's WorkAndRestActivity against a server serving hourly steps and pulse for
 * yesterday and two days ago. It covers the date button text, the chart popup on touch, the hourly
 * bars from the rest-time template, charts built in code, loading other days by fling and date
 * picker, and the loading dialog during a load. loadedDay reads the yyyyMMdd start of the first
 * record's receivetime in the application's newlyData, which is how each test tells which day is
 * loaded.
 */
package com.galsanix.lovebama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import com.galsanix.lovebama.activity.MainActivity;
import com.galsanix.lovebama.activity.WorkAndRestActivity;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.view.WorkAndRestView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WatchServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkAndRestTest {

	/**
	 * One value per hour, 0 to 23, used for both steps and pulse; hour 9 holds the largest, 900.
	 */
	private static final String HOURS = "[0,0,0,0,0,10,300,200,100,900,400,400,400,50,50,400,400,400,400,300,200,100,0,0]";

	@Rule
	public Host host = new Host();

	private XatApplication app;
	private WatchServer server;
	private WorkAndRestActivity rest;

	@Before
	public void openWorkAndRest() throws Exception {
		Host.server();
		app = Host.app();
		// yesterday and the day before have records, three days ago has none
		server = host.serve("\"days\":[{\"daysAgo\":1,\"hourlySteps\":" + HOURS + ",\"hourlyPulse\":" + HOURS
				+ "},{\"daysAgo\":2,\"hourlySteps\":" + HOURS + ",\"hourlyPulse\":" + HOURS + "}]");
		rest = (WorkAndRestActivity) Host.tab((MainActivity) host.login("demo", "123456"), R.id.btnSleep);
	}

	/**
	 * The date daysAgo days before today; day(1, "yyyyMMdd") is yesterday as eight digits, the
	 * form loadedDay returns.
	 */
	private static String day(int daysAgo, String pattern) {
		return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern(pattern));
	}

	private int bar(int hour) throws Exception {
		// Finds the generated id rest_bottom_iv<hour> by reflection on R.id and returns the
		// drawable resource its background came from.
		return shadowOf(rest.findViewById(R.id.class.getField("rest_bottom_iv" + hour).getInt(null)).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void yesterdayShowsItsHourlyStepsAndTheHoursBarFromTheSettings() throws Exception {
		// With no choice made, the screen shows yesterday.
		assertEquals(day(1, "yyyy年MM月dd日"), Host.text(rest, R.id.restTimeRange_bt));
		View chart = rest.findViewById(R.id.work_week_view);
		assertEquals(0, Host.popupPixels(chart));
		// x at 9.2/24 of the width points at hour 9, the peak of HOURS, and the touch must bring
		// up a popup.
		Host.touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() * 9.2f / 24, chart.getHeight() / 2);
		assertTrue(Host.popupPixels(chart) > 0);

		// the rest-time template: sleep 23 to 5, sport 6 to 7 and 19 to 21, noon rest 13 to 14
		assertEquals(R.drawable.sleepclockbar_00, bar(23));
		// Each span's end hour is plain: sleep covers 23 through 4, sport 6 and 19 through 20,
		// noon rest 13 only.
		assertEquals(R.drawable.sleepclockbar_00, bar(4));
		assertEquals(R.drawable.clockbar_00, bar(5));
		assertEquals(R.drawable.sportclockbar_00, bar(6));
		assertEquals(R.drawable.sportclockbar_00, bar(20));
		assertEquals(R.drawable.clockbar_00, bar(21));
		assertEquals(R.drawable.noonclockbar_00, bar(13));
		assertEquals(R.drawable.clockbar_00, bar(14));
	}

	@Test
	public void aChartMadeInCodeDraws() {
		// Charts made by these two constructors, not inflated from layout, must still lay out and
		// draw with no popup.
		for (View chart : new View[] { new WorkAndRestView(rest), new WorkAndRestView(rest, null, 0) }) {
			chart.layout(0, 0, 400, 300);
			assertEquals(0, Host.popupPixels(chart));
		}
	}

	private String loadedDay() {
		// The first 8 characters of receivetime, the yyyyMMdd date of the loaded day.
		return String.valueOf(app.newlyData._24hoursWorkRestData.get(0).get("receivetime")).substring(0, 8);
	}

	@Test
	public void thePickerAndFlingsLoadOtherDays() {
		// A left fling asks for a newer day; yesterday is the newest, so only a toast appears.
		Host.fling(rest, -300); // left: yesterday is the newest
		assertEquals("已是最新数据！", ShadowToast.getTextOfLatestToast());

		Host.fling(rest, 300); // right: the day before
		Host.loaded();
		assertEquals(LocalDate.now().minusDays(2).getDayOfMonth() + "日作息数据", ShadowToast.getTextOfLatestToast());
		assertEquals(day(2, "yyyyMMdd"), loadedDay());
		// Three days ago has no records, so the null-data toast shows.
		Host.fling(rest, 300); // no records that day
		Host.loaded();
		assertEquals(app.getString(R.string.nullData), ShadowToast.getTextOfLatestToast());
		// Going forward one day from the empty day lands on two days ago.
		Host.fling(rest, -300);
		Host.loaded();
		assertEquals(day(2, "yyyyMMdd"), loadedDay());

		rest.findViewById(R.id.restTimeRange_bt).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate yesterday = LocalDate.now().minusDays(1);
		// DatePicker months count from 0, so one is taken off getMonthValue.
		picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
		// Clears the null-data toast left by the flings, so the wait further down only passes on a
		// new one.
		ShadowToast.reset();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> day(1, "yyyyMMdd").equals(loadedDay()));

		rest.findViewById(R.id.restTimeRange_bt).performClick();
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate empty = LocalDate.now().minusDays(3);
		picker.updateDate(empty.getYear(), empty.getMonthValue() - 1, empty.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> app.getString(R.string.nullData).equals(ShadowToast.getTextOfLatestToast()));
		// The button shows the picked day even though that day has no records.
		assertEquals(day(3, "yyyy年MM月dd日"), Host.text(rest, R.id.restTimeRange_bt));
	}

	@Test
	public void theLoadingDialogShowsWhileAFlingsDayLoads() {
		for (int dx : new int[] { 300, -300 }) { // the day before, then yesterday again
			// The latch holds the server's answer so the loading dialog can be seen; countDown
			// releases it before waiting for the load.
			CountDownLatch held = Host.slowServer();
			Host.fling(rest, dx);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			held.countDown();
			Host.loaded();
		}
		// After the day before and then yesterday again, yesterday is the loaded day.
		assertEquals(day(1, "yyyyMMdd"), loadedDay());
	}
}
