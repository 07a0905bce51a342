/*
 * Lists the protection fixed values of every device on one line and hands them back to the screen
 * that opened this one. onCreate reads the line id and name from the intent, sets up the list and
 * buttons, and then starts the request. The reply reaches subFVHandler, which closes the wait
 * dialog and passes the text to analysisFAThresholdInfo. That method fills lineModel and
 * deviceFVList. The adapter draws deviceFVList, and confirmFV later turns it into a JSON array.
 * Confirm only hands data back once a reply has been read, because lineModel stays null until
 * then.
 */
package com.dalrivel.xhdlsm.setvalue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.ELoginActivity;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.device.DeviceUtil;
import com.dalrivel.xhdlsm.setvalue.model.DeviceFV;
import com.dalrivel.xhdlsm.setvalue.model.LineModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路定值整定: gets the fixed values of every device on one line from /dn/api/getFAThresholdInfo
 * and lists them. Confirm puts them into DeviceUtil.devFVDataAarray and returns result 3 to the
 * device list; return finishes without a result.
 */
public class SubFVSetingActivity extends Activity {
	private static final String TAG = "SubFVSetingActivity";
	private static final int FA_THRESHOLD_INFO = 701;

	private LinearLayout relative_title;
	private ImageView returnButton;
	private TextView tv_linename;
	private ListView lv_subfv;
	private Button btn_subfv_confirm;
	Dialog m_pDialog;

