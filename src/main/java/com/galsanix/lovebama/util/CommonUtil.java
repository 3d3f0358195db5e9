/*
 * Static helpers that log this app's traffic counters, shift a Date by hours or days through
 * Calendar, and hash a string to lowercase MD5 hex.
 */
package com.galsanix.lovebama.util;

import android.net.TrafficStats;
import android.os.Process;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

/**
 * 通用工具方法
 */
public class CommonUtil {

	/**
	 * 记录本程序到目前为止收发的流量，tag 说明统计的时机
	 */
	public static void getAppTrafficList(String tag) {
		// TrafficStats gives the totals for the whole uid since boot, and returns UNSUPPORTED (-1)
		// where the device does not track them; that value is then logged as is.
		int uid = Process.myUid();
		long rx = TrafficStats.getUidRxBytes(uid);
		long tx = TrafficStats.getUidTxBytes(uid);
		Logger.i("traffic", tag + "接收" + rx + "字节，发送" + tx + "字节");
	}

	public static Date addHours(Date date, int hours) {
		return add(date, Calendar.HOUR_OF_DAY, hours);
	}

	public static Date addDays(Date date, int days) {
		return add(date, Calendar.DATE, days);
	}

	/**
	 * Calendar.add carries overflow into larger fields in the default time zone, so adding 2 hours
	 * to 23:00 on the last day of a month gives 01:00 on the first of the next.
	 */
	private static Date add(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}

	/**
	 * 字符串的 MD5 值，32 位小写十六进制
	 */
	public static String md5(String str) {
		try {
			// The bytes are taken as UTF-8, and a null str throws NullPointerException here.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0..255, so -1 prints as ff; the 16
				// digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
