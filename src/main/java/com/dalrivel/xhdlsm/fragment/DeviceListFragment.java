/*
 * Shows a pull-to-refresh list of devices for a set of line ids. onCreateView and each pull send a
 * request through NetWorkFunctionUtils, and the reply comes back to devMsgFgHandler as a message
 * code. Reply 401 carries JSON that deviceDataAnalysis turns into DeviceCt objects in
 * deviceCtList. deviceFilter then hands the adapter either that full list or deviceCtListShow, the
 * devices whose pole name contains the search text. getdevicefvData attaches setting values to the
 * loaded devices by factory number and puts the adapter in type 2. Call setLineIds and
 * setInterfaceDevice before the view is built, because the first request and the item clicks use
 * them without a null check.
 */
package com.dalrivel.xhdlsm.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.adapter.FgDeviceListAdapter;
import com.dalrivel.xhdlsm.device.DeviceUtil;
import com.dalrivel.xhdlsm.inter.InterfaceDevice;
import com.dalrivel.xhdlsm.model.DeviceCt;
import com.dalrivel.xhdlsm.model.DeviceInfo;
import com.dalrivel.xhdlsm.setvalue.model.DeviceFV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListFragment extends Fragment implements View.OnClickListener {
    private String TAG = "DeviceListFragment";
    private FgDeviceListAdapter fgDeviceListAdapter;
    ListView device_listView;
    /**
     * Set only by edtSearchChange and read through isFilter(). It is true while the search text is
     * non-empty.
     */
    private boolean isFilter=false;
    /**
     * The last search text. It starts empty, so the full list shows, and it is applied again after
     * every load and after getdevicefvData.
     */
    private String filterKey="";
    private long[] lineIds;
    private List<String> factoryNumList=null;
    /**
     * deviceCtList holds every parsed device, and deviceCtListShow holds the filtered subset. Both
     * are public and handed out as live lists by the getters.
     */
    public ArrayList<DeviceCt> deviceCtList = null;
    public ArrayList<DeviceCt> deviceCtListShow = null;
    private InterfaceDevice interfaceDevice;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * 0 keeps every device during parsing, and any other value drops special poles. The adapter
     * gets the same value through setType.
     */
    private int type=0;
    /**
     * The wait dialog from progressDialog. Handler codes 401 and 1000 dismiss it when it exists.
     */
    Dialog m_pDialog;
    public JSONArray devTreeArray;
    /**
     * Does nothing until onCreateView has created the adapter. Both lists exist by then, so
     * clearing deviceCtListShow is safe once the guard passes.
     */
    public void clearAndrefreshList(){
        if(fgDeviceListAdapter!=null&&deviceCtList!=null){
            deviceCtList.clear();
            deviceCtListShow.clear();
            fgDeviceListAdapter.notifyDataSetChanged();
        }
    }
    public void setLineIds(long[] lineIds) {
        this.lineIds = lineIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fg_device_list = inflater.inflate(R.layout.fg_device_list2, null);
        device_listView = (ListView) fg_device_list.findViewById(R.id.device_list_new);
        mSwipeLayout = (SwipeRefreshLayout) fg_device_list.findViewById(R.id.swipe_container_new);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // Created again each time the view is built, so factory numbers gathered for an earlier
        // view are dropped.
        factoryNumList=new ArrayList<String>();

        // Existing lists are kept, so a rebuilt view still holds the devices loaded before until
        // the new reply replaces them.
        if (deviceCtList == null) {//保存最初数据 设备列表
            deviceCtList = new ArrayList<DeviceCt>();
        }
        if (deviceCtListShow == null) {//保存需要显示的数据 设备列表
            deviceCtListShow = new ArrayList<DeviceCt>();
        }
        // The adapter starts on the full list. deviceFilter may later switch it to
        // deviceCtListShow.
        fgDeviceListAdapter = new FgDeviceListAdapter(deviceCtList, getContext(),this);
        fgDeviceListAdapter.setType(type);

        //设置适配器
        device_listView.setAdapter(fgDeviceListAdapter);
        //单击列表项
        device_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                interfaceDevice.onItemClick(position);
            }
        });
        // The spinner stays on until devMsgFgHandler gets reply 401 or timeout 1000 for request
        // code 401.
        mSwipeLayout.setRefreshing(true);
        NetWorkFunctionUtils.getDeviceListMsgRequest(devMsgFgHandler, lineIds, 401);
        return fg_device_list;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode:"+requestCode+" resultCode:"+resultCode);
        // Only request code 1 with result code 1 and data counts. The factory number is appended
        // even if it is already present, and the whole list goes to the adapter so it can mark
        // those rows.
        if(1== requestCode&&1== resultCode && data != null) {
            String factoryNum=data.getStringExtra("factorynum");
            factoryNumList.add(factoryNum);
            Log.d(TAG, "onActivityResult factoryNumList.add(factoryNum):"+factoryNum);
            fgDeviceListAdapter.setListFactoryNum(factoryNumList);
            fgDeviceListAdapter.notifyDataSetChanged();
            fgDeviceListAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull from type 2 drops back to type 1, which ends the setting-value display
                // before the reload. factoryNumList is also emptied.
                if(type==2){
                    type=1;
                    fgDeviceListAdapter.setType(type);
                }
                factoryNumList.clear();
                NetWorkFunctionUtils.getDeviceListMsgRequest(devMsgFgHandler, lineIds, 401);
            }
        });
    }

    /**
     * Codes: 401 is the list reply with its JSON string in obj, 501 is posted by
     * deviceDataAnalysis for an empty list, 411 redraws after parsing, and 1000 means the request
     * timed out.
     */
    private Handler devMsgFgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonString;
            switch (msg.what) {
                case 401:
                    jsonString = (String) msg.obj;
                    // The spinner stops before parsing, so it stops even when the reply fails to
                    // parse.
                    mSwipeLayout.setRefreshing(false);
                    analysisDevicesMsg(jsonString);
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    break;
                case 501:
                    if (getActivity() == null) {// the fragment has left the screen within the delay
                        break;
                    }
                    PublicFunction.getToast(getActivity().getApplicationContext(), "此线路下无设备");

                    // After the toast, leaving the page is handed to interfaceDevice.
                    interfaceDevice.returnFrontPage();
                    break;
                //设备列表页有数据时更新数据
                case 411:
                    fgDeviceListAdapter.notifyDataSetChanged();
                    break;
                case 1000:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    mSwipeLayout.setRefreshing(false);
                    OverallSituationData.getToast(getActivity(), "请求超时");
                    break;
                default:
                    break;
            }
        }
    };

    private void analysisDevicesMsg(String msgInfo) {
        try {
            // resultCode 0 sends the data array on to be parsed, and any other code shows a
            // failure toast. A malformed reply or a missing key is swallowed here, so the list
            // stays as it was.
            JSONObject replyObj = new JSONObject(msgInfo);
            int resultCode = replyObj.getInt("resultCode");
            if (resultCode == 0) {

                JSONArray dataArray = replyObj.getJSONArray("data");
                deviceDataAnalysis(dataArray);

            } else {
                Toast.makeText(getActivity(), "获取设备列表信息失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 解析设备信息Json
     *
     * @param dataAarray
     */
    private void deviceDataAnalysis(JSONArray dataAarray){
        // The old devices are dropped first, so an empty or broken reply never shows stale rows
        // from deviceCtList.
        deviceCtList.clear();
        fgDeviceListAdapter.notifyDataSetChanged();
        try {
            // An empty array posts 501 after 500 ms and returns before deviceFilter runs.
            if(dataAarray==null||dataAarray.length()==0){
                devMsgFgHandler.sendEmptyMessageDelayed(501,500);
                return ;
            }
            for (int i = 0; i < dataAarray.length(); i++) {
                    JSONObject subObj = dataAarray.getJSONObject(i);
                DeviceCt deviceCt=new DeviceCt();
                String productModel = subObj.getString("productModel");
                String ratioValue = subObj.getString("ratioValue");
                String factoryNum = subObj.getString("factoryNum");
                String deviceCode = subObj.getString("deviceCode");
                String poleName = subObj.getString("poleName");

                // With type not 0, matching poles are skipped before their other fields are read.
                // For example, type 1 and pole name "A(120)" leave that device out.
                if(type!=0&&poleName!=null&&(poleName.contains("(120)")||poleName.contains("特频源"))){
                    continue;
                }
                String mainLineName = subObj.getString("mainLineName");
                String branchLineName = subObj.getString("branchLineName");
                String switchStatus = subObj.getString("switchStatus");
                // A missing or non-numeric key makes getDouble or getLong throw, which ends the
                // loop at that entry.
                Double latitude = subObj.getDouble("latitude");
                Double longitude = subObj.getDouble("longitude");
                long deviceTimeStamp = subObj.getLong("deviceTimestamp");


                deviceCt.setProductModel(productModel);
                deviceCt.setRatioValue(ratioValue);
                deviceCt.setFactoryNum(factoryNum);
                deviceCt.setDeviceCode(deviceCode);
                deviceCt.setPoleName(poleName);
                deviceCt.setMainLineName(mainLineName);
                deviceCt.setBranchLineName(branchLineName);
                deviceCt.setSwitchStatus(switchStatus);
                deviceCt.setLatitude(latitude);
                deviceCt.setLongitude(longitude);
                deviceCt.setDeviceTimeStamp(deviceTimeStamp);

                deviceCtList.add(deviceCt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This also runs after a JSONException, so the devices parsed before the bad entry are
        // still shown, through the search text that is in force.
        deviceFilter(filterKey);
        devMsgFgHandler.sendEmptyMessage(411);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Scales by screen density and adds 0.5 so the cast rounds. For example, 3 dp at density 1.5
     * gives 4.5 + 0.5 = 5.0, which becomes 5 px.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onStart() {
        // subLineArray is copied again at every start, so devTreeArray follows the latest value
        // held by DeviceUtil.
        devTreeArray=DeviceUtil.subLineArray;
        super.onStart();
    }

    public boolean isFilter() {
        return isFilter;
    }

    public void setListDeviceName(List<DeviceInfo> deviceCtList) {

    }

    public List<DeviceCt> getListDeviceName() {
        return deviceCtList;
    }
    public List<DeviceCt> getListDeviceNameShow() {
        return deviceCtListShow;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void hideSoftInput() {
        View view = getActivity().getCurrentFocus();
        // The keyboard is hidden only when a focused view with a window token exists and the input
        // method is active.
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager inputmanger = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputmanger.isActive())
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Empty text clears isFilter and puts the full list back. The text is kept, so a reload
     * filters the new devices with it.
     */
    public void edtSearchChange(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            isFilter=false;
        }else{
            isFilter=true;
        }
        filterKey=s.toString();
        deviceFilter(filterKey);


    }
    /**
     * Matches when the pole name contains filterStr, ignoring case, by sliding a window of the
     * filter's length along the name. With no adapter yet it returns at once, and an empty filter
     * gives the adapter the full list.
     */
    private void deviceFilter(String filterStr){
        Log.d(TAG,"deviceFilter filterStr:"+filterStr);
        if(fgDeviceListAdapter==null){
            return ;
        }
        try {
            deviceCtListShow.clear();
            if (!TextUtils.isEmpty(filterStr)) {
                for (int i = 0; i < deviceCtList.size(); i++) {
                    DeviceCt deviceCt =deviceCtList.get(i);
                    // A name shorter than the filter can never match. A null pole name throws
                    // here, the exception is logged below, and deviceCtListShow keeps only the
                    // matches found up to that device.
                    if(deviceCt.getPoleName().length()>=filterStr.length()){
                        // Gives length minus filter length plus one windows. For pole "AB12" and
                        // filter "b1", 4 - 2 + 1 = 3 windows: "AB", then "B1", which matches at j
                        // = 1.
                        for(int j=0;j<deviceCt.getPoleName().length()-filterStr.length()+1;j++){
                            if(deviceCt.getPoleName().substring(j,filterStr.length()+j).equalsIgnoreCase(filterStr)){
                                deviceCtListShow.add(deviceCt);
                                break;
                            }
                        }
                    }
                }
                fgDeviceListAdapter.setDeviceCtList(deviceCtListShow);
            }else{
                fgDeviceListAdapter.setDeviceCtList(deviceCtList);
            }
        }catch (Exception e){
            Log.e(TAG,"lineFilter filterStr:"+filterStr+" Exception:"+e.toString());
        }
        // Runs even after an exception, so the partial result is still drawn.
        fgDeviceListAdapter.notifyDataSetChanged();
    }
    /**
     * Builds a cancellable wait dialog and keeps it in m_pDialog so a reply can dismiss it. A
     * second call replaces the reference, so only the newest dialog is dismissed.
     */
    public void progressDialog(String name) {
        MyDialog.Builder builder = new MyDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage(name);
        m_pDialog = builder.createWait();
        m_pDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        m_pDialog.setCanceledOnTouchOutside(true);// 设置在点击Dialog外是否取消Dialog进度条
        m_pDialog.show();
    }
    public void setInterfaceDevice(InterfaceDevice interfaceDevice) {
        this.interfaceDevice = interfaceDevice;
    }

    /**
     * Each entry's fields are read into a DeviceFV and attached to every loaded device with the
     * same factory number. A null array only logs, an empty one shows a toast, and a JSON error
     * shows "请求数据异常" with the entries before it already attached.
     */
    public void  getdevicefvData(JSONArray dataAarray){
        Log.d(TAG,"getdevicefvData ");
        if(dataAarray==null){
            Log.e(TAG,"getdevicefvData dataAarray == null return");
            return;
        }
        try {
            int datasize=dataAarray.length();
            Log.d(TAG,"getdevicefvData datasize:"+datasize);
            if(datasize==0){
                PublicFunction.getToast(getActivity(), "未能获取整定线路下的设备定值信息");
                return;
            }
            for (int i = 0; i < datasize; i++) {
                JSONObject subObj = dataAarray.getJSONObject(i);
                String deviceFactoryNum = subObj.getString("factoryNum");

                int iConstValue = subObj.getInt("iConstValue");
                int iDelay = subObj.getInt("iDelay");
                int iiConstValue = subObj.getInt("iiConstValue");
                int iiDelay = subObj.getInt("iiDelay");
                int iiiConstValue = subObj.getInt("iiiConstValue");
                int iiiDelay = subObj.getInt("iiiDelay");
                int zeroConstValue = subObj.getInt("zeroConstValue");
                int PCTPrimary = subObj.getInt("PCTPrimary");
                int PCTSecondary = subObj.getInt("PCTSecondary");
                long lineId = subObj.getLong("lineId");
                String lineName = subObj.getString("lineName");
                long deviceId = subObj.getLong("deviceId");
                String poleId = subObj.getString("poleId");
                DeviceFV deviceFV=new DeviceFV(deviceFactoryNum,iConstValue,iDelay,iiConstValue,iiDelay,
                        iiiConstValue,iiiDelay,zeroConstValue,PCTPrimary,PCTSecondary,lineId,lineName,deviceId,
                        poleId);
                for(int j=0;j<deviceCtList.size();j++){
                    String deviceFactoryNum2=deviceCtList.get(j).getFactoryNum();
                    // Only a 12-character factory number from the reply is matched, compared
                    // without regard to case. Devices with a null number are skipped.
                    if(deviceFactoryNum2!=null&&deviceFactoryNum.length()==12&&deviceFactoryNum2.equalsIgnoreCase(deviceFactoryNum)){
                        deviceCtList.get(j).setDeviceFV(deviceFV);
                    }
                }
            }
            Log.d(TAG,"-----------");

            // Only the adapter moves to type 2, and the type field keeps its value. The refresh
            // listener resets to 1 only when setType(2) was called.
            fgDeviceListAdapter.setType(2);
            deviceFilter(filterKey);
            fgDeviceListAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            PublicFunction.getToast(getContext(), "请求数据异常");
        }
    }
    /**
     * Before the view exists, only the field is set, and onCreateView passes it to the new
     * adapter. Parsing reads this field.
     */
    public void setType(int type) {
        this.type = type;
        if(fgDeviceListAdapter!=null){
            fgDeviceListAdapter.setType(type);
        }
    }
}
