/*
 * Shared static values: the SMS_TEST int and string keys naming tree node types.
 */
package com.dalrivel.util;

public class PublicData{
	
	public static int SMS_TEST=0;

	/**
	 * 树节点 类型
	 */
	public static String  KEY_ROOT= "root",KEY_PROJECT = "project",KEY_LINE = "line",
			KEY_DEVICE = "device",KEY_STATION= "station";

}
