/*
 * Decodes measurement frames from a device into a shared table keyed by three-byte codes, then
 * turns that table into labelled rows on the activity's loadListAdapter. getDeviceLoadMsg is the
 * entry point. It records the activity and device code, derives model prefixes from the code, runs
 * either parseScatter (8-byte code/value items) or parseContinue (one code followed by packed
 * 5-byte values), and then runs zeroDrift. The parsers fill resultMap and the float fields.
 * zeroDrift reads both, scales by model prefix and by the activity's ct104Value, and lets
 * getLong1/2/3 decide how small currents are shown. The parsers and zeroDrift catch and log their
 * own exceptions, so a bad frame ends that step early instead of reaching the caller.
 */
package com.dalrivel.xhdlsm.permission;

import android.content.Context;
import android.util.Log;

import com.dalrivel.tcp.Instruct104;
import com.dalrivel.util.ByteUtils;
import com.dalrivel.util.PublicFunction;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MessageUtil {
	private static String TAG = "MessageUtil";
	/**
	 * Static, so it is shared by all instances and cleared only by the constructor; entries pile
	 * up across calls until a new MessageUtil is made. byte[] keys hash by identity, not content,
	 * so each logo field array is its own slot and writing the same field again replaces the old
	 * value. This is why zeroDrift matches keys with Arrays.equals.
	 */
	private static Map<byte[], String> resultMap = new HashMap<>();
	private Context context;
	private DeviceMainActivity activity;
	/**
	 * deviceSALogo and deviceTSLogo are the 4- and 8-character prefixes of the device code, set by
	 * getDeviceLogo and read by zeroDrift to pick its scaling branch. They keep their previous
	 * values when a code of the wrong length is given.
	 */
	private String deviceSALogo = "", deviceTSLogo = "", deviceLogo = "", deviceCode = "";
	
	/**
	 * Each logo is the three-byte code that precedes a value in a frame, and the same array is the
	 * resultMap key for that value.
	 */
	byte[] adlLogo = new byte[] { 0x01, 0x40, 0x00 };// A相电流
	byte[] bdlLogo = new byte[] { 0x02, 0x40, 0x00 };// B相电流
	byte[] cdlLogo = new byte[] { 0x03, 0x40, 0x00 };// C相电流

	byte[] adyLogo = new byte[] { 0x04, 0x40, 0x00 };// A相电压
	byte[] bdyLogo = new byte[] { 0x05, 0x40, 0x00 };// B相电压
	byte[] cdyLogo = new byte[] { 0x06, 0x40, 0x00 };// C相电压

	byte[] lxdlLogo = new byte[] { 0x0b, 0x40, 0x00 };// 零序电流
	byte[] plLogo = new byte[] { 0x10, 0x40, 0x00 };// 频率
	byte[] dcdyLogo = new byte[] { 0x11, 0x40, 0x00 };// 电池电压
	byte[] wdLogo = new byte[] { 0x14, 0x40, 0x00 };// 温度
	byte[] xhzlLogo = new byte[] { 0x15, 0x40, 0x00 };//信号质量
	byte[] ssyglLogo = new byte[] { 0x07, 0x42, 0x00 };// 三相有功功率
	byte[] zwgglLogo = new byte[] { 0x0b, 0x42, 0x00 };// 总无功功率
	byte[] zglysLogo = new byte[] { 0x13, 0x42, 0x00 };// 总功率因数
	byte[] switchLogo = new byte[] { 0x02, 0x00, 0x00 };// 开关状态
	/**
	 * Compared with the code of a continuous frame to send that frame to getjlLoad.
	 */
	byte[] jllogo = new byte[] { 0x01, 0x42, 0x00 };// 计量回数据
	
	/**
	 * The four location codes carry halves of two 64-bit doubles; their values are kept as hex
	 * text so zeroDrift can join high and low.
	 */
	byte[] longHigh = new byte[] { 0x1a, 0x40, 0x00 };// 经度高
	byte[] longLow = new byte[] { 0x19, 0x40, 0x00 };// 经度低
	byte[] latiHigh = new byte[] { 0x18, 0x40, 0x00 };// 纬度高
	byte[] latiLow = new byte[] { 0x17, 0x40, 0x00 };// 纬度低
	/**
	 * Last decoded values. zeroDrift overwrites some of them from resultMap and reads others
	 * directly, so a value from an earlier frame stays until a newer frame supplies it.
	 */
	float adlvalue = 0.0f, bdlvalue = 0.0f, cdlvalue = 0.0f, adyvalue = 0.0f, bdyvalue = 0.0f, cdyvalue = 0.0f,
			lxvalue = 0.0f, plvalue = 0.0f, dcdyvalue = 0.0f, xhzlvalue = 0.0f, wdvalue = 0.0f, ssyglValue = 0.0f,
			zwgglValue = 0.0f, zglysValue = 0.0f;
	String longHighStr16,longLowStr16,latiHighStr16,latiLowStr16;
	/**
	 * Set only when all four location halves are in the table.
	 */
	Double longValue =0.0 , latiValue=0.0;
	/**
	 * getDeviceLoadMsg compares against these with ==, which matches autoboxed byte values because
	 * Byte.valueOf returns cached instances for every byte value.
	 */
	Byte fhdatalogo0 = 0x00 , fhdatalogo1 = 0x01;

	public MessageUtil() {
		// Drops entries left by any previous instance, since the table is static.
		resultMap.clear();
	}

	/**
	 * A second call with the same logo array replaces the earlier value.
	 */
	private void addToMap(byte[] devLogo, String value) {
		if (!(resultMap == null)) {
			resultMap.put(devLogo, value);
		}
	}

	/**
	 * Stored as Float.toString text, e.g. 10.0f becomes "10.0", which zeroDrift parses back with
	 * Float.parseFloat.
	 */
	private void addToMap(byte[] devLogo, float value) {
		addToMap(devLogo, String.valueOf(value));
	}

	/**
	 * A flag equal to 0x00 selects the scatter layout; any other value, null included, selects the
	 * continuous layout. Returns the number of distinct logos in resultMap, which counts entries
	 * from earlier calls too, because the table is not cleared here.
	 */
	public int getDeviceLoadMsg(byte[] byteInstruct, Byte fhdatalogo , Instruct104 i104,DeviceMainActivity activity,String deviceCode) {
		this.activity = new WeakReference<>(activity).get();
		this.deviceCode = deviceCode;
		// Set before getDeviceLogo so that its toasts have a context to show in.
		context = this.activity;
		deviceLogo = getDeviceLogo(deviceCode);
		if (fhdatalogo == fhdatalogo0) {
			parseScatter(byteInstruct, i104);
			zeroDrift(this.activity);
		}else{
			parseContinue(byteInstruct, i104);
			zeroDrift(this.activity);
		}
		return resultMap.size();
	}

	// 按码值解析连续数据
	private void parseContinue(byte[] byteInstruct, Instruct104 instruct104) {
		Log.d(TAG, "parseContinue:" + ByteUtils.bytesToHex(byteInstruct));
		try {
			// After the 12-byte header, the first three bytes are the code that decides how the
			// rest is laid out.
			byte[] bytes = instruct104.subBytes(byteInstruct, 12, byteInstruct.length - 12);// 这里是去掉报头部分
			// 这里是寻找字节数组中是否含有我们预设的那些[01 40 00]码值

			// ----------------------------A相电流---------------------------------
			byte[] codeByteMa = instruct104.subBytes(bytes, 0, 3);
			
			// Holds frame bytes 12 to 14, the same bytes as codeByteMa; it is used only for the
			// jllogo test at the end.
			byte[] databyte = new byte[3];// 标识位
			System.arraycopy(byteInstruct, 12, databyte, 0, databyte.length);
			
			if (Arrays.equals(adlLogo, codeByteMa)) {
				byte[] dataBodyb = instruct104.subBytes(bytes, 3, bytes.length - 3);//减去标签部分为实际体部
				// Each item is 5 bytes: 4 value bytes plus one byte that is never read. A trailing
				// remainder under 5 bytes is ignored. The three currents need 3 items; the three
				// voltages need 6; zero sequence, battery and temperature follow as items 6 to 8.
				int zdllength = dataBodyb.length/5;
				// With fewer than 3 whole items nothing from this group is added; the voltage
				// group and the later group are checked separately.
				if(zdllength>=3){
				byte[] ACdl = instruct104.subBytes(dataBodyb, 0, 4);
				ACdl = instruct104.reverseBytes(ACdl);
				// Reversing turns little-endian 00 00 20 41 into 41 20 00 00, whose text 41200000
				// parses to 0x41200000, and intBitsToFloat gives 10.0. Integer.valueOf accepts
				// only text up to 7FFFFFFF, so a pattern with the top bit set (any negative float)
				// throws, and the outer catch ends parsing of this frame.
				adlvalue = Float.intBitsToFloat(Integer.valueOf(ByteUtils.buefferToStr(ACdl).trim(), 16));
				// 这是把求回来的值保存在map里
				addToMap(adlLogo, adlvalue);

				// ----------------------------B相电流---------------------------------
				byte[] BCdl = instruct104.subBytes(dataBodyb, 5, 4);
				BCdl = instruct104.reverseBytes(BCdl);
				bdlvalue = Float.intBitsToFloat(Integer.valueOf(ByteUtils.buefferToStr(BCdl).trim(), 16));
				// 这是把求回来的值保存在map里
				addToMap(bdlLogo, bdlvalue);

				// ----------------------------C相电流---------------------------------
				byte[] CCdl = instruct104.subBytes(dataBodyb, 10, 4);
				CCdl = instruct104.reverseBytes(CCdl);
				cdlvalue = Float.intBitsToFloat(Integer.valueOf(ByteUtils.buefferToStr(CCdl).trim(), 16));
				// 这是把求回来的值保存在map里
				addToMap(cdlLogo, cdlvalue);
				}
				//---------------------------A相电压----------------------------
				if(zdllength>=6){
				// Offsets 15, 20 and 25 are items 3 to 5, each 4 value bytes after a 5-byte step.
				byte[] AYcy = instruct104.subBytes(dataBodyb,15,4);
				AYcy = instruct104.reverseBytes(AYcy);
				adyvalue = Float.intBitsToFloat(Integer.valueOf(ByteUtils.buefferToStr(AYcy).trim(),16));
				// 这是把求回来的值保存在map里
				addToMap(adyLogo, adyvalue);

				// ----------------------------B相电压---------------------------------
				byte[] BYcy = instruct104.subBytes(dataBodyb,20,4);
				BYcy = instruct104.reverseBytes(BYcy);
				bdyvalue = Float.intBitsToFloat(Integer.valueOf(ByteUtils.buefferToStr(BYcy).trim(),16));
				// 这是把求回来的值保存在map里
				addToMap(bdyLogo, bdyvalue);

				// ----------------------------C相电压---------------------------------
				byte[] CYcy = instruct104.subBytes(dataBodyb, 25, 4);
				CYcy = instruct104.reverseBytes(CYcy);
				cdyvalue = Float.intBitsToFloat(Integer.valueOf(ByteUtils.buefferToStr(CYcy).trim(), 16));
				// 这是把求回来的值保存在map里
				addToMap(cdyLogo, cdyvalue);
				}
				//-------------------------------零序电流-----------------------------
				if(zdllength>6){
				byte[] LXCdl = instruct104.subBytes(dataBodyb,30,4);
				LXCdl = instruct104.reverseBytes(LXCdl);
				lxvalue = Float.intBitsToFloat(Integer.valueOf(ByteUtils.buefferToStr(LXCdl).trim(),16));
				// 这是把求回来的值保存在map里
				addToMap(lxdlLogo, lxvalue);

				// ----------------------------电池电压---------------------------------
				byte[] dcdy = instruct104.subBytes(dataBodyb, 35, 4);
				dcdy = instruct104.reverseBytes(dcdy);
				dcdyvalue = Float.intBitsToFloat(Integer.valueOf(ByteUtils.buefferToStr(dcdy).trim(), 16));
				// 这是把求回来的值保存在map里
				addToMap(dcdyLogo, dcdyvalue);
				
				//-------------------------------温度------------------------------
				byte[] byteBodyHexStringz = instruct104.subBytes(dataBodyb,40,4);
				byteBodyHexStringz = instruct104.reverseBytes(byteBodyHexStringz);
				String wendu = ByteUtils.buefferToStr(byteBodyHexStringz).trim();
				// BigInteger.intValue keeps the low 32 bits, so unlike Integer.valueOf it accepts
				// patterns with the top bit set: C1200000 gives -10.0. The stored text comes from
				// PublicFunction.getMyValue rather than Float.toString.
				wdvalue = Float.intBitsToFloat(new BigInteger(wendu,16).intValue());
				// 这是把求回来的值保存在map里
				addToMap(wdLogo, PublicFunction.getMyValue(wdvalue));
				}
				
			} else if (Arrays.equals(plLogo, codeByteMa)) {
				// Frequency frame: frequency at body offset 0 and battery voltage at offset 5,
				// with the same 5-byte spacing as above.
				byte[] dataBody = instruct104.subBytes(bytes, 3, bytes.length - 3);
				byte[] Hz = instruct104.subBytes(dataBody, 0, 4);
				Hz = instruct104.reverseBytes(Hz);
				plvalue = Float.intBitsToFloat(Integer.valueOf(ByteUtils.buefferToStr(Hz).trim(), 16));
				// 这是把求回来的值保存在map里
				addToMap(plLogo, plvalue);

				// ----------------------------------电池电压------------------------------
				byte[] dcdy = instruct104.subBytes(dataBody, 5, 4);
				dcdy = instruct104.reverseBytes(dcdy);
				dcdyvalue = Float.intBitsToFloat(Integer.valueOf(ByteUtils.buefferToStr(dcdy).trim(), 16));
				addToMap(dcdyLogo, dcdyvalue);
			} else if (Arrays.equals(wdLogo, codeByteMa)) {

				// Temperature frame with a single value, decoded through BigInteger so that
				// negative readings work.
				byte[] byteBody = instruct104.subBytes(bytes, 3, bytes.length - 3);
				byte[] byteBodyHex = instruct104.subBytes(byteBody, 0, 4);
				byteBodyHex = instruct104.reverseBytes(byteBodyHex);// 转成大端
				// 转换成32位的浮点数
				String wendu = ByteUtils.buefferToStr(byteBodyHex).trim();
				wdvalue = Float.intBitsToFloat(new BigInteger(wendu,16).intValue());
				addToMap(wdLogo, PublicFunction.getMyValue(wdvalue));
			}
			
			  else if (Arrays.equals(cdyLogo, codeByteMa)) {
			//------------------------------C相电压---------------------------------
			byte[] byteBody = instruct104.subBytes(bytes, 3, bytes.length - 3);
			// C-phase voltage frame with a single value; only the first 4 body bytes are read.
			byte[] byteBodyHex = instruct104.subBytes(byteBody, 0, 4);
			byteBodyHex = instruct104.reverseBytes(byteBodyHex);// 转成大端
			// 转换成32位的浮点数
			String cdy = ByteUtils.buefferToStr(byteBodyHex).trim();
			cdyvalue = Float.intBitsToFloat(Integer.valueOf(cdy,16));
			addToMap(cdyLogo, cdyvalue);
		}
			  else if (Arrays.equals(lxdlLogo, codeByteMa)) {
			//-----------------------------零序电流---------------------------------
			byte[] byteBody = instruct104.subBytes(bytes, 3, bytes.length - 3);
			// Zero-sequence current frame with a single value, read the same way as the C-phase
			// voltage.
			byte[] byteBodyHex = instruct104.subBytes(byteBody, 0, 4);
			byteBodyHex = instruct104.reverseBytes(byteBodyHex);// 转成大端
			// 转换成32位的浮点数
			String lxdl = ByteUtils.buefferToStr(byteBodyHex).trim();
			lxvalue = Float.intBitsToFloat(Integer.valueOf(lxdl,16));
			addToMap(lxdlLogo, lxvalue);
		}
				else if (Arrays.equals(jllogo, databyte)) {
			// The whole frame is passed because getjlLoad does its own offsets and length.
			getjlLoad(byteInstruct, instruct104);
		}
		} catch (Exception e) {
			// A short frame or hex text out of int range lands here. Values already added before
			// the failure stay in resultMap.
			Log.e(TAG,"get1ACLoad devByte:"+Arrays.toString(byteInstruct));
			Log.e(TAG, "get1ACLoad Exception:" + e.toString());
		}
	}

	// 计量获取数据
	private void getjlLoad(byte[] byteInstruct, Instruct104 i104) {
		try {
			// Byte 7 is read unsigned as the body length, 0 to 255; 0x5F gives 95.
			byte[] byteBody = new byte[byteInstruct[7] & 0xff];// 这里通过第8个字节来判断报文中数据单元的长度
			// The body starts at 15, after the 12-byte header and 3-byte code. arraycopy throws if
			// the frame is shorter than 15 plus the length, which the catch below logs.
			System.arraycopy(byteInstruct, 15, byteBody, 0, byteBody.length);// 这里是去掉报头部分
			// 求出有效字节数组
			int count = byteBody.length / 5;// 总数
			boolean ssygl = false, zwggl = false, zglys = false;
			for (int k = 0; k < count; k++) {
				byte[] dbys = i104.subBytes(byteBody, k * 5 + 0, 4);
				dbys = i104.reverseBytes(dbys);// 转成大端
				String value = ByteUtils.buefferToStr(dbys).trim();
				
				// Only items 6, 10 and 18 (byte offsets 30, 50 and 90) are decoded; all others are
				// skipped.
				if (k == 6) {
					ssyglValue = Float.intBitsToFloat(new BigInteger(value,16).intValue());
					ssygl = true;
				}
				if (k == 10) {
					zwgglValue = Float.intBitsToFloat(new BigInteger(value,16).intValue());
					zwggl = true;
				}
				if (k == 18) {
					zglysValue = Float.intBitsToFloat(new BigInteger(value,16).intValue());
					zglys = true;
				}
			}
			if (ssygl && zwggl && zglys) {
				String glStr = "总有功功率："+PublicFunction.getMyValue(ssyglValue)+"kW   "+
			"总无功功率："+PublicFunction.getMyValue(zwgglValue)+"kVar   "+
			"总功率因数："+PublicFunction.getMyValue(zglysValue);
			}
		} catch (Exception e) {
			Log.e(TAG, "getjlLoad Exception:" + e.toString());
		}
		// These run after the try whether or not parsing succeeded, so the table always gets all
		// three keys. A value missing from this frame keeps what its field held before, 0.0 at
		// first.
		addToMap(ssyglLogo, PublicFunction.getMyValue(ssyglValue));
		addToMap(zwgglLogo, PublicFunction.getMyValue(zwgglValue));
		addToMap(zglysLogo, PublicFunction.getMyValue(zglysValue));
	}

	// 解析分散数据，每项8字节
	private void parseScatter(byte[] byteInstruct, Instruct104 i104) {
		Log.d(TAG,"parseScatter :"+ByteUtils.bytesToHex(byteInstruct));
		try {
			Log.d(TAG,"parseScatter devByte 1:"+ByteUtils.bytesToHex(byteInstruct));
			byte[] byteBody = i104.subBytes(byteInstruct, 12, byteInstruct.length - 12);// 这里是去掉报头部分
			// Each item is 8 bytes: 3-byte code, 4 value bytes and one byte that is not read. A
			// remainder under 8 is ignored, so a 44-byte body gives 5 items.
			int count = byteBody.length / 8;
			for (int k = 0; k < count; k++) {
				int b = k * 8;
				byte[] codeByte = i104.subBytes(byteBody, b + 0, 3);// 这里是给定的码值[01 40 00]
				byte[] dbys = i104.subBytes(byteBody, b + 3, 4);
				dbys = i104.reverseBytes(dbys);// 转成大端
				// The listed codes are all distinct, so at most one test below matches an item. An
				// item with any other code, such as frequency, is skipped.
				String value = ByteUtils.buefferToStr(dbys).trim();
				// A相电流
				if (Arrays.equals(adlLogo, codeByte)) {
					// Integer.valueOf throws on a negative float pattern, which ends the loop and
					// loses the items after it.
					adlvalue = Float.intBitsToFloat(Integer.valueOf(value, 16));
					addToMap(adlLogo, adlvalue);
				}
				// B相电流
				if (Arrays.equals(bdlLogo, codeByte)) {
					bdlvalue = Float.intBitsToFloat(Integer.valueOf(value, 16));
					addToMap(bdlLogo, bdlvalue);
				}

				// C相电流
				if (Arrays.equals(cdlLogo, codeByte)) {
					cdlvalue = Float.intBitsToFloat(Integer.valueOf(value, 16));
					addToMap(cdlLogo, cdlvalue);
				}
				// A相电压
				if (Arrays.equals(adyLogo, codeByte)) {
					adyvalue = Float.intBitsToFloat(Integer.valueOf(value, 16));
					addToMap(adyLogo, adyvalue);
				}
				// B相电压
				if (Arrays.equals(bdyLogo, codeByte)) {
					bdyvalue = Float.intBitsToFloat(Integer.valueOf(value, 16));
					addToMap(bdyLogo, bdyvalue);
				}
				// C相电压
				if (Arrays.equals(cdyLogo, codeByte)) {
					cdyvalue = Float.intBitsToFloat(Integer.valueOf(value, 16));
					addToMap(cdyLogo, cdyvalue);
				}
				// 零序电流
				if (Arrays.equals(lxdlLogo, codeByte)) {
					lxvalue = Float.intBitsToFloat(Integer.valueOf(value, 16));
					addToMap(lxdlLogo, lxvalue);
				}
				// 电池电压
				if (Arrays.equals(dcdyLogo, codeByte)) {
					dcdyvalue = Float.intBitsToFloat(Integer.valueOf(value, 16));
					addToMap(dcdyLogo, dcdyvalue);
				}
				
				//经度高
				if (Arrays.equals(longHigh, codeByte)) {
					// Location halves are kept as raw text, not converted; zeroDrift joins each
					// high and low pair.
					longHighStr16 = value;
					addToMap(longHigh, longHighStr16);
				}
				//经度低
				if (Arrays.equals(longLow, codeByte)) {
					longLowStr16 = value;
 					addToMap(longLow, longLowStr16);
				}
				//纬度高
				if (Arrays.equals(latiHigh, codeByte)) {
					latiHighStr16 = value;
 					addToMap(latiHigh, latiHighStr16);
				}
				//纬度低
				if (Arrays.equals(latiLow, codeByte)) {
					latiLowStr16 = value;
 					addToMap(latiLow, latiLowStr16);
				}
				// 温度
				if (Arrays.equals(wdLogo, codeByte)) {
					// Temperature and active power go through BigInteger, so negative values
					// decode here too.
					wdvalue = Float.intBitsToFloat(new BigInteger(value,16).intValue());
					addToMap(wdLogo, PublicFunction.getMyValue(wdvalue));
				}
				// 三相有功功率
				if (Arrays.equals(ssyglLogo, codeByte)) {
					ssyglValue = Float.intBitsToFloat(new BigInteger(value,16).intValue());
					addToMap(ssyglLogo, PublicFunction.getMyValue(ssyglValue));
				}				
			}			
		} catch (Exception e) {
			Log.e(TAG, "parseScatter Exception:" + e.toString());
		}
	}

	// 针对零漂数据处理,针对不同型号的数据需要进行处理
	private void zeroDrift(DeviceMainActivity activity) {
		// Picks one of three branches from the model prefixes. Each branch walks resultMap, turns
		// every value back into a float, and adds some rows during the walk and others after it,
		// once all their parts have been seen. HashMap order is unspecified, so rows added during
		// the walk appear in no fixed order, while the combined rows always follow them.
		Log.d(TAG,"zeroDrift");
		try {
		// ---------------------针对17321803型号数据进行处理----------------------------
			if (deviceTSLogo.equals("17321803")) {
				Log.d(TAG,"zeroDrift 17321803");
			boolean ssygl = false, zwggl = false, zglys = false, adl = false, bdl = false, cdl = false, lng = false,
			lat = false, lng1 = false, lat1 = false;
			for (Map.Entry<byte[], String> kvit : resultMap.entrySet()) {
				byte[] key = kvit.getKey();
				String value = kvit.getValue();
				float valuef = 0.0f;
				try{
					// Text that does not parse leaves 0.0; the temperature row uses the raw text,
					// so it is unaffected.
					valuef = Float.parseFloat(value) ;
				}catch(Exception e){}
				
				Log.d(TAG,"zeroDrift 17321803 key:"+ByteUtils.bytesToHex(key)+" value:"+value);
				// A相电流
				if (Arrays.equals(key, adlLogo)) {
					adlvalue = valuef;
					adl = true;
				}
				// B相电流
				else if (Arrays.equals(bdlLogo, key)) {
					bdlvalue = valuef;
					bdl = true;
				}
				// C相电流
				else if (Arrays.equals(cdlLogo, key)) {
					cdlvalue = valuef;
					cdl = true;
				}
				// A相电压
				else if (Arrays.equals(adyLogo, key)) {
					// Voltages are shown times 100, so 2.2 becomes 220 V.
					activity.loadListAdapter.addListOne("A相电压", PublicFunction.getMyValue(valuef*100)+"V");
				}
				// B相电压
				else if (Arrays.equals(bdyLogo, key)) {
					activity.loadListAdapter.addListOne("B相电压", PublicFunction.getMyValue(valuef*100)+"V");
				}
				// C相电压
				else if (Arrays.equals(cdyLogo, key)) {
					activity.loadListAdapter.addListOne("C相电压", PublicFunction.getMyValue(valuef*100)+"V");
				}
				// 零序电流
				else if (Arrays.equals(lxdlLogo, key)) {
					// Zero-sequence current is multiplied by the activity's ct104Value.
					activity.loadListAdapter.addListOne("零序电流", PublicFunction.getMyValue(valuef*activity.ct104Value)+"A");
				}
				// 电池电压
				else if (Arrays.equals(dcdyLogo, key)) {
					activity.loadListAdapter.addListOne("电池电压", PublicFunction.getMyValue(valuef)+"V");
				}
				//经度高
				else if (Arrays.equals(longHigh, key)) {
					lng = true;
				}
				//经度低
				else if (Arrays.equals(longLow, key)) {
					lng1 = true;
				}
				//维度高
				else if (Arrays.equals(latiHigh, key)) {
					lat = true;
				}
				//纬度低
				else if (Arrays.equals(latiLow, key)) {
					lat1 = true;
				}
				// 温度
				else if (Arrays.equals(wdLogo, key)) {
					activity.loadListAdapter.addListOne("温度", value+"℃");
				}
				
				// 频率
				else if (Arrays.equals(plLogo, key)) {
					activity.loadListAdapter.addListOne("频率", PublicFunction.getMyValue(valuef));
				}
				// 三相有功功率
				else if (Arrays.equals(ssyglLogo, key)) {
					ssyglValue = valuef;
					ssygl = true;
				}
				// 总无功功率
				else if (Arrays.equals(zwgglLogo, key)) {
					zwgglValue = (valuef);
					zwggl = true;
				}
				// 总功率因数
				else if (Arrays.equals(zglysLogo, key)) {
					zglysValue = (valuef);
					zglys = true;
				}
			}
			
			if (ssygl && zwggl && zglys) {
				// Power rows appear only when all three keys are present, as plain Float.toString
				// text without getMyValue.
				activity.loadListAdapter.addListOne("总有功功率",ssyglValue+"kW");	
				activity.loadListAdapter.addListOne("总无功功率",zwgglValue+"kVar");	
				activity.loadListAdapter.addListOne("总功率因数",String.valueOf(zglysValue));	
			}
			
			if (adl && bdl && cdl) {
				//adl 
				activity.loadListAdapter.addListOne("A相电流",(getLong3(adlvalue*activity.ct104Value,cdyvalue*100)+"A"));
				//bdl 
				activity.loadListAdapter.addListOne("B相电流",(getLong3(bdlvalue*activity.ct104Value,cdyvalue*100)+"A"));
				//cdl 
				activity.loadListAdapter.addListOne("C相电流",(getLong3(cdlvalue*activity.ct104Value,cdyvalue*100)+"A"));
			}
			
			if (lng&&lng1&&lat&&lat1) {
					String longDigits = longHighStr16+longLowStr16;
					// High and low text are joined into 16 hex digits and read as double bits:
					// 40590000 plus 00000000 gives 0x4059000000000000, which is 100.0.
					// Long.valueOf throws for patterns with the top bit set.
					longValue = Double.longBitsToDouble(Long.valueOf(longDigits,16));
					
					String latiDigits = latiHighStr16+latiLowStr16;
					latiValue = Double.longBitsToDouble(Long.valueOf(latiDigits,16));
			}
			// ---------------------------------数据处理结束----------------------------------
			}
			
			// ---------------------针对1730 1734 1834 1737型号数据进行处理----------------------------
			else if (deviceSALogo.equals("1730") || deviceSALogo.equals("1734") || deviceSALogo.equals("1834") || deviceSALogo.equals("1737")) {
				Log.d(TAG,"zeroDrift 1730 1734 1834 1737");
				// Taken before the loop, from cdyvalue as the parser left it: 0.23 gives 230.
				double cdyDouble = cdyvalue*1000;
				
				boolean ssygl = false, zwggl = false, zglys = false, adl = false, bdl = false, cdl = false, lng = false,
				lat = false, lng1 = false, lat1 = false,ady = false,bdy = false,cdy = false;
				for (Map.Entry<byte[], String> kvit : resultMap.entrySet()) {
					byte[] key = kvit.getKey();
					String value = kvit.getValue();
					float valuef = 0.0f;
					try{
						valuef = Float.parseFloat(value) ;
					}catch(Exception e){}
					
					Log.d(TAG,"zeroDrift key:"+ByteUtils.bytesToHex(key)+" value:"+value);
					// A相电流
					if (Arrays.equals(key, adlLogo)) {
						adlvalue = valuef;
						adl = true;
					}
					// B相电流
					else if (Arrays.equals(bdlLogo, key)) {
						bdlvalue = valuef;
						bdl = true;
					}
					// C相电流
					else if (Arrays.equals(cdlLogo, key)) {
						cdlvalue = valuef;
						cdl = true;
					}
					// A相电压
					else if (Arrays.equals(adyLogo, key)) {
						adyvalue = valuef;
						ady = true;
					}
					// B相电压
					else if (Arrays.equals(bdyLogo, key)) {
						bdyvalue = valuef;
						bdy = true;
					}
					// C相电压
					else if (Arrays.equals(cdyLogo, key)) {
						cdyvalue = valuef;
						cdy = true;
					}
					// 零序电流
					else if (Arrays.equals(lxdlLogo, key)) {
						activity.loadListAdapter.addListOne("零序电流", PublicFunction.getMyValue(valuef*activity.ct104Value)+"A");
					}
					// 电池电压
					else if (Arrays.equals(dcdyLogo, key)) {
						activity.loadListAdapter.addListOne("电池电压", PublicFunction.getMyValue(valuef)+"V");
					}
					//经度高
					else if (Arrays.equals(longHigh, key)) {
						lng = true;
					}
					//经度低
					else if (Arrays.equals(longLow, key)) {
						lng1 = true;
					}
					//维度高
					else if (Arrays.equals(latiHigh, key)) {
						lat = true;
					}
					//纬度低
					else if (Arrays.equals(latiLow, key)) {
						lat1 = true;
					}
					
					// 温度
					else if (Arrays.equals(wdLogo, key)) {
						activity.loadListAdapter.addListOne("温度", value+"℃");
					}
					// 频率
					else if (Arrays.equals(plLogo, key)) {
						activity.loadListAdapter.addListOne("频率", PublicFunction.getMyValue(valuef));
					}
					// 三相有功功率
					else if (Arrays.equals(ssyglLogo, key)) {
						ssyglValue = valuef;
						ssygl = true;
					}
					// 总无功功率
					else if (Arrays.equals(zwgglLogo, key)) {
						zwgglValue = valuef;
						zwggl = true;
					}
					// 总功率因数
					else if (Arrays.equals(zglysLogo, key)) {
						zglysValue = (valuef);
						zglys = true;
					}
				}
				
				// getLong2 applies ct104Value itself, so the raw currents are passed.
				if (adl && bdl && cdl) {
					//adl
					activity.loadListAdapter.addListOne("A相电流",(getLong2(adlvalue,cdyDouble)+"A"));	
					//bdl
					activity.loadListAdapter.addListOne("B相电流",(getLong2(bdlvalue,cdyDouble)+"A"));	
					//cdl
					activity.loadListAdapter.addListOne("C相电流",(getLong2(cdlvalue,cdyDouble)+"A"));	
				}
				
				if (ady) {
					// Model 1737 voltages are shown unscaled; the other three prefixes multiply by
					// 1000, so 0.22 becomes 220 V.
					if(deviceSALogo.equals("1737")){
						activity.loadListAdapter.addListOne("A相电压", PublicFunction.getMyValue(adyvalue)+"V");	
					}else{
						activity.loadListAdapter.addListOne("A相电压", PublicFunction.getMyValue(adyvalue*1000)+"V");	
					}	
				}
				if (bdy) {
					if(deviceSALogo.equals("1737")){
						activity.loadListAdapter.addListOne("B相电压", PublicFunction.getMyValue(bdyvalue)+"V");	
					}else{
						activity.loadListAdapter.addListOne("B相电压", PublicFunction.getMyValue(bdyvalue*1000)+"V");	
					}	
				}
				if (cdy) {
					if(deviceSALogo.equals("1737")){
						activity.loadListAdapter.addListOne("C相电压", PublicFunction.getMyValue(cdyvalue)+"V");	
					}else{
						activity.loadListAdapter.addListOne("C相电压", PublicFunction.getMyValue(cdyvalue*1000)+"V");	
					}	
				}
				
				if (ssygl && zwggl && zglys) {
					activity.loadListAdapter.addListOne("总有功功率",ssyglValue+"kW");	
					activity.loadListAdapter.addListOne("总无功功率",zwgglValue+"kVar");	
					activity.loadListAdapter.addListOne("总功率因数",String.valueOf(zglysValue));	
				}

				// This branch joins the hex fields as parseScatter last set them.
				if (lng&&lng1&&lat&&lat1) {					
					String longDigits = longHighStr16+longLowStr16;
					longValue = Double.longBitsToDouble(Long.valueOf(longDigits,16));
					
					String latiDigits = latiHighStr16+latiLowStr16;
					latiValue = Double.longBitsToDouble(Long.valueOf(latiDigits,16));
				}
			//-----------------------------数据处理完--------------------------------------------------
			}
			
			//---------------------针对其他型号数据进行处理----------------------------
			else {
				// This branch also handles the empty prefixes left when no code of valid length
				// has yet been given.
				Log.d(TAG,"zeroDrift else");
				boolean ssygl = false, zwggl = false, zglys = false,adl = false, bdl = false, cdl = false, ady = false, bdy = false,
				cdy = false,lng = false,lat = false,lng1 = false,lat1 = false;
				for (Map.Entry<byte[], String> kvit : resultMap.entrySet()) {
					byte[] key = kvit.getKey();
					String value = kvit.getValue();
					float valuef = 0.0f;
					try{
						valuef = Float.parseFloat(value) ;
					}catch(Exception e){}
					
					Log.d(TAG,"zeroDrift else key:"+ByteUtils.bytesToHex(key)+" value:"+value);
					// A相电流
					if (Arrays.equals(key, adlLogo)) {
						adlvalue = valuef;
						adl = true;
					}
					// B相电流
					else if (Arrays.equals(bdlLogo, key)) {
						bdlvalue = valuef;
						bdl = true;
					}
					// C相电流
					else if (Arrays.equals(cdlLogo, key)) {
						cdlvalue = valuef;
						cdl = true;
					}
					// A相电压
					else if (Arrays.equals(adyLogo, key)) {
						activity.loadListAdapter.addListOne("A相电压", PublicFunction.getMyValue(valuef*100)+"V");
					}
					// B相电压
					else if (Arrays.equals(bdyLogo, key)) {
						activity.loadListAdapter.addListOne("B相电压", PublicFunction.getMyValue(valuef*100)+"V");
					}
					// C相电压
					else if (Arrays.equals(cdyLogo, key)) {
						activity.loadListAdapter.addListOne("C相电压", PublicFunction.getMyValue(cdyvalue*100)+"V");
					}
					// 零序电流
					else if (Arrays.equals(lxdlLogo, key)) {
						activity.loadListAdapter.addListOne("零序电流", PublicFunction.getMyValue(lxvalue*activity.ct104Value)+"A");
					}
					// 电池电压
					else if (Arrays.equals(dcdyLogo, key)) {
						activity.loadListAdapter.addListOne("电池电压", PublicFunction.getMyValue(dcdyvalue)+"V");
					}
					//经度高
					else if (Arrays.equals(longHigh, key)) {
						// Unlike the other branches, this one refreshes the location hex fields
						// from the table before joining them.
						longHighStr16 = value;
						lng = true;
					}
					//经度低
					else if (Arrays.equals(longLow, key)) {
						longLowStr16 = value;
						lng1 = true;
					}
					//维度高
					else if (Arrays.equals(latiHigh, key)) {
						latiHighStr16 = value;
						lat = true;
					}
					//纬度低
					else if (Arrays.equals(latiLow, key)) {
						latiLowStr16 = value;
						lat1 = true;
					}
					
					// 温度
					else if (Arrays.equals(wdLogo, key)) {
						activity.loadListAdapter.addListOne("温度", value+"℃");
					}
					// 频率
					else if (Arrays.equals(plLogo, key)) {
						activity.loadListAdapter.addListOne("频率", PublicFunction.getMyValue(valuef));
					}
					// 三相有功功率
					else if (Arrays.equals(ssyglLogo, key)) {
						ssyglValue = valuef;
						// In this branch ady, bdy and cdy are set only by the three power keys,
						// and they gate the power rows below.
						ady = true;
					}
					// 总无功功率
					else if (Arrays.equals(zwgglLogo, key)) {
						zwgglValue = valuef;
						bdy = true;
					}
					// 总功率因数
					else if (Arrays.equals(zglysLogo, key)) {
						zglysValue = valuef;
						cdy = true;
					}
				}
				
				if (adl && bdl && cdl) {
					//adl
					activity.loadListAdapter.addListOne("A相电流",(getLong1(adlvalue,cdyvalue*100)+"A"));	
					//bdl
					activity.loadListAdapter.addListOne("B相电流",(getLong1(bdlvalue,cdyvalue*100)+"A"));	
					//cdl
					activity.loadListAdapter.addListOne("C相电流",(getLong1(cdlvalue,cdyvalue*100)+"A"));	
					
				}
				
				if (ady && bdy && cdy) {
					activity.loadListAdapter.addListOne("总有功功率",ssyglValue+"kW");	
					activity.loadListAdapter.addListOne("总无功功率",zwgglValue+"kVar");	
					activity.loadListAdapter.addListOne("总功率因数",String.valueOf(zglysValue));	
				}
				
				if (lng&&lng1&&lat&&lat1) {
						
						// Same join as above: 16 hex digits read as the bits of a double.
						String longDigits = longHighStr16+longLowStr16;
						longValue = Double.longBitsToDouble(Long.valueOf(longDigits,16));
						
						String latiDigits = latiHighStr16+latiLowStr16;
						latiValue = Double.longBitsToDouble(Long.valueOf(latiDigits,16));
				}
			//--------------------------------数据处理完-----------------------------------
			}
		} catch (Exception e) {
			// An exception here ends the branch, so any rows not yet added are not shown.
			Log.e(TAG, "zeroDrift Exception:" + e.toString());
		}
	}

	/**
	 * For codes of 8 to 12 characters, sets the 4- and 8-character prefixes and returns the first
	 * 2, e.g. 1730123456 gives 17, 1730 and 17301234. An empty code or any other length shows a
	 * toast, returns an empty string and leaves both prefixes unchanged.
	 */
	private String getDeviceLogo(String dc) {
		String deviceLogo = "";
		if (dc.length() >= 8 && dc.length() <= 12) {
			deviceLogo = dc.substring(0, 2);
			deviceSALogo = dc.substring(0, 4);
			deviceTSLogo = dc.substring(0, 8);
		} else if (dc.length() == 0) {
			PublicFunction.getToast(context, "请输入你要调试的设备编号");
		} else {
			PublicFunction.getToast(context, "请核对你输入的设备编号");
		}
		return deviceLogo;
	}

	// 电流四舍五入函数
	public String getLong1(double d, double cdyDouble) {
		DecimalFormat df = new DecimalFormat("######0.00");
		Log.d(TAG,"getLong1 d:"+d+" cdyDouble:"+cdyDouble+" CtValue:"+activity.ct104Value+" Switchonoff:"+activity.onoffswitchState);
		// A raw current below 0.02 is reduced modulo 0.003 before scaling when the switch state is
		// 分闸状态 or 未连接开关, or when cdyDouble is under 700; otherwise the result is d times
		// ct104Value. With d=0.01 and ct104Value=100, an open switch gives about 0.001×100 = 0.1,
		// while a closed switch with cdyDouble 2200 gives 1.0.
		if (d < 0.02) {
			if (activity.onoffswitchState.equals("分闸状态") || activity.onoffswitchState.equals("未连接开关") ) {
				return PublicFunction.getMyValue(((d%0.003)*activity.ct104Value));
			}else{
				if(cdyDouble < 700){
					return PublicFunction.getMyValue(((d % 0.003) * activity.ct104Value) );
				}else{
					return PublicFunction.getMyValue(((d * activity.ct104Value)) );
				}
			}					
		} else {
			return PublicFunction.getMyValue(((d * activity.ct104Value)));
		}

	}

	// 电流四舍五入函数
	public String getLong2(double d, double cdyDouble) {
		// This pattern always gives at least one integer digit and exactly two decimals with no
		// grouping: 1234.5 becomes "1234.50".
		DecimalFormat df = new DecimalFormat("######0.00");
		String longs = "";
		// Same shape as getLong1, but with a 2.4 threshold and a 0.36 modulus. With d=0.5,
		// ct104Value=600 and an open switch, 0.5 % 0.36 is about 0.14, times 600 gives "84.00".
		if (d < 2.4) {
				Log.d(TAG, "getLong2 switchonoff:" + (activity.onoffswitchState));
				if (activity.onoffswitchState.equals("分闸状态") || activity.onoffswitchState.equals("未连接开关")) {
					Log.d(TAG, "getLong2 " + "11" + " switchonoff:" + (activity.onoffswitchState));
					longs = df.format((d % 0.36) * activity.ct104Value);
				} else {
					if(cdyDouble < 700){
						longs = df.format((d % 0.36) * activity.ct104Value);
					}else{
						longs = df.format(d * activity.ct104Value);
					}
				}

		} else {
			longs = df.format(d * activity.ct104Value);
		}
		return longs;
	}

	// 电流四舍五入函数
	public String getLong3(double d, double cdyDouble) {
		Log.d(TAG, "getLong3 d" + d+" cdyDouble:"+cdyDouble);
		DecimalFormat df = new DecimalFormat("######0.00");
		String longs = "";
		// Here d is already scaled by the caller, so only the modulus 0.02 is applied, with a 1000
		// voltage threshold. With d=0.05 and an open switch the result is "0.01"; with a closed
		// switch and cdyDouble 2200 it stays "0.05"; values of 4.5 or more pass through, e.g. 12.3
		// gives "12.30".
		if (d < 4.5) {
			if (activity.onoffswitchState.equals("分闸状态")|| activity.onoffswitchState.equals("未连接开关")) {
				Log.d(TAG, "");
				longs = df.format(d % 0.02);
			}else{
				if(cdyDouble < 1000){
					Log.d(TAG, "getLong3 cdyDouble<1000");
					longs = df.format(d % 0.02);
				}else{
					Log.d(TAG, "getLong3 else");
					longs = df.format(d);
				}
			}
				
		} else {
			longs = df.format(d);
		}
		return longs;
	}
}
