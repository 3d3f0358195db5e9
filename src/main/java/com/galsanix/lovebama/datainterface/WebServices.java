/*
 * Client for the app's HTTP API. Each call builds query pairs headed by "ver" and a "type" code,
 * usually with "key" and "accountid". It sends them as a GET through request and then either
 * returns the raw reply text or reads its "result" code. login fills the shared static fields
 * (accountid, key, sim, cardno, serverDate) that later calls send, so data calls carry a real
 * account only after a successful login. request reports failures as an empty string or a
 * synthetic result "400" reply. getCorrectGPS calls a coordinate conversion service directly
 * rather than going through request.
 */
package com.galsanix.lovebama.datainterface;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.AppConfig;
import com.galsanix.lovebama.util.CommonUtil;
import com.galsanix.lovebama.util.DataDefine;
import com.galsanix.lovebama.util.JSONUtil;
import com.galsanix.lovebama.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * WebServices接口类
 */
public class WebServices {
	/**
	 * 当前软件版本
	 */
	public static String version = "V1.0.0";
	/**
	 * 密钥
	 */
	public static String key = "";
	/**
	 * 当前登录帐号ID
	 */
	public static String accountid = "";
	/**
	 * 当前SIM号
	 */
	public static String sim = "";
	/**
	 * 是否有服务过程人员，是：1，否：0
	 */
	public static int withService = 0;
	/**
	 * 服务器当前时间
	 */
	public static Date serverDate;
	/**
	 * 保存配置参数
	 */
	protected static AppConfig config = null;

	/**
	 * Holds the "errormsg" text from the last rejected login or send.
	 */
	private static String errorInfo = "";
	/**
	 * 卡号
	 */
	private static String cardno;

	/**
	 * http请求，失败时返回空字符串
	 */

