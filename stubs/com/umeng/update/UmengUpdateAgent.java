// Stand-in for the Umeng update SDK's UmengUpdateAgent, which can't be had here.
package com.umeng.update;

import android.content.Context;

/** Checks for app updates; the stand-in has no update server and never finds one. */
public class UmengUpdateAgent {

	private static boolean sUpdateOnlyWifi = true;

	private UmengUpdateAgent() {
	}

	/** Keeps whether updates should be checked only on Wi-Fi. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sUpdateOnlyWifi = onlyWifi;
	}

	/** The flag last given to setUpdateOnlyWifi; true before it is called. */
	public static boolean isUpdateOnlyWifi() {
		return sUpdateOnlyWifi;
	}

	/** Checks nothing and reports no update. */
	public static void update(Context context) {
	}
}
