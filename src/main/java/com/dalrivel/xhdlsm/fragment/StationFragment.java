/*
 * Shows a list of Station items in a ListView through FgStationListAdapter, narrowed by a
 * case-insensitive substring search on station names, and passes row clicks to InterfaceDevice. A
 * Handler dismisses the progress dialog on messages 401 and 1000, also showing a timeout toast on
 * 1000, and refreshes the adapter on 411. On each start, devTreeArray takes the current
 * DeviceUtil.subLineArray, and on destroy any queued handler messages are dropped.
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

import com.dalrivel.util.OverallSituationData;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.adapter.FgStationListAdapter;
import com.dalrivel.xhdlsm.device.DeviceUtil;
import com.dalrivel.xhdlsm.inter.InterfaceDevice;
import com.dalrivel.xhdlsm.model.Station;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class StationFragment extends Fragment implements View.OnClickListener {
    /**
     * The log tag has the same value as in LineFragment.
     */
    private String TAG = "StationFragment";

    ListView device_listView;
    private FgStationListAdapter fgStationListAdapter;
    private InterfaceDevice interfaceDevice;
    private List<Station> listStations;

    /**
     * Filter matches, refilled by staticonFilter and shown while the search text is non-empty.
     */
    private List<Station> listStationsShow;
    private boolean isFilter = false;
    /**
     * Public and refreshed in onStart, so readers see the reference held at the last start.
     */
    public JSONArray devTreeArray;
    ProgressDialog m_pDialog;


    public boolean isFilter() {
        return isFilter;
    }

    public List<Station> getListStations() {
        return listStations;
    }

    public List<Station> getListStationsShow() {
        return listStationsShow;
    }

    /**
     * 设备信息消息处理
     */
    private Handler devMsgFgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 401:
                    String devMsg = (String) msg.obj;
                    Log.d(TAG, "case 401 subLineMsg:" + devMsg);
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    break;

                case 1000:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    OverallSituationData.getToast(getActivity(), "请求超时");
                    break;
                case 411:
                    fgStationListAdapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    /**
     * Clears the station list in place, so any holder of the same reference sees it empty.
     */
    public void clearAndrefreshList() {
        if (fgStationListAdapter != null && listStations != null) {
            listStations.clear();
            fgStationListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Before onCreateView, the stored list becomes the adapter's data. After it, only a notify is
     * sent, so the adapter keeps the list it was built with or the one the filter last gave it.
     */
    public void setListStations(List<Station> listStations) {
        this.listStations = listStations;
        if (fgStationListAdapter != null) {
            fgStationListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fg_station_list2, null);
        device_listView = (ListView) view.findViewById(R.id.device_list_new);
        // Created only when missing, so a list passed to setListStations earlier is kept.
        if (listStations == null) {
            listStations = new ArrayList<>();
        }
        if (listStationsShow == null) {
            listStationsShow = new ArrayList<>();
        }
        fgStationListAdapter = new FgStationListAdapter(listStations, getActivity());

        device_listView.setAdapter(fgStationListAdapter);
        device_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the list the adapter currently shows, which is
                // listStationsShow while isFilter is true.
                interfaceDevice.onItemClick(i);
            }
        });
        return view;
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
     * isFilter is set first, so it matches the shown list once staticonFilter refreshes the
     * adapter.
     */
    public void edtSearchChange(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            isFilter = false;
        } else {
            isFilter = true;
        }
        staticonFilter(s.toString());
    }

    private void staticonFilter(String filterStr) {
        Log.d(TAG, "programFilter filterStr:" + filterStr);
        try {
            listStationsShow.clear();
            if (!TextUtils.isEmpty(filterStr)) {
                boolean isOK;
                for (int i = 0; i < listStations.size(); i++) {
                    Station station = listStations.get(i);
                    isOK = false;
                    // For the name "North" and the text "rt", j runs from 0 to 3 and compares
                    // "No", "or" and then "rt", which matches at j = 2; a name shorter than the
                    // text is skipped.
                    if (station.getStationName().length() >= filterStr.length()) {
                        for (int j = 0; j < station.getStationName().length() - filterStr.length() + 1; j++) {
                            String name = station.getStationName().substring(j, j + filterStr.length());
                            if (name.equalsIgnoreCase(filterStr)) {
                                isOK = true;
                                break;
                            }
                        }
                    }
                    if (isOK) {
                        listStationsShow.add(station);
                    }
                }
                fgStationListAdapter.setListData(listStationsShow);
            } else {
                // An empty search restores the full list; the adapter is refreshed after the try
                // block either way.
                fgStationListAdapter.setListData(listStations);
            }
        } catch (Exception e) {
            Log.e(TAG, "programFilter filterStr:" + filterStr + " Exception:" + e.toString());
        }
        fgStationListAdapter.notifyDataSetChanged();
    }


    /**
     * 20 dp at density 2.0 gives 40.5, which is truncated to 40.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onStart() {
        // Reassigned on every start, so a new array placed in DeviceUtil.subLineArray shows up
        // here on the next start.
        devTreeArray = DeviceUtil.subLineArray;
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
        // Nothing is hidden when no view has focus or the focused view has no window token.
        if (v2 == null || v2.getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (devMsgFgHandler != null) {
            // Passing null removes every pending message, so a queued 401, 1000 or 411 cannot
            // touch the dialog or adapter after destruction.
            devMsgFgHandler.removeCallbacksAndMessages(null);
        }
    }

    public void progressDialog(String info) {
        // A new dialog replaces the field on each call; only the latest is dismissed by the
        // handler, and the user can cancel it with back.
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
}
