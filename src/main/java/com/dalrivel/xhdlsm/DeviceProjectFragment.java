/*
 * Shows a searchable, pull-to-refresh list of projects loaded from a network reply. onStart and
 * each pull-down ask NetWorkFunctionUtils for data with handler code 401; the handler parses the
 * JSON into ProjectDevice objects with nested Station and Line objects held in listProjects, then
 * a 411 message refreshes the adapter and stops the spinner. Typing in the search box fills
 * listProjectsShow with the case-insensitive substring matches and points the adapter at it. The
 * isFilter flag records which of the two lists the adapter is showing, so item clicks and outside
 * callers read positions from the right one.
 */
package com.dalrivel.xhdlsm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.adapter.FgProjectListAdapter;
import com.dalrivel.xhdlsm.device.DeviceUtil;
import com.dalrivel.xhdlsm.inter.InterfaceProject;
import com.dalrivel.xhdlsm.model.Line;
import com.dalrivel.xhdlsm.model.ProjectDevice;
import com.dalrivel.xhdlsm.model.Station;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProjectFragment extends Fragment implements View.OnClickListener {
	private SwipeRefreshLayout mSwipeLayout;
	private String TAG = "DeviceProjectFragment";
	private FgProjectListAdapter fgProjectListAdapter;
	private List<ProjectDevice> listProjects;
	/**
	 * Holds the search matches. It is cleared and refilled on every text change and is only
	 * meaningful while isFilter is true.
	 */
	private List<ProjectDevice> listProjectsShow;
	public JSONArray devTreeArray;
	public EditText lineQueryKey_new;
	ListView device_listView;
	private InterfaceProject interfaceProject;
	/**
	 * True while the search box is non-empty, which means the adapter is backed by
	 * listProjectsShow rather than listProjects.
	 */
	private boolean isFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_project_list, null);
		lineQueryKey_new = (EditText) view.findViewById(R.id.lineQueryKey_new);
		device_listView = (ListView) view.findViewById(R.id.device_list_new);
		mSwipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container_new);
		mSwipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		isFilter = false;
		// Both lists are created only once per fragment instance, so a recreated view reuses the
		// same list objects and the data they already hold.
		if (listProjects == null) {
			listProjects = new ArrayList<ProjectDevice>();
		}
		if (listProjectsShow == null) {
			listProjectsShow = new ArrayList<ProjectDevice>();
		}
		// The adapter starts on listProjects, so once subLineDataAnalysis refills that list, the
		// 411 notify is enough to show the new data.
		fgProjectListAdapter = new FgProjectListAdapter(listProjects,
				getContext());
		device_listView.setAdapter(fgProjectListAdapter);

		lineQueryKey_new.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable edt) {
				edtSearchChange(edt);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
		// On losing focus the keyboard is hidden using the token of the fragment's root view,
		// which is captured from onCreateView.
		lineQueryKey_new.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

			}
		});

		device_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (interfaceProject != null) {
					// Click positions index whichever list the adapter is currently showing.
					// Reading listProjects while a filter is active would return the wrong
					// project.
					if (isFilter) {
						interfaceProject.onItemClick(position,listProjectsShow.get(position)
										.getProjectId());
					} else {
						interfaceProject.onItemClick(position,listProjects.get(
								position).getProjectId());
					}

				}

			}
		});
		return view;
	}

	/**
	 * Lets outside callers map a list position the same way the click listener does. Both getters
	 * return the live lists, not copies.
	 */
	public boolean isFilter() {
		return isFilter;
	}

	public List<ProjectDevice> getListProjectsShow() {
		return listProjectsShow;
	}

	public void edtSearchChange(Editable edt) {
		if (TextUtils.isEmpty(edt.toString())) {
			isFilter = false;
		} else {
			isFilter = true;
		}

		// An empty string resets the adapter to the full list. Any other text rebuilds the
		// matches.
		projectFilter(edt.toString());
	}

	private void projectFilter(String filterStr) {
		Log.d(TAG, "programFilter filterStr:" + filterStr);
		try {
			listProjectsShow.clear();
			if (!TextUtils.isEmpty(filterStr)) {
				for (int i = 0; i < listProjects.size(); i++) {
					ProjectDevice projectDevice = listProjects.get(i);
					// Slides a window of the filter's length across the name. For a name of length
					// 10 and the filter "sta", j runs 0..7. With "Substation", a match is found at
					// j=3, and the break adds the project only once. Names shorter than the filter
					// are skipped.
					if (projectDevice.getProjectName().length() >= filterStr
							.length()) { // 判断当前数据长度要大于等于筛选框字数
						for (int j = 0; j < projectDevice.getProjectName()
								.length()
								- filterStr.length() + 1; j++) {
							if (projectDevice.getProjectName()
									.substring(j, filterStr.length() + j)
									.equalsIgnoreCase(filterStr)) {
								listProjectsShow.add(projectDevice);
								break;
							}
						}
					}
				}
				fgProjectListAdapter.setListData(listProjectsShow);
			} else {
				fgProjectListAdapter.setListData(listProjects);
			}
		} catch (Exception e) {
			Log.e(TAG, "programFilter filterStr:" + filterStr + " Exception:"
					+ e.toString());
		}
		fgProjectListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Clearing the text fires the TextWatcher, which resets isFilter and points the
				// adapter back at listProjects before the lists are emptied.
				lineQueryKey_new.setText("");
				listProjects.clear();
				listProjectsShow.clear();
				fgProjectListAdapter.notifyDataSetChanged();
				NetWorkFunctionUtils.getSubLineMsgRequest(devMsgFgHandler, 401, false);
				MainEntranceActivity.deviceNumberLogo = 0;
			}
		});

	}

	/**
	 * The 0.5 rounds to the nearest pixel for positive values. At density 2.0, 10.3dp gives 20.6 +
	 * 0.5 = 21.1, which becomes 21.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onStart() {
		// Each start issues a fresh request and shows the spinner before any reply arrives.
		this.devTreeArray = DeviceUtil.subLineArray;
		NetWorkFunctionUtils.getSubLineMsgRequest(devMsgFgHandler, 401, false);
		MainEntranceActivity.deviceNumberLogo = 0;
		mSwipeLayout.setRefreshing(true);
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

	Dialog m_pDialog;
	@SuppressLint("HandlerLeak")
	private Handler devMsgFgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 401:
				// The reply body arrives as a String in msg.obj.
				String subLineMsg = (String) msg.obj;
				// The spinner stays on while parsing. Only a 411 (parse done, or a failed reply after
				// its toast) or a 1000 (timeout) turns it off.
				mSwipeLayout.setRefreshing(true);
				Log.d(TAG, "case 401 subLineMsg:" + subLineMsg);
				analysisSubLineMsg(subLineMsg);

				break;

			case 411:
				fgProjectListAdapter.notifyDataSetChanged();
				mSwipeLayout.setRefreshing(false);
				break;
			case 1000:
				mSwipeLayout.setRefreshing(false);
				OverallSituationData.getToast(getActivity(), "项目请求超时");
				break;

			default:

				break;
			}
		}
	};

	/**
	 * Rebuilds listProjects from scratch. projectName and projectId are required, because
	 * getString throws when they are missing. Stations, lines and each line field are optional;
	 * when subStations or lines is absent, the matching setter is simply not called.
	 */
	private void subLineDataAnalysis(JSONArray array) {
		Log.d(TAG, "subLineDataAnalysis devTreeArray:" + array.toString());
		listProjects.clear();
		try {
			for (int i = 0; i < array.length(); i++) {
				ProjectDevice pjDeviceItem = new ProjectDevice();
				List<Station> listStations = new ArrayList<Station>();

				JSONObject projectItem = array.getJSONObject(i);
				String projectName = projectItem.getString("projectName");
				String projectId = projectItem.getString("projectId");
				if (projectItem.has("subStations")) {
					JSONArray stationsArray = projectItem
							.getJSONArray("subStations");
					for (int j = 0; j < stationsArray.length(); j++) {
						Station stationItem = new Station();
						List<Line> listLines = new ArrayList<Line>();
						JSONObject staionsItem = stationsArray.getJSONObject(j);
						String stationName = staionsItem
								.getString("stationName");
						String stationId = staionsItem.getString("stationId");
						if (staionsItem.has("lines")) {
							JSONArray linesArray = staionsItem
									.getJSONArray("lines");
							for (int k = 0; k < linesArray.length(); k++) {
								Line lineItem = new Line();
								JSONObject lineObj = linesArray
										.getJSONObject(k);
								if (lineObj.has("svgPath")) {
									lineItem.setSvgPath(lineObj
											.getString("svgPath"));
								}
								if (lineObj.has("lineId")) {
									lineItem.setLineId(lineObj
											.getString("lineId"));
								}
								if (lineObj.has("lineName")) {
									lineItem.setLineName(lineObj
											.getString("lineName"));
								}
								listLines.add(lineItem);
							}
							stationItem.setListLines(listLines);
						}
						stationItem.setStationId(stationId);
						stationItem.setStationName(stationName);
						listStations.add(stationItem);
					}
					pjDeviceItem.setListStations(listStations);
				}
				pjDeviceItem.setProjectId(projectId);
				pjDeviceItem.setProjectName(projectName);
				listProjects.add(pjDeviceItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The refresh is posted through the handler rather than done here, so the adapter notify
		// and spinner stop run as a separate message after parsing returns.
		Message msg = new Message();
		msg.what = 411;
		msg.obj = "";
		devMsgFgHandler.sendMessage(msg);
	}

	private void analysisSubLineMsg(String subLinemsg) {
		try {
			JSONObject subLineObj = new JSONObject(subLinemsg);
			// Only resultCode 0 is parsed. Any other code, or a malformed reply, leaves the current
			// list unchanged, shows a toast and ends the refresh.
			int result = subLineObj.getInt("resultCode");
			if (result == 0) {
				JSONArray projectsData = subLineObj.getJSONArray("data");
				if (projectsData != null) {
					subLineDataAnalysis(projectsData);
				} else {
					Toast.makeText(getContext(), "获取信息失败", Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				Toast.makeText(getContext(), "获取信息失败", Toast.LENGTH_SHORT).show();
				devMsgFgHandler.sendEmptyMessage(411);
			}
		} catch (JSONException e) {
			Toast.makeText(getContext(), "获取信息失败", Toast.LENGTH_SHORT).show();
			devMsgFgHandler.sendEmptyMessage(411);
		}
	}

	/**
	 * Does nothing when no view has focus or the focused view is not attached to a window.
	 */
	protected void hideSoftInput() {
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			if (view.getWindowToken() != null) {
				InputMethodManager mInputMethodManager = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (mInputMethodManager.isActive()) {
					mInputMethodManager.hideSoftInputFromWindow(view
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}
		}
	}

	/**
	 * The wait dialog can be dismissed with the back key or by touching outside it. The reference
	 * is kept in m_pDialog.
	 */
	public void progressDialog(String msg) {
		MyDialog.Builder builder = new MyDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage(msg);
		m_pDialog = builder.createWait();
		m_pDialog.setCancelable(true);
		m_pDialog.setCanceledOnTouchOutside(true);
		m_pDialog.show();
	}

	/**
	 * When this is not set, item clicks are ignored.
	 */
	public void setInterfaceProject(InterfaceProject interfaceProject) {
		this.interfaceProject = interfaceProject;
	}

	public List<ProjectDevice> getListProjects() {
		return listProjects;
	}
}
