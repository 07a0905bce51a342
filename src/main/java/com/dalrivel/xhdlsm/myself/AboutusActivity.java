/*
 * Shows the app name followed by " V" and the installed versionName, with a back arrow that closes
 * the screen.
 */
package com.dalrivel.xhdlsm.myself;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivel.xhdlsm.R;

/**
 * @类描述: 关于我们: 应用名称与版本
 */
public class AboutusActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		ImageView returnButton = (ImageView) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		String version = "";
		// Reads this app's own package info. If the lookup fails, version stays empty and the
		// label ends in a bare " V".
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		tvVersion.setText(getString(R.string.app_name) + " V" + version);
	}
}
