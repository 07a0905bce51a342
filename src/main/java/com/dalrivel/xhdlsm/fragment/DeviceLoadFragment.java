/*
 * Shows the latest load readings of one selected device (phase currents and voltages, battery
 * voltage, signal strength, switch state, temperature) in a pull-to-refresh list, with buttons
 * that open detail, metered-switch and remote-control screens. The host picks a device with
 * setDeviceInfo, which calls setDeviceCode. setDeviceCode, onStart and each pull send a load
 * request for today's date, and the reply comes back on devMsgFgHandler as message 401.
 * analysisDevicesMsg checks resultCode, then deviceDataAnalysis turns the first record into
 * "key@@@value" rows in listData, rebuilds devNode and posts 411 so the adapter redraws. One
 * pole-name and code test, repeated in onCreateView, onStart and setDeviceInfo, marks metered
 * contact switches: it sets button visibility, sends the extra 501 request and decides whether
 * jiliangDevice is built.
 */
package com.dalrivel.xhdlsm.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import com.dalrivel.model.Device;
import com.dalrivel.model.DeviceLoad;
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.adapter.FgDeviceLoadAdapter;
import com.dalrivel.xhdlsm.device.DeviceMessageActivity2;
import com.dalrivel.xhdlsm.device.DeviceUtil;
import com.dalrivel.xhdlsm.inter.DialogListener;
import com.dalrivel.xhdlsm.inter.InterfaceLoadFg;
import com.dalrivel.xhdlsm.model.DeviceBean;
import com.dalrivel.xhdlsm.model.DeviceInfo;
import com.dalrivel.xhdlsm.permission.DeviceMainActivity;
import com.dalrivel.xhdlsm.plus.ContactswitchActivity;
import com.dalrivel.xhdlsm.plus.DeviceDGTabActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备负荷显示页
 */
public class DeviceLoadFragment extends Fragment implements View.OnClickListener{

    private String TAG = "DeviceLoadFragment";

    private SwipeRefreshLayout mSwipeLayout;
    /*** 设备负荷列表 */
    ListView device_listView;
    private Button btn_detail_data;
    private Button btn_jiliang_data;
    private Button btn_remote;//远控操作

    /**
     * Rows for the adapter, each a field key and its display value joined by SPLIT; only
     * deviceDataAnalysis fills it.
     */
    private List<String> listData;
    private FgDeviceLoadAdapter fgDeviceLoadAdapter;

