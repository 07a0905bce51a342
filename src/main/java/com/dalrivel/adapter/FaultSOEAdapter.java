/*
 * Lists SOE event records, one row of the item_faultsoe_list layout per record, with five text
 * cells: time, pole, data, type and phase. A row is inflated only when no recycled view is
 * offered, and its TextViews are kept in a ViewHolder set as the row's tag. Each bind then
 * rewrites the text and size of every cell.
 */
package com.dalrivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrivel.model.SOE;
import com.dalrivel.xhdlsm.R;

import java.util.List;

public class FaultSOEAdapter<S> extends BaseAdapter {
	/**
	 * The caller's list, used as is. When it is null, getCount reports zero, so getView is not
	 * reached.
	 */
	private List<SOE> list;
	private LayoutInflater inflater;

	public FaultSOEAdapter(Context context, List<SOE> list) {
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
		// getItem returns Object, so the cast relies on the list holding SOE entries.
		SOE s = (SOE) getItem(position);
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_faultsoe_list, null);

			viewHolder.textTime = (TextView) convertView.findViewById(R.id.textTime);
			viewHolder.textPlacName = (TextView) convertView.findViewById(R.id.textPlacName);
			viewHolder.textSignal = (TextView) convertView.findViewById(R.id.textSignal);
			viewHolder.textValueType = (TextView) convertView.findViewById(R.id.textValueType);
			viewHolder.textValuefaultPhase = (TextView) convertView.findViewById(R.id.textValuefaultPhase);
			

			convertView.setTag(viewHolder);

		} else {
			// Every recycled row was inflated by this adapter, so its tag is a ViewHolder with all
			// five cells filled.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.textTime.setText(String.valueOf(s.getSOETime()));
		// Each cell's size is set to 13 in the TextView default unit, scaled pixels, on every
		// bind. This overrides whatever size the layout gives that cell.
		viewHolder.textTime.setTextSize(13);
		viewHolder.textPlacName.setText(s.getPole());
		viewHolder.textPlacName.setTextSize(13);
		viewHolder.textSignal.setText(s.getSOEData());
		viewHolder.textSignal.setTextSize(13);
		viewHolder.textValueType.setText(s.getSOEType());
		viewHolder.textValueType.setTextSize(13);
		viewHolder.textValuefaultPhase.setText(s.getSOEPhase());
		viewHolder.textValuefaultPhase.setTextSize(13);
		

		return convertView;

	}

	public static class ViewHolder {
		public TextView textTime;
		public TextView textPlacName;
		public TextView textSignal;
		public TextView textValueType;
		public TextView textValuefaultPhase;
		

	}
}
