/*
 * Lets the user pick a substation, a line under it and a fault type from three drop-down text
 * fields, and returns the chosen ids to the calling screen as its result. Each start asks the
 * network helper for the user's station-and-line tree, and handleMessage parses message 1 as that
 * JSON reply into listStation, then posts message 2 so initClick rebuilds the adapters and text
 * watchers. The watchers turn typed or picked text into stationId, lineId and faultType, which the
 * confirm button sends back with result code 2.
 */
package com.dalrivel.xhdlsm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.adapter.SearchAdapter;
import com.dalrivel.xhdlsm.model.Line;
import com.dalrivel.xhdlsm.model.Station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @ClassName: FaultQuaryActivity
 * @Description: 故障查询
 */


public class FaultQuaryActivity extends Activity implements View.OnClickListener {

	private Button btn_yes;
	private Button btn_cancel;
	private ImageView returnButton;

	private AutoCompleteTextView edt_stationid;
	private AutoCompleteTextView edt_lineid;
	private AutoCompleteTextView edt_type;
	private SearchAdapter<String> adapterStation;
	private SearchAdapter<String> adapterLine;
	private SearchAdapter<String> adapterType;

	/**
	 * Filled only by subLineDataAnalysis, which clears it first, so a second fetch replaces the
	 * stations rather than adding to them.
	 */
	private List<Station> listStation;
	/**
	 * Lines of the station whose name matches the station field; null while no station matches,
	 * and the line watcher then finds no line.
	 */
	private List<Line> listLines;
	/**
	 * The two ids are what the confirm button returns; "" means the field's text matched nothing.
	 */
	private String stationId = "", lineId = "", stationNameStr = "", lineNameStr = "";
	private Dialog m_pDialog;

	/**
	 * 0 means no type chosen; 1 to 4 follow the order of typeArray through typeMap.
	 */
	private int faultType = 0;
	private String[] typeArray = { "速断故障", "过流故障", "接地故障", "瞬时接地"};
	/**
	 * Maps each label to its code, for example "接地故障" at index 2 maps to 3.
	 */
	private Map<String, Integer> typeMap = new HashMap<String, Integer>();
	private LinearLayout relative_title;

