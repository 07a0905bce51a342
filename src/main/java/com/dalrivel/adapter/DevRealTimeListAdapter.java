/*
 * Binds a list of DeviceLoad records to rows of the dev_realtime_item layout, one row per record,
 * with three text cells filled from the Ia, Ib and Ic text values. getView inflates a row only
 * when the list view offers no recycled view. It caches the three TextViews in a ViewHolder stored
 * as the row's tag, so later binds skip the findViewById lookups. Text colour depends on the
 * record's flag and the row position.
 */
package com.dalrivel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrivel.model.DeviceLoad;
import com.dalrivel.xhdlsm.R;

import java.util.List;

public class DevRealTimeListAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, not copied. A null list reports zero rows through
	 * getCount, so getView is never reached for it.
	 */
	private List<DeviceLoad> list;
	private LayoutInflater inflater;
	public DevRealTimeListAdapter(Context context,List<DeviceLoad> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check here; the list view only asks for positions below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceLoad d = (DeviceLoad) getItem(position);
		ViewHolder viewHolder = null;

		// A recycled row was always inflated by this method, so its tag always holds a ViewHolder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dev_realtime_item, null);

			viewHolder.textID = (TextView) convertView.findViewById(R.id.textID);
			viewHolder.textName = (TextView) convertView.findViewById(R.id.textName);
			viewHolder.textValue = (TextView) convertView.findViewById(R.id.textValue);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// When the data-source flag is set, the second row gets coloured text
		if (d.getDatalogo()==1&&position==1) {
			// Both conditions must hold. With three rows whose flags are all 1, only row 1 is
			// coloured, and rows 0 and 2 take the else branch.
			viewHolder.textID.setText(d.getTextIaVaule());
			viewHolder.textID.setTextColor(Color.parseColor("#ECCE07"));
			
			viewHolder.textName.setText(d.getTextIbVaule());
			viewHolder.textName.setTextColor(Color.parseColor("#259B24"));
			
			viewHolder.textValue.setText(d.getTextIcVaule());
			viewHolder.textValue.setTextColor(Color.parseColor("#C60108"));
			
		}else {
			// A recycled row may carry the second row's colours: back to the layout's text colour.
			viewHolder.textID.setText(d.getTextIaVaule());
			viewHolder.textID.setTextColor(Color.parseColor("#FF212121"));
			viewHolder.textName.setText(d.getTextIbVaule());
			viewHolder.textName.setTextColor(Color.parseColor("#FF212121"));
			viewHolder.textValue.setText(d.getTextIcVaule());
			viewHolder.textValue.setTextColor(Color.parseColor("#FF212121"));
		}
		

		return convertView;

	}

	public static class ViewHolder {
		public TextView textID;
		public TextView textName;
		public TextView textValue;
	
	}

}
