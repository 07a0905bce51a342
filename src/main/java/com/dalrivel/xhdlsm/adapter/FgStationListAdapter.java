package com.dalrivel.xhdlsm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.model.Station;

import java.util.List;

/**
 * Lists stations by name. Taps go to the ListView's OnItemClickListener.
 */
public class FgStationListAdapter extends BaseAdapter {
	private List<Station> listData;
	private LayoutInflater layoutInflater;

	public FgStationListAdapter(List<Station> listData, Activity activity) {
		this.listData = listData;
		layoutInflater = LayoutInflater.from(activity);
	}

	/**
	 * Does not notify the list view; the caller must call notifyDataSetChanged.
	 */
	public void setListData(List<Station> listData) {
		this.listData = listData;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_fg_name_row, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name_row);
		tvName.setText(listData.get(position).getStationName());
		return convertView;
	}
}
