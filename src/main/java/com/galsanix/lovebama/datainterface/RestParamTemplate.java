/*
 * Provides one shared instance, created on the first getInstance call and returned on every later
 * call. FirstLoad pushes a fixed daily schedule of sleep, getting-up, noon rest and exercise hours
 * into app.config through a RestParamInterface template. The hours live as final fields of the
 * inner template class, which passes them all in one initRestTemplate call.
 */
package com.galsanix.lovebama.datainterface;

import com.galsanix.lovebama.map.XatApplication;

/**
 * 初始化不同年龄段的作息时间的设置
 */
public class RestParamTemplate {

	public static RestParamTemplate restParam = null;
	public XatApplication application = null;

	public static RestParamTemplate getInstance() {
		if (restParam == null) {
			restParam = new RestParamTemplate();
		}
		return restParam;
	}

	/**
	 * 模板加载
	 * 
	 * @param app
	 */
	public void FirstLoad(XatApplication app) {
		// 默认加载年龄小于60的模板
		int age = app.config.getAge();
		RestParamInterface param = null;

		// 60周岁以下的模板
		param = new ParamBelowAndEqual60();
		// This writes the inner template's hours into app.config.
		param.initTemplate(app);
	}

	/**
	 * 60岁以下的加载模板类需要继承于模板接口RestParamInterface
	 * 
	 */
	public class ParamBelowAndEqual60 implements RestParamInterface {

		// 睡眠
		public final int SleepTimeStart = 23;
		/**
		 * Hours are hours of the day in 24-hour form. Sleep runs past midnight, so its end of 5 is
		 * smaller than its start of 23.
		 */
		public final int SleepTimeEnd = 5;
		// 起床
		public final int GetupTimeStart = 5;
		public final int GetupTimeEnd = 9;
		// 午休
		public final int RestTimeStart = 13;
		public final int RestTimeEnd = 14;
		// 晨练
		public final int MorningSportTimeStart = 6;
		public final int MorningSportTimeEnd = 7;
		// 夜练
		public final int AfternoonSportTimeStart = 19;
		public final int AfternoonSportTimeEnd = 21;

		@Override
		public void initTemplate(XatApplication app) {
			// The arguments go in start/end pairs in this fixed order, and swapping pairs would
			// store hours under the wrong activity.
			app.config.initRestTemplate(SleepTimeStart, SleepTimeEnd,
					GetupTimeStart, GetupTimeEnd, RestTimeStart, RestTimeEnd,
					MorningSportTimeStart, MorningSportTimeEnd,
					AfternoonSportTimeStart, AfternoonSportTimeEnd);
		}
	}

}
