/*
 * Shows on a 2D map the devices that belong to the lines passed in the launching intent. onCreate
 * turns the line ids into a network request. The reply comes back to devMsgFgHandler as message
 * 401. analysisDevicesMsg and deviceDataAnalysis then fill deviceInfoList, and addMapDevice draws
 * one coloured marker per device and fits the camera around them. Tapping a marker finds the
 * device by the code stored on the marker, keeps it in deviceChoice and shows a popup. The popup's
 * buttons open DeviceLoadActivity or MapUtil's dialog for that device. If no device has positive
 * coordinates, message 501 shows a toast and closes the screen.
 */
package com.dalrivel.xhdlsm.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.xhdlsm.DeviceLoadActivity;
import com.dalrivel.xhdlsm.ELoginActivity;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.map.GpsUtil;
import com.dalrivel.xhdlsm.map.MapUtil;
import com.dalrivel.xhdlsm.model.DeviceInfo;
import com.dalrivel.xhdlsm.model.Line;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 台区设备地图展示界面
 */
public class StationDeviceMapActivity extends Activity {

    private String TAG = "StationDeviceMapActivity";

    private Context mContext;
    private Activity activity;

    /**
     * Copied from the launching intent's "type" extra (0 when absent) and forwarded unchanged to
     * DeviceLoadActivity.
     */
    private int type;
    private ListView listView;

    /**
     * Built once in popInit and reused for every marker tap; onDestroy dismisses it and sets it to
     * null, after which the marker listener no longer shows it.
     */
    private PopupWindow popupWindow;

    private ImageView img_back;// 返回
    private TextView tv_title;
    private LinearLayout relative_title;

    private MapView mapView;
    private AMap aMap;
    private CoordinateConverter converter;
    private double latitudeStr, longitudeStr;//经度纬度
    private MapUtil mapUtil;//地图工具类
    //屏幕尺寸
    private int screenWidth = 1080;
    /**
     * Both sizes start at fixed defaults and are replaced with the real display pixels by
     * getAndroiodScreenProperty during initMap; only the popup offset in the marker listener reads
     * them.
     */
    private int screenHeight = 1920;
    /**
     * Cleared and refilled by deviceDataAnalysis on each successful reply; marker taps search it
     * by device code.
     */
    private List<DeviceInfo> deviceInfoList;
    /**
     * The device picked by the last matching marker tap; both popup buttons read it, so it stays
     * null until such a tap.
     */
    private DeviceInfo deviceChoice;
    /**
     * Used only as a loading spinner: switched on before the request, then switched off and
     * disabled when a reply or timeout arrives.
     */
    private SwipeRefreshLayout swipe_container_new; //刷新设备信息

    ProgressDialog m_pDialog;
    private View view;

