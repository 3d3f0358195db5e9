/*
 * Checks that the login screen's user-name field shows the saved user name: it puts "demo" under
 * UserName in the application config, launches LoginActivity through the host rule, and reads the
 * text of txtUsername.
 */
package com.galsanix.lovebama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.EditText;

import com.galsanix.lovebama.activity.LoginActivity;
import com.galsanix.lovebama.map.XatApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public Host host = new Host();

	@Test
	public void theLauncherShowsTheSavedUserName() {
		XatApplication app = Host.app();
		assertSame(app, XatApplication.getInstance());
		app.config.saveConfig("UserName", "demo");

		LoginActivity login = host.launch();

		assertEquals("demo", ((EditText) login.findViewById(R.id.txtUsername)).getText().toString());
	}
}
