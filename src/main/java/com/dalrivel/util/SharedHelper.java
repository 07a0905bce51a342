/*
 * Stores strings in one private preferences file named by NAME, opened afresh on every call. The
 * context must stay usable for as long as the helper is.
 */
package com.dalrivel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and saves strings in the app's SharedPreferences.
 */
public class SharedHelper {
	private static final String NAME = "xhdlsm";
	private Context context;

	public SharedHelper(Context context) {
		this.context = context;
	}

	/** The saved value, or "" for a key never saved. */
	public String readPS(String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		String value = sp.getString(key, "");
		return value == null ? "" : value;
	}

	public void savePS(String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// apply updates the in-memory copy at once and writes to disk later, so a readPS straight
		// afterwards sees the new value. Saving null removes the key, which then reads back as "".
		sp.edit().putString(key, value).apply();
	}
}
