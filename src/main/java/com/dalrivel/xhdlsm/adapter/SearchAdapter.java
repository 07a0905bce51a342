/*
 * Filterable adapter for autocomplete. allItems keeps the full list. The Filter builds a fresh
 * list of matches off the main thread, and publishResults swaps that list into shown, which
 * getCount, getItem and getView read.
 */
package com.dalrivel.xhdlsm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Suggestions for an AutoCompleteTextView: the items whose text contains the typed text,
 * ignoring case; empty text gives every item. maxMatch limits the count (-1: no limit). The
 * row layout's root is a TextView, as for ArrayAdapter.
 */
public class SearchAdapter<T> extends BaseAdapter implements Filterable {
	/**
	 * Copied from the array once, so later changes to the caller's array are not seen.
	 */
	private final List<T> allItems;
	/**
	 * Starts as allItems itself, so before any filtering every item is shown.
	 */
	private List<T> shown;
	private final int resource;
	private final int maxMatch;
	private final LayoutInflater inflater;
	private Filter filter;

	public SearchAdapter(Context context, int resource, T[] objects, int maxMatch) {
		this.allItems = new ArrayList<T>(Arrays.asList(objects));
		this.shown = allItems;
		this.resource = resource;
		this.maxMatch = maxMatch;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public T getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		((TextView) convertView).setText(String.valueOf(shown.get(position)));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					List<T> matches = new ArrayList<T>();
					String key = prefix == null ? "" : prefix.toString().toLowerCase();
					for (T item : allItems) {
						// Checked before each item, so a maxMatch of 3 stops after three matches;
						// 0 or any negative value means no limit.
						if (maxMatch > 0 && matches.size() >= maxMatch) {
							break;
						}
						// Matches a substring anywhere, not only a prefix: the key "ab" matches
						// both "Cab" and "ABC".
						if (String.valueOf(item).toLowerCase().contains(key)) {
							matches.add(item);
						}
					}
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// The field is replaced rather than filled, so filtering never changes
					// allItems.
					shown = (List<T>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return filter;
	}
}
