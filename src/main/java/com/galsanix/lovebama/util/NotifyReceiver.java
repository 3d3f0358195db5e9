/*
 * On each broadcast, brings MainActivity forward as the launcher entry in a new or reset task. It
 * then reads the "notify" extra and moves MainActivity's static tabHost: "heartNotify" selects tab
 * 2 and "GPSNotify" selects tab 5. If the target tab is already showing, it first switches to tab
 * 0 and sets the menu to 0, so the final call really changes the tab.
 */
package com.galsanix.lovebama.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galsanix.lovebama.activity.MainActivity;
import com.galsanix.lovebama.map.XatApplication;

public class NotifyReceiver extends BroadcastReceiver {

    /**
     * Read again on each broadcast: a receiver may be constructed before the application is created.
     */
    private XatApplication application = XatApplication.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        application = XatApplication.getInstance();

        // The intent must carry extras. Without a "notify" entry the code is null, and tab
        // switching is skipped.
        String notifyCode = intent.getExtras().getString("notify");

        //启动应用程序的Intent
        Intent intentStart = new Intent(application, MainActivity.class);
        intentStart.addCategory(Intent.CATEGORY_LAUNCHER);

        // NEW_TASK is required because the receiver's context is not an activity.
        intentStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        context.startActivity(intentStart);

        // This runs right after startActivity, through static fields, so MainActivity's tabHost
        // must already exist.
        if (notifyCode != null) {
            if (notifyCode.equals("heartNotify")) {
                if (MainActivity.tabHost.getCurrentTab() == 2) {
                    MainActivity.SetCurrentMenu(0);
                    MainActivity.tabHost.setCurrentTab(0);
            }
                MainActivity.SetCurrentMenu(2);
                MainActivity.tabHost.setCurrentTab(2);
            } else if (notifyCode.equals("GPSNotify")) {
                if (MainActivity.tabHost.getCurrentTab() == 5) {
                    MainActivity.SetCurrentMenu(0);
                    MainActivity.tabHost.setCurrentTab(0);
            }
                MainActivity.SetCurrentMenu(5);
                MainActivity.tabHost.setCurrentTab(5);
            }
        }

    }

}
