package com.galsanix.lovebama;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.WatchServer;

/**
 * The start (README): the host creates XatApplication and launches LoginActivity against the
 * stand-in server. With -Daccount=... -Dpassword=... it types them in and presses login. The
 * screen it ends on is written to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Rule
	public Host host = new Host();

	@Test
	public void start() throws Exception {
		WatchServer server = Host.server();
		System.out.println("stand-in server " + server.url() + ", demo account " + server.account()
				+ " / " + server.password());
		String account = System.getProperty("account");
		Activity screen = account == null ? host.launch()
				: host.login(account, System.getProperty("password", ""));
		Host.waitUntil(() -> true);
		System.out.println("screen: " + screen.getClass().getSimpleName() + " -> "
				+ Host.screenshot(screen, "start").getAbsolutePath());
		assertNotNull(screen.getWindow().getDecorView());
	}
}
