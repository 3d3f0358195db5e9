/*
 * Date helpers built on SimpleDateFormat with the default locale. trim drops every field a pattern
 * lacks by formatting and then parsing, and the public methods add days, reformat strings or count
 * the days in a month on top of it. Each call builds its own formatter. Parse failures fall back
 * to the input, or to 31, rather than throwing.
 */
package com.galsanix.lovebama.view;

import com.galsanix.lovebama.util.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串的换算，按给定格式截取日期
 */
public class DateConvert {

	/**
	 * 按格式截取后的当前时间，如 "yyyyMMdd" 得到今天零点
	 */
	public static Date getDate(String format) {
		return trim(new Date(), format);
	}

	/**
	 * 日期加减 num 天，结果按格式截取
	 */
	public static Date getDateAddNum(Date date, String format, int num) {
		return trim(CommonUtil.addDays(date, num), format);
	}

	/**
	 * 按格式表示的日期加减 num 天，无法解析时原样返回
	 */
	public static String getDateAddNum(String date, String format, int num) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		try {
			// The parsed date goes through the Date overload, which trims it again with the same
			// pattern before it is formatted.
			return sdf.format(getDateAddNum(sdf.parse(date), format, num));
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
	}

	/**
	 * 把日期字符串从一种格式换成另一种，无法解析时原样返回
	 */
	public static String DateStrConvert(String date, String fromFormat, String toFormat) {
		try {
			// Parsing is lenient by default, so an out-of-range day such as the 31st of February
			// rolls into March instead of failing.
			Date d = new SimpleDateFormat(fromFormat, Locale.getDefault()).parse(date);
			return new SimpleDateFormat(toFormat, Locale.getDefault()).format(d);
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
	}

	/**
	 * 该日期所在月份的天数，无法解析时按 31 天
	 */
	public static int getDayOfMonth(String date, String format) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(format, Locale.getDefault()).parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			return 31;
		}
		// The result depends on the parsed month and year; February of a leap year, such as 2016,
		// gives 29.
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * With "yyyyMMdd", 14:35 on a day comes back as 00:00 of that day. A pattern whose output
	 * cannot be parsed back returns the untrimmed date.
	 */
	private static Date trim(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		try {
			return sdf.parse(sdf.format(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
