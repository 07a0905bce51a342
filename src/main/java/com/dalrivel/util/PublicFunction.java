/*
 * Static helpers shared by screens: a connectivity check, centered toasts, one-button prompt
 * dialogs, fixed-decimal number formatting, status bar height lookup, a formatted current time and
 * dp-to-pixel conversion. getDialog1, getDialog2 and promptAlertDialog all build the same MyDialog
 * prompt. The first two go through progressDialog, which picks create or create2 and lets the
 * dialog be cancelled. No state is kept apart from the log TAG.
 */
package com.dalrivel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.inter.DialogListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用来存储一些常用的函数
 */
public class PublicFunction {
	
	private static String TAG = "PublicFunction";
	
	/**
	 * 功能：判断网络是否可用
	 * @param context 是否传过来的Activity或者Service
	 * @return 如果网络可用，返回true；否则返回false
	 */
	public static boolean isNetworkConnected(Context context) {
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
	 * 提示消息
	 */
	public static void getToast(Activity context, String content){
		
		try {
		Toast toast = Toast.makeText(context, content,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		}catch(Exception e){
			Log.e(TAG, "getToast Exception:"+e.toString());
		}
		
	}
	
	/**
	 * 提示对话框
	 */
	public static void getDialog1(Activity context, String msg){
		
		
		progressDialog(context, msg, 1);
		
	}
	
	/**
	 * 提示对话框
	 */
	public static void getDialog2(Activity context, String msg){
		
		progressDialog(context, msg, 2);
		
	}
	
	private static void progressDialog(Activity context, String msg, int dialogInt){
		
		Activity mActivity = new WeakReference<Activity>(context).get();
		MyDialog.Builder builder = new MyDialog.Builder(mActivity);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogListener() {
			public void onClick(DialogInterface dialog,String which){
				dialog.dismiss();
			}
		});
		
		Dialog dialog = null;
		// 1 selects create; any other value, as passed by getDialog2, selects create2.
		if(dialogInt == 1){
			dialog = builder.create();
		}else{
			dialog = builder.create2();
		}
		// The back key and touches outside the dialog also close it, besides the confirm button.
		dialog.setCancelable(true);
	    dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		
	}
	
	public static String getMyValue(double value){
		
		// The pattern ".00" always prints two decimals but no integer digit below one, so 0.5
		// first becomes ".50" and the check adds the zero to give "0.50", while 3.14159 gives
		// "3.14" untouched.
		DecimalFormat df=new DecimalFormat(".00");
		String str=df.format(value);
		if(str.startsWith(".")&&str.lastIndexOf(".") == 0){
			str="0"+str;
		}
		return str;
		
	}
	public static String getMyValue3(double value){
		
		// Same as getMyValue with three decimals: 0.1234 becomes ".123" and then "0.123".
		DecimalFormat df=new DecimalFormat(".000");
		String str=df.format(value);
		if(str.startsWith(".")&&str.lastIndexOf(".") == 0){
			str="0"+str;
		}
		return str;
		
	}
	
	/**
	 * Normalizes a numeric string to two decimals and returns "" when it cannot be parsed. value
	 * must not be null, since length() is called before any check.
	 */
	public static String getMyValue(String value){
		
		Log.d(TAG, "getMyValue value:"+value);
		// Strips leading zeros but keeps the last character, so "007.5" becomes "7.5" and "000"
		// becomes "0", which formats to "0.00".
		while (value.length() > 1 && value.startsWith("0")) { 
        	value = value.substring(1, value.length());
        }
		// For example, "00.25" is stripped to ".25" above and becomes "0.25" here.
		if(value.startsWith(".")){
			value="0"+value;
		}
		double v1=0.00;
		try{
			v1=Double.parseDouble(value);
		}
		catch(Exception e){
			// An unparsable input such as "abc" returns "" here.
			return "";
		}
		DecimalFormat df=new DecimalFormat(".00");
		String str=df.format(v1);
		if(str.startsWith(".")&&str.lastIndexOf(".") == 0){
			str="0"+str;
		}
		Log.d(TAG, "getMyValue str:"+str);
		return str;
		
	}
	
	/**
	 * 提示消息
	 */
	public static void getToast(Context context, String content){
		
		try {
			Toast toast = Toast.makeText(context, content,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}catch(Exception e){
			Log.e(TAG, "getToast Exception:"+e.toString());
		}
		
	}
	
	/**
	 * 提示对话框
	 */
	public static void promptAlertDialog(Activity context, String msg){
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
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度
     */
    public static int getStateHeight(Context context) {
        int statusBarHeight = 0;
        // Tries three sources in turn, each only while the height is still 0: the public
        // status_bar_height dimen of the android package, then the same field read by reflection
        // from com.android.internal.R$dimen, then 20 dp rounded up.
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources()
                    .getDimensionPixelSize(resourceId);
        }
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (statusBarHeight == 0) {
            // For example, density 2.625 gives 52.5, which is rounded up to 53 pixels.
            statusBarHeight = (int) Math.ceil(20
                    * context.getResources().getDisplayMetrics().density);
        }
        Log.d(TAG,"getStateHeight statusBarHeight:"+statusBarHeight);
        return statusBarHeight;
    }

    /**
     * 获取当前时间
     */
    public static String getDate(){

        // Uses the default locale and time zone, and a new formatter is created on each call.
        String yyyyMMdd = "yyyy年MM月dd日 HH时mm分ss秒";
        SimpleDateFormat sdf = new SimpleDateFormat(yyyyMMdd);
        Date now  = new Date();
        return sdf.format(now);
    }
	
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values: 11 dp at
        // density 1.5 is 16.5, and adding 0.5 gives 17 px.
        return (int) (dpValue * scale + 0.5f);
    }
	
}
