/*
 * Shows a list of Line items in a ListView through FgLineListAdapter, narrowed by a
 * case-insensitive substring search on line names. A Handler receives device replies: message 401
 * carries a JSON string, which is parsed into deviceList, and then message 402 hands that list to
 * InterfaceLine and calls InterfaceDevice.onItemClick. Row clicks go to InterfaceDevice, and the
 * adapter's entry callback goes to InterfaceFA. The lists are only created in onCreateView, so the
 * filter, the device parsing and clearAndrefreshList do their work only after the view exists.
 */
package com.dalrivel.xhdlsm.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

import com.dalrivel.util.OverallSituationData;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.adapter.FgLineListAdapter;
import com.dalrivel.xhdlsm.inter.InterfaceDevice;
import com.dalrivel.xhdlsm.inter.InterfaceFA;
import com.dalrivel.xhdlsm.inter.InterfaceLine;
import com.dalrivel.xhdlsm.model.DeviceInfo;
import com.dalrivel.xhdlsm.model.Line;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineFragment extends Fragment implements View.OnClickListener {
    /**
     * The log tag has the same value as in StationFragment, so log lines from both fragments
     * appear under one tag.
     */
    private String TAG = "StationFragment";

    ListView device_listView;
    private FgLineListAdapter fgLineListAdapter;
    private InterfaceDevice interfaceDevice;
    private List<Line> listLines;

    /**
     * Holds the current filter matches; lineFilter refills it on every call and gives it to the
     * adapter while the search text is non-empty.
     */
    private List<Line> listLinesShow;
    /**
     * Filled by deviceDataAnalysis; the same instance is cleared and refilled rather than
     * replaced.
     */
    private List<DeviceInfo> deviceList;
    private boolean isFilter = false;
    /**
     * Position passed to onItemClick when message 402 is handled; nothing in this class changes it
     * from 0.
     */
    private int lineIndex = 0;
    ProgressDialog m_pDialog;
    InterfaceFA interfaceFA;
    private InterfaceLine interfaceLine;

    /**
     * 设备信息消息处理
     */
    private Handler devMsgFgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 401:
                    String devMsg = (String) msg.obj;
                    // The dialog is dismissed after parsing even when parsing failed, because
                    // analysisDevicesMsg swallows JSONException.
                    analysisDevicesMsg(devMsg);
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    break;
                case 402:
                    Log.d(TAG, "case 402 devicesMsg");
                    // The device list is handed over before onItemClick, so that call runs after
                    // the listener already has the freshly parsed list.
                    interfaceLine.setDeviceList(deviceList);
                    interfaceDevice.onItemClick(lineIndex);
                    break;
                case 1000:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    OverallSituationData.getToast(getActivity(), "请求超时");
                    break;
                case 411:
                    fgLineListAdapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    /**
     * Clears deviceList in place and refreshes the adapter; before onCreateView both fields are
     * null and nothing happens.
     */
    public void clearAndrefreshList() {
        if (fgLineListAdapter != null && deviceList != null) {
            deviceList.clear();
            fgLineListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only resultCode 0 leads to deviceDataAnalysis and then message 402; any other code shows a
     * toast, and malformed JSON or a missing key is ignored silently, so neither case sends 402.
     */
    private void analysisDevicesMsg(String scadaData) {
        try {
            JSONObject deviceJsonObj = new JSONObject(scadaData);
            int resultCode = deviceJsonObj.getInt("resultCode");
            if (resultCode == 0) {
                JSONArray data = deviceJsonObj.getJSONArray("data");
                deviceDataAnalysis(data);
            } else {
                Toast.makeText(getContext(), "获取设备列表信息失败", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {

        }
    }

    private void deviceDataAnalysis(JSONArray data) {
        // Needs deviceList, which onCreateView creates. If an entry lacks a key, the loop stops
        // there but keeps the earlier entries and still sends 402: with three entries where the
        // second has no "poleName", the list ends up holding only the first.
        deviceList.clear();
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject deviceObj = data.getJSONObject(i);
                DeviceInfo deviceInfo = new DeviceInfo();
                String deviceCode = deviceObj.getString("deviceCode");
                String poleName = deviceObj.getString("poleName");
                String mainLineName = deviceObj.getString("mainLineName");
                String branchLineName = deviceObj.getString("branchLineName");
                String switchStatus = deviceObj.getString("switchStatus");
                Double lat = deviceObj.getDouble("latitude");
                Double Lng = deviceObj.getDouble("longitude");
                long deviceTimestamp = deviceObj.getLong("deviceTimestamp");

                deviceInfo.setDeviceCode(deviceCode);
                deviceInfo.setPoleName(poleName);
                deviceInfo.setMainLineName(mainLineName);
                deviceInfo.setBranchLineName(branchLineName);
                deviceInfo.setSwitchStatus(switchStatus);
                deviceInfo.setLatitude(lat);
                deviceInfo.setLongitude(Lng);
                deviceInfo.setDeviceTimeStamp(deviceTimestamp);

                deviceList.add(deviceInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted rather than handled directly, so the listener calls run in a later pass of the
        // message loop.
        devMsgFgHandler.sendEmptyMessage(402);
    }


    /**
     * Stores the reference, not a copy. When called before onCreateView, this list becomes the
     * adapter's data; onCreateView only creates an empty list when none was set. When called
     * after it, the adapter is pointed at this list.
     */
    public void setListLines(List<Line> listLines) {
        this.listLines = listLines;
        if (fgLineListAdapter != null) {
            fgLineListAdapter.setListData(listLines);
            fgLineListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating with a null root ignores the layout parameters of the layout's root element.
        View view = inflater.inflate(R.layout.fg_station_list2, null);
        device_listView = (ListView) view.findViewById(R.id.device_list_new);
        // Lists are created only when missing, so a list passed to setListLines before the view
        // exists is kept.
        if (listLines == null) {
            listLines = new ArrayList<>();
        }
        if (listLinesShow == null) {
            listLinesShow = new ArrayList<>();
        }
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        fgLineListAdapter = new FgLineListAdapter(listLines, getActivity());
        fgLineListAdapter.setInterfaceFA(new InterfaceFA() {
            @Override
            public void entryFA(int lineIndex) {
                // Reads the field when the callback fires, so setInterfaceFA may be called after
                // the view is created.
                interfaceFA.entryFA(lineIndex);
            }
        });
        device_listView.setAdapter(fgLineListAdapter);
        device_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the list last given to the adapter, which is listLinesShow
                // while a filter is active; callers can check isFilter and getListLinesShow to map
                // it to a Line.
                interfaceDevice.onItemClick(i);
            }
        });
        return view;
    }

    public List<Line> getListLines() {
        return listLines;
    }

    public List<Line> getListLinesShow() {
        return listLinesShow;
    }

    public boolean isFilter() {
        return isFilter;
    }

    /**
     * isFilter is set before filtering, so it already matches the shown list when lineFilter
     * refreshes the adapter.
     */
    public void edtSearchChange(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            isFilter = false;
        } else {
            isFilter = true;
        }
        lineFilter(s.toString());
    }

    private void lineFilter(String filterStr) {
        Log.d(TAG, "lineFilter filterStr:" + filterStr);
        // Returns before anything is touched when the view has not been created yet.
        if (fgLineListAdapter == null) {
            Log.e(TAG, "lineFilter fgLineListAdapter == null");
            return;
        }
        try {
            listLinesShow.clear();
            if (!TextUtils.isEmpty(filterStr)) {
                boolean isOK;
                for (int i = 0; i < listLines.size(); i++) {
                    Line line = listLines.get(i);
                    isOK = false;
                    // Names shorter than the search text cannot match. For the name "Main10" and
                    // the text "in1", j runs from 0 to 3 and compares "Mai", "ain" and then "in1",
                    // which matches at j = 2.
                    if (line.getLineName().length() >= filterStr.length()) {
                        for (int j = 0; j < line.getLineName().length() - filterStr.length() + 1; j++) {
                            String name = line.getLineName().substring(j, j + filterStr.length());
                            if (name.equalsIgnoreCase(filterStr)) {
                                isOK = true;
                                break;
                            }
                        }
                    }
                    if (isOK) {
                        listLinesShow.add(line);
                    }
                }
                fgLineListAdapter.setListData(listLinesShow);
            } else {
                // An empty search restores the full list, leaving listLinesShow empty.
                fgLineListAdapter.setListData(listLines);
            }
        } catch (Exception e) {
            // The adapter is still refreshed after the exception is logged.
            Log.e(TAG, "lineFilter filterStr:" + filterStr + " Exception:" + e.toString());
        }
        fgLineListAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            default:
                break;
        }
    }

    /**
     * Rounds half up for positive values: 10 dp at density 1.5 gives 15.5, which is truncated to
     * 15.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onStart() {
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
     * 隐藏小键盘
     */
    protected void hideSoftInput() {
        View v2 = getActivity().getCurrentFocus();
        // Returns early when no view has focus or the focused view is not attached to a window.
        if (v2 == null || v2.getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            imm.hideSoftInputFromWindow(v2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void progressDialog(String info) {
        // Each call creates a new dialog and replaces the field, so handler messages 401 and 1000
        // dismiss only the most recent one.
        m_pDialog = new ProgressDialog(getActivity());
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setTitle("提示");
        m_pDialog.setMessage(info);
        m_pDialog.setCancelable(true);
        m_pDialog.setIndeterminate(false);
        m_pDialog.show();
    }

    public void setInterfaceDevice(InterfaceDevice interfaceDevice) {
        this.interfaceDevice = interfaceDevice;
    }

    public void setInterfaceLine(InterfaceLine interfaceLine) {
        this.interfaceLine = interfaceLine;
    }

    public void setInterfaceFA(InterfaceFA interfaceFA) {
        this.interfaceFA = interfaceFA;
    }
}
