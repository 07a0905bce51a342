/*
 * Fetches a device's thresholds from the server and shows each one's name and value as a numbered
 * row in a list. onCreate reads the device from the arguments and wraps DeviceAttributeList in the
 * adapter, and onCreateView attaches that adapter to the ListView. Every onStart sends a request
 * on a new thread, passing devLonvalueFgHandler and DLF_SIGNIN. The handler parses a DLF_SIGNIN
 * message's text into the list, then posts DLF_SIGNIN_T or DLF_SIGNIN_F back to itself. Either of
 * those refreshes the adapter, so the list is changed and redrawn only on the handler's thread.
 */
package com.dalrivel.xhdlsm.device;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalrivel.adapter.LonvalueListAdapter;
import com.dalrivel.model.DeviceAttribute;
import com.dalrivel.model.DeviceLoad;
import com.dalrivel.util.DLNetWorkDataGetThread;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.xhdlsm.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @名称：设备定值列表界面
 */
public class DeviceIonvalueFragment extends Fragment
{
	/**
	 * The same list object backs the adapter, so rows change only when this list is mutated and
	 * the adapter is then notified.
	 */
	private List<DeviceAttribute> DeviceAttributeList = new ArrayList<DeviceAttribute>();
    private LonvalueListAdapter adapter;
    private DeviceLoad deviceNode = null;
    public ProgressDialog m_pDialog ;

	/**
	 * Fragments need a public no-argument constructor when the system rebuilds them; the restored
	 * arguments still carry "device".
	 */
	public DeviceIonvalueFragment() {
	}

	/**
	 * The device whose thresholds are requested. Its ID is sent as deviceCode. It is kept in the
	 * arguments, so a fragment that the system rebuilds still has it.
	 */
	public DeviceIonvalueFragment(DeviceLoad dv){
        deviceNode = dv;
        Bundle args = new Bundle();
        args.putSerializable("device", dv);
        setArguments(args);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Requires arguments containing "device"; deviceNode is later dereferenced when the
        // request is built.
        deviceNode = (DeviceLoad) getArguments().getSerializable("device");

        if (DeviceAttributeList != null) {
            adapter = new LonvalueListAdapter(getActivity(), DeviceAttributeList);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_device_lonvalue_list, null);
        ViewGroup lonValueTitle = (ViewGroup) view.findViewById(R.id.fg_dev_lonvalue_table_title);
        ListView lonValueList = (ListView) view.findViewById(R.id.lonvalueList);
        lonValueTitle.setBackgroundColor(Color.rgb(100, 149, 237));
        lonValueList.setAdapter(adapter);

		return view;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}
	
	public void onStart() {
		// The request is made before super.onStart on every start, so returning to this screen
		// fetches the thresholds again.
		getDeviceAttributeMsgData( DLF_SIGNIN );
		super.onStart();
	}


    /**
     * 获取监控点实际定值
     * @param actionId
     */
    private void getDeviceAttributeMsgData( int actionId ){
        JSONObject reqParam = OverallSituationData.requestDataObj();

        // When offline only a toast is shown; no request is made and the list keeps whatever rows
        // it already had.
        boolean netitem = OverallSituationData.isNetworkConnected(getActivity());
        if( netitem == false ){
            OverallSituationData.getToast(getActivity(), "请检查当前网络状态");
        }else{
            try {
                reqParam.put("deviceCode", deviceNode.getID());
                new Thread( new DLNetWorkDataGetThread(devLonvalueFgHandler, "/xhdlE/api/getDeviceThreshold", reqParam, actionId) ).start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     *  解析服务器返回的设备定值数据（data.deviceThreshold 中每项的 name 和 value）
     */
    private void DeviceAttributeDataAnalysis(String str) {
        Message msg = new Message();
        try {
            JSONObject jsonObj = new JSONObject(str);
            int rc = jsonObj.getInt( "resultCode" );
            // A non-zero resultCode leaves msg.what at 0 and the list untouched; the handler's
            // default case then ignores the message.
            if (rc == 0) {
                JSONObject jsonObjData = jsonObj.getJSONObject("data");
                // Cleared before refilling so repeated starts do not duplicate rows. If parsing
                // fails partway, the rows added so far stay and are shown.
                DeviceAttributeList.clear();
                JSONArray jsonarray = jsonObjData.getJSONArray("deviceThreshold");
                // Ids are 1-based and are taken from the position, not from the data, e.g. three
                // entries get ids "1", "2", "3" for array indexes 0, 1, 2.
                for( int i = 1; i <= jsonarray.length(); i++ ){
                    JSONObject dObj = (JSONObject) ( jsonarray.get(i-1) );
                    String id = String.valueOf( i );
                    String name = dObj.getString("name");
                    String value = dObj.getString("value");
                    DeviceAttribute DeviceAttributeData = new DeviceAttribute(id, name, value);
                    DeviceAttributeList.add(DeviceAttributeData);
                }
                msg.what = DLF_SIGNIN_T;
                msg.obj = "";
            }
        } catch (JSONException e) {
            msg.what = DLF_SIGNIN_F;
            msg.obj = "";
        }
        // Sent in every outcome. A missing resultCode, data or deviceThreshold throws a
        // JSONException and ends up as DLF_SIGNIN_F.
        devLonvalueFgHandler.sendMessage(msg);
    }

    /**
     * Creates a new spinner dialog on each call and replaces m_pDialog; it can be cancelled with
     * back.
     */
    public void progressDialog( String msgStr ){
        m_pDialog = new ProgressDialog(getActivity());
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条风格，风格为圆形，旋转的
        m_pDialog.setTitle("提示"); // 设置ProgressDialog 标题
        // 设置ProgressDialog 提示消息
        m_pDialog.setMessage( msgStr );
        m_pDialog.setCancelable(true);
        m_pDialog.setIndeterminate(false);
        m_pDialog.show();
    }

    /**
     * These are final and set from constants, so they count as constant expressions and can be
     * used as switch case labels below.
     */
    public final int DLF_SIGNIN = 440;
    public final int DLF_SIGNIN_T= 441;
    public final int DLF_SIGNIN_F = 442;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * parsing in handleMessage runs on that thread.
     */
    private Handler devLonvalueFgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case DLF_SIGNIN:
                    String str = msg.obj.toString();
                    DeviceAttributeDataAnalysis(str);
                    break;
                case DLF_SIGNIN_T:
                    // Required after the list is mutated, otherwise the ListView keeps showing its
                    // old row count.
                    adapter.notifyDataSetChanged();
                    break;
                case DLF_SIGNIN_F:
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

}
