/*
 * Robolectric tests for the GPS tab. After login they open the tab, take the map from the MapView,
 * and check markers, map centre and zoom, the marker popup, the history dialog, the locate
 * button's 300-second limit with its later notification, and the fallbacks with no fixes or an
 * unreachable map service. Expected points and times are rebuilt from app.newlyData.gpsData.
 */
package com.galsanix.lovebama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.galsanix.lovebama.activity.GPSActivity;
import com.galsanix.lovebama.activity.MainActivity;
import com.galsanix.lovebama.map.XatApplication;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WatchServer;

@RunWith(RobolectricTestRunner.class)
public class GPSTest {

	@Rule
	public Host host = new Host();

	private XatApplication app;
	private MainActivity main;
	private GPSActivity gps;
	private BaiduMap map;

	@Before
	public void setUp() {
		Host.server();
		app = Host.app();
	}

	private void open() {
		main = (MainActivity) host.login("demo", "123456");
		gps = (GPSActivity) Host.tab(main, R.id.btnGps);
		map = ((MapView) gps.findViewById(R.id.bmapsView)).getMap();
	}

	/**
	 * Works like open, but waits until the map has at least one marker.
	 */
	private void openWithFixes() {
		open();
		Host.waitUntil(() -> !map.getMarkers().isEmpty());
	}

	private Map<String, String> fix(int index) {
		return app.newlyData.gpsData.get(index);
	}

	/** The fix's receive time plus the hours, as the app formats it. */
	private static String time(Map<String, String> fix, int hours, String pattern) throws Exception {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(fix.get("receivetime")));
		calendar.add(Calendar.HOUR, hours);
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	private static void assertAt(LatLng point, double lat, double lon) {
		assertEquals(lat, point.latitude, 1e-9);
		assertEquals(lon, point.longitude, 1e-9);
	}

	/**
	 * popupText is a private field of GPSActivity read through reflection, so these checks depend
	 * on that field name.
	 */
	private String popup() throws Exception {
		Field text = GPSActivity.class.getDeclaredField("popupText");
		text.setAccessible(true);
		return ((TextView) text.get(gps)).getText().toString();
	}

	@Test
	public void theNewestFixIsMarkedAtItsCorrectedPointAndItsPopupShowsAddressAndTime() throws Exception {
		openWithFixes();

		List<Marker> markers = map.getMarkers();
		// Only one marker is expected, even though gpsData can hold more fixes.
		assertEquals(1, markers.size());
		// the stand-in map service applies no offset: the corrected point is the source point
		double lat = Double.parseDouble(fix(0).get("srcLatitude"));
		double lon = Double.parseDouble(fix(0).get("srcLongitude"));
		assertAt(markers.get(0).getPosition(), lat, lon);
		MapStatus status = map.getMapStatus();
		assertAt(status.target, lat, lon);
		assertEquals(15, status.zoom, 0);

		map.performMarkerClick(markers.get(0));
		Host.waitUntil(() -> map.getInfoWindow() != null);
		assertAt(map.getInfoWindow().getPosition(), lat, lon);
		// The popup must end with the receive time shifted by 8 hours. Since it is longer than the
		// 19 characters of yyyy-MM-dd HH:mm:ss, some text must come before the time.
		assertTrue(popup(), popup().endsWith(time(fix(0), 8, "yyyy-MM-dd HH:mm:ss")));
		assertTrue(popup(), popup().length() > 19);
	}

	@Test
	public void theMarkerPopupShowsItsTimeWhenTheTabLoadsTheFirstFixes() throws Exception {
		// The first store has no fixes at login, so the fix served afterwards must be loaded when
		// the tab opens.
		host.serve("\"gps\":[]");
		main = (MainActivity) host.login("demo", "123456");
		// This is one fix with minutesAgo 5 and timezone 8, and its lat/lon differ from its source
		// pair by 0.01.
		host.serve("\"gps\":[{\"minutesAgo\":5,\"lon\":114.26,\"lat\":30.57,\"srcLon\":114.25,\"srcLat\":30.56,\"timezone\":\"8\"}]");
		gps = (GPSActivity) Host.tab(main, R.id.btnGps);
		map = ((MapView) gps.findViewById(R.id.bmapsView)).getMap();
		Host.waitUntil(() -> !map.getMarkers().isEmpty());
		map.performMarkerClick(map.getMarkers().get(0));
		Host.waitUntil(() -> map.getInfoWindow() != null);
		assertTrue(popup(), popup().endsWith(time(fix(0), 8, "yyyy-MM-dd HH:mm:ss")));
	}

