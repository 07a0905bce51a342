/*
 * Drives the SMS check that guards changing the device's registered MAC: it requests a code,
 * counts down 60 seconds before another request, compares the typed digits with the number from
 * the server, then submits the change. On newer systems the device id stored in
 * OverallSituationData.macAddressStr is filled only after the phone permissions are granted.
 * Network replies and countdown ticks all arrive as messages on MacSmsHandler, which parses them
 * through the activity's analysis methods and updates the get button. The countdown state lives in
 * OverallSituationData, so it carries over when this screen is reopened.
 */
package com.dalrivel.xhdlsm;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrivel.util.CommonUtil;
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.IdentifyingCodeView;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.inter.DialogListener;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mac注册之——短信认证界面
 */
public class MacSmsActivity extends Activity {

    /**
     * Countdown thread started after a code request; it is kept so onDestroy can interrupt it.
     */
    private Thread threadSec;
    private LinearLayout relative_title;
    private Button btn_get;
    private Button btn_confirm;
    private Button btn_clear;
    private ImageView returnButton;
    private IdentifyingCodeView icv;

    /**
     * Read by both countdown loops on every pass; setting it true ends them and stops the final
     * 803 message.
     */
    private boolean isStop = false;
    /**
     * Every network request from this screen uses this handler, so replies come back through
     * handleMessage.
     */
    private MacSmsHandler macSmsHandler;
    private String TAG = "MacSmsActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mac_sms);
        // A non-null bundle means the activity is being recreated, so login is started on a fresh
        // task; setup below still runs.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, ELoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        returnButton = (ImageView) findViewById(R.id.returnButton);
        btn_get = (Button) findViewById(R.id.btn_get);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_clear = (Button) findViewById(R.id.btn_clear);
        icv = (IdentifyingCodeView) findViewById(R.id.icv);
        // The listener only logs; the code is read from icv again when confirm is pressed.
        icv.setInputCompleteListener(new IdentifyingCodeView.InputCompleteListener() {

            @Override
            public void inputComplete() {
                // 输入完成
                Log.i("icv_input", icv.getTextContent());
            }

            @Override
            public void deleteContent() {
                // 删除内容
                Log.i("icv_delete", icv.getTextContent());
            }
        });

