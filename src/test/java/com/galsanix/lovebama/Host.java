package com.galsanix.lovebama;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanix.lovebama.activity.LoginActivity;
import com.galsanix.lovebama.activity.MainActivity;
import com.galsanix.lovebama.map.XatApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WatchServer;

/**
 * Test helper: the stand-in server, the app's activities started the way Android starts them
 * (one after another from the intents they send), and waiting for the app's worker threads.
 * Use as a JUnit @Rule: activities started through it are destroyed after each test.
 */
public class Host extends ExternalResource {

	private static WatchServer server;
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	private WatchServer own;

	/** The stand-in server with stubs/standin/store.json, started once; the app is pointed at it. */
	public static synchronized WatchServer server() {
		if (server == null) {
			try {
				server = WatchServer.start(0, new File("stubs/standin/store.json"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// each Robolectric sandbox has its own copy of this class, but one set of system properties
		System.setProperty("lovebama.server", server.url());
		System.setProperty("lovebama.mapapi", server.url());
		server.setStatus(200);
		return server;
	}

	/**
	 * A stand-in server of the test's own, whose store is the demo account plus the given lists
	 * (JSON members such as "heart":[...]); the app is pointed at it until the test ends.
	 */
	public WatchServer serve(String lists) throws IOException {
		File file = File.createTempFile("store", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), ("{\"account\":\"demo\",\"password\":\"123456\",\"accountid\":\"7\","
				+ "\"withservice\":\"1\",\"sim\":\"1\",\"age\":\"70\",\"cardno\":\"9\"," + lists + "}")
				.getBytes(StandardCharsets.UTF_8));
		if (own != null) {
			own.stop();
		}
		own = WatchServer.start(0, file);
		System.setProperty("lovebama.server", own.url());
		System.setProperty("lovebama.mapapi", own.url());
		return own;
	}

	/** "#yyyyMMdd" of the day that many days ago, as the app records request days. */
	public static String day(int daysAgo) {
		return "#" + new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	public static XatApplication app() {
		return (XatApplication) RuntimeEnvironment.getApplication();
	}

	public <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** The launcher activity, from the manifest's launch intent, as the home screen starts it. */
	public LoginActivity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(LoginActivity.class, intent);
	}

	/** Starts the activity that the app asked for last; fails when it asked for none. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T follow() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		try {
			return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Types the account into the login screen, presses login and follows the app to the screen it ends on. */
	public Activity login(String user, String password) {
		LoginActivity login = launch();
		((EditText) login.findViewById(R.id.txtUsername)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		follow(); // LoadingActivity
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return follow();
	}

	/** Runs the main looper until the condition holds (worker threads post to it), at most 10 s. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Clicks the bottom button of a tab and returns that tab's activity. */
	public static Activity tab(MainActivity main, int button) {
		main.findViewById(button).performClick();
		waitUntil(() -> true);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Back to a tab from another one, which resumes it. */
	public static Activity reopen(MainActivity main, int button) {
		tab(main, R.id.btnRun);
		return tab(main, button);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast that shows a view of the app's own, from its TextView id. */
	public static String toastText(int id) {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null || toast.getView() == null ? null
				: ((TextView) toast.getView().findViewById(id)).getText().toString();
	}

	/**
	 * Lets the given seconds pass and returns the notification then posted under id, checking
	 * that it was not posted a second earlier.
	 */
	public static Notification notifiedAfter(int seconds, int id) {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds - 1));
		if (shadowOf(manager).size() != 0) {
			throw new AssertionError("notified before " + seconds + " s");
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(manager).getNotification(id);
	}

	/** Waits for a load on the app's pool to close its loading dialog, and the 300 ms after which the next fling is taken. */
	public static void loaded() {
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** A slow server: the app's pool gets one thread, which waits until the returned latch is counted down. */
	public static CountDownLatch slowServer() {
		CountDownLatch held = new CountDownLatch(1);
		app().mainCachedThreadPool = Executors.newSingleThreadExecutor();
		app().mainCachedThreadPool.submit(() -> held.await(10, TimeUnit.SECONDS));
		return held;
	}

	/** A horizontal fling of dx pixels, as the screen's gesture detector reports it. */
	public static void fling(GestureDetector.OnGestureListener screen, float dx) {
		long now = System.currentTimeMillis();
		screen.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0),
				MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300 + dx, 100, 0), dx * 10, 0);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the next fling is taken after 300 ms
	}

	/** How many pixels of the charts' popup colour the view draws (needs native graphics). */
	public static int popupPixels(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == 0xffff334a) {
					count++;
				}
			}
		}
		return count;
	}

	/** One touch event at x, y, as the view receives it. */
	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger put down at x, y, moved dx to the side and lifted. */
	public static void drag(View view, float x, float y, float dx) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y);
		touch(view, MotionEvent.ACTION_MOVE, x + dx, y);
		touch(view, MotionEvent.ACTION_UP, x + dx, y);
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}

	@Override
	protected void after() {
		Collections.reverse(started);
		for (ActivityController<?> controller : started) {
			try {
				controller.pause().stop();
			} catch (RuntimeException e) {
				// already paused or stopped by the app itself
			}
			controller.destroy();
		}
		started.clear();
		if (own != null) {
			own.stop();
			server();
		}
	}
}
