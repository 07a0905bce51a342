/*
 * Shows the details of one fault. These are its diagram in a WebView, the thresholds of the
 * station and its sub-line devices, a line from the fault's event list, and a map button when both
 * coordinates are positive. onCreate reads the svg name, title, fault id and device id from the
 * intent. It starts two background requests that reply to the shared FaultThresholdInfoHandler
 * with what codes 111 and 121, and loads the diagram URL built from
 * OverallSituationData.SVGSrever. Code 111 is parsed by setLineThresholdInfoData into deviceList
 * and a nested list adapter, and code 121 by analysisFaultLongLatiMsg into latitude and longitude.
 * The enlarge button hands the full diagram URL to FaultLineSvgActivity.
 */
package com.dalrivel.xhdlsm.fault;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivel.adapter.FalutMsgDevLonvalueListAdapter;
import com.dalrivel.adapter.FaultSOEAdapter;
import com.dalrivel.model.Device;
import com.dalrivel.model.DeviceAttribute;
import com.dalrivel.model.SOE;
import com.dalrivel.util.DLNetWorkDataGetThread;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.util.Utils;
import com.dalrivel.views.CommListView;
import com.dalrivel.xhdlsm.ELoginActivity;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.map.MapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据SVG name显示SVG图
 */
public class FaultLineMsgActivity extends Activity {
	private static final String TAG = null;
	// 返回键
	private ImageView returnButton;

	private LinearLayout relative_title;
	// 放大键
	private ImageView svgenlarge_button;
	// 显示svg的webview
	public WebView webView;
	// 定义一个url连结字符串
	String httpStr;
	// 最后三位url
	String httpStrLogo = "";
	// 标题、故障编号、设备编号
	String title;
	String faultID;
	String deviceId;

	TextView soeData;

	// 提示文字
	private TextView svgtitle;

	// maptitle
	private TextView tv_map;

	private CommListView faultLineThreshodinfoList;
	private FaultSOEAdapter<SOE> faultSOEadapter;
	// / 装在设备数据信息list
	private List<Device> deviceList = new ArrayList<Device>();
	
	/**
	 * Both stay 0.0 until a location reply with resultCode 0 sets them; the map button depends on
	 * both being positive.
	 */
	double latitude;
	double longitude;

	private BaseAdapter adapter;
	private TextView faultSOEmsg;
	private TextView devDescText;
	private ListView devThresholdList;
	private Context context;
	
