/*
 * Shows a list of DeviceAttribute name/value pairs as rows of the faultlinedev_lonvalue_item
 * layout, two text cells per row. A row is inflated only when none is offered for reuse, and its
 * two TextViews are cached in a ViewHolder kept as the view's tag.
 */
package com.dalrivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrivel.model.DeviceAttribute;
import com.dalrivel.xhdlsm.R;

import java.util.List;

public class FalutMsgDevLonvalueListAdapter extends BaseAdapter {

	/**
	 * Held by reference. When it is null, getCount reports zero rows.
	 */
	private List<DeviceAttribute> list;
	private LayoutInflater inflater;
	public FalutMsgDevLonvalueListAdapter(Context context,List<DeviceAttribute> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem returns Object, so this cast relies on the list holding only DeviceAttribute
		// entries.
		DeviceAttribute d = (DeviceAttribute) getItem(position);
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.faultlinedev_lonvalue_item, null);

			viewHolder.textName = (TextView) convertView.findViewById(R.id.textName);
			viewHolder.textValue = (TextView) convertView.findViewById(R.id.textValue);
			
			convertView.setTag(viewHolder);

		} else {
			// Reused rows come only from this adapter's own inflation, so the tag is always a
			// ViewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Both cells are set on every bind, so a recycled row never keeps the previous item's
		// text.
		viewHolder.textName.setText(d.getTextName());
		viewHolder.textValue.setText(d.getTextValue());
		

		return convertView;

	}

	public static class ViewHolder {
		public TextView textName;
		public TextView textValue;
	}

}
