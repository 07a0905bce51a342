/*
 * Shows the latest load readings for one device, which arrives as a DeviceInfo in the "device"
 * intent extra, and links to that device's detail, remote-control and metering screens. onCreate
 * wires the views, the breadcrumb path and the button visibility. Each onStart and each
 * pull-to-refresh asks NetWorkFunctionUtils.getLoadMsgData for today's data, with reply code 401
 * on devMsgFgHandler. The handler parses the JSON into "key@@@value" rows in listData, builds
 * devNode for the detail screen, then posts 411 so the adapter redraws. The metering button writes
 * the device id, name and a derived state into static fields of OverallSituationData before it
 * opens its screen.
 */
package com.dalrivel.xhdlsm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalrivel.model.Device;
import com.dalrivel.model.DeviceLoad;
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
import com.dalrivel.views.PathTextView;
import com.dalrivel.xhdlsm.adapter.FgDeviceLoadAdapter;
import com.dalrivel.xhdlsm.device.DeviceMessageActivity2;
import com.dalrivel.xhdlsm.device.DeviceUtil;
import com.dalrivel.xhdlsm.inter.DialogListener;
import com.dalrivel.xhdlsm.model.DeviceBean;
import com.dalrivel.xhdlsm.model.DeviceInfo;
import com.dalrivel.xhdlsm.permission.DeviceMainActivity;
import com.dalrivel.xhdlsm.plus.ContactswitchActivity;
import com.dalrivel.xhdlsm.plus.DeviceDGTabActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLoadActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    private String TAG = "DeviceLoadActivity";
    /**
     * Copied from info in initView and sent with every load request; setDeviceCode swaps it and
     * requests again.
     */
    private String deviceCode;
    /**
     * Its substrings decide whether the metering and remote buttons are shown.
     */
    private String devicePoleName = "";
    private String factoryNum;

    private DeviceInfo info;

    ListView device_listView;
    /**
     * Each row is a field key and its value joined by SPLIT. The list is cleared and refilled in
     * place rather than replaced, then the adapter is told to redraw.
     */
    private List<String> listData;
    private FgDeviceLoadAdapter fgDeviceLoadAdapter;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * 0 means a device listed under a station and 1 means a device-tree entry; it chooses where
     * mapPathInit takes the line name. Defaults to 0 when the extra is absent.
     */
    private int type;

    private PathTextView path_view;
    private ImageView returnButton;
    private Button btn_detail_data;
    private Button btn_jiliang_data;
    private Button btn_remote;
    /**
     * Stays null until a reply has been parsed, so the detail button only toasts a failure before
     * then.
     */
    private DeviceLoad devNode;
    private LinearLayout relative_title;
    /**
     * Refreshed from DeviceUtil.subLineArray on every onStart.
     */
    public JSONArray devTreeArray;

    Dialog m_pDialog;
    /**
     * Wall-clock milliseconds taken at the last onStart; the metering button treats readings older
     * than 30 minutes before it as stale.
     */
    private long timeGet = 0;
    /**
     * Built once from info by getDevice; its type and state choose the metering screen and the
     * state flag.
     */
    private Device jiliangDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_load);
        //重启app统一跳转至登录界面
        if(null!=savedInstanceState){
            Intent intent = new Intent(this,ELoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        // 初始化界面容器
        initView();
        // 初始化地图路径
        mapPathInit();
    }

    private void initView() {
        btn_detail_data = (Button) findViewById(R.id.btn_detail_data);
        btn_jiliang_data = (Button) findViewById(R.id.btn_jiliang_data);
        btn_remote = (Button) findViewById(R.id.btn_remote);

        btn_detail_data.setOnClickListener(this);
        btn_jiliang_data.setOnClickListener(this);
        btn_remote.setOnClickListener(this);

        Intent intent = getIntent();
        // getDevice reads info, so info must be assigned before that call.
        type = intent.getIntExtra("type", 0);
        info = (DeviceInfo) intent.getSerializableExtra("device");
        Log.d(TAG, "onCreate info:" + info.toString());
        devicePoleName = info.getPoleName();
        factoryNum = info.getFactoryNum();
        getDevice();

        if (info != null) {
            deviceCode = info.getDeviceCode();
            devicePoleName = info.getPoleName();
        }

        path_view = (PathTextView) findViewById(R.id.path_view);
        path_view.setOnItemClickListener(new PathTextView.OnItemClickListener() {
            @Override
            public void onClick(long id, int level) {
                // Id 31 is the pole level, which is this screen, so a tap on it does nothing.
                if (id == 31) {
                    return;
                }// 如果是行政区域详细的就不跳转
                Intent ip = new Intent(DeviceLoadActivity.this, StationListActivity2.class);
                ip.putExtra("start", 1);// 为了方便区别从主页面还是下级区域点击上级跳转的

                // Station (11) sends num 1 and line (21) sends num 2. The project level (id 1)
                // sends no "num" extra.
                if (id == 11) {
                    ip.putExtra("num", 1);
                } else if (id == 21) {
                    ip.putExtra("num", 2);
                } else if (id == 31) {
                    ip.putExtra("num", 3);
                }

                startActivity(ip);
                // Finishing keeps this screen out of the back stack once the user moves up the
                // path.
                finish();
            }
        });
        // 控件。
        device_listView = (ListView) findViewById(R.id.device_list_new);
        returnButton = (ImageView) findViewById(R.id.returnButton);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_new);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // On a first creation the field is still null here, so the adapter always gets a fresh
        // empty list.
        if (listData == null) {
            listData = new ArrayList<String>();
        }
        fgDeviceLoadAdapter = new FgDeviceLoadAdapter(listData, this);
        device_listView.setAdapter(fgDeviceLoadAdapter);

        relative_title = (LinearLayout) findViewById(R.id.relative_title);
        // The title bar is pushed below the status bar, and its height is 50dp plus that height.
        // Example: at density 3.0 with a 72px status bar, 150px + 72px = 222px.
        relative_title.setPadding(0, PublicFunction.getStateHeight(this),
                0, 0);
        RelativeLayout.LayoutParams relLay = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                PublicFunction.dip2px(this, 50.0F) + PublicFunction.getStateHeight(this));
        relative_title.setLayoutParams(relLay);

        // The longer label is used only when appRegistered is 1 and isTeleCtrl is true.
        if (OverallSituationData.appRegistered == 1 && OverallSituationData.isTeleCtrl) {
            btn_remote.setText("实时负荷召测(遥控分合闸)");
        } else {
            btn_remote.setText("实时负荷召测");
        }
        // Metering is shown for names containing "(B30)" or "(B20-1B)", or for "(联络开关)" when the
        // device code starts with 404 or 409. Every other name hides it. A null name leaves the
        // layout's default visibility.
        if (devicePoleName != null && btn_jiliang_data != null) {
            if (devicePoleName.contains("(B30)") || devicePoleName.contains("(B20-1B)")) {
                btn_jiliang_data.setVisibility(View.VISIBLE);
            } else if (devicePoleName.contains("(联络开关)") && deviceCode != null &&
                    (deviceCode.startsWith("404") || deviceCode.startsWith("409"))) {
                btn_jiliang_data.setVisibility(View.VISIBLE);
            } else {
                btn_jiliang_data.setVisibility(View.GONE);
            }
        }

        // Names with "(120)" or "特频源" hide the remote button; otherwise it keeps the layout's
        // visibility.
        if (devicePoleName != null && (devicePoleName.contains("(120)") || devicePoleName.contains("特频源"))) {
            btn_remote.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the intent's DeviceInfo into the Device that the metering button reads. A devType of
     * 4 later selects the contact-switch screen.
     */
    private void getDevice() {
        jiliangDevice = new Device();
        jiliangDevice.setDeviceID(info.getDeviceCode());// 设备编号
        jiliangDevice.setDateTime(info.getDeviceTimeStamp());
        jiliangDevice.setDeviceName(info.getPoleName());// 设备名称
        jiliangDevice.setDeviceState(info.getSwitchStatus());// 设备状态
        jiliangDevice.setLongitudes(info.getLongitude());// 经度
        jiliangDevice.setLatitudes(info.getLatitude());// 纬度
        jiliangDevice.setDevType(info.getDeviceType());
    }

    /**
     * Builds the breadcrumb from the map kept by StationListActivity2. Each level is added only if
     * the level above exists, with ids 1, 11, 21 and 31 that match the path click handler. With
     * type 1 and no KEY_LINE entry, neither the line nor the pole is added.
     */
    private void mapPathInit() {
        Map<String, String> mapInfo = StationListActivity2.getMapPath();
        // 组装出地图路径
        if (mapInfo.containsKey(PublicData.KEY_ROOT)) {
            path_view.initRoot(mapInfo.get(PublicData.KEY_ROOT));
            if (mapInfo.containsKey(PublicData.KEY_PROJECT)) {
                path_view.append(1, mapInfo.get(PublicData.KEY_PROJECT));
                if (mapInfo.containsKey(PublicData.KEY_STATION)) {
                    path_view.append(11, mapInfo.get(PublicData.KEY_STATION));// 厂站id=11
                    Log.d(TAG, "mapPathInit type:" + type + " info:" + info.toString());
                    if (type == 0) {// 厂站下面的设备目录
                        if (info != null) {
                            Log.d(TAG, "mapPathInit 3 4::" + info.getMainLineName() + " " + info.getPoleName());
                            path_view.append(21, info.getMainLineName());
                            path_view.append(31, info.getPoleName());
                        }
                    } else if (type == 1) {// 如果是设备树目录
                        if (mapInfo.containsKey(PublicData.KEY_LINE)) {
                            Log.d(TAG, "mapPathInit 3 4::" + mapInfo.get(PublicData.KEY_LINE) + " " + info.getPoleName());
                            path_view.append(21, mapInfo.get(PublicData.KEY_LINE));
                            if (info != null) {
                                path_view.append(31, info.getPoleName());
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * 设备按钮的监听类
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_detail_data) {// 测量数据
            if (devNode != null) {
                Intent intent = new Intent(DeviceLoadActivity.this, DeviceMessageActivity2.class);
                intent.putExtra("device", devNode);
                // Request code 1; onActivityResult acts only on result code 1, whatever the
                // request code.
                startActivityForResult(intent, 1);
            } else {
                PublicFunction.getToast(this, "获取设备信息失败");
            }
        } else if (id == R.id.btn_remote) {// 遥测遥信
            // Only the confirm button opens DeviceMainActivity, with which=1 and the original
            // DeviceInfo. Cancel just closes the dialog.
            MyDialog.Builder withPwdBuilder = new MyDialog.Builder(
                    this);
            withPwdBuilder
                    .setTitle("提示")
                    .setMessage("您即将进行敏感操作，所有操作将被记录，是否继续进行?");
            withPwdBuilder
                    .setPositiveButton("确定", new DialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            String inputResult) {

                            Intent intentDevice = new Intent(
                                    DeviceLoadActivity.this,
                                    DeviceMainActivity.class);
                            intentDevice.putExtra("which", 1);
                            intentDevice.putExtra("deviceinfo", info);
                            startActivity(intentDevice);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            String inputResult) {
                            dialog.dismiss();
                        }
                    }).create2().show();
        } else if (id == R.id.btn_jiliang_data) {// 计量数据,计量型设备
            if (jiliangDevice != null) {
                Intent intentDevice;
                if (jiliangDevice.getDevType() == 4) {
                    // 联络开关
                    intentDevice = new Intent(DeviceLoadActivity.this, ContactswitchActivity.class);
                } else {
                    intentDevice = new Intent(DeviceLoadActivity.this, DeviceDGTabActivity.class);
                }
                // These static fields are set before the start call so that they are already in
                // place when the next screen opens.
                OverallSituationData.deviceID = jiliangDevice.getDeviceID();
                OverallSituationData.dgDevicePlce = jiliangDevice.getDeviceName();

                Long deviceTime = jiliangDevice.getDateTime();
                // 1,800,000 ms is 30 minutes. Example: timeGet 10,000,000 gives a limit of
                // 8,200,000, so a deviceTime of 9,000,000 with state "分" yields "1". Any stale
                // reading, or any state other than "分" or "合", yields "3".
                Long limitTime = timeGet - 1800000L;
                if (jiliangDevice.getDeviceState().equals("分") && (deviceTime > limitTime)) {// 设备状态是分且半小时内有数据
                    OverallSituationData.dgDeviceState = "1";
                } else if (jiliangDevice.getDeviceState().equals("合") && (deviceTime > limitTime)) {
                    OverallSituationData.dgDeviceState = "2";
                } else {
                    OverallSituationData.dgDeviceState = "3";
                }

                startActivity(intentDevice);
            } else {
                PublicFunction.getToast(this, "未搜索到计量型设备信息");
            }
        }
    }

    /**
     * Scales dp by screen density and adds 0.5 to round to the nearest pixel for positive values.
     * Example: 50dp at density 2.0 gives 100.5, which becomes 100.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 返回当前设备，选择更新页面
        if (resultCode == 1) {// 设备属性页返回结果
            if (data != null) {
                long currentId = data.getLongExtra("currentId", 0);
                Intent intent = new Intent();
                intent.putExtra("currentId", currentId);
                intent.putExtra("type", type);

                if (31 != currentId) {
                    setResult(1, intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued 401, 411 and 1000 messages so none of them touches views after the activity
        // is gone.
        if (devMsgFgHandler != null) {
            devMsgFgHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. Returning true for every key marks all keys passed here as
        // handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may touch views directly.
     */
    private Handler devMsgFgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 401 carries the load response, 411 refreshes the list, and 1000 marks a timeout.
            // After a response or a timeout the spinner stops; a later pull asks again.
            switch (msg.what) {
                case 411:
                    fgDeviceLoadAdapter.notifyDataSetChanged();
                    break;
                case 1000:
                    mSwipeLayout.setRefreshing(false);
                    OverallSituationData.getToast(DeviceLoadActivity.this, "请求超时");
                    break;
                case 401:
                    // The reply body is expected as a JSON string in obj.
                    String devicesMsg = (String) msg.obj;
                    Log.d(TAG, "case 401 devicesMsg:" + devicesMsg);
                    // The spinner stops before parsing, so a reply that fails to parse still ends
                    // the refresh.
                    mSwipeLayout.setRefreshing(false);
                    analysisDevicesMsg(devicesMsg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Joins a field key to its value in every listData row.
     */
    private String SPLIT = "@@@";

    /**
     * A resultCode of 0 hands the "data" array on for parsing. Any other code only toasts, and the
     * current rows stay as they are. Malformed JSON is only logged.
     */
    private void analysisDevicesMsg(String devicesMsg) {
        try {
            JSONObject rootObject = new JSONObject(devicesMsg);
            int resultCode = rootObject.getInt("resultCode");
            if (0 == resultCode) {
                JSONArray dataArray = rootObject.getJSONArray("data");
                deviceDataAnalysis(dataArray);
            } else {
                PublicFunction.getToast(this, "获取设备负荷信息失败");
            }
        } catch (JSONException e) {
            Log.e(TAG, "analysisDevicesMsg JSONException:" + e.toString());
        }
    }

    private void deviceDataAnalysis(JSONArray dataArray) {
        // Cleared first, so the rows always describe the latest reply alone. An empty array leaves
        // the list empty.
        listData.clear();
        try {
            DeviceBean device = new DeviceBean();
            // Only the first element of the array is read.
            if (dataArray.length() > 0) {
                JSONObject mObject = dataArray.getJSONObject(0);
                String keyStr = "deviceTimestamp";
                // Each known key is stored in the bean whenever it is present. It becomes a row
                // only if its value is non-empty and not "*". Example:
                // {"currentA":"12.5","currentB":"*"} gives the single row "currentA@@@12.5".
                if (mObject.has(keyStr)) {
                    long timestamp = mObject.getLong(keyStr);
                    // Uses the device's default time zone; a timestamp of 0 or less is kept in the
                    // bean but not listed.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateString = formatter.format(new Date(timestamp));
                    device.setTimeStamp(timestamp);
                    if (timestamp > 0) {
                        listData.add(keyStr + SPLIT + dateString);
                    }
                }
                keyStr = "currentA";
                if (mObject.has(keyStr)) {
                    String currentA = mObject.getString(keyStr);
                    device.setCurrentA(currentA);
                    if (!TextUtils.isEmpty(currentA) && !"*".equalsIgnoreCase(currentA)) {
                        listData.add(keyStr + SPLIT + currentA);
                    }
                }
                keyStr = "currentB";
                if (mObject.has(keyStr)) {
                    String currentB = mObject.getString(keyStr);
                    device.setCurrentB(currentB);
                    if (!TextUtils.isEmpty(currentB) && !"*".equalsIgnoreCase(currentB)) {
                        listData.add(keyStr + SPLIT + currentB);
                    }
                }
                keyStr = "currentC";
                if (mObject.has(keyStr)) {
                    String currentC = mObject.getString(keyStr);
                    device.setCurrentC(currentC);
                    if (!TextUtils.isEmpty(currentC) && !"*".equalsIgnoreCase(currentC)) {
                        listData.add(keyStr + SPLIT + currentC);
                    }
                }
                keyStr = "voltageA";
                if (mObject.has(keyStr)) {
                    String voltageA = mObject.getString(keyStr);
                    device.setVoltageA(voltageA);
                    if (!TextUtils.isEmpty(voltageA) && !"*".equalsIgnoreCase(voltageA)) {
                        listData.add(keyStr + SPLIT + voltageA);
                    }
                }
                keyStr = "voltageB";
                if (mObject.has(keyStr)) {
                    String voltageB = mObject.getString(keyStr);
                    device.setVoltageB(voltageB);
                    if (!TextUtils.isEmpty(voltageB) && !"*".equalsIgnoreCase(voltageB)) {
                        listData.add(keyStr + SPLIT + voltageB);
                    }
                }
                keyStr = "voltageC";
                if (mObject.has(keyStr)) {
                    String voltageC = mObject.getString(keyStr);
                    device.setVoltageC(voltageC);
                    if (!TextUtils.isEmpty(voltageC) && !"*".equalsIgnoreCase(voltageC)) {
                        listData.add(keyStr + SPLIT + voltageC);
                    }
                }
                keyStr = "batteryVoltage";
                if (mObject.has(keyStr)) {
                    String batteryVoltage = mObject.getString(keyStr);
                    device.setBatteryVoltage(batteryVoltage);
                    if (!TextUtils.isEmpty(batteryVoltage) && !"*".equalsIgnoreCase(batteryVoltage)) {
                        listData.add(keyStr + SPLIT + batteryVoltage);
                    }
                }
                keyStr = "signalStrength";
                if (mObject.has(keyStr)) {
                    String signalStrength = mObject.getString(keyStr);
                    device.setSignalStrength(signalStrength);
                    if (!TextUtils.isEmpty(signalStrength) && !"*".equalsIgnoreCase(signalStrength)) {
                        listData.add(keyStr + SPLIT + signalStrength);
                    }
                }
                keyStr = "switchStatus";
                if (mObject.has(keyStr)) {
                    String switchStatus = mObject.getString(keyStr);
                    device.setSwitchStatus(switchStatus);
                    if (!TextUtils.isEmpty(switchStatus) && !"*".equalsIgnoreCase(switchStatus)) {
                        listData.add(keyStr + SPLIT + switchStatus);
                    }
                }
                keyStr = "temperature";
                if (mObject.has(keyStr)) {
                    String temperature = mObject.getString(keyStr);
                    device.setTemperature(temperature);
                    if (!TextUtils.isEmpty(temperature) && !"*".equalsIgnoreCase(temperature)) {
                        listData.add(keyStr + SPLIT + temperature);
                    }
                }
            }
            // Readings come from the reply, but switch status and coordinates come from the
            // intent's DeviceInfo. If a JSONException hits earlier, this line is skipped and the
            // previous devNode is kept, while the rows added so far remain.
            devNode = new DeviceLoad(deviceCode, info.getPoleName(), device.getTimeStamp(), device.getCurrentA(), device.getCurrentB(), device.getCurrentC(), device.getVoltageA(), device.getVoltageB(), device.getVoltageC(), device.getTemperature(), device.getBatteryVoltage(), device.getSignalStrength(), info.getSwitchStatus(), String.valueOf(info.getLongitude()), String.valueOf(info.getLatitude()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < listData.size(); i++) {
            Log.d(TAG, "for:" + listData.get(i));
        }
        // Redraws the list through the handler, as a 411 message.
        devMsgFgHandler.sendEmptyMessage(411);
    }

    @Override
    public void onStart() {
        // Runs on every return to the screen, including coming back from the detail or metering
        // screens, so the readings are fetched again each time.
        devTreeArray = DeviceUtil.subLineArray;
        mSwipeLayout.setRefreshing(true);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The request is for today's date, in yyyy-MM-dd form.
        String mDate = dateFormat.format(new java.util.Date());
        NetWorkFunctionUtils.getLoadMsgData(devMsgFgHandler, 401, deviceCode, mDate, this);
        Log.d(TAG, "onStart");
        // The reference time for the 30-minute freshness check is updated here only, not by
        // pull-to-refresh.
        timeGet = System.currentTimeMillis();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 隐藏键盘
     */
    protected void hideSoftInput() {
        // Does nothing unless a focused view with a window token exists and the input method is
        // active.
        View view = getCurrentFocus();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Opens a wait dialog that the user can cancel by back or by touching outside it; the instance
     * is kept in m_pDialog.
     */
    public void progressDialog(String msg) {
        MyDialog.Builder build1 = new MyDialog.Builder(this);
        build1.setTitle("提示");
        build1.setMessage(msg);
        m_pDialog = build1.createWait();
        m_pDialog.setCancelable(true);
        m_pDialog.setCanceledOnTouchOutside(true);
        m_pDialog.show();
    }

    /**
     * Sends the same request as onStart for the new code without showing the refresh spinner or
     * resetting timeGet.
     */
    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String mDate = dateFormat.format(new java.util.Date());
        NetWorkFunctionUtils.getLoadMsgData(devMsgFgHandler, 401, deviceCode, mDate, this);
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh");
        mSwipeLayout.setRefreshing(true);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String mDate = dateFormat.format(new Date());
        NetWorkFunctionUtils.getLoadMsgData(devMsgFgHandler, 401, deviceCode, mDate, this);
    }
}
