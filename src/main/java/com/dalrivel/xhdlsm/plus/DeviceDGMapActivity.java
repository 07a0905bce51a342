/*
 * Shows metering devices as coloured markers on an AMap 2D map and lets the user open a device's
 * detail screen from a popup. When the global DGStation flag is set and the network is up,
 * onCreate requests device data with message code 3131. deviceDGHandler receives the reply text,
 * deviceMsg2 parses it into devices, and initMap draws the markers while recording marker id to
 * device in devMarkerMap. Otherwise initMap1 draws one fixed demo marker. A marker tap sets
 * deviceChoice and shows the popup, whose buttons pass the choice on through OverallSituationData
 * static fields.
 */
package com.dalrivel.xhdlsm.plus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dalrivel.model.Device;
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.ELoginActivity;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.map.MapUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDGMapActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private DeviceDGMapActivity activity;
	private String titleText = "计量型设备分布";
	private TextView titleView;
	private ImageView returnButton;
	/**
	 * Set by MapMarkerClickListener on a marker tap and read by both popup buttons; the popup is
	 * only shown from that tap path.
	 */
	private Device deviceChoice;
	private PopupWindow popupWindow;
	private LinearLayout relative_title;
	MapView mMapView = null;
	ArrayList<Device> devices = null;
	AMap aMap;
	/**
	 * Keys are the ids AMap assigns in addMarker; only initMap fills it, so the demo marker from
	 * initMap1 has no entry.
	 */
	private HashMap<String, Device> devMarkerMap = new HashMap<String, Device>();
	private MapUtil mapUtil;
	/**
	 * Milliseconds at the end of onCreate; the 30-minute freshness window (1800 * 1000 ms) is
	 * measured back from this moment, not from the time a marker is drawn or tapped.
	 */
	private Long time = 0L;
	/**
	 * Defaults used until getAndroiodScreenProperty overwrites them at the end of onCreate; only
	 * the popup offset reads them.
	 */
	private int screenWidth = 1080, screenHeight = 1920;
	private Dialog m_pDialog;// 加载框
	private String TAG = DeviceDGMapActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_dgmap);
		// A non-null bundle means the system is recreating this activity, so a login screen is
		// started on a cleared task while this setup continues.
		if (savedInstanceState != null) {
			Intent realLogin = new Intent(DeviceDGMapActivity.this,
					ELoginActivity.class);
			realLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(realLogin);
		}

		// 将标题栏下移到状态栏之下
		relative_title = (LinearLayout) findViewById(R.id.relative_title);
		// Padding equal to the status bar height pushes the title content below it, and the height
		// is 50dp plus that bar, e.g. 150 + 72 px at density 3.
		relative_title.setPadding(0, PublicFunction.getStateHeight(this), 0, 0);
		RelativeLayout.LayoutParams linearLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, PublicFunction.dip2px(this, 50)
						+ PublicFunction.getStateHeight(this)); // 这句话就是撑开LinearLayout 并设置高度
		relative_title.setLayoutParams(linearLayout);

		mContext = DeviceDGMapActivity.this;
		// get() is called right after the WeakReference is built, so activity ends up as a plain
		// strong reference to this instance.
		activity = (DeviceDGMapActivity) new WeakReference<Context>(mContext)
				.get();
		if (savedInstanceState != null) {
			Intent realLogin = new Intent(DeviceDGMapActivity.this,
					ELoginActivity.class);
			realLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(realLogin);
		}
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		returnButton = (ImageView) findViewById(R.id.returnButton);
		mMapView = (MapView) findViewById(R.id.dgmap);
		// MapView must receive onCreate with the saved state before getMap; the lifecycle
		// overrides below forward the rest.
		mMapView.onCreate(savedInstanceState);
		/***
		 * 设置属性
		 */
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		// Built once here; every marker tap reuses the same popup and only changes its texts.
		popInit();
		if (OverallSituationData.DGStation) {
			if (OverallSituationData.isNetworkConnected(this)) {
				// The code 3131 matches the handler case that dismisses the wait dialog, parses
				// the reply and draws markers.
				NetWorkFunctionUtils.getDGMsgRequest(deviceDGHandler, 3131);
				progressDialog("正在获取设备点位");
			} else {
				// 网络异常
				DisplayToast("网络连接异常  请检查");
			}
		}else{
			initMap1();
		}
		time = new Date().getTime();
		returnButton.setOnClickListener(this);
		getAndroiodScreenProperty();
	}

	// loading
	public void progressDialog(String msg) {

		// The dialog is kept in m_pDialog so deviceDGHandler can dismiss it; back cancels it, but
		// touches outside do not.
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msg);
		m_pDialog = builder.createWait();
		m_pDialog.setCancelable(true);
		m_pDialog.setCanceledOnTouchOutside(false);
		m_pDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnButton:
			finish();
			break;
		}
	}

	/**
	 * 获取当前设备的宽和高
	 **/
	public void getAndroiodScreenProperty() {
		// Reads the display metrics; the pixel assignments at the end win, e.g. 1080 x 1920.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm); // 获取屏幕分辨率宽高度
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		int densityDPI = dm.densityDpi; // 屏幕密度DPI（120/160/240/320）
		int widthDp = (int) (width / density); // 屏幕宽度(dp)
		int heightDp = (int) (height / density); // 屏幕高度(dp)
		screenWidth = widthDp;
		screenHeight = heightDp;
		// These pixel values replace the dp values assigned just above, so the popup offset is in
		// pixels.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public void deviceMsg2(String msg) {
		// A fresh list on each call, so a non-zero resultCode leaves it empty, and a JSONException
		// keeps only the entries parsed before the failing one.
		devices = new ArrayList<Device>();
		try {
			JSONObject object = new JSONObject(msg);
			int resultCode = object.getInt("resultCode");
			// Only resultCode 0 is read as data; otherwise a toast is shown and initMap still runs
			// afterwards on the empty list.
			if (0 == resultCode) {
				JSONArray arr = object.getJSONArray("data");
				int len = arr.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						JSONObject arrObj = arr.getJSONObject(i);
						String stationName = arrObj
								.getString("stationName");
						String mainLineName = arrObj.getString("mainLineName");
						String lineName = arrObj.getString("branchLineName");
						Device device = new Device();
						String deviceName = arrObj.getString("poleId");
						device.setDeviceID(arrObj.getString("deviceId"));
						device.setDateTime(arrObj.getLong("deviceTimestamp"));
						// Flat format: branchLineName "L1" with poleId "12" gives "L1-12#", and
						// stationName becomes the line info shown in the popup.
						device.setDeviceName(lineName + "-"+ deviceName+"#");
						device.setLineInfo(stationName);
						device.setDeviceState(arrObj.getString("switchStatus"));
						device.setLongitudes(arrObj.getDouble("longitude"));
						device.setLatitudes(arrObj.getDouble("latitude"));
						device.setDevType(arrObj.getInt("deviceType"));
						devices.add(device);
					}
				}
			} else {
				DisplayToast("没有计量型设备可展示");
				return;
			}
		} catch (JSONException e) {
			Log.e(TAG, "deviceMsg JSONException:" + e.toString());
		}
	}

	public void deviceMsg(String msg) {
		// Nested format station → subLines → subDevices; names are lineName-poleName with no
		// trailing '#', and the device id comes from deviceCode.
		devices = new ArrayList<Device>();
		try {
			JSONObject object = new JSONObject(msg);
			int resultCode = object.getInt("resultCode");
			if (0 == resultCode) {
				JSONArray arr = object.getJSONArray("data");
				int len = arr.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						JSONObject arrObj = arr.getJSONObject(i);
						String stationName = arrObj.getString("stationName");
						JSONArray subLinesArr = arrObj.getJSONArray("subLines");
						for (int j = 0; j < subLinesArr.length(); j++) {
							JSONObject device = subLinesArr.getJSONObject(j);
							String lineName = device.getString("lineName");
							JSONArray subDevicesArr = device
									.getJSONArray("subDevices");
							for (int k = 0; k < subDevicesArr.length(); k++) {
								JSONObject d = subDevicesArr.getJSONObject(k);
								Device dev = new Device();
								String devName = d.getString("poleName");
								dev.setDeviceID(d.getString("deviceCode"));
								dev.setDateTime(d.getLong("deviceTimestamp"));
								dev.setDeviceName(lineName + "-" + devName);
								dev.setLineInfo(stationName);
								dev.setDeviceState(d.getString("switchStatus"));
								dev.setLongitudes(d.getDouble("longitude"));
								dev.setLatitudes(d.getDouble("latitude"));
								dev.setDevType(d.getInt("deviceType"));
								devices.add(dev);
							}
						}
					}
				}
			} else {
				DisplayToast("没有计量型设备可展示");
				return;
			}
		} catch (JSONException e) {
			Log.e(TAG, "deviceMsg JSONException:" + e.toString());
		}
	}


	// 设备位置的遍历与展示
	private void initMap() {
		// Each device whose raw latitude and longitude are both above zero gets one marker at its
		// GPS point converted into the map's coordinates; other devices are skipped and get no
		// devMarkerMap entry.
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		if (devices != null) {
			List<LatLng> latList = new ArrayList<LatLng>();
			// 循环标记地图
			for (int i = 0; i < devices.size(); i++) {
				Device device = devices.get(i);
				// 规划标记的位置
				MarkerOptions options = new MarkerOptions();
				// 前2个控制标记icon的偏移量
				options.anchor(0.5f, 0.5f);
				LatLng latLng = new LatLng(device.getLatitudes(),
						device.getLongitudes());
				// 将坐标转换并赋予
				converter.coord(latLng);
				// One converter is reused: coord sets the input and convert returns the map point,
				// while the raw latLng is still used for the camera and the bounds.
				options.position(converter.convert());
				if (latLng.longitude > 0 && latLng.latitude > 0) {
					// 记录不重复的坐标，用于调整地图视野
					boolean exists = false;
					// A linear search keeps identical raw points once, so two devices on one pole
					// count as one point when sizing the view.
					for (int j = 0; j < latList.size(); j++) {
						if (latList.get(j).latitude == latLng.latitude
								&& latList.get(j).longitude == latLng.longitude) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						latList.add(latLng);
					}
					// 判断数据所在时间范围，进而确定设备标记颜色
					Long timeDe = device.getDateTime();
					// Fresh means newer than 30 minutes before the screen opened, e.g. time
					// 10,000,000 gives a threshold of 8,200,000, so a timestamp of 9,000,000 is
					// fresh; this treats deviceTimestamp as milliseconds.
					Long timeNow = time - 1800 * 1000;
					// Fresh "合" gives red, fresh "分" gives green, and anything else, whether stale
					// or in another state, gives grey.
					if (device.getDeviceState().equals("合")
							&& timeDe > timeNow) {
						options.icon(BitmapDescriptorFactory
								.fromView(LayoutInflater.from(this).inflate(
										R.layout.layout_map_icon_red,
										mMapView, false)));
					} else if (device.getDeviceState().equals("分")
							&& timeDe > timeNow) {
						options.icon(BitmapDescriptorFactory
								.fromView(LayoutInflater.from(this).inflate(
										R.layout.layout_map_icon_green,
										mMapView, false)));
					} else {
						options.icon(BitmapDescriptorFactory
								.fromView(LayoutInflater.from(this).inflate(
										R.layout.layout_map_icon_gray, mMapView,
										false)));
					}
					Marker marker = aMap.addMarker(options);
					// 绑定地图定位点marker
					devMarkerMap.put(marker.getId(), device);
					MapMarkerClickListener listener = new MapMarkerClickListener();
					// A listener is set on each pass, and the one left in place serves every
					// marker.
					aMap.setOnMarkerClickListener(listener);
					if (device.getLatitudes() > 0 && device.getLongitudes() > 0) {
						// The camera centres on each device in turn, so with one distinct point
						// the view rests on the last drawn device.
						aMap.moveCamera(CameraUpdateFactory
								.changeLatLng(latLng));
					}
				}
			}
			// With two or more distinct points the bounds replace that centring, keeping 100 px of
			// padding around all points.
			if (latList.size() > 1) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (int i = 0; i < latList.size(); i++) {
					builder.include(latList.get(i));
				}
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),100));
			}
		}
	}

	/**
	 * 加载弹出框
	 **/
	private void popInit() {
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.pop_layout3, null);
		TextView detailButton = (TextView) popupView
				.findViewById(R.id.popdetail);
		TextView mapButton = (TextView) popupView.findViewById(R.id.popmap);
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// Device type 4 opens the contact-switch screen and every other type opens the DG
				// tab screen.
				if (deviceChoice.getDevType() == 4) {
				intent = new Intent(DeviceDGMapActivity.this,
							ContactswitchActivity.class);
				} else {
				intent = new Intent(DeviceDGMapActivity.this,
							DeviceDGTabActivity.class);
				}
				OverallSituationData.deviceID = deviceChoice.getDeviceID();
				OverallSituationData.dgDevicePlce = deviceChoice.getDeviceName();
				// 1在线  2离线   3开关断开
				Long timeDe = deviceChoice.getDateTime();
				// A fresh "合" gives "1", a stale "合" gives "2" and any "分" gives "3". A timestamp
				// exactly at the threshold, or another state, leaves the previous global value
				// unchanged.
				Long timeNow = time - 1800 * 1000;
				if (deviceChoice.getDeviceState().equals("合")
						&& timeDe > timeNow) {
					OverallSituationData.dgDeviceState = "1";
				}else if(deviceChoice.getDeviceState().equals("合")
						&& timeDe < timeNow){
					OverallSituationData.dgDeviceState = "2";
				}else if(deviceChoice.getDeviceState().equals("分")){
					OverallSituationData.dgDeviceState = "3";
				}
				startActivity(intent);
			}
		});
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mapUtil == null) {
					mapUtil = new MapUtil(mContext);
				}
				// MapUtil is created once on first use and receives the raw, unconverted
				// coordinates of the chosen device.
				mapUtil.showMapDialog(deviceChoice.getLatitudes(), deviceChoice.getLongitudes());
			}
		});
		// The popup is 120dp wide and wraps its height.
		popupWindow = new PopupWindow(popupView,
				PublicFunction.dip2px(this, 120),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_btn_pop));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
	}

	/**
	 * 演示地图加载
	 **/
	private void initMap1() {
		// Demo path with one fixed marker using MapMarkerClickListener1; devices and devMarkerMap
		// stay unused here.
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
			// 规划标记的位置
			MarkerOptions options = new MarkerOptions();
			// 前2个控制标记icon的偏移量
			options.anchor(0.5f, 0.5f);
			LatLng latLng = new LatLng(34.2345760000,108.3450000000);
			// 将坐标转换并赋予
			converter.coord(latLng);
			options.position(converter.convert());
			Long timeNow = (time - 1800 * 1000) * 1000;
						options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.dgyewlogo));
			Marker marker = aMap.addMarker(options);
			MapMarkerClickListener1 listener = new MapMarkerClickListener1();
			aMap.setOnMarkerClickListener(listener);
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
	}

	/**
	 * 点击地图标记监听器--演示
	 **/
	class MapMarkerClickListener1 implements AMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// On the demo path devMarkerMap is empty, so temp is null; the screen opened only
			// reads the globals set below.
			Device temp = devMarkerMap.get(marker.getId());
			Intent intent = new Intent(DeviceDGMapActivity.this,
					DeviceDGTabActivity.class);
			OverallSituationData.dgDevicePlce = "演示线路演示设备";
			OverallSituationData.dgDeviceState = "1";
			// The second assignment wins, so the detail screen gets state "2".
			OverallSituationData.dgDeviceState = "2";
			startActivity(intent);
			// Returning false leaves the map's default marker-click handling in place.
			return false;
		}
	}

	/**
	 * 点击地图标记监听器
	 **/
	class MapMarkerClickListener implements AMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// A new unattached view serves as the anchor; the half-screen offsets below do the
			// placing.
			View parent = new View(DeviceDGMapActivity.this);
			// Shows only when the popup is not already visible and the activity is still alive.
			if (popupWindow != null && !popupWindow.isShowing()
					&& !activity.isFinishing() && !activity.isDestroyed()) {
				if (popupWindow != null) {
					// Half the screen width across and half the height minus 50dp down, e.g. 1080
					// x 1920 at density 3 gives 540 and 810.
					popupWindow.showAsDropDown(parent, (screenWidth) / 2,
							(screenHeight) / 2
									- PublicFunction.dip2px(
											DeviceDGMapActivity.this, 50));
					// The popup shows the tapped device's station in popline and its name in
					// poptitle.
					deviceChoice = devMarkerMap.get(marker.getId());
					if (popupWindow != null) {
						((TextView) (popupWindow.getContentView()
								.findViewById(R.id.popline)))
								.setText(deviceChoice.getLineInfo());
						((TextView) (popupWindow.getContentView()
								.findViewById(R.id.poptitle)))
								.setText(deviceChoice.getDeviceName());
					}
				}
			}
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 捕获这个回参
	 **/
	Handler deviceDGHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1000 and 3131 reach the dismiss at the end, and any other code returns early.
			switch (msg.what) {
			case 1000:// 查询异常

				break;
			case 3131:
				if (m_pDialog != null) {
					m_pDialog.dismiss();
				}
				String deviceMessage = msg.obj.toString();
				Log.d(TAG, "case 3131 deviceMessage:" + deviceMessage);
				// Parsing must come first because initMap reads the devices list it fills.
				deviceMsg2(deviceMessage);
				initMap();
				break;

			default: {
				return;

			}
			}

			if (m_pDialog != null) {
				m_pDialog.dismiss();
			}

		}
	};

	/****
	 * 系统回退键的监听处理
	 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The screen is finished here, and the key is still passed to the default handling.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/****
	 * 自定义Toast提示
	 * 
	 * @param msg
	 */
	public void DisplayToast(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_SHORT);
		int xOffset = 0;
		int yOffset = 50;
		toast.setGravity(8, xOffset, yOffset);
		toast.show();
	}


}
