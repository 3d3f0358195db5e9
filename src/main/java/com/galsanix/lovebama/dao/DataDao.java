/*
 * Turns a server reply string into the list of records it carries, with one static parser per kind
 * of health data. Every parser runs the same steps: JSONUtil.fromJson reads the text into a map,
 * the "result" entry is normalised and must equal 1, and the list under a fixed key is returned. A
 * null map, a missing "result", a result other than 1, or a missing or empty list all give null,
 * so callers need only a null check. The methods keep no state and can be called in any order.
 */
package com.galsanix.lovebama.dao;

import com.google.gson.reflect.TypeToken;
import com.galsanix.lovebama.util.JSONUtil;

import java.util.List;
import java.util.Map;

public class DataDao {

	/**
	 * 解析实时指数数据
	 */
	public static List<Map<String, String>> SaveAndReturnIndexData(String json) {
		// With a Gson TypeToken of Map<String, Object>, a JSON number such as 1 comes back as the
		// Double 1.0. That is why the result code is stripped of ".0" below.
		Map<String, Object> map = JSONUtil.fromJson(json,
				new TypeToken<Map<String, Object>>() {
				});
		List<Map<String, String>> indexLists = null;
		List<Map<String, String>> _indexLists;

		if (map != null) {
			if (map.containsKey("result")) { // 解析成JSON对象开始
				// Stripping ".0" turns a numeric 1, read as "1.0", into "1", while a string "1"
				// passes unchanged. A value that is still not an integer after this makes
				// Integer.parseInt throw NumberFormatException, which is not caught here.
				String result = map.get("result").toString().replace(".0", "");
				if (Integer.parseInt(result) == 1) {
					// This is an unchecked cast. The elements are whatever the parser built for
					// each JSON object, so values declared String may hold numbers at run time.
					_indexLists = (List<Map<String, String>>) map.get("data");
					// An empty list is reported as null, the same as a missing one.
					if (_indexLists != null && _indexLists.size() != 0) {
						indexLists = _indexLists;
					}
				}
			}
		}
		// This is null unless every check above passed.
		return indexLists;
	}

	/**
	 * 解析实时心率数据
	 */
	public static List<Map<String, String>> SaveAndReturnHeartData(String json) {
		// These are the same steps as SaveAndReturnIndexData, reading the list under "data" from
		// the heart-rate reply.
		Map<String, Object> map = JSONUtil.fromJson(json,
				new TypeToken<Map<String, Object>>() {
				});
		List<Map<String, String>> indexLists = null;
		List<Map<String, String>> _indexLists;

		if (map != null) {
			if (map.containsKey("result")) { // 解析成JSON对象开始
				String result = map.get("result").toString().replace(".0", "");
				if (Integer.parseInt(result) == 1) {
					_indexLists = (List<Map<String, String>>) map.get("data");
					if (_indexLists != null && _indexLists.size() != 0) {
						indexLists = _indexLists;
					}
				}
			}
		}
		return indexLists;
	}

	/**
	 * 解析实时血压数据
	 */
	public static List<Map<String, String>> SaveAndReturnBloodPressureData(
			String json) {
		// These are the same steps as the index parser, applied to the blood pressure reply.
		Map<String, Object> map = JSONUtil.fromJson(json,
				new TypeToken<Map<String, Object>>() {
				});
		List<Map<String, String>> indexLists = null;
		List<Map<String, String>> _indexLists;

		if (map != null) {
			if (map.containsKey("result")) { // 解析成JSON对象开始
				String result = map.get("result").toString().replace(".0", "");
				if (Integer.parseInt(result) == 1) {
					_indexLists = (List<Map<String, String>>) map.get("data");
					if (_indexLists != null && _indexLists.size() != 0) {
						indexLists = _indexLists;
					}
				}
			}
		}
		return indexLists;
	}

	/**
	 * 解析实时运动数据
	 */
	public static List<Map<String, String>> SaveAndReturnSportData(String json) {
		// This reads "data" from the monthly sport reply, the same reply string that the next two
		// parsers receive from NewlyData.
		Map<String, Object> map = JSONUtil.fromJson(json,
				new TypeToken<Map<String, Object>>() {
				});
		List<Map<String, String>> indexLists = null;
		List<Map<String, String>> _indexLists;
		if (map != null) {
			if (map.containsKey("result")) { // 解析成JSON对象开始
				String result = map.get("result").toString().replace(".0", "");
				if (Integer.parseInt(result) == 1) {
					_indexLists = (List<Map<String, String>>) map.get("data");
					if (_indexLists != null && _indexLists.size() != 0) {
						indexLists = _indexLists;
					}
				}
			}
		}
		return indexLists;
	}

