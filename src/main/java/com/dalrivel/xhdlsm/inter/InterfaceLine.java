/*
 * One-method callback; the listener receives the whole device list in a single call.
 */
package com.dalrivel.xhdlsm.inter;

import com.dalrivel.xhdlsm.model.DeviceInfo;

import java.util.List;

/** Hands the devices of a line to the listener. */
public interface InterfaceLine {
	void setDeviceList(List<DeviceInfo> deviceList);
}
