/*
 * Adapts ProjectDevice rows for a ListView by giving NameListAdapter the project name as each
 * row's text.
 */
package com.dalrivel.xhdlsm.adapter;

import android.content.Context;

import com.dalrivel.xhdlsm.model.ProjectDevice;

import java.util.List;

/**
 * Lists projects by name. Taps go to the ListView's OnItemClickListener.
 */
public class FgProjectListAdapter extends NameListAdapter<ProjectDevice> {

	public FgProjectListAdapter(List<ProjectDevice> listData, Context context) {
		super(listData, context);
	}

	@Override
	String nameOf(ProjectDevice row) {
		// Called from NameListAdapter.getView every time a row is bound.
		return row.getProjectName();
	}
}
