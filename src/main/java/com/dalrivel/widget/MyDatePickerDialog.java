/*
 * DatePickerDialog subclass that adds nothing; the constructor passes the context, listener and
 * starting date straight through.
 */
package com.dalrivel.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date picker dialog of the query screens: a DatePickerDialog opened on the given date.
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int month,
			int dayOfMonth) {
		// month counts from 0, as in DatePickerDialog, so 0 opens on January.
		super(context, listener, year, month, dayOfMonth);
	}
}
