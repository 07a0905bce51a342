/*
 * Shows DeviceLoad readings as list rows whose layout and cells depend on a device code fixed at
 * construction. A21 and B34 use item_load_lista. B30 and B20 use item_load_list, which adds Ua and
 * Ub cells. 620 uses item_load_list6, which has no battery, temperature or signal cells. 120, 220
 * and the third listed code use item_load_list1, which has only ID, time, Ia, Ib, Ic and Uc. An
 * empty code gives a blank view, and any other code uses item_load_list_other. The code never
 * changes after the constructor, so every recycled row came from the same branch and its
 * ViewHolder has the fields that branch reads.
 */
package com.dalrivel.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrivel.model.DeviceLoad;
import com.dalrivel.util.Utils;
import com.dalrivel.xhdlsm.R;

import java.util.List;

public class LoadListAdapter extends BaseAdapter {
	/**
	 * Log tag for the per-branch traces written in getView.
	 */
	private String TAG = "LoadListAdapter";
	private List<DeviceLoad> list;
	private LayoutInflater inflater;
	/**
	 * Device code that picks the row layout. It is private and has no setter, so it is the same on
	 * every getView call. It must not be null, since getView calls equals on it.
	 */
	private String logo;

	public LoadListAdapter(Context context,List<DeviceLoad> list,String logo) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.logo=logo;
	}
	
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check; only positions below getCount are valid.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when rows are inserted or removed.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched before the code is checked, so it is read even when the empty-code branch then
		// ignores it.
		DeviceLoad d = (DeviceLoad) getItem(position);
		ViewHolder viewHolder = null;

		// Branches are tested in order and the first match wins. Codes are compared exactly,
		// including case, so a21 falls through to the final branch.
		if(logo.equals("A21")||logo.equals("B34")){
			Log.d(TAG, "getView A21/B34");
			// A recycled view carries a ViewHolder built by this same branch, because the code is
			// fixed for the adapter's lifetime.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_load_lista, null);

				viewHolder.textID = (TextView) convertView.findViewById(R.id.textID);
				viewHolder.textTime = (TextView) convertView.findViewById(R.id.textTime);
				viewHolder.textIaValue = (TextView) convertView.findViewById(R.id.textIaValue);
				viewHolder.textIbValue = (TextView) convertView.findViewById(R.id.textIbValue);
				viewHolder.textIcValue = (TextView) convertView.findViewById(R.id.textIcValue);
				viewHolder.textUcValue = (TextView) convertView.findViewById(R.id.textUcValue);
				viewHolder.textstateValue = (TextView) convertView.findViewById(R.id.textStateValue);
				
				// In this layout the battery, temperature and signal cells use the ids ending in
				// Value. The final branch uses different ids for the same holder fields.
				viewHolder.textbatteryVoltage = (TextView) convertView.findViewById(R.id.textbatteryVoltageValue);
				viewHolder.texttemperature = (TextView) convertView.findViewById(R.id.texttemperatureValue);
				viewHolder.textsignalStrength = (TextView) convertView.findViewById(R.id.textsignalStrengthValue);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// String.valueOf keeps a numeric id from being taken as a string-resource id by
			// TextView.setText(int).
			viewHolder.textID.setText(String.valueOf(d.getID()));
			// Utils.timeStampToDate turns the stored timestamp into display text.
			viewHolder.textTime.setText(Utils.timeStampToDate(d.getDatatime()));
			viewHolder.textIaValue.setText(d.getTextIaVaule());
			viewHolder.textIbValue.setText(d.getTextIbVaule());
			viewHolder.textIcValue.setText(d.getTextIcVaule());
			viewHolder.textUcValue.setText(d.getTextUcVaule());
			viewHolder.textstateValue.setText(d.getTextswitchStatus());
			
			viewHolder.textbatteryVoltage.setText(d.getBatteryVoltageVaule());
			viewHolder.texttemperature.setText(d.getTemperatureVaule());
			viewHolder.textsignalStrength.setText(d.getSignalQualityVaule());
			
		} else if (logo.equals("B30")||logo.equals("B20")){
			// Only this branch binds Ua and Ub. In every other branch those holder fields stay
			// null and are never read.
			Log.d(TAG, "getView B30/B20");
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_load_list, null);

				viewHolder.textID = (TextView) convertView.findViewById(R.id.textID);
				viewHolder.textTime = (TextView) convertView.findViewById(R.id.textTime);
				viewHolder.textIaValue = (TextView) convertView.findViewById(R.id.textIaValue);
				viewHolder.textIbValue = (TextView) convertView.findViewById(R.id.textIbValue);
				viewHolder.textIcValue = (TextView) convertView.findViewById(R.id.textIcValue);
				viewHolder.textUaValue = (TextView) convertView.findViewById(R.id.textUaValue);
				viewHolder.textUbValue = (TextView) convertView.findViewById(R.id.textUbValue);
				viewHolder.textUcValue = (TextView) convertView.findViewById(R.id.textUcValue);
				viewHolder.textstateValue = (TextView) convertView.findViewById(R.id.textStateValue);
				
				viewHolder.textbatteryVoltage = (TextView) convertView.findViewById(R.id.textbatteryVoltageValue);
				viewHolder.texttemperature = (TextView) convertView.findViewById(R.id.texttemperatureValue);
				viewHolder.textsignalStrength = (TextView) convertView.findViewById(R.id.textsignalStrengthValue);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.textID.setText(String.valueOf(d.getID()));
			viewHolder.textTime.setText(Utils.timeStampToDate(d.getDatatime()));
			viewHolder.textIaValue.setText(d.getTextIaVaule());
			viewHolder.textIbValue.setText(d.getTextIbVaule());
			viewHolder.textIcValue.setText(d.getTextIcVaule());
			viewHolder.textUaValue.setText(d.getTextUaVaule());
			viewHolder.textUbValue.setText(d.getTextUbVaule());
			viewHolder.textUcValue.setText(d.getTextUcVaule());
			viewHolder.textstateValue.setText(d.getTextswitchStatus());
			
			viewHolder.textbatteryVoltage.setText(d.getBatteryVoltageVaule());
			viewHolder.texttemperature.setText(d.getTemperatureVaule());
			viewHolder.textsignalStrength.setText(d.getSignalQualityVaule());
			
		} else if (logo.equals("620")){
			// The 620 layout has no battery, temperature or signal cells, so those holder fields
			// stay null and are not set below.
			Log.d(TAG, "getView 620");
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_load_list6, null);

				viewHolder.textID = (TextView) convertView.findViewById(R.id.textID);
				viewHolder.textTime = (TextView) convertView.findViewById(R.id.textTime);
				viewHolder.textIaValue = (TextView) convertView.findViewById(R.id.textIaValue);
				viewHolder.textIbValue = (TextView) convertView.findViewById(R.id.textIbValue);
				viewHolder.textIcValue = (TextView) convertView.findViewById(R.id.textIcValue);
				viewHolder.textUcValue = (TextView) convertView.findViewById(R.id.textUcValue);
				viewHolder.textstateValue = (TextView) convertView.findViewById(R.id.textStateValue);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.textID.setText(String.valueOf(d.getID()));
			viewHolder.textTime.setText(Utils.timeStampToDate(d.getDatatime()));
			viewHolder.textIaValue.setText(d.getTextIaVaule());
			viewHolder.textIbValue.setText(d.getTextIbVaule());
			viewHolder.textIcValue.setText(d.getTextIcVaule());
			viewHolder.textUcValue.setText(d.getTextUcVaule());
			viewHolder.textstateValue.setText(d.getTextswitchStatus());
			
			
		} else if (logo.equals("120")||logo.equals("220")||logo.equals("特频源")){
			// This layout has no state cell either, so only ID, time, Ia, Ib, Ic and Uc are looked
			// up and bound.
			Log.d(TAG, "getView 120/220/特频源");
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_load_list1, null);

				viewHolder.textID = (TextView) convertView.findViewById(R.id.textID);
				viewHolder.textTime = (TextView) convertView.findViewById(R.id.textTime);
				viewHolder.textIaValue = (TextView) convertView.findViewById(R.id.textIaValue);
				viewHolder.textIbValue = (TextView) convertView.findViewById(R.id.textIbValue);
				viewHolder.textIcValue = (TextView) convertView.findViewById(R.id.textIcValue);
				viewHolder.textUcValue = (TextView) convertView.findViewById(R.id.textUcValue);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.textID.setText(String.valueOf(d.getID()));
			viewHolder.textTime.setText(Utils.timeStampToDate(d.getDatatime()));
			viewHolder.textIaValue.setText(d.getTextIaVaule());
			viewHolder.textIbValue.setText(d.getTextIbVaule());
			viewHolder.textIcValue.setText(d.getTextIcVaule());
			viewHolder.textUcValue.setText(d.getTextUcVaule());
			
			
		}  else if (logo.equals("")){
			// An empty code has no row layout: the row stays blank.
			return new View(inflater.getContext());
		} else {
			// Any non-empty code not matched above lands here. For example, a code such as A22
			// gets item_load_list_other.
			Log.d(TAG, "getView other");
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_load_list_other, null);

				viewHolder.textID = (TextView) convertView.findViewById(R.id.textID);
				viewHolder.textTime = (TextView) convertView.findViewById(R.id.textTime);
				viewHolder.textIaValue = (TextView) convertView.findViewById(R.id.textIaValue);
				viewHolder.textIbValue = (TextView) convertView.findViewById(R.id.textIbValue);
				viewHolder.textIcValue = (TextView) convertView.findViewById(R.id.textIcValue);
				viewHolder.textUcValue = (TextView) convertView.findViewById(R.id.textUcValue);
				viewHolder.textstateValue = (TextView) convertView.findViewById(R.id.textStateValue);
				
				// This layout names the battery, temperature and signal cells with other ids, but
				// they fill the same holder fields as the first two branches.
				viewHolder.textbatteryVoltage = (TextView) convertView.findViewById(R.id.text_battery);
				viewHolder.texttemperature = (TextView) convertView.findViewById(R.id.text_temper);
				viewHolder.textsignalStrength = (TextView) convertView.findViewById(R.id.text_signal);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.textID.setText(String.valueOf(d.getID()));
			viewHolder.textTime.setText(Utils.timeStampToDate(d.getDatatime()));
			viewHolder.textIaValue.setText(d.getTextIaVaule());
			viewHolder.textIbValue.setText(d.getTextIbVaule());
			viewHolder.textIcValue.setText(d.getTextIcVaule());
			viewHolder.textUcValue.setText(d.getTextUcVaule());
			viewHolder.textstateValue.setText(d.getTextswitchStatus());
			
			viewHolder.textbatteryVoltage.setText(d.getBatteryVoltageVaule());
			viewHolder.texttemperature.setText(d.getTemperatureVaule());
			viewHolder.textsignalStrength.setText(d.getSignalQualityVaule());
			
		}
		
		// In every branch except the empty-code one, this is the inflated or recycled row that was
		// just bound.
		return convertView;

	}

	/**
	 * One holder type serves all the layouts. Each branch fills only the fields its layout has and
	 * reads only those, so fields that another branch uses stay null.
	 */
	public static class ViewHolder {
		public TextView textID;
		public TextView textTime;
		public TextView textIaValue;
		public TextView textIbValue;
		public TextView textIcValue;
		public TextView textUaValue;
		public TextView textUbValue;
		public TextView textUcValue;
		public TextView textstateValue;
		public TextView textbatteryVoltage;
		public TextView texttemperature;
		public TextView textsignalStrength;
	}
}
