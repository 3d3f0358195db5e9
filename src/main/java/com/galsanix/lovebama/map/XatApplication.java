/*
 * Starts the app's process-wide services when the Android application is created. onCreate
 * initializes the Baidu map SDK and stores this object as the singleton. It then gives a new
 * AppConfig the private "xatPreference" preferences and starts a thread that calls
 * CommonUtil.getAppTrafficList every 10 seconds. getInstance returns null until onCreate has run.
 * exit finishes every activity registered through addActivity and then ends the process.
 */
package com.galsanix.lovebama.map;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.baidu.mapapi.SDKInitializer;
import com.galsanix.lovebama.datainterface.NewlyData;
import com.galsanix.lovebama.util.AppConfig;
import com.galsanix.lovebama.util.CommonUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XatApplication extends Application {

    private static XatApplication mInstance = null;
    public boolean m_bKeyRight = true;
    public AppConfig config;
    public List<Activity> activityList = new LinkedList<Activity>();
    public ExecutorService mainCachedThreadPool = Executors.newCachedThreadPool();
    public boolean isOffLineMode = false;

    public NewlyData newlyData;

    @Override
    public void onCreate() {
        super.onCreate();

        CommonUtil
                .getAppTrafficList("程序启动：");

        // 初始化百度地图API
        SDKInitializer.initialize(getApplicationContext());
        // Set before the config is built, so anything reached through getInstance afterwards sees
        // this object.
        mInstance = this;
        newlyData = new NewlyData();
        SharedPreferences preferences = getSharedPreferences(
                "xatPreference", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 初始化配置信息类
        config = new AppConfig();
        // Must run before any AppConfig read or save, because both go through the preferences and
        // editor passed here.
        config.initConfig(preferences, editor);

        Thread thread = new Thread(new MyThread());
        thread.start();

    }

    public static XatApplication getInstance() {
        return mInstance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }

    // 每10秒统计一次流量
    public class MyThread implements Runnable {

        @Override
        public void run() {
            while (true) {
                try {
                    // Sleeping first puts the first timed call 10 seconds after the startup call
                    // in onCreate.
                    Thread.sleep(10000);
                    CommonUtil.getAppTrafficList("定时流量统计：");

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

}
