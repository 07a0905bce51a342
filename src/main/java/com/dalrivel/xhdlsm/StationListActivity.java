/*
 * Screen that lists the stations passed in the "station" intent extra, under a title and a path
 * bar rooted at the current project. The list given to FgStationListAdapter is the same object
 * held here. A pull-to-refresh posts message 411, which redraws that list and stops the spinner.
 * The back button and back key close the screen. Handler messages 401 and 1000 dismiss the
 * progress dialog, and 1000 also shows a timeout toast.
 */
package com.dalrivel.xhdlsm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivel.util.OverallSituationData;
import com.dalrivel.views.PathTextView;
import com.dalrivel.xhdlsm.adapter.FgStationListAdapter;
import com.dalrivel.xhdlsm.device.DeviceUtil;
import com.dalrivel.xhdlsm.model.Station;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 变电站列表页面
 */
public class StationListActivity extends Activity implements View.OnClickListener{
	ListView device_listView;
	public JSONArray devTreeArray;
	private PathTextView pathTextView;
	private SwipeRefreshLayout mSwipeLayout;
	private ImageView returnButton;
	private TextView tv_title;
	private EditText lineNameET;
	ProgressDialog m_pDialog; 
	private FgStationListAdapter fgStationListAdapter;
	private List<Station> listStations;
	private String TAG = "StationListActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  	setContentView(R.layout.fg_project_list);   
	  	findViewById(R.id.ly_list_title).setVisibility(View.VISIBLE); // the layout hides it for the projects tab
	  	// Unchecked cast of the serialized extra; it is null when the extra is absent, and the
	  	// check below then swaps in an empty list so the adapter never gets null.
	  	listStations = (List<Station>)getIntent().getSerializableExtra("station");
	  	tv_title = (TextView)findViewById(R.id.tv_title);
	  	tv_title.setText("变电站列表");//设置title标题
	  	pathTextView = (PathTextView)findViewById(R.id.path_view);
	  	pathTextView.initRoot(OverallSituationData.ProjectDesc);
	  	returnButton = (ImageView)findViewById(R.id.returnButton);  
	  	returnButton.setOnClickListener(this);
	  	device_listView = (ListView)findViewById(R.id.device_list_new);
	  	mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_new);
	  	mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		// The stations come with the intent, so a pull only redraws them and stops the spinner.
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				devMsgFgHandler.sendEmptyMessage(411);
			}
		});
	    lineNameET = (EditText)findViewById(R.id.lineQueryKey_new);
	    if(listStations == null){
	    	listStations = new ArrayList<Station>();
	    }
		// The adapter holds this same list, so notifyDataSetChanged in message 411 shows whatever
		// it currently contains.
		fgStationListAdapter = new FgStationListAdapter(listStations, this);
	    device_listView.setAdapter(fgStationListAdapter); 
				
		lineNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {					
			}
		});

		// listView条目点击事件
		device_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
		
			}
		});
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.returnButton) {	
			finish();
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish() is called here, and the event still goes on to the default key handling.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	public int dip2px(float dpValue) {
		// Converts dp to pixels with rounding: at density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1,
		// which the cast truncates to 21.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	@Override
	public void onStart() {
	      // Takes the shared DeviceUtil.subLineArray each time the screen starts, before
	      // super.onStart.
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
	@SuppressLint("HandlerLeak")
	private Handler  devMsgFgHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {	
			case 401: 		
				String subLineMsg = (String)msg.obj;
				Log.d(TAG,"case 401 subLineMsg:"+subLineMsg);
				// The dialog exists only after progressDialog() has run, so it may still be null
				// here.
				if(m_pDialog != null){
	                m_pDialog.dismiss();  
	            }
				break;				
			case 411:		
				fgStationListAdapter.notifyDataSetChanged();	   
				mSwipeLayout.setRefreshing(false);
				break;	
	        //请求超时
			case 1000:
				if(m_pDialog != null){
	                m_pDialog.dismiss();  
	            }
				OverallSituationData.getToast(StationListActivity.this, "请求超时");
				break;			
			default:
				break;
			}
		}
  	};
  	/**
	 * 关闭虚拟键盘
	 */
	protected void hideSoftInput() {
		View v = getCurrentFocus();
		// There is nothing to hide when no view has focus or the focused view is not attached to a
		// window.
		if (v == null)
			return;

		if (v.getWindowToken() == null)
			return;

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive())
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
	}
	public void progressDialog(String m){ // 传String进来
		// Each call builds a new dialog and replaces m_pDialog, so the handler dismisses only the
		// latest one.
		m_pDialog = new ProgressDialog(StationListActivity.this); //完成初始化
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置风格为圆形进度条
		m_pDialog.setTitle("提示");	     
		m_pDialog.setMessage(m); // 设置提示信息
		m_pDialog.setCancelable(true); // 设置进度条是否可以按退回键取消
		m_pDialog.setIndeterminate(false);// 设置进度条是否为不明确  
		m_pDialog.show();
	}

}
