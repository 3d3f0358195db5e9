/*
 * Holds shared static date formatters and two lists of drawable ids for navigator buttons. Every
 * formatter uses the default locale, and the patterns range from compact digit strings to dash and
 * Chinese-character forms. The static blocks fill both lists when the class loads, in a matching
 * order: index i in NavigatorButton is the normal image, and the same index in
 * NavigatorButtonPress is its pressed image.
 */
package com.galsanix.lovebama.util;

import com.galsanix.lovebama.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//定义全局变量
public class DataDefine {
	/**
	 * Gives 14 zero-padded digits, year through second, with no separators.
	 */
	public static SimpleDateFormat fullDateFormatter = new SimpleDateFormat(
			"yyyyMMddHHmmss", Locale.getDefault());
	public static SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"yyyyMMdd", Locale.getDefault());

	/**
	 * Year and month with the Chinese characters for year and month after them.
	 */
	public static SimpleDateFormat monthFormatter = new SimpleDateFormat(
			"yyyy年MM月", Locale.getDefault());
	public static SimpleDateFormat dateFormatter2 = new SimpleDateFormat(
			"yyyy年MM月dd日", Locale.getDefault());
	public static SimpleDateFormat monthTogFormatter = new SimpleDateFormat(
			"yyyyMM", Locale.getDefault());

	public static SimpleDateFormat standardFormatter = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());

    public static SimpleDateFormat timeFormatter = new SimpleDateFormat(
            "HH:mm:ss", Locale.getDefault());

	/**
	 * Single-letter fields drop zero padding, so month 3 and day 5 print as "3" and "5". Parsing
	 * accepts one or two digits.
	 */
	public static SimpleDateFormat shortFormatter = new SimpleDateFormat(
			"yyyy-M-d", Locale.getDefault());

	public static SimpleDateFormat standardFullFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Built in the static block below; it stays null only if read before class initialization
     * finishes.
     */
    public static List<Integer> NavigatorButton = null;

    static {
        NavigatorButton = new ArrayList<Integer>();

        NavigatorButton.add(R.drawable.cal_btn_today_normal);
        NavigatorButton.add(R.drawable.cal_btn_month_normal);
        // At index 2, paired with button_g_trigger in the pressed list, not with a "press" image.
        NavigatorButton.add(R.drawable.button_g_normal);
        NavigatorButton.add(R.drawable.cal_btn_prev_normal);
        NavigatorButton.add(R.drawable.cal_btn_next_normal);
        NavigatorButton.add(R.drawable.cal_btn_left_normal);
        NavigatorButton.add(R.drawable.cal_btn_right_normal);
    }

    public static List<Integer> NavigatorButtonPress = null;

    static {
        // Seven entries, added in the same order as NavigatorButton so the indices line up.
        NavigatorButtonPress = new ArrayList<Integer>();

        NavigatorButtonPress.add(R.drawable.cal_btn_today_press);
        NavigatorButtonPress.add(R.drawable.cal_btn_month_press);
        NavigatorButtonPress.add(R.drawable.button_g_trigger);
        NavigatorButtonPress.add(R.drawable.cal_btn_prev_press);
        NavigatorButtonPress.add(R.drawable.cal_btn_next_press);
        NavigatorButtonPress.add(R.drawable.cal_btn_left_press);
        NavigatorButtonPress.add(R.drawable.cal_btn_right_press);
    }

}
