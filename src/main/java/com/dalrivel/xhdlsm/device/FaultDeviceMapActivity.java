/*
 * Shows the devices of the lines passed in the launching Intent as coloured markers on an AMap
 * map, and lets the user open a device's detail page or a navigation dialog from a popup. onCreate
 * collects the line IDs and requestDevices sends them through NetWorkFunctionUtils with
 * devMsgFgHandler as the callback. A 401 reply is parsed by analysisDevicesMsg and
 * deviceDataAnalysis into deviceInfoList, and addMapDevice draws one marker per entry, tagged with
 * its device code. A marker click finds the matching entry by that code and stores it in
 * deviceChoice, which both popup buttons read. A result coming back from the detail page is passed
 * on to this activity's caller, and this activity then closes.
 */
package com.dalrivel.xhdlsm.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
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
 * Activity holding the map, the shared device list and the popup; the marker click listener, the
 * popup buttons and the network handler all work through the fields below.
 */
public class FaultDeviceMapActivity extends Activity {
    private ListView listView;
    private AMap aMap;
    private Context mContext;
    Dialog m_pDialog;
    private MapUtil mapUtil;
    private CoordinateConverter converter;
    private ImageView img_back;
    private FaultDeviceMapActivity activity; // 当前activity
    private MapView mapView;
    private PopupWindow popupWindow;
    private double latitudeStr, longitudeStr;
    private String workDesStr;
    /**
     * Device picked by the last marker click; it stays null until a marker has been clicked and
     * keeps its old value when a click matches no device.
     */
    private DeviceInfo deviceChoice;
    private int type;
    private int installType;
    private LinearLayout relative_title;
    /**
     * Cleared and refilled on each parse; markers refer back into it only through their
     * device-code tag.
     */
    private List<DeviceInfo> deviceInfoList;
    private int itemIndex = 0;
    private View view;
    /**
     * Fallback size, replaced by the display's pixel size in getAndroiodScreenProperty during
     * initMap; the popup offsets are derived from it.
     */
    private int screenWidth = 1080;
    private int screenHeight = 1920;
    /**
     * Receives network results by message code: 401 carries the reply string for the request code
     * passed in requestDevices, 1000 signals a timeout, and 411 is ignored.
     */
    private Handler devMsgFgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 401:
                    String devResult = (String) msg.obj;
                    analysisDevicesMsg(devResult);
                    // m_pDialog is only assigned in progressDialog, so it may still be null when a
                    // reply arrives.
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    break;
                case 411:
                    break;
                case 1000:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    OverallSituationData.getToast(FaultDeviceMapActivity.this, "请求超时");
                    break;
            }
        }
    };
    private String TAG = "StationDeviceMapActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fg_devicemap_station);
        // A non-null bundle means the activity is being recreated, so the login screen is started
        // in a cleared new task; the rest of onCreate still runs.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, ELoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        relative_title = (LinearLayout) findViewById(R.id.relative_title);
        // Top padding equal to the status bar height, plus a 50dp bar height below it, keeps the
        // title clear of the status bar.
        relative_title.setPadding(0, PublicFunction.getStateHeight(this), 0, 0);

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                PublicFunction.dip2px(this, 50) + PublicFunction.getStateHeight(this));
        relative_title.setLayoutParams(layoutParam);
        mapView = (MapView) findViewById(R.id.devicemap_station);
        // MapView needs each lifecycle call forwarded; onCreate must receive the same bundle the
        // activity got.
        mapView.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate mapView:" + mapView);
        mContext = this;
        activity = this;
        deviceInfoList = new ArrayList<>();
        img_back = (ImageView) findViewById(R.id.returnButton);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        List<Line> lineList = (List<Line>) intent.getSerializableExtra("line");
        // The marker listener set in initMap checks popupWindow for null, so it stays harmless
        // until popInit has created the popup.
        initMap();
        //设置popWindow 相关
        popInit();//popwindow

        long[] lineIdArray = new long[lineList.size()];
        // Each line ID string is parsed as a long; a non-numeric ID throws, the catch swallows it,
        // no request is sent and the map stays empty.
        try {
            for (int i = 0; i < lineList.size(); i++) {
                Line line = lineList.get(i);
                long lineId = Long.parseLong(line.getLineId());
                lineIdArray[i] = lineId;
            }
            //请求服务器获取设备列表信息
            requestDevices(lineIdArray);
        } catch (Exception e) {

        }
    }

    //初始化地图
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        //设置坐标转换相关
        converter = new CoordinateConverter();
        // The converter is set to treat its input as GPS coordinates before addMapDevice feeds it
        // points.
        converter.from(CoordinateConverter.CoordType.GPS);//设置坐标转换类型


        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            // marker 对象被点击时回调的接口
            // 返回 true 则表示接口已响应事件，否则返回false
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.d(TAG, "marker.getObject():" + marker.getObject());
                // The popup is anchored to a new, unattached View, so its position comes from the
                // offsets alone. Example: on a 1080x1920 screen at density 3, the offsets are 540
                // and 960 - 150 = 810 px.
                View v = new View(FaultDeviceMapActivity.this);
                try {
                    if (popupWindow != null) {
                        // The popup is only shown when it is not already visible and the activity
                        // is still alive; otherwise the click falls through with no popup.
                        if (!popupWindow.isShowing() && !activity.isFinishing() && !activity.isDestroyed() && popupWindow != null) {
                            popupWindow.showAsDropDown(v, screenWidth / 2, screenHeight / 2 - dip2px(FaultDeviceMapActivity.this, 50));

                            // The tag was set to the device code in addMapDevice. The match
                            // ignores case and the first matching entry wins.
                            String deviceId = (String) marker.getObject();
                            //根据deviceId获取deviceInfo 对象
                            for (int i = 0; i < deviceInfoList.size(); i++) {
                                if (deviceInfoList.get(i).getDeviceCode()
                                        .equalsIgnoreCase(deviceId)) { //查找对应的设备对象
                                    deviceChoice = deviceInfoList.get(i);
                                    break;
                                }
                            }
                            Log.d(TAG, "setOnMarkerClickListener deviceId:" + deviceId
                                    + " deviceChoice:" + deviceChoice.toString());

                            if (popupWindow != null) {
                                TextView textView = (TextView) popupWindow.getContentView().findViewById(R.id.poptitle);
                                textView.setText(deviceChoice.getPoleName());
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "onMarkerClick Exception:" + e.toString());
                }
                // Returning false leaves the event unconsumed, so the map's default marker
                // handling still runs after the popup opens.
                return false;
            }
        });
        // Screen size is read here, before any marker exists, so the first click already has real
        // offsets.
        getAndroiodScreenProperty();//获取设备屏幕参数
    }

    /**
     * 添加设备到地图上
     */
    private void addMapDevice() {
        // Markers are added without clearing earlier ones, and the camera moves to each new marker
        // in turn, so the view ends on the last device in the list.
        for (int i = 0; i < deviceInfoList.size(); i++) {
            DeviceInfo deviceInfo = deviceInfoList.get(i);
            double latitude = deviceInfo.getLatitude();
            double longitude = deviceInfo.getLongitude();
            long deviceTimeStamp = deviceInfo.getDeviceTimeStamp();
            String switchStatus = deviceInfo.getSwitchStatus();
            Log.d(TAG, "addMapDevice switchStatus:" + switchStatus);
            String poleName = deviceInfo.getPoleName();
            String deviceCode = deviceInfo.getDeviceCode();
            //添加设备信息到地图指定位置

            int markerStatus = 0;//用来定义 marker类型，1为绿色，2为红色，0为灰色
            //当前时间与设备刷新时间差值
            long sub = System.currentTimeMillis() - deviceTimeStamp;
            // 30 minutes is 1,800,000 ms. A timestamp 31 minutes old gives 1,860,000, which is not
            // smaller, so that device is drawn grey. A recent device is red when its status is "合"
            // and green for any other value.
            if (sub < 30 * 60 * 1000) {//若刷新时间小于半个小时，即展示，否则展示灰色
                if (switchStatus.equalsIgnoreCase("合")) {
                    markerStatus = 2;//展示红色的marker
                } else {
                    markerStatus = 1;//展示绿色的marker
                }
            } else {
                markerStatus = 0;//展示灰色色的marker
            }
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.anchor(0.5f, 0.5f);//指定在一个图片的position
            // The WGS-84 point is shifted to GCJ-02 by GpsUtil, latitude first. The marker and
            // camera use this latlng, not the converter's output.
            double[] latlngTemp = GpsUtil.Gps84ToGcj02(latitude, longitude);
            LatLng latlng = new LatLng(latlngTemp[0], latlngTemp[1]);
            converter.coord(latlng);//设置需要转换的坐标
            //执行转换操作
            LatLng desLatLng = converter.convert();
            markerOption.position(latlng);
            switch (markerStatus) {
                case 0://灰色
                    // Each marker gets a freshly inflated icon view. mapView is passed only for
                    // layout parameters and the view is not attached to it.
                    markerOption.icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(this)
                            .inflate(R.layout.layout_map_icon_gray, mapView, false)));
                    break;
                case 1://绿色
                    markerOption.icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(this)
                            .inflate(R.layout.layout_map_icon_green, mapView, false)));
                    break;
                case 2://红色
                    markerOption.icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(this)
                            .inflate(R.layout.layout_map_icon_red, mapView, false)));
                    break;
                default:
                    markerOption.icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(this)
                            .inflate(R.layout.layout_map_icon_gray, mapView, false)));
                    break;
            }

            if (aMap != null) {
                Marker marker = aMap.addMarker(markerOption);
                marker.showInfoWindow();//显示infoWindow
                // The device code stored on the marker is how onMarkerClick finds the matching
                // DeviceInfo.
                marker.setObject(deviceCode);
                marker.setVisible(true);
                //改变可视区域为指定位置
                CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latlng);
                aMap.moveCamera(cameraUpdate);//移动镜头到当前的位置
            }
        }
    }

    //请求服务器获取设备列表信息
    private void requestDevices(long[] devIds) {
        // 401 is the what-code devMsgFgHandler dispatches on to route the reply to
        // analysisDevicesMsg.
        NetWorkFunctionUtils.getDeviceListMsgRequest(devMsgFgHandler, devIds, 401);
    }

    //解析设备数据请求结果
    private void analysisDevicesMsg(String devMsgResult) {
        try {
            // Expects an object with an int "resultCode" (0 means success) and a "data" array.
            // Malformed text or a missing key throws JSONException, which is swallowed, so nothing
            // is drawn and no message appears.
            JSONObject jsonObject = new JSONObject(devMsgResult);
            //解析返回结果
            int resultCode = jsonObject.getInt("resultCode");
            //0为成功，其他为失败
            if (resultCode == 0) {
                //解析成功
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                deviceDataAnalysis(jsonArray);//解析设备列表信息
            } else {
                Toast.makeText(this, "获取设备列表信息失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {

        }
    }

    //解析设备当前信息
    private void deviceDataAnalysis(JSONArray jsonArray) {
        // Every key read below is required. A missing key throws, which ends the loop but keeps
        // the entries parsed so far, and the code then goes on to the validity check and drawing.
        deviceInfoList.clear();//清空数据
        boolean isGetValidLatLng = false; //是否获取到有效经纬度数据

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DeviceInfo deviceInfo = new DeviceInfo();
                String deviceCode = jsonObject.getString("deviceCode");  //设备ID
                String poleName = jsonObject.getString("poleName");  //设备安装电杆
                String mainLineName = jsonObject.getString("mainLineName");   //主线路
                String branchLineName = jsonObject.getString("branchLineName"); //分支线路
                //设备当前拉合闸状态
                String switchStatus = jsonObject.getString("switchStatus");
                Double dataLatitude = jsonObject.getDouble("latitude");   //设备当前维度
                Double dataLongitude = jsonObject.getDouble("longitude");   //设备当前经度

                // One device with both coordinates above zero is enough to count as valid. Zero or
                // negative values never count.
                if (dataLatitude > 0 && dataLongitude > 0) {
                    isGetValidLatLng = true;
                }
                long deviceTimestamp = jsonObject.getLong("deviceTimestamp");

                //**********************封装deviceInfo对象*********************//
                deviceInfo.setDeviceCode(deviceCode);
                deviceInfo.setPoleName(poleName);
                deviceInfo.setMainLineName(mainLineName);
                deviceInfo.setBranchLineName(branchLineName);
                deviceInfo.setSwitchStatus(switchStatus);
                deviceInfo.setLatitude(dataLatitude);
                deviceInfo.setLongitude(dataLongitude);
                deviceInfo.setDeviceTimeStamp(deviceTimestamp);
                // DeviceLoadActivity's metering button opens the page of this type
                deviceInfo.setDeviceType(jsonObject.getInt("deviceType"));
                //**********************添加deviceInfo对象***********************//
                deviceInfoList.add(deviceInfo);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //关闭页面
        if (!isGetValidLatLng) {
            PublicFunction.getToast(getApplicationContext(), "未获取到有效经纬度");
            // finish only asks for the activity to close; this method still goes on to
            // addMapDevice afterwards.
            finish();
        }
        addMapDevice();//添加设备信息到地图上
    }


    //根据设备信息为DeviceInfo（静态数据）
    private List<DeviceInfo> initTempData() {
        // Builds three fixed sample devices. The first is stamped 31 minutes in the past, so under
        // the 30-minute rule it would draw grey. The statuses "true" and "false" are not "合", so
        // the other two would draw green.
        List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceCode("000011112221");
        deviceInfo.setPoleName("one");
        deviceInfo.setLatitude(116.403694);
        deviceInfo.setLongitude(39.912943);
        deviceInfo.setDeviceTimeStamp(System.currentTimeMillis() - 31 * 60 * 1000);
        deviceInfo.setSwitchStatus("true");
        deviceList.add(deviceInfo);
        DeviceInfo deviceInfo1 = new DeviceInfo();
        deviceInfo1.setDeviceCode("000011112222");
        deviceInfo1.setPoleName("two");
        deviceInfo1.setLatitude(116.492231);
        deviceInfo1.setLongitude(39.869983);
        deviceInfo1.setDeviceTimeStamp(System.currentTimeMillis());
        deviceInfo1.setSwitchStatus("true");
        deviceList.add(deviceInfo1);
        DeviceInfo deviceInfo2 = new DeviceInfo();
        deviceInfo2.setDeviceCode("000011112223");
        deviceInfo2.setPoleName("three");
        deviceInfo2.setLatitude(116.23196);
        deviceInfo2.setLongitude(39.921309);
        deviceInfo2.setDeviceTimeStamp(System.currentTimeMillis());
        deviceInfo2.setSwitchStatus("false");
        deviceList.add(deviceInfo2);
        return deviceList;
    }

    private void popInit() {
        // The popup content is inflated without a parent. Its detail and navigation buttons both
        // act on whatever deviceChoice holds when they are tapped.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_layout, null);
        TextView detail = (TextView) view.findViewById(R.id.popdetail);
        TextView map = (TextView) view.findViewById(R.id.popmap);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FaultDeviceMapActivity.this, DeviceLoadActivity.class);
                Log.d(TAG, "onClick deviceChoice:" + deviceChoice.toString());
                intent.putExtra("type", type);
                intent.putExtra("device", deviceChoice);
                // Request code 1 is the one onActivityResult checks for before forwarding a
                // result.
                startActivityForResult(intent, 1);
            }
        });
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapUtil == null) {
                    // MapUtil is created on the first navigation tap and reused for later taps.
                    mapUtil = new MapUtil(mContext);
                }
                mapUtil.showMapDialog(deviceChoice.getLatitude(),deviceChoice.getLongitude());
            }
        });
        // Width is 120dp; the height wraps the content.
        popupWindow = new PopupWindow(view, dip2px(this, 120), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_btn_pop));
        // Together with the background drawable set above, a touch outside the popup dismisses it.
        popupWindow.setOutsideTouchable(true);//当用户触摸popupwindow外面的地方就关闭popupwindow
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        popupWindow.setTouchable(true);
        // 设置此参数获得焦点，否则无法点击
        popupWindow.setFocusable(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only currentId is forwarded, always with result code 1 and whatever resultCode the
        // detail page returned. A null data Intent leaves this activity open.
        if (requestCode == 1) {
            if (data != null) {
                int type = data.getIntExtra("type", 0);
                long currentId = data.getLongExtra("currentId", 0);
                Intent intent = new Intent();
                intent.putExtra("currentId", currentId);
                setResult(1, intent);
                finish();
            }
        }
    }

    /**
     * 监听返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回
        switch (keyCode) {
            // Back is consumed here; every other key gets the default handling.
            case KeyEvent.KEYCODE_BACK:
                // Back closes this activity and returns true so the key is treated as handled.
                finish();

                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Builds the two labels for detail and navigation as one-entry maps keyed "text", in that
     * order.
     */
    private List<Map<String, String>> getData() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<>();
        map.put("text", "设备详情");
        list.add(map);
        map = new HashMap<>();
        map.put("text", "路线导航");
        list.add(map);

        return list;
    }

    //dp转为px
    public static int dip2px(Context context, float dpValue) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel. Example: 50dp at
        // density 2.75 is 137.5, plus 0.5 gives 138.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //获取设备屏幕属性
    public void getAndroiodScreenProperty() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;         // 屏幕宽度（像素）
        int height = dm.heightPixels;       // 屏幕高度（像素）
        float density = dm.density;         // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;     // 屏幕密度dpi（120 / 160 / 240）
        // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
        screenWidth = (int) (width / density);  // 屏幕宽度(dp)
        screenHeight = (int) (height / density);// 屏幕高度(dp)
        screenWidth = dm.widthPixels; // 屏幕宽度(px)
        screenHeight = dm.heightPixels;//屏幕高度(px)
        //以上两者为手机屏幕尺寸

    }

    @Override
    public void onResume() {
        // This and the other lifecycle overrides forward each call to mapView, which the map needs
        // in order to run, pause, save and release its state.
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
            mapView.onSaveInstanceState(outState);
        } else {
            Log.e(TAG, "onDestroy mapView == null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The popup is dismissed before the map is torn down so no popup window outlives the
        // activity; clearing the field also makes the marker listener's null check skip it.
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

    /**
     * Each call builds a new wait dialog and replaces m_pDialog. The dialog can be cancelled by
     * back or by an outside touch, and devMsgFgHandler dismisses it on a 401 reply or a timeout.
     */
    public void progressDialog(String msg) { // 弹出等待dialog
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        this.m_pDialog = builder.createWait();
        this.m_pDialog.setCancelable(true);
        m_pDialog.setCanceledOnTouchOutside(true);//触摸取消显示
        this.m_pDialog.show();
    }
}
