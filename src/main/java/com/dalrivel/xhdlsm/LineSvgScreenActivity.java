package com.dalrivel.xhdlsm;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;

import java.io.IOException;

import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @类描述: 显示线路SVG图的界面
 */
public class LineSvgScreenActivity extends Activity {
	private TextView tv_linename;
	private LinearLayout relative_title;

	private ImageView returnButton;
	public WebView webView;
	/**
	 * httpStr is set by analysisSvgMsg before message 411 is posted, and showSvg loads it.
	 */
	String httpStr, title;
	ProgressDialog m_pDialog;
	private static final String TAG = "LineSvgScreenActivity";

	/**
	 * @see Activity#onCreate(Bundle)
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_svg);

		// When recreated from saved state, the login screen is started in a new, cleared task
		// while this screen still goes on loading.
		if (savedInstanceState != null) {
			Intent img_intent = new Intent(this, ELoginActivity.class);
			img_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.startActivity(img_intent);
		}

		relative_title = (LinearLayout) findViewById(R.id.relative_title);
		relative_title.setPadding(0, PublicFunction.getStateHeight(this), 0, 0);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, PublicFunction.dip2px(this, 50.0F) + PublicFunction.getStateHeight(this));
		relative_title.setLayoutParams(lp);

		tv_linename = (TextView) findViewById(R.id.tv_linename);
		webView = (WebView) findViewById(R.id.myWebView);
		returnButton = (ImageView) findViewById(R.id.returnButton);

		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		String lineIdText = intent.getStringExtra("lineid");
		long lineId = 0;
		String linename = intent.getStringExtra("linename");
		tv_linename.setText(linename);

		// A missing or non-numeric "lineid" leaves lineId at 0, and the SVG request is still sent
		// with 0.
		try {
			lineId = Long.parseLong(lineIdText);
		} catch (Exception e) {

		}

		Returnlistener lr = new Returnlistener();
		// This replaces the anonymous listener set above; both only finish the screen.
		returnButton.setOnClickListener(lr);

		context = this;
		requestSvg(lineId);
	}

	/**
	 * Built as a field of the activity on the main thread, so every message is handled there. 401
	 * carries the SVG path reply, 411 asks for the page to be shown, and 1000, also sent by
	 * analysisSvgMsg on a parse error, shows a timeout toast and closes the screen.
	 */
	private Handler devMsgFgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 401:
					// 获取SVG路径信息
					String svgMsg = (String) msg.obj;
					Log.d(TAG, "case 401 svgMsg:" + svgMsg);
					analysisSvgMsg(svgMsg);
					break;

				case 411:
					Log.d(TAG, "case 411 http:" + httpStr);
					showSvg();// 显示SVG
					break;

