/*
 * Shows a form for picking the station, line, event type and date range of an SOE query, and hands
 * the picks back to the calling screen as a result Intent. onStart asks for the station and line
 * tree through SoeQueryHandler. The reply comes back as message 1 and is parsed into the station
 * and line lists, and message 2 then rebuilds the autocomplete adapters. Text watchers keep
 * stationId, lineId and soeType in step with the typed text, while the date dialogs set queryStart
 * and queryEnd in milliseconds. Confirm puts these five values into the result with code 1 and
 * finishes.
 */
package com.dalrivel.xhdlsm.soe;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.util.Utils;
import com.dalrivel.views.MyDialog;
import com.dalrivel.widget.MyDatePickerDialog;
import com.dalrivel.xhdlsm.ELoginActivity;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.adapter.SearchAdapter;
import com.dalrivel.xhdlsm.model.Line;
import com.dalrivel.xhdlsm.model.Station;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//SOE查询
public class SOEQueryActivity extends Activity implements View.OnClickListener{
	private AutoCompleteTextView edt_stationid, edt_lineid, edt_type;
	private EditText edt_num, edt_starttime, edt_endtime;
	private Button btn_yes, btn_cancel;
	private ImageView returnButton;
	private LinearLayout relative_title;

	/**
	 * Holds every parsed station; subLineDataAnalysis clears and refills it on each reply.
	 */
	private List<Station> listStation;
	/**
	 * The lines of the station whose name matches the station field, or null when the field
	 * matches no station or is empty.
	 */
	private List<Line> listLines;
	/**
	 * Holds every line of every station in reply order, used when no station is typed.
	 */
	private List<Line> listAllLines;

	/**
	 * The wait dialog. Each progressDialog call replaces it, and messages 1 and 1000 dismiss it.
	 */
	private Dialog m_pDialog;

	private SearchAdapter<String> adapterStation;
	private SearchAdapter<String> adapterLine;
	private SearchAdapter<String> adapterType;

	/**
	 * An empty string here, and in lineId, means the field matched nothing; the value is returned
	 * as is.
	 */
	private String stationId = "";
	private String lineId = "";
	private String stationNameStr = "";
	private String lineNameStr = "";
	/**
	 * Both date strings are set once in initView, and cancel writes them back into the date
	 * fields.
	 */
	private String today7before;
	private String today;
	/**
	 * 0 means no type is chosen; otherwise it holds the code that typeMap gives for the typed
	 * name.
	 */
	private int soeType = 0;
	/**
	 * typeMapInit maps codes to these names by index, so changing the order changes which code
	 * each name sends.
	 */
	private String[] typeArray = {"开关变位信号", "速断信号", "过流信号", "过负荷", "接地信号", "接地消失", "重合闸成功", "瞬时过流信号"};
	private Map<String,Integer> typeMap = new HashMap<>();

	/**
	 * queryTimeStart and queryTimeEnd hold the last picked dates even when a check rejects them.
	 * queryStart and queryEnd are what confirm returns, and they change only after the checks
	 * pass.
	 */
	private long queryTimeStart = 0;
	private long queryTimeEnd = 0;
	private long queryStart = 0;
	private long queryEnd = 0;

	private SoeQueryHandler soeQueryHandler = null;

	private String TAG = "SOEQueryActivity";

	/**
	 * Message 1 carries the reply text and message 2 rebuilds the adapters. onDestroy removes
	 * pending messages so none reach a finished activity.
	 */
	static class SoeQueryHandler extends Handler {
		private SOEQueryActivity activity;

