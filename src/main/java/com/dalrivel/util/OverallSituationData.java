/*
 * Holds the app's process-wide state as public static fields that screens read and overwrite
 * directly: server base addresses, login and user details, device and role flags, SMS timing
 * values and numeric range limits. The request header builders copy AppVersion, AndroidVersion,
 * deviceIdentifier and phoneNumber at call time, so those fields must be filled before a header is
 * built. The remaining helpers check connectivity, show centered toasts and a one-button dialog,
 * and build the fixed answer lists for the assessment and feedback forms. Nothing here is
 * synchronized.
 */
package com.dalrivel.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.dalrivel.model.DeviceLoad;
import com.dalrivel.model.SubjectItem;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.inter.DialogListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OverallSituationData {

	public static String deviceID;
	// 屏幕宽度
	public static int width;
	// 屏幕高度
	public static int height;
	public static DeviceLoad deviceNode;

	/**
	 * The JVM system property xhdlsm.server overrides the base; without it the formal server base
	 * is used. It is read once at class initialization, and MonitoringSrever and SVGSrever are
	 * built from it then, so reassigning this field later does not change them.
	 */
	public static String BaseSreverWhich = System.getProperty("xhdlsm.server", OverallSituationData.BaseSreverFormal);

	public static final String BaseSreverFormal = "http://203.0.113.10:8010/";
	public static final String BaseSreverTest = "http://203.0.113.20:8090/";
	public static final String BaseSreverSSD = "http://203.0.113.30:8210/";

	// 监测服务地址
	public static String MonitoringSrever = BaseSreverWhich
			+ "XHMonitoringServer";
	// 监测服务地址
	public static String SVGSrever = BaseSreverWhich;
	// 手机登录用户名
	public static String UserName = "";
	// 手机登录用户密码
	public static String UserPW = "";

	public static String dgDeviceState;
	public static String dgDevicePlce;
	public static String userONOFFPW;

	/**
	 * Device type codes 0 through 3, fixed so callers can compare or switch on them.
	 */
	public final static int DEVICE_ONE = 0, DEVICE_TWO = 1, DEVICE_THREE = 2,
			DEVICE_XH = 3;
	// SMS_TIME
	public static int SMS_TIME_REMAINING = 60;
	public static final int SMS_TIME = 60;

	public static int PhotoCount = -1;
	public static String PhotoPathUrl = "";
	public static String ProjectDesc = "";
	public static String realName;
	public static String projectUserNamePhone;
	public static String projectUserName;
	public static String realNameStr;
	public static String phoneNumber = "";
	public static String AORIDArray = "";
	/**
	 * These boxed Boolean flags start as false, so unboxing them cannot throw unless null is later
	 * assigned.
	 */
	public static Boolean Linestation = false;
	public static Boolean DGStation = false;
	public static Boolean highFaultLine = false;
	public static String lgoinTime = "";
	public static Boolean UserLoginState = false;
	public static String tasRegisteredMAC = "";
	public static Boolean isFAThreshold = false;
	public static Boolean isTeleCtrl = false;
	public static Boolean macAddressDiff = false;
	public static Boolean isTasAdminRole = false;
	public static int appRegistered = -1;
	public static String userAor = "";
	public static int FAThreshold = 0;
	public static int teleCtrl = 0;
	public static boolean faultCK = false;
	public static boolean soeCK = false;
	public static String AppVersion = "7.2";
	public static String AndroidVersion = "4.1";
	public static String deviceIdentifier = "android812345678123456781234567812345678123456781234567812345678";
	public static String macAddressStr = "";
	public static List<String> subscriptionDeviceList = new ArrayList<String>();

	public static final double SUDUO_MIN = 250.0,

	SUDUO_MAX = 1600.0, LX_MIN = 2.0, LX_MAX = 10.0, GUOLIU_MIN = 50.0,
			GUOLIU_MAX = 700.0, const104ValueMin = 0.5,
			const104ValueMax = 50.0, constOtherValueMin = 50.0,
			constOtherValueMax = 6000.0, const1AValueMinZero = 0.001f,
			const1AValueMaxZero = 0.6f, const104ValueMinZero = 0.05f,
			const104ValueMaxZero = 0.6f, constOtherValueMinZero = 2.0,
			constOtherValueMaxZero = 50.0;
	// 常量
	public static final String LX = "lx", GL1 = "gl1", GL2 = "gl2", GL3 = "gl3",
			YS1 = "ys1", YS2 = "ys2", YS3 = "ys3";
	// 发送短信使用，记录发送时间点
	public static long SMS_TIME_IS_START = 0;
	// 发送短信使用，时间是否开始
	private static boolean SMS_TIME_START = false;

	/**
	 * SMS_TIME_START is private, so these two accessors are the only way to read or set it, and
	 * the setter logs every change under TAG.
	 */
	public static boolean isSmsTimeStart() {
		return SMS_TIME_START;
	}

	public static void setSmsTimeStart(boolean smsTimeStart) {
		// TAG is declared further down, but as a static field it is set during class
		// initialization, before any static method can run.
		Log.d(TAG, "setSmsTimeStart:" + smsTimeStart);
		SMS_TIME_START = smsTimeStart;
	}

	private static String TAG = "OverallSituationData";

	/**
	 * Builds a fresh header each call with iVersion 1, deviceType 2, the current time in epoch
	 * milliseconds, and the version, device and phone values as they stand at that moment. On
	 * JSONException the error is logged and the partly filled object is still returned.
	 */
	public static JSONObject requestDataObj() {
		JSONObject dataObj = new JSONObject();
		long timeStamp = new Date().getTime();
		try {
			dataObj.put("iVersion", 1);
			dataObj.put("appVersion", AppVersion);
			dataObj.put("timeStamp", timeStamp);
			dataObj.put("osVersion", AndroidVersion);
			dataObj.put("deviceType", 2);
			dataObj.put("deviceIdentifier", deviceIdentifier);
			dataObj.put("phoneNumber", phoneNumber);
		} catch (JSONException e) {
			Log.e(TAG, "requestDataObj JSONException:" + e.toString());
		}
		return dataObj;
	}

	/**
	 * Same header with iVersion 2; a JSONException is swallowed without logging and the partial
	 * object is returned.
	 */
	public static JSONObject requestDataObjNew() {
		JSONObject dataObj = new JSONObject();
		long timeStamp = new Date().getTime();
		try {
			dataObj.put("iVersion", 2);
			dataObj.put("appVersion", AppVersion);
			dataObj.put("timeStamp", timeStamp);
			dataObj.put("osVersion", AndroidVersion);
			dataObj.put("deviceType", 2);
			dataObj.put("deviceIdentifier", deviceIdentifier);
			dataObj.put("phoneNumber", phoneNumber);
		} catch (JSONException e) {
		}
		return dataObj;
	}
	/**
	 * Same header with iVersion 3, also returning the partial object on JSONException.
	 */
	public static JSONObject requestDataObjThree() {
		JSONObject dataObj = new JSONObject();
		long timeStamp = new Date().getTime();
		try {
			dataObj.put("iVersion", 3);
			dataObj.put("appVersion", AppVersion);
			dataObj.put("timeStamp", timeStamp);
			dataObj.put("osVersion", AndroidVersion);
			dataObj.put("deviceType", 2);
			dataObj.put("deviceIdentifier", deviceIdentifier);
			dataObj.put("phoneNumber", phoneNumber);
		} catch (JSONException e) {
		}
		return dataObj;
	}
	/**
	 * 检查网络是否可用
	 */
	public static boolean isNetworkConnected(Context context) {
		// A null context or no active network both give false; otherwise the result is what
		// isAvailable reports for the active network.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Shows a short toast centered on screen; any exception from creating or showing it is logged
	 * under TAG instead of reaching the caller. The Context overload below behaves the same.
	 */
	public static void getToast(Activity context, String content) {

		try {
			Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Exception e) {
			Log.e(TAG, "getToast " + e.toString());
		}

	}

	/**
	 * 提示消息
	 */
	public static void getToast(Context context, String content) {
		try {
			Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Exception e) {
			Log.e(TAG, "getToast " + e.toString());
		}

	}

	/**
	 * 提示对话框
	 */
	public static void getAlertDialog(Activity context, String msg) {
		Activity mActivity = new WeakReference<Activity>(context).get();
		MyDialog.Builder builder = new MyDialog.Builder(mActivity);
		builder.setTitle("提示").setMessage(msg);
		builder.setPositiveButton("确定", new DialogListener() {
			public void onClick(DialogInterface dialog, String which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Returns a new list of nine items in display order: three with group id "0", then six with
	 * group id "1". Only the first item of each group carries the heading text, and each option
	 * code starts with its group digit, "01" to "03" and "11" to "16". Group 0 items pass false as
	 * the last argument and group 1 items pass true.
	 */
	public static List<SubjectItem> getAssessmentItems() {

		List<SubjectItem> subjectItems = new ArrayList<SubjectItem>();

		Map<String, ArrayList<SubjectItem>> analysis = new HashMap<String, ArrayList<SubjectItem>>();

		SubjectItem item0 = new SubjectItem("0", "判断描述", "01", "非常准确",
				false);
		SubjectItem item1 = new SubjectItem("0", "", "02", "误判故障", false);
		SubjectItem item2 = new SubjectItem("0", "", "03", "瞬时故障", false);

		SubjectItem item3 = new SubjectItem("1", "故障原因", "11", "外力原因", true);
		SubjectItem item4 = new SubjectItem("1", "", "12", "自然原因", true);
		SubjectItem item5 = new SubjectItem("1", "", "13", "线路缺陷", true);
		SubjectItem item6 = new SubjectItem("1", "", "14", "设备故障", true);
		SubjectItem item7 = new SubjectItem("1", "", "15", "树障", true);
		SubjectItem item8 = new SubjectItem("1", "", "16", "其他原因", true);

		subjectItems.add(item0);
		subjectItems.add(item1);
		subjectItems.add(item2);
		subjectItems.add(item3);
		subjectItems.add(item4);
		subjectItems.add(item5);
		subjectItems.add(item6);
		subjectItems.add(item7);
		subjectItems.add(item8);
		return subjectItems;

	}

	/**
	 * Returns nine items as groups "0", "1" and "2" of three options each, with the question text
	 * only on the first item of each group, codes "01"–"03", "11"–"13", "21"–"23", and false as
	 * every last argument.
	 */
	public static List<SubjectItem> getFeedbackItems() {

		List<SubjectItem> subjectItems = new ArrayList<SubjectItem>();

		Map<String, ArrayList<SubjectItem>> Feedback = new HashMap<String, ArrayList<SubjectItem>>();

		SubjectItem item0 = new SubjectItem("0",
				"1，您对配网e+plus的实用性是否满意？", "01", "非常满意", false);
		SubjectItem item1 = new SubjectItem("0", "", "02", "一般", false);
		SubjectItem item2 = new SubjectItem("0", "", "03", "不太满意", false);

		SubjectItem item3 = new SubjectItem("1",
				"2，您是否能够顺利的找到您想要关注的信息？", "11", "非常顺畅", false);
		SubjectItem item4 = new SubjectItem("1", "", "12", "一般般", false);
		SubjectItem item5 = new SubjectItem("1", "", "13", "不太顺利", false);

		SubjectItem item6 = new SubjectItem("2",
				"3，您在使用APP的过程中对那些方面最不满意？", "21", "界面设计", false);
		SubjectItem item7 = new SubjectItem("2", "", "22", "交互方式", false);
		SubjectItem item8 = new SubjectItem("2", "", "23", "实用功能", false);

		subjectItems.add(item0);
		subjectItems.add(item1);
		subjectItems.add(item2);
		subjectItems.add(item3);
		subjectItems.add(item4);
		subjectItems.add(item5);
		subjectItems.add(item6);
		subjectItems.add(item7);
		subjectItems.add(item8);
		return subjectItems;
	}

}