				case 1000: // 获取SVG信息超时
					Toast.makeText(getApplicationContext(), "获取SVG信息超时", Toast.LENGTH_SHORT)
							.show();
					finish();
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (devMsgFgHandler != null)
			devMsgFgHandler.removeCallbacksAndMessages(null);
	}

	private void requestSvg(long lineid) {
		NetWorkFunctionUtils.getLineSvgRequest(devMsgFgHandler, lineid, 401);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	private void showSvg() {

		WebSettings setting = webView.getSettings();
		setting.setAllowFileAccess(true);
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setBuiltInZoomControls(true); // 设置显示缩放按钮
		setting.setSupportZoom(true); // 支持缩放
		setting.setUseWideViewPort(true); // 设定支持viewport
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true); // 将图片调整到适合webview的大小
		webView.getSettings().setDefaultTextEncodingName("UTF-8");

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;

		// The default zoom follows screen density: 120 dpi gives CLOSE, 160 gives MEDIUM, and 240
		// or any other density, such as 320 or 480, gives FAR.
		if (mDensity == 120) {
			setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == 160) {
			setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == 240) {
			setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}

		webView.loadUrl(httpStr);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

				if (url.startsWith("http://")) {

					// The status is asked off the main thread, which may not use the network, and
					// its answer is acted on back on it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// getRespStatus blocks on the network, which is why it runs on this
							// worker thread.
							final int status = getRespStatus(url);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A failed HEAD request returns -1, which is not 404, so the
									// link is still loaded.
									if (status == 404) { // Http状态码;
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

				// Returning true tells the WebView the app has taken over this navigation, so it
				// does not load the link itself.
				return true;
			}
		});
	}

	/**
	 * On resultCode 0 the "data" object's "svgPath" is appended to the server base to form
	 * httpStr; any other code shows a toast and leaves the screen open with nothing loaded.
	 */
	private void analysisSvgMsg(String responseJSON) {

		try {
			JSONObject responseObject = new JSONObject(responseJSON);
			int resultCode = responseObject.getInt("resultCode");

			if (resultCode == 0) {
				JSONObject subLineObject = responseObject.getJSONObject("data");
				String url = subLineObject.getString("svgPath");
				httpStr = OverallSituationData.SVGSrever + url;
	     		devMsgFgHandler.sendEmptyMessage(411);
			} else {
				Toast.makeText(this, "获取SVG信息失败", Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			devMsgFgHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 *
	 * @param toastText
	 * @TODO Toast 提示框
	 */
	public void DisplayToast(String toastText) {
		// 获取到屏幕的高度
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// 土丝显示
		Toast toast = Toast.makeText(getApplicationContext(), toastText,
				Toast.LENGTH_LONG);
		// The toast sits a quarter of the screen height below the top, for example 480 px down on
		// a 1920 px screen.
		toast.setGravity(Gravity.TOP, 0, height / 4); // 设置土丝在屏幕顶部向下偏移屏幕高度四分之一处显示
		toast.show();
	}

	/**
	 * Loads the given URL and sets a Chrome client that only passes progress on to the default
	 * handling.
	 */
	public void webViewLoad(String httpStr) {

		webView.loadUrl(httpStr);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * Loads every clicked URL in the same view and logs it under the tag "url".
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			Log.v("url", url);
			return true;
		}
	}

	/**
	 *
	 * @ClassName: Returnlistener
	 * @Description: 点击“返回”响应的事件
	 */
	class Returnlistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Sends an HTTP HEAD request and returns its status code, or -1 when the request throws an
	 * IOException.
	 */
	private int getRespStatus(String myurl) {
		int statusCode = -1;

		try {
			HttpHead httpHead = new HttpHead(myurl);
			DefaultHttpClient client = new DefaultHttpClient();
			statusCode = client.execute(httpHead).getStatusLine().getStatusCode();
			client.getConnectionManager().shutdown();
		} catch (IOException e) {
		}

		return statusCode;
	}

	/**
	 *
	 * @param mListView
	 * @TODO ListView 嵌套ListView在scrollview, 是listview扩步下来
	 */
	public void setListViewHeightBasedOnChildren(ListView mListView) {
		// 获取ListView的适配器
		ListAdapter mListAdapter = mListView.getAdapter();
		if (mListAdapter == null) {
			return;
		}
		// 遍历ListView的每一个
		int totalHeight = 0;
		for (int i = 0; i < mListAdapter.getCount(); i++) {
			View listItem = mListAdapter.getView(i, null, mListView);
			listItem.measure(0, 0);
			// 获取view高度，并累加
			totalHeight += listItem.getMeasuredHeight();
		}
		// 将高度值重新赋值给ListView
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		params.height = totalHeight
				+ (mListView.getDividerHeight() * (mListAdapter.getCount() - 1));
		mListView.setLayoutParams(params);
	}

	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	private Context context;

	public void progressDialog(String msg) {

		// Each call builds a new spinner dialog and stores it in m_pDialog.
		m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setTitle("提示");
		m_pDialog.setMessage(msg);
		m_pDialog.setCancelable(true);
		m_pDialog.setIndeterminate(false);
		m_pDialog.show();
	}

}