		public SoeQueryHandler(SOEQueryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// msg.obj must be the reply String; the wait dialog is closed before parsing so a
				// parse error still clears it.
				case 1:{
					if (activity.m_pDialog != null){
						activity.m_pDialog.dismiss();
					}
					activity.analysisSubLineMsg((String) msg.obj);
				}
				break;
				case 2:{
					activity.initClick();
				}
				break;
				// Closes the wait dialog without parsing anything.
				case 1000:{
					if (activity.m_pDialog != null) {
						activity.m_pDialog.dismiss();
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_soe_query);
		// A non-null saved state sends the user to the login screen in a new, cleared task; the
		// rest of onCreate still runs.
		if(savedInstanceState != null){
			Intent intent = new Intent(SOEQueryActivity.this, ELoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		soeQueryHandler = new SoeQueryHandler(this);

		listStation = new ArrayList<>();
		listAllLines = new ArrayList<>();

		initView();
		typeMapInit();
		// listStation is still empty here, so this first call sets only the line and type watchers
		// and the type adapter; the station adapter waits for message 2.
		initClick();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The tree is requested each time the screen becomes visible; the reply arrives as message
		// 1.
		NetWorkFunctionUtils.getLineTreeRequest(soeQueryHandler, 1);
		progressDialog("正在获取变电站线路信息");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soeQueryHandler != null) {
			soeQueryHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 *获取变电站线路DataProgressDialog
	 * @param message
	 */
	public void progressDialog(String message) {
		MyDialog.Builder _builder = new MyDialog.Builder(this);
		_builder.setTitle("提示");
		_builder.setMessage(message);
		m_pDialog = _builder.createWait();
		// The user can close the wait dialog by back or by touching outside, without stopping the
		// request.
		m_pDialog.setCancelable(true);
		m_pDialog.setCanceledOnTouchOutside(true);
		m_pDialog.show();
	}



	/**
	 * Gives each type name the code sent as soeType, by array index; for example typeArray[2] maps
	 * to 24.
	 */
	private void typeMapInit(){
		typeMap.put(typeArray[0], 10);
		typeMap.put(typeArray[1], 23);
		typeMap.put(typeArray[2], 24);
		typeMap.put(typeArray[3], 25);
		typeMap.put(typeArray[4], 26);
		typeMap.put(typeArray[5], 27);
		typeMap.put(typeArray[6], 28);
		typeMap.put(typeArray[7], 46);
	}

	private void initView(){
		edt_stationid = (AutoCompleteTextView) findViewById(R.id.edt_stationid);
		edt_lineid = (AutoCompleteTextView) findViewById(R.id.edt_lineid);
		edt_type = (AutoCompleteTextView) findViewById(R.id.edt_type);
		edt_num = (EditText) findViewById(R.id.edt_num);
		edt_starttime = (EditText) findViewById(R.id.edt_starttime);
		edt_endtime = (EditText) findViewById(R.id.edt_endtime);
		btn_yes = (Button) findViewById(R.id.btn_yes);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		returnButton = (ImageView) findViewById(R.id.returnButton);

		edt_stationid.setOnClickListener(this);
		edt_lineid.setOnClickListener(this);
		edt_type.setOnClickListener(this);
		edt_starttime.setOnClickListener(this);
		edt_endtime.setOnClickListener(this);
		btn_yes.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		returnButton.setOnClickListener(this);

		//默认展示为一周以内
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
		long timestamp=System.currentTimeMillis();
		// 24*3600*1000*7 is 604,800,000, which fits in an int, so this is exactly seven days
		// before now. queryStart keeps the current time of day, while the field shows only the
		// date.
		queryStart = (timestamp - 1 * 24 * 3600 * 1000 * 7);
		queryEnd = timestamp;
		today7before = formatter.format(new Date(queryStart));
		today = formatter.format(new Date(queryEnd));
		edt_starttime.setText(today7before);
		edt_endtime.setText(today);

		relative_title = (LinearLayout) findViewById(R.id.relative_title);
		// Pads the title bar by the status bar height and sizes it to that height plus 50dp.
		relative_title.setPadding(0, PublicFunction.getStateHeight(this),0, 0);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,PublicFunction.getStateHeight(this)+
				PublicFunction.dip2px(this,50));
		relative_title.setLayoutParams(layoutParams);

	}

	private void initClick(){
		// The station adapter and station watcher are added only once stations have been parsed.
		if (listStation != null){
			int length = listStation.size();
			Log.d(TAG, "initClick listStation.size():"+length);
			if (length > 0){
				String[] arrayStrings = new String[length];
				Log.d(TAG, "initClick listStation.size()2:"+arrayStrings.length);
				for (int i = 0; i < length; i++){
					arrayStrings[i] = listStation.get(i).getStationName();
				}
				adapterStation = new SearchAdapter<String>(SOEQueryActivity.this, R.layout.edt_item_simple_list, arrayStrings, -1);
				Log.d(TAG, "initClick listStation.size()3:"+arrayStrings.length);
				edt_stationid.setAdapter(adapterStation);

				edt_stationid.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Clearing the line text fires the line watcher, which resets lineId to ""
						// before the new station's lines are looked up. Text that matches no
						// station leaves stationId "".
						edt_lineid.setText("");
						listLines = null;
						stationId = "";
						if(!TextUtils.isEmpty(s.toString())){
							for (int i = 0; i < listStation.size(); i++) {
								Station station = listStation.get(i);
								// Station names match ignoring case, and the first match wins.
								if (s.toString().equalsIgnoreCase(station.getStationName())){
									listLines = station.getListLines();
									stationId = station.getStationId();
									break;
								}
							}
							// With no matching station the previous line adapter stays in place.
							if (listLines != null){
								int size1 = listLines.size();
								String lineNamess[] = new String[size1];
								for (int i = 0; i < size1; i++) {
									lineNamess[i] = listLines.get(i).getLineName();
								}
								adapterLine = new SearchAdapter<String>(SOEQueryActivity.this, R.layout.edt_item_simple_list, lineNamess, -1);
								edt_lineid.setAdapter(adapterLine);
							}
						}else{
							stationId = "";
							listLines = null;
						}
					}
				});
			}
		}

		edt_lineid.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// With no station text, the line is looked up across all stations. The last line
				// with that name wins, and unmatched text leaves lineId "".
				lineId = "";
				if (TextUtils.isEmpty(edt_stationid.getText().toString()) && !TextUtils.isEmpty(s.toString())){
					String lineNameStr = s.toString();
					for (int i = 0; i < listAllLines.size(); i++) {
						Line line = listAllLines.get(i);
						// Line names match case-sensitively.
						if (lineNameStr.equals(line.getLineName())){
							lineId = line.getLineId();
						}
					}
				}else if(!TextUtils.isEmpty(s.toString())){
					String lineNameStr = s.toString();
					// listLines is null when the station text matches no station
					for (int i = 0; listLines != null && i < listLines.size(); i++) {
						Line line = listLines.get(i);
						if (lineNameStr.equals(line.getLineName())){
							lineId = line.getLineId();
						}
					}
				}else{
					lineId = "";
				}
			}
		});

		edt_type.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String typeStr = s.toString();
				if(!TextUtils.isEmpty(typeStr)){
					// Text that is not one of the listed types leaves soeType 0, no type chosen.
					soeType = 0;
					if (typeMap.containsKey(typeStr)){
						soeType = typeMap.get(typeStr);
					}
				}else {
					soeType = 0;
				}
			}
		});

		// The type list is fixed, so this adapter doesn't depend on the server reply.
		adapterType = new SearchAdapter<String>(SOEQueryActivity.this, R.layout.edt_item_simple_list, typeArray, -1);
		edt_type.setAdapter(adapterType);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.returnButton:
				finish();
				break;
			case R.id.edt_starttime:
				openDialogTime(0);
				break;
			case R.id.edt_endtime:
				openDialogTime(1);
				break;
			// startTime and endTime are longs in milliseconds; result code 1 tells the caller to
			// run the query.
			case R.id.btn_yes:{
				//点击确定按钮，返回上一个聚焦等
				Intent intent = new Intent();
				intent.putExtra("stationId",stationId);
				intent.putExtra("lineId",lineId);
				intent.putExtra("soeType",soeType);
				intent.putExtra("startTime", queryStart);
				intent.putExtra("endTime", queryEnd);
				setResult(1, intent);
				finish();
			}
				break;
			case R.id.btn_cancel:
				// Clearing the fields drives the watchers back to stationId "", lineId "" and
				// soeType 0. queryStart and queryEnd go back to the week that the fields show.
				queryEnd = System.currentTimeMillis();
				// Same seven-day arithmetic as initView, measured from now.
				queryStart = (queryEnd - 1 * 24 * 3600 * 1000 * 7);
				edt_stationid.setText("");
				edt_lineid.setText("");
				edt_type.setText("");
				edt_num.setText("");
				edt_starttime.setText(today7before);
				edt_endtime.setText(today);

				// Rebuilds the adapters from the lists already parsed, with no new request.
				initClick();
				break;
			case R.id.edt_stationid:
				edt_stationid.showDropDown();
				break;
			case R.id.edt_lineid:
				// With the station field empty, the dropdown lists every line of every station;
				// otherwise it keeps the adapter that the station watcher set.
				if (TextUtils.isEmpty(edt_stationid.getText().toString()) && listAllLines != null){
					int length = listAllLines.size();
					String[] allLines = new String[length];
					for (int i = 0; i < length; i++) {
						allLines[i] = listAllLines.get(i).getLineName();
					}
					adapterLine = new SearchAdapter<String>(SOEQueryActivity.this, R.layout.edt_item_simple_list, allLines, -1);
					edt_lineid.setAdapter(adapterLine);
				}
				edt_lineid.showDropDown();
				break;
			case R.id.edt_type:
				edt_type.showDropDown();
				break;
		}
	}


	/**
	 * 打开时间选择日历
	 */
	private void openDialogTime(int i) {
		// 0 opens the start picker and 1 the end picker; any other value does nothing.
		if (i == 0){
			dateDialog(0);
		}else if (i == 1){
			dateDialog(1);
		}
	}

	/**
	 * 打开日历
	 */
	private void dateDialog(final int dateType) {
		// The picker opens on today's date.
		final Calendar c = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new MyDatePickerDialog(
				this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int pickedYear,
										  int month, int day) {
						Log.v("tag2", "StartDateOnClick");
						String year = String.valueOf(pickedYear);// 年
						String strMonth = String.valueOf(month);// 月
						// DatePicker months are zero-based, so the month is shifted and both parts
						// padded to two digits; month 2, day 5 gives "03" and "05".
						if (month+1 < 10) {
							strMonth = "0" + String.valueOf(month + 1);// 月
						} else {
							strMonth = String.valueOf(month + 1);// 月
						}
						String sDay = String.valueOf(day);
						if (day < 10) {
							sDay = "0" + String.valueOf(day) ;
						}

						Calendar c = Calendar.getInstance();
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						// Today's year, month and day come from formatting now and splitting on
						// "-"; the month is made zero-based to compare with the picker.
						String dateString2 = simpleDateFormat.format(System.currentTimeMillis());
						String[] split = dateString2.split("-");
						long timeInMillis = System.currentTimeMillis();
						Log.d(TAG, "dateDialog dateString2:"+dateString2+" "+ Arrays.toString(split));
						if (split != null && split.length == 3){
							String todayString1 = split[0];
							String todayString2 = split[1];
							String todayString3 = split[2];
							int todayYear = Integer.parseInt(todayString1);
							int todayMonth = Integer.parseInt(todayString2)-1;
							int todayDay = Integer.parseInt(todayString3);
							// timeInMillis is the latest allowed instant: now when today is
							// picked, else today at 23:59:59. Picking tomorrow as start gives
							// tomorrow 00:00, which is later than today 23:59:59 and is rejected.
							if (!(pickedYear == todayYear && todayMonth == month && todayDay == day)){
								c.set(todayYear, todayMonth, todayDay, 23, 59, 59);
								timeInMillis = c.getTimeInMillis();
							}

							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							String str = "";
							if (dateType == 0){
								// 把时间转换为字符串
								String time = year + "-" + strMonth + "-" + sDay +
										"_00-00-00";
								// The picked day at 00-00-00 is turned into milliseconds by
								// Utils.getCurrenttimeSoe, and the field text comes from
								// formatting that value back.
								queryTimeStart = Utils.getCurrenttimeSoe(time);
								// 把时间转换为字符串
								str = sdf.format(queryTimeStart);

							}else if (dateType == 1){
								// An end on today is set to now, not 23:59:59, so it never exceeds
								// the limit; an earlier day ends at 23:59:59 of that day.
								if (!(pickedYear == todayYear && todayMonth == month && todayDay == day)){
									// 把时间转换为字符串
									String time = year + "-" + strMonth + "-" + sDay +
											"_23-59-59";
									queryTimeEnd = Utils.getCurrenttimeSoe(time);
								}else {
									queryTimeEnd = timeInMillis;
								}
								str = sdf.format(queryTimeEnd);
							}
							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

							if (dateType == 0){
								Log.d(TAG, "dateDialog start:"+ sdf1.format(queryTimeStart)+" now:"+ sdf1.format(timeInMillis));
								// Only an accepted start reaches queryStart and the field; a
								// rejected one stays only in queryTimeStart.
								if (queryTimeStart <= timeInMillis){
									edt_starttime.setText(str);
									queryStart = queryTimeStart;
								}else {
									OverallSituationData.getToast(SOEQueryActivity.this, "查询时间不能晚于今天，请重新选择日期");
								}

							}else if (dateType == 1){
								Log.d(TAG, "dateDialog start:"+ sdf1.format(queryTimeEnd)+" now:"+ sdf1.format(timeInMillis));
								if (queryTimeEnd <= timeInMillis){
									// The end is checked against the start in force: the picked
									// one, or the default a week back.
									if (queryStart <= queryTimeEnd){
										edt_endtime.setText(str);
										queryEnd = queryTimeEnd;
									}else {
										OverallSituationData.getToast(SOEQueryActivity.this, "查询时间不能早于起始时间，请重新选择日期");
									}

								}else {
									OverallSituationData.getToast(SOEQueryActivity.this, "查询时间不能晚于今天，请重新选择日期");
								}
							}

						}else {
							// Reached only if today's date string doesn't split into three parts.
							PublicFunction.getToast(SOEQueryActivity.this, "获取时间失败");
							return;
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	/**
	 *解析变电站线路信息
	 * @param str
	 */
	private void analysisSubLineMsg(String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			// Only resultCode 0 is parsed; other codes leave the lists as they are with no
			// message. A missing key throws and shows the parse-error toast.
			int modelResult = jsonObject.getInt("resultCode");
			if (modelResult == 0) {
				JSONArray data = jsonObject.getJSONArray("data");
				if (data != null){
					subLineDataAnalysis(data);
				}else{
					Toast.makeText(this,"获取信息失败",Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			Toast.makeText(this,"请求数据后解析异常",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 *变电站线路信息数据解析
	 * @param devTreeArray
	 */
	private void subLineDataAnalysis(JSONArray devTreeArray) {
		Log.d(TAG, "subLineDataAnalysis devTreeArray:"+devTreeArray.toString());
		// The station and line lists are rebuilt from scratch on each response.
		listStation.clear();
		listAllLines.clear();
		try {
			// Each entry needs stationName and stationId. If one is missing, the exception ends
			// the loop, and the stations parsed before it stay in the list.
			for (int j = 0; j < devTreeArray.length(); j++) {
				Station station = new Station();
				List<Line> lines = new ArrayList<>();
				JSONObject stationJson = devTreeArray.getJSONObject(j);
				String stationName = stationJson.getString("stationName");
				String stationId = stationJson.getString("stationId");
				// 解析线路信息
				if(stationJson.has("subLines")){
					JSONArray subLinesArray = stationJson.getJSONArray("subLines");
					for (int k = 0; k < subLinesArray.length(); k++) {
						Line line = new Line();
						JSONObject subLinesObject = subLinesArray.getJSONObject(k);
						// A line without lineId or lineName keeps whatever Line holds by default.
						if (subLinesObject.has("lineId")){
							line.setLineId(subLinesObject.getString("lineId"));
						}
						if (subLinesObject.has("lineName")){
							line.setLineName(subLinesObject.getString("lineName"));
						}
						lines.add(line);
						// The same Line object goes into both the station's list and listAllLines.
						listAllLines.add(line);
					}
					station.setListLines(lines);
				}
				station.setStationId(stationId);
				station.setStationName(stationName);
				listStation.add(station);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent even after a parse exception, so initClick runs on the handler's next pass with
		// whatever was parsed.
		soeQueryHandler.sendEmptyMessage(2);
	}
}
