/*
 * Option screen reached from the main "+" menu. It shows a back arrow that closes the screen and
 * one option that opens DeviceDGMapActivity.
 */
package com.dalrivel.xhdlsm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivel.xhdlsm.plus.DeviceDGMapActivity;

/**
 * @类描述: 主界面"+"选项: 计量型设备分布
 */
public class CustomizedOptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customized_option);
		ImageView returnButton = (ImageView) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView dgMap = (TextView) findViewById(R.id.option_dgmap);
		dgMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished here, so leaving the map screen returns to the
				// option list.
				startActivity(new Intent(CustomizedOptionActivity.this, DeviceDGMapActivity.class));
			}
		});
	}
}
