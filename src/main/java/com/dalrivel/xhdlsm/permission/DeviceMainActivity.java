/*
 * Runs one device session on the UI thread through deviceMainHandler. onCreate resolves the
 * address with initDevice and posts 0x4001; that case connects on a worker thread, starts the
 * socket reader and sends the register frame. On 0x1002, callMeasure sends 总召唤 and arms a 30 s
 * timeout. Each 0x1020 frame goes to analysisFrame, which cancels that timeout and updates the
 * switch label or the load list. Clicks and handler cases share the isConnecting, isConnect and
 * isAnswered flags, which gate every action. Remote open/close passes a server check dialog first
 * and sends the double command only when the reply passes.
 */
package com.dalrivel.xhdlsm.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivel.tcp.Instruct104;
import com.dalrivel.tcp.StandardAgreementTCPWorkClass;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.device.DeviceUtil;
import com.dalrivel.xhdlsm.inter.DialogListener;
import com.dalrivel.xhdlsm.model.DeviceInfo;
import com.dalrivel.xhdlsm.setvalue.model.DeviceModel;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Real-time load call ("实时负荷召测") of one device over IEC 104, with remote open/close when the
 * login grants it. Started with "which"=0 ("devCode", "factoryNum") or "which"=1 ("deviceinfo").
 * Received frames are parsed by MessageUtil, which fills loadListAdapter.
 */
public class DeviceMainActivity extends Activity implements View.OnClickListener {
    private String TAG = "DeviceMainActivity";

    /**
     * Milliseconds callMeasure waits for an answering frame before 0x3001 reports failure.
     */
    private static final int NO_ANSWER_TIMEOUT = 30000;
    // double-check replies (what codes given to MyDialog.createGetRemoteCheck)
    private static final int REMOTE_OPEN_CHECK = 0x7001, REMOTE_CLOSE_CHECK = 0x7002;

    // read by MessageUtil
    public LoadValueAdapter loadListAdapter;
    /**
     * Used when neither the DeviceInfo nor DeviceUtil.deviceMap gives a ratio above 0.
     */
    public double ct104Value = 40;                 //CT系数
    /**
     * initDevice or switchAnalysis replace this text, and tv_switch shows it.
     */
    public String onoffswitchState = "未连接开关";   //开关状态

    private String deviceCode = "", factoryNum = "", poleName = "";
    private String tcpIP = "";                        //主站ip
    /**
     * Kept when productModel is missing or its port does not parse.
     */
    private int tcpProt = 1234;                       //主站端口
    /**
     * isConnecting is true from onCreate until 0x4002 or 0x4003 arrives. isConnect follows 0x1002
     * (true) and 0x1003/0x1004 (false). isAnswered turns true on an answering frame and false in
     * connectFailed. Remote commands need both isConnect and isAnswered.
     */
    private boolean isConnecting = false, isConnect = false, isAnswered = false;

    private TextView tv_device, tv_connect, tv_switch;
    private LinearLayout ly_remote;

