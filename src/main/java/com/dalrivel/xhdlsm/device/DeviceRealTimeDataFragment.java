/*
 * Fragment that lists at most one load row. realTimeList is handed to the adapter once, in
 * onCreateView. onResume refills it from the shared DeviceUtil field and notifies the adapter, so
 * the list must stay the same object the adapter holds.
 */
package com.dalrivel.xhdlsm.device;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalrivel.adapter.DevRealTimeListAdapter;
import com.dalrivel.model.DeviceLoad;
import com.dalrivel.xhdlsm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Real-time tab of DeviceMessageActivity2: shows DeviceUtil.devicereadtimeLoad (the latest load row)
 * through DevRealTimeListAdapter. The activity calls onResume() again after each load reply.
 */
public class DeviceRealTimeDataFragment extends Fragment {
    private String TAG = "DeviceRealTimeDataFragment";

    private Context context;
    //分支箱产品logo
    private String devlogo = "";

    /**
     * The adapter keeps this exact list, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<DeviceLoad> realTimeList = new ArrayList<DeviceLoad>();
    private DevRealTimeListAdapter adapter;

    /**
     * Used when the framework recreates the fragment; context is then null and devlogo stays
     * empty.
     */
    public DeviceRealTimeDataFragment() {
    }

    public DeviceRealTimeDataFragment(Context context, String devlogo) {
        this.context = context;
        this.devlogo = devlogo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_device_realtime_data, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_realtime_data);
        // Falls back to the host activity when the fragment was built with the empty constructor.
        adapter = new DevRealTimeListAdapter(context != null ? context : getActivity(), realTimeList);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the latest row; the activity may call this before the view exists.
        realTimeList.clear();
        // A null shared row leaves the list empty instead of adding a null entry.
        if (DeviceUtil.devicereadtimeLoad != null) {
            realTimeList.add(DeviceUtil.devicereadtimeLoad);
        }
        // adapter is null until onCreateView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
