/*
 * Full-screen page that loads the address from the "svgname" extra into a WebView set up for
 * zooming. A back button finishes the activity.
 */
package com.dalrivel.xhdlsm.fault;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalrivel.xhdlsm.R;

/**
 * @类描述: 放大显示故障线路SVG图
 */
public class FaultLineSvgActivity extends Activity {
	public WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faultline_svg);
		ImageView returnButton = (ImageView) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.myWebView);
		WebSettings settings = webView.getSettings();
		// A wide viewport with overview mode starts the page scaled to fit the screen width; the
		// two zoom settings allow pinch zoom.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		// A plain WebViewClient keeps navigation inside this WebView instead of handing it to a
		// browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("svgname"));
	}
}