	/**
	 * 按月解析实时运动数据
	 */
	public static List<Map<String, String>> SaveAndReturnSportDataMonth(
			String json) {
		Map<String, Object> map = JSONUtil.fromJson(json,
				new TypeToken<Map<String, Object>>() {
				});
		List<Map<String, String>> startedSportLists = null;
		List<Map<String, String>> _startedSportLists;

		if (map != null) {
			if (map.containsKey("result")) { // 解析成JSON对象开始
				String result = map.get("result").toString().replace(".0", "");
				if (Integer.parseInt(result) == 1) {
					// This parser takes its list from the "date" key rather than "data", so one
					// reply yields two different lists.
					_startedSportLists = ( List<Map<String, String>>)map.get("date");
					if (_startedSportLists != null
							&& _startedSportLists.size() != 0) {
						startedSportLists = _startedSportLists;
					}
				}
			}
		}
		return startedSportLists;
	}

	/**
	 * 解析最近30天运动数据
	 */
	public static List<Map<String, String>> SaveAndReturn30DaysData(String json) {
		// These are the same steps as the index parser, applied to the 30-day sport reply.
		Map<String, Object> map = JSONUtil.fromJson(json,
				new TypeToken<Map<String, Object>>() {
				});
		List<Map<String, String>> indexLists = null;
		List<Map<String, String>> _indexLists;

		if (map != null) {
			if (map.containsKey("result")) { // 解析成JSON对象开始
				String result = map.get("result").toString().replace(".0", "");
				if (Integer.parseInt(result) == 1) {
					_indexLists = (List<Map<String, String>>) map.get("data");
					if (_indexLists != null && _indexLists.size() != 0) {
						indexLists = _indexLists;
					}
				}
			}
		}
		return indexLists;
	}

	/**
	 * 解析运动热量步数
	 */
	public static List<Map<String, String>> SaveAndReturnSportCarl(String json) {
		Map<String, Object> map = JSONUtil.fromJson(json,
				new TypeToken<Map<String, Object>>() {
				});
		List<Map<String, String>> indexLists = null;
		List<Map<String, String>> _indexLists;

		if (map != null) {
			if (map.containsKey("result")) { // 解析成JSON对象开始
				String result = map.get("result").toString().replace(".0", "");
				if (Integer.parseInt(result) == 1) {
					// The list comes from the "carl" key of the monthly sport reply.
					_indexLists = (List<Map<String, String>>) map.get("carl");
					if (_indexLists != null && _indexLists.size() != 0) {
						indexLists = _indexLists;
					}
				}
			}
		}
		return indexLists;
	}

	/**
	 * 返回工作及休息状态数据
	 */
	public static List<Map<String, Object>> SaveAndReturnWorkAndRestData(
			String json) {
		Map<String, Object> map = JSONUtil.fromJson(json,
				new TypeToken<Map<String, Object>>() {
				});
		// Element values are declared Object rather than String, matching NewlyData's
		// _24hoursWorkRestData field.
		List<Map<String, Object>> indexLists = null;
		List<Map<String, Object>> _indexLists;
		if (map != null) {
			if (map.containsKey("result")) { // 解析成JSON对象开始
				String result = map.get("result").toString().replace(".0", "");
				if (Integer.parseInt(result) == 1) {
					_indexLists = (List<Map<String, Object>>) map.get("data");
					if (_indexLists != null && _indexLists.size() != 0) {
						indexLists = _indexLists;
					}
				}
			}
		}
		return indexLists;
	}

	/**
	 * 解析GPS数据
	 */
	public static List<Map<String, String>> SaveAndReturnGPSData(String json,
			boolean showNotice) {
		Map<String, Object> map = JSONUtil.fromJson(json,
				new TypeToken<Map<String, Object>>() {
				});
		List<Map<String, String>> gpsLists = null;
		List<Map<String, String>> _gpsLists;

		if (map != null) {
			if (map.containsKey("result")) { // 解析成JSON对象开始
				String result = map.get("result").toString().replace(".0", "");
				if (Integer.parseInt(result) == 1) {
					// The GPS list is read from "data" with the same null and empty rules as the
					// other parsers.
					_gpsLists = (List<Map<String, String>>) map.get("data");

					if (_gpsLists != null && _gpsLists.size() != 0) {
						gpsLists = _gpsLists;
					}
				}
			}
		}

		return gpsLists;
	}

}
