/*
 * Serves a store of seven days spread over the last two months, logs in and opens the sport tab.
 * It checks the month label, the targets and the analysis text, plus the chart popup after a
 * touch. Months are changed with the date picker and with flings. Host.slowServer blocks the app's
 * pool so that the loading dialog stays open. Each day is stored as a count of days back from
 * today, so the data follows the current date.
 */
package com.galsanix.lovebama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galsanix.lovebama.activity.MainActivity;
import com.galsanix.lovebama.activity.SportActivity;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.DataDefine;
import com.galsanix.lovebama.view.SportView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SportTest {

	/**
	 * Twenty-four zero hourly values, used for both hourly steps and hourly pulse.
	 */
	private static final String HOURS = "[0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0]";

	@Rule
	public Host host = new Host();

	private XatApplication app;
	private SportActivity sport;
	private final LocalDate lastMonth = LocalDate.now().minusMonths(1);
	private final LocalDate twoMonthsAgo = LocalDate.now().minusMonths(2);

	/** A stored day: the month's day, steps and calories. */
	private static String day(LocalDate month, int day, int steps, int carl) {
		// daysAgo counts from the given day of that month to today, so day 3 of lastMonth stays in
		// last month whatever today is.
		return "{\"daysAgo\":" + ChronoUnit.DAYS.between(month.withDayOfMonth(day), LocalDate.now()) + ",\"steps\":" + steps
				+ ",\"carl\":" + carl + ",\"hourlySteps\":" + HOURS + ",\"hourlyPulse\":" + HOURS + "}";
	}

	@Before
	public void openSport() throws Exception {
		Host.server();
		app = Host.app();
		// Two months ago: 5000, 10000, 10001 and 4999 steps, all with 1 calorie. Last month:
		// 12000/500, 6000/300 and 3000/100.
		host.serve("\"days\":[" + day(twoMonthsAgo, 2, 5000, 1) + "," + day(twoMonthsAgo, 4, 10000, 1) + ","
				+ day(twoMonthsAgo, 6, 10001, 1) + "," + day(twoMonthsAgo, 8, 4999, 1) + "," + day(lastMonth, 3, 12000, 500) + ","
				+ day(lastMonth, 5, 6000, 300) + "," + day(lastMonth, 9, 3000, 100) + "]");
		sport = (SportActivity) Host.tab((MainActivity) host.login("demo", "123456"), R.id.btnSport);
	}

	private String analysis() {
		return Host.text(sport, R.id.txt_sportAnalyse);
	}

	private String button() {
		return Host.text(sport, R.id.sport_timerange);
	}

	/**
	 * The month is 0-based in updateDate. The wait ends only when the analysis text changes, so a
	 * pick whose analysis equals the current one would time out.
	 */
	private void pick(LocalDate month) {
		sport.findViewById(R.id.sport_timerange).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(month.getYear(), month.getMonthValue() - 1, 1);
		String before = analysis();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> !analysis().equals(before));
	}

	@Test
	public void thisMonthShowsWithTheTargetsAndAPickedMonthIsAnalysed() {
		// The tab opens on the current month, with targets 5000 to 10000.
		assertEquals(DataDefine.monthFormatter.format(new Date()), button());
		assertEquals(String.format(app.getString(R.string.sport_suggest), "5000", "10000"),
				Host.text(sport, R.id.sport_scale));

		pick(lastMonth);

		// Last month: 3 days, 1 on target (6000), average (12000+6000+3000)/3 = 7000 steps and
		// (500+300+100)/3 = 300 calories. Best is day 3 with 12000, worst is day 9 with 3000.
		assertEquals(String.format(app.getString(R.string.sportAnalyse), 3, 1, 7000, 300, 3, 12000, 9, 3000), analysis());
		Spanned styled = (Spanned) ((TextView) sport.findViewById(R.id.txt_sportAnalyse)).getText();
		ForegroundColorSpan[] red = styled.getSpans(0, styled.length(), ForegroundColorSpan.class);
		// The first two coloured spans cover the average steps and the average calories.
		assertEquals("7000步", styled.subSequence(styled.getSpanStart(red[0]), styled.getSpanEnd(red[0])).toString());
		assertEquals("300卡", styled.subSequence(styled.getSpanStart(red[1]), styled.getSpanEnd(red[1])).toString());
		View chart = sport.findViewById(R.id.sportView1);
		// No popup is drawn before the touch; a touch at the chart's centre draws one.
		assertEquals(0, Host.popupPixels(chart));
		Host.touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() / 2, chart.getHeight() / 2);
		assertTrue(Host.popupPixels(chart) > 0);
	}

	@Test
	public void aChartMadeInCodeDraws() {
		// Both constructors must lay out and draw without data, showing no popup.
		for (View chart : new View[] { new SportView(sport), new SportView(sport, null, 0) }) {
			chart.layout(0, 0, 400, 300);
			assertEquals(0, Host.popupPixels(chart));
		}
	}

	@Test
	public void flingsLoadTheNextAndThePreviousMonth() {
		Host.fling(sport, -300); // left: this month is the newest
		assertEquals("已是最新数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(DataDefine.monthFormatter.format(new Date()), button());

		Host.fling(sport, 300); // right: the month before
		// loaded() waits for the dialog to close and for the 300 ms before the next fling is
		// taken.
		Host.loaded();
		assertEquals(lastMonth.getMonthValue() + "月运动数据", ShadowToast.getTextOfLatestToast());
		assertEquals(String.format(app.getString(R.string.sportAnalyse), 3, 1, 7000, 300, 3, 12000, 9, 3000), analysis());
		Host.fling(sport, 300);
		Host.loaded();
		assertEquals(twoMonthsAgo.getMonthValue() + "月运动数据", ShadowToast.getTextOfLatestToast());
		Host.fling(sport, -300);
		Host.loaded();
		assertEquals(lastMonth.getMonthValue() + "月运动数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLoadingDialogShowsWhileAFlingsMonthLoads() {
		for (int dx : new int[] { 300, -300 }) { // the month before, then this month again
			// The pool's only thread is held, so the month load queues behind it and its dialog is
			// still showing when checked.
			CountDownLatch held = Host.slowServer();
			Host.fling(sport, dx);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			held.countDown();
			Host.loaded();
		}
		// Back and forth leaves the current month shown.
		assertEquals(LocalDate.now().getMonthValue() + "月运动数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAnalysisCountsDaysOnTargetBestAndWorstDay() {
		pick(twoMonthsAgo); // 5000 and 10000 are on target, 10001 and 4999 are not
		// 4 days, with 2 on target (both bounds count). Steps average 30000/4 = 7500 and calories
		// 4/4 = 1. Best is day 6 with 10001, worst is day 8 with 4999.
		assertEquals(String.format(app.getString(R.string.sportAnalyse), 4, 2, 7500, 1, 6, 10001, 8, 4999), analysis());

		pick(twoMonthsAgo.minusMonths(1)); // a month without data
		// A month without data gives zero counts and averages, with day 1 as both best and worst
		// day.
		assertEquals(String.format(app.getString(R.string.sportAnalyse), 0, 0, 0, 0, 1, 0, 1, 0), analysis());
	}
}
