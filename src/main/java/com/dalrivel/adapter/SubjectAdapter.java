/*
 * Feeds a ListView with questionnaire rows from a fixed list of SubjectItem objects, and keeps one
 * checked flag per item id in a map that the adapter owns and its callers change. getView inflates
 * a row once and caches its views in a ViewHolder stored as the view's tag. On every bind it
 * redraws the heading, the texts and the one visible choice control from the item and the map, so
 * a changed flag shows only when its row is bound again.
 */
package com.dalrivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrivel.model.SubjectItem;
import com.dalrivel.xhdlsm.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Question rows: a subject heading on the row whose subject name is not empty, then the item with
 * a radio button (single choice) or a check box (multi choice). The checked state of every item
 * id is kept in getSubjectItemMap (false at start) and drawn from it; the callers change it on
 * row taps, reading the row's ViewHolder from its tag.
 */
public class SubjectAdapter extends BaseAdapter {
	private List<SubjectItem> list;
	private LayoutInflater inflater;
	/**
	 * Keyed by item id rather than position, so items that share an id share one flag.
	 */
	private Map<String, Boolean> subjectItemMap = new HashMap<String, Boolean>();

	public SubjectAdapter(List<SubjectItem> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Seeds every id with false. getView unboxes the value for each row's id, so the list must
		// not gain items after construction.
		for (SubjectItem item : list) {
			subjectItemMap.put(item.getItemId(), false);
		}
	}

	public Map<String, Boolean> getSubjectItemMap() {
		return subjectItemMap;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	/**
	 * Lets a recycled row skip the findViewById lookups. The id and multi-choice TextViews carry
	 * the item's values, so a tap handler can read them back from the tag.
	 */
	public static class ViewHolder {
		public TextView tvSubjectName;
		public TextView tvSubjectItemName;
		public TextView tvIsMultiChoice;
		public CheckBox cbSubjectItem;
		public RadioButton rbSubjectItem;
		public TextView tvSubjectId;
		public TextView tvSubjectItemId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row. The row is inflated with attachToRoot
		// false because the ListView adds the row itself.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_subject, parent, false);
			holder = new ViewHolder();
			holder.tvSubjectName = (TextView) convertView.findViewById(R.id.tv_subject_name);
			holder.tvSubjectItemName = (TextView) convertView.findViewById(R.id.tv_subject_item_name);
			holder.tvIsMultiChoice = (TextView) convertView.findViewById(R.id.tv_is_multi_choice);
			holder.cbSubjectItem = (CheckBox) convertView.findViewById(R.id.cb_subject_item);
			holder.rbSubjectItem = (RadioButton) convertView.findViewById(R.id.rb_subject_item);
			holder.tvSubjectId = (TextView) convertView.findViewById(R.id.tv_subject_id);
			holder.tvSubjectItemId = (TextView) convertView.findViewById(R.id.tv_subject_item_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SubjectItem item = list.get(position);
		String subjectName = item.getSubjectName();
		// Visibility is set in both branches because a recycled row may still show an earlier
		// heading; e.g. an item with subjectName "" must hide the heading that a first item left
		// visible.
		if (subjectName == null || subjectName.length() == 0) {
			holder.tvSubjectName.setVisibility(View.GONE);
		} else {
			holder.tvSubjectName.setVisibility(View.VISIBLE);
			holder.tvSubjectName.setText(subjectName);
		}
		holder.tvSubjectItemName.setText(item.getItemName());
		holder.tvSubjectId.setText(item.getSubjectId());
		holder.tvSubjectItemId.setText(item.getItemId());
		boolean multi = item.isMultiChoice();
		// Stored as "true" or "false" text so a handler can read the mode from the row.
		holder.tvIsMultiChoice.setText(String.valueOf(multi));
		boolean isChecked = subjectItemMap.get(item.getItemId());
		// Both controls are set every time because the recycled row may have shown the other kind.
		if (multi) {
			holder.cbSubjectItem.setVisibility(View.VISIBLE);
			holder.rbSubjectItem.setVisibility(View.GONE);
			holder.cbSubjectItem.setChecked(isChecked);
		} else {
			holder.rbSubjectItem.setVisibility(View.VISIBLE);
			holder.cbSubjectItem.setVisibility(View.GONE);
			holder.rbSubjectItem.setChecked(isChecked);
		}
		return convertView;
	}
}