    private int installType;
    private String workDesStr;
    private int itemIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fg_devicemap_station);
        // On restore from saved state the login screen is started with NEW_TASK and CLEAR_TASK,
        // which clears the task; the rest of onCreate still runs.
        if (savedInstanceState != null) {
            //恢复实例状态时重新启动登录界面
            Intent loginIntent = new Intent(this, ELoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        swipe_container_new = findViewById(R.id.swipe_container_new);
        swipe_container_new.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        mapView = findViewById(R.id.devicemap_station);
        // MapView must get onCreate with the bundle before initMap calls getMap; the lifecycle
        // overrides below forward resume, pause, save and destroy to it.
        mapView.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate mapView:" + mapView);
        mContext = this;
        activity = this;
        deviceInfoList = new ArrayList<>();
        tv_title = findViewById(R.id.tv_title);
        img_back = findViewById(R.id.returnButton);
        img_back.setOnClickListener(new View.OnClickListener() {//点击返回图标事件
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        String name = intent.getStringExtra("name");
        tv_title.setText(name);

        // The "line" extra must be present, because its size sets the length of the id array
        // below.
        List<Line> lineList = (List<Line>) intent.getSerializableExtra("line");

        // The map, converter and popup are set up before the request is sent, so they exist when
        // the reply and marker taps arrive.
        initMap();

        popInit();

        long[] lineArray = new long[lineList.size()];
        // Each line id string is parsed to a long; with ids "12" and "x" parsing fails at index 1,
        // the exception is swallowed, and neither the spinner nor the request is started.
        try {
            for (int i = 0; i < lineList.size(); i++) {
                lineArray[i] = Long.parseLong(lineList.get(i).getLineId());
            }

            swipe_container_new.setRefreshing(true);
            requestDevices(lineArray);
        } catch (Exception e) {
        }

        relative_title = findViewById(R.id.relative_title);
        // The title bar is padded by the status bar height and given 50dp plus that height, so its
        // content sits below the status bar.
        relative_title.setPadding(0, PublicFunction.getStateHeight(this), 0, 0);
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                PublicFunction.dip2px(this, 50) + PublicFunction.getStateHeight(this));
        relative_title.setLayoutParams(linearParams);
    }

    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        //将国标gps84坐标转换成高德地图坐标
        converter = new CoordinateConverter();
        // The converter is configured for GPS input here; addMapDevice passes it each marker
        // position.
        converter.from(CoordinateConverter.CoordType.GPS);

        // A tap acts only when the popup exists, is not already showing and the activity is alive.
        // It shows the popup, finds the first device whose code matches the marker's object
        // ignoring case, and puts that device's pole name in the popup title. If no device
        // matches, deviceChoice keeps its earlier value. Any exception is logged and the tap still
        // returns normally.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                Log.d(TAG, "marker.getObject():" + marker.getObject());
                // A new, unattached view serves only as the anchor for showAsDropDown; the offsets
                // do the positioning.
                View view = new View(StationDeviceMapActivity.this);
                try {
                    if (popupWindow != null && !popupWindow.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
                        if (popupWindow != null) {
                            //在屏幕中心附近显示pop
                            popupWindow.showAsDropDown(view, screenWidth / 2 + dip2px(StationDeviceMapActivity.this, 40),
                                    screenHeight / 2 - dip2px(StationDeviceMapActivity.this, 40));
                        }
                        // The marker object is the device code that addMapDevice attached with
                        // setObject.
                        String id = (String) marker.getObject();
                        for (int i = 0; i < deviceInfoList.size(); i++) {
                            if (deviceInfoList.get(i).getDeviceCode().equalsIgnoreCase(id)) {
                                deviceChoice = deviceInfoList.get(i);
                                break;
                            }
                        }
                        Log.d(TAG, "setOnMarkerClickListener deviceId:" + id + " deviceChoice:" + deviceChoice.toString());
                        if (popupWindow != null) {
                            TextView title = popupWindow.getContentView().findViewById(R.id.poptitle);
                            title.setText(deviceChoice.getPoleName());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onMarkerClick Exception:" + e.toString());
                }
                // Returning false lets the map also run its default marker-click handling.
                return false;
            }
        });

        // Replaces the default screen size before any marker tap can use it.
        getAndroiodScreenProperty();
    }

    /**
     * 重置地图设备图标信息
     */
    private void addMapDevice() {
        // Collects only positions with positive latitude and longitude; these alone decide the
        // final camera bounds.
        List<LatLng> latLngArr = new ArrayList<>();
        latLngArr.clear();

        for (int i = 0; i < deviceInfoList.size(); i++) {
            DeviceInfo deviceinfo = deviceInfoList.get(i);
            double latitude = deviceinfo.getLatitude();
            double longitude = deviceinfo.getLongitude();
            long deviceTimeStamp = deviceinfo.getDeviceTimeStamp();
            String switchStatus = deviceinfo.getSwitchStatus();
            deviceinfo.getPoleName();
            String deviceCode = deviceinfo.getDeviceCode();

            //状态信息 0-离线 1-在线：分 2-在线：合
            int onlineStatus = 0;
            // A device counts as online when its timestamp is under 30 minutes (1,800,000 ms) old;
            // online with status "合" gives 2, any other status gives 1. A record 10 minutes old
            // with "合" gives 2, while one 40 minutes old gives 0 whatever its switch status.
            if (System.currentTimeMillis() - deviceTimeStamp < 30 * 60 * 1000) {//如果记录时间离现在不超过30分钟，则认为在线
                if (switchStatus.equals("合")) {
                    onlineStatus = 2;
                } else {
                    onlineStatus = 1;
                }
            }

            MarkerOptions otMarkerOptions = new MarkerOptions();
            otMarkerOptions.anchor(0.5f, 0.5f);
            // GpsUtil converts the stored coordinates, and the returned pair is read as latitude
            // at index 0 and longitude at index 1.
            double[] gcj02 = GpsUtil.Gps84ToGcj02(latitude, longitude);
            LatLng latLng = new LatLng(gcj02[0], gcj02[1]);
            converter.coord(latLng);
            converter.convert();
            otMarkerOptions.position(latLng);

            // Status 2 uses the red icon layout, 1 the green one and 0 the gray one; each is
            // inflated with mapView as parent for layout parameters but is not attached to it.
            if (onlineStatus == 2) {
                otMarkerOptions.icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(this).inflate(R.layout.layout_map_icon_red, mapView, false)));
            } else if (onlineStatus == 1) {
                otMarkerOptions.icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(this).inflate(R.layout.layout_map_icon_green, mapView, false)));
            } else {
                otMarkerOptions.icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(this).inflate(R.layout.layout_map_icon_gray, mapView, false)));
            }

            // Every device gets a marker tagged with its code. Only one at a positive position
            // moves the camera and joins the bounds list, so a device at 0,0 is drawn but ignored
            // when framing.
            if (aMap != null) {
                Marker marker = aMap.addMarker(otMarkerOptions);
                marker.showInfoWindow();
                marker.setObject(deviceCode);
                marker.setVisible(true);
                if (latLng.longitude > 0 && latLng.latitude > 0) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                    latLngArr.add(latLng);
                }
            }
        }

        // The bounds cover every collected position, and the camera is fitted with 150 pixels of
        // padding. deviceDataAnalysis calls this only after at least one device had positive raw
        // coordinates.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < latLngArr.size(); i++) {
            builder.include(latLngArr.get(i));
        }
        LatLngBounds bounds = builder.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
    }

    /**
     * 请求设备信息
     *
     * @param lineArray
     */
    private void requestDevices(long[] lineArray) {
        // The request is tagged with what-code 401, and devMsgFgHandler reads the reply at that
        // code as a String in msg.obj.
        NetWorkFunctionUtils.getDeviceListMsgRequest(devMsgFgHandler, lineArray, 401);
    }

    /**
     * 解析设备列表信息
     *
     * @param msgStr
     */
    private void analysisDevicesMsg(String msgStr) {
        // A resultCode of 0 hands the "data" array to deviceDataAnalysis; any other code only
        // shows a toast. Malformed JSON is swallowed here, but the handler stops the spinner after
        // this call anyway.
        try {
            JSONObject jsonObject = new JSONObject(msgStr);
            int resultCode = jsonObject.getInt("resultCode");
            if (resultCode == 0) {
                deviceDataAnalysis(jsonObject.getJSONArray("data"));
            } else {
                Toast.makeText(this, "获取设备列表信息失败", Toast.LENGTH_SHORT).show();
            }
            swipe_container_new.setRefreshing(false);
            swipe_container_new.setEnabled(false);
        } catch (JSONException e) {
        }
    }

    private void deviceDataAnalysis(JSONArray dataJsonArray) {
        // Clearing first means each reply replaces the device list instead of adding to it. A
        // missing or mistyped field throws out of the loop, so only the devices parsed before it
        // are kept.
        deviceInfoList.clear();
        boolean haveMapInfo = false;
        try {
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject deviceObj = dataJsonArray.getJSONObject(i);
                DeviceInfo deviceInfo = new DeviceInfo();

                String deviceCode = deviceObj.getString("deviceCode");
                String poleName = deviceObj.getString("poleName");
                String mainLineName = deviceObj.getString("mainLineName");
                String branchLineName = deviceObj.getString("branchLineName");
                String switchStatus = deviceObj.getString("switchStatus");
                String productModel = deviceObj.getString("productModel");
                String factoryNum = deviceObj.getString("factoryNum");
                int ratioValue = deviceObj.getInt("ratioValue");
                Double latitude = deviceObj.getDouble("latitude");
                Double longitude = deviceObj.getDouble("longitude");
                // haveMapInfo becomes true once any device has both latitude and longitude above
                // zero.
                if (latitude > 0 && longitude > 0) {
                    haveMapInfo = true;
                }
                long deviceTimeStamp = deviceObj.getLong("deviceTimestamp");

                deviceInfo.setDeviceCode(deviceCode);
                deviceInfo.setPoleName(poleName);
                deviceInfo.setMainLineName(mainLineName);
                deviceInfo.setBranchLineName(branchLineName);
                deviceInfo.setSwitchStatus(switchStatus);
                deviceInfo.setLatitude(latitude);
                deviceInfo.setLongitude(longitude);
                deviceInfo.setDeviceTimeStamp(deviceTimeStamp);
                deviceInfo.setProductModel(productModel);
                deviceInfo.setRatioValue(ratioValue);
                deviceInfo.setFactoryNum(factoryNum);
                // DeviceLoadActivity's metering button opens the page of this type
                deviceInfo.setDeviceType(deviceObj.getInt("deviceType"));

                Log.d(TAG, "deviceDataAnalysis info:" + deviceInfo.toString());

                deviceInfoList.add(deviceInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!haveMapInfo) {//无有效经纬度，退出当前界面
            // Without usable coordinates, message 501 is posted 500 ms later; its handler shows a
            // toast and finishes the screen.
            devMsgFgHandler.sendEmptyMessageDelayed(501, 500);
            return;
        }

        addMapDevice();
    }

    //设备状态Handler
    private Handler devMsgFgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 401://设备信息请求
                    String deviceMsg = (String) msg.obj;
                    analysisDevicesMsg(deviceMsg);
                    swipe_container_new.setRefreshing(false);
                    swipe_container_new.setEnabled(false);
                    break;
                case 1000://请求超时
                    swipe_container_new.setRefreshing(false);
                    swipe_container_new.setEnabled(false);
                    OverallSituationData.getToast(StationDeviceMapActivity.this, "请求超时");
                    break;
                // The toast uses the application context because the activity finishes right after
                // showing it.
                case 501: //获取经纬度失败
                    PublicFunction.getToast(getApplicationContext(), "未获取到有效经纬度");
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The popup view is inflated once. "Detail" starts DeviceLoadActivity with request code 1,
     * which onActivityResult checks for. "Map" creates MapUtil on first use and passes
     * deviceChoice's stored coordinates without the GCJ-02 conversion used for markers.
     */
    private void popInit() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_layout, null);
        TextView popdetail = view.findViewById(R.id.popdetail);
        TextView popmap = view.findViewById(R.id.popmap);
        popdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StationDeviceMapActivity.this, DeviceLoadActivity.class);
                Log.d(TAG, "onClick deviceChoice:" + deviceChoice.toString());
                intent.putExtra("type", type);
                intent.putExtra("device", deviceChoice);
                startActivityForResult(intent, 1);
            }
        });
        popmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapUtil == null) {
                    mapUtil = new MapUtil(mContext);
                }
                mapUtil.showMapDialog(deviceChoice.getLatitude(), deviceChoice.getLongitude());
            }
        });
        // The popup is 120dp wide and wraps its height. The background drawable, outside-touchable
        // and focusable settings let a tap outside close it.
        popupWindow = new PopupWindow(view, dip2px(this, 120), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_pop));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to request code 1 that carries data is handled: its "currentId" (0 when
        // absent) is returned to this screen's caller with result code 1, and this screen closes.
        if (requestCode == 1 && data != null) {
            data.getIntExtra("type", 0);
            long deviceID = data.getLongExtra("currentId", 0);
            //设置intent的data和result
            Intent it = new Intent();
            it.putExtra("currentId", deviceID);
            setResult(1, it);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and is consumed; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private List<Map<String, String>> getData() {
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("text", "设备详情");
        list.add(map);
        Map<String, String> map1 = new HashMap<>();
        map1.put("text", "路线导航");
        list.add(map1);
        return list;
    }

    /**
     * Converts dp to pixels with round-half-up: at density 1.5, 15dp gives 22.5+0.5=23.0, which
     * truncates to 23.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reads the default display's pixel size into screenWidth and screenHeight, which position the
     * marker popup.
     */
    public void getAndroiodScreenProperty() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;         // 屏幕宽度（像素）
        int height = dm.heightPixels;       // 屏幕高度（像素）
        float density = dm.density;         // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;     // 屏幕密度dpi（120 / 160 / 240）
        screenWidth = width;
        screenHeight = height;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        } else {
            Log.e(TAG, "onResume mapView == null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        } else {
            Log.e(TAG, "onPause mapView == null");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // The map view stores its own state in the same bundle that onCreate later passes to
            // mapView.onCreate.
            mapView.onSaveInstanceState(outState);
        } else {
            Log.e(TAG, "onDestroy mapView == null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is dismissed before the map is destroyed, and nulling it makes the marker
        // listener skip any later tap.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (mapView != null) {
            mapView.onDestroy();
        } else {
            Log.e(TAG, "onDestroy mapView == null");
        }
    }

    public void progressDialog(String msg) {
        // Each call creates and shows a new cancelable spinner dialog; m_pDialog keeps only the
        // latest one.
        m_pDialog = new ProgressDialog(this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setTitle("提示");
        m_pDialog.setMessage(msg);
        m_pDialog.setCancelable(true);
        m_pDialog.setIndeterminate(false);
        m_pDialog.show();
    }
}