	/**
	 * Returns the latest AlertDialog after the history tap, or null when none was shown.
	 */
	private AlertDialog history() {
		gps.findViewById(R.id.btnHistory).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theHistoryListsEveryFixAndPickingOneMovesTheMarkerThere() throws Exception {
		openWithFixes();
		AlertDialog dialog = history();
		ListView list = dialog.getListView();
		assertEquals(app.newlyData.gpsData.size(), list.getAdapter().getCount());
		// Items are numbered from 1, so index 2 reads "3.", followed by the time plus 8 hours in
		// the yyyy年MM月dd日HH:mm:ss pattern.
		assertEquals("3.定位信息[" + time(fix(2), 8, "yyyy年MM月dd日HH:mm:ss") + "]", list.getAdapter().getItem(2));

		// Picking an item replaces the marker rather than adding one, so one marker remains, now
		// at fix 2's source point.
		shadowOf(dialog).clickOnItem(2);
		Host.waitUntil(() -> map.getInfoWindow() != null);

		double lat = Double.parseDouble(fix(2).get("srcLatitude"));
		double lon = Double.parseDouble(fix(2).get("srcLongitude"));
		assertEquals(1, map.getMarkers().size());
		assertAt(map.getMarkers().get(0).getPosition(), lat, lon);
		assertAt(map.getMapStatus().target, lat, lon);
		assertAt(map.getInfoWindow().getPosition(), lat, lon);
		int timezone = Integer.parseInt(fix(2).get("timezone"));
		// This popup uses the fix's own timezone field as the hour shift.
		assertTrue(popup(), popup().endsWith(time(fix(2), timezone, "yyyy-MM-dd HH:mm:ss")));
	}

	@Test
	public void locatingAsksOnceIn300SecondsAndNotifiesFiveMinutesLater() throws Exception {
		WatchServer server = Host.server();
		openWithFixes();
		View locate = gps.findViewById(R.id.btnLocation);
		// Requests are counted from here on so that those sent during login are excluded.
		int before = server.requests().size();

		locate.performClick();
		Host.waitUntil(() -> app.getString(R.string.request_success).equals(Host.toastText(R.id.toastMessage)));
		// A tap a second later must be refused with the interval toast and must send nothing.
		Thread.sleep(1100);
		locate.performClick();
		assertEquals(app.getString(R.string.request_interval), Host.toastText(R.id.toasprogresstMessage));
		assertEquals(1, server.requests().subList(before, server.requests().size()).size());
		assertEquals("T14", server.requests().get(before));
		Host.waitUntil(() -> Host.day(0).equals(app.config.getLocateRequestTimes("demo")));

		// Notification id 101 is expected 300 seconds after the request.
		Notification notification = Host.notifiedAfter(300, 101);
		assertEquals(2130837543, notification.icon);
		assertEquals(R.drawable.ic_launcher, notification.icon);

		// Switching to the run tab first means that sending the notification's intent must bring
		// tab 5 back.
		Host.tab(main, R.id.btnRun);
		notification.contentIntent.send();
		Host.waitUntil(() -> MainActivity.tabHost.getCurrentTab() == 5);
		TabsTest.assertTab(main, 5);
	}

	@Test
	public void withoutFixesServerOrCorrectionTheMapFallsBack() throws Exception {
		// no fixes: the toast, the default point, and the history button says so
		host.serve("\"gps\":[]");
		open();
		Host.waitUntil(() -> app.getString(R.string.net_information).equals(ShadowToast.getTextOfLatestToast()));
		// With no fixes, the map centres on 30.5640, 114.2610.
		assertAt(map.getMapStatus().target, 30.5640, 114.2610);
		// No history dialog opens, and the latest toast is still the no-fix one.
		assertNull(history());
		assertEquals(app.getString(R.string.net_information), ShadowToast.getTextOfLatestToast());
		host.after();

		// a fix without coordinates is left out; the map service is down: the raw point, no marker
		host.serve("\"gps\":[{\"minutesAgo\":1,\"timezone\":\"8\"},"
				+ "{\"minutesAgo\":5,\"lon\":114.26,\"lat\":30.57,\"srcLon\":114.25,\"srcLat\":30.56,\"timezone\":\"8\"},"
				+ "{\"minutesAgo\":65,\"lon\":114.36,\"lat\":30.67,\"srcLon\":114.35,\"srcLat\":30.66,\"timezone\":\"7\"}]");
		// A server started on port 0 and stopped at once gives a URL that nothing answers.
		// Pointing lovebama.mapapi at it makes the map service calls fail.
		WatchServer down = WatchServer.start(0, new java.io.File("stubs/standin/store.json"));
		down.stop();
		System.setProperty("lovebama.mapapi", down.url());
		open();
		// With the service failing, the map centres on the fix's lat/lon, not its source pair, and
		// adds no marker.
		Host.waitUntil(() -> map.getMapStatus().target != null && map.getMapStatus().target.latitude == 30.57);
		assertEquals(0, map.getMarkers().size());
		assertAt(map.getMapStatus().target, 30.57, 114.26);
		AlertDialog dialog = history();
		// The list has two items for the three served fixes, and item 0 carries fix(1)'s time.
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		assertEquals("1.定位信息[" + time(fix(1), 8, "yyyy年MM月dd日HH:mm:ss") + "]", dialog.getListView().getAdapter().getItem(0));
		shadowOf(dialog).clickOnItem(1);
		Host.waitUntil(() -> map.getInfoWindow() != null);
		// Picking the second item marks fix(2) at its source point and shows its time shifted by
		// its timezone of 7.
		assertAt(map.getMarkers().get(0).getPosition(), 30.66, 114.35);
		assertTrue(popup(), popup().endsWith(time(fix(2), 7, "yyyy-MM-dd HH:mm:ss")));
	}
}