        // Created before the countdown check below, because that check may post 701 to it right
        // away.
        macSmsHandler = new MacSmsHandler(this);
        // 标题栏留出状态栏高度
        relative_title = (LinearLayout) findViewById(R.id.relative_title);
        // The top padding equals the status bar height, and the height set next is 50dp plus that,
        // so the bar content keeps its 50dp.
        relative_title.setPadding(0,PublicFunction.getStateHeight(this),0,0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PublicFunction.dip2px(this, 50) + PublicFunction.getStateHeight(this));
        relative_title.setLayoutParams(layoutParams);
        // A countdown left running by an earlier visit resumes. Example: the request was sent 25 s
        // ago, so test is 25 and the remaining time becomes 35, the button stays disabled and 701
        // counts from 35. At 60 s or more the timer is just cleared.
        if(OverallSituationData.isSmsTimeStart()){
            if (OverallSituationData.SMS_TIME_REMAINING <= 60 &&
                    OverallSituationData.SMS_TIME_REMAINING>0){
                long test = (System.currentTimeMillis() - OverallSituationData.SMS_TIME_IS_START)/1000;
                if(test >= 60){
                    OverallSituationData.setSmsTimeStart(false);
                }else{
                    OverallSituationData.SMS_TIME_REMAINING = 60 - (int)test;
                    btn_get.setEnabled(false);
                    macSmsHandler.sendEmptyMessage(701);
                }
            }
        }
        // With no device id yet, the permission chain is started on API 23 and above; a successful
        // grant fills macAddressStr.
        if (TextUtils.isEmpty(OverallSituationData.macAddressStr)) {
            if (Build.VERSION.SDK_INT >= 23) {
                checkPermissionPhone();
            }
        }
    }

    /**
     * 版本适应，动态获取权限
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 3 (call) reads the device id if granted and then always asks for the phone-state
        // permission, so both are requested one after the other.
        if (requestCode == 3) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                PublicFunction.getDialog1(this, "请确认是否打开通话权限，否则本功能无法使用");
            } else {
                OverallSituationData.macAddressStr = CommonUtil.getDeviceId(this);
            }
        }
        if (requestCode == 3) {
            checkPermissionState();
        }
        // Request 4 (phone state) is the last step; a grant sets the device id, a denial only
        // shows a dialog.
        if (requestCode == 4) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                PublicFunction.getDialog1(this, "请确认是否打开读取手机状态权限，否则本功能无法使用");
            } else {
                OverallSituationData.macAddressStr = CommonUtil.getDeviceId(this);
            }
        }
    }

    /**
     * 设备通话权限
     */
    private void checkPermissionPhone() {
        // First step of the chain: if call permission is held already, it goes straight to the
        // phone-state check, otherwise the chain goes on in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            //申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 3);

        } else {
            Log.e(TAG, "checkPermissionSTORAGE: 已经授权！");
            //有权限
            checkPermissionState();
        }
    }

    /**
     * 读取手机状态权限
     */
    private void checkPermissionState() {
        // Second step; request code 4 sends the result to the branch that stores the device id.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            //用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            //申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 4);
        } else {
            Log.e(TAG, "checkPermissionState: 已经授权！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the flag first lets both countdown loops exit on their next pass. The thread
        // started for 701 is not kept in threadSec, so only this flag ends it.
        isStop = true;
        if (threadSec != null && threadSec.isAlive()) {
            try {
                threadSec.interrupt();
                threadSec.stop();
                threadSec = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Parses the reply to the code request (801). On resultCode 0 it stores data.number in
     * PublicData.SMS_TEST, which the confirm button compares with the typed code; a JSON error is
     * ignored and the old value stays.
     */
    private void analysisMacSmsMsg(String data) {
        Log.d(TAG, "analysisMacSmsMsg data:" + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            int resultCode = jsonObject.getInt("resultCode");
            if (resultCode == 0) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                PublicData.SMS_TEST = jsonObject1.getInt("number");
            } else {
                Toast.makeText(MacSmsActivity.this, "获取设备列表信息失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Parses the reply to the MAC change (901). Only resultCode 0 with resultMsg "Success" counts
     * as done; it shows a dialog whose confirm button opens login on a cleared task and whose
     * cancel button just closes this screen.
     */
    private void analysisModifyMacMsg(String data) {
        Log.d(TAG, "analysisModifyMacMsg data:" + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            int resultCode = jsonObject.getInt("resultCode");
            if (resultCode == 0) {
                String pwdFlag = jsonObject.getString("resultMsg");
                if ("Success".equals(pwdFlag)) {
                    MyDialog.Builder builder = new MyDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage("注册Mac地址修改成功，需要重新登陆更新您的权限，是否继续？");
                    builder.setPositiveButton("确定", new DialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog, String which) {
                            dialog.dismiss();
                            finish();
                            Intent intent = new Intent(MacSmsActivity.this, ELoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog, String which) {
                            finish();
                            dialog.dismiss();
                        }
                    });
                    MyDialog myDialog = builder.create2();
                    myDialog.show();
                } else {
                    PublicFunction.getToast(this, "修改提交失败");
                }
            } else {
                Toast.makeText(MacSmsActivity.this, "获取设备列表信息失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            PublicFunction.getToast(this, "修改提交异常");
        }

    }

    /**
     * Click handler for the screen's buttons, chosen by view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.returnButton:
                finish();
                break;
            case R.id.btn_get:
                Log.d(TAG, "OverallSituationData.macAddressStr:" + OverallSituationData.macAddressStr);
                // Without a device id neither request is sent; on API 23 and above the permission
                // chain is started again.
                if (TextUtils.isEmpty(OverallSituationData.macAddressStr)) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        PublicFunction.getDialog1(this, "请确认是否打开通话及获取手机状态权限，否则本功能无法使用");
                        checkPermissionPhone();
                    } else {
                        PublicFunction.getDialog1(this, "未获取到手机唯一码");
                    }
                }else{
                    // The start time and flag are saved before the request, so reopening the
                    // screen can resume the countdown; the countdown itself begins when the 801
                    // reply arrives.
                    OverallSituationData.SMS_TIME_IS_START = System.currentTimeMillis();
                    OverallSituationData.setSmsTimeStart(true);
                    NetWorkFunctionUtils.getMacSmsRequest(macSmsHandler, 801);
                    btn_get.setEnabled(false);
                }
                break;
            case R.id.btn_confirm:
                Log.d(TAG, "OverallSituationData.macAddressStr:" + OverallSituationData.macAddressStr);
                if (TextUtils.isEmpty(OverallSituationData.macAddressStr)) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        PublicFunction.getDialog1(this, "请确认是否打开通话及获取手机状态权限，否则本功能无法使用");
                        checkPermissionPhone();
                    } else {
                        PublicFunction.getDialog1(this, "未获取到手机唯一码");
                    }
                }else {
                    // If the text is empty or not a number the value stays 0, so it can still
                    // match an SMS_TEST of 0.
                    int inputNum = 0;
                    try{
                        inputNum = Integer.parseInt(icv.getTextContent());
                    }catch (Exception e){
                    }
                    Log.d(TAG, "PublicData.SMS_TEST:" + PublicData.SMS_TEST+" testNum:"+inputNum);
                    // The code is checked against the stored number on the device; only a match
                    // sends the change request, whose reply comes back as 901.
                    if(PublicData.SMS_TEST == inputNum) {
                        NetWorkFunctionUtils.modifyMacRequest(macSmsHandler, 901);
                    }else{
                        PublicFunction.getToast(this,"请确认输入是否正确");
                    }
                }
                break;
            case R.id.btn_clear:
                icv.clearAllText();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the thread that created it, so countdown threads send 802 and 803 here to change the
     * button text. The activity is taken from the weak reference once, in the constructor, and
     * then held directly.
     */
    static class MacSmsHandler extends Handler {
        private WeakReference<MacSmsActivity> weakReference;
        private MacSmsActivity activity;

        public MacSmsHandler(MacSmsActivity activity) {
            weakReference = new WeakReference<>(activity);
            this.activity = weakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // End of the countdown: it clears the timer, resets the remaining time to 60 and
                // enables the button again. There is no break, so it goes on into 901; an empty
                // 803 has a null obj, so that branch only logs.
                case 803:
                    Log.d(activity.TAG, "case 803");
                    OverallSituationData.setSmsTimeStart(false);
                    OverallSituationData.SMS_TIME_REMAINING = 60;
                    activity.btn_get.setText("重新获取");
                    activity.btn_get.setEnabled(true);
                    // 继续执行 901 的处理
                case 901:
                    if(msg.obj!= null){
                        String modifyMacMsg = (String) msg.obj;
                        activity.analysisModifyMacMsg(modifyMacMsg);
                    }else{
                        Log.e(activity.TAG, "case 901:" + msg.obj);
                    }
                    break;
                // The reply is parsed first, then a new 60-second countdown starts: the thread
                // sends 802 with arg1 59 down to 0, one per second, and then 803 unless stopped.
                case 801:
                    String macSmsMsg = (String) msg.obj;
                    activity.analysisMacSmsMsg(macSmsMsg);
                    activity.isStop = false;
                    activity.threadSec = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            for (int i = 59; i >= 0&&!activity.isStop; i--) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Message msgA = activity.macSmsHandler.obtainMessage(802);
                                msgA.arg1 = i;
                                activity.macSmsHandler.sendMessage(msgA);
                            }
                            if (!activity.isStop) {
                                activity.macSmsHandler.sendEmptyMessage(803);
                            }
                        }
                    });
                    activity.threadSec.start();
                    break;
                // Each tick saves the seconds left, so a reopened screen can work out where to
                // resume.
                case 802:
                    OverallSituationData.SMS_TIME_REMAINING = msg.arg1;
                    activity.btn_get.setText(msg.arg1 + "秒后重新获取");
                    break;
                // Resumes a countdown in onCreate from SMS_TIME_REMAINING down to 1. Unlike 801 it
                // never sends 0, and the thread is not kept in threadSec.
                case 701:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            for (int i = OverallSituationData.SMS_TIME_REMAINING; i > 0&&!activity.isStop; i--) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Message msgA = activity.macSmsHandler.obtainMessage(802);
                                msgA.arg1 = i;
                                activity.macSmsHandler.sendMessage(msgA);
                            }
                            if (!activity.isStop) {
                                activity.macSmsHandler.sendEmptyMessage(803);
                            }
                        }
                    }).start();
                    break;
                // Shows the same failure toast used when the change reply cannot be parsed.
                case 1000:
                    PublicFunction.getToast(activity,"修改提交异常");
                    break;
                default:
                    break;
            }
        }
    }
}
