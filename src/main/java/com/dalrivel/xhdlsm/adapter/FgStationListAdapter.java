/*
 * Adapts Station rows for a ListView by giving NameListAdapter the station name as each row's
 * text.
 */
package com.dalrivel.xhdlsm.adapter;

import android.app.Activity;

import com.dalrivel.xhdlsm.model.Station;

import java.util.List;

/**
 * Lists stations by name. Taps go to the ListView's OnItemClickListener.
 */
public class FgStationListAdapter extends NameListAdapter<Station> {

	/**
	 * Takes an Activity, but the base class only uses it as a Context for its inflater.
	 */
	public FgStationListAdapter(List<Station> listData, Activity activity) {
		super(listData, activity);
	}

	@Override
	String nameOf(Station row) {
		return row.getStationName();
	}
}
