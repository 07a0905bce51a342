/*
 * Lists DeviceAttribute records as rows of the item_lonvalue_list layout, with ID, name and value
 * cells. A row is inflated only when none is offered for reuse. The three TextViews are cached in
 * a ViewHolder held as the row's tag, and each bind rewrites all three.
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

public class LonvalueListAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference. A null list gives zero rows, because getCount guards
	 * it.
	 */
	private List<DeviceAttribute> list;
	private LayoutInflater inflater;

	public LonvalueListAdapter(Context context,List<DeviceAttribute> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
		
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check; only positions below getCount are requested.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the attribute's own ID shown in the first cell.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceAttribute d = (DeviceAttribute) getItem(position);
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_lonvalue_list, null);

			viewHolder.textID = (TextView) convertView.findViewById(R.id.textID);
			viewHolder.textName = (TextView) convertView.findViewById(R.id.textName);
			viewHolder.textValue = (TextView) convertView.findViewById(R.id.textValue);

			convertView.setTag(viewHolder);

		} else {
			// Reused rows were inflated by this adapter, so the tag is always this ViewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// String.valueOf keeps a numeric ID from being read as a string-resource id by
		// TextView.setText(int).
		viewHolder.textID.setText(String.valueOf(d.getID()));
		viewHolder.textName.setText(d.getTextName());
		viewHolder.textValue.setText(d.getTextValue());

		return convertView;

	}

	public static class ViewHolder {
		public TextView textID;
		public TextView textName;
		public TextView textValue;
	}
}
