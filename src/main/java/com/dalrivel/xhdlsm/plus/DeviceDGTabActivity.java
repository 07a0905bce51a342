/*
 * Hosts two tab fragments for the device chosen on the map screen, a day view and an
 * electricity-count view, under a title read from OverallSituationData.dgDevicePlce. onCreate
 * binds the views, gets the support FragmentManager and simulates a tap on the first tab. onClick
 * hides each fragment already created, adds the chosen one on its first selection or shows it
 * later, and marks only that tab selected. Fragments are kept once created, so switching tabs does
 * not rebuild them.
 */
package com.dalrivel.xhdlsm.plus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivel.model.DeviceLoad;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.ELoginActivity;
import com.dalrivel.xhdlsm.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceDGTabActivity extends FragmentActivity implements
		View.OnClickListener {
	private LinearLayout ly_tab_menu_devicerealtime;
	private LinearLayout ly_tab_menu_deviceloadlist;
	private TextView tab_menu_deviceloadlist;
	private TextView tab_menu_deviceloadlist_num;
	private TextView tab_menu_devicerealtime;
	private TextView tab_menu_devicerealtime_num;
	private TextView txt_topbar;
	private TextView txt_devploeName;
	private TextView txt_devdatadate;
	private FragmentManager fManager;
	/**
	 * Created lazily on the first tap of its tab; null until then, which hideAllFragment checks.
	 */
	private DeviceDGDayFragment fg2;
	private DeviceDGElectricityCountFragment fg3;
	private ImageView returndeviceMainButton;
	private Context context;
	private String TAG = DeviceDGTabActivity.class.getSimpleName();

	private DeviceLoad deviceNode = null;
	private LinearLayout relative_title;
	Dialog m_pDialog;
	private String timeStr = "";
	/**
	 * Formatted once when the activity object is constructed, so the value stays fixed for the
	 * screen's lifetime.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
	String strData = formatter.format(curDate);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dg_devicetab);
		context = DeviceDGTabActivity.this;
		// As on the map screen, a recreated activity sends the user to a login screen on a cleared
		// task.
		if (savedInstanceState != null) {
			Intent realLogin = new Intent(DeviceDGTabActivity.this,
					ELoginActivity.class);
			realLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(realLogin);
		}
		// bindViews and fManager must both be ready before performClick, because onClick uses the
		// tab views and the manager.
		bindViews();
		fManager = getSupportFragmentManager();
		ly_tab_menu_devicerealtime.performClick();// 模拟一次点击，既进入第一个Tab项
	}

	private void bindViews() {
		txt_topbar = (TextView) findViewById(R.id.txt_device_topbar);
		// The title comes from the global set by the map screen just before it started this
		// activity.
		txt_topbar.setText(OverallSituationData.dgDevicePlce);
		Log.d(TAG, "bindViews txt_topbar:" + OverallSituationData.dgDevicePlce);

		returndeviceMainButton = (ImageView) findViewById(R.id.returndeviceMainbutton);
		txt_devploeName = (TextView) findViewById(R.id.devPloeName);

		ly_tab_menu_devicerealtime = (LinearLayout) findViewById(R.id.ly_tab_dg_realtime);
		tab_menu_devicerealtime = (TextView) findViewById(R.id.tab_dg_realtime);
		tab_menu_devicerealtime_num = (TextView) findViewById(R.id.tab_dg_unm_realtime);

		ly_tab_menu_deviceloadlist = (LinearLayout) findViewById(R.id.ly_tab_dg_electricitycount);
		tab_menu_deviceloadlist = (TextView) findViewById(R.id.tab_dg_electricitycount);
		tab_menu_deviceloadlist_num = (TextView) findViewById(R.id.tab_dg_num_electricitycount);

		ly_tab_menu_devicerealtime.setOnClickListener(this);
		ly_tab_menu_deviceloadlist.setOnClickListener(this);
		returndeviceMainButton.setOnClickListener(this);

	}

	/****
	 * 切换Tab，首次进入时创建对应的Fragment
	 */
	@Override
	public void onClick(View v) {
		// A transaction is begun and hiding is queued for every tap, but it is committed only in
		// the two tab cases, so the return button finishes without it.
		FragmentTransaction fTransaction = fManager.beginTransaction();
		hideAllFragment(fTransaction);
		int id = v.getId();
		switch (id) {
		case R.id.ly_tab_dg_realtime:
			// The first selection adds the fragment with its class's simple name as tag, and later
			// selections only show it.
			if (fg2 == null) {
				fg2 = new DeviceDGDayFragment();
				fTransaction.add(R.id.ly_content_device_dg, fg2,
						DeviceDGDayFragment.class.getSimpleName());
			} else {
				fTransaction.show(fg2);
			}
			fTransaction.commit();
			// Both tabs are cleared, then the chosen one is selected and its count badge hidden.
			setSelected();

			tab_menu_devicerealtime.setSelected(true);
			tab_menu_devicerealtime_num.setVisibility(View.INVISIBLE);
			break;
		case R.id.ly_tab_dg_electricitycount:

			if (fg3 == null) {
				fg3 = new DeviceDGElectricityCountFragment();
				fTransaction.add(R.id.ly_content_device_dg, fg3,
						DeviceDGElectricityCountFragment.class
								.getSimpleName());
			} else {
				fTransaction.show(fg3);
			}
			fTransaction.commit();
			setSelected();

			tab_menu_deviceloadlist.setSelected(true);
			tab_menu_deviceloadlist_num.setVisibility(View.INVISIBLE);
			break;
		case R.id.returndeviceMainbutton:
			finish();
			break;

		default:
			break;
		}
	}

	private void hideAllFragment(FragmentTransaction fragmentTransaction) {
		if (fg2 != null) {
			fragmentTransaction.hide(fg2);
		}
		if (fg3 != null) {
			fragmentTransaction.hide(fg3);
		}
	}

	/**** 定义一个方法，让所有的文字和底部图标都设置为默认的样式 ****/
	private void setSelected() {
		tab_menu_devicerealtime.setSelected(false);
		tab_menu_deviceloadlist.setSelected(false);

	}

	// loading
	public void progressDialog(String msg) {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msg);
		m_pDialog = builder.createWait();
		m_pDialog.setCancelable(true);
		// Unlike the map screen, a touch outside also cancels this dialog.
		m_pDialog.setCanceledOnTouchOutside(true);
		m_pDialog.show();

	}
}
