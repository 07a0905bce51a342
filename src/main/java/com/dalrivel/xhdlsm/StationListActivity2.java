/*
 * Drives a four-level drill-down inside one activity: a station list, the lines of a chosen
 * station, the devices of a chosen line, and the latest load of a chosen device, each shown by
 * swapping a fragment into frame_content. replaceFragment is the single switch point; it records
 * the current level in pageType, grows the breadcrumb PathTextView when moving down, and keeps the
 * static mapPath in step with the names on the path. Moving up goes through returnBack, breadcrumb
 * clicks, onNewIntent and onActivityResult, which call replaceFragment for the target level;
 * several of them then trim the breadcrumb with backParent. The device list is loaded over the
 * network: the reply reaches devMsgFgHandler as message 501, is parsed into deviceInfoList and
 * DeviceUtil.deviceMap, and message 502 then hands the list to the device list fragment.
 */
package com.dalrivel.xhdlsm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.PublicData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
import com.dalrivel.views.PathTextView;
import com.dalrivel.xhdlsm.adapter.FgStationListAdapter;
import com.dalrivel.xhdlsm.device.DeviceUtil;
import com.dalrivel.xhdlsm.fragment.DeviceListFragment;
import com.dalrivel.xhdlsm.fragment.DeviceLoadFragment;
import com.dalrivel.xhdlsm.fragment.LineFragment;
import com.dalrivel.xhdlsm.fragment.StationFragment;
import com.dalrivel.xhdlsm.inter.DialogListener;
import com.dalrivel.xhdlsm.inter.InterfaceDevice;
import com.dalrivel.xhdlsm.inter.InterfaceFA;
import com.dalrivel.xhdlsm.inter.InterfaceLoadFg;
import com.dalrivel.xhdlsm.model.DeviceInfo;
import com.dalrivel.xhdlsm.model.Line;
import com.dalrivel.xhdlsm.model.Station;
import com.dalrivel.xhdlsm.setvalue.SubFVSetingActivity;
import com.dalrivel.xhdlsm.setvalue.model.DeviceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationListActivity2 extends FragmentActivity implements View.OnClickListener {
	private String TAG = "StationListActivity2";

	/**
	 * Static, so every instance and other classes share one map from PublicData path keys to the
	 * names on the current path; it is recreated on each onCreate, and replaceFragment adds the
	 * key for the level it opens and removes the keys below it.
	 */
	private static Map<String, String> mapPath;

	// 页面类型（变电站列表、线路列表、设备列表、最新负荷数据）
	private int pageType = -1;
	// 设备列表界面入口类型(0:由线路列表进入；1:由线路列表的FA入口进入；2:参数设置界面返回后)
	private int deviceListEntryType = 0;

	private TextView tv_title, tv_main;
	ListView device_listView;
	public static FragmentManager fManager;
	private DeviceListFragment deviceListFragment;
	private DeviceLoadFragment deviceLoadFragment;
	private StationFragment stationFragment;
	private LineFragment lineFragment;

	Dialog m_pDialog;
	private List<Station> listStations;
	/**
	 * Lines of the selected station, set on a station click or by setIndexstation; the device
	 * level and the tv_main click index into it with indexLine.
	 */
	private List<Line> lineList;

	private String projectName;
	/**
	 * Devices of the current line as parsed from the last 501 reply; indexDevice points into it,
	 * and the load page is refused when the index is past its end.
	 */
	private List<DeviceInfo> deviceInfoList;

	private EditText lineNameET;

	// 当前操作的变电站位置、线路位置、设备位置，以及变电站名称、线路名称、变电站ID
	private int indexstation, indexLine, indexDevice;
	private String stationName, lineName, stationId;

	private FgStationListAdapter fgStationListAdapter;

	/**
	 * Copied from DeviceUtil.subLineArray on every onStart.
	 */
	public JSONArray devTreeArray;

	private ImageView returnButton;
	private PathTextView pathTextView;
	private LinearLayout relative_title;

	private LinearLayout lineQuery_new;

	/**
	 * Runs on the thread that creates the activity. 501 carries the raw device-list reply to the
	 * request sent when the device level opens; parsing it posts 502, which pushes deviceInfoList
	 * into the device list fragment if one exists. 411 refreshes the station adapter; the other
	 * listed codes only log or do nothing.
	 */
	private Handler devMsgFgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 401:
				String errorMsg = (String) msg.obj;
				break;
			case 801:
				break;
			case 411:
				fgStationListAdapter.notifyDataSetChanged();
				break;
			case 501:
				String devicesMsg = (String) msg.obj;
				Log.d(TAG, "case 501 devicesMsg:" + devicesMsg);
				analysisDevicesMsg(devicesMsg);
				break;
			case 502:
				Log.d(TAG, "case 502 devicesMsg");
				if (deviceListFragment != null) {
					deviceListFragment.setListDeviceName(deviceInfoList);
				}
				break;
			case 1000:
				Log.d(TAG, "case 1000");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_static_list);
		// 从被回收的状态重建时，重新进入登录页
		if (savedInstanceState != null) {
			Intent loginIntent = new Intent(this, ELoginActivity.class);
			// NEW_TASK with CLEAR_TASK starts the login page in a fresh task and finishes the
			// activities of the old one; the setup below still runs on this instance.
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(loginIntent);
		}

		RelativeLayout rlt_project_list = (RelativeLayout) findViewById(R.id.relative_project_list);
		deviceInfoList = new ArrayList<DeviceInfo>();

		Intent intent = getIntent();

		// A missing extra leaves listStations null.
		listStations = (List<Station>) intent.getSerializableExtra("station");
		projectName = intent.getStringExtra("project");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_main = (TextView) findViewById(R.id.tv_main);
		tv_main.setOnClickListener(this);
		tv_title.setText("变电站列表");

		mapPath = new HashMap<String, String>();

		lineNameET = (EditText) findViewById(R.id.lineQueryKey_new);
		lineNameET.addTextChangedListener(edtSearch);

		lineQuery_new = (LinearLayout) rlt_project_list.findViewById(R.id.lineQuery_new);

		pathTextView = (PathTextView) rlt_project_list.findViewById(R.id.path_view);
		// Maps breadcrumb ids to levels: -1 is the root and closes the activity, 1 the project
		// (station list), 11 the station (line list), 21 the line (device list), 31 the device
		// (load page).
		pathTextView.setOnItemClickListener(new PathTextView.OnItemClickListener() {

			@Override
			public void onClick(long currentId, int backCount) {
				Log.d(TAG, "onClick currentId:" + currentId + " backCount:" + backCount);
				if (currentId == -1) {
					finish();
				} else if (currentId == 1) {
					replaceFragment(0);
				} else if (currentId == 11) {
					replaceFragment(1);
				} else if (currentId == 21) {
					replaceFragment(2);
				} else if (currentId == 31) {
					replaceFragment(3);
				}
			}

		});
		// The root and project segments are placed once here; replaceFragment only appends
		// station, line and device segments below them.
		pathTextView.initRoot("项目");
		mapPath.put(PublicData.KEY_ROOT, "项目");
		pathTextView.append(1, projectName);
		mapPath.put(PublicData.KEY_PROJECT, projectName);

		returnButton = (ImageView) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(this);

		relative_title = (LinearLayout) findViewById(R.id.relative_title);
		// Pads the title bar by the status-bar height and makes it 50dp plus that height, so its
		// content sits below the status bar; e.g. 50dp at density 2 with a 48px status bar gives
		// 148px.
		relative_title.setPadding(0, PublicFunction.getStateHeight(this), 0, 0);
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				PublicFunction.dip2px(this, 50) + PublicFunction.getStateHeight(this));
		relative_title.setLayoutParams(linearParams);

		// first is true only here, so the station fragment is added rather than replaced into the
		// still empty container.
		replaceFragment(0, true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			int type = intent.getIntExtra("start", 0);
			if (type == 1) {
				int num = intent.getIntExtra("num", 0);
				// the path drops the levels below the page that opens
				int back = pageType - num;
				// replaceFragment runs after back is computed because it overwrites pageType; e.g.
				// from page 3 with num 1, back is 2, dropping the line and device segments.
				replaceFragment(num);
				pathTextView.backParent(back);
			}
		}
	}

	// 替换Fragment
	private void replaceFragment(long num) {
		replaceFragment(num, false);
	}

	// 替换Fragment
	private void replaceFragment(long num, boolean first) {
		// Opens level num (0 station, 1 line, 2 device, 3 load). Each branch returns early when
		// that level is already shown, builds a fresh fragment, sets title and hint, and then
		// updates pageType and mapPath; levels 1 to 3 append a breadcrumb segment only when coming
		// from the level directly above. A num outside 0..3 only clears the search box.
		Log.d(TAG, "replaceFragment num:" + num + " pageType:" + pageType);
		// Clearing the box fires edtSearch while pageType still names the outgoing page, so that
		// page's fragment receives the empty text before it is replaced.
		lineNameET.setText("");

		if (num == 0) {
			// Level 0 is reopened from any other state but skipped when already shown; -1 covers
			// the first call from onCreate.
			if (pageType == -1 || pageType == 1 || pageType == 2 || pageType == 3) {
				tv_main.setVisibility(View.GONE);

				mapPath.put(PublicData.KEY_PROJECT, projectName);
				// Going back to the station list drops the station, line and device names from the
				// shared path.
				if (mapPath.containsKey(PublicData.KEY_STATION)) {
					mapPath.remove(PublicData.KEY_STATION);
				}
				if (mapPath.containsKey(PublicData.KEY_LINE)) {
					mapPath.remove(PublicData.KEY_LINE);
				}
				if (mapPath.containsKey(PublicData.KEY_DEVICE)) {
					mapPath.remove(PublicData.KEY_DEVICE);
				}

				stationFragment = new StationFragment();
				stationFragment.clearAndrefreshList();
				if (first) {
					getSupportFragmentManager().beginTransaction().add(R.id.frame_content, stationFragment).commit();
				} else {
					getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, stationFragment)
							.commit();
				}
				if (pageType == 0) {
					pathTextView.append(1, projectName);
				}
				setLinearQuary(true);

				lineNameET.setHint("输入变电站名称");
				tv_title.setText("变电站列表");
				pageType = 0;

				stationFragment.setListStations(listStations);
				stationFragment.setInterfaceDevice(new InterfaceDevice() {

					@Override
					public void onItemClick(int position) {
						Station station = null;

						// With a filter active, position indexes the filtered list, so the station
						// is taken from it; otherwise it indexes listStations directly.
						if (stationFragment.isFilter()) {
							station = stationFragment.getListStationsShow().get(position);
						} else {
							station = listStations.get(position);
						}
						if (null != station) {
							stationName = station.getStationName();
							stationId = station.getStationId();
							lineList = station.getListLines();
							replaceFragment(1);
						}
					}

					@Override
					public void returnFrontPage() {
						returnBack();
					}
				});
			} else {
				return;
			}

		} else if (num == 1) {
			if (pageType == 1) {
				return;
			}
			tv_main.setVisibility(View.GONE);
			lineFragment = new LineFragment();
			lineFragment.clearAndrefreshList();
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, lineFragment).commit();
			setLinearQuary(true);
			tv_title.setText("线路列表");
			lineNameET.setHint("输入线路名称");

			// The station segment is appended only when coming down from the station list;
			// returning up from the device level reuses the segment already there.
			if (pageType == 0) {
				pathTextView.append(11, stationName);

			}
			pageType = 1;

			mapPath.put(PublicData.KEY_STATION, stationName);
			if (mapPath.containsKey(PublicData.KEY_LINE)) {
				mapPath.remove(PublicData.KEY_LINE);
			}
			if (mapPath.containsKey(PublicData.KEY_DEVICE)) {
				mapPath.remove(PublicData.KEY_DEVICE);
			}

			lineFragment.setListLines(lineList);
			// The FA entry and a plain item click resolve the full-list line index the same way
			// and differ only in deviceListEntryType (1 vs 0), which the device level uses to
			// choose between the settings button and the search bar.
			lineFragment.setInterfaceFA(new InterfaceFA() {

				@Override
				public void entryFA(int i) {
					// A filtered position is mapped back to the full list by lineId; e.g. if the
					// only shown line has the id of the fifth full entry, indexLine becomes 4.
					// With no match or a null lineId, indexLine keeps its previous value.
					if (lineFragment.isFilter()) {
						String lineId = lineFragment.getListLinesShow().get(i).getLineId();
						for (int j = 0; j < lineFragment.getListLines().size(); j++) {
							if (lineId != null && lineId.equals(lineFragment.getListLines().get(j).getLineId())) {
								indexLine = j;
								Log.d(TAG, "lineFragment onItemClick indexLine:" + indexLine);
								break;
							}
						}
					} else {
						indexLine = i;
					}
					deviceListEntryType = 1;
					replaceFragment(2);
				}
			});
			lineFragment.setInterfaceDevice(new InterfaceDevice() {

				@Override
				public void onItemClick(int position) {
					if (lineFragment.isFilter()) {
						String lineId = lineFragment.getListLinesShow().get(position).getLineId();
						for (int i = 0; i < lineFragment.getListLines().size(); i++) {
							if (lineId != null && lineId.equals(lineFragment.getListLines().get(i).getLineId())) {
								indexLine = i;
								Log.d(TAG, "lineFragment onItemClick indexLine:" + indexLine);
								break;
							}
						}
					} else {
						indexLine = position;
					}
					deviceListEntryType = 0;
					replaceFragment(2);
				}

				@Override
				public void returnFrontPage() {
					returnBack();
				}
			});

		} else if (num == 2) {
			if (pageType == 2) {
				return;
			}

			tv_main.setVisibility(View.VISIBLE);

			// indexLine must be valid for lineList here; both come from the last station and line
			// selections.
			Line line = lineList.get(indexLine);
			String strLineName = line.getLineName();

			deviceListFragment = new DeviceListFragment();
			deviceListFragment.clearAndrefreshList();
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, deviceListFragment).commit();

			tv_title.setText("设备列表");
			lineNameET.setHint("输入设备信息");
			if (pageType == 1) {
				pathTextView.append(21, strLineName);
			}
			pageType = 2;

			mapPath.put(PublicData.KEY_LINE, strLineName);
			if (mapPath.containsKey(PublicData.KEY_DEVICE)) {
				mapPath.remove(PublicData.KEY_DEVICE);
			}

			// A lineId that is not a number is logged and the request goes out with line id 0.
			long lineIdL = 0;
			String strLineId = line.getLineId();
			try {
				lineIdL = Long.parseLong(strLineId);
			} catch (Exception e) {
				Log.e(TAG, "setOnItemClickListener Exception:" + e.toString());
			}
			long[] lineIds = { lineIdL };
			deviceListFragment.setLineIds(lineIds);
			deviceListFragment.setType(deviceListEntryType);

			// tv_main was made visible above; this branch decides its final state, showing the
			// search bar instead when entered from a plain line click.
			if (deviceListEntryType == 0) {// 由线路列表进入
				tv_main.setVisibility(View.GONE);
				lineQuery_new.setVisibility(View.VISIBLE);
			} else {
				tv_main.setVisibility(View.VISIBLE);
				lineQuery_new.setVisibility(View.GONE);
			}

			// Asynchronous: the reply comes back to devMsgFgHandler as what 501, and
			// deviceInfoList keeps its previous contents until then.
			NetWorkFunctionUtils.getDeviceListMsgRequest(devMsgFgHandler, lineIds, 501);

			deviceListFragment.setInterfaceDevice(new InterfaceDevice() {

				@Override
				public void onItemClick(int position) {
					// The factory number match gives indexDevice, which the device page reads
					// from deviceInfoList.
					if (deviceListFragment.isFilter()) {
						// Same mapping as for lines, keyed by factoryNum; with no match
						// indexDevice keeps its previous value.
						String factoryNum = deviceListFragment.getListDeviceNameShow().get(position).getFactoryNum();
						for (int i = 0; i < deviceListFragment.getListDeviceName().size(); i++) {
							if (factoryNum != null && factoryNum.equals(deviceListFragment.getListDeviceName().get(i).getFactoryNum())) {
								indexDevice = i;
								Log.d(TAG, "deviceListFragment onItemClick indexDevice:" + indexDevice);
								break;
							}
						}
					} else {
						indexDevice = position;
					}
					replaceFragment(3);

				}

				@Override
				public void returnFrontPage() {
					returnBack();
				}
			});

		} else if (num == 3) {
			if (pageType == 3) {
				return;
			}
			// Refuses the load page when indexDevice is outside deviceInfoList, e.g. while the
			// list is still empty because no 501 reply has been parsed; with 3 devices, index 3
			// gives 4 > 3 and returns.
			if(indexDevice+1 > deviceInfoList.size()){
				Log.e(TAG, "Exception deviceInfoList.size:"+deviceInfoList.size()+" indexDevice:"+indexDevice);
				return;
			}
			tv_main.setVisibility(View.GONE);
			final DeviceInfo deviceInfo = deviceInfoList.get(indexDevice);
			final String deviceName = deviceInfo.getPoleName();

			deviceLoadFragment = new DeviceLoadFragment();
			deviceLoadFragment.setDeviceInfo(deviceInfo);

			Log.d(TAG, "num == 3 indexDevice:" + indexDevice + " deviceName:" + deviceName);
			deviceLoadFragment.setInterfaceLoadFg(new InterfaceLoadFg() {

				@Override
				public void pathOnClick(long currentId) {
					if (currentId == -1) {
						finish();
					} else if (currentId == 1) {
						replaceFragment(0);
						pathTextView.backParent(3);
					} else if (currentId == 11) {
						replaceFragment(1);
						pathTextView.backParent(2);
					} else if (currentId == 21) {
						replaceFragment(2);
						pathTextView.backParent();
					} else if (currentId == 31) {
						replaceFragment(3);
					}
				}
			});

			getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, deviceLoadFragment).commit();
			setLinearQuary(false);

			tv_title.setText("最新负荷");
			if (pageType == 2) {
				pathTextView.append(31, deviceName);
			}
			pageType = 3;

			mapPath.put(PublicData.KEY_DEVICE, deviceName);
		}
		Log.d(TAG, "replaceFragment end pageType:" + pageType);
		return;
	}

	/**
	 * Shows the search bar on list levels; the load page hides it.
	 */
	private void setLinearQuary(boolean flag) {
		if (flag) {
			lineQuery_new.setVisibility(View.VISIBLE);

		} else {
			lineQuery_new.setVisibility(View.GONE);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
		if (requestCode == 1 && null != data) {
			long curId = data.getLongExtra("currentId", 0);
			Log.d(TAG, "onActivityResult curId:" + curId + " ");
			// The map is opened from the line list, so the path is trimmed from the page shown
			// now, not from the latest load page.
			int shown = pageType;

			// shown is read before replaceFragment overwrites pageType; e.g. shown 2 and curId 11
			// opens the line list and trims 2 - 1 = 1 segment, while curId 1 trims 2.
			if (curId == -1) {
				finish();
			} else if (curId == 1) {
				replaceFragment(0);
				pathTextView.backParent(shown);
			} else if (curId == 11) {
				replaceFragment(1);
				pathTextView.backParent(shown - 1);
			} else if (curId == 21) {
				replaceFragment(2);
				pathTextView.backParent(shown - 2);
			} else if (curId == 31) {
				replaceFragment(3);
			}

		} else if (requestCode == 2 && resultCode == 3) {
			deviceListEntryType = 2;
			deviceListFragment.setType(deviceListEntryType);
			deviceListFragment.getdevicefvData(DeviceUtil.devFVDataAarray);
		}
	}

	/**
	 * Only resultCode 0 is parsed; any other code shows a toast. A reply that is not valid JSON or
	 * lacks resultCode or data is dropped without a message and no 502 is posted, so the fragment
	 * keeps its old list.
	 */
	private void analysisDevicesMsg(String devicesMsg) {
		try {
			JSONObject jsonObject = new JSONObject(devicesMsg);
			int resultCode = jsonObject.getInt("resultCode");
			if (resultCode == 0) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				deviceDataAnalysis(dataArray);
			} else {
				Toast.makeText(this, "获取设备列表信息失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
		}
	}

	// 处理设备列表信息数据
	private void deviceDataAnalysis(JSONArray dataArray) {
		// The list is cleared first so it holds only the current line's devices; the shared
		// deviceMap is not cleared and keeps entries from earlier lines.
		deviceInfoList.clear();
		try {
			// The JSON getters throw when a key is missing or has the wrong type; that ends the
			// loop, leaving the devices parsed so far, and 502 is still posted.
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject jsonObject = dataArray.getJSONObject(i);
				DeviceInfo deviceInfo = new DeviceInfo();
				String deviceCode = jsonObject.getString("deviceCode");
				String poleName = jsonObject.getString("poleName");
				String mainLineName = jsonObject.getString("mainLineName");
				String branchLineName = jsonObject.getString("branchLineName");
				String switchStatus = jsonObject.getString("switchStatus");
				Double latitude = jsonObject.getDouble("latitude");
				Double longitude = jsonObject.getDouble("longitude");
				long deviceTimeStamp = jsonObject.getLong("deviceTimestamp");
				String factoryNum = jsonObject.getString("factoryNum");
				int ratioValue = jsonObject.getInt("ratioValue");
				int deviceType = jsonObject.getInt("deviceType");
				String productModel = jsonObject.getString("productModel");

				deviceInfo.setDeviceCode(deviceCode);
				deviceInfo.setPoleName(poleName);
				deviceInfo.setMainLineName(mainLineName);
				deviceInfo.setBranchLineName(branchLineName);
				deviceInfo.setSwitchStatus(switchStatus);
				deviceInfo.setLatitude(latitude);
				deviceInfo.setLongitude(longitude);
				deviceInfo.setDeviceTimeStamp(deviceTimeStamp);
				deviceInfo.setFactoryNum(factoryNum);
				deviceInfo.setRatioValue(ratioValue);
				deviceInfo.setDeviceType(deviceType);
				deviceInfo.setProductModel(productModel);

				deviceInfoList.add(deviceInfo);
				
				DeviceModel deviceModel = new DeviceModel(deviceInfo.getDeviceCode(), deviceInfo.getPoleName(),
						deviceInfo.getLatitude(), deviceInfo.getLongitude(), deviceInfo.getProductModel(),
						deviceInfo.getRatioValue());
				// Keyed by factoryNum, so a later device with the same factory number replaces the
				// earlier entry.
				DeviceUtil.deviceMap.put(factoryNum, deviceModel);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posted rather than applied directly, so the fragment is updated on a later handler turn
		// with whatever the list holds then.
		devMsgFgHandler.sendEmptyMessage(502);
	}

	TextWatcher edtSearch = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// Routes the search text to the fragment of the current level; the load page has no
		// search.
		@Override
		public void afterTextChanged(Editable s) {
			if (pageType == 0) {
				if (stationFragment != null) {
					stationFragment.edtSearchChange(s);
				}
			} else if (pageType == 1) {
				if (lineFragment != null) {
					lineFragment.edtSearchChange(s);
				}
			} else if (pageType == 2) {
				if (deviceListFragment != null) {
					deviceListFragment.edtSearchChange(s);
				}
			}
		}
	};

	/**
	 * Each deeper level goes up one level and drops one breadcrumb segment; at the station list,
	 * or before any page is shown, the activity closes.
	 */
	private void returnBack() {
		Log.d(TAG, "returnBack pageType:" + pageType);
		if (pageType == 1) {// 当前界面为线路列表
			replaceFragment(0);
			pathTextView.backParent();
		} else if (pageType == 2) {// 当前界面为设备列表
			replaceFragment(1);
			pathTextView.backParent();
		} else if (pageType == 3) {// 当前界面为最新负荷
			replaceFragment(2);
			pathTextView.backParent();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnButton:
			returnBack();
			break;
		case R.id.tv_main:
			// Only the device list opens the settings page; its result returns through
			// onActivityResult with request 2.
			if (pageType == 2) {
				Line line = lineList.get(indexLine);
				if (lineList.size() >= indexLine) {
					Line lineData = lineList.get(indexLine);
					Intent intent = new Intent(this, SubFVSetingActivity.class);
					intent.putExtra("lineid", lineData.getLineId());
					intent.putExtra("linename", lineData.getLineName());
					startActivityForResult(intent, 2);
				} else {
					PublicFunction.getToast(this, "获取线路信息异常，请返回重试");
				}
			} else {
				Log.d(TAG, "pageType:" + pageType);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes up one level through returnBack instead of closing; true is returned for every
		// key, so no key reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnBack();
		}
		return true;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; e.g. 50dp at density 2.75 is
	 * 137.5 + 0.5, giving 138.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onStart() {
		// Read each time the activity becomes visible, so it picks up any new array assigned to
		// DeviceUtil.subLineArray while it was hidden.
		this.devTreeArray = DeviceUtil.subLineArray;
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
	 * 隐藏软键盘
	 */
	protected void hideSoftInput() {
		// Does nothing when no view has focus or the view is not attached to a window;
		// HIDE_NOT_ALWAYS leaves open a keyboard that the user opened explicitly.
		View v = getCurrentFocus();
		if (v == null || v.getWindowToken() == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 提示当前设备与注册设备不同，确认后进入MacSmsActivity
	public void getMacSms() {
		// Confirm opens MacSmsActivity and closes the dialog; cancel only closes it.
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("检测到您使用的设备与注册设备不同，是否更换?");
		// 点击确定的事件
		builder.setPositiveButton("确定", new DialogListener() {

			@Override
			public void onClick(DialogInterface dialog, String parameters) {
				Intent intent = new Intent(StationListActivity2.this, MacSmsActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}

		}).setNegativeButton("取消", new DialogListener() {

			@Override
			public void onClick(DialogInterface dialog, String parameters) {
				dialog.dismiss();
			}

		});
		Dialog dialog = builder.create2();
		dialog.show();
	}

	public void progressDialog(String strMessage) {
		com.dalrivel.views.MyDialog.Builder m_Builder = new MyDialog.Builder(this);
		m_Builder.setTitle("提示");
		m_Builder.setMessage(strMessage);
		// Each call replaces m_pDialog with a new wait dialog, which the user can dismiss with
		// back or a touch outside it.
		m_pDialog = m_Builder.createWait();
		m_pDialog.setCancelable(true);
		m_pDialog.setCanceledOnTouchOutside(true);
		m_pDialog.show();
	}

	/**
	 * mapPath is null until the first onCreate, and each onCreate starts a new map, so callers see
	 * the path of the most recently created instance.
	 */
	public static Map<String, String> getMapPath() {
		return mapPath;
	}

	public static void putInMap(String key, String value) {
		mapPath.put(key, value);
	}

	public void setIndexstation(int indexstation) {
		// Selects a station by its position in listStations, which must be in range, and loads its
		// name and lines for the next replaceFragment(1); stationId is not updated here.
		this.indexstation = indexstation;
		Station station = listStations.get(indexstation);
		this.stationName = station.getStationName();
		this.lineList = station.getListLines();
	}

	public void setIndexLine(int indexLine) {
		this.indexLine = indexLine;
	}

	public String getStationId() {
		return stationId;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While any view has focus, a touch that reaches the activity only hides the keyboard and
		// reports whether it did, without passing the event on.
		if (getCurrentFocus() != null) {
			InputMethodManager manager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

}
