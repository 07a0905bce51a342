/*
 * Static request helpers. Each one builds a JSON body, usually from an OverallSituationData
 * template (requestDataObj, requestDataObjNew or requestDataObjThree), adds the fields for one
 * server path, and starts a new Thread running DLNetWorkDataGetThread with the caller's handler
 * and a datacode. No method blocks or returns data. Several read shared static state such as
 * OverallSituationData.phoneNumber, AORIDArray and macAddressStr, so the values they send depend
 * on what earlier calls stored there. A JSONException from put is mostly swallowed, and the
 * request then still goes out with whatever fields were added before the failure.
 */
package com.dalrivel.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dalrivel.xhdlsm.device.DeviceUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkFunctionUtils {
	private static String TAG = "NetWorkFunctionUtils";
	
	public static void getUserProjectDataReq( Handler handler,String phoneNumber)
	{
		// Stored in shared state before anything else. Later requests such as
		// getFAThresholdInfoRequest, setUserSystemMsg and getUserSystemMsg read it back from
		// there.
		OverallSituationData.phoneNumber = phoneNumber;
		JSONObject getIssuesObj = OverallSituationData.requestDataObj();
		// The datacode is fixed at 1, not chosen by the caller.
		new Thread(new DLNetWorkDataGetThread(handler,
				"/account/api/getUserSystem", getIssuesObj,1)).start();
	}
	
	public static void getFAThresholdInfoRequest( Handler handler,int datacode, JSONObject reqfaMsgobj)
	{
		try {
			// The caller's object is changed in place. The phone number is the shared value, e.g.
			// the one stored by getUserProjectDataReq.
			reqfaMsgobj.put("phoneNumber", OverallSituationData.phoneNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new DLNetWorkDataGetThread(handler,
				"/dn/api/getFAThresholdInfo", reqfaMsgobj,datacode,30000)).start();
	}
	/**
	 * 
	 * 机构联系人信息
	 *
	 */
	public static void getManagersRequest( Handler handler,int datacode)
	{
		JSONObject getIssuesObj = OverallSituationData.requestDataObj();
		Log.d(TAG,"getManagersRequest urlStr:/dn/api/getManagers "+ getIssuesObj.toString() );
		new Thread(new DLNetWorkDataGetThread(handler,
				"/dn/api/getManagers", getIssuesObj,datacode,10000)).start();
	}
	
	public static void getUserLogintDataReq( Handler handler,String SystemName,String pw,String macAddress)
	{
		// The password is put into the body only as its MD5 hash from MyMD5, never as plain text.
		MyMD5 md = new MyMD5();
		String pw_MD5 = md.GetMD5Code(pw);
		
		JSONObject getIssuesObj = OverallSituationData.requestDataObjNew();
		try {
			getIssuesObj.put("systemName", SystemName);
			getIssuesObj.put("userPassword", pw_MD5);
			getIssuesObj.put("macAddress", macAddress);
		} catch (JSONException e) {
		}
		// Only the system name is logged, not the password hash.
		Log.d(TAG,"getUserLogintDataReq systemName:"+SystemName);
		new Thread(new DLNetWorkDataGetThread(handler,
				"/account/api/login", getIssuesObj,2)).start();
	}
	
	public static void getSubLineMsgRequest( Handler handler,int datacode,Boolean updateLine)
	{
		//查询订阅线路
		JSONObject getLinetreeObj = OverallSituationData.requestDataObj();
		try {
			// The line selection sent is whatever the shared AORIDArray holds when this runs.
			getLinetreeObj.put("AORIDArray", OverallSituationData.AORIDArray);
		} catch (JSONException e) {
		}
		
		new Thread(new DLNetWorkDataGetThread(handler, "/xhdlE/api/project-tree", getLinetreeObj,datacode)).start();	
	}
	
	/************************************************************************************************
	 * 请求短信验证
	 */
	public static void getMacSmsRequest( Handler handler,int datacode)
	{
		JSONObject getIssuesObj = OverallSituationData.requestDataObj();
		
		new Thread(new DLNetWorkDataGetThread(handler,
				"/xhdlE/api/MacVerification", getIssuesObj,datacode)).start();
	}
	
	/*************************************************************************************************
	 * 修改设备mac地址
	 */
	public static void modifyMacRequest( Handler handler,int datacode)
	{
		JSONObject getIssuesObj = OverallSituationData.requestDataObj();
		try {
			getIssuesObj.put("macAddress", OverallSituationData.macAddressStr);
		} catch (JSONException e) {
		}
		new Thread(new DLNetWorkDataGetThread(handler,
				"/rest/v1/mac", getIssuesObj,datacode,"2")).start();
	}
	
	/**
	 * 
	 * @param handler
	 * @param datacode
	 * 查询订阅树
	 */
	public static void getLineTreeRequest( Handler handler,int datacode)
	{
		JSONObject getLinetreeObj = OverallSituationData.requestDataObjNew();
		try {
			getLinetreeObj.put("AORIDArray", OverallSituationData.AORIDArray);
			// This request and getLineTreeAllRequest differ only in this allLine flag.
			getLinetreeObj.put("allLine", false);
		} catch (JSONException e) {
		}
		new Thread(new DLNetWorkDataGetThread(handler,
				"/xhdlE/api/getLineTree", getLinetreeObj,datacode)).start();
	}
	
	/**
	 * 
	 * @param handler
	 * @param datacode
	 * 查询全部线路树
	 */
	public static void getLineTreeAllRequest( Handler handler,int datacode)
	{
		JSONObject getLinetreeObj = OverallSituationData.requestDataObjNew();
		try {
			getLinetreeObj.put("AORIDArray", OverallSituationData.AORIDArray);
			getLinetreeObj.put("allLine", true);
		} catch (JSONException e) {
		}
		new Thread(new DLNetWorkDataGetThread(handler,
				"/xhdlE/api/getLineTree", getLinetreeObj,datacode)).start();
	}
	
	//向服务器发送操作内容
	public static void getOperationRequest(Handler handler,int datacode,int operType,String content,String deviceCode){
		JSONObject getIssuesObj = OverallSituationData.requestDataObj();
		try {
			getIssuesObj.put("operationType", operType);
			getIssuesObj.put("detailDesc", content);
			getIssuesObj.put("deviceCode", deviceCode);
		} catch (JSONException e) {
		}
		new Thread(new DLNetWorkDataGetThread(handler,
				"/xhdlE/api/operationLog", getIssuesObj,datacode)).start();
	}
	
	//节日问候
	public static void getFestivalRequest(Handler handler,int datacode){
		// No body is built here; null goes straight to the thread.
		new Thread(new DLNetWorkDataGetThread(handler,
				"/welcome/api/festival", null,datacode,"1")).start();
	}
	
	// 请求接地数据
	public static void getDGMsgRequest( Handler handler,int datacode)
	{
		// Uses the third template variant, requestDataObjThree, unlike its neighbors.
		JSONObject getIssuesObj = OverallSituationData.requestDataObjThree();
		try {
			getIssuesObj.put("AORIDArray", OverallSituationData.AORIDArray);
		} catch (JSONException e) {
		}
		new Thread(new DLNetWorkDataGetThread(handler, 
				"/dg/api/getDeviceLocationInfo", getIssuesObj,datacode)).start();	
	}
	
	// 负荷数据
	public static void getLoadMsgData(Handler handler, int datacode,String devcode, String dateString,Activity mActivity) 
	{
		// 查询负荷时间
		DeviceUtil.timeStr = dateString;
		// DeviceUtil.timeStr was set above before the connectivity check, so it changes even when
		// no request is sent.
		JSONObject getIssuesObj = OverallSituationData.requestDataObjNew();
		
		// mActivity is still held by the parameter, so get() returns that same object here.
		final WeakReference<Activity> weakReference = new WeakReference<Activity>(mActivity);
        Activity activity = weakReference.get();
        boolean isOK = OverallSituationData.isNetworkConnected(activity);
		// When offline, the method only shows a toast and starts no thread, so nothing is sent.
		if(!isOK){
        	OverallSituationData.getToast(activity, "\u8bf7\u68c0\u67e5\u5f53\u524d\u7f51\u7edc\u72b6\u6001");
    	}else{
    		try {
    			getIssuesObj.put("deviceCode", devcode);
    			getIssuesObj.put("queryDate", dateString);
    			Log.d(TAG,"getLoadMsgData getIssuesObj:"+getIssuesObj.toString());
    			new Thread(new DLNetWorkDataGetThread(handler, 
    					"/xhdlE/api/getDeviceLoadCurve", getIssuesObj,datacode)).start();
    		} catch (JSONException e) {
    		}
    	}
	}
	/**
	 * 获取soe内容
	 */
	public static void getSOEData(Handler handler, int datacode,Activity mActivity,String stationID,String lineId,int soeType,long starttime, long endTime,int pagesize, int curpage) 
	{
		final WeakReference<Activity> weakReference = new WeakReference<Activity>(mActivity);
        Activity activity = weakReference.get();
        boolean isOK = OverallSituationData.isNetworkConnected(activity);
		
		JSONObject getIssuesObj = OverallSituationData.requestDataObjNew();
		if(!isOK){
        	OverallSituationData.getToast(activity, "\u8bf7\u68c0\u67e5\u5f53\u524d\u7f51\u7edc\u72b6\u6001");
    	}else{
    		try {
    			getIssuesObj.put("AORIDArray",OverallSituationData.AORIDArray);
    			// Optional filters are left out when empty or zero. For example starttime 0 sends
    			// no startTime key, so 0 can never go out as a real time. pageSize and curPage are
    			// always sent.
    			if(!TextUtils.isEmpty(stationID))
    				getIssuesObj.put("stationId", stationID);
    			if(!TextUtils.isEmpty(lineId))
    				getIssuesObj.put("lineId", lineId);
    			if(soeType!=0)
    				getIssuesObj.put("soeType", soeType);
    			if(starttime != 0)
    				getIssuesObj.put("startTime", starttime);
    			if(endTime != 0)
    				getIssuesObj.put("endTime", endTime);
    			getIssuesObj.put("pageSize", pagesize);
    			getIssuesObj.put("curPage", curpage);
    			new Thread(new DLNetWorkDataGetThread(handler, 
    					"/xhdlE/api/getSOEInfo", getIssuesObj,datacode,120000)).start();
    		} catch (JSONException e) {
    			// This is the only JSONException in the file that is logged rather than ignored.
    			Log.e(TAG, "getSOEData JSONException:"+e.toString());
    		}
    	}
	}
	
	/**
	 * 查询终端当前线路下全部设备
	 * @param handler
	 * @param lineIdArray
	 * @param datacode
	 */
	public static void getDeviceListMsgRequest( Handler handler, long[] lineIdArray,int datacode) {
		
		// A null array logs and returns without a request. An empty array still sends an empty
		// lineIds list.
		if (lineIdArray == null) {
			Log.e(TAG, "getDeviceListMsgRequest lineids == null return");
			return;
		}
		
		JSONObject reqData = OverallSituationData.requestDataObj();

		JSONArray lineIdArrayObj = new JSONArray();
		// Each long is copied into the JSONArray in the same order as the input.
		for(int i=0;i<lineIdArray.length;i++){
			lineIdArrayObj.put(lineIdArray[i]);
		}
		try {
			reqData.put("lineIds", lineIdArrayObj);
		} catch (JSONException e) {
		}
		Log.d(TAG,"getDeviceListMsgRequest reqData:"+reqData.toString());
		
		new Thread(new DLNetWorkDataGetThread(handler, 
				"/xhdlE/api/device-list", reqData,datacode)).start();
	}
	
	/**
	 * 查询svg图元信息
	 * @param handler
	 * @param lineid
	 * @param datacode
	 */
	public static void getLineSvgRequest( Handler handler, long lineid,int datacode) {
	
		JSONObject reqData = OverallSituationData.requestDataObj();
		try {
			reqData.put("lineId", lineid);
		} catch (JSONException e) {
		}
		Log.d(TAG,"getLineSvgRequest reqData:"+reqData.toString());
		
		new Thread(new DLNetWorkDataGetThread(handler, 
				"/xhdlE/api/svg", reqData,datacode)).start();
	}
	
	public static void getwholeSubLineMsgRequest( Handler handler,int datacode){
		JSONObject getSublineObj = OverallSituationData.requestDataObj();
		try {
			getSublineObj.put("AORIDArray", OverallSituationData.AORIDArray);
			// Asks for all lines, sending the key allLines with an empty keyword, under the
			// getDeviceTree path.
			getSublineObj.put("allLines", true);
			getSublineObj.put("keyword", "");
		} catch (JSONException e) {
		}
		new Thread(new DLNetWorkDataGetThread(handler, "/xhdlE/api/getDeviceTree", getSublineObj,datacode)).start();
	}
	
	/*
	 * 查询线路下设备接口
	 */
	public static void getSubLineDeviceMsgRequest( Handler handler,int datacode,String lineId)
	{
		JSONObject getDGObj = OverallSituationData.requestDataObj();
		try {
			// lineId goes out as a string here, while getLineSvgRequest sends it as a number.
			getDGObj.put("lineId", lineId);
		} catch (JSONException e) {
		}
		new Thread(new DLNetWorkDataGetThread(handler, "/xhdlE/api/getDeviceInfoList", getDGObj,datacode)).start();
	}
	
	/*
	 * 查负荷数据
	 */
	public static void getLoadMsgData( Handler handler, int datacode, String timeStr) 
	{
		// This overload takes the device code from the shared deviceNode. It does no connectivity
		// check and does not touch DeviceUtil.timeStr.
		JSONObject getIssuesObj = OverallSituationData.requestDataObj();
		try {
			getIssuesObj.put("deviceCode", OverallSituationData.deviceNode.getID());
			getIssuesObj.put("queryDate", timeStr);
			
			// The thread starts inside the try, so if a put fails, no request is sent at all.
			new Thread(new DLNetWorkDataGetThread(handler, 
					"/xhdlE/api/getDeviceLoadCurve", getIssuesObj,datacode)).start();
		} catch (JSONException e) {
		}
	}
	
	/**
	 * 向服务器发送订阅线路信息
	 * @param handler
	 * @param lineIdList
	 * @param datacode
	 */
	public static void setUserSystemMsg(Handler handler,List<String> lineIdList, int datacode){
		JSONObject jsonObj = OverallSituationData.requestDataObj();
		JSONArray jsonArray = new JSONArray();
		try {
			for(int i= 0;i<lineIdList.size();i++){
				jsonArray.put(lineIdList.get(i));
			}
			jsonObj.put("phoneNumber", OverallSituationData.phoneNumber);
			jsonObj.put("lineIdArray", jsonArray);
		} catch (JSONException e) {
			// On failure the handler gets what 2000 with an empty obj. The request below is still
			// started afterward.
			Message msg = new Message();
			msg.what = 2000;
			msg.obj = "";
			handler.sendMessage(msg);
		}
		new Thread(new DLNetWorkDataGetThread(handler,"/xhdlE/api/addSubscribeLines",
				jsonObj, datacode)).start();
	}
	
	/**
	  * 获取服务器订阅的线路信息
	  * @param handler
	  * @param datacode
	  */
	public static void getUserSystemMsg(Handler handler,int datacode){
		JSONObject JasonObject = OverallSituationData.requestDataObj();
		try {
			JasonObject.put("phoneNumber", OverallSituationData.phoneNumber);
		} catch (JSONException e) {
			// Same pattern as setUserSystemMsg: message 2000 on failure, then the request is sent
			// anyway.
			Message msg = new Message();
			msg.what = 2000;
			msg.obj = "";
			handler.sendMessage(msg);
		}
		new Thread(new DLNetWorkDataGetThread(handler,"/xhdlE/api/getSubscribeLines", 
				JasonObject, datacode)).start();
	}
	// 注册
	public static void userRegisterRequest(Handler handler) {
		JSONObject getLinetreeObj = OverallSituationData.requestDataObj();
		try {
			// Every field except realName comes from shared state. The IP and port are split out
			// of MonitoringSrever by getIp and getPort.
			getLinetreeObj.put("remoteCtrlPW", OverallSituationData.userONOFFPW);
			getLinetreeObj.put("userName", OverallSituationData.UserName);
			getLinetreeObj.put("realName", "");
			getLinetreeObj.put("projectMgrName", OverallSituationData.projectUserName);
			getLinetreeObj.put("projectMgrPhone", OverallSituationData.projectUserNamePhone);
			getLinetreeObj.put("deviceMAC", OverallSituationData.macAddressStr);
			getLinetreeObj.put("projectIP", getIp(OverallSituationData.MonitoringSrever));
			getLinetreeObj.put("projectPort", getPort(OverallSituationData.MonitoringSrever));
			getLinetreeObj.put("projectName", OverallSituationData.ProjectDesc);
			getLinetreeObj.put("FAThreshold", OverallSituationData.FAThreshold);         // 双路阈值封装
			getLinetreeObj.put("teleCtrl", OverallSituationData.teleCtrl);	// 是否使用远控
		} catch (JSONException e) {
		}
		Log.d(TAG,"userRegisterRequest");
		// Registration uses the fixed datacode 49.
		new Thread(new DLNetWorkDataGetThread(handler,
				"/dn/api/register", getLinetreeObj,49,10000)).start();
	}
	
	 private static String getIp(String MonitoringSrever){
		 String url = "";
		 if(MonitoringSrever.contains("//")){
			if(MonitoringSrever.indexOf(":")!=MonitoringSrever.lastIndexOf(":")){
				url = MonitoringSrever.substring(MonitoringSrever.indexOf("//")+2,MonitoringSrever.lastIndexOf(":"));  // 获取IP地址
			}
		}
		 return url;
	 }
	 
	 private static String getPort(String MonitoringSrever){
		 String url = "";
		 if(MonitoringSrever.contains("//")){
			if(MonitoringSrever.indexOf(":")!=MonitoringSrever.lastIndexOf(":")){
				int portStart = MonitoringSrever.lastIndexOf(":")+1;
				int portEnd = MonitoringSrever.lastIndexOf("/");
				// 端口后没有路径时取到字符串末尾
				if(portEnd < portStart){
					portEnd = MonitoringSrever.length();
				}
				url = MonitoringSrever.substring(portStart,portEnd); // 获取端口
			}
		}
		 return url;
	 }
	 
	 
		/**
		 * 单端双路定故障
		 */
		public static void devDoubleAuthRequest(Handler handler,
				int datacode, JSONObject param) {
			// param is sent as given. No template fields or phone number are added to it here.
			new Thread(new DLNetWorkDataGetThread(handler,
					"/dn/api/devDoubleAuth", param,datacode,20000)).start();
		}
	
	
	
}
