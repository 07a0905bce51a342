/*
 * Base ListView adapter for lists whose rows are one line of text. Subclasses only supply nameOf.
 * getView inflates item_fg_name_row, or reuses a recycled row, and writes that name into
 * tv_name_row.
 */
package com.dalrivel.xhdlsm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrivel.xhdlsm.R;

import java.util.List;

/**
 * Lists rows by the name nameOf gives. Taps go to the ListView's OnItemClickListener.
 */
abstract class NameListAdapter<T> extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports 0 and the list shows empty.
	 */
	private List<T> listData;
	private LayoutInflater layoutInflater;

	NameListAdapter(List<T> listData, Context context) {
		this.listData = listData;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Text for one row; it is called on every bind, so a recycled row always shows its new item's
	 * name.
	 */
	abstract String nameOf(T row);

	/**
	 * Does not notify the list view; the caller must call notifyDataSetChanged.
	 */
	public void setListData(List<T> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not check for a null list; only positions below getCount are
		// valid.
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_fg_name_row, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name_row);
		tvName.setText(nameOf(listData.get(position)));
		return convertView;
	}
}
