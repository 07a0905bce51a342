/*
 * Shows a paged list of faults fetched from the server and lets the user narrow it by station,
 * line and fault type. getFaultMsgRequest builds a JSON request and starts a
 * DLNetWorkDataGetThread with faultFgHandler and a message code, and the handler's switch expects
 * that code back as the `what` of the response message. On that response the handler calls
 * faultdata, which parses the reply, fills the shared faultdata list and posts FAULTF_SIGNIN_T or
 * FAULTF_SIGNIN_F back to the same handler, which then updates the XListView. curPage,
 * lastTimestamp and the stationID/lineID/faultTypeID filters are shared by every flow: pull
 * refresh resets them, the query activity's result sets them, and load-more reuses them. Before
 * the query screen can open, onClick makes sure the station/line base data has been loaded.
 */
package com.dalrivel.xhdlsm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalrivel.db.DBxhdlHelper;
import com.dalrivel.model.Fault;
import com.dalrivel.model.Line;
import com.dalrivel.util.DLNetWorkDataGetThread;
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.SpinnerItem;
import com.dalrivel.views.MyDialog;
import com.dalrivel.views.XListView;
import com.dalrivel.xhdlsm.device.DeviceUtil;
import com.dalrivel.xhdlsm.fault.FaultListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaultFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener{

	/**
	 * Codes used as the `what` of handler messages. They must stay distinct from each other and
	 * from 0, 10 and 1000, because one switch handles them all. faultdata clears the list for the
	 * refresh and query codes and appends for the load code.
	 */
	public final int FAULTF_R_SIGNIN = 200;// 刷新
	public final int FAULTF_SIGNIN_T = 201;// 业务
	public final int FAULTF_SIGNIN_F = 2000;// 业务
	public final int FAULTF_L_SIGNIN = 210;// 加载
	public final int FAULTF_Q_SIGNIN = 220;// 查询

	/**
	 * Code under which the station/line base data reply arrives from
	 * NetWorkFunctionUtils.getSubLineMsgRequest.
	 */
	public final int BASICS_DATA = 0;

	public final int QUERY_LOGO = 10;

	private int scrollPosition = 0;
	private int listOffset = 0;
	/**
	 * Set to the current time in milliseconds whenever a list is started. faultdata then
	 * overwrites it with each parsed row's value, so after a page it holds the last row's value.
	 */
	private long lastTimestamp = 0 ;
	/**
	 * 1-based page number sent as curPage. Refresh and query reset it to 1, and onLoadMore
	 * increments it before sending.
	 */
	private int curPage = 1;

	private SwipeRefreshLayout swipe_container_new;

	private DBxhdlHelper dBxhdlHelper;

	private XListView lv;

	private EditText faultQuery;

	private Spinner stationET ,lineET ,faulttypeET;

	private FaultListAdapter<Fault> adapter ;

	public String stationID = "",lineID = "";

	public int faultTypeID = 0;
	
	/**
	 * List position the handler selects after a successful load. It starts at 1 and grows by 20,
	 * the page size, for each loaded page. For example, after two load-more pages it is 1 + 20 +
	 * 20 = 41, which lands near the start of the newest page.
	 */
	private int itemdataLogo = 1;

	Dialog m_pDialog  ;

	/**
	 * Maps a station id to its lines, as built by analysisSubLineMsg(). The key "0" holds the
	 * lines of every station, so the default station item resolves to all lines.
	 */
	public Map<String, List<Line>> stationLineMsgMap = new HashMap<String, List<Line>>();

	public ArrayList  stationdata_list = new ArrayList() ;
	public ArrayList  linedata_list = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dBxhdlHelper = new DBxhdlHelper(getActivity());
		// The adapter is given the faultdata list object itself, so that list must only be cleared
		// and added to, never replaced, or notifyDataSetChanged would no longer show the rows.
		adapter = new FaultListAdapter<Fault>(getActivity(), faultdata);
		
		// Key "0" is the hint entry and means no filter. This matches faultTypeID 0, which
		// getFaultMsgRequest leaves out of the request. The keys must stay numeric because the
		// type spinner parses them with Integer.valueOf.
		SpinnerItem typeHintItem = new SpinnerItem("0", "故障类型");
		SpinnerItem quickBreakItem = new SpinnerItem("1", "速断");
		SpinnerItem overCurrentItem = new SpinnerItem("2", "过流");
		SpinnerItem groundItem = new SpinnerItem("3", "接地");
		SpinnerItem transientGroundItem = new SpinnerItem("4", "瞬时接地");

		faultTypedata_list.add(typeHintItem);
		faultTypedata_list.add(quickBreakItem);
		faultTypedata_list.add(overCurrentItem);
		faultTypedata_list.add(groundItem);
		faultTypedata_list.add(transientGroundItem);
	}

	@SuppressLint("HandlerLeak")
	Handler faultFgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAULTF_R_SIGNIN:
				// obj carries the raw response text.
				String faultMsg = msg.obj.toString();
				faultdata(faultMsg, FAULTF_R_SIGNIN);
				// After a refresh reply the swipe gesture is switched off, so further pulls go
				// through the XListView's own refresh handling.
				swipe_container_new.setRefreshing(false);
				swipe_container_new.setEnabled(false);
				break;
			case FAULTF_SIGNIN_T:
				// faultTyped SIGNIN_T is posted only when count was above zero, but an empty
				// faultList still reaches this point, so the toast covers that case.
				if (faultdata.size() > 0) {
					lv.setPullLoadEnable(true);
					lv.setPullRefreshEnable(true);
					lv.setAdapter(adapter);
					lv.setXListViewListener(MainEntranceActivity.fg2);
					// Scrolls to itemdataLogo, which is 1 after a refresh and moves forward 20 for
					// each loaded page.
					lv.setSelection(itemdataLogo);
					closeXlistView();
				} else {
					OverallSituationData.getToast(getActivity(), "未能查询到符合条件的数据");
				}
				adapter.notifyDataSetChanged();
				break;
			case FAULTF_SIGNIN_F:
				closeXlistView();
				break;
			case FAULTF_L_SIGNIN:
				String faultMag = msg.obj.toString();
				faultdata(faultMag, FAULTF_L_SIGNIN);
				break;
			case FAULTF_Q_SIGNIN:
				swipe_container_new.setRefreshing(false);
				String faultM = msg.obj.toString();
				faultdata(faultM, FAULTF_Q_SIGNIN);
				break;
			case 1000: // 请求超时
				// Stops the swipe spinner and both list indicators, so no progress display is left
				// running after the timeout.
				swipe_container_new.setRefreshing(false);
				OverallSituationData.getToast(getActivity(), "请求超时");
				closeXlistView();
				break;
			case QUERY_LOGO:
				OverallSituationData.getToast(getActivity(), "查询所需的基础数据已准备完成,可继续进行查询操作");
				break;
			case BASICS_DATA:
				String subline = msg.obj.toString();
				// Stores the reply in DeviceUtil.subLineArray and then posts QUERY_LOGO to this
				// handler.
				analysisSubLineMsg(subline);
				break;
			default:
				break;
			}
		}
	};

	private String TAG = "FaultFragment";
	public ArrayList<Fault> faultdata = new ArrayList<Fault>();
	
		public ArrayList  faultTypedata_list = new ArrayList() ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View faultView = inflater.inflate(R.layout.fg_fault, container, false);
		swipe_container_new = (SwipeRefreshLayout) faultView.findViewById(R.id.swipe_container_new);
		//设置圆圈的颜色   
        swipe_container_new .setColorSchemeResources(  
                android.R.color.holo_blue_light, android.R.color.holo_red_light,  
                android.R.color.holo_orange_light, android.R.color.holo_green_light);  

		lv = (XListView) faultView.findViewById(R.id.xListView);

		faultQuery = (EditText) faultView.findViewById(R.id.faultQuery);

		faultQuery.setOnClickListener(this);

		// The time is formatted and parsed back, which drops milliseconds: a current time of
		// 12:00:00.750 becomes "…12:00:00", which parses to a value ending in 000.
		lastTimestamp = getStringToDate1(getCurrentTime());

		swipe_container_new.setRefreshing(true);
		//调用请求信息的功能
		getFaultMsgRequest("", "" ,0 ,FAULTF_R_SIGNIN,lastTimestamp);
		return faultView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() { //下拉刷新 不带提示

		// Resets the selection position so the refreshed first page is shown from its top.
		itemdataLogo = 1;

		if (!OverallSituationData.isNetworkConnected(getActivity())) {
			closeXlistView();
			OverallSituationData.getToast(getActivity(), "网络连接异常,无法进行刷新操作");	
		}else{
			lastTimestamp = 	getStringToDate1(this.getCurrentTime());

			// Saves the current time string in the local database under the key formed by
			// concatenating the phone number and the project description.
			dBxhdlHelper.updateUserLoginTimeMessage(
					OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc,
					getCurrentTime());


			// A refresh always drops any query filters, so the list returns to all faults.
			stationID = "";
			lineID = "";
			faultTypeID = 0;


			curPage = 1;

			// Clears the rows before the request so stale rows vanish at once instead of waiting
			// for the reply.
			faultdata.clear();
			
			adapter.notifyDataSetChanged();
			//调用请求信息的功能
			getFaultMsgRequest(stationID, lineID,faultTypeID , FAULTF_R_SIGNIN,lastTimestamp);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted as long as the result code is 2. A missing string extra
		// gives null, which TextUtils.isEmpty treats as empty, so that filter is left out; a
		// missing faultType gives 0, which means no type filter.
		if (resultCode == 2 && data != null) {

			faultdata.clear();
			
			adapter.notifyDataSetChanged();
			
			stationID = data.getStringExtra("stationId");
			lineID = data.getStringExtra("lineId");
			faultTypeID = data.getIntExtra("faultType", 0);

			lastTimestamp = 	getStringToDate1(this.getCurrentTime());

			//调用请求信息的功能
			swipe_container_new.setRefreshing(true);
	
			curPage = 1;
			
			// The query code makes faultdata replace the list and toast when nothing matches.
			getFaultMsgRequest(stationID, lineID,faultTypeID , FAULTF_Q_SIGNIN,lastTimestamp);
		}
	}

	@Override
	public void onLoadMore() { //上拉加载 带提示
		if (!OverallSituationData.isNetworkConnected(getActivity())) {
			closeXlistView();
			OverallSituationData.getToast(getActivity(), "网络连接异常,无法进行加载操作");	
		}else{
			// The page advances before the request is sent, and the stored filters and timestamp
			// are reused so the next page continues the same query.
			curPage += 1;

			//调用请求信息的功能
			getFaultMsgRequest(stationID, lineID,faultTypeID , FAULTF_L_SIGNIN,lastTimestamp);
		}
	}

	/**
	 * Stops both the header and the footer indicators and stamps the header with the current time.
	 */
	private void closeXlistView(){
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(getCurrentTime());
	}

	@SuppressLint("SimpleDateFormat")
	// 将字符串转为时间戳
	public long getStringToDate1(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	@SuppressLint("SimpleDateFormat")
	private String getCurrentTime() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}



	/**
	 * Station and line are added only when non-empty, and the type only when non-zero; the server
	 * receives no filter for an omitted key. The page size of 20 matches the step added to
	 * itemdataLogo. A JSONException is ignored and the request is still sent with whatever keys
	 * were added. Each call starts a new thread.
	 */
	private void getFaultMsgRequest(String stationID, String lineID, int faultTypeID, final int MSG_LOGO, long timestamp)
	{
		JSONObject oj = OverallSituationData.requestDataObjThree();
		try {
			oj.put("AORIDArray", OverallSituationData.AORIDArray);
			if (!TextUtils.isEmpty(stationID)) {
				oj.put("stationId", stationID);
			}
			if (!TextUtils.isEmpty(lineID)) {
				oj.put("lineId", lineID);
			}
			if (faultTypeID != 0) {
				oj.put("faultType", faultTypeID);
			}
			oj.put("curPage", curPage);
			oj.put("pageSize", 20);
		} catch (JSONException e) {
		}
		new Thread(new DLNetWorkDataGetThread(faultFgHandler,
				"/xhdlE/api/getFaultInfo", oj,
				MSG_LOGO)).start();
		Log.v(TAG, "getFaultMsgRequest:" + oj.toString());
	}


	/**
	 * Expects {resultCode, data:{count, faultList:[…]}}. Because data is read before resultCode is
	 * checked, a reply without data goes to the outer catch. Every path ends by posting either
	 * FAULTF_SIGNIN_T or FAULTF_SIGNIN_F.
	 */
	private void faultdata(String faultMsg, int msgLogo) {

		Log.d(TAG, "faultdata faultMsg:" + faultMsg);

		Message msg = new Message();

		try {
			JSONObject object = new JSONObject(faultMsg);
			int resultCode = object.getInt("resultCode");
			JSONObject dataObje = object.getJSONObject("data");

			if (resultCode == 0 ) {
				int count = dataObje.getInt("count");
				if (count > 0) {
		
					// Refresh and query replace the rows, while load-more appends to them.
					if (msgLogo == FAULTF_R_SIGNIN || msgLogo == FAULTF_Q_SIGNIN) {
						faultdata.clear();
					}

					try {
						JSONArray faultList = dataObje.getJSONArray("faultList");
						
						if (msgLogo == FAULTF_L_SIGNIN) {
							itemdataLogo = itemdataLogo + 20;
						}
						
						for(int i = 0 ; i < faultList.length() ; i++){
							JSONObject faultObject = faultList.getJSONObject(i);
							Fault fault = new Fault();

							fault.setFaultID(String.valueOf(faultObject.getLong("faultId")));
							fault.setFaultDescribe(faultObject.getString("description"));
							fault.setFaultType(faultObject.getString("faultType"));
							// The faultId value is read again as a long and used as the row's
							// time, both for display and for lastTimestamp.
							long tTime = faultObject.getLong("faultId");

							// This runs for the first row of every successful page, load-more
							// pages included, so the cached value is taken from the latest page's
							// first row.
							if (i == 0) {
								//缓存当前登录的时间
								OverallSituationData.lgoinTime = String.valueOf(tTime);
								Log.v("faulttime", String.valueOf(tTime));
							}
							fault.setFaultData(DateLongformatString(tTime));
							fault.setLineName(faultObject.getString("lineName"));
							fault.setSvgName(faultObject.getString("svgfilePath"));
							fault.setDeviceCode(faultObject.getString("deviceCode"));

							lastTimestamp = tTime;

							faultdata.add(fault);
						}
						msg.what = FAULTF_SIGNIN_T;
						msg.obj = "";
					} catch (JSONException e) {
						msg.what = FAULTF_SIGNIN_F;
						msg.obj = "";
						Log.e(TAG, "faultdata JSONException:" + e.toString());
						OverallSituationData.getToast(getActivity(), "下拉刷新,重新获取数据");
					}
				}else {
					// An empty refresh shows no toast, while load-more and query each explain the
					// empty result.
					if (msgLogo == FAULTF_L_SIGNIN) {
						OverallSituationData.getToast(getActivity(), "没有更多数据可供查看");
					}else if (msgLogo == FAULTF_Q_SIGNIN) {
						OverallSituationData.getToast(getActivity(), "未能获取到符合条件的数据");		
					}
					
					msg.what = FAULTF_SIGNIN_F;
					msg.obj = "";
				}
			} else {
				msg.what = FAULTF_SIGNIN_F;
				msg.obj = "";
			}
		} catch (JSONException e) {
			msg.what = FAULTF_SIGNIN_F;
			msg.obj = "";
			OverallSituationData.getToast(getActivity(), "下拉刷新,重新获取数据");
		}

		// The message goes through the handler queue, so the list is updated on a later pass of
		// the looper, not inside this call.
		faultFgHandler.sendMessage(msg);

	}

	@SuppressLint("SimpleDateFormat")
	private String DateLongformatString(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		String date = null;
		if (String.valueOf(time).length() < 11) {
			date = sdf.format(new Date(time * 1000));
		} else {
			date = sdf.format(new Date(time));
		}
		return date;
	}

	@Override
	public void onClick(View v) {

		// Resets the selection position so the next query result is shown from its top.
		itemdataLogo = 1;

		if (!OverallSituationData.isNetworkConnected(getActivity())) {
			OverallSituationData.getToast(getActivity(), "网络连接异常,无法进行查询操作");	
			return ;
		}

		// Without base data the query screen does not open. The data is requested instead, and the
		// user has to tap again after the ready toast.
		if (DeviceUtil.subLineArray == null) {
			OverallSituationData.getToast(getActivity(), "正在准备查询所需的基础数据");	
			NetWorkFunctionUtils.getSubLineMsgRequest(faultFgHandler, BASICS_DATA, false);
		}else if (DeviceUtil.subLineArray != null) {
			// Rebuilds the station and line lists, which are read from DeviceUtil.subLineArray2,
			// before the query screen opens with request code 2. The result comes back in
			// onActivityResult.
			analysisSubLineMsg();

			if (v.getId() == R.id.faultQuery) {
				Intent aIntent = new Intent(getActivity(), FaultQuaryActivity.class);
				startActivityForResult(aIntent, 2);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {  
		// Registers the pull listener only after onCreateView has assigned swipe_container_new.
		super.onViewCreated(view, savedInstanceState);  

		swipe_container_new.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The rows are not cleared here; faultdata replaces them when the reply has rows,
				// because the code is FAULTF_R_SIGNIN.
				curPage = 1;

				//调用请求信息的功能
				getFaultMsgRequest("", "" ,0 ,FAULTF_R_SIGNIN , lastTimestamp);
			}
		});  
	}  

	/**
	 * A result code of 0 stores the data array, any other code sets it to null, and a parse error
	 * leaves it unchanged. QUERY_LOGO is posted in all three cases.
	 */
	private void analysisSubLineMsg(String subMsg) {
		Message msg = new Message();
		try {
			JSONObject object = new JSONObject(subMsg);
			int resultCode = object.getInt("resultCode");
			if (resultCode == 0) {
				DeviceUtil.subLineArray = object.getJSONArray("data");
			}else {
				DeviceUtil.subLineArray = null;
			}
		} catch (JSONException e) {

		}
		msg.what = QUERY_LOGO;
		msg.obj = "";
		faultFgHandler.sendMessage(msg);
	}

	/**
	 * Builds the station, line and type spinners and writes each choice straight into the filter
	 * fields. Choosing a station rebuilds the line list and clears lineID.
	 */
	private View queryDialogView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fault_query_dialog, null);

		stationET = (Spinner) view.findViewById(R.id.stationid);
		ArrayAdapter<SpinnerItem> stationadapter =  new ArrayAdapter<SpinnerItem>(getActivity(), R.layout.spinner_item, stationdata_list);
		stationadapter.setDropDownViewResource(R.layout.dropdown_stytle);

		lineET = (Spinner) view.findViewById(R.id.lineid);
		final ArrayAdapter<SpinnerItem> linedapter =  new ArrayAdapter<SpinnerItem>(getActivity(), R.layout.spinner_item, linedata_list);
		linedapter.setDropDownViewResource(R.layout.dropdown_stytle);

		faulttypeET = (Spinner) view.findViewById(R.id.faulttype);
		ArrayAdapter<SpinnerItem> fautapter =  new ArrayAdapter<SpinnerItem>(getActivity(), R.layout.spinner_item, faultTypedata_list);
		fautapter.setDropDownViewResource(R.layout.dropdown_stytle);


		stationET.setAdapter(stationadapter);
	     stationET.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	     {
	    	    @Override
	           public void onItemSelected(AdapterView<?> parent, View view, int position, long rowid)
	           {
	              // The default station item has key "0", which is not empty, so choosing it calls
	              // initLineData("0") and loads the map entry that holds all lines.
	              String str = ((SpinnerItem) stationET.getSelectedItem()).GetKey();
	              
	              if(!str.equals("")){
	            	  linedata_list.clear();
	            	  linedata_list.clear();
	            	  initLineData(str);
	            	  stationID = str;
	            	  lineID = "";
	            	  
	              }else{
	            	  stationID = str;
	            	  lineID = "";
	              }
	               // Setting the adapter again makes the line spinner show the rebuilt
	               // linedata_list.
	               lineET.setAdapter(linedapter);
	          }
	          @Override
	           public void onNothingSelected(AdapterView<?> parent)
	          {
	        	  stationID = "";
	          }
	    });

	     faulttypeET.setAdapter(fautapter);
	     faulttypeET.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	     {
	    	    @Override
	           public void onItemSelected(AdapterView<?> parent, View view, int position, long rowid)
	           {
	              String str = ((SpinnerItem) faulttypeET.getSelectedItem()).GetKey();
	              // Parses keys "0" to "4"; 0 means no type filter.
	              faultTypeID = Integer.valueOf(str);
	          }
	          @Override
	           public void onNothingSelected(AdapterView<?> parent)
	          {
	        	  faultTypeID  = 0;
	          }
	    });
	    
	     
	     lineET.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	     {
	    	    @Override
	           public void onItemSelected(AdapterView<?> parent, View view, int position, long rowid)
	           {
	              String str = ((SpinnerItem) lineET.getSelectedItem()).GetKey();
	              
	              if(!str.equals("")){
	            	  lineID = str;  
	              }else{
	            	  lineID = "";
	              }
	      
	          }
	          @Override
	           public void onNothingSelected(AdapterView<?> parent)
	          {
	        	  lineID = "";
	          }
	    });
		
		return view;
	}

	/**
	 * Always starts with a hint item whose key is "", so choosing it clears lineID. A station that
	 * is unknown or has no lines yields only the hint.
	 */
	private void initLineData(String stationID) {
		linedata_list.clear();

		SpinnerItem defaultItem = new SpinnerItem("", "请选择线路");
		linedata_list.add(defaultItem);

		if (!stationID.equals("")) {
			List<Line> lineList = stationLineMsgMap.get(stationID);

			if (lineList != null && lineList.size() > 0) {

				for (int i = 0; i < lineList.size(); i++) {
					Line line = lineList.get(i);
					SpinnerItem lineItem = new SpinnerItem(line.getLineID(), line.getLineName());
					linedata_list.add(lineItem);
				}

			}
		}

	}
	
	/**
	 * Both hint items use key "0". linedata_list gets every station's lines as one flat list, and
	 * each station gets its own map entry, with "0" mapped to all lines. A JSONException stops the
	 * loop and leaves the lists partly filled.
	 */
	private void analysisSubLineMsg() {
		stationLineMsgMap.clear();
		this.stationdata_list.clear();
		this.linedata_list.clear();
		try {
			//变电站
			{
				SpinnerItem defaultItem = new SpinnerItem("0", "请选择变电站");
				stationdata_list.add(defaultItem);

				SpinnerItem defaultItem2 = new SpinnerItem("0", "请选择线路");
				linedata_list.add(defaultItem2);
			}

			List<Line> allPositon = new ArrayList<Line>();
			for (int i = 0; i < DeviceUtil.subLineArray2.length(); i++) {
				JSONObject jsonObject = DeviceUtil.subLineArray2.getJSONObject(i);
				String stationId = jsonObject.getString("stationId");
				String stationName = jsonObject.getString("stationName");

				SpinnerItem subItem = new SpinnerItem(stationId, stationName);
				stationdata_list.add(subItem);
				
				JSONArray subLines = jsonObject.getJSONArray("subLines");
				List<Line> lineList = new ArrayList<Line>();
				for (int j = 0; j < subLines.length(); j++) {
					JSONObject subLinesObject = subLines.getJSONObject(j);
					String lineId = subLinesObject.getString("lineId");
					String lineName = subLinesObject.getString("lineName");

					SpinnerItem lineItem = new SpinnerItem(lineId, lineName);
					linedata_list.add(lineItem);

					Line line = new Line(lineId, lineName);
					lineList.add(line);

					Line line2 = new Line(lineId, lineName);
					allPositon.add(line2);
				}
				stationLineMsgMap.put(stationId, lineList);
			}

			stationLineMsgMap.put("0", allPositon);
		} catch (JSONException e) {

		}
	}

	/**
	 * Each call creates a new wait dialog and overwrites m_pDialog. The dialog can be dismissed
	 * with back or by touching outside it.
	 */
	public void progressDialog(String msg) {//设置一个dialog
		MyDialog.Builder builder = new MyDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage(msg);
		m_pDialog = builder.createWait();
		m_pDialog.setCancelable(true);
		m_pDialog.setCanceledOnTouchOutside(true);
		m_pDialog.show();
	}
}
