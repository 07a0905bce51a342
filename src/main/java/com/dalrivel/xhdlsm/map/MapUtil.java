/*
 * Shows a two-button MyDialog with the target coordinates. Choosing to navigate builds a geo: Uri
 * and starts whichever installed app handles it, or shows a toast when no app does.
 */
package com.dalrivel.xhdlsm.map;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.inter.DialogListener;

/**
 * Offers route navigation to a point in another app (geo: Uri).
 */
public class MapUtil {
	private Context context;

	public MapUtil(Context context) {
		this.context = context;
	}

	/** lat/lng as the device reports them (WGS-84, as a geo: Uri takes them). */
	public void showMapDialog(final double lat, final double lng) {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle("路线导航").setMessage("是否导航到该位置?\n" + lat + ", " + lng);
		builder.setPositiveButton("导航", new DialogListener() {
			@Override
			public void onClick(DialogInterface dialog, String inputText) {
				dialog.dismiss();
				// The coordinates go in as Java double text, so 30.5 and 114.25 give
				// "geo:30.5,114.25?q=30.5,114.25".
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng));
				// resolveActivity returns null when no installed app handles the Uri; calling
				// startActivity then would throw ActivityNotFoundException.
				if (intent.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(intent);
				} else {
					PublicFunction.getToast(context, "未找到可用的地图应用");
				}
			}
		});
		builder.setNegativeButton("取消", new DialogListener() {
			@Override
			public void onClick(DialogInterface dialog, String inputText) {
				// Cancel only closes the dialog; no Intent is built.
				dialog.dismiss();
			}
		});
		builder.create2().show();
	}
}
