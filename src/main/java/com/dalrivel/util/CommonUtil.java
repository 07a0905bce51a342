/*
 * Reads ANDROID_ID from the system settings for use as a device identifier.
 */
package com.dalrivel.util;

import android.content.Context;
import android.provider.Settings;

public class CommonUtil {

	/** The phone's unique id (ANDROID_ID), or "" when it cannot be obtained. */
	public static String getDeviceId(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// A null id and any exception, such as one from a null context, both come back as "",
			// so callers never get null.
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}
}
