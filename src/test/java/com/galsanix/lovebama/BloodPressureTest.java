/*
 * Robolectric tests for the blood pressure tab. Each test hands host.serve a JSON store, logs in,
 * and opens the tab. They then check the analysis sentence and its red span, the four scale
 * labels, the touch popup, paging by drag, the reload dialog after another chart screen has
 * closed, and the toasts for no data or no server. Native graphics mode makes views draw real
 * pixels.
 */
package com.galsanix.lovebama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galsanix.lovebama.activity.BloodPressureActivity;
import com.galsanix.lovebama.activity.MainActivity;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WatchServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BloodPressureTest {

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
		// The paging size is static, so a value changed by paging would otherwise carry into later
		// tests.
		AppConfig.bloodPressureShowNumbers = 300;
	}

	/** Readings as systolic, diastolic pairs, newest first. */
	private static String readings(int... values) {
		// Values are read in pairs, and pair k gets minutesAgo 2k+1: readings(120, 80, 200, 70)
		// gives {minutesAgo 1, 120/80} then {minutesAgo 3, 200/70}. An odd count of values throws
		// ArrayIndexOutOfBoundsException.
		StringBuilder json = new StringBuilder("\"bloodPressure\":[");
		for (int i = 0; i < values.length; i += 2) {
			json.append(i == 0 ? "" : ",").append("{\"minutesAgo\":").append(i + 1).append(",\"iSbp\":")
					.append(values[i]).append(",\"iDbp\":").append(values[i + 1]).append('}');
		}
		return json.append(']').toString();
	}

	/**
	 * The store is served before login, and main is kept for later reopen calls.
	 */
	private BloodPressureActivity open(String store) throws Exception {
		host.serve(store);
		main = (MainActivity) host.login("demo", "123456");
		return (BloodPressureActivity) Host.tab(main, R.id.btnBloodPressure);
	}

	@Test
	public void theAnalysisScaleAndChartFollowTheNewestReadings() throws Exception {
		// a highest systolic value of 200 or less leaves the layout's scale as it is; all in range
		BloodPressureActivity pressure = open(readings(120, 80, 200, 70));
		String analysis = app.getString(R.string.bloodpressure_analyse);
		// The expected figures are 2 readings with 1 flagged (50%), lowest pair 90/60 and highest
		// pair 200/90. Neither 90/60 nor the diastolic 90 comes from a reading, so the expectation
		// keeps those values when no reading passes them.
		assertEquals(String.format(analysis, 2, 1, "50%", 90, 60, 200, 90), Host.text(pressure, R.id.BloodPressure_analyse_tv));
		assertEquals("200", Host.text(pressure, R.id.BloodPressure_scale1_tv));
		assertEquals("150", Host.text(pressure, R.id.BloodPressure_scale2_tv));

		host.serve(readings(120, 80, 210, 95, 85, 55, 130, 85));
		Host.reopen(main, R.id.btnBloodPressure);
		// The reopen finishes later, so the test waits for the new top label before reading the
		// rest.
		Host.waitUntil(() -> Host.text(pressure, R.id.BloodPressure_scale1_tv).equals("210"));
		// The readings 210/95 and 85/55 are the 2 flagged out of 4, which gives 50%; the lowest
		// pair is 85/55 and the highest 210/95.
		assertEquals(String.format(analysis, 4, 2, "50%", 85, 55, 210, 95), Host.text(pressure, R.id.BloodPressure_analyse_tv));
		Spanned styled = (Spanned) ((TextView) pressure.findViewById(R.id.BloodPressure_analyse_tv)).getText();
		// Only the first coloured span is checked, and it must cover exactly the flagged count
		// with its unit.
		ForegroundColorSpan red = styled.getSpans(0, styled.length(), ForegroundColorSpan.class)[0];
		assertEquals("2次", styled.subSequence(styled.getSpanStart(red), styled.getSpanEnd(red)).toString());
		// The labels are quarters of the highest systolic value 210, using integer division: 630/4
		// gives 157, 420/4 gives 105, and 210/4 gives 52.
		assertEquals("157", Host.text(pressure, R.id.BloodPressure_scale2_tv));
		assertEquals("105", Host.text(pressure, R.id.BloodPressure_scale3_tv));
		assertEquals("52", Host.text(pressure, R.id.BloodPressure_scale4_tv));

		View chart = pressure.findViewById(R.id.BloodPressureView);
		// The chart shows no popup pixels before a touch. Pressing 4 px inside the right edge
		// makes it draw one, and the release ends the gesture.
		assertEquals(0, Host.popupPixels(chart));
		Host.touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() - 4, chart.getHeight() / 2);
		assertTrue(Host.popupPixels(chart) > 0);
		Host.touch(chart, MotionEvent.ACTION_UP, chart.getWidth() - 4, chart.getHeight() / 2);
	}

	@Test
	public void theLowestFiguresComeFromTheNewestThirtyReadings() throws Exception {
		// There are 31 pairs, all 120/80 except the oldest, whose diastolic is 50. The expected
		// count of 30, with 0 flagged and lowest 90/60, shows that this oldest reading is left
		// out.
		int[] values = new int[62];
		for (int i = 0; i < 62; i += 2) {
			values[i] = 120;
			values[i + 1] = i == 60 ? 50 : 80; // the 31st reading is not among the newest 30
		}
		BloodPressureActivity pressure = open(readings(values));
		assertEquals(String.format(app.getString(R.string.bloodpressure_analyse), 30, 0, "0%", 90, 60, 140, 90),
				Host.text(pressure, R.id.BloodPressure_analyse_tv));
	}

	@Test
	public void draggingPagesToOlderAndNewerReadings() throws Exception {
		BloodPressureActivity pressure = open(readings(120, 80, 121, 81));
		// The store is served again so that the reload from the second drag has data and its
		// request is recorded on this server.
		WatchServer server = host.serve(readings(120, 80, 121, 81));
		View chart = pressure.findViewById(R.id.BloodPressureView);

		Host.drag(chart, 20, 50, 200); // past the oldest: all are shown
		Host.waitUntil(() -> ShadowToast.showedToast("已是全部数据！"));
		Host.drag(chart, 220, 50, -200); // past the newest: reload
		Host.waitUntil(() -> server.requests().contains("T16"));
	}

	@Test
	public void aDraggedChartShowsItsOwnLoadDialogAfterAnotherChartScreenHasClosed() throws Exception {
		BloodPressureActivity first = open(readings(120, 80, 121, 81));
		// A second blood pressure screen is built and destroyed first. The reload dialog from
		// dragging the earlier screen must still sit on that earlier activity, which is checked
		// through the dialog's base context.
		Robolectric.buildActivity(BloodPressureActivity.class).setup().pause().stop().destroy();
		Host.drag(first.findViewById(R.id.BloodPressureView), 220, 50, -200); // past the newest: reload
		assertSame(first, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}

	@Test
	public void noDataAndNoServerShowTheirToasts() throws Exception {
		// A store with only an empty days list holds no blood pressure readings, so the no-data
		// toast is expected.
		open("\"days\":[]");
		Host.waitUntil(() -> app.getString(R.string.toast_nobloodpressuredata).equals(ShadowToast.getTextOfLatestToast()));

		// Stopping the returned server makes the reopen fail to load, which must show the network
		// toast.
		host.serve("\"days\":[]").stop();
		Host.reopen(main, R.id.btnBloodPressure);
		Host.waitUntil(() -> app.getString(R.string.toast_netdisconnected).equals(ShadowToast.getTextOfLatestToast()));
	}
}