	public static String request(List<NameValuePair> pairs) {
		String string = "";
		// This stays empty unless a response arrives, so each caught exception makes the method
		// return the empty string.
		String result = "";
		// A new client is created for each call, and nothing is pooled between requests.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// The pairs are form-encoded into a query string, escaping each value, and appended
			// after "?".
			string = EntityUtils.toString(new UrlEncodedFormEntity(pairs));
			// 服务器地址可由系统属性 lovebama.server 指定
			final String url = System.getProperty("lovebama.server", "http://203.0.113.10:83")
					+ "/XatAndroid.aspx?" + string;
			// 只记录地址，不记录含密钥和密码的参数
			Logger.i("request address", url.split("\\?")[0]);
			
			Logger.e("T5,  JSON", "url:"+ url.split("\\?")[0]);

			final HttpGet httpGet = new HttpGet(url);
			// This is a blocking network call, and on Android it must run off the main thread.
			final HttpResponse httpResponse = httpClient.execute(httpGet);
			final int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only a 200 status reads the body. Any other status becomes a synthetic reply so that
			// callers parse one shape. For example, a 503 gives
			// {"result":"400","errormsg":"503","data":[],...}, which login maps to 400 and
			// NewlyData.received treats as no answer.
			if (statusCode == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			} else {
				result = "{\"result\":\"400\",\"errormsg\":\"" + statusCode
						+ "\",\"data\":[],\"ver\":\"v1.0.0\"}";
			}
		} catch (final ClientProtocolException e) {
			Logger.e("requestError", "ClientProtocolException=" + e.toString());
		} catch (final UnsupportedEncodingException e) {
			Logger.e("requestError", "UnsupportedEncodingException="
					+ e.toString());
		} catch (final IOException e) {
			Logger.e("requestError", "IOException=" + e.toString());
		}
		return result;
	}

	/**
	 * 登陆
	 */
	public static int login(String account, String password, Context con) {
		final List<NameValuePair> headTypePairs = new ArrayList<NameValuePair>();
		headTypePairs.add(new BasicNameValuePair("ver", version));
		// Login sends an empty key, because the key is derived from this call's reply.
		headTypePairs.add(new BasicNameValuePair("key", ""));
		headTypePairs.add(new BasicNameValuePair("time",
				DataDefine.fullDateFormatter.format(new Date())));
		headTypePairs.add(new BasicNameValuePair("type", "T1"));
		headTypePairs.add(new BasicNameValuePair("account", account));
		headTypePairs.add(new BasicNameValuePair("pwd", password));

		final String json = request(headTypePairs);
		final Map<String, Object> map = JSONUtil.fromJson(json,
				new TypeToken<Map<String, Object>>() {
				});

		if (map != null) {
			if (map.containsKey("result")) { // 解析成JSON对象开始
				final String result = map.get("result").toString()
						.replace(".0", "");
				// The result arrives as the Double 1.0 or the string "1", and after the strip both
				// compare equal to "1".
				if ("1".equals(result)) {
					try {
						// The server time is parsed with the full formatter and then passed
						// through CommonUtil.addHours with 8. If parsing fails, serverDate keeps
						// its previous value.
						serverDate = DataDefine.fullDateFormatter.parse(map
								.get("time").toString());
						serverDate = CommonUtil.addHours(serverDate, 8);
					} catch (final ParseException e) {
						e.printStackTrace();
					}
					accountid = map.get("accountid").toString();
					// Every later request sends this MD5 of accountid plus serverDate in short
					// format, so the key depends on the server date returned at login.
					key = CommonUtil.md5(accountid
							+ DataDefine.shortFormatter.format(serverDate));
					// withservice, age and cardno arrive as numbers, so ".0" is stripped before
					// use; cardno then stays a string.
					withService = Integer.parseInt(map.get("withservice")
							.toString().replace(".0", ""));
					sim = map.get("sim").toString();
					final int Age = Integer.parseInt(map.get("age").toString()
							.replace(".0", ""));
					cardno = map.get("cardno").toString().replace(".0", "");

					// 存储登录信息：
					final XatApplication app = (XatApplication) con
							.getApplicationContext();
					app.config.saveConfig("AccountId", accountid);
					app.config.saveConfig("WithService", withService);
					app.config.saveConfig("Sim", sim);
					app.config.saveConfig("Age", Age);
					// 存储卡号
					app.config.saveConfig("Cardno", cardno);
				} else if ("400".equals(result)) {
					// On a 400 reply, serverDate falls back to the device clock.
					serverDate = new Date();
					return 400;
				} else { // 登陆失败
					serverDate = new Date();
					// Any other result code is returned as an int, so "2" returns 2, and a
					// non-numeric code throws NumberFormatException.
					return Integer.parseInt(result);
				}
			} else {
				// When the reply has no "result" entry, its "errormsg" is kept and -1 is returned.
				errorInfo = map.get("errormsg").toString();
				return -1;
			}
		} else {
			// 5 is returned when JSONUtil gives no map for the reply.
			return 5;
		}
		// 1 is returned on success, matching the server's own success code.
		return 1;
	}



	/**
	 * 加载指定月份的运动数据
	 */
	public static String getMonthlySportData(String month, Context con) {
		final List<NameValuePair> headTypePairs = new ArrayList<NameValuePair>();
		headTypePairs.add(new BasicNameValuePair("ver", version));
		headTypePairs.add(new BasicNameValuePair("key", key));
		headTypePairs.add(new BasicNameValuePair("accountid", accountid));
		// T4 asks for the monthly sport reply, which NewlyData parses three ways, for "data",
		// "date" and "carl".
		headTypePairs.add(new BasicNameValuePair("type", "T4"));
		headTypePairs.add(new BasicNameValuePair("month", month));

		final String json = request(headTypePairs);
		return json;
	}

	/**
	 * 获取指定时间段的工作及休息状态数据
	 */
	public static String getWorkAndRestData(Date startDate, Date endDate,
			Context con) {

		// Both dates go through DataDefine.dateFormatter, so only the fields that formatter prints
		// reach the server.
		final String starttime = DataDefine.dateFormatter.format(startDate);
		final String endtime = DataDefine.dateFormatter.format(endDate);

		final List<NameValuePair> headTypePairs = new ArrayList<NameValuePair>();
		headTypePairs.add(new BasicNameValuePair("ver", version));
		headTypePairs.add(new BasicNameValuePair("key", key));
		headTypePairs.add(new BasicNameValuePair("accountid", accountid));
		headTypePairs.add(new BasicNameValuePair("type", "T5"));
		headTypePairs.add(new BasicNameValuePair("starttime", starttime));
		headTypePairs.add(new BasicNameValuePair("endtime", endtime));

		final String json = request(headTypePairs);
		// This logs the whole reply, not just the address.
		Logger.e("T5,  JSON", json);
		return json;
	}

	/**
	 * 获取最新的心率信息
	 */
	public static String getHeartRateData(int num, Context con) {
		final List<NameValuePair> headTypePairs = new ArrayList<NameValuePair>();
		headTypePairs.add(new BasicNameValuePair("ver", version));
		headTypePairs.add(new BasicNameValuePair("key", key));
		headTypePairs.add(new BasicNameValuePair("accountid", accountid));
		headTypePairs.add(new BasicNameValuePair("type", "T11"));// 心跳数据
		// num is sent as the "recent" parameter in decimal text.
		headTypePairs.add(new BasicNameValuePair("recent", String.valueOf(num)));

		final String json = request(headTypePairs);
		return json;
	}

	/**
	 * 加载新的GPS位置数据
	 */
	public static String getNewlyGPSData(Integer number, Context con) {

		final List<NameValuePair> headTypePairs = new ArrayList<NameValuePair>();
		headTypePairs.add(new BasicNameValuePair("ver", version));
		headTypePairs.add(new BasicNameValuePair("key", key));
		headTypePairs.add(new BasicNameValuePair("accountid", accountid));
		headTypePairs.add(new BasicNameValuePair("type", "T12"));
		// number is an Integer, so a null value throws NullPointerException at toString.
		headTypePairs.add(new BasicNameValuePair("recent", number.toString()));

		final String json = request(headTypePairs);
		return json;
	}

	/**
	 * 发送心跳数据
	 */
	public static boolean sendHeartTreasure(Context con) {
		boolean isSucess = false;

		final List<NameValuePair> headTypePairs = new ArrayList<NameValuePair>();
		headTypePairs.add(new BasicNameValuePair("ver", version));
		headTypePairs.add(new BasicNameValuePair("key", key));
		headTypePairs.add(new BasicNameValuePair("accountid", accountid));
		// T13 carries only ver, key and accountid, and no other values are added here.
		headTypePairs.add(new BasicNameValuePair("type", "T13"));

		final String json = request(headTypePairs);
		final Map<String, Object> map = JSONUtil.fromJson(json,
				new TypeToken<Map<String, Object>>() {
				});
		// This returns true only when the result is "1"; any other result stores the reply's
		// "errormsg". A null map gives false.
		if (map != null) {
			final String result = map.get("result").toString()
					.replace(".0", "");
			if ("1".equals(result)) { // 服务器已存取成功
				isSucess = true;
			} else { // 数据发送受阻
				errorInfo = map.get("errormsg").toString();
			}
		}
		return isSucess;
	}

	/**
	 * 发送GPS定位数据
	 */
	public static boolean sendGPSLocation(Context con) {
		boolean isSucess = false;

		final List<NameValuePair> headTypePairs = new ArrayList<NameValuePair>();
		headTypePairs.add(new BasicNameValuePair("ver", version));
		headTypePairs.add(new BasicNameValuePair("key", key));
		headTypePairs.add(new BasicNameValuePair("accountid", accountid));
		headTypePairs.add(new BasicNameValuePair("type", "T14"));// GPS数据

		final String json = request(headTypePairs);
		final Map<String, Object> map = JSONUtil.fromJson(json,
				new TypeToken<Map<String, Object>>() {
				});
		// The result handling is the same as in sendHeartTreasure.
		if (map != null) {
			final String result = map.get("result").toString()
					.replace(".0", "");
			if ("1".equals(result)) { // 服务器已存取成功
				isSucess = true;
			} else { // 数据发送受阻
				errorInfo = map.get("errormsg").toString();
			}
		}
		return isSucess;
	}

	/**
	 * 实时指数
	 */
	public static String getHealthIndex(String indexType, Context con) {
		final List<NameValuePair> headTypePairs = new ArrayList<NameValuePair>();
		headTypePairs.add(new BasicNameValuePair("ver", version));
		headTypePairs.add(new BasicNameValuePair("key", key));
		headTypePairs.add(new BasicNameValuePair("accountid", accountid));
		headTypePairs.add(new BasicNameValuePair("type", "T15"));// 实时指数
		// The index type travels in the "month" parameter, the same name the monthly sport query
		// uses.
		headTypePairs.add(new BasicNameValuePair("month", indexType));

		final String json = request(headTypePairs);
		return json;
	}

	/**
	 * 加载新的血压数据
	 */
	public static String getBloodPressureRateData(int num, Context con) {
		final List<NameValuePair> headTypePairs = new ArrayList<NameValuePair>();
		headTypePairs.add(new BasicNameValuePair("ver", version));
		headTypePairs.add(new BasicNameValuePair("key", key));
		headTypePairs.add(new BasicNameValuePair("accountid", accountid));
		headTypePairs.add(new BasicNameValuePair("type", "T16"));// 血压数据
		headTypePairs.add(new BasicNameValuePair("recent", String.valueOf(num)));
		// Blood pressure is the only query here that also sends cardno, which login stores.
		headTypePairs.add(new BasicNameValuePair("cardno", cardno));

		final String json = request(headTypePairs);
		return json;
	}

	/**
	 * 获取指定时间段的30天的数据
	 */
	public static String get30DaysSportData(Date startDate, Date endDate,
			Context con) {
		final List<NameValuePair> headTypePairs = new ArrayList<NameValuePair>();
		// This uses the same date formatting and parameter names as getWorkAndRestData, under type
		// T20.
		final String starttime = DataDefine.dateFormatter.format(startDate);
		final String endtime = DataDefine.dateFormatter.format(endDate);
		headTypePairs.add(new BasicNameValuePair("ver", version));
		headTypePairs.add(new BasicNameValuePair("key", key));
		headTypePairs.add(new BasicNameValuePair("accountid", accountid));
		headTypePairs.add(new BasicNameValuePair("type", "T20"));
		headTypePairs.add(new BasicNameValuePair("starttime", starttime));
		headTypePairs.add(new BasicNameValuePair("endtime", endtime));

		final String json = request(headTypePairs);
		return json;
	}

	// 校正GPS偏差
	public static String getCorrectGPS(double lat, double lon, Context con) {
		String request = "";
		// 纠偏服务地址可由系统属性 lovebama.mapapi 指定
		final String target = System.getProperty("lovebama.mapapi", "http://api.map.baidu.com")
				+ "/ag/coord/convert?from=0&to=4"
				+ "&x=%s&y=%s";
		// Longitude fills the first %s (x) and latitude the second (y), each printed by
		// Double.toString. For example, lat 30.25 and lon 120.5 give x=120.5&y=30.25.
		request = String.format(target, lon, lat);
		Logger.i("request address", request);
		try {
			final DefaultHttpClient httpClient = new DefaultHttpClient();
			final HttpGet httpGet = new HttpGet(request);

			final HttpResponse httpResponse = httpClient.execute(httpGet);
			final int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				final String json = EntityUtils
						.toString(httpResponse.getEntity());
				final Map<String, Object> map = JSONUtil.fromJson(json,
						new TypeToken<Map<String, Object>>() {
						});
				if (map != null) {
					// 交换，百度返回的坐标是否反了
					if (map.containsKey("error")) {
						final String result = map.get("error").toString()
								.replace(".0", "");
						// An error of 0 is success. The x and y values then come back
						// Base64-encoded and are decoded as UTF-8 text.
						if (Integer.parseInt(result) == 0) { // 获取成功
							final byte[] bytLatit = map.get("x").toString()
									.getBytes("utf-8");
							byte[] asBytes = Base64.decodeBase64(bytLatit);
							final String longi = new String(asBytes, "utf-8");

							final byte[] bytLongi = map.get("y").toString()
									.getBytes("utf-8");
							asBytes = Base64.decodeBase64(bytLongi);
							final String latit = new String(asBytes, "utf-8");
							// The result is returned as "lat,lon", the reverse of the reply's x/y
							// order, since the decoded y is the latitude.
							return latit + "," + longi;
						}
					}
				}
			}
		} catch (final ClientProtocolException e) {
			e.printStackTrace();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		// The empty string is returned for a non-200 status, a nonzero or missing error, an
		// unparsed reply or any caught I/O exception.
		return "";
	}

}
