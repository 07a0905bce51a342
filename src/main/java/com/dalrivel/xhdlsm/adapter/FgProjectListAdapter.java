package com.dalrivel.xhdlsm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.model.ProjectDevice;

import java.util.List;

/**
 * Lists projects by name. Taps go to the ListView's OnItemClickListener.
 */
public class FgProjectListAdapter extends BaseAdapter {
	private List<ProjectDevice> listData;
	private LayoutInflater layoutInflater;

	public FgProjectListAdapter(List<ProjectDevice> listData, Context context) {
		this.listData = listData;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Does not notify the list view; the caller must call notifyDataSetChanged.
	 */
	public void setListData(List<ProjectDevice> listData) {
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
		tvName.setText(listData.get(position).getProjectName());
		return convertView;
	}
}
