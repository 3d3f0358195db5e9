/*
 * Wraps SharedPreferences with typed read and save helpers, so settings can be read and changed
 * without being constants. Each getter reads one key and falls back to the matching field when the
 * key was never stored. initConfig must come first, since the preferences and editor start as
 * null. Per-user values add a fixed suffix to a caller key. Every save commits at once.
 */
package com.galsanix.lovebama.util;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * 配置信息管理。提供一些访问和修改软件配置信息的方法，它们作为APP的成员一般在程序中不能成为常量。
 */
public class AppConfig {

    /**
     * Static, so initConfig on any instance replaces it for all of them. The editor is per
     * instance, so an instance that never had initConfig called can read once another has been set
     * up, but it cannot save.
     */
    private static SharedPreferences preferences = null;
    SharedPreferences.Editor editor = null;

    /**
     * Both default to false, so the login getters return false until the keys are stored.
     */
    private boolean isRemember,autoLogin=false;
    private Integer autoLoginDays=15;
    /**
     * users, username and password start as null, so their getters return null when nothing is
     * stored.
     */
    private String users,username,password,autoLoginSetDate="2013-01-01";
    private Boolean heartAutoRefresh=false,bloodpressureAutoRefresh=false;
    private Integer heartAutoRefreshSeconds=300,heartLowLimit = 55, heartHighLimit = 100,
            bloodpressureAutoRefreshSeconds=300,bloodPressureLowMinLimit = 60, bloodPressureLowMaxLimit = 90,
            bloodPressureHighMinLimit = 90, bloodPressureHighMaxLimit = 140,pulseShowNumbers = 50,
			gpsShowNumbers = 10,movingTargetLow=5000,movingTargetHigh=10000,age = 40,withService = 100;
    /**
     * Public static and mutable, so changing these changes the fallback used by
     * getHeartShowNumbers and getBloodPressureShowNumbers.
     */
    public static Integer heartShowNumbers=300, bloodPressureShowNumbers=300;//历史数据中取这么多点显示
    /**
     * These hours are fallbacks only. A value stored under the matching key, such as
     * "SleepTimeStart", wins over 23.
     */
    private Integer sleepTimeStart=23,sleepTimeEnd=5,getupTimeStart=6,getupTimeEnd=9,
            restTimeStart=13,restTimeEnd=14,morningSportTimeStart=6,morningSportTimeEnd=7,
            afternoonSportTimeStart=19,afternoonSportTimeEnd=21;//这是默认值

    /**
     * The caller key is used as a prefix, so key "u1" reads "u1LoginTimes". It returns "" when
     * that key is unset.
     */
    public String getLoginTimes(String key) {
        return readConfig(key + "LoginTimes", "");
    }

    public void setLoginTimes(String key, String value) {
        saveConfig(key + "LoginTimes", value);
    }

    public String getHeartRequestTimes(String key) {
        return readConfig(key + "HeartRequestTimes", "");
    }

    public void setHeartRequestTimes(String key, String value) {
        saveConfig(key + "HeartRequestTimes", value);
    }

    public String getLocateRequestTimes(String key) {
        return readConfig(key + "LocateRequestTimes", "");
    }

    public void setLocateRequestTimes(String key, String value) {
        saveConfig(key + "LocateRequestTimes", value);
    }

    /**
     * Same prefix scheme as the counters above, defaulting to false.
     */
    public boolean getIsSetted(String key) {
        return readConfig(key + "IsSetted", false);
    }
    public void setIsSetted(String key, boolean value) {
        saveConfig(key + "IsSetted", value);
    }

    public boolean getAutoLogin() {
        return readConfig("AutoLogin", autoLogin);
    }
    /**
     * The Integer field is unboxed to select the int overload, and the result is boxed again. A
     * value stored under this key with another type makes getInt throw ClassCastException.
     */
    public Integer getAutoLoginDays() {
        return readConfig("AutoLoginDays", autoLoginDays);
    }
    public String getAutoLoginSetDate() {
        return readConfig("AutoLoginSetDate", autoLoginSetDate);
    }
	
	public Integer getGPSShowNumbers() {
        return readConfig("GPSShowNumbers", gpsShowNumbers);
    }

    public Integer getMovingTargetLow() {
        return readConfig("MovingTargetLow", movingTargetLow);
    }
    public Integer getMovingTargetHigh() {
        return readConfig("MovingTargetHigh", movingTargetHigh);
    }

