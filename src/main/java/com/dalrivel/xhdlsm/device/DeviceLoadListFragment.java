/*
 * Shows a device's load list in a ListView and picks one of several table layouts from the product
 * logo. The logo comes in through the constructor or setLogo and is stored in the fragment
 * arguments. onCreate reads it back and builds one LoadListAdapter over the shared
 * DeviceUtil.deviceLoadList, which this fragment never changes itself. Code that changes that list
 * calls refreshList to redraw it, and onResume redraws it as well.
 */
package com.dalrivel.xhdlsm.device;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalrivel.adapter.LoadListAdapter;
import com.dalrivel.xhdlsm.R;

public class DeviceLoadListFragment extends Fragment {
    private String TAG = "DeviceLoadListFragment";

    /**
     * Built once in onCreate, so refreshList and onResume rely on onCreate having run first.
     */
    private LoadListAdapter adapter;
    //分支箱产品logo：A21、120、220、特频源、620、B30、B34、B20
    private String logo;

    /**
     * The system uses this empty constructor when it rebuilds the fragment, and the logo is then
     * recovered from the arguments that setLogo saved.
     */
    public DeviceLoadListFragment() {
    }


    public DeviceLoadListFragment(String logo) {
        setLogo(logo);
    }

    /** The logo is also kept in the arguments, so a fragment that the system rebuilds still has it. */
    public void setLogo(String logo) {
        this.logo = logo;
        Bundle args = new Bundle();
        args.putString("logo", logo);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments instead of keeping the field gives a rebuilt fragment, made with
        // the empty constructor, the same logo as the first one.
        logo = getArguments().getString("logo");
        // Each view built later for this fragment reuses this one adapter, which gets the shared
        // list and the logo.
        adapter = new LoadListAdapter(getActivity(), DeviceUtil.deviceLoadList,logo);
        Log.v("devicelist", "onCreate : " + DeviceUtil.deviceLoadList.size());
    }

    /**
     * Used after the shared load list has changed; it only tells the adapter to redraw the rows.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
        Log.d(TAG, "refreshList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Four logo groups map to four layouts, each with its own title-row id. For example, "B34"
        // uses fragment_device_load_lista and fg_dev_load_table_titlea. Every branch paints its
        // title row the same blue (100, 149, 237) and binds the shared adapter to the list with id
        // loadList.
        if (logo.equals("A21") || logo.equals("B34")) {
            Log.d(TAG, "onCreateView A21/B34");
            View view = inflater.inflate(R.layout.fragment_device_load_lista, null);
            ViewGroup v = (ViewGroup) view.findViewById(R.id.fg_dev_load_table_titlea);
            ListView listView = (ListView) view.findViewById(R.id.loadList);
            v.setBackgroundColor(Color.rgb(100, 149, 237));
            listView.setAdapter(adapter);
            return view;
        } else {
            if (logo.equals("B30") || logo.equals("B20")) {
                Log.d(TAG, "onCreateView B30/B20");
                View view = inflater.inflate(R.layout.fragment_device_load_list, null);
                ViewGroup v = (ViewGroup) view.findViewById(R.id.fg_dev_load_table_title);
                ListView listView = (ListView) view.findViewById(R.id.loadList);
                v.setBackgroundColor(Color.rgb(100, 149, 237));
                listView.setAdapter(adapter);
                return view;
            }else if (logo.equals("620")){
                Log.d(TAG, "onCreateView 620");
                View view = inflater.inflate(R.layout.fragment_device_load_list6, null);
                ViewGroup v = (ViewGroup) view.findViewById(R.id.fg_dev_load_table_title6);
                ListView listView = (ListView) view.findViewById(R.id.loadList);
                v.setBackgroundColor(Color.rgb(100, 149, 237));
                listView.setAdapter(adapter);
                return view;
            }else if (logo.equals("120") || logo.equals("220")|| logo.equals("特频源")) {
                Log.d(TAG, "onCreateView 120/220/特频源");
                View view = inflater.inflate(R.layout.fragment_device_load_list1, null);
                ViewGroup v = (ViewGroup) view.findViewById(R.id.fg_dev_load_table_title1);
                ListView listView = (ListView) view.findViewById(R.id.loadList);
                v.setBackgroundColor(Color.rgb(100, 149, 237));
                listView.setAdapter(adapter);
                return view;
            } else {
                // An empty logo gives no view at all, and any other unmatched value gets the
                // generic "other" layout.
                if (logo.equals(""))
                    return null;
                Log.d(TAG, "onCreateView other");
                View view = inflater.inflate(R.layout.fragment_device_load_list_other, null);
                ViewGroup v = (ViewGroup) view.findViewById(R.id.fg_dev_load_itemtitle_other);
                ListView listView = (ListView) view.findViewById(R.id.loadList);
                v.setBackgroundColor(Color.rgb(100, 149, 237));
                listView.setAdapter(adapter);
                return view;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Redrawing on resume picks up changes made to the shared list while the fragment was not
        // showing.
        adapter.notifyDataSetChanged();
        super.onResume();

    }

    @Override
    public void onPause() {
        Log.v("devicelist", "onPause");

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("devicelist", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("devicelist", "onDestroy");
    }


}