    /**
     * Empty until setDeviceCode runs; sent as the device id in every load request and checked for
     * the prefixes 404 and 409 in the metered-switch test.
     */
    private String deviceCode = "";
    private DeviceInfo deviceInfo;//选中设备信息
    private String factoryNum = "";
    private String devicePoleName = "";
    /**
     * Default 4 sends the metered-switch button to ContactswitchActivity; setDeviceInfo replaces
     * it with the device's own type, but only for devices that pass the metered-switch test.
     */
    private int deviceTypeJiliang = 4;//设备联络开关类型
    /**
     * Starts as an empty DeviceLoad, so the detail button always has an object to pass;
     * setDeviceCode and setDeviceInfo fill in its identity, and deviceDataAnalysis replaces it
     * with a fully built one.
     */
    private DeviceLoad devNode = new DeviceLoad();
    private Device jiliangDevice;//联络开关设备实体
    /**
     * Stays zero until onStart sends the metered-switch request; onClick treats switch states more
     * than 30 minutes older than this as unusable.
     */
    private long timeGet = 0;//获取联络开关数据的时间基准
    private InterfaceLoadFg interfaceLoadFg;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * replies posted here by the network helpers run on that thread, where views may be touched.
     */
    private Handler devMsgFgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // deviceDataAnalysis posts 411 twice per reply: once right after clearing the rows
                // and once after filling them.
                case 411://刷新列表
                    fgDeviceLoadAdapter.notifyDataSetChanged();
                    break;
                case 401://获取设备负荷数据返回
                    String devicesMsg = (String) msg.obj;
                    Log.d(TAG, "case 401 devicesMsg:" + devicesMsg);
                    // The spinner stops; a later pull asks again through onRefresh.
                    mSwipeLayout.setRefreshing(false);
                    analysisDevicesMsg(devicesMsg);
                    break;
                // A timeout only stops the spinner and shows a toast; listData and devNode keep
                // their previous contents.
                case 1000://请求超时
                    mSwipeLayout.setRefreshing(false);
                    OverallSituationData.getToast(getActivity(), "请求超时");
                    break;
                default:
                    break;
            }

        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view =  inflater.inflate(R.layout.fg_device_load,null);

        device_listView = (ListView) view.findViewById(R.id.device_list_new);

        btn_detail_data = (Button) view.findViewById(R.id.btn_detail_data);
        btn_jiliang_data = (Button) view.findViewById(R.id.btn_jiliang_data);
        btn_remote = (Button) view.findViewById(R.id.btn_remote);

        btn_detail_data.setOnClickListener(this);
        btn_jiliang_data.setOnClickListener(this);
        btn_remote.setOnClickListener(this);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container_new);
        // 设置下拉进度的主题颜色
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        // listData outlives the view, so a recreated view gets a new adapter over the same rows
        // instead of an empty list.
        if (listData == null) {
            listData = new ArrayList<>();
        }
        fgDeviceLoadAdapter = new FgDeviceLoadAdapter(listData,getContext());
        device_listView.setAdapter(fgDeviceLoadAdapter);
        Log.d(TAG, "onCreateView");

        // The label mentions switching only when the app is registered (value 1) and remote
        // control is enabled; the button's action is the same either way.
        if(OverallSituationData.appRegistered == 1 && OverallSituationData.isTeleCtrl){
            btn_remote.setText("实时负荷召测(遥控分合闸)");
        }else{
            btn_remote.setText("实时负荷召测");
        }

        // Visibility is decided once, when the view is built, from whatever setDeviceInfo had
        // stored by then; pole names of 4 characters or fewer leave the layout's default. Example:
        // "P1(B30)" shows the button, while "X(联络开关)" shows it only if deviceCode starts with 404
        // or 409.
        if(devicePoleName != null && devicePoleName.length() > 4 && btn_jiliang_data != null){
            if(devicePoleName.contains("(B30)") || devicePoleName.contains("(B20-1B)")
                    || (devicePoleName.contains("(联络开关)") && deviceCode != null
                    && (deviceCode.startsWith("404") || deviceCode.startsWith("409") ))){
                btn_jiliang_data.setVisibility(View.VISIBLE);
            }else{
                btn_jiliang_data.setVisibility(View.GONE);
            }
        }
        // Pole names containing "(120)" or "特频源" hide the remote button, whatever the registration
        // state.
        if(devicePoleName != null && (devicePoleName.contains("(120)") || devicePoleName.contains("特频源"))){
            btn_remote.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_detail_data://设备详细信息
                if(devNode != null){
                    // putExtra with an object needs DeviceLoad to be Serializable or Parcelable;
                    // request code 1 is not checked in onActivityResult, which looks only at
                    // resultCode.
                    Intent intent = new Intent(getActivity(),DeviceMessageActivity2.class);
                    intent.putExtra("device",devNode);
                    startActivityForResult(intent,1);
                }else{
                    PublicFunction.getToast(getActivity(),"获取设备信息失败");
                }
                break;
            case R.id.btn_jiliang_data://计量型联络开关
                if(jiliangDevice != null){
                    Log.d(TAG, "deviceTypeJiliang:" + deviceTypeJiliang);
                    Intent dgDetailIntent = null;
                    // Type 4 opens ContactswitchActivity; every other type opens
                    // DeviceDGTabActivity.
                    if(deviceTypeJiliang == 4){
                        dgDetailIntent = new Intent(getActivity(),ContactswitchActivity.class);
                    }else{
                        dgDetailIntent = new Intent(getActivity(),DeviceDGTabActivity.class);
                    }
                    // The target screens get the switch data through static OverallSituationData
                    // fields rather than intent extras, so these must be set before startActivity.
                    OverallSituationData.deviceID = jiliangDevice.getDeviceID();
                    OverallSituationData.dgDevicePlce = jiliangDevice.getDeviceName();
                    Long dgGetTime = jiliangDevice.getDateTime();
                    // 1800000 ms is 30 minutes. Example: with timeGet 10,000,000 the limit is
                    // 8,200,000, so state "分" read at 9,000,000 gives "1", while the same state
                    // read at 8,000,000 gives "3". If timeGet is still 0, the limit is -1,800,000,
                    // so any non-negative reading time counts as fresh.
                    Long limitTime = timeGet - 1800000;
                    if(jiliangDevice.getDeviceState().equals("分") && dgGetTime > limitTime){
                        OverallSituationData.dgDeviceState = "1";//分闸
                    }else if(jiliangDevice.getDeviceState().equals("合") && dgGetTime > limitTime){
                        OverallSituationData.dgDeviceState = "2";//合闸
                    }else{
                        OverallSituationData.dgDeviceState = "3";//不可用
                    }
                    startActivity(dgDetailIntent);
                }else{
                    PublicFunction.getToast(getContext(), "未搜索到计量型设备信息");
                }
                break;
            case R.id.btn_remote: //有条件远控开关操作
                MyDialog.Builder builder = new MyDialog.Builder(getActivity());
                // Only the positive button opens DeviceMainActivity, with which=0, the device code
                // and the factory number; cancelling just closes the dialog.
                builder.setTitle("提示").setMessage("您即将进行敏感操作，所有操作将被记录，是否继续进行?")
                        .setPositiveButton("确定", new DialogListener() {
                            @Override
                            public void onClick(DialogInterface dialog, String result) {
                                Intent intent = new Intent(getActivity(), DeviceMainActivity.class);
                                Log.d(TAG, "btn_remote factoryNum:" + factoryNum);
                                intent.putExtra("which", 0);
                                intent.putExtra("devCode", deviceCode);
                                intent.putExtra("factoryNum",factoryNum);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String result) {
                        dialog.dismiss();
                    }
                }).create2().show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        Log.d(TAG, "onActivityResult requestCode:" + requestCode + " ");
        // Only resultCode 1 with data forwards currentId (default 0) to the host, so
        // setInterfaceLoadFg must have been called before then.
        if (resultCode == 1 && data != null) {
            long currentId = data.getLongExtra("currentId", 0);
            Log.d(TAG, "onActivityResult currentId:" + currentId + " ");
            interfaceLoadFg.pathOnClick(currentId);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is attached here because mSwipeLayout exists only after onCreateView has
        // run.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Today's date in the default time zone, formatted yyyy-MM-dd, is the query date;
                // the same format is built in onStart and setDeviceCode.
                String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                NetWorkFunctionUtils.getLoadMsgData(devMsgFgHandler, 401, deviceCode,time,getActivity());
            }
        });
    }

    /**
     * 获取设备运行状态信息 并解析
     * @param msg 服务器返回数据
     */
    private void analysisDevicesMsg(String msg){
        try {
            JSONObject jsonObj = new JSONObject(msg);
            // A missing resultCode or data throws JSONException, which ends in the same failure
            // toast as a non-zero code.
            int result = jsonObj.getInt("resultCode");
            if (result == 0){
                JSONArray jsonArray = jsonObj.getJSONArray("data");
                deviceDataAnalysis(jsonArray);
            }else{
                PublicFunction.getToast(getActivity(), "获取设备负荷信息失败");
            }
        } catch (JSONException e) {
            PublicFunction.getToast(getActivity(), "获取设备负荷信息失败");
        }
    }

    private String SPLIT = "@@@";

    /**
     * 设备数据信息解析，只取第一条记录
     * @param jsonArr
     */
    private void deviceDataAnalysis(JSONArray jsonArr){
        // Clearing and redrawing before parsing means old rows disappear even if parsing fails
        // partway.
        listData.clear();
        devMsgFgHandler.sendEmptyMessage(411);
        try {
            // An empty array leaves devNode unchanged and no rows, which leads to the "no data"
            // toast below.
            if (jsonArr.length() > 0){
                JSONObject jsonObj = jsonArr.getJSONObject(0);

                DeviceBean deviceBean = new DeviceBean();

                // new Date(long) reads the value as epoch milliseconds; the bean always stores it,
                // but a row is added only when it is positive.
                if (jsonObj.has("deviceTimestamp")) {//时标
                    long timeStamp = jsonObj.getLong("deviceTimestamp");
                    String timeText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeStamp));
                    deviceBean.setTimeStamp(timeStamp);
                    if(timeStamp > 0){
                        listData.add("deviceTimestamp" + SPLIT + timeText);
                    }
                }
                // Each field follows the same pattern: the bean stores the raw string, and a row
                // is added only when the value is non-empty and not "*". Example: currentA "*" is
                // stored in the bean but produces no row.
                if (jsonObj.has("currentA")) {//A相电流(单位A)
                    String currentA = jsonObj.getString("currentA");
                    deviceBean.setCurrentA(currentA);
                    if(!TextUtils.isEmpty(currentA) && !("*".equalsIgnoreCase(currentA))){
                        listData.add("currentA" + SPLIT + currentA);
                    }
                }
                if (jsonObj.has("currentB")) {//B相电流(单位A)
                    String currentB = jsonObj.getString("currentB");
                    deviceBean.setCurrentB(currentB);
                    if(!TextUtils.isEmpty(currentB) && !("*".equalsIgnoreCase(currentB))){
                        listData.add("currentB" + SPLIT + currentB);
                    }
                }
                if (jsonObj.has("currentC")) {//C相电流(单位A)
                    String currentC = jsonObj.getString("currentC");
                    deviceBean.setCurrentC(currentC);
                    if(!TextUtils.isEmpty(currentC) && !("*".equalsIgnoreCase(currentC))){
                        listData.add("currentC" + SPLIT + currentC);
                    }
                }
                if (jsonObj.has("voltageA")) {//A相电压(单位V)
                    String voltageA = jsonObj.getString("voltageA");
                    deviceBean.setVoltageA(voltageA);
                    if(!TextUtils.isEmpty(voltageA) && !("*".equalsIgnoreCase(voltageA))){
                        listData.add("voltageA" + SPLIT + voltageA);
                    }
                }
                if (jsonObj.has("voltageB")) {//B相电压(单位V)
                    String voltageB = jsonObj.getString("voltageB");
                    deviceBean.setVoltageB(voltageB);
                    if(!TextUtils.isEmpty(voltageB) && !("*".equalsIgnoreCase(voltageB))){
                        listData.add("voltageB" + SPLIT + voltageB);
                    }
                }
                if (jsonObj.has("voltageC")) {//C相电压(单位V)
                    String voltageC = jsonObj.getString("voltageC");
                    deviceBean.setVoltageC(voltageC);
                    if(!TextUtils.isEmpty(voltageC) && !("*".equalsIgnoreCase(voltageC))){
                        listData.add("voltageC" + SPLIT + voltageC);
                    }
                }
                if (jsonObj.has("batteryVoltage")) {//电池电压(单位V)
                    String batteryVoltage = jsonObj.getString("batteryVoltage");
                    deviceBean.setBatteryVoltage(batteryVoltage);
                    if(!TextUtils.isEmpty(batteryVoltage) && !("*".equalsIgnoreCase(batteryVoltage))){
                        listData.add("batteryVoltage" + SPLIT + batteryVoltage);
                    }
                }
                if (jsonObj.has("signalStrength")) {//GPRS信号强度(dBm)
                    String signalStrength = jsonObj.getString("signalStrength");
                    deviceBean.setSignalStrength(signalStrength);
                    if(!TextUtils.isEmpty(signalStrength) && !("*".equalsIgnoreCase(signalStrength))){
                        listData.add("signalStrength" + SPLIT + signalStrength);
                    }
                }
                if (jsonObj.has("switchStatus")) {//终端开关状态
                    String switchStatus = jsonObj.getString("switchStatus");
                    deviceBean.setSwitchStatus(switchStatus);
                    if(!TextUtils.isEmpty(switchStatus) && !("*".equalsIgnoreCase(switchStatus))){
                        listData.add("switchStatus" + SPLIT + switchStatus);
                    }
                }
                if (jsonObj.has("temperature")) {//温度
                    String wd = jsonObj.getString("temperature");
                    deviceBean.setTemperature(wd);
                    if(!TextUtils.isEmpty(wd) && !("*".equalsIgnoreCase(wd))){
                        listData.add("temperature" + SPLIT + wd);
                    }
                }
                // deviceInfo must already be set, since pole name and coordinates come from it;
                // fields missing from the JSON keep whatever default DeviceBean gives them.
                devNode = new DeviceLoad(deviceCode,deviceInfo.getPoleName(),
                        deviceBean.getTimeStamp(),
                        deviceBean.getCurrentA(),deviceBean.getCurrentB(),deviceBean.getCurrentC(),
                        deviceBean.getVoltageA(),deviceBean.getVoltageB(),deviceBean.getVoltageC(),
                        deviceBean.getTemperature(),
                        deviceBean.getBatteryVoltage(),deviceBean.getSignalStrength(),
                        deviceBean.getSwitchStatus(),
                        String.valueOf(deviceInfo.getLongitude()),
                        String.valueOf(deviceInfo.getLatitude()));
            }

        } catch (JSONException ex){
            // An exception partway through keeps the rows added so far and leaves devNode as it
            // was before this reply.
            Log.e(TAG, "deviceDataAnalysis JSONException:" + ex.toString());
        }
        // Rows that were skipped for being empty or "*" also count toward this "no data" case.
        if(listData.size() == 0 ){
            PublicFunction.getToast(getActivity(), "未获取到您需要的数据，请稍候重试");
        }
        // The second 411 shows the newly filled rows.
        devMsgFgHandler.sendEmptyMessage(411);
    }

    /**
     * Converts dp to pixels and rounds by adding 0.5 before truncating; e.g. 3 dp at density 1.5
     * gives 4.5 + 0.5 = 5 px.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    Dialog m_pDialog;

    @Override
    public void onStart() {
        // Copies the shared static array reference each time the fragment starts.
        devTreeArray = DeviceUtil.subLineArray;
        // The spinner is shown before the request; a 401 or 1000 message stops it.
        mSwipeLayout.setRefreshing(true);
        String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        NetWorkFunctionUtils.getLoadMsgData(devMsgFgHandler, 401, deviceCode,time, getActivity());
        Log.d(TAG, "onStart");

        // Same metered-switch test as in setDeviceInfo; timeGet records when the 501 request was
        // sent and is the reference time for the freshness check in onClick.
        if(devicePoleName != null && (devicePoleName.contains("(B30)") || devicePoleName.contains("(B20-1B)")
                || (devicePoleName.contains("(联络开关)") && deviceCode != null
                && (deviceCode.startsWith("404") || deviceCode.startsWith("409") )))){
            NetWorkFunctionUtils.getDGMsgRequest(devMsgFgHandler, 501);
            timeGet = System.currentTimeMillis();
        }
        super.onStart();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }
    public JSONArray devTreeArray;

    /**
     * Does nothing when no view has focus or the focused view has no window token; HIDE_NOT_ALWAYS
     * keeps a keyboard the user opened explicitly.
     */
    protected void hideSoftInput(){
        View localView = getActivity().getCurrentFocus();
        if ((localView != null) && (localView.getWindowToken() != null)) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm.isActive()){
                imm.hideSoftInputFromWindow(localView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The wait dialog can be closed with back or by touching outside it; m_pDialog keeps only the
     * latest one.
     */
    public void progressDialog(String info) {
        MyDialog.Builder builder = new MyDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage(info);
        m_pDialog = builder.createWait();
        m_pDialog.setCancelable(true);
        m_pDialog.setCanceledOnTouchOutside(true);
        m_pDialog.show();
    }

    /**
     * Sends a load request as soon as it is called, independently of onStart, so one device
     * selection can send more than one request.
     */
    public void setDeviceCode(String deviceCode1){
        deviceCode = deviceCode1;
        devNode.setID(deviceCode1);
        String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        NetWorkFunctionUtils.getLoadMsgData(devMsgFgHandler, 401, deviceCode1,time, getActivity());
    }

    /**
     * setDeviceCode runs before deviceInfo is assigned, and deviceDataAnalysis reads deviceInfo
     * when the 401 reply is handled.
     */
    public void setDeviceInfo(DeviceInfo info){
        Log.d(TAG, "setDeviceInfo info:" + info.toString());
        setDeviceCode(info.getDeviceCode());

        this.deviceInfo = info;
        // Cleared first so that a device failing the test below leaves jiliangDevice null, and the
        // metered-switch button then only shows a toast.
        jiliangDevice = null;
        devicePoleName = this.deviceInfo.getPoleName();
        factoryNum = this.deviceInfo.getFactoryNum();
        devNode.setPloeName(this.deviceInfo.getPoleName());
        devNode.setLongitude(String.valueOf(this.deviceInfo.getLongitude()));
        devNode.setLatitude(String.valueOf(this.deviceInfo.getLatitude()));
        if(devicePoleName != null && (devicePoleName.contains("(B30)") || devicePoleName.contains("(B20-1B)")
                || (devicePoleName.contains("(联络开关)") && deviceCode != null
                && (deviceCode.startsWith("404") || deviceCode.startsWith("409")) ) ) ){
            // Only devices that pass the metered-switch test get a type and a jiliangDevice, built
            // from deviceInfo's code, timestamp, name, switch status and coordinates.
            deviceTypeJiliang  = deviceInfo.getDeviceType();
            jiliangDevice = new Device();
            jiliangDevice.setDeviceID(this.deviceInfo.getDeviceCode());
            jiliangDevice.setDateTime(this.deviceInfo.getDeviceTimeStamp());
            jiliangDevice.setDeviceName(this.deviceInfo.getPoleName());
            jiliangDevice.setDeviceState(this.deviceInfo.getSwitchStatus());
            jiliangDevice.setLongitudes(this.deviceInfo.getLongitude());
            jiliangDevice.setLatitudes(this.deviceInfo.getLatitude());
            jiliangDevice.setDevType(this.deviceInfo.getDeviceType());
        }
    }

    /**
     * This receiver gets the currentId forwarded from onActivityResult.
     */
    public void setInterfaceLoadFg(InterfaceLoadFg inter){
        interfaceLoadFg = inter;
    }
}
