/*
 * ListView adapter for faults. getView inflates item_fault_list once per recycled row view and
 * caches its views and two click listeners in a ViewHolder. On every bind it stores the row's
 * position in the holder and fills the texts. When clicked, the listeners read that position, so
 * each opens the screen for the fault now in the row and passes its fields as Intent extras.
 */
package com.dalrivel.xhdlsm.fault;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrivel.model.Fault;
import com.dalrivel.xhdlsm.R;

import java.util.List;

/**
 * The fault rows of the fault tab: line, time, type, description. A tap on a row opens the fault
 * detail (FaultLineMsgActivity); its "评价" button opens the assessment (FaultAssessmentActivity).
 */
public class FaultListAdapter<T extends Fault> extends BaseAdapter {
	private Context context;
	/**
	 * May be null for an empty list; only the reference is held, so the caller's changes show
	 * after a notify.
	 */
	private List<T> listData;
	private LayoutInflater layoutInflater;

	public FaultListAdapter(Context context, List<T> listData) {
		this.context = context;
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

	static class ViewHolder {
		TextView tvLine;
		TextView tvTime;
		TextView tvType;
		TextView tvDesc;
		TextView tvAssess;
		// row currently bound to this recycled view
		int position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_fault_list, parent, false);
			holder = new ViewHolder();
			holder.tvLine = (TextView) convertView.findViewById(R.id.tv_fault_line);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_fault_time);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_fault_type);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_fault_desc);
			holder.tvAssess = (TextView) convertView.findViewById(R.id.tv_fault_assess);
			// Listeners are created once per row view, not once per bind, and find their fault
			// through holder.position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the list at click time using the position from the last bind, so the
					// list must still match the rows on screen.
					Fault fault = listData.get(holder.position);
					Intent intent = new Intent(context, FaultLineMsgActivity.class);
					intent.putExtra("svgname", fault.getSvgName());
					intent.putExtra("title", fault.getLineName());
					intent.putExtra("faultId", fault.getFaultID());
					intent.putExtra("deviceId", fault.getDeviceCode());
					context.startActivity(intent);
				}
			});
			holder.tvAssess.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same lookup as the row click; the button has its own listener, so a tap on
					// it opens only the assessment.
					Fault fault = listData.get(holder.position);
					// The assessment screen reads "faultID", the detail screen "faultId".
					Intent intent = new Intent(context, FaultAssessmentActivity.class);
					intent.putExtra("faultID", fault.getFaultID());
					context.startActivity(intent);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Must be set on every bind, because this view is reused for other positions and its
		// listeners read this field.
		holder.position = position;
		Fault fault = listData.get(position);
		holder.tvLine.setText(fault.getLineName());
		holder.tvTime.setText(fault.getFaultData());
		holder.tvType.setText(fault.getFaultType());
		holder.tvDesc.setText(fault.getFaultDescribe());
		return convertView;
	}
}