    public Integer getSleepTimeStart() { return readConfig("SleepTimeStart", sleepTimeStart); }
    public Integer getSleepTimeEnd() {
        return readConfig("SleepTimeEnd", sleepTimeEnd);
    }
    public Integer getGetupTimeStart() { return readConfig("GetupTimeStart", getupTimeStart); }
    public Integer getGetupTimeEnd() {
        return readConfig("GetupTimeEnd", getupTimeEnd);
    }
    public Integer getRestTimeStart() { return readConfig("RestTimeStart", restTimeStart); }
    public Integer getRestTimeEnd() {
        return readConfig("RestTimeEnd", restTimeEnd);
    }
    public Integer getMorningSportTimeStart() { return readConfig("MorningSportTimeStart", morningSportTimeStart); }
    public Integer getMorningSportTimeEnd() {
        return readConfig("MorningSportTimeEnd", morningSportTimeEnd);
    }
    public Integer getAfternoonSportTimeStart() { return readConfig("AfternoonSportTimeStart", afternoonSportTimeStart); }
    public Integer getAfternoonSportTimeEnd() {
        return readConfig("AfternoonSportTimeEnd", afternoonSportTimeEnd);
    }

    public Integer getHeartLowLimit() {
        return readConfig("HeartLowLimit", heartLowLimit);
    }
    public Integer getHeartHighLimit() {
        return readConfig("HeartHighLimit", heartHighLimit);
    }

    public boolean getIsRemember() {
        return readConfig("IsRemember", isRemember);
    }
    public String getUsers() {
        return readConfig("LoginUsers", users);
    }
    public String getUserName() {
        return readConfig("UserName", username);
    }
    public String getPassword() {
        return readConfig("Password", password);
    }
	public Integer getAge() {
        return readConfig("Age", age);
    }
    public Integer getHeartShowNumbers() {
        return readConfig("HeartShowNumbers", heartShowNumbers);
    }
    public Integer getBloodPressureLowMinLimit() {
        return readConfig("BloodPressureLowMinLimit", bloodPressureLowMinLimit);
    }
    public Integer getBloodPressureLowMaxLimit() {
        return readConfig("BloodPressureLowMaxLimit", bloodPressureLowMaxLimit);
    }
    public Integer getBloodPressureHighMinLimit() {
        return readConfig("BloodPressureHighMinLimit", bloodPressureHighMinLimit);
    }
    public Integer getBloodPressureHighMaxLimit() {
        return readConfig("BloodPressureHighMaxLimit", bloodPressureHighMaxLimit);
    }
    public Integer getBloodPressureShowNumbers()  { return readConfig("BloodPressureShowNumbers", bloodPressureShowNumbers); }

    public AppConfig(){}

    public void initConfig(SharedPreferences mPreference, SharedPreferences.Editor mEditor) {
        this.preferences = mPreference;
        this.editor = mEditor;
    }

    /**
     * Replaces only the in-memory fallbacks. Nothing is written to preferences, so stored hours
     * still take precedence.
     */
    public void initRestTemplate(int mSleepTimeStart, int mSleepTimeEnd, int mGetupTimeStart,
            int mGetupTimeEnd,int mRestTimeStart, int mRestTimeEnd, int mMorningSportTimeStart,
            int mMorningSportTimeEnd, int mAfternoonSportTimeStart, int mAfternoonSportTimeEnd) {
        this.sleepTimeStart=mSleepTimeStart;
        this.sleepTimeEnd=mSleepTimeEnd;
        this.getupTimeStart=mGetupTimeStart;
        this.getupTimeEnd=mGetupTimeEnd;
        this.restTimeStart=mRestTimeStart;
        this.restTimeEnd=mRestTimeEnd;
        this.morningSportTimeStart=mMorningSportTimeStart;
        this.morningSportTimeEnd=mMorningSportTimeEnd;
        this.afternoonSportTimeStart=mAfternoonSportTimeStart;
        this.afternoonSportTimeEnd=mAfternoonSportTimeEnd;
    }

    /**
     * Each put is followed by a synchronous commit, which blocks the calling thread until the
     * write finishes.
     */
    public void saveConfig(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void saveConfig(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void saveConfig(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public String readConfig(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean readConfig(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int readConfig(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Adds the name to the stored "LoginUsers" list. For example, "a,b" plus "c" gives "a,b,c",
     * while adding "b" again changes nothing.
     */
    public void addUser(String UserName) {
        // Reads the stored list first, so a stale field value never overwrites what is saved.
        this.users = getUsers();

        // A missing or empty stored list makes the new name the whole list.
        if (this.users != null && this.users.length() > 0){
            // The match is exact and case-sensitive against the comma-split parts, so "B" is added
            // even when "b" is present.
            List<String> aryUsers = Arrays.asList(this.users.split(","));

            if (!aryUsers.contains(UserName))
                this.users += "," + UserName;
        }
        else
            this.users = UserName;

        saveConfig("LoginUsers", this.users);
    }


}