	private String lineIdStr;
	private String linename;
	// the line of the last reply; null until a reply has been read
	private LineModel lineModel;
	private List<DeviceFV> deviceFVList = new ArrayList<DeviceFV>();
	private SubFVAdapter subFVAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subfv_seting);

		// When the activity is rebuilt from saved state, it opens the login screen in a fresh task
		// that clears this one. The setup below still runs.
		if (savedInstanceState != null) {
			Intent img_intent = new Intent(this, ELoginActivity.class);
			img_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.startActivity(img_intent);
		}

		relative_title = (LinearLayout) findViewById(R.id.relative_title);
		// The title bar is padded down by the status bar height and made 50dp taller than that, so
		// its content sits below the status bar.
		relative_title.setPadding(0, PublicFunction.getStateHeight(this), 0, 0);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, PublicFunction.dip2px(this, 50.0F) + PublicFunction.getStateHeight(this));
		relative_title.setLayoutParams(lp);

		tv_linename = (TextView) findViewById(R.id.tv_linename);
		returnButton = (ImageView) findViewById(R.id.returnButton);
		lv_subfv = (ListView) findViewById(R.id.lv_subfv);
		btn_subfv_confirm = (Button) findViewById(R.id.btn_subfv_confirm);

		Intent intent = getIntent();
		lineIdStr = intent.getStringExtra("lineid");
		linename = intent.getStringExtra("linename");
		tv_linename.setText(linename);

		subFVAdapter = new SubFVAdapter();
		lv_subfv.setAdapter(subFVAdapter);

		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_subfv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmFV();
			}
		});

		// The request is sent last, after the adapter and listeners exist, so even a quick reply
		// finds them ready.
		requestFAThresholdInfo();
	}

	private Handler subFVHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every reply, success or failure, closes the wait dialog first. The dialog may
			// already be gone if the user cancelled it.
			if (m_pDialog != null) {
				m_pDialog.dismiss();
			}
			switch (msg.what) {
				case FA_THRESHOLD_INFO:
					analysisFAThresholdInfo(msg.obj.toString());
					break;
				// 1000 is the code the network thread posts when the request fails.
				case 1000:
					PublicFunction.getToast(SubFVSetingActivity.this, "获取线路定值信息超时，请稍后再试");
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (subFVHandler != null)
			subFVHandler.removeCallbacksAndMessages(null);
	}

	private void requestFAThresholdInfo() {
		// Without network, the dialog is never shown and no request goes out.
		if (!OverallSituationData.isNetworkConnected(this)) {
			PublicFunction.getToast(this, "网络连接异常  请检查");
			return;
		}
		// A missing or non-numeric "lineid" is sent as 0.
		long lineId = 0;
		try {
			lineId = Long.parseLong(lineIdStr);
		} catch (Exception e) {
		}
		JSONObject reqObj = OverallSituationData.requestDataObj();
		try {
			reqObj.put("lineId", lineId);
		} catch (JSONException e) {
		}
		progressDialog("正在获取线路定值信息，请等待...");
		// FA_THRESHOLD_INFO comes back as the what of the reply message, which handleMessage
		// switches on.
		NetWorkFunctionUtils.getFAThresholdInfoRequest(subFVHandler, FA_THRESHOLD_INFO, reqObj);
	}

	/**
	 * Reply: {resultCode, data:{lineId, lineName, deviceList:[{deviceId, factoryNum, poleId,
	 * iConstValue, iDelay, iiConstValue, iiDelay, iiiConstValue, iiiDelay, zeroConstValue,
	 * PCTPrimary, PCTSecondary}]}}. Nothing is kept unless the whole reply reads.
	 */
	private void analysisFAThresholdInfo(String replyStr) {
		Log.d(TAG, "analysisFAThresholdInfo:" + replyStr);
		try {
			JSONObject replyObj = new JSONObject(replyStr);
			// A missing resultCode throws and gets the exception toast. Any non-zero code gets
			// only the failure toast.
			if (replyObj.getInt("resultCode") != 0) {
				PublicFunction.getToast(this, "获取线路定值信息失败");
				return;
			}
			JSONObject dataObj = replyObj.getJSONObject("data");
			LineModel line = new LineModel();
			line.setLineID(dataObj.getLong("lineId"));
			line.setLineName(dataObj.getString("lineName"));
			JSONArray deviceArray = dataObj.getJSONArray("deviceList");
			// Items go into a local list first. If any device lacks a key or has a value of the
			// wrong type, the getter throws, and lineModel and the shown rows stay as they were.
			// For example, with three devices where the third has no poleId, nothing new is shown.
			List<DeviceFV> list = new ArrayList<DeviceFV>();
			for (int i = 0; i < deviceArray.length(); i++) {
				JSONObject devObj = deviceArray.getJSONObject(i);
				list.add(new DeviceFV(devObj.getString("factoryNum"),
						devObj.getInt("iConstValue"), devObj.getInt("iDelay"),
						devObj.getInt("iiConstValue"), devObj.getInt("iiDelay"),
						devObj.getInt("iiiConstValue"), devObj.getInt("iiiDelay"),
						devObj.getInt("zeroConstValue"),
						devObj.getInt("PCTPrimary"), devObj.getInt("PCTSecondary"),
						line.getLineID(), line.getLineName(),
						devObj.getLong("deviceId"), devObj.getString("poleId")));
			}
			// lineModel is set even when deviceList is empty, so confirming then writes an empty
			// array.
			lineModel = line;
			deviceFVList.clear();
			deviceFVList.addAll(list);
			// The adapter reads deviceFVList on every call, so refilling the same list and
			// notifying is enough to redraw the rows.
			subFVAdapter.notifyDataSetChanged();
			if (list.size() == 0) {
				PublicFunction.getToast(this, "该线路下没有设备定值信息");
			}
		} catch (JSONException e) {
			PublicFunction.getToast(this, "获取线路定值信息异常");
		}
	}

	/**
	 * Writes the listed values with the keys DeviceListFragment.getdevicefvData reads, then
	 * returns result 3.
	 */
	private void confirmFV() {
		// Before a reply has been read, there is nothing to hand back and the screen stays open.
		if (lineModel == null) {
			PublicFunction.getToast(this, "未获取到线路定值信息");
			return;
		}
		JSONArray fvArray = new JSONArray();
		try {
			// The array follows deviceFVList in the order the rows are shown. An exception leaves
			// DeviceUtil.devFVDataAarray untouched and the screen open.
			for (int i = 0; i < deviceFVList.size(); i++) {
				DeviceFV fv = deviceFVList.get(i);
				JSONObject fvObj = new JSONObject();
				fvObj.put("factoryNum", fv.getFactoryNum());
				fvObj.put("iConstValue", fv.getiConstValue());
				fvObj.put("iDelay", fv.getiDelay());
				fvObj.put("iiConstValue", fv.getiiConstValue());
				fvObj.put("iiDelay", fv.getiiDelay());
				fvObj.put("iiiConstValue", fv.getiiiConstValue());
				fvObj.put("iiiDelay", fv.getiiiDelay());
				fvObj.put("zeroConstValue", fv.getZeroConstValue());
				fvObj.put("PCTPrimary", fv.getPCTPrimary());
				fvObj.put("PCTSecondary", fv.getPCTSecondary());
				fvObj.put("lineId", fv.getLineId());
				fvObj.put("lineName", fv.getLineName());
				fvObj.put("deviceId", fv.getDeviceId());
				fvObj.put("poleId", fv.getPoleId());
				fvArray.put(fvObj);
			}
		} catch (JSONException e) {
			PublicFunction.getToast(this, "定值信息处理异常");
			return;
		}
		// The array is passed through a static field rather than the result intent, so the caller
		// reads it when it gets result 3.
		DeviceUtil.devFVDataAarray = fvArray;
		setResult(3);
		finish();
	}

	public void progressDialog(String msg) {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msg);
		// Each call replaces m_pDialog, so the handler closes only the latest dialog.
		m_pDialog = builder.createWait();
		// Back or an outside touch closes the dialog, but the request keeps running and its reply
		// still updates the list.
		m_pDialog.setCancelable(true);
		m_pDialog.setCanceledOnTouchOutside(true);
		m_pDialog.show();
	}

	class SubFVAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return deviceFVList.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceFVList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions; the list is only ever replaced whole.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given. Every text is set on each
			// call, so a reused row shows no values from its previous device.
			if (convertView == null) {
				convertView = LayoutInflater.from(SubFVSetingActivity.this).inflate(R.layout.item_subfv_device, parent, false);
			}
			DeviceFV fv = deviceFVList.get(position);
			((TextView) convertView.findViewById(R.id.tv_subfv_pole)).setText(fv.getPoleId() + "(" + fv.getFactoryNum() + ")");
			((TextView) convertView.findViewById(R.id.tv_subfv_one)).setText("I段定值: " + fv.getiConstValue() + "  延时: " + fv.getiDelay());
			((TextView) convertView.findViewById(R.id.tv_subfv_two)).setText("II段定值: " + fv.getiiConstValue() + "  延时: " + fv.getiiDelay());
			((TextView) convertView.findViewById(R.id.tv_subfv_three)).setText("III段定值: " + fv.getiiiConstValue() + "  延时: " + fv.getiiiDelay());
			((TextView) convertView.findViewById(R.id.tv_subfv_zero)).setText("零序定值: " + fv.getZeroConstValue() + "  CT变比: " + fv.getPCTPrimary() + "/" + fv.getPCTSecondary());
			return convertView;
		}
	}
}
