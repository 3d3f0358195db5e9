/*
 * Holds the latest parsed server data: each Load method asks WebServices for a reply string, hands
 * it to the matching DataDao parser and stores the list in a public field. Fields stay null until
 * loaded, and a failed or empty reply overwrites them with null. The boolean loaders report
 * whether any reply arrived, using received, except the work-and-rest loader, which reports
 * whether parsing produced a list. Every request sends the key and accountid that
 * WebServices.login fills in.
 */
package com.galsanix.lovebama.datainterface;

import android.content.Context;

import com.galsanix.lovebama.dao.DataDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

/*
 * 从webservice获取最新数据的封装类
 */
public class NewlyData {

	/**
	 * 实时指数数据
	 */
	public List<Map<String, String>> indexData;

	/**
	 * 从服务器获取心率数据
	 */
	public List<Map<String, String>> heartData;

	/**
	 * 从服务器获取日业/周业/月业运动数据
	 */
	public List<Map<String, String>> sportData;
	/**
	 * 从服务器获取包含月份日期的日业/周业/月业运动数据
	 */
	public List<Map<String, String>> sportDataMonth;

	/**
	 * Holds the calorie and step list read from the "carl" key of the monthly sport reply.
	 */
	public List<Map<String, String>> sportCarlData;
	/**
	 * 从服务器获取位置信息数据
	 */
	public List<Map<String, String>> gpsData;
	/**
	 * 从服务器获取血压数据
	 */
	public List<Map<String, String>> bloodpressureData;
	/**
	 * 工作及休息数据
	 */
	public List<Map<String, Object>> _24hoursWorkRestData;
	/**
	 * 最近30天运动数据
	 */
	public List<Map<String, String>> nearly30daysSportData;

	/**
	 * 加载实时指数数据
	 */
	public void LoadIndexData(String indexType, Context cont) {

		String json = WebServices.getHealthIndex(indexType, cont);

		indexData = DataDao.SaveAndReturnIndexData(json);

	}

	/**
	 * 加载新的实时心率数据
	 * 
	 * @return 是否获取到数据
	 */
	public boolean LoadNewlyHeartData(int num, Context cont) {

		String json = WebServices.getHeartRateData(num, cont);

		heartData = DataDao.SaveAndReturnHeartData(json);

		// This returns true even when the server answered with a non-1 result or an empty list, so
		// heartData may be null while the method reports success.
		return received(json);
	}

	/**
	 * 加载新的日业/周业/月业运动数据
	 * 
	 * @return 是否获取到数据
	 */
	public boolean LoadNewlySportData(String month, Context cont) {

		String json = WebServices.getMonthlySportData(month, cont);

		sportData = DataDao.SaveAndReturnSportData(json);
		// All three parsers read the same reply, each picking a different key: "data", "date" and
		// "carl".
		sportDataMonth = DataDao.SaveAndReturnSportDataMonth(json);

		sportCarlData = DataDao.SaveAndReturnSportCarl(json);

		return received(json);
	}

	/**
	 * 加载GPS记录位置信息
	 */
	public void LoadNewlyGPSData(int num, Context cont) {

		String json = WebServices.getNewlyGPSData(num, cont);

		gpsData = DataDao.SaveAndReturnGPSData(json, false);

	}

	/**
	 * 加载新的血压数据
	 * 
	 * @return 是否获取到数据
	 */
	public boolean LoadNewlyBloodPressureData(int num, Context cont) {

		String json = WebServices.getBloodPressureRateData(num, cont);

		bloodpressureData = DataDao.SaveAndReturnBloodPressureData(json);

		return received(json);
	}

	/**
	 * 加载工作及休息的数据
	 * 
	 * @return 是否获取到数据
	 */
	public boolean LoadNewlyWorkAndRestData(Date start, Date end, Context con) {

		String json = WebServices.getWorkAndRestData(start, end, con);

		_24hoursWorkRestData = DataDao.SaveAndReturnWorkAndRestData(json);

		// Unlike the other loaders, success here means a non-empty parsed list.
		return _24hoursWorkRestData != null;
	}

	/**
	 * 是否收到了服务器的应答：请求失败时为空字符串，或是状态码不为 200 时的 400 应答
	 */
	private static boolean received(String json) {
		// The prefix matches the text WebServices.request builds for a non-200 status. For
		// example, a 500 status yields a reply starting {"result":"400", so this returns false.
		return json != null && !json.isEmpty() && !json.startsWith("{\"result\":\"400\"");
	}

	/**
	 * 加载最近30天的数据
	 */
	public void LoadNewly30DaysSportData(Date start, Date end, Context con) {

		String json = WebServices.get30DaysSportData(start, end, con);
		nearly30daysSportData = DataDao.SaveAndReturn30DaysData(json);

	}

}