    /**
     * One instance builds every outgoing frame and slices received ones.
     */
    Instruct104 standardAgreementInstruct = new Instruct104();
    /**
     * Created on the first connect attempt and null until then; onDestroy checks for that.
     */
    StandardAgreementTCPWorkClass standardAgreementTCPWorkClass;
    MessageUtil messageUtil;
    // 开关状态 point (IOA 2), as MessageUtil's switchLogo
    private byte[] switchLogo = new byte[]{0x02, 0x00, 0x00};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_realtime_call);

        // permitAll lets callMeasure and sendRemote write to the socket from handler and click
        // callbacks on the main thread. The default policy rejects that with
        // NetworkOnMainThreadException.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        tv_device = (TextView) findViewById(R.id.tv_realtime_device);
        tv_connect = (TextView) findViewById(R.id.tv_realtime_connect);
        tv_switch = (TextView) findViewById(R.id.tv_realtime_switch);
        ly_remote = (LinearLayout) findViewById(R.id.ly_realtime_remote);
        ListView listView = (ListView) findViewById(R.id.lv_realtime_load);
        ImageView backButton = (ImageView) findViewById(R.id.returnButton);
        Button callButton = (Button) findViewById(R.id.btn_realtime_call);
        Button openButton = (Button) findViewById(R.id.btn_remote_open);
        Button closeButton = (Button) findViewById(R.id.btn_remote_close);

        loadListAdapter = new LoadValueAdapter(this);
        listView.setAdapter(loadListAdapter);
        backButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // remote open/close only where the login granted it
        if (OverallSituationData.appRegistered == 1 && OverallSituationData.isTeleCtrl) {
            ly_remote.setVisibility(View.VISIBLE);
        } else {
            ly_remote.setVisibility(View.GONE);
        }

        // Must run before the labels are set, because it fills poleName and factoryNum and may
        // replace onoffswitchState.
        initDevice(getIntent());
        tv_device.setText(poleName + "(" + factoryNum + ")");
        tv_switch.setText("开关状态：" + onoffswitchState);

        messageUtil = new MessageUtil();
        isConnecting = true;
        tv_connect.setText("正在连接设备...");
        // The connection starts 50 ms later through the handler's 0x4001 case, after the labels
        // above are shown.
        deviceMainHandler.sendEmptyMessageDelayed(0x4001, 50);
    }

    /**
     * Device code, CT ratio and "ip:port" (productModel). DeviceInfo carries them (which=1); the
     * DeviceLoadFragment extras do not (which=0), so they come from DeviceUtil.deviceMap, which
     * StationListActivity2 fills per factoryNum from the same device list.
     */
    private void initDevice(Intent intent) {
        // A missing "which" reads as 0, the plain-extras path.
        int which = intent.getIntExtra("which", 0);
        String productModel = null;
        if (which == 1) {
            DeviceInfo info = (DeviceInfo) intent.getSerializableExtra("deviceinfo");
            if (info != null) {
                deviceCode = info.getDeviceCode();
                factoryNum = info.getFactoryNum();
                poleName = info.getPoleName();
                productModel = info.getProductModel();
                // A ratio of 0 or less keeps the default 40.
                if (info.getRatioValue() > 0) {
                    ct104Value = info.getRatioValue();
                }
                if ("分".equals(info.getSwitchStatus())) {
                    onoffswitchState = "分闸状态";
                } else if ("合".equals(info.getSwitchStatus())) {
                    onoffswitchState = "合闸状态";
                }
            }
        } else {
            deviceCode = intent.getStringExtra("devCode");
            factoryNum = intent.getStringExtra("factoryNum");
        }
        // Null extras become empty, so the label and the frames never carry null.
        if (deviceCode == null) {
            deviceCode = "";
        }
        if (factoryNum == null) {
            factoryNum = "";
        }
        if (poleName == null) {
            poleName = "";
        }

        // Looked up on both paths, but it only fills gaps: the address when productModel is empty,
        // the ratio only when which=0, and the pole name only when it is still empty. For example,
        // with which=1 and a DeviceInfo ratio of 0, the map's ratio is ignored and 40 stays.
        DeviceModel deviceModel = DeviceUtil.deviceMap.get(factoryNum);
        if (deviceModel != null) {
            if (TextUtils.isEmpty(productModel)) {
                productModel = deviceModel.getProductModel();
            }
            if (which == 0 && deviceModel.getRatioValue() > 0) {
                ct104Value = deviceModel.getRatioValue();
            }
            if (TextUtils.isEmpty(poleName) && deviceModel.getDevPole() != null) {
                poleName = deviceModel.getDevPole();
            }
        }

        if (!TextUtils.isEmpty(productModel)) {
            try {
                // "host:2404" gives tcpIP "host" and port 2404. A value with no colon sets tcpIP
                // to the whole text, then fails on the missing port and keeps 1234. A non-numeric
                // port also keeps 1234.
                String[] iparray = productModel.split(":");
                tcpIP = iparray[0];
                tcpProt = Integer.parseInt(iparray[1]);
            } catch (Exception e) {
                Log.e(TAG, "initDevice productModel:" + productModel + " " + e.toString());
            }
        }
        Log.d(TAG, "initDevice which:" + which + " factoryNum:" + factoryNum + " address:" + tcpIP + ":" + tcpProt);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.returnButton:
                finish();
                break;
            case R.id.btn_realtime_call:
                // Requires the connect phase to be over and connected. isAnswered is not needed
                // here, so the call can be retried after a timeout.
                if (isConnecting) {
                    PublicFunction.getToast(this, "正在连接设备");
                } else if (!isConnect) {
                    PublicFunction.getToast(this, "连接设备失败");
                } else {
                    callMeasure();
                }
                break;
            case R.id.btn_remote_open:
                remoteCheck(REMOTE_OPEN_CHECK);
                break;
            case R.id.btn_remote_close:
                remoteCheck(REMOTE_CLOSE_CHECK);
                break;
        }
    }

    // operator/guardian check first; the command goes out only when its reply passes
    private void remoteCheck(int checkCode) {
        if (isConnecting) {
            PublicFunction.getToast(this, "正在连接设备");
            return;
        }
        // Also requires a frame from the device since the last failure, so commands go only to a
        // device that has answered.
        if (!isConnect || !isAnswered) {
            PublicFunction.getToast(this, "连接设备失败");
            return;
        }
        // Both buttons only dismiss the dialog. The check reply reaches the handler's
        // REMOTE_OPEN_CHECK/REMOTE_CLOSE_CHECK cases, and a failed request reaches case 1000.
        new MyDialog.Builder(this)
                .setPositiveButton("确定", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String input) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String input) {
                        dialog.dismiss();
                    }
                }).createGetRemoteCheck(deviceMainHandler, checkCode).show();
    }

    private void remoteCheckResult(int checkCode, String reply) {
        String resultMsg = "";
        boolean passed = false;
        try {
            // A parse error or a missing key leaves passed false, so a malformed or empty reply
            // never sends a command.
            JSONObject obj = new JSONObject(reply);
            // passes only on resultCode 0 with data.result true
            passed = obj.getInt("resultCode") == 0 && obj.getJSONObject("data").getBoolean("result");
            resultMsg = obj.optString("resultMsg", "");
        } catch (Exception e) {
            Log.e(TAG, "remoteCheckResult Exception:" + e.toString());
        }
        if (passed) {
            // REMOTE_OPEN_CHECK sends the open (分闸) command; any other code sends close (合闸).
            sendRemote(checkCode == REMOTE_OPEN_CHECK);
        } else {
            PublicFunction.getToast(this, "验证未通过，未下发遥控指令 " + resultMsg);
        }
    }

    private void sendRemote(boolean open) {
        String name = open ? "遥控分闸" : "遥控合闸";
        // Checked again because the link may drop between the dialog and its reply. isAnswered is
        // not rechecked here.
        if (!isConnect) {
            PublicFunction.getToast(this, "连接设备失败");
            return;
        }
        byte[] command = remoteCommandByte(open);
        try {
            // On an IOException, only the toast reports it; isConnect and isAnswered are left
            // unchanged.
            standardAgreementTCPWorkClass.write(command, factoryNum + name);
            PublicFunction.getToast(this, name + "指令已下发");
        } catch (IOException e) {
            Log.e(TAG, "sendRemote Exception:" + e.toString());
            PublicFunction.getToast(this, "连接设备失败");
        }
    }

    // double command: open (分闸) or close (合闸)
    private byte[] remoteCommandByte(boolean open) {
        return standardAgreementInstruct.doubleCommandByte(factoryNum, open);
    }

    /**
     * 建立连接
     */
    private void establishment104TCPconnection() {
        // Reused across attempts; only the first call creates it, bound to deviceMainHandler so
        // that its messages reach the cases below.
        if (standardAgreementTCPWorkClass == null) {
            standardAgreementTCPWorkClass = new StandardAgreementTCPWorkClass(deviceMainHandler);
        }
        try {
            // Does nothing when already connected, so a repeated 0x4001 does not open a second
            // connection.
            if (!standardAgreementTCPWorkClass.isConnected()) {
                standardAgreementTCPWorkClass.connects(tcpIP, tcpProt);

                // Only after a successful connect is the reader runnable started on its own thread
                // and the register frame written.
                if (standardAgreementTCPWorkClass.isConnected()) {
                    standardAgreementTCPWorkClass.isConnect = true;
                    StandardAgreementTCPWorkClass.SATCPSocketConnectRunnable sATCPSocketConnectRunnable = standardAgreementTCPWorkClass.getInnerClass();
                    new Thread(sATCPSocketConnectRunnable).start();

                    //执行注册
                    byte[] registerByte = standardAgreementInstruct.registerByte(OverallSituationData.realName, OverallSituationData.phoneNumber, factoryNum);
                    // The frame carries OverallSituationData.realName and phoneNumber with the
                    // factory number, and is written from the connect thread.
                    standardAgreementTCPWorkClass.write(registerByte, "" + factoryNum + "正在进行注册");
                }
            }
        } catch (Exception e) {
            // Failures are only logged. Nothing is posted from here, so isConnecting stays true
            // and the screen keeps 正在连接设备 unless 0x4002 or 0x4003 arrives.
            Log.e(TAG, "establishment104TCPconnection Exception:" + e.toString());
        }
    }

    // 总召唤: asks the device for its measured values
    private void callMeasure() {
        try {
            standardAgreementTCPWorkClass.write(standardAgreementInstruct.interrogationByte(factoryNum), factoryNum + "总召唤");
            tv_connect.setText("正在召测...");
            // Removing first keeps a single pending timeout: a second call restarts the 30 s
            // window instead of queueing a second failure.
            deviceMainHandler.removeMessages(0x3001);
            deviceMainHandler.sendEmptyMessageDelayed(0x3001, NO_ANSWER_TIMEOUT);
        } catch (IOException e) {
            Log.e(TAG, "callMeasure Exception:" + e.toString());
            connectFailed();
        }
    }

    private void connectFailed() {
        // Clears only isAnswered and leaves isConnect as it is. The call button therefore stays
        // usable, while remote commands stay blocked until a frame arrives.
        isAnswered = false;
        tv_connect.setText("连接设备失败");
    }

    /**
     * One received frame: the 28-byte header of Instruct104, then the 104 APDU. Measured values go to
     * MessageUtil; the 开关状态 point (single or double point, IOA 2) sets onoffswitchState.
     */
    private void analysisFrame(byte[] frame) {
        int head = Instruct104.HEAD_LENGTH;
        // Drops a frame that is shorter than the header plus 12 bytes (the 6-byte APCI and 6-byte
        // ASDU header read below), or whose byte 8 is not 0x02, or whose APDU does not start with
        // the 104 start byte 0x68.
        if (frame == null || frame.length < head + 12 || frame[8] != 0x02 || frame[head] != 0x68) {
            return;
        }
        byte[] apdu = standardAgreementInstruct.subBytes(frame, head, frame.length - head);
        // The type identification is the first ASDU byte, right after the 6-byte APCI.
        int ti = apdu[6] & 0xff;
        // TI 100 is the interrogation command type. It neither cancels the timeout nor marks the
        // device as answered.
        if (ti == 100) {
            return;
        }
        // Any other frame counts as an answer and cancels the pending 0x3001 timeout.
        deviceMainHandler.removeMessages(0x3001);
        isAnswered = true;
        tv_connect.setText("已连接设备");
        // TI 1 (single point) and TI 3 (double point) go only to the switch parser, not to
        // MessageUtil.
        if (ti == 1 || ti == 3) {
            switchAnalysis(apdu, ti);
            return;
        }
        // VSQ bit 0x80 (SQ) set: continuous layout
        Byte fhdatalogo = (apdu[7] & 0x80) == 0 ? (byte) 0x00 : (byte) 0x01;
        messageUtil.getDeviceLoadMsg(apdu, fhdatalogo, standardAgreementInstruct, this, factoryNum);
    }

    private void switchAnalysis(byte[] apdu, int ti) {
        // Reads 4-byte elements (3-byte IOA plus 1 status byte) from offset 12, the first byte
        // after the ASDU header. For example, a 20-byte APDU is read at offsets 12 and 16.
        for (int p = 12; p + 4 <= apdu.length; p += 4) {
            if (Arrays.equals(switchLogo, standardAgreementInstruct.subBytes(apdu, p, 3))) {
                // TI 1 keeps bit 0 (0 open, 1 closed). TI 3 keeps two bits: 1 becomes open (0), 2
                // becomes closed (1), and 0 or 3 becomes -1, shown as 未连接开关. For example, status
                // byte 0x82 under TI 3 gives 2, so 合闸状态.
                int value = apdu[p + 3] & (ti == 1 ? 0x01 : 0x03);
                if (ti == 3) {
                    value = value == 1 ? 0 : (value == 2 ? 1 : -1);
                }
                onoffswitchState = value == 0 ? "分闸状态" : (value == 1 ? "合闸状态" : "未连接开关");
                tv_switch.setText("开关状态：" + onoffswitchState);
            }
        }
    }

    /**
     * Built as a field while the activity is created on the main thread, with no Looper given.
     * Every case therefore runs on the UI thread and may touch views.
     */
    Handler deviceMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "deviceMainHandler msg.what:" + msg.what);
            switch (msg.what) {
                case 0x4001:
                    // the connect waits up to its timeout: off the main thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            establishment104TCPconnection();
                        }
                    }).start();
                    break;
                case 0x4002:
                    // Both 0x4002 and 0x4003 end the connect phase; only 0x4002 also marks the
                    // failure.
                    isConnecting = false;
                    connectFailed();
                    PublicFunction.getToast(DeviceMainActivity.this, "连接设备失败");
                    break;
                case 0x4003:
                    isConnecting = false;
                    break;
                case 0x1002:
                    isConnect = true;//连接成功
                    // The first 总召唤 goes out as soon as the link is reported up.
                    callMeasure();
                    break;
                case 0x1003:
                    isConnect = false;
                    connectFailed();
                    break;
                case 0x1004:
                    isConnect = false;
                    connectFailed();
                    break;
                // The frame travels in the message Bundle under "IOBYTE". A missing key gives
                // null, which analysisFrame drops.
                case 0x1020:
                    if (msg.getData() != null) {
                        analysisFrame(msg.getData().getByteArray("IOBYTE"));
                    }
                    break;
                case 0x3001:
                    // the device did not answer the call
                    connectFailed();
                    PublicFunction.getToast(DeviceMainActivity.this, "连接设备失败");
                    break;
                case REMOTE_OPEN_CHECK:
                case REMOTE_CLOSE_CHECK:
                    // A null obj becomes an empty reply, which fails the JSON parse, so no command
                    // is sent.
                    remoteCheckResult(msg.what, msg.obj == null ? "" : msg.obj.toString());
                    break;
                case 1000:
                    PublicFunction.getToast(DeviceMainActivity.this, "验证请求失败，未下发遥控指令");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending 0x3001 or 0x4001 so that none fires after the views are gone, then
        // closes the connection if one was ever created.
        deviceMainHandler.removeCallbacksAndMessages(null);
        if (standardAgreementTCPWorkClass != null) {
            try {
                standardAgreementTCPWorkClass.disconnect();
            } catch (IOException e) {
                Log.e(TAG, "onDestroy Exception:" + e.toString());
            }
        }
    }

    /**
     * Label/value rows; addListOne replaces the row with the same label, else appends.
     */
    public static class LoadValueAdapter extends BaseAdapter {
        private List<String[]> list = new ArrayList<String[]>();
        private LayoutInflater inflater;

        public LoadValueAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Linear search by label. For example, adding ("Ia","12") and then ("Ia","13") leaves one
         * row showing 13. A null label stored here would make a later search throw, because
         * row[0].equals is called.
         */
        public void addListOne(String label, String value) {
            boolean found = false;
            for (String[] row : list) {
                if (row[0].equals(label)) {
                    row[1] = value;
                    found = true;
                    break;
                }
            }
            if (!found) {
                list.add(new String[]{label, value});
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and inflates a new one only when convertView is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_realtime_load_row, parent, false);
            }
            String[] row = list.get(position);
            ((TextView) convertView.findViewById(R.id.tv_realtime_label)).setText(row[0]);
            ((TextView) convertView.findViewById(R.id.tv_realtime_value)).setText(row[1]);
            return convertView;
        }
    }
}
