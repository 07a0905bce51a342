/*
 * Shows device readings as label/value rows, one row for each "key@@@value" string in the given
 * list. getView maps each known key to a fixed label and adds a unit where one applies: A for
 * currents, V for voltages and ℃ for temperature. Unknown keys show their raw text. Every row is
 * also set to a 45 dp height.
 */
package com.dalrivel.xhdlsm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivel.xhdlsm.R;

import java.util.List;

public class FgDeviceLoadAdapter extends BaseAdapter {
	private static String TAG = FgDeviceLoadAdapter.class.getSimpleName();
	private LayoutInflater layoutInflater;
	private Context context;
	private List<String> listData;

	public FgDeviceLoadAdapter(List<String> listData,Context context) {
		this.context = context;
		this.listData = listData;
		layoutInflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView tv_data;
		TextView tv_key;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the root has no layout params until they are set further
			// down.
			convertView = layoutInflater.inflate(R.layout.layout_device_load_item, null);
			holder.tv_key = (TextView) convertView.findViewById(R.id.tv_key);
			holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			 // A reused view gets its 45 dp height applied here, and the same step runs again
			 // after binding for every row.
			 if (convertView.getLayoutParams() == null) {
	                convertView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	            }
	         ViewGroup.LayoutParams params = convertView.getLayoutParams();
	         params.height = dip2px(context, 45);// 高度
	         convertView.setLayoutParams(params);
		}
		String compositeData = listData.get(position);
		// An entry such as "currentA@@@12.5" shows the A-phase label and "12.5 A". Entries without
		// "@@@", or that split into anything other than two parts, show an empty row. For example,
		// "a@@@b@@@c" gives 3 parts, and "a@@@" gives 1 because split drops trailing empty
		// strings.
		holder.tv_key.setText("");
		holder.tv_data.setText("");
		if(compositeData.contains("@@@")) {
			String[] str = compositeData.split("@@@");
			if(str != null && str.length == 2) {
				String key = str[0];
				// Keys match case-insensitively, so "CURRENTA" and "currentA" both give the
				// A-phase label.
				if(key.equalsIgnoreCase("currentA")) {
					holder.tv_key.setText("A相电流");
					holder.tv_data.setText(str[1]  + " A");
				} else if(key.equalsIgnoreCase("currentB")) {
					holder.tv_key.setText("B相电流");
					holder.tv_data.setText(str[1]  + " A");
				} else if(key.equalsIgnoreCase("currentC")) {
					holder.tv_key.setText("C相电流");
					holder.tv_data.setText(str[1]  + " A");
				} else if(key.equalsIgnoreCase("voltageA")) {
					holder.tv_key.setText("A相电压");
					holder.tv_data.setText(str[1]  + " V");
				} else if(key.equalsIgnoreCase("voltageB")) {
					holder.tv_key.setText("B相电压");
					holder.tv_data.setText(str[1]  + " V");
				} else if(key.equalsIgnoreCase("voltageC")) {
					holder.tv_key.setText("C相电压");
					holder.tv_data.setText(str[1]  + " V");
				} else if(key.equalsIgnoreCase("batteryVoltage")) {
					holder.tv_key.setText("电池电压");
					holder.tv_data.setText(str[1]  + " V");
				} else if(key.equalsIgnoreCase("signalStrength")) {
					// Signal strength, switch status, timestamp and the two line-voltage flags are
					// shown with no unit.
					holder.tv_key.setText("信号强度");
					holder.tv_data.setText(str[1]);
				} else if(key.equalsIgnoreCase("switchStatus")) {
					holder.tv_key.setText("开关状态");
					holder.tv_data.setText(str[1]);
				}else if(key.equalsIgnoreCase("temperature")) {
					holder.tv_key.setText("温度");
					holder.tv_data.setText(str[1] + " ℃");
				} else if(key.equalsIgnoreCase("deviceTimestamp")) {
					holder.tv_key.setText("负荷检测时间");
					holder.tv_data.setText(str[1]);
				} else if(key.equalsIgnoreCase("iHasVoltageLineIn")) {
					holder.tv_key.setText("进线侧有压");
					holder.tv_data.setText(str[1]);
				} else if(key.equalsIgnoreCase("iHasVoltageLineOut")) {
					holder.tv_key.setText("出线侧有压");
					holder.tv_data.setText(str[1]);
				} else {
					holder.tv_key.setText(str[0]);
					holder.tv_data.setText(str[1]);
				}
			}
		}
		// A new view has no layout params because it was inflated without a parent, so
		// LinearLayout params are created here to carry the height.
		if (convertView.getLayoutParams() == null) {
			convertView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Any exception while setting the height is ignored, and the row keeps its current params.
		try {
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			params.height = dip2px(context, 45);// 高度
			convertView.setLayoutParams(params);
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * Converts dp to pixels with the screen density, rounding to the nearest pixel by adding 0.5
	 * before truncating. At density 1.5, 45 dp is 67.5 + 0.5, which gives 68 px; at density 2.0 it
	 * gives 90.5, truncated to 90 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
