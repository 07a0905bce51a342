/*
 * ListView adapter for SOE records. getView reuses a recycled row together with its ViewHolder, or
 * inflates item_soe_info and caches its four text views. It then fills them from the SoeInfo at
 * that position.
 */
package com.dalrivel.xhdlsm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrivel.model.SoeInfo;
import com.dalrivel.util.Utils;
import com.dalrivel.xhdlsm.R;

import java.util.List;

/**
 * Lists SOE records: device channel and code, time, type and phase, signal. Rows are not
 * clickable.
 */
public class SOEInfoAdapter extends BaseAdapter {
	/**
	 * May be null, which shows an empty list. Only the reference is kept, so changes to the
	 * caller's list appear after notifyDataSetChanged.
	 */
	private List<SoeInfo> listData;
	private LayoutInflater layoutInflater;

	public SOEInfoAdapter(Context context, List<SoeInfo> listData) {
		this.listData = listData;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Kept in the row's tag so that findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView tvDev;
		TextView tvTime;
		TextView tvType;
		TextView tvSignal;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_soe_info, parent, false);
			holder = new ViewHolder();
			holder.tvDev = (TextView) convertView.findViewById(R.id.tv_soe_dev);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_soe_time);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_soe_type);
			holder.tvSignal = (TextView) convertView.findViewById(R.id.tv_soe_signal);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SoeInfo info = listData.get(position);
		// Channel name and device code, joined by two spaces in one view.
		holder.tvDev.setText(info.getDevChnName() + "  " + info.getDeviceCode());
		// faultTime is epoch seconds or ms as text; text that is not a number is shown as it is.
		String time = info.getFaultTime();
		// Long.parseLong also throws NumberFormatException on null or empty text, so a missing
		// time is caught here too and passed on unchanged.
		try {
			time = Utils.DateLongformatString(Long.parseLong(time));
		} catch (NumberFormatException e) {
		}
		holder.tvTime.setText(time);
		// Type and fault phase share one view, joined by two spaces.
		holder.tvType.setText(info.getType() + "  " + info.getFaultPhase());
		holder.tvSignal.setText(info.getSignal());
		return convertView;
	}
}
