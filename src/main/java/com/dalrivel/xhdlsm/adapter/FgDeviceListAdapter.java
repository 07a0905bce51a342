/*
 * Binds a list of DeviceCt records to device rows in a list view owned by DeviceListFragment. Each
 * row shows the pole name and a breaker state taken from the switch status and the age of the
 * device timestamp. The mode set through setType decides the rest: mode 2 adds a panel of
 * protection settings, and modes 1 and 2 mark rows whose factory number appears in the list given
 * to setListFactoryNum. In modes 1 and 2, a tap opens DeviceFVOperationActivity through the
 * fragment with request code 1. Rows are recycled through a ViewHolder kept in each view's tag, so
 * each bind sets the reused view's fields again for its current row.
 */
package com.dalrivel.xhdlsm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.fragment.DeviceListFragment;
import com.dalrivel.xhdlsm.model.DeviceCt;
import com.dalrivel.xhdlsm.setvalue.DeviceFVOperationActivity;
import com.dalrivel.xhdlsm.setvalue.model.DeviceFV;

import java.lang.ref.WeakReference;
import java.util.List;

public class FgDeviceListAdapter extends BaseAdapter {
	private static String TAG = FgDeviceListAdapter.class.getSimpleName();
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Fragment used to start the settings activity, so its result comes back to that fragment.
	 */
	private DeviceListFragment deviceListFragment;
	/**
	 * Display mode: 2 shows the settings panel, and 1 shows factory numbers and logos and opens
	 * settings on a tap. Any other value shows the name, the switch text and the entry image only.
	 */
	private int type;
	/**
	 * Factory numbers whose rows show the serial logo, matched with contains against
	 * getFactoryNum; while this is null, no row shows the logo.
	 */
	private List<String> listFactoryNum = null;
	private List<DeviceCt> deviceCtList = null;

	public FgDeviceListAdapter(List<DeviceCt> deviceCtList,
			Context context, DeviceListFragment deviceListFragment) {
		this.deviceCtList = deviceCtList;
		this.context = context;
		WeakReference<DeviceListFragment> weakDeviceListFragment = new WeakReference<DeviceListFragment>(
				deviceListFragment);
		this.deviceListFragment = weakDeviceListFragment.get();
		layoutInflater = LayoutInflater.from(context);
	}

