/*
 * Shows a device's recent location fixes on a Baidu map, lets the user pick an older fix from a
 * list, and lets them request a new fix. onResume clears the map and runs loadGPSData on a
 * background thread, which reloads application.newlyData.gpsData and posts message 1001 to the
 * handler; the handler then centers on the newest fix through showNewlyGPSData and rewires the
 * history button. Marker taps and list picks start a reverse geocode, and the geocode listener
 * builds the address-plus-time popup, using tapTag to choose between the picked item's time and
 * lastGPSTime. A successful location request posts 1002, which schedules 1003 five minutes later
 * to raise a notification and set isNotify for the next reload.
 */
package com.galsanix.lovebama.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galsanix.lovebama.R;
import com.galsanix.lovebama.datainterface.WebServices;
import com.galsanix.lovebama.map.BMapUtil;
import com.galsanix.lovebama.map.XatApplication;
import com.galsanix.lovebama.util.CommonUtil;
import com.galsanix.lovebama.util.DataDefine;
import com.galsanix.lovebama.util.NotifyReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GPSActivity extends Activity {
	
	protected XatApplication application = null;
	private TextView popupText = null;
	private View viewCache = null;
	/**
	 * True when the popup time comes from currentSelect (a list pick); false when it comes from
	 * lastGPSTime (a marker tap, or after resume).
	 */
	private boolean tapTag = false;
	/**
	 * Set when the delayed 1003 notification fires; the next reload that finds the newest
	 * receivetime unchanged posts 1005 and clears it.
	 */
	private boolean isNotify = false;
    boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Time of the last accepted location request; stays null until the first click on the location
	 * button.
	 */
	private Date measureTime = null;
	private Button btnHistory;
	Button btnLoaction;
	// 地图相关
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private InfoWindow mInfoWindow;
	private BaiduMapOptions option = null;
	private GeoCoder mGeoCoder = null;
	/**
	 * One entry per fix that has a "longtitude" value, as "n.定位信息[lon,lat]"; the history dialog
	 * parses the coordinates back out of it.
	 */
	private ArrayList<String> gpsDataItems = null;
	/**
	 * Labels at the same indexes as gpsDataItems, ending in the formatted time; these are the
	 * dialog rows. It stays null until the first non-empty load, and the history button treats
	 * null as no network.
	 */
	private ArrayList<String> gpsDataTime = null;
	private List<Map<String, String>> gpsData = null;
	/**
	 * The picked gpsDataItems entry with the fix's formatted time appended after ']'.
	 */
	private String currentSelect;
	/**
	 * Height of the marker icon in pixels, used to lift the info window above the marker.
	 */
	private int markOffset = 0;
	private Marker mMarker;
	/**
	 * receivetime of the newest fix, in the "yyyyMMddHHmmss" form the geocode listener parses.
	 */
	private String lastGPSTime;
	BitmapDescriptor bdA = null ;

	/**
	 * Created while the activity is constructed, so it runs on the main thread; background work
	 * posts 1001 (load result), 1002 (request result), 1003 (notify) and 1005 (progress toast)
	 * here.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			Toast toastStart = null;
			View toastRoot;
			TextView message;
			switch (msg.what) {
			case 1001:
				String netStatus = msg.getData().getString("netStatus");
				if (netStatus != null) {
					// The status strings are spelled "conneted"/"disconneted" exactly as
					// loadGPSData writes them.
					if (netStatus.equals("conneted")) {
						gpsData = application.newlyData.gpsData;
						if (gpsData != null) {
							showNewlyGPSData();
							showGPSItemView();
						}
					} else if (netStatus.equals("disconneted")) {
						// With no data the map falls back to the default or intent-given center.
						initMapCenter();
						Toast.makeText(application,
								application.getString(R.string.net_information),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 1002:
				boolean bolResult = false;
				if (data != null) {
					bolResult = data.getBoolean("result");
				} 
				// On success, 1003 is posted after 300000 ms, which is 5 minutes, to raise the
				// notification; on failure only a toast is shown.
				if (bolResult) {
					Message notifyMsg = this.obtainMessage();
					notifyMsg.what = 1003;
					handler.sendMessageDelayed(notifyMsg, 300000L);
					
					toastRoot = GPSActivity.this.getLayoutInflater().inflate(R.layout.my_toast, null);
					message = (TextView) toastRoot.findViewById(R.id.toastMessage);
					message.setText(getString(R.string.request_success));
					
					toastStart = new Toast(GPSActivity.this);
					toastStart.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toastStart.setView(toastRoot);
					toastStart.show();
					
				} else {
					toastRoot = GPSActivity.this.getLayoutInflater().inflate(R.layout.my_toast, null);
					message = (TextView) toastRoot.findViewById(R.id.toastMessage);
					message.setText(getString(R.string.request_fail));
					
					toastStart = new Toast(GPSActivity.this);
					toastStart.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toastStart.setView(toastRoot);
					toastStart.setDuration(Toast.LENGTH_SHORT);
					toastStart.show();
				}

				break;
			case 1003:
				sendNotify();
				// Marks that a notification went out, so the next reload can report that no newer
				// fix has arrived.
				isNotify = true;
				break;
			case 1005:
				toastRoot = GPSActivity.this.getLayoutInflater().inflate(R.layout.my_toastprogress, null);
				message = (TextView) toastRoot.findViewById(R.id.toasprogresstMessage);
				message.setText(getString(R.string.request_progress));
				
				toastStart = new Toast(GPSActivity.this);
				toastStart.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toastStart.setView(toastRoot);
				toastStart.show();
				break;
			}
		}

	};

	/**
	 * initButtons must run before showGPSItemView, because it assigns btnHistory, which
	 * showGPSItemView dereferences.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getAppTrafficList("准备加载定位：");
		application = (XatApplication) getApplicationContext();
		application.addActivity(this);
		setContentView(R.layout.activity_gpslocate);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		
		//设置缩放级别
		MapStatusUpdate msu=MapStatusUpdateFactory.zoomTo(15); 
		mBaiduMap.setMapStatus(msu); 
		
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(geoListener);
		//自定义marker标注图标
		bdA =BitmapDescriptorFactory.fromResource(R.drawable.gps_locateup);
		
		//marker点击事件
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {

            public boolean onMarkerClick(final Marker marker) {
            	// Marker taps use lastGPSTime for the popup time, not a list selection.
            	tapTag = false;
        		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
        				.location(marker.getPosition()));
                // Returning true consumes the click.
                return true;
            }
        });
		
		//地图点击事件
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
        	public boolean onMapPoiClick(MapPoi poi) {
        		return false;
        	}
        	public void onMapClick(LatLng point) {
        		mBaiduMap.hideInfoWindow();
        	}
        });
		
        initButtons();
        showGPSItemView();
	}

	/**
	 * Intent extras "y" and "x" are read with getInt, so y=30, x=114 centers on (30.0, 114.0).
	 * Without them the default center (30.5640, 114.2610) is used. Only the center moves; the zoom
	 * level stays as it is.
	 */
	private void initMapCenter() {
		double cLat = 30.5640;
		double cLon = 114.2610;
		LatLng p = null;
		Intent intent = getIntent();
		if(intent.hasExtra("x") && intent.hasExtra("y")){
			Bundle b = intent.getExtras();
			p = new LatLng(b.getInt("y"), b.getInt("x"));
		}else{
			p = new LatLng(cLat, cLon);
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(p));
	}

	/**
	 * Rebuilds the list and label data from the shared gpsData and centers the map on the first
	 * usable fix. With null or empty data it only recenters.
	 */
	protected void showNewlyGPSData() {
		gpsData = application.newlyData.gpsData;
		if (gpsDataTime != null)
			gpsDataTime.clear();
		if (gpsData == null || gpsData.isEmpty()) {
			initMapCenter();
			return;
		}

			int idx = 0;			
			LatLng mPoint = null;
			// Both lists are created together on the first non-empty load.
			if (gpsDataItems == null) {
				gpsDataItems = new ArrayList<String>();
				gpsDataTime = new ArrayList<String>();
			}
			Drawable mark = getResources().getDrawable(R.drawable.gps_locateup);			
			markOffset = mark.getMinimumHeight();
			
			for (Map<String, String> m : gpsData) {
				// Entries without "longtitude" are skipped and take no index; the dialog's lookup
				// of the which-th fix follows the same rule.
				if (m.get("longtitude") == null)
					continue;
				double mLon = Double.parseDouble(m.get("srcLongitude"));
				double mLat = Double.parseDouble(m.get("srcLatitude"));					
				// Only the first usable fix is corrected, centered and possibly marked.
				if(idx == 0){
					// The marker's popup shows this fix's time.
					lastGPSTime = m.get("receivetime");
					// getCorrectGPS yields "lat,lon" or an empty string. For example, "30.5,114.2"
					// has its comma at index 4, which gives lat 30.5 and lon 114.2.
					String correctGps = WebServices.getCorrectGPS(mLat, mLon, this);
					// An empty result means no correction: the "longtitude"/"latitude" values
					// replace the src values, which also changes what this item's list entry
					// stores, and no marker is added.
					if(correctGps.length() == 0){
						mLon = Double.parseDouble(m.get("longtitude"));
						mLat = Double.parseDouble(m.get("latitude"));
						mPoint = new LatLng(mLat, mLon);
					}else{
						// 纠偏后的坐标只用于标注，列表中仍保存原始坐标
						double correctLat = Double.parseDouble(correctGps.substring(0, correctGps.indexOf(",")));
						double correctLon = Double.parseDouble(correctGps.substring(correctGps.indexOf(",") + 1));
						mPoint = new LatLng(correctLat, correctLon);
						OverlayOptions ooA = new MarkerOptions().icon(bdA).zIndex(idx).position(mPoint);
						mMarker = (Marker) mBaiduMap.addOverlay(ooA);
					}	
				}
				String name = String.valueOf(idx + 1) + ".定位信息";
				String lonlat = String.valueOf(mLon) + "," + String.valueOf(mLat);
				// For idx 0 the name is "1.定位信息", so the item reads "1.定位信息[lon,lat]".
				gpsDataItems.add(idx, name + "[" + lonlat + "]");
				String historyTime = m.get("receivetime");
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
				// receivetime is shifted by 8 hours. If parsing fails, the calendar keeps the
				// current time and the label shows that time.
				try {
					Date date = sdf.parse(historyTime);
					calendar.setTime(date);
					calendar.add(Calendar.HOUR, 8);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String timeTemp = sdf2.format(calendar.getTime());
				gpsDataTime.add(idx, name + "[" + timeTemp + "]");
				idx++;
			}
			// mPoint stays null when no entry has a longitude, and then the map is not moved.
			if (mPoint != null) {
				MapStatus ms=new MapStatus.Builder().target(mPoint).zoom(15).build();
	    		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
			}	
 
	}

	/**
	 * Replaces the history button's click listener; it runs from onCreate and after each
	 * successful load.
	 */
	protected void showGPSItemView() {
		
		btnHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (gpsDataTime == null) {
					Toast.makeText(GPSActivity.this,
							getString(R.string.net_information),
							Toast.LENGTH_LONG).show();
					return;
				}
				
				String[] gpsDataTimeArray = new String[gpsDataTime.size()];
				gpsDataTimeArray = gpsDataTime.toArray(gpsDataTimeArray);
				// This check runs after the array is built; an empty list ends with a toast and no
				// dialog.
				if (gpsData == null || gpsData.isEmpty()) {
					Toast.makeText(GPSActivity.this,
							getString(R.string.request_unavailable),
							Toast.LENGTH_LONG).show();
					return;
				}

				// Set before the dialog opens, so the popup uses the selected item's time.
				tapTag = true;

				AlertDialog dialog = new AlertDialog.Builder(GPSActivity.this)
						.setTitle(getString(R.string.request_pointselect))
						.setItems(gpsDataTimeArray,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// "which" indexes gpsDataItems, which lists only the
										// fixes with coordinates.
										currentSelect = gpsDataItems
												.get(which);
										// The coordinates are parsed from "name[lon,lat]": the
										// text from after '[' to ',' is the longitude, and the
										// text after the comma up to ']' is the latitude.
										int start = currentSelect.indexOf('[') + 1;
										int end = currentSelect.indexOf(',');
										double mLon = Double
												.parseDouble(currentSelect
														.substring(start, end));
										start = end + 1;
										end = currentSelect.indexOf(']');
										double mLat = Double
												.parseDouble(currentSelect
														.substring(start, end));
										// With no data the current time is appended, so the popup
										// shows the time of the pick.
										if (gpsData == null || gpsData.isEmpty()) {
											currentSelect += DataDefine.standardFullFormatter.format(new Date());
										} else {
											// the which-th fix with coordinates, as listed
											Map<String, String> m = null;
											for (int i = 0, n = 0; m == null; i++)
												if (gpsData.get(i).get("longtitude") != null && n++ == which)
													m = gpsData.get(i);
											// The fix's "timezone" value is parsed and passed with
											// receivetime to CommonUtil.addHours. If receivetime
											// fails to parse, the current time is used.
											int timezone = Integer.parseInt(m
													.get("timezone"));
											Date receivetime = new Date();
											try {
												receivetime = DataDefine.fullDateFormatter
														.parse(m.get(
																"receivetime")
																.toString());
											} catch (ParseException e) {
												e.printStackTrace();
											}
											receivetime = CommonUtil
													.addHours(receivetime,
															timezone);
											currentSelect += DataDefine.standardFullFormatter
													.format(receivetime);
										}
										
										// The list stores lon,lat, but the correction result is
										// read as lat,lon.
										String correctGps = WebServices.getCorrectGPS(mLat, mLon, GPSActivity.this);
										if(correctGps.length() > 0){
											mLat = Double.parseDouble(correctGps.substring(0, correctGps.indexOf(",")));
											mLon = Double.parseDouble(correctGps.substring(correctGps.indexOf(",") + 1));
										}

										LatLng gPoint = new LatLng(mLat, mLon);
										// Only one marker is kept: the previous one is removed
										// before the new one is added.
										if (mMarker != null)
											mMarker.remove();
										
										// 百度地图UI覆盖物
										OverlayOptions ooA = new MarkerOptions()
												.icon(bdA).zIndex(9).position(gPoint);										
										mMarker = (Marker) mBaiduMap.addOverlay(ooA);
								
										MapStatus ms=new MapStatus.Builder().target(gPoint).zoom(15).build();
							    		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
							    		
							    		// The popup time is then read from currentSelect, which
							    		// now ends with the formatted time.
							    		tapTag = true;
							    		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
												.location(gPoint));
									}

								}).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});

	}

	/**
	 * Wires the location button. viewCache is inflated here and inflated again by each popUp.
	 */
	private void initButtons() {
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		btnHistory = (Button) findViewById(R.id.btnHistory);
		btnLoaction = (Button) findViewById(R.id.btnLocation);
		btnLoaction.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            	Date curTime = new Date();
            	// Before the first request the window lies long past, so the request goes through.
            	if(measureTime == null)
            		measureTime = new Date(0);
            	// Seconds since the last accepted request. A negative value, from the clock moving
            	// back, skips the wait check.
            	long interval = (curTime.getTime() - measureTime.getTime()) / 1000;            	
            	
            	// 两次定位请求至少间隔300秒
            	if(interval < 300 && interval >= 0){
            		Toast toastStart = null;
            		View toastRoot = GPSActivity.this.getLayoutInflater().inflate(R.layout.my_toastprogress, null);
    				TextView message = (TextView) toastRoot.findViewById(R.id.toasprogresstMessage);
    				message.setText(getString(R.string.request_interval));
    				
    				toastStart = new Toast(GPSActivity.this);
    				toastStart.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    				toastStart.setView(toastRoot);
    				toastStart.show();
            	}else{
                	// The stamp is set before the network call, so taps during a slow or failing
                	// request are also blocked.
                	measureTime = curTime;                                                   		
                    application.mainCachedThreadPool.execute(new Runnable() {
    					@Override
    					public void run() {
    						// This runs on the pool thread; the result returns to the UI through
    						// message 1002.
    						boolean bolResult = WebServices.sendGPSLocation(GPSActivity.this);
    						Message msg = handler.obtainMessage();
    						Bundle b = new Bundle();
    						b.putBoolean("result", bolResult);
    						msg.setData(b);
    						msg.what = 1002;
    						handler.sendMessage(msg);                    		

    						// Keeps a per-user string of request days, "#yyyyMMdd" each, with at
    						// most one entry per day. For example, "#A" on a new day B becomes
    						// "#A#B"; a second request on day B leaves it unchanged.
    						String username = application.config.getUserName();
    						String config = application.config
    								.getLocateRequestTimes(username);
    						SimpleDateFormat formatter = new SimpleDateFormat(
    								"yyyyMMdd");
    						Date curDate = new Date(System.currentTimeMillis());
    						String dateDtr = formatter.format(curDate);
    						if (config == null || config.length() == 0
    								|| config == "") {
    							config = "#" + dateDtr;
    							application.config.setLocateRequestTimes(username,
    									config);
    						} else {
    							// The last 8 characters are the most recent recorded day.
    							String lastDate = config.substring(
    									config.length() - 8, config.length());
    							if (!dateDtr.equals(lastDate)) {
    								config = config + "#" + dateDtr;
    								application.config.setLocateRequestTimes(
    										username, config);
    							}
    						}
    					}
    				});                 		
            	}
            }
        });
	}

	/**
	 * Only reverse geocode results are used; forward results are ignored.
	 */
	private OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		public void onGetReverseGeoCodeResult(
				ReverseGeoCodeResult result) {
			// A null result shows no popup.
			if (result != null) {
				StringBuffer sb = new StringBuffer();
				String strDate = "";
				if (tapTag) {
					// 选中项格式为 "名称[经度,纬度]时间"，取出 ']' 之后的时间
					int end = currentSelect.indexOf(']');
					strDate = currentSelect.substring(end + 1);

				} else {

					// Marker-tap time: lastGPSTime plus 8 hours. On a parse error strDate stays
					// empty and only the address is shown.
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						Date date = CommonUtil.addHours(sdf.parse(lastGPSTime), 8);
						strDate = DataDefine.standardFullFormatter.format(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// The address and time are joined with no separator.
				sb.append(result.getAddress());
				sb.append(strDate);
				
				popUp(sb.toString(), result);
			}
		}
	};

	/**
	 * Renders the text view to a bitmap and shows it as an info window at the geocoded location.
	 * The negative y offset of markOffset pixels lifts it above the marker.
	 */
	public void popUp(String content, ReverseGeoCodeResult result) {
		viewCache = getLayoutInflater()
				.inflate(R.layout.custom_text_view, null);
		popupText = (TextView)viewCache.findViewById(R.id.carsview);
        popupText.setBackgroundResource(R.drawable.message_gps);
        popupText.setText(content); 
        popupText.setGravity(Gravity.CENTER);
        popupText.setTextSize(14);
        popupText.setTextColor(0xFFFFFFFF); 

        Bitmap rawBitmap = BMapUtil.getBitmapFromView(popupText);
        BitmapDescriptor popBitmap =BitmapDescriptorFactory.fromBitmap(rawBitmap);
        
		mInfoWindow = new InfoWindow(popBitmap, result.getLocation(), -markOffset, new InfoWindow.OnInfoWindowClickListener() {
				public void onInfoWindowClick() {
				}
		});
		mBaiduMap.showInfoWindow(mInfoWindow);
		
		rawBitmap.recycle();
		popBitmap.recycle();
	}

	@Override
	protected void onPause() {
		// The map view must follow the activity lifecycle.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Resume resets to marker-tap mode and removes all overlays before reloading, so the
		// markers and popup are redrawn from fresh data.
		tapTag = false;
		mBaiduMap.clear();
		mMapView.onResume();
		loadGPSData();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		// Releases the geocoder that was created in onCreate.
		mGeoCoder.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The options menu is allowed but has no items.
		return true;
	}

	/**
	 * On a new thread, records the newest receivetime, reloads the number of fixes set in config,
	 * and compares the new newest time. If it is unchanged while isNotify is set, it posts 1005
	 * and clears isNotify. It always posts 1001; after a JSON error the bundle has no netStatus
	 * and the handler does nothing.
	 */
	private void loadGPSData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(application.newlyData.gpsData != null){
					try {
						// gpsData's string form is parsed as a JSON array, and element 0 is taken
						// as the newest fix.
						JSONArray jsonArray = new JSONArray(application.newlyData.gpsData.toString());
						lastGPSTime = jsonArray.getJSONObject(0).getString("receivetime");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}				
				int gpsNumber = application.config.getGPSShowNumbers();
				application.newlyData.LoadNewlyGPSData(gpsNumber, application);
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				if (application.newlyData.gpsData != null) {
					try {
						JSONArray jsonArray = new JSONArray(application.newlyData.gpsData.toString());
						String curGPSTime = jsonArray.getJSONObject(0).getString("receivetime");
						if(curGPSTime.equals(lastGPSTime) && isNotify){
							msg.what = 1005;
							handler.sendMessage(msg);
							isNotify = false;
						}						
						bundle.putString("netStatus", "conneted");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					bundle.putString("netStatus", "disconneted");
				}

				Message msg2 = handler.obtainMessage();
				msg2.setData(bundle);
				msg2.what = 1001;
				handler.sendMessage(msg2);
			}
		}).start();
	}
	
	/**
	 * Raises notification id 101, which replaces an earlier one. A tap broadcasts to
	 * NotifyReceiver with notify=GPSNotify; request code 1 with FLAG_UPDATE_CURRENT reuses and
	 * updates the same PendingIntent.
	 */
	public void sendNotify()
    {
    	NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,"获取到一条定位信息", System.currentTimeMillis());
		Intent clickIntent = new Intent(this, NotifyReceiver.class);
		clickIntent.putExtra("notify", "GPSNotify");
		PendingIntent contentIntent = PendingIntent.getBroadcast(application, 1, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, "孝爱通", "获取到一条定位信息", contentIntent);
		// The notification clears itself once tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		nm.notify(101, notification);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a confirmation dialog instead of closing the screen; the positive button
		// calls application.exit, and the negative button only dismisses the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        new AlertDialog.Builder(this)
	                .setTitle("退出后，你将收不到新的数据消息。确定要退出？")
	                .setIcon(android.R.drawable.ic_dialog_info)
	                .setPositiveButton(getString(R.string.loginbtn),
	        				new DialogInterface.OnClickListener() {
	        					@Override
	        					public void onClick(DialogInterface dialog, int which) {
	        						application.exit();
	        					}
	        				})
	                .setNegativeButton(getString(R.string.exitbtn),
	        				new DialogInterface.OnClickListener() {
	        					@Override
	        					public void onClick(DialogInterface dialog, int which) {
	        					}
	                })
	                  
                .show();
		}
		// Only Back is reported as handled; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
}