	private FaultQueryHandler faultQueryHandler = null;
	private String TAG = FaultQuaryActivity.class.getSimpleName() ;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fault_query);

		// When the activity is recreated from saved state, the login screen is started in a new,
		// cleared task, and the rest of onCreate still runs.
		if (savedInstanceState != null) {
			Intent img_intent = new Intent(this, ELoginActivity.class);
			img_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.startActivity(img_intent);
		}

		faultQueryHandler = new FaultQueryHandler(this);

		// listStation starts empty, so this first initClick call only wires the line and type
		// fields; the station list and its watcher come once message 2 arrives after the parse.
		listStation = new ArrayList<Station>();
		initView();
		typeMapInit();
		initClick();
	}

	@Override
	protected void onStart() {
		// Runs on every start, so returning to the screen fetches the tree again and opens a new
		// wait dialog.
		super.onStart();
		// 获取用户下面的线路树形列表
		NetWorkFunctionUtils.getLineTreeRequest(faultQueryHandler, 1);
		// 获取数据
		progressDialog("正在获取变电站线路信息");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The handler holds the activity strongly, so pending messages are dropped here, and
		// handleMessage drops those that come once the screen is finishing.
		if (faultQueryHandler != null)
			faultQueryHandler.removeCallbacksAndMessages(null);
		if (m_pDialog != null)
			m_pDialog.dismiss();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.returnButton://监听返回按钮
				finish();
				break;
			// Clicking a field opens its whole list at once instead of waiting for typed text to
			// filter it.
			case R.id.edt_stationid:
				edt_stationid.showDropDown();
				break;
			case R.id.edt_lineid:
				String stationStr = edt_stationid.getText().toString();
				if (TextUtils.isEmpty(stationStr)) {
					PublicFunction.getToast(this, "请先选择变电站");
					return;
				}
				edt_lineid.showDropDown();
				break;
			case R.id.edt_type:
				edt_type.showDropDown();
				break;
			// stationId and lineId may be "" and faultType 0 if the fields matched nothing; the
			// caller gets them as they are.
			case R.id.btn_yes:
				Intent intent = new Intent();
				intent.putExtra("stationId", stationId);
				intent.putExtra("lineId", lineId);
				intent.putExtra("faultType", faultType);
				setResult(2, intent);
				finish();
				break;
			case R.id.btn_cancel:
				// Clearing each field fires its watcher with empty text, which resets the ids to
				// "" and faultType to 0 before initClick rebuilds the adapters.
				edt_stationid.setText("");
				edt_lineid.setText("");
				edt_type.setText("");
				initClick();
				break;

		}
	}

	/**
	 * @param msg
	 * @TODO 进度条提示框
	 */
	public void progressDialog(String msg) {
		// A wait dialog left from an earlier start closes before the new one takes its place.
		if (m_pDialog != null)
			m_pDialog.dismiss();
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msg);
		m_pDialog = builder.createWait();
		// Cancelable by back or an outside touch; the request keeps running and its reply is still
		// handled.
		m_pDialog.setCancelable(true);
		m_pDialog.setCanceledOnTouchOutside(true);
		m_pDialog.show();
	}

	private void typeMapInit() {
		typeMap.put(typeArray[0], 1);
		typeMap.put(typeArray[1], 2);
		typeMap.put(typeArray[2], 3);
		typeMap.put(typeArray[3], 4);
	}

	private void initView() {
		edt_stationid = (AutoCompleteTextView) findViewById(R.id.edt_stationid);
		edt_lineid = (AutoCompleteTextView) findViewById(R.id.edt_lineid);
		edt_type = (AutoCompleteTextView) findViewById(R.id.edt_type);
		btn_yes = (Button) findViewById(R.id.btn_yes);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		returnButton = (ImageView) findViewById(R.id.returnButton);

		edt_stationid.setOnClickListener(this);
		edt_lineid.setOnClickListener(this);
		edt_type.setOnClickListener(this);
		btn_yes.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		returnButton.setOnClickListener(this);

		relative_title = (LinearLayout) findViewById(R.id.relative_title);
		// The title bar is pushed down by the status bar height and grown by the same amount, so
		// with a 60 px status bar and 50 dp at 150 px the bar is 210 px tall with its content
		// starting 60 px down.
		relative_title.setPadding(0, PublicFunction.getStateHeight(this), 0, 0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, PublicFunction.dip2px(this, 50.0F) + PublicFunction.getStateHeight(this));
		relative_title.setLayoutParams(lp);
	}

	/**
	 * Builds the drop-down adapters from listStation and typeArray and attaches the watchers that
	 * keep the ids current; the station adapter and watcher are only made when at least one
	 * station was parsed.
	 */
	private void initClick() {
		if (listStation != null) {
			int stationLen = listStation.size();

			Log.d(TAG, "initClick listStation.size():" + stationLen);

			if (stationLen > 0) {
				String[] stationItems = new String[stationLen];

				Log.d(TAG, "initClick listStation.size()2:" + stationItems.length);

				for (int i = 0; i < stationLen; i++) {
					stationItems[i] = listStation.get(i).getStationName();
				}

				adapterStation = new SearchAdapter<String>(this, R.layout.edt_item_simple_list, stationItems, -1);
				edt_stationid.setAdapter(adapterStation);
				edt_stationid.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						Log.d(TAG, "edt_stationid afterTextChanged");

						try {
							// Clearing the line text first fires the line watcher with empty text,
							// which resets lineId to "" before a new station is matched. Text that
							// matches no station leaves stationId "".
							edt_lineid.setText("");
							listLines = null;
							stationId = "";
							String stationStr = s.toString();

							if (!TextUtils.isEmpty(stationStr)) {
								for (int i = 0; i < listStation.size(); i++) {
									Station station = listStation.get(i);

									// Station names are compared ignoring case, and the first
									// match wins.
									if (stationStr.equalsIgnoreCase(station
											.getStationName())) {
										listLines = station.getListLines();
										stationId = station.getStationId();
										break;
									}
								}

								// When no station matched, the line field keeps whatever adapter
								// it had before.
								if (listLines != null) {
									int lineLen = listLines.size();
									String[] lineItems = new String[lineLen];

									for (int j = 0; j < lineLen; j++) {
										lineItems[j] = listLines.get(j).getLineName();
									}

									adapterLine = new SearchAdapter<String>(FaultQuaryActivity.this,
											R.layout.edt_item_simple_list, lineItems, -1);
									edt_lineid.setAdapter(adapterLine);
								}
							} else {
								stationId = "";
								listLines = null;
							}
						} catch (Exception e) {
							// Any failure while matching is only logged, leaving the ids as reset
							// above.
							Log.e(TAG ,"Exception:" + e.toString());
						}

						Log.d(TAG, "edt_stationid afterTextChanged end");
					}
				});
			}

			edt_lineid.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String lineStr = s.toString();
					lineId = "";

					if (!TextUtils.isEmpty(lineStr)) {
						// 未选中变电站时没有线路列表
						if (listLines != null) {
							for (int i = 0; i < listLines.size(); i++) {
								Line line = listLines.get(i);

								// Line names must match exactly, and with no break the last
								// matching line sets lineId; text that matches none leaves it "".
								if (lineStr.equals(line.getLineName())) {
									lineId = line.getLineId();
								}
							}
						}
					} else {
						lineId = "";
					}
				}
			});

			edt_type.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					String typeString = s.toString();

					if (!TextUtils.isEmpty(typeString)) {
						// Text that is not one of typeArray leaves faultType 0, no type chosen.
						faultType = 0;
						if (typeMap.containsKey(typeString)) {
							faultType = typeMap.get(typeString);
						}
					} else {
						faultType = 0;
					}
				}
			});

			// The type list comes from the fixed typeArray, so it is available even before the
			// station tree arrives.
			adapterType = new SearchAdapter<String>(this,
					R.layout.edt_item_simple_list, typeArray, -1);
			edt_type.setAdapter(adapterType);
		}
	}

	/**
	 *
	 * @ClassName: FaultQueryHandler
	 * @Description: 信息处理
	 */

	static class FaultQueryHandler extends Handler {
		private FaultQuaryActivity activity;

		public FaultQueryHandler(FaultQuaryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies that land while the screen is closing are ignored so no dialog, toast or
			// adapter is touched.
			if (activity.isFinishing())
				return;

			switch (msg.what) {

				case 1:
					if (activity.m_pDialog != null) {
						activity.m_pDialog.dismiss();
					}

					activity.analysisSubLineMsg((String) msg.obj);
					break;
				case 2:
					activity.initClick();
					break;

				case 1000:
					if (activity.m_pDialog != null) {
						activity.m_pDialog.dismiss();
					}

					PublicFunction.getToast(activity, "获取数据失败");
					break;

				default:
					break;
			}
		}
	}

	/**
	 *
	 * @param responseJSON
	 * @TODO 解析获取变电站名称，线路名称
	 */
	private void analysisSubLineMsg(String responseJSON) {

		try {
			JSONObject responseObject = new JSONObject(responseJSON);
			int resultCode = responseObject.getInt("resultCode");

			// A nonzero resultCode leaves listStation as it was and shows nothing.
			if (resultCode == 0) {
				JSONArray subLineObject = responseObject.getJSONArray("data");

				if (subLineObject != null) {
					subLineDataAnalysis(subLineObject);
				} else {
					Toast.makeText(this, "获取信息失败", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			// Raised when the reply is not JSON or lacks the resultCode or data key.
			Toast.makeText(this, "请求数据后解析异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Expects an array of objects, each with stationName and stationId and an optional subLines
	 * array of objects with lineId and lineName, and turns each object into a Station in
	 * listStation.
	 */
	private void subLineDataAnalysis(JSONArray devTreeArray) {
		Log.d(TAG, "subLineDataAnalysis devTreeArray:" + devTreeArray.toString());

		listStation.clear();

		try {
			for (int index = 0; index < devTreeArray.length(); index++) {
				Station station = new Station();
				List<Line> subLines = new ArrayList<Line>();
				JSONObject stations = devTreeArray.getJSONObject(index);
				String staName = stations.getString("stationName");
				String staId = stations.getString("stationId");

				// A station without subLines never gets setListLines called.
				if (stations.has("subLines")) {
					JSONArray subline = stations.getJSONArray("subLines");
					for (int subIndex = 0; subIndex < subline.length(); subIndex++) {
						Line line = new Line();
						JSONObject subObject = subline.getJSONObject(subIndex);

						// A line missing lineId or lineName is still added with that field unset.
						if (subObject.has("lineId")) {
							line.setLineId(subObject.getString("lineId"));
						}

						if (subObject.has("lineName")) {
							line.setLineName(subObject.getString("lineName"));
						}

						subLines.add(line);
					}

					station.setListLines(subLines);
				}

				station.setStationId(staId);
				station.setStationName(staName);

				listStation.add(station);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Posted instead of calling initClick directly, so the rebuild runs as its own message
		// after this parse has returned.
		faultQueryHandler.sendEmptyMessage(2);
	}
}
