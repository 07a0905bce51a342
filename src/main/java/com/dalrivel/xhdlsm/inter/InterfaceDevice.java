/*
 * Callback pair: onItemClick receives the tapped row's position, and returnFrontPage takes no
 * data.
 */
package com.dalrivel.xhdlsm.inter;

/** Row tap and "back" from the station, line and device list fragments. */
public interface InterfaceDevice {
	void onItemClick(int position);

	void returnFrontPage();
}
