// Stand-in for the Umeng update SDK's UmengUpdateAgent, which can't be had here.
package com.umeng.update;

import android.content.Context;

/** Checks for app updates; the stand-in has no update server and never finds one. */
public class UmengUpdateAgent {

	private UmengUpdateAgent() {
	}

	/** Whether to check only on Wi-Fi: there is nothing to check either way. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** Checks nothing and reports no update. */
	public static void update(Context context) {
	}
}
