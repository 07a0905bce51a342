/*
 * One-method callback; implementations must handle a null bitmap when loading fails.
 */
package com.dalrivel.xhdlsm.inter;

import android.graphics.Bitmap;

/** Receives a loaded picture (null when loading failed). */
public interface InterfacePhoto {
	void setPhoto(Bitmap bitmap);
}
