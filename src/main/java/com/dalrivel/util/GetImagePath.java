/*
 * Maps an image Uri returned by a picker to a file-system path, choosing the method by the Uri's
 * scheme.
 */
package com.dalrivel.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class GetImagePath {

	/** File path of a picked image: the MediaStore DATA column of a content Uri, or a file Uri's path; null if unknown. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already carries the path, so no query is needed.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = null;
			try {
				String[] projection = {MediaStore.Images.Media.DATA};
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				// An empty result, a provider without the DATA column and any query error all end
				// in null.
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index >= 0) {
						return cursor.getString(index);
					}
				}
			} catch (Exception e) {
				return null;
			} finally {
				// The cursor is closed on every path, including the return from inside the try.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// Other schemes, and a Uri with no scheme, give null.
		return null;
	}
}
