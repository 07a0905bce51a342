/*
 * MapUtil passes implementations to MyDialog.Builder's button setters and dismisses the dialog in
 * each one.
 */
package com.dalrivel.xhdlsm.inter;

import android.content.DialogInterface;

/** A MyDialog button callback: the dialog and the text entered in it ("" or null when it has none). */
public interface DialogListener {
	void onClick(DialogInterface dialog, String inputText);
}