	// 进度条
	ProgressDialog m_pDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faultline_msg);

		// A non-null bundle means recreation from saved state; the login screen is started in a
		// new, cleared task while the rest of onCreate still runs.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, ELoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}
		returnButton = (ImageView) findViewById(R.id.returnButton);
		tv_map = (TextView) findViewById(R.id.tv_map);
		webView = (WebView) findViewById(R.id.myWebView);
		svgtitle = (TextView) findViewById(R.id.svgtoast);
		svgenlarge_button = (ImageView) findViewById(R.id.svgenlarge_button);
		soeData = (TextView) findViewById(R.id.soe);
		faultLineThreshodinfoList = (CommListView) findViewById(R.id.faultLineThreshodinfoList);
		
		Intent intent = getIntent();
		String svgName = intent.getStringExtra("svgname");
		title = intent.getStringExtra("title");
		faultID = intent.getStringExtra("faultId");
		deviceId = intent.getStringExtra("deviceId");
		
		// Hidden until analysisFaultLongLatiMsg sees a positive latitude and longitude.
		tv_map.setVisibility(View.GONE);
		tv_map.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MapUtil map = new MapUtil(FaultLineMsgActivity.this);
				map.showMapDialog(latitude, longitude); 
				
			}
		});

		// With no network neither request starts, so the threshold list and map button never
		// appear, though the diagram setup below still runs.
		if (!OverallSituationData.isNetworkConnected(this)) {
			DisplayToast("网络连接异常  请检查");
		} else {
			// Long.valueOf throws NumberFormatException on a missing or non-numeric "faultId"
			// extra, so that extra must be a decimal number when the network is up.
			faultThresholdMsgRequest(Long.valueOf(faultID));
			faultLangLatiMsgRequest();
		}
		
		// A null or empty svg name skips the WebView setup, shows a notice and hides the enlarge
		// button instead.
		if ((null != svgName) && (!svgName.equals(""))) {
			httpStr = OverallSituationData.SVGSrever + svgName;
			
			Log.d(TAG, "onCreate httpStr:" + httpStr);
			// Example: for a URL ending in "a.svg" this keeps "svg"; the URL must be at least
			// three characters long.
			httpStrLogo = httpStr.substring(httpStr.length() - 3,
					httpStr.length());

			WebSettings settings = webView.getSettings();
			settings.setAllowFileAccess(true);

			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			// 设置缩放
			settings.setBuiltInZoomControls(true);
			settings.setSupportZoom(true);
			settings.setUseWideViewPort(true); // 关键点

			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);

			// 设置webview编码为中文
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			// 根据不同的分辨率加载不同的缩放倍数
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int mDensity = metrics.densityDpi;
			// 120, 160 and 240 are the platform's low, medium and high density dpi values, mapped
			// to close, medium and far default zoom; any other density also gets far.
			if (mDensity == 120) {
				settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			} else if (mDensity == 160) {
				settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			} else if (mDensity == 240) {
				settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			} else {
				settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			}
			webView.loadUrl(httpStr);
			// Handles links followed inside the page; the first page is requested by the loadUrl
			// call above.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
					// Only plain http links get the HEAD check, and any other scheme is loaded at
					// once. Returning true means the WebView does not load the URL by itself, so
					// each branch must call loadUrl.
					if (url.startsWith("http://")) {
						// The HEAD request is network, so it runs off the main thread; the page
						// follows on the main thread once its status is known.
						new Thread(new Runnable() {
							@Override
							public void run() {
								final int respStatus = getRespStatus(url);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Only a 404 stops the load; the -1 from a failed HEAD
										// request and every other status still load the page.
										if (respStatus == 404) {
											DisplayToast("未能获取到对应的故障图");
										} else {
											view.loadUrl(url);
										}
									}
								});
							}
						}).start();
					} else {
						view.loadUrl(url);
					}
					return true;
				}

			});
		} else {
			svgtitle.setText("未能获取到对应的故障图");
			svgenlarge_button.setVisibility(View.INVISIBLE);
		}

		
		// Pads the title bar by the status bar height and sizes it to 50dp plus that height.
		relative_title = (LinearLayout) findViewById(R.id.relative_title);
		relative_title.setPadding(0, PublicFunction.getStateHeight(this), 0, 0);
		RelativeLayout.LayoutParams  params = 
				new RelativeLayout.LayoutParams(
				        RelativeLayout.LayoutParams.FILL_PARENT, 
				        RelativeLayout.LayoutParams.FILL_PARENT);
		params.height =PublicFunction.dip2px(this, 50)+PublicFunction.getStateHeight(this);
		relative_title.setLayoutParams(params);
		
		// 响应返回键
		Returnlistener returnlistener = new Returnlistener();
		returnButton.setOnClickListener(returnlistener);
		// 响应放大键
		Svgenlarge_buttonlistener svgenlarge_buttonlistener = new Svgenlarge_buttonlistener();
		svgenlarge_button.setOnClickListener(svgenlarge_buttonlistener);

		// Kept for the list adapter built later in setLineThresholdInfoData, whose inner adapters
		// need a Context.
		context = this;

	}

	// 消息提示方法
	public void DisplayToast(String str) {
		// Places the toast at the top, a quarter of the screen height down, e.g. 480 px on a 1920
		// px tall screen.
		int height = getWindowManager().getDefaultDisplay().getHeight();
		Toast toast = Toast.makeText(getApplicationContext(), str,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, height / 4);
		toast.show();

	}

	// 响应返回键
	class Returnlistener implements View.OnClickListener {
		public void onClick(View v) {

			((Activity) FaultLineMsgActivity.this).finish();

		}
	}

	// 响应放大键
	class Svgenlarge_buttonlistener implements View.OnClickListener {
		public void onClick(View v) {
			// 跳转到FaultLineSVGActivity
			Intent intent = new Intent();
			intent.setClass(FaultLineMsgActivity.this,
					FaultLineSvgActivity.class);
			// Passes the full URL under the "svgname" key, whereas this activity receives only the
			// name under that key and prefixes SVGSrever itself.
			intent.putExtra("svgname", httpStr);
			startActivity(intent);

		}
	}
	
	/**
	 * Shows the progress dialog before the request; the handler dismisses it when code 111 or 1000
	 * arrives.
	 */
	private void faultThresholdMsgRequest(long faultId) {

		progressDialog("正在获取故障关联数据,请等待...");
		JSONObject requestData = OverallSituationData.requestDataObj();
		try {
			requestData.put("faultId", faultId);
		} catch (JSONException e) {
		}
		new Thread(new DLNetWorkDataGetThread(FaultThresholdInfoHandler,
				"/xhdlE/api/getThresholdInfo", requestData, 111)).start();
	}
	
	/**
	 * Sent without a progress dialog; the reply comes back tagged 121 to the same handler.
	 */
	private void faultLangLatiMsgRequest(){
		JSONObject requestData = OverallSituationData.requestDataObj();
		try {
			requestData.put("deviceId", deviceId);
		} catch (JSONException e) {
	     }
		   new Thread(new DLNetWorkDataGetThread(FaultThresholdInfoHandler,
				"/xhdlE/api/device-location", requestData, 121)).start();
}

	/**
	 * Created as a field on the main thread, so both replies are handled there and may touch
	 * views; msg.what tells the requests apart.
	 */
	Handler FaultThresholdInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 右下角，获取和故障相关的数据,线路阈值
				case 111:
					// 故障线路阈值
					setLineThresholdInfoData(msg.obj.toString());
					if(m_pDialog != null)
					m_pDialog.dismiss(); 
					break;
				case 121:
					String resultStr = (String) msg.obj;
					analysisFaultLongLatiMsg(resultStr);
					break;
				// Code 1000 is not one this activity passes to DLNetWorkDataGetThread; here it
				// closes the dialog and shows a timeout toast.
				case 1000:
					if(m_pDialog != null)
					m_pDialog.dismiss();
					OverallSituationData.getToast(FaultLineMsgActivity.this,
							"请求超时");
					break;

			}
		}
	};
				
	// 故障位置信息解析
	private void analysisFaultLongLatiMsg(String result) {
		// A reply without resultCode 0, or a parse error, leaves the coordinates as they were;
		// negative coordinates also keep the map button hidden.
		try {
			JSONObject mainJsonObj = new JSONObject(result);
			if (mainJsonObj.getInt("resultCode") == 0) {
				JSONObject data = mainJsonObj.getJSONObject("data");
				latitude = data.getDouble("latitude");
				longitude = data.getDouble("longitude");
		
			}
		} catch (JSONException e) {
			
		}
		//经纬度都有数据，显示查看位置按钮
		if(latitude > 0 && longitude > 0)
			tv_map.setVisibility(View.VISIBLE);

	}

	// 加载指定url
	public void webViewLoad(String httpStr) {
		// Loads the given URL into the same WebView and attaches a chrome client whose progress
		// callback only defers to the default.
		webView.loadUrl(httpStr);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
		});
	}

	// url的程序
	private class MyWebViewClient extends WebViewClient {

		/**
		 * Loads every followed link in the same WebView and logs its URL.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			Log.v("url", url);
			return true;
		}
	}

	// 发送HEAD请求获取响应状态码，失败返回-1
	private int getRespStatus(String aURLStr) {
		// A blocking network call, so it is run from the worker thread in
		// shouldOverrideUrlLoading; -1 stays as the result when execute throws an IOException.
		int respStatusCode = -1;
		try {
			HttpHead head = new HttpHead(aURLStr);
			HttpClient client = new DefaultHttpClient();
			respStatusCode = client.execute(head).getStatusLine().getStatusCode();
			client.getConnectionManager().shutdown();
		} catch (IOException e) {
		}
		return respStatusCode;
	}

	public void setLineThresholdInfoData(String resultStr) {
		// Builds deviceList in order: the station first, then every device of every sub-line, each
		// with its own threshold list.
		Log.v("lineThresholdInfoMsg", resultStr);
		try {
			JSONObject jsobject = new JSONObject(resultStr);
			int resultCode = jsobject.getInt("resultCode");
			// Any other resultCode, or a JSONException, skips the parsing, yet the adapter below
			// is still built from whatever deviceList already holds.
			if (resultCode == 0) {

				JSONObject data = jsobject.getJSONObject("data");
				//总线路的数据
				String stationName = data.getString("stationName");
				// soe
				JSONArray soeList = data.getJSONArray("soeList");
				// 总线路的阈值
				JSONArray stationThreshold = data
						.getJSONArray("stationThreshold");

				List<DeviceAttribute> devthresholdlist = new ArrayList<DeviceAttribute>();
				// Each threshold gets its position as id, e.g. the third threshold gets id "2".
				for (int j = 0; j < stationThreshold.length(); j++) {
					JSONObject deviceThreshold = stationThreshold
							.getJSONObject(j);
					DeviceAttribute devThreshold = new DeviceAttribute(
							String.valueOf(j),
							deviceThreshold.getString("name"),
							deviceThreshold.getString("value"));
					devthresholdlist.add(devThreshold);
				}
				
				String devcode = data.getString("stationId");
				Device devin = new Device(devcode, stationName, stationName,
						devthresholdlist);
				// deviceList is not cleared first, so every reply parsed here appends to it.
				deviceList.add(devin);

								
				// subLines is optional, but each sub-line present must contain subDevices, and
				// each device poleName, deviceCode and deviceThreshold, or a JSONException ends
				// the parsing part-way.
				if(data.has("subLines")){
				//小分线
					JSONArray subLinearray = data
							.getJSONArray("subLines");
					for (int len = 0; len < subLinearray.length(); len++) {
						//子线路
						JSONObject subLinesubDevjson = subLinearray
								.getJSONObject(len);
						
						//子线路设备
						JSONArray subDevarray = subLinesubDevjson
								.getJSONArray("subDevices");
						for (int k = 0; k < subDevarray.length(); k++) {
							JSONObject subDevjson = subDevarray.getJSONObject(k);
							String devname = subDevjson.getString("poleName");
							String devcode1 = subDevjson.getString("deviceCode");
							JSONArray deviceThreshold = subDevjson
									.getJSONArray("deviceThreshold");

							List<DeviceAttribute> devthresholdlist1 = new ArrayList<DeviceAttribute>();
							for (int j = 0; j < deviceThreshold.length(); j++) {
								JSONObject deviceThreshold1 = deviceThreshold
										.getJSONObject(j);
								DeviceAttribute devThreshold1 = new DeviceAttribute(
										String.valueOf(j),
										deviceThreshold1.getString("name"),
										deviceThreshold1.getString("value"));
								devthresholdlist1.add(devThreshold1);
							}

							// The third argument joins pole name and device code, e.g. "P12" and
							// "D001" give "P12D001".
							Device devin1 = new Device(devcode1, devname,
									devname + devcode1, devthresholdlist1);

							deviceList.add(devin1);
						}

					}
				}
				
				// Each entry overwrites soeData, so only the last event in the array stays on
				// screen.
				for (int len = 0; len < soeList.length(); len++) {
					JSONObject SOEDatajson = soeList.getJSONObject(len);
					String happenTime = Utils.DateLongformatString(SOEDatajson.getLong("faultTime"));
					String devName = SOEDatajson.getString("devChnName");
					String signldesc = SOEDatajson.getString("signal");
					String signAtype = SOEDatajson.getString("type");
					String faultPhase = SOEDatajson.getString("faultPhase");
					soeData.setText(devName + " - "+ happenTime +"发生"+  signAtype+" - "+ signldesc+ "." );
				}

			}

		} catch (JSONException e) {

		}

		// One row per device; getItem and getItemId carry no data, so rows are drawn only through
		// getView.
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return deviceList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {

				LayoutInflater inflater = getLayoutInflater();
				// A recycled row view is reused as is; its description and inner list are set
				// again on every call.
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.faultline_thresholdinfo_item, null);
				}
				devDescText = (TextView) convertView.findViewById(R.id.faultlineDes);
				devDescText.setText(deviceList.get(position).getDevDesc());
				devThresholdList = (ListView) convertView.findViewById(R.id.devthresholdList);

				// A new inner adapter is made for the row's threshold list each time the row is
				// drawn.
				FalutMsgDevLonvalueListAdapter faultMsgDevLonvalueListAdapter  = new FalutMsgDevLonvalueListAdapter(
						context, deviceList.get(position).getDevThresholdList());
				devThresholdList.setAdapter(faultMsgDevLonvalueListAdapter);
				return convertView;

			}

			@Override
			public long getItemId(int position) {
				return 0;
			}
		};
		faultLineThreshodinfoList.setAdapter(adapter);
				
	}
	

	/**
	 * Sizes a list to show all rows without scrolling: each row is built and measured
	 * unconstrained, and dividers between rows are added. Example: three rows of 40 px with 2 px
	 * dividers give 120 + 2 × 2 = 124 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, lv);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		params.height = totalHeight
				+ (lv.getDividerHeight() * (adapter.getCount() - 1));
		lv.setLayoutParams(params);

	}


	public void progressDialog(String strmessage)
	{
	// Each call makes a new dialog and keeps it in m_pDialog, the one the handler dismisses; the
	// back key can also cancel it.
	m_pDialog = new   ProgressDialog(this);
	m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	m_pDialog.setTitle("提示");
	m_pDialog.setMessage(strmessage);
	m_pDialog.setCancelable(true);
	m_pDialog.setIndeterminate(false);
	m_pDialog.show();
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
