/*
 * Robolectric tests for the heart rate tab. They serve pulse readings, open the tab, and check the
 * analysis sentence with its red count, the scale labels and the touch popup. They also check that
 * the scale widens while the analysis keeps only the newest 30, the measure button's 180-second
 * window and notification, paging by drag including growth of the load size from 300 to 600, and
 * the toasts for no data or no server.
 */
package com.galsanix.lovebama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galsanix.lovebama.activity.HeartActivity;
import com.galsanix.lovebama.activity.MainActivity;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.AppConfig;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.WatchServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeartTest {

	@Rule
	public Host host = new Host();

	private XatApplication app;
	private MainActivity main;

	@Before
	public void setUp() {
		Host.server();
		app = Host.app();
	}

	@After
	public void resetPaging() {
		// heartShowNumbers is static and the drag test raises it to 600, so it is put back after
		// each test.
		AppConfig.heartShowNumbers = 300;
	}

	/**
	 * Each pulse becomes one reading, newest first, with minutesAgo 1, 2, 3 and so on.
	 */
	private static String readings(int... pulses) {
		StringBuilder json = new StringBuilder("\"heart\":[");
		for (int i = 0; i < pulses.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"minutesAgo\":").append(i + 1).append(",\"pulse\":").append(pulses[i]).append('}');
		}
		return json.append(']').toString();
	}

	private HeartActivity open(String store) throws Exception {
		host.serve(store);
		main = (MainActivity) host.login("demo", "123456");
		return (HeartActivity) Host.tab(main, R.id.btnHeart);
	}

	@Test
	public void theAnalysisScaleAndChartFollowTheNewestReadings() throws Exception {
		HeartActivity heart = open(readings(70, 50, 120, 80, 60));

		String analysis = app.getString(R.string.txt_heart_analysis);
		// Of the five readings, 2 are flagged, which gives 40%; the highest is 120 and the lowest
		// 50.
		assertEquals(String.format(analysis, 5, 2, "40%", 120, 50), Host.text(heart, R.id.tv_heart_analyse));
		Spanned styled = (Spanned) ((TextView) heart.findViewById(R.id.tv_heart_analyse)).getText();
		ForegroundColorSpan red = styled.getSpans(0, styled.length(), ForegroundColorSpan.class)[0];
		assertEquals("2次", styled.subSequence(styled.getSpanStart(red), styled.getSpanEnd(red)).toString());
		// Here the labels run from 120 down to 60 in steps of 20.
		assertEquals("120", Host.text(heart, R.id.heart_scale1_tv));
		assertEquals("100", Host.text(heart, R.id.heart_scale2_tv));
		assertEquals("80", Host.text(heart, R.id.heart_scale3_tv));
		assertEquals("60", Host.text(heart, R.id.heart_scale4_tv));

		View chart = heart.findViewById(R.id.xdvale);
		assertEquals(0, Host.popupPixels(chart));
		Host.touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() - 4, chart.getHeight() / 2);
		assertTrue(Host.popupPixels(chart) > 0);
		Host.touch(chart, MotionEvent.ACTION_UP, chart.getWidth() - 4, chart.getHeight() / 2);

		// readings beyond 40..120 widen the scale; only the newest 30 are analysed
		int[] pulses = new int[35];
		java.util.Arrays.fill(pulses, 75);
		pulses[0] = 150;
		pulses[1] = 30;
		pulses[34] = 20;
		host.serve(readings(pulses));
		Host.reopen(main, R.id.btnHeart);
		Host.waitUntil(() -> Host.text(heart, R.id.heart_scale1_tv).equals("150"));
		// Only the newest 30 readings are analysed: 150 and 30 are the 2 flagged, and 2 of 30
		// prints as 6.67%.
		assertEquals(String.format(analysis, 30, 2, "6.67%", 150, 30), Host.text(heart, R.id.tv_heart_analyse));
		// The 35th reading, 20, lies outside the analysis but still sets the bottom of the scale.
		// The span is therefore 150 − 20 = 130, and the labels are 20 + 390/4 = 117 and 20 + 130/4
		// = 52.
		assertEquals(String.valueOf(20 + 3 * 130 / 4), Host.text(heart, R.id.heart_scale2_tv));
		assertEquals(String.valueOf(20 + 130 / 4), Host.text(heart, R.id.heart_scale4_tv));
	}

	@Test
	public void aTapOnFewerReadingsThanFitLeavesThemShown() throws Exception {
		// Three readings do not fill the chart, and a second press after a full tap must still
		// draw the popup.
		View chart = open(readings(70, 71, 72)).findViewById(R.id.xdvale);
		Host.touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() - 4, chart.getHeight() / 2);
		Host.touch(chart, MotionEvent.ACTION_UP, chart.getWidth() - 4, chart.getHeight() / 2);
		Host.touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() - 4, chart.getHeight() / 2);
		assertTrue(Host.popupPixels(chart) > 0);
	}

	@Test
	public void measuringAsksOnceIn180SecondsAndNotifiesTwoMinutesLater() throws Exception {
		WatchServer server = Host.server();
		main = (MainActivity) host.login("demo", "123456");
		HeartActivity heart = (HeartActivity) Host.tab(main, R.id.btnHeart);
		View measure = heart.findViewById(R.id.heartmeasure_bt);
		// T13 requests are counted before and after, so requests sent during login are excluded.
		int before = count(server.requests(), "T13");

		measure.performClick();
		Host.waitUntil(() -> app.getString(R.string.heartSuccessMessage).equals(Host.toastText(R.id.message)));
		Thread.sleep(1100);
		measure.performClick();
		assertEquals(app.getString(R.string.heartTimeMessage), Host.toastText(R.id.message));
		// a request more than 180 s ago opens the window again, and the one sent then closes it
		Field last = HeartActivity.class.getDeclaredField("measureTime");
		last.setAccessible(true);
		// Setting the private measureTime 200 s back reopens the 180 s window. The next tap then
		// sends a request and the tap after it is refused, making two T13 requests in all.
		last.set(heart, new Date(System.currentTimeMillis() - 200000));
		// Clearing the toasts means an earlier success toast cannot satisfy the wait below.
		ShadowToast.reset();
		measure.performClick();
		Host.waitUntil(() -> app.getString(R.string.heartSuccessMessage).equals(Host.toastText(R.id.message)));
		Thread.sleep(1100);
		measure.performClick();
		assertEquals(app.getString(R.string.heartTimeMessage), Host.toastText(R.id.message));
		assertEquals(before + 2, count(server.requests(), "T13"));
		Host.waitUntil(() -> Host.day(0).equals(app.config.getHeartRequestTimes("demo")));

		// Notification id 100 is expected 120 seconds after the request.
		Notification notification = Host.notifiedAfter(120, 100);
		assertEquals("获取到新的心率信息", notification.tickerText.toString());

		Host.tab(main, R.id.btnRun);
		notification.contentIntent.send();
		Host.waitUntil(() -> MainActivity.tabHost.getCurrentTab() == 2);
		TabsTest.assertTab(main, 2);
	}

	/**
	 * Counts the requests that equal type exactly.
	 */
	private static int count(List<String> requests, String type) {
		int n = 0;
		for (String request : requests) {
			if (request.equals(type)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void draggingPagesToOlderAndNewerReadings() throws Exception {
		HeartActivity heart = open(readings(70, 71, 72, 73, 74));
		WatchServer server = host.serve(readings(70, 71, 72, 73, 74));
		View chart = heart.findViewById(R.id.xdvale);

		Host.drag(chart, 20, 50, 200); // past the oldest of 5 readings: all are shown
		Host.waitUntil(() -> ShadowToast.showedToast("已是全部数据！"));
		Host.drag(chart, 220, 50, -200); // past the newest: reload
		Host.waitUntil(() -> server.requests().contains("T11"));

		// Serves as many readings as the current load size, 300 after the reset, so that a full
		// page is available.
		int[] many = new int[AppConfig.heartShowNumbers];
		java.util.Arrays.fill(many, 75);
		WatchServer full = host.serve(readings(many));
		Host.reopen(main, R.id.btnHeart);
		Host.waitUntil(() -> full.requests().contains("T11"));
		Host.waitUntil(() -> app.newlyData.heartData.size() == 300);
		// Drags toward older readings until the load size changes, at most 30 times. Past the end
		// of a full page the size must double to 600, and a second T11 request must follow.
		for (int i = 0; i < 30 && AppConfig.heartShowNumbers == 300; i++) {
			Host.drag(chart, 20, 50, 250);
			Host.waitUntil(() -> true);
		}
		assertEquals(600, AppConfig.heartShowNumbers.intValue());
		Host.waitUntil(() -> count(full.requests(), "T11") == 2);
	}

	@Test
	public void noDataAndNoServerShowTheirToasts() throws Exception {
		// A store with no heart list must give the no-data toast.
		HeartActivity heart = open("\"days\":[]");
		Host.waitUntil(() -> app.getString(R.string.txt_nodata_exception).equals(ShadowToast.getTextOfLatestToast()));

		// Stopping the server makes the reload fail; the network toast must show while the
		// activity keeps running.
		host.serve("\"heart\":[]").stop();
		Host.reopen(main, R.id.btnHeart);
		Host.waitUntil(() -> app.getString(R.string.txt_netstatus_exception).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(heart.isFinishing());
	}
}