	public void setListFactoryNum(List<String> listFactoryNum) {
		this.listFactoryNum = listFactoryNum;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Replaces the backing list and logs each device's settings. It does not notify the list view
	 * itself, so new rows appear only after the caller reports the change. A null list throws on
	 * size().
	 */
	public void setDeviceCtList(List<DeviceCt> deviceCtList) {
		this.deviceCtList = deviceCtList;
		for(int i = 0 ; i < this.deviceCtList.size() ; i++) {
			Log.d(TAG , "setDeviceCtList " + this.deviceCtList.get(i).getDeviceFV());
		}
	}

	@Override
	public int getCount() {
		return deviceCtList.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceCtList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Child views of one row, looked up once when the row is inflated and found again later
	 * through the view tag.
	 */
	class ViewHolder {
		ImageView img;
		TextView tv_data;
		TextView tv_device_id;
		TextView tv_data_switch;
		RelativeLayout linear_value_set;
		ImageView seriallogoImage;
		TextView oneSet ;
		TextView oneDelay ;
		TextView twoSet ;
		TextView twoDelay ;
		TextView threeSet ;
		TextView threeDelay ;
		TextView zeroSet ;
		TextView ctValue;
		ImageView img_entry;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent. The logo starts hidden and the entry image invisible,
			// keeping its space, until the mode below decides.
			convertView = layoutInflater.inflate(R.layout.layout_list_item_device, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img_project_item);
			holder.img.setImageResource(R.drawable.icon_device);
			holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
			holder.tv_device_id = (TextView) convertView.findViewById(R.id.tv_device_id);
			holder.tv_data_switch = (TextView) convertView.findViewById(R.id.tv_data_switch);
			holder.linear_value_set = (RelativeLayout) convertView.findViewById(R.id.linear_value_set);
			holder.oneSet = (TextView) convertView.findViewById(R.id.tv_one_set);
			holder.oneDelay = (TextView) convertView.findViewById(R.id.tv_one_delay);
			holder.twoSet = (TextView) convertView.findViewById(R.id.tv_two_set);
			holder.twoDelay = (TextView) convertView.findViewById(R.id.tv_two_delay);
			holder.threeSet = (TextView) convertView.findViewById(R.id.tv_three_set);
			holder.threeDelay = (TextView) convertView.findViewById(R.id.tv_three_delay);
			holder.zeroSet = (TextView) convertView.findViewById(R.id.tv_zero_set);
			holder.ctValue = (TextView) convertView.findViewById(R.id.tv_ct_biaobi);
			holder.seriallogoImage = (ImageView) convertView.findViewById(R.id.seriallogo);
			holder.img_entry = (ImageView) convertView.findViewById(R.id.img_entry);
			holder.seriallogoImage.setVisibility(View.GONE);
			holder.img_entry.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DeviceCt deviceCt = deviceCtList.get(position);
		String name = deviceCt.getPoleName();
		// An exact closed status shows the closed text. Otherwise a timestamp under 30 minutes old
		// (1,800,000 ms) shows open and an older one shows communication lost; a reading 40
		// minutes old gives 2,400,000 ms and shows the lost text.
		if ("合".equalsIgnoreCase(deviceCt.getSwitchStatus())) {
			holder.tv_data_switch.setText("断路器合");
		} else {
			if(System.currentTimeMillis() - deviceCt.getDeviceTimeStamp() < 30 * 60 * 1000) {
				holder.tv_data_switch.setText("断路器分");
			} else {
				holder.tv_data_switch.setText("通讯断开");
			}
		}
		if (type != 2) {
			holder.img_entry.setVisibility(View.VISIBLE);
			holder.tv_data.setText(name);
			holder.tv_device_id.setVisibility(View.VISIBLE);
			holder.tv_device_id.setText("(" + deviceCt.getFactoryNum() + ")");
			holder.linear_value_set.setVisibility(View.GONE);
			// Mode 1 shows the logo only for listed factory numbers, and the row opens the
			// settings activity with the current mode.
			if (type == 1) {
				if (listFactoryNum == null) {
					holder.seriallogoImage.setVisibility(View.GONE);
				} else {
					if (listFactoryNum.contains(deviceCt.getFactoryNum())) {
						holder.seriallogoImage.setVisibility(View.VISIBLE);
					} else {
						holder.seriallogoImage.setVisibility(View.GONE);
					}
				}
				// The listener captures this row's deviceCt, so a new listener is set on each bind
				// to keep a reused view tied to its current row.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, DeviceFVOperationActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("devicefv", deviceCt);
						// Started through the fragment with request code 1, so the fragment's
						// onActivityResult receives the outcome.
						deviceListFragment.startActivityForResult(intent, 1);
					}
				});
			} else {
				// Modes other than 1 and 2 hide the factory number and set no new click listener.
				holder.tv_device_id.setVisibility(View.GONE);
			}
		} else {
			// Mode 2 hides the entry image and always shows the factory number.
			holder.img_entry.setVisibility(View.GONE);
			holder.tv_device_id.setVisibility(View.VISIBLE);
			Log.d(TAG, "getView deviceCt.getFactoryNum():" + deviceCt.getFactoryNum());
			if (listFactoryNum == null) {
				holder.seriallogoImage.setVisibility(View.GONE);
			} else {
				if (listFactoryNum.contains(deviceCt.getFactoryNum())) {
					holder.seriallogoImage.setVisibility(View.VISIBLE);
				} else {
					holder.seriallogoImage.setVisibility(View.GONE);
				}
			}
			holder.tv_data.setText(deviceCt.getPoleName());
			holder.tv_device_id.setText("(" + deviceCt.getFactoryNum() + ")");
			DeviceFV deviceFV = deviceCt.getDeviceFV();
			// The panel is shown and filled only when settings exist, and hidden otherwise, as the
			// view may be reused from a row that showed settings.
			if(deviceFV != null) {
				holder.linear_value_set.setVisibility(View.VISIBLE);
				holder.oneSet.setText(String.valueOf(deviceFV.getiConstValue()));
				holder.oneDelay.setText(String.valueOf(deviceFV.getiDelay()));
				holder.twoSet.setText(String.valueOf(deviceFV.getiiConstValue()));
				holder.twoDelay.setText(String.valueOf(deviceFV.getiiDelay()));
				holder.threeSet.setText(String.valueOf(deviceFV.getiiiConstValue()));
				holder.threeDelay.setText(String.valueOf(deviceFV.getiiiDelay()));
				holder.zeroSet.setText(String.valueOf(deviceFV.getZeroConstValue()));
				holder.ctValue.setText(deviceFV.getPCTPrimary() + "/" + deviceFV.getPCTSecondary());
			} else {
				holder.linear_value_set.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, DeviceFVOperationActivity.class);
					// When the device has no settings yet, the activity is told mode 1, as for a
					// mode-1 row, instead of the current mode.
					if(deviceCt.getDeviceFV() != null) {
						intent.putExtra("type", type);
						intent.putExtra("devicefv", deviceCt);
					} else {
						intent.putExtra("type", 1);
						intent.putExtra("devicefv", deviceCt);
					}

					deviceListFragment.startActivityForResult(intent, 1);
				}
			});
			// Nearly opaque white background, alpha 250 of 255.
			convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
		}
		return convertView;
	}

}
