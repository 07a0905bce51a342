package com.dalrivel.xhdlsm.device;

import com.dalrivel.model.DeviceLoad;
import com.dalrivel.xhdlsm.setvalue.model.DeviceModel;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data shared between screens.
 */
public class DeviceUtil {
	// project-tree data ("data" of /xhdlE/api/project-tree); null until loaded
	public static JSONArray subLineArray;
	// line tree ("data" of /xhdlE/api/getLineTree)
	public static JSONArray subLineArray2 = new JSONArray();
	// fixed values of the devices of a line, filled by the line setting screen; null until then
	public static JSONArray devFVDataAarray;
	// devices by factory number
	public static Map<String, DeviceModel> deviceMap = new HashMap<String, DeviceModel>();
	// load rows of the day being shown
	public static List<DeviceLoad> deviceLoadList = new ArrayList<DeviceLoad>();
	// latest real-time load row
	public static DeviceLoad devicereadtimeLoad;
	// day of the load query, "yyyy-MM-dd"
	public static String timeStr = "";
	// codes of devices whose fixed values were written
	public static List<String> devFvList = new ArrayList<String>();
}
