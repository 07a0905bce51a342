/*
 * Reads and writes a field device's protection set values over TCP and picks the protocol from the
 * first two characters of the device code: "01" uses XHAgreementTCPWorkClass with Instruct frames,
 * and any other code uses StandardAgreementTCPWorkClass with Instruct104 frames. onCreate loads
 * the device and its CT factor from the Intent, sorts the factory number into deviceTypeArray and
 * derives the min/max ranges that entered values must fall within. onStart starts a background
 * connect. After that, one Handler per protocol drives the screen on the main thread: it parses
 * raw replies into a value map, fills the read-back fields and closes progress dialogs when a
 * reply or a timeout arrives. Confirmed writes are sent as frames and also logged to a server.
 */
package com.dalrivel.xhdlsm.setvalue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivel.tcp.Instruct;
import com.dalrivel.tcp.Instruct104;
import com.dalrivel.tcp.StandardAgreementTCPWorkClass;
import com.dalrivel.tcp.XHAgreementTCPWorkClass;
import com.dalrivel.util.ByteUtils;
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.ELoginActivity;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.device.DeviceUtil;
import com.dalrivel.xhdlsm.inter.DialogListener;
import com.dalrivel.xhdlsm.model.DeviceCt;
import com.dalrivel.xhdlsm.setvalue.model.DeviceFV;
import com.dalrivel.xhdlsm.setvalue.model.DeviceFVValue;
import com.dalrivel.xhdlsm.setvalue.model.DeviceFixedValue;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFVOperationActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "DeviceFVOperationActivity";
    private ImageView backButton;                      //返回键
    private TextView titleView;

    /**
     * deviceLogo, the first two characters of the factory number, selects the protocol everywhere;
     * "01" means the XH path. deviceInstructLogo holds characters 2 to 4. ipProtStr holds the
     * "host:port" text that is split into tcpIP and tcpProt.
     */
    private String deviceCode = "", deviceLogo = "", deviceInstructLogo = "", plorStr = "", ipProtStr = "";
    /**
     * ctRatio is only shown in CTWriteValueET. The numbers that calculations actually use are
     * ct104Value and ctXHValue.
     */
    private String ctRatio = "200/5";                 //CT系数
    /**
     * ct104Value multiplies current values read over 104 and divides current values written over
     * 104. ctXHValue is ct104Value / 40 (see settingRatio) and is used for XH values. Example: a
     * ratio value of 200 gives ct104Value 200 and ctXHValue 5. If the Intent value does not parse,
     * ct104Value keeps 40 and ctXHValue becomes 1.
     */
    private double ct104Value = 40, ctXHValue = 40;   //CT系数
    /**
     * Seven category codes, filled by getDeviceType. Slots 0 to 2 feed getValueMaxAndMinSet, slots
     * 3 to 5 feed getValueMaxAndMinDelay and slot 6 feeds getValueMaxAndMinZero. Each code picks
     * one row of ranges, and the "01" family sets every slot to 3.
     */
    private int[] deviceTypeArray = new int[]{0, 0, 0, 0, 0, 0, 0};

    private DeviceFV deviceFV;

    private TextView IIdelayedReadValueET;              //II段延时
    private TextView IIIdelayedReadValueET;
    private TextView IIIOverflowReadValueET;
    private TextView IIOverflowReadValueET;

    private String tcpIP = "";                             //主站ip
    private int tcpProt = 1234;                            //主站端口
    /**
     * isConnecting is set in onStart and cleared by 0x4002 or 0x4003; while it is true, the read
     * and write buttons only show a toast. isConnect becomes true on 0x1002 and false on 0x1003.
     * While it is false, the read and write methods start a connection attempt instead of sending.
     */
    private boolean isConnecting = false, isConnect = false;
    private int backlogo = 1;

    /**
     * Frame builders: standardxhInstruct serves the XH protocol and standardAgreementInstruct
     * serves 104. Each TCP work class is created lazily on the connect thread.
     */
    Instruct standardxhInstruct = new Instruct();
    Instruct104 standardAgreementInstruct = new Instruct104();
    StandardAgreementTCPWorkClass standardAgreementTCPWorkClass;
    XHAgreementTCPWorkClass xhAgreementTCPWorkClass;

    /**
     * Holds the frames for one XH write. WritexhFTUFixedvalue fills it on the main thread and
     * XHFTUfvWriteRunnable sends it in order on a worker thread. Clearing it while that thread
     * runs changes what gets sent.
     */
    List<byte[]> setByteList = new ArrayList<byte[]>();

    /**
     * 104 point numbers for each settable value. In hex they are 0x02, 0x03, 0x12, 0x13, 0x22,
     * 0x23 and 0x32, the same numbers Read104FTUFixedvalueNew requests and the reply parser
     * switches on, so a change here must be matched there. Current points (the DZ bytes) are
     * written as value / ct104Value, and delay points (the YS bytes) are written unscaled.
     */
    public byte IDZByte = (byte) 2, IYSByte = (byte) 3, IIDZByte = (byte) 18, IIYSByte = (byte) 19, IIIDZByte = (byte) 34, IIIYSByte = (byte) 35, LXDZByte = (byte) 50;

    /**
     * Read-back values. device104fvMap is filled by fvStandardAgreement104FTUAnalysisNew and
     * devicexhfvMap by xhAgreementAnalysis. Both parsers run inside handleMessage, so the maps are
     * read and written on the main thread. onCreate clears both maps.
     */
    public Map<String, String> device104fvMap = new HashMap<String, String>();
    public Map<String, String> devicexhfvMap = new HashMap<String, String>();

    /**
     * Allowed inclusive range per value key, stored as {min, max}. It is built once in onCreate
     * from the CT factor and deviceTypeArray. getIsValidValue rejects any key that has no entry
     * here.
     */
    private Map<String, double[]> valueRange = new HashMap<>();

    /**
     * m_pDialog is the read progress dialog and modifyDialog the write one. Each call to
     * progressDialog or progressModifyDialog replaces the field, and the handlers dismiss
     * whichever dialog is current.
     */
    Dialog m_pDialog, modifyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_fvoperation);

        // A restored instance also starts ELoginActivity in a new, cleared task. onCreate still
        // runs to its end afterwards.
        if (savedInstanceState != null) {
            Intent intent1 = new Intent(this, ELoginActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent1);
        }

        // permitAll lifts StrictMode's network-on-main-thread check. Read104FTUFixedvalueNew is
        // reached from handleMessage and writes to the socket on the main thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        tv_set_one = (TextView) findViewById(R.id.tv_set_one);
        tv_delay_one = (TextView) findViewById(R.id.tv_delay_one);
        tv_set_two = (TextView) findViewById(R.id.tv_set_two);
        tv_delay_two = (TextView) findViewById(R.id.tv_delay_two);

        backButton = (ImageView) findViewById(R.id.returnButton);
        tv_device = (TextView) findViewById(R.id.tv_device);
        tv_sendvalue = (TextView) findViewById(R.id.tv_sendvalue);

        Intent intent = getIntent();

        // Type 2 means the DeviceCt carries a DeviceFV with saved settings, which prefill the
        // write fields. Any other type starts with empty write fields and only the CT ratio filled
        // in.
        int type = intent.getIntExtra("type", 0);
        Log.d(TAG, "onCreate type:" + type);

        if (type == 2) {
            DeviceCt mydeviceCt2 = (DeviceCt) intent.getSerializableExtra("devicefv");
            deviceFV = mydeviceCt2.getDeviceFV();

            if (deviceFV != null) {
                tv_sendvalue.setText("");

                deviceCode = deviceFV.getFactoryNum();
                Log.d(TAG, "onCreate type:" + type + " deviceCode" + deviceCode);

                // The factory number needs at least four characters, or substring throws. The
                // first two characters pick the protocol and the next two are kept in
                // deviceInstructLogo.
                deviceLogo = deviceFV.getFactoryNum().substring(0, 2);
                deviceInstructLogo = deviceFV.getFactoryNum().substring(2, 4);
                // Example: primary 200 and secondary 5 give "200/5", which initViewYesValue also
                // shows in CTWriteValueET.
                ctRatio = String.valueOf(deviceFV.getPCTPrimary()) + "/" + String.valueOf(deviceFV.getPCTSecondary());

                tv_device.setText("(" + mydeviceCt2.getPoleName() + ")");
                ipProtStr = mydeviceCt2.getProductModel();

                // The product model holds "host:port". The text before the first colon becomes
                // tcpIP and the second part is parsed as the port. An empty model keeps the field
                // defaults.
                if (!ipProtStr.equals("")) {
                    String[] iparray = ipProtStr.split(":");
                    tcpIP = iparray[0];
                    tcpProt = Integer.parseInt(iparray[1]);
                }
                // A ratio that does not parse keeps ct104Value at 40, so ctXHValue becomes 1.
                try {
                    ct104Value = Double.parseDouble(mydeviceCt2.getRatioValue());
                } catch (Exception e) {
                    Log.e(TAG, "onCreate Exception:" + e.toString());
                }
                ctXHValue = settingRatio(ct104Value);

                initViewYesValue();
            } else {
                // finish() only schedules the close, so the code after this if/else still runs.
                Log.e(TAG, "deviceFV == null");
                PublicFunction.getToast(getApplicationContext(), "");
                finish();
            }
        } else {
            tv_sendvalue.setText("");

            // deviceInstructLogo is not set on this path.
            deviceCt = (DeviceCt) intent.getSerializableExtra("devicefv");
            deviceCode = deviceCt.getFactoryNum();
            deviceLogo = deviceCt.getFactoryNum().substring(0, 2);

            tv_device.setText("(" + deviceCt.getPoleName() + ")");
            try {
                ct104Value = Double.parseDouble(deviceCt.getRatioValue());
            } catch (Exception e) {
                Log.e(TAG, "onCreate Exception:" + e.toString());
            }
            // Unlike the type 2 path, the CT text shown here is the raw ratio value, not
            // primary/secondary.
            ctRatio = deviceCt.getRatioValue();
            ctXHValue = settingRatio(ct104Value);
            ipProtStr = deviceCt.getProductModel();
            // initViewNoVaule looks up CTWriteValueET, so it must run before that field is filled
            // below.
            initViewNoVaule();

            if (!ipProtStr.equals("")) {
                String[] iparray = ipProtStr.split(":");
                tcpIP = iparray[0];
                tcpProt = Integer.parseInt(iparray[1]);
            }
            CTWriteValueET.setText(ctRatio);
        }

        linear_three_guoliu = (LinearLayout) findViewById(R.id.linear_three_guoliu);
        linear_three_delay = (LinearLayout) findViewById(R.id.linear_three_delay);

        Log.d(TAG, "onCreate deviceCode:" + deviceCode);
        // The "01" family has only two stages. Its third-stage rows are hidden here, and their
        // fields were already disabled by the initView method.
        if (deviceLogo.equals("01")) {
            linear_three_guoliu.setVisibility(View.GONE);
            linear_three_delay.setVisibility(View.GONE);

            tv_set_one.setText("");
            tv_delay_one.setText("");
            tv_set_two.setText("");
            tv_delay_two.setText("");
        }

        // initLinstener uses the buttons found by initViewYesValue or initViewNoVaule, so it must
        // follow them.
        initLinstener();

        relative_title = (LinearLayout) findViewById(R.id.relative_title);
        // The title bar is padded by the status bar height and sized to 50 dp plus that height, so
        // its content sits below the status bar.
        relative_title.setPadding(0, PublicFunction.getStateHeight(this), 0, 0);

        LinearLayout.LayoutParams titleParame = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PublicFunction.dip2px(this, 50) + PublicFunction.getStateHeight(this));
        relative_title.setLayoutParams(titleParame);

        device104fvMap.clear();
        devicexhfvMap.clear();

        // Order matters here. getDeviceType fills deviceTypeArray from deviceCode and deviceLogo,
        // and getValueMaxAndMin then reads it together with ct104Value and ctXHValue, which were
        // set above. getValueRange only logs the result.
        getDeviceType();

        getValueMaxAndMin();

        getValueRange();
    }



    private TextView tv_set_one, tv_delay_one, tv_set_two, tv_delay_two;
    private LinearLayout linear_three_guoliu, linear_three_delay;

    private EditText IOverflowWriteValueET;             //I段过流
    private TextView IOverflowReadValueET;              //I段过流
    private TextView LXReadValueET;                      //零序定值
    private TextView tv_device;
    private EditText IIOverflowWriteValueET;             //II段过流
    private EditText IdelayedWriteValueET;             //I段延时
    private EditText IIdelayedWriteValueET;
    private EditText IIIdelayedWriteValueET;
    private EditText IIIOverflowWriteValueET;
    private EditText LXWriteValueET;
    private EditText CTWriteValueET;
    private TextView tv_sendvalue;

    private DeviceCt deviceCt;

    private Button FV_device_Write_Button;//下发定值设置按钮
    private Button FV_device_Read_Button;//读取定值设置按钮
    private TextView IdelayedReadValueET;              //I段延时
    LinearLayout relative_title;

    /**
     * Builds valueRange: three set-value ranges, three delay ranges and the zero-sequence range,
     * each stored under its key by setValueRange.
     */
    private void getValueMaxAndMin() {
        getValueMaxAndMinSet("");
        getValueMaxAndMinSet("");
        getValueMaxAndMinSet("");

        getValueMaxAndMinDelay("");
        getValueMaxAndMinDelay("");
        getValueMaxAndMinDelay("");

        getValueMaxAndMinZero();
    }

    /**
     * 获取设定值范围
     *
     * @param key
     * @return
     */
    private double[] getRange(String key) {
        // Returns the stored {min, max} pair, or null when the key has no range.
        if (valueRange.containsKey(key)) {
            return valueRange.get(key);
        } else
            return null;
    }

    /**
     * 设定值设定值范围
     *
     * @param key
     * @param min
     * @param max
     */
    private void setValueRange(String key, double min, double max) {
        // Stores the pair as given, without the "01" filter or the string parsing of the other
        // overload.
        double[] value = {min, max};
        valueRange.put(key, value);
    }

    /**
     * 设定值设定值范围
     *
     * @param key
     * @param minstr
     * @param maxstr
     */
    private void setValueRange(String key, String minstr, String maxstr) {
        // For the "01" family, the keys named here get no range, so getIsValidValue later rejects
        // them.
        if (deviceLogo.equals("01") && ("".equalsIgnoreCase(key) || "".equalsIgnoreCase(key))) {
            return;
        }

        // If a string does not parse, the values parsed before it are kept and the rest stay 0.
        // For example, min "20" with an unparsable max stores {20, 0}, which no value can satisfy.
        double min = 0, max = 0;
        try {
            min = Double.parseDouble(minstr);
            max = Double.parseDouble(maxstr);
        } catch (Exception e) {
            Log.e(TAG, "setValueRange key:" + key + " Exception:" + e.toString());
        }
        double[] value = {min, max};
        valueRange.put(key, value);
    }

    /**
     * Only logs each stored range and changes nothing.
     */
    private void getValueRange() {
        Log.d(TAG, "setValueRange valueRange.size():" + valueRange.size());

        for (Map.Entry<String, double[]> entry : valueRange.entrySet()) {
            Log.d(TAG, "setValueRange 1 key:" + entry.getKey() + " min:" + entry.getValue()[0] + " max:" + entry.getValue()[1]);
        }
    }

    /**
     * Adds a leading zero when the only dot is the first character. ".50" becomes "0.50", while
     * "1.5", "." and "0.5" come back unchanged. DecimalFormat("#.00") in the 104 parser produces
     * such values for anything below 1.
     */
    private String addZero(String value) {
        if (value.contains(".") && value.lastIndexOf(".") == 0 && value.length() > 1) {
            return "0" + value;
        }
        return value;
    }

    /**
     * Finds the input and read-back views without prefilling them; used when the Intent carries no
     * DeviceFV.
     */
    private void initViewNoVaule() {
        IOverflowWriteValueET = (EditText) findViewById(R.id.IOverflowWriteValue);
        IOverflowReadValueET = (TextView) findViewById(R.id.IOverflowReadValue);

        IdelayedWriteValueET = (EditText) findViewById(R.id.IdelayedWriteValue);
        IdelayedReadValueET = (TextView) findViewById(R.id.IdelayedReadValue);

        IIOverflowWriteValueET = (EditText) findViewById(R.id.IIOverflowWriteValue);
        IIOverflowReadValueET = (TextView) findViewById(R.id.IIOverflowReadValue);

        IIdelayedWriteValueET = (EditText) findViewById(R.id.IIdelayedWriteValue);
        IIdelayedReadValueET = (TextView) findViewById(R.id.IIdelayedReadValue);

        IIIOverflowWriteValueET = (EditText) findViewById(R.id.IIIOverflowWriteValue);
        IIIOverflowReadValueET = (TextView) findViewById(R.id.IIIOverflowReadValue);

        IIIdelayedWriteValueET = (EditText) findViewById(R.id.IIIdelayedWriteValue);
        IIIdelayedReadValueET = (TextView) findViewById(R.id.IIIdelayedReadValue);

        LXWriteValueET = (EditText) findViewById(R.id.LXWriteValue);
        LXReadValueET = (TextView) findViewById(R.id.LXReadValue);

        CTWriteValueET = (EditText) findViewById(R.id.CTWriteValue);

        FV_device_Write_Button = (Button) findViewById(R.id.FV_device_Write_Button);//下发定值设置按钮
        FV_device_Read_Button = (Button) findViewById(R.id.FV_device_Read_Button);//读取定值设置按钮

        // The "01" family has no third stage, so its third-stage fields cannot be edited.
        if (deviceLogo.equals("01")) {
            IIIOverflowWriteValueET.setEnabled(false);
            IIIOverflowReadValueET.setEnabled(false);

            IIIdelayedWriteValueET.setEnabled(false);
            IIIdelayedReadValueET.setEnabled(false);
        }
    }

    /**
     * Does the same lookups as initViewNoVaule, but prefills each write field from deviceFV with
     * String.valueOf of its getter.
     */
    private void initViewYesValue() {
        IOverflowWriteValueET = (EditText) findViewById(R.id.IOverflowWriteValue);
        IOverflowWriteValueET.setText(String.valueOf(deviceFV.getiConstValue()));
        IOverflowReadValueET = (TextView) findViewById(R.id.IOverflowReadValue);

        IdelayedWriteValueET = (EditText) findViewById(R.id.IdelayedWriteValue);
        IdelayedWriteValueET.setText(String.valueOf(deviceFV.getiDelay()));
        IdelayedReadValueET = (TextView) findViewById(R.id.IdelayedReadValue);

        IIOverflowWriteValueET = (EditText) findViewById(R.id.IIOverflowWriteValue);
        IIOverflowWriteValueET.setText(String.valueOf(deviceFV.getiiConstValue()));
        IIOverflowReadValueET = (TextView) findViewById(R.id.IIOverflowReadValue);

        IIdelayedWriteValueET = (EditText) findViewById(R.id.IIdelayedWriteValue);
        IIdelayedWriteValueET.setText(String.valueOf(deviceFV.getiiDelay()));
        IIdelayedReadValueET = (TextView) findViewById(R.id.IIdelayedReadValue);

        IIIOverflowWriteValueET = (EditText) findViewById(R.id.IIIOverflowWriteValue);
        IIIOverflowWriteValueET.setText(String.valueOf(deviceFV.getiiiConstValue()));
        IIIOverflowReadValueET = (TextView) findViewById(R.id.IIIOverflowReadValue);

        IIIdelayedWriteValueET = (EditText) findViewById(R.id.IIIdelayedWriteValue);
        IIIdelayedWriteValueET.setText(String.valueOf(deviceFV.getiiiDelay()));
        IIIdelayedReadValueET = (TextView) findViewById(R.id.IIIdelayedReadValue);

        LXWriteValueET = (EditText) findViewById(R.id.LXWriteValue);
        LXWriteValueET.setText(String.valueOf(deviceFV.getZeroConstValue()));
        LXReadValueET = (TextView) findViewById(R.id.LXReadValue);

        CTWriteValueET = (EditText) findViewById(R.id.CTWriteValue);
        CTWriteValueET.setText(String.valueOf(deviceFV.getPCTPrimary()) + "/" + String.valueOf(deviceFV.getPCTSecondary()));

        FV_device_Write_Button = (Button) findViewById(R.id.FV_device_Write_Button);//下发定值设置按钮
        FV_device_Read_Button = (Button) findViewById(R.id.FV_device_Read_Button);//读取定值设置按钮

        if (deviceLogo.equals("01")) {
            IIIOverflowWriteValueET.setEnabled(false);
            IIIOverflowReadValueET.setEnabled(false);

            IIIdelayedWriteValueET.setEnabled(false);
            IIIdelayedReadValueET.setEnabled(false);
        }


    }

    /**
     * 初始化控件监听
     */
    private void initLinstener() {
        // The two action buttons and the back image all route to onClick below.
        FV_device_Write_Button.setOnClickListener(this);
        FV_device_Read_Button.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both action buttons refuse while isConnecting is true. Otherwise they dispatch by
        // protocol and proceed only if the matching TCP work class reports a connection.
        switch (view.getId()) {
            case R.id.FV_device_Write_Button:
                if (isConnecting) {
                    PublicFunction.getToast(DeviceFVOperationActivity.this, "正在连接主站");
                } else {
                    if (deviceLogo.equals("01")) {
                        if (xhAgreementTCPWorkClass.isConnected()) {
                            WritexhFTUFixedvalue();
                        } else {
                            PublicFunction.getToast(DeviceFVOperationActivity.this, "未连接到主站");
                        }
                    } else {
                        if (standardAgreementTCPWorkClass.isConnected()) {
                            Write104FTUFixedvalueNew();
                        } else {
                            PublicFunction.getToast(DeviceFVOperationActivity.this, "未连接到主站");
                        }
                    }
                }
                break;
            case R.id.returnButton:
                // The return button disconnects whichever work class exists and is connected, then
                // finishes. onKeyDown does the same for the system back key.
                if (deviceLogo.equals("01")) {
                    if (xhAgreementTCPWorkClass != null && xhAgreementTCPWorkClass.isConnected()) {
                        try {
                            xhAgreementTCPWorkClass.disconnect();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (standardAgreementTCPWorkClass != null && standardAgreementTCPWorkClass.isConnected()) {
                        try {
                            standardAgreementTCPWorkClass.disconnect();
                        } catch (IOException e) {
                        }
                    }
                }
                finish();
                break;
            case R.id.FV_device_Read_Button:
                if (isConnecting) {
                    PublicFunction.getToast(DeviceFVOperationActivity.this, "正在连接主站");
                } else {
                    if (deviceLogo.equals("01")) {
                        if (xhAgreementTCPWorkClass.isConnected()) {
                            ReadxhFTUFixedvalue();
                        } else {
                            PublicFunction.getToast(DeviceFVOperationActivity.this, "未连接到主站");
                        }
                    } else {
                        if (standardAgreementTCPWorkClass.isConnected()) {
                            Read104FTUFixedvalueNew();
                        } else {
                            PublicFunction.getToast(DeviceFVOperationActivity.this, "未连接到主站");
                        }
                    }
                }
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start begins a connection: isConnecting blocks the buttons until 0x4002 or 0x4003
        // clears it. The delayed message is handled on the main thread, which then starts the
        // connect thread.
        isConnecting = true;

        if (deviceLogo.equals("01")) {
            fixedValueXHftuHandel.sendEmptyMessageDelayed(0x4001, 50);
        } else {
            fixedValue104ftuHandel.sendEmptyMessageDelayed(0x4001, 50);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy deviceCode" + deviceCode);
        // Removes every pending message, including the read and write timeouts and the second 104
        // read, so none of them is handled after the activity is destroyed.
        if (fixedValueXHftuHandel != null) {
            fixedValueXHftuHandel.removeCallbacksAndMessages(null);
        }
        if (fixedValue104ftuHandel != null) {
            fixedValue104ftuHandel.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Handler for the "01" (XH) protocol. It is created on the main thread, so every case runs
     * there. The XH work class receives it in its constructor.
     */
    Handler fixedValueXHftuHandel = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    break;
                // Reply to the operation-log request sent when a write is confirmed; the JSON
                // string is in msg.obj.
                case 0x601:
                    String message = (String) msg.obj;
                    dealOperationLog(message);
                    break;
                case 0x4001:
                    // the connect waits up to its timeout: off the main thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            establishmentXHTCPconnection();
                        }
                    }).start();
                    break;
                case 0x4002:
                    isConnecting = false;
                    PublicFunction.getToast(DeviceFVOperationActivity.this, "连接主站失败");
                    break;
                case 0x4003:
                    isConnecting = false;
                    break;
                // Raw reply bytes arrive under "IOBYTE". For the "01" family, any reply cancels
                // the pending 30 s read timeout (0x3001) before parsing, so the timeout toast does
                // not appear.
                case 0x1020:
                    byte[] bueffer = msg.getData().getByteArray("IOBYTE");
                    if (deviceLogo.equals("01")) {
                        removeMessages(0x3001);
                        xhAgreementAnalysis(bueffer);
                    }
                    break;
                // Sent by xhAgreementAnalysis for the 17-byte reply keyed {0x50, 0x05}. It closes
                // the read dialog and shows the stored value and delay.
                case 0x50:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }

                    String fvValue = PublicFunction.getMyValue(devicexhfvMap.get(""));
                    String fvDelayValue = PublicFunction.getMyValue(devicexhfvMap.get("ISDYS"));

                    IOverflowReadValueET.setText(fvValue);
                    IdelayedReadValueET.setText(fvDelayValue);
                    break;
                case 0x51:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }

                    String fvValue20 = PublicFunction.getMyValue(devicexhfvMap.get(""));
                    String fvDelayValue20 = PublicFunction.getMyValue(devicexhfvMap.get("IIGLYS"));

                    IIOverflowReadValueET.setText(fvValue20);
                    IIdelayedReadValueET.setText(fvDelayValue20);
                    break;
                case 0x53:
                    String fvValue22 = PublicFunction.getMyValue(devicexhfvMap.get(""));
                    LXReadValueET.setText(fvValue22);
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    break;
                // Connection succeeded, so reading starts at once and the read-back fields fill
                // without a button press.
                case 0x1002:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    isConnect = true;//连接成功
                    ReadxhFTUFixedvalue();
                    break;
                case 0x1003:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    isConnect = false;//连接电站主机失败
                    PublicFunction.getToast(DeviceFVOperationActivity.this, "");
                    break;
                case 0x1004:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    PublicFunction.getToast(DeviceFVOperationActivity.this, "与主站连接断开");
                    break;
                // Fires 30 s after a read request unless a reply removed it first. If a progress
                // dialog exists, it shows a toast and closes the dialog.
                case 0x3001:
                    if (m_pDialog != null) {
                        PublicFunction.getToast(DeviceFVOperationActivity.this, "");
                        m_pDialog.dismiss();
                    }
                    break;
                // Fires 4 s after a write is confirmed. It closes the write progress dialog with a
                // prompt to read again and check the result.
                case 0x3002:
                    if (modifyDialog != null) {
                        PublicFunction.getToast(DeviceFVOperationActivity.this, "修改指令已下发，请重新读取确认结果");
                        modifyDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the thread started for 0x4001, because connects blocks. On success, the work class's
     * reader runnable gets its own thread. When already connected, only 0x4003 is sent, so
     * isConnecting clears.
     */
    private void establishmentXHTCPconnection() {
        if (xhAgreementTCPWorkClass == null) {
            xhAgreementTCPWorkClass = new XHAgreementTCPWorkClass(deviceCode, fixedValueXHftuHandel);
        }

        try {
            if (!xhAgreementTCPWorkClass.isConnected()) {
                xhAgreementTCPWorkClass.connects(tcpIP, tcpProt);

                // The work class's isConnect flag is set before its reader runnable starts.
                xhAgreementTCPWorkClass.isConnect = true;
                XHAgreementTCPWorkClass.XHTCPSocketConnectRunnable xhtcpSocketConnectRunnable = xhAgreementTCPWorkClass.getInnerClass();
                new Thread(xhtcpSocketConnectRunnable).start();
            } else {
                // already linked (the screen started again): the link stays, and connecting is over
                fixedValueXHftuHandel.sendEmptyMessage(0x4003);
            }
        } catch (Exception e) {

        }
    }

    /**
     * CT系数
     *
     * @param ct
     * @return
     */
    public double settingRatio(Double ct) {
        // XH scaling factor: the 104 CT value divided by 40. Example: 200 gives 5.0, and the
        // default 40 gives 1.0.
        return ct / 40;
    }

    /**
     * Sends the three XH read requests 2 s apart on a worker thread, and the answers come back to
     * the handler as 0x1020. An IOException on one write skips the requests after it.
     */
    public class XHFTUfvReadRunnable implements Runnable {
        @Override
        public void run() {
            byte[] devFvByteTwo = standardxhInstruct.readQuickBreakCV(deviceCode);
            byte[] devFvByteThird = standardxhInstruct.readOverCurrentCV(deviceCode);
            byte[] devFvByteFour = standardxhInstruct.readZerosequenceCurrentCV(deviceCode);

            try {
                xhAgreementTCPWorkClass.write(devFvByteTwo, "6系一段速断定值");
                Thread.sleep(2000);

                xhAgreementTCPWorkClass.write(devFvByteThird, "6系二段过流定值");
                Thread.sleep(2000);

                xhAgreementTCPWorkClass.write(devFvByteFour, "");
                Log.d(TAG, "");
            } catch (IOException e) {
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Sends every frame in setByteList in order, pausing 2 s after each. A failed write does not
     * stop the loop; it only marks the run as failed.
     */
    public class XHFTUfvWriteRunnable implements Runnable {
        @Override
        public void run() {
            boolean flayOne = true;

            for (int i = 0; i < setByteList.size(); i++) {
                try {
                    Log.d(TAG, "XHFTUfvWriteRunnable b" + i + " " + ByteUtils.buefferToStr(setByteList.get(i)));
                    xhAgreementTCPWorkClass.write(setByteList.get(i), "" + deviceCode + "正在修改定值");
                    Thread.sleep(2000);
                } catch (IOException e) {
                    Log.d(TAG, "XHFTUfvWriteRunnable IOException:" + e.toString());
                    flayOne = false;
                } catch (InterruptedException e) {
                    Log.d(TAG, "XHFTUfvWriteRunnable InterruptedException:" + e.toString());
                    flayOne = false;
                }
            }

            // The result is copied into a final local for the posted Runnable. Posting to the
            // handler shows the error dialog on the main thread, where Android dialogs must be
            // created.
            final boolean flag = flayOne;
            fixedValueXHftuHandel.post(new Runnable() {
                @Override
                public void run() {
                    if (!flag) {
                        PublicFunction.getDialog1(DeviceFVOperationActivity.this, "定值下发发生异常，请获取确认后重试。");
                    }
                }
            });
        }
    }

    /**
     * 读定值信息
     */
    private void ReadxhFTUFixedvalue() {
        // Not yet connected: a connection attempt starts from the calling thread instead of a
        // read. A later 0x1002 calls this method again.
        if (!isConnect) {
            PublicFunction.getToast(DeviceFVOperationActivity.this, "");
            establishmentXHTCPconnection();
            return;
        }

        // The progress dialog stays until a value message closes it or the 30 s 0x3001 timeout
        // does.
        progressDialog("正在下发定值读取指令请等待...");
        fixedValueXHftuHandel.sendEmptyMessageDelayed(0x3001, 30 * 1000);

        XHFTUfvReadRunnable xhftUfvReadRunnable = new XHFTUfvReadRunnable();
        new Thread(xhftUfvReadRunnable).start();
    }

    /**
     * 设置定值信息
     */
    private void WritexhFTUFixedvalue() {
        // setByteList is emptied first so frames from an earlier attempt are never resent.
        setByteList.clear();
        String i_const = IOverflowWriteValueET.getText().toString();
        String i_sec = IdelayedWriteValueET.getText().toString();

        String i_const_two = IIOverflowWriteValueET.getText().toString();
        String i_sec_two = IIdelayedWriteValueET.getText().toString();

        String i_zerosequenceconst = LXWriteValueET.getText().toString();

        List<DeviceFVValue> writeValues = new ArrayList<>();

        // When disconnected, nothing is added and a connection attempt starts, so the size check
        // at the end fails and no dialog appears.
        if (!isConnect) {
            PublicFunction.getToast(DeviceFVOperationActivity.this, "");
            establishmentXHTCPconnection();
        } else {
            // Validation goes stage by stage and returns at the first empty or out-of-range field.
            // A frame already added stays in setByteList but is not sent, because fewer than three
            // frames never reach the dialog.
            if (i_const.equals("")) {
                PublicFunction.getToast(DeviceFVOperationActivity.this, "速断定值不能为空");
                return;
            }

            if (i_sec.equals("")) {
                PublicFunction.getToast(DeviceFVOperationActivity.this, "速断延时不能为空");
                return;
            }

            boolean isValue = getIsValidValue(i_const, "");
            boolean isSec = getIsValidValue(i_sec, "");

            if (!isValue || !isSec) {
                return;
            }

            // The frame reuses a value from the last read, or "55" when none is stored, together
            // with the entered delay, the entered value and ctXHValue.
            String zsqjz = devicexhfvMap.get("");
            if (zsqjz == null) {
                zsqjz = "55";
            }

            byte[] jzByte = standardxhInstruct.setQuickBreakCV(deviceCode, zsqjz, i_sec.trim(), i_const.trim(), ctXHValue);

            DeviceFVValue writevalue1 = new DeviceFVValue("", i_const.trim());
            DeviceFVValue writevalue2 = new DeviceFVValue("", i_sec.trim());

            writeValues.add(writevalue1);
            writeValues.add(writevalue2);

            setByteList.add(jzByte);

            if (i_const_two.equals("")) {
                PublicFunction.getToast(DeviceFVOperationActivity.this, "过流定值不能为空");
                return;
            }

            if (i_sec_two.equals("")) {
                PublicFunction.getToast(DeviceFVOperationActivity.this, "过流延时不能为空");
                return;
            }

            boolean isValue2 = getIsValidValue(i_const_two, "");
            boolean isSec2 = getIsValidValue(i_sec_two, "");

            if (!isValue2 || !isSec2) {
                return;
            }

            String gljz = devicexhfvMap.get("");
            if (gljz == null) {
                gljz = "55";
            }

            byte[] glByte = standardxhInstruct.setOverCurrentCV(deviceCode, gljz, i_sec_two.trim(), i_const_two.trim(), ctXHValue);

            DeviceFVValue writevalue3 = new DeviceFVValue("", i_const_two.trim());
            DeviceFVValue writevalue4 = new DeviceFVValue("", i_sec_two.trim());

            writeValues.add(writevalue3);
            writeValues.add(writevalue4);

            setByteList.add(glByte);

            if (i_zerosequenceconst.equals("")) {
                PublicFunction.getToast(DeviceFVOperationActivity.this, "零序定值不能为空");
                return;
            }

            boolean isValue3 = getIsValidValue(i_zerosequenceconst, "");
            if (!isValue3) {
                return;
            }

            byte[] lxByte = standardxhInstruct.setZerosequenceCurrentCV(deviceCode, i_zerosequenceconst.trim(), ctXHValue);

            DeviceFVValue writevalue5 = new DeviceFVValue("", i_zerosequenceconst.trim());

            writeValues.add(writevalue5);

            setByteList.add(lxByte);
        }


        // Only a complete set of three frames (one per stage plus zero-sequence) goes on to
        // confirmation.
        if (setByteList.size() == 3) {
            xhdeviceFixedValueWrite(writeValues);
        }
    }

    /**
     * msgone is the confirmation text. msgTwo adds the phone number, date and device code and
     * becomes the operation-log message sent after confirmation.
     */
    private void xhdeviceFixedValueWrite(List<DeviceFVValue> writeValues) {
        String msgTwo = OverallSituationData.phoneNumber + "" + PublicFunction.getDate() + "" + deviceCode + "设备进行定值操作，内容如下:";
        String msgone = "您确认要进行如下的定值操作吗？\n";

        for (int i = 0; i < writeValues.size(); i++) {
            DeviceFVValue dvv = writeValues.get(i);
            if ("".equalsIgnoreCase(dvv.getKey())) {
                msgTwo += "" + dvv.getValue() + "";
                msgone += "" + dvv.getValue() + "";
            } else if ("".equalsIgnoreCase(dvv.getKey())) {
                msgTwo += "" + dvv.getValue() + "";
                msgone += "" + dvv.getValue() + "";
            } else if ("".equalsIgnoreCase(dvv.getKey())) {
                msgTwo += "" + dvv.getValue() + "";
                msgone += "" + dvv.getValue() + "";
            } else if ("".equalsIgnoreCase(dvv.getKey())) {
                msgTwo += "" + dvv.getValue() + "";
                msgone += "" + dvv.getValue() + "";
            } else if ("".equalsIgnoreCase(dvv.getKey())) {
                msgTwo += "" + dvv.getValue() + "";
                msgone += "" + dvv.getValue() + "";
            }
        }

        final String msg = msgTwo;

        MyDialog.Builder builder = new MyDialog.Builder(DeviceFVOperationActivity.this);
        builder.setTitle("定值操作确认").setMessage(msgone);

        builder.setPositiveButton("", new DialogListener() {
            @Override
            public void onClick(DialogInterface dialog, String which) {
                // On confirm: show write progress, schedule the 4 s 0x3002 notice, log the
                // operation (the reply comes back as 0x601), start sending setByteList on a worker
                // thread and record deviceCode in DeviceUtil.devFvList.
                progressModifyDialog("正在下发定值修改指令请等待...");
                fixedValueXHftuHandel.sendEmptyMessageDelayed(0x3002, 4000);

                NetWorkFunctionUtils.getOperationRequest(fixedValueXHftuHandel, 0x601, 1, msg, deviceCode);

                XHFTUfvWriteRunnable xhftUfvWriteRunnable = new XHFTUfvWriteRunnable();
                new Thread(xhftUfvWriteRunnable).start();

                DeviceUtil.devFvList.add(deviceCode);
                dialog.dismiss();
            }
        }).setNegativeButton("", new DialogListener() {
            @Override
            public void onClick(DialogInterface dialog, String which) {
                dialog.dismiss();
            }
        }).create2().show();
    }


    /***************
     * 104协议
     **********************************************************************************************************/

    Handler fixedValue104ftuHandel = new Handler() {
        // Handler for the 104 protocol, created on the main thread. The 104 work class receives it
        // in its constructor, and the reply parser sends the 0x20xx display messages back to it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "fixedValue104ftuHandel msg.what:" + msg.what);
            switch (msg.what) {
                case 0x601:
                    String message = (String) msg.obj;
                    dealOperationLog(message);
                    break;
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
                    isConnecting = false;
                    PublicFunction.getToast(DeviceFVOperationActivity.this, "连接主站失败");
                    break;
                case 0x4003:
                    isConnecting = false;
                    break;
                // There is no break here, so after the toast the same message continues into case
                // 0x1020.
                case 0x1004:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    PublicFunction.getToast(DeviceFVOperationActivity.this, "与主站连接断开");
                case 0x1020:
                    if (msg == null || msg.getData() == null) {
                        break;
                    }
                    byte[] bueffer = msg.getData().getByteArray("IOBYTE");

                    // The "01" family is parsed by the other handler, so 104 replies are ignored
                    // for it.
                    if (deviceLogo.equals("01")) {
                        break;
                    }

                    // A reply cancels the 30 s read timeout. regString is "68" followed by
                    // deviceCode, matching the lowercase hex text from buefferToStr.
                    if (bueffer != null) {
                        removeMessages(0x3001);
                        String regString = "68" + deviceCode;
                        String str = ByteUtils.buefferToStr(bueffer);
                        byte[] subbyte = null;
                        try {
                            // Both indices come from the same search, so they start equal. The
                            // loop then passes the whole buffer to
                            // fvStandardAgreement104FTUAnalysisNew once and breaks; this also
                            // holds when the text is absent and both are -1. Hex offsets are two
                            // characters per byte, hence lastIndex / 2 for a byte offset.
                            int index = str.indexOf(regString);
                            int lastIndex = str.indexOf(regString);
                            while (index <= lastIndex) {
                                if (index == lastIndex) {
                                    fvStandardAgreement104FTUAnalysisNew(bueffer);
                                    break;
                                }

                                if (subbyte != null) {
                                    bueffer = new byte[subbyte.length];
                                    System.arraycopy(subbyte, 0, bueffer, 0, subbyte.length);
                                }

                                int splitIndex = lastIndex / 2;
                                byte[] frontbyte = new byte[bueffer.length - splitIndex];
                                System.arraycopy(bueffer, splitIndex, frontbyte, 0, frontbyte.length);

                                fvStandardAgreement104FTUAnalysisNew(frontbyte);

                                subbyte = new byte[splitIndex - 0];
                                System.arraycopy(bueffer, 0, frontbyte, 0, subbyte.length);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "case 0x1020: Exception" + e.toString());
                        }
                    }
                    break;
                case 0x2002:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    // addZero turns a value such as ".50" from DecimalFormat("#.00") into "0.50".
                    String fvValue = addZero(device104fvMap.get(""));

                    IOverflowReadValueET.setText(fvValue);
                    break;
                case 0x2003:
                    String fvDelayValue = device104fvMap.get("");

                    // A delay that does not parse is not shown. The parser casts the float with
                    // (int), which turns anything beyond the int range into 2147483647, so values
                    // at or above 2147483646 are skipped rather than shown.
                    try {
                        int i = Integer.parseInt(fvDelayValue);
                        //F FF FF FE
                        if (i >= 2147483646) {
                            break;
                        }
                        if (String.valueOf(Integer.MAX_VALUE).equals(fvDelayValue)) {
                            break;
                        }
                    } catch (Exception e) {
                        break;
                    }
                    IdelayedReadValueET.setText(device104fvMap.get(""));

                    break;
                case 0x2012:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }

                    String fvValue2 = addZero(device104fvMap.get(""));

                    IIOverflowReadValueET.setText(fvValue2);

                    break;
                case 0x2013:
                    String fvDelayValue2 = device104fvMap.get("");
                    try {
                        int i = Integer.parseInt(fvDelayValue2);
                        //F FF FF FE
                        if (i >= 2147483646) {
                            break;
                        }
                        if (String.valueOf(Integer.MAX_VALUE).equals(fvDelayValue2)) {
                            break;
                        }
                    } catch (Exception e) {
                        break;
                    }
                    IIdelayedReadValueET.setText(device104fvMap.get(""));
                    break;
                case 0x2022:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }

                    String fvValue3 = addZero(device104fvMap.get(""));

                    IIIOverflowReadValueET.setText(fvValue3);
                    break;
                // Unlike the other delay cases, this one shows the stored text without the range
                // check.
                case 0x2023:
                    IIIdelayedReadValueET.setText(device104fvMap.get(""));

                    break;

                // Same leading-zero handling as addZero, done inline with startsWith.
                case 0x2032:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    String fvValue4 = "";
                    if (device104fvMap.get("").startsWith(".")) {
                        fvValue4 = "0" + device104fvMap.get("");
                    } else {
                        fvValue4 = device104fvMap.get("");
                    }

                    LXReadValueET.setText(fvValue4);
                    break;
                // Connected: isConnect becomes true and the read starts at once.
                case 0x1002:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    isConnect = true;//连接成功

                    Read104FTUFixedvalueNew();
                    break;
                case 0x1003:
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    isConnect = false;//连接电站主机失败
                    PublicFunction.getToast(DeviceFVOperationActivity.this, "");
                    break;
                case 0x3001:
                    if (m_pDialog != null) {
                        PublicFunction.getToast(DeviceFVOperationActivity.this, "");
                        m_pDialog.dismiss();
                    }
                    break;
                case 0x3002:
                    if (modifyDialog != null) {
                        PublicFunction.getToast(DeviceFVOperationActivity.this, "修改指令已下发，请重新读取确认结果");
                        modifyDialog.dismiss();
                    }
                    break;
                // Sent 2 s after Read104FTUFixedvalueNew writes its first frame, to send the
                // second read frame.
                case 0x5001:
                    Read104FTUFixedvalueNewCD();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 建立连接
     */
    private void establishment104TCPconnection() {
        // Runs on the 0x4001 thread. After connects succeeds, the reader runnable starts on its
        // own thread. A registration frame built from OverallSituationData.realName, phoneNumber
        // and deviceCode is then written before any read or write. This screen's isConnect stays
        // false until 0x1002 arrives.
        if (standardAgreementTCPWorkClass == null) {
            standardAgreementTCPWorkClass = new StandardAgreementTCPWorkClass(fixedValue104ftuHandel);
        }

        try {
            if (!standardAgreementTCPWorkClass.isConnected()) {
                standardAgreementTCPWorkClass.connects(tcpIP, tcpProt);

                if (standardAgreementTCPWorkClass.isConnected()) {
                    standardAgreementTCPWorkClass.isConnect = true;
                    StandardAgreementTCPWorkClass.SATCPSocketConnectRunnable sATCPSocketConnectRunnable = standardAgreementTCPWorkClass.getInnerClass();
                    new Thread(sATCPSocketConnectRunnable).start();

                    //执行注册
                    byte[] registerByte = standardAgreementInstruct.registerByte(OverallSituationData.realName, OverallSituationData.phoneNumber, deviceCode);//注册数据包封装
                    standardAgreementTCPWorkClass.write(registerByte, "" + deviceCode + "正在进行注册");

                }
            } else {
                // already linked (the screen started again): the link stays, and connecting is over
                fixedValue104ftuHandel.sendEmptyMessage(0x4003);
            }
        } catch (Exception e) {
        }
    }

    /**
     * （104）设置设备定值信息
     */
    private void Write104FTUFixedvalueNew() {
        // Every non-empty field is validated, and the first invalid one ends the method with no
        // write. Current fields are divided by ct104Value and delays are sent as entered. Example
        // with ct104Value 40: a first-stage current of 20 becomes 0.5, and its delay of 100 stays
        // 100.
        String pointOne = IOverflowWriteValueET.getText().toString();
        String pointTwo = IdelayedWriteValueET.getText().toString();

        String pointThree = IIOverflowWriteValueET.getText().toString();
        String pointFour = IIdelayedWriteValueET.getText().toString();

        String pointSix = IIIOverflowWriteValueET.getText().toString();
        String pointSeven = IIIdelayedWriteValueET.getText().toString();

        String pointEight = LXWriteValueET.getText().toString();

        // Parallel lists: devfvdata holds each point number with its wire value, and
        // devfvvaluedata holds the key and the text as entered, for the messages.
        List<DeviceFixedValue> devfvdata = new ArrayList<DeviceFixedValue>();
        List<DeviceFVValue> devfvvaluedata = new ArrayList<DeviceFVValue>();

        if (!pointOne.equals("")) {
            boolean isValue = getIsValidValue(pointOne, "");
            if (!isValue) {
                return;
            }
            double one = Double.parseDouble(pointOne);

            DeviceFixedValue dfv1 = new DeviceFixedValue(IDZByte, one / ct104Value);
            DeviceFVValue devFVV1 = new DeviceFVValue("", pointOne);

            devfvdata.add(dfv1);
            devfvvaluedata.add(devFVV1);
        }

        if (!pointTwo.equals("")) {
            boolean isValue = getIsValidValue(pointTwo, "");
            if (!isValue) {
                return;
            }
            double two = Double.parseDouble(pointTwo);

            DeviceFixedValue dfv2 = new DeviceFixedValue(IYSByte, two);
            DeviceFVValue devFVV2 = new DeviceFVValue("", pointTwo);

            devfvdata.add(dfv2);
            devfvvaluedata.add(devFVV2);
        }

        if (!pointThree.equals("")) {
            boolean isValue = getIsValidValue(pointThree, "");
            if (!isValue) {
                return;
            }
            double three = Double.parseDouble(pointThree);

            DeviceFixedValue dfv3 = new DeviceFixedValue(IIDZByte, three / ct104Value);
            DeviceFVValue devFVV3 = new DeviceFVValue("", pointThree);

            devfvdata.add(dfv3);
            devfvvaluedata.add(devFVV3);
        }

        if (!pointFour.equals("")) {
            boolean isValue = getIsValidValue(pointFour, "");
            if (!isValue) {
                return;
            }
            double four = Double.parseDouble(pointFour);

            DeviceFixedValue dfv4 = new DeviceFixedValue(IIYSByte, four);
            DeviceFVValue devFVV4 = new DeviceFVValue("", pointFour);

            devfvdata.add(dfv4);
            devfvvaluedata.add(devFVV4);
        }

        if (!pointSix.equals("")) {
            boolean isValue = getIsValidValue(pointSix, "");
            if (!isValue) {
                return;
            }
            double six = Double.parseDouble(pointSix);

            DeviceFixedValue dfv5 = new DeviceFixedValue(IIIDZByte, six / ct104Value);
            DeviceFVValue devFVV5 = new DeviceFVValue("", pointSix);

            devfvdata.add(dfv5);
            devfvvaluedata.add(devFVV5);
        }

        if (!pointSeven.equals("")) {
            boolean isValue = getIsValidValue(pointSeven, "");
            if (!isValue) {
                return;
            }
            double seven = Double.parseDouble(pointSeven);

            DeviceFixedValue dfv6 = new DeviceFixedValue(IIIYSByte, seven);
            DeviceFVValue devFVV6 = new DeviceFVValue("", pointSeven);

            devfvdata.add(dfv6);
            devfvvaluedata.add(devFVV6);
        }

        if (!pointEight.equals("")) {
            boolean isValue = getIsValidValue(pointEight, "");
            if (!isValue) {
                return;
            }
            double eight = Double.parseDouble(pointEight);

            DeviceFixedValue dfv7 = new DeviceFixedValue(LXDZByte, eight / ct104Value);
            DeviceFVValue devFVV7 = new DeviceFVValue("", pointEight);

            devfvdata.add(dfv7);
            devfvvaluedata.add(devFVV7);
        }

        // Validation runs before the connection check. With no connection, the entries are
        // checked, a connection attempt starts and nothing is sent.
        if (!isConnect) {
            PublicFunction.getToast(DeviceFVOperationActivity.this, "");
            establishment104TCPconnection();
            return;
        }

        // All fields empty, so there is nothing to send.
        if (devfvdata.size() == 0) {
            PublicFunction.getToast(DeviceFVOperationActivity.this, "设定项不能全部为空");
        } else {
            String msgTwo = OverallSituationData.phoneNumber + "" + PublicFunction.getDate() + "" + deviceCode + "设备进行定值操作，内容如下:";
            String msgone = "您确定要进行如下的定值操作吗？ \n";

            for (int i = 0; i < devfvvaluedata.size(); i++) {
                DeviceFVValue dfvv = devfvvaluedata.get(i);
                String key = dfvv.getKey();

                String str = null, danwei = "";

                if ("".equalsIgnoreCase(key)) {
                    str = "";
                    danwei = "";
                } else if ("".equalsIgnoreCase(key)) {
                    str = "";
                    danwei = "";
                } else if ("".equalsIgnoreCase(key)) {
                    str = "";
                    danwei = "";
                } else if ("".equalsIgnoreCase(key)) {
                    str = "";
                    danwei = "";
                } else if ("".equalsIgnoreCase(key)) {
                    str = "";
                    danwei = "";
                } else if ("".equalsIgnoreCase(key)) {
                    str = "";
                    danwei = "";
                } else if ("".equalsIgnoreCase(key)) {
                    str = "";
                    danwei = "";
                }


                // Each entry adds one line to the dialog text and one segment to the log text.
                msgone += str + ":" + dfvv.getValue() + danwei + "; \n";
                msgTwo += str + ":" + dfvv.getValue() + danwei + "; ";
            }

            final String msg = msgTwo;
            MyDialog.Builder builder = new MyDialog.Builder(DeviceFVOperationActivity.this);
            builder.setTitle("定值操作确认").setMessage(msgone);

            final List<DeviceFixedValue> devfvDatas = devfvdata;

            builder.setPositiveButton("", new DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, String which) {
                    progressModifyDialog("正在下发定值修改指令请等待...");
                    fixedValue104ftuHandel.sendEmptyMessageDelayed(0x3002, 4000);

                    // Example: entries for points 0x02 and 0x03 with values 0.5 and 100 give
                    // devFvByte {0x02, 0x03} and fVlueByte {0.5f, 100.0f}. The cast to float may
                    // round the double.
                    byte[] devFvByte = new byte[devfvDatas.size()];
                    float[] fVlueByte = new float[devfvDatas.size()];

                    for (int i = 0; i < devfvDatas.size(); i++) {
                        DeviceFixedValue dfv = devfvDatas.get(i);
                        byte b = dfv.getFvPointnumber();
                        float f = (float) dfv.getFixdeValue();

                        devFvByte[i] = b;
                        fVlueByte[i] = f;
                    }

                    // Two frames carry the same points and values. They are built by
                    // writeByteNew32 and writeByteNewCC and written 1.5 s apart.
                    byte[] devFvByte32 = standardAgreementInstruct.writeByteNew32(deviceCode, devFvByte, fVlueByte);
                    byte[] devFvByteCc = standardAgreementInstruct.writeByteNewCC(deviceCode, devFvByte, fVlueByte);

                    try {
                        standardAgreementTCPWorkClass.write(devFvByte32, "" + deviceCode + "正在修改定值" + ByteUtils.buefferToStr(devFvByte) + ":" + Arrays.toString(fVlueByte));
                        Log.d(TAG, "Write104FTUFixedvalueNew write devFvByte:" + ByteUtils.getKongGeBf(devFvByte32));
                        // setResult(1) with factorynum tells the caller which device changed. It
                        // is set after each write that succeeds.
                        Intent intent = new Intent();
                        intent.putExtra("factorynum", deviceCode);
                        setResult(1, intent);
                    } catch (IOException e) {
                        Log.e(TAG, "定值下发失败 设备" + deviceCode + "正在修改定值" + ByteUtils.getKongGeBf(devFvByte) + ":" + Arrays.toString(fVlueByte));
                        Log.e(TAG, "定值下发失败 IOException:" + e.toString());
                    }

                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    try {
                        standardAgreementTCPWorkClass.write(devFvByteCc, "" + deviceCode + "正在修改定值" + ByteUtils.buefferToStr(devFvByte) + ":" + Arrays.toString(fVlueByte));
                        Log.d(TAG, "Write104FTUFixedvalueNew write devFvByte:" + ByteUtils.getKongGeBf(devFvByteCc));
                        Intent intent = new Intent();
                        intent.putExtra("factorynum", deviceCode);
                        setResult(1, intent);
                    } catch (IOException e) {
                        Log.e(TAG, "定值下发失败 设备" + deviceCode + "正在修改定值" + ByteUtils.getKongGeBf(devFvByte) + ":" + Arrays.toString(fVlueByte));
                        Log.e(TAG, "定值下发失败 IOException:" + e.toString());
                    }

                    // The operation is logged whether or not the frames were written, and the
                    // server reply comes back as 0x601.
                    NetWorkFunctionUtils.getOperationRequest(fixedValue104ftuHandel, 0x601, 1, msg, deviceCode);

                    DeviceUtil.devFvList.add(deviceCode);
                    dialog.dismiss();
                }
            }).setNegativeButton("", new DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, String which) {
                    dialog.dismiss();
                }
            }).create2().show();
        }
    }

    /**
     * （104）设置设备定值信息
     */
    private void Write104FTUFixedvalue() {
        String pointOne = IOverflowWriteValueET.getText().toString();
        String pointTwo = IdelayedWriteValueET.getText().toString();

        String pointThree = IIOverflowWriteValueET.getText().toString();
        String pointFour = IIdelayedWriteValueET.getText().toString();

        String pointSix = IIIOverflowWriteValueET.getText().toString();
        String pointSeven = IIIdelayedWriteValueET.getText().toString();

        String pointEight = LXWriteValueET.getText().toString();

        List<DeviceFixedValue> devfvdata = new ArrayList<DeviceFixedValue>();
        List<DeviceFVValue> devfvvaluedata = new ArrayList<DeviceFVValue>();

        if (!pointOne.equals("")) {
            DeviceFixedValue dfv1 = new DeviceFixedValue(IDZByte, (float) (Float.valueOf(pointOne) / ct104Value));
            DeviceFVValue devFVV1 = new DeviceFVValue("", pointOne);

            devfvdata.add(dfv1);
            devfvvaluedata.add(devFVV1);
        }

        if (!pointTwo.equals("")) {
            DeviceFixedValue dfv2 = new DeviceFixedValue(IYSByte, (float) Float.valueOf(pointTwo));
            DeviceFVValue devFVV2 = new DeviceFVValue("", pointTwo);

            devfvdata.add(dfv2);
            devfvvaluedata.add(devFVV2);
        }

        if (!pointThree.equals("")) {
            DeviceFixedValue dfv3 = new DeviceFixedValue(IIDZByte, (float) (Float.valueOf(pointThree) / ct104Value));
            DeviceFVValue devFVV3 = new DeviceFVValue("", pointThree);

            devfvdata.add(dfv3);
            devfvvaluedata.add(devFVV3);
        }

        if (!pointFour.equals("")) {
            DeviceFixedValue dfv4 = new DeviceFixedValue(IIYSByte, (float) Float.valueOf(pointFour));
            DeviceFVValue devFVV4 = new DeviceFVValue("", pointFour);

            devfvdata.add(dfv4);
            devfvvaluedata.add(devFVV4);
        }

        if (!pointSix.equals("")) {
            DeviceFixedValue dfv5 = new DeviceFixedValue(IIIDZByte, (float) (Float.valueOf(pointSix) / ct104Value));
            DeviceFVValue devFVV5 = new DeviceFVValue("", pointSix);

            devfvdata.add(dfv5);
            devfvvaluedata.add(devFVV5);
        }

        if (!pointSeven.equals("")) {
            DeviceFixedValue dfv6 = new DeviceFixedValue(IIIYSByte, (float) Float.valueOf(pointSeven));
            DeviceFVValue devFVV6 = new DeviceFVValue("", pointSeven);

            devfvdata.add(dfv6);
            devfvvaluedata.add(devFVV6);
        }

        if (!pointEight.equals("")) {
            DeviceFixedValue dfv7 = new DeviceFixedValue(LXDZByte, (float) (Float.valueOf(pointEight) / ct104Value));
            DeviceFVValue devFVV7 = new DeviceFVValue("", pointEight);

            devfvdata.add(dfv7);
            devfvvaluedata.add(devFVV7);
        }

        if (!isConnect) {
            PublicFunction.getToast(DeviceFVOperationActivity.this, "");
            establishment104TCPconnection();
            return;
        }

        if (devfvdata.size() == 0) {
            PublicFunction.getToast(DeviceFVOperationActivity.this, "设定项不能全部为空");
        } else {
            String msgTwo = OverallSituationData.phoneNumber + "" + PublicFunction.getDate() + "" + deviceCode + "设备进行定值操作，内容如下:";
            String msgone = "您确定要进行如下的定值操作吗？ \n";

            for (int i = 0; i < devfvvaluedata.size(); i++) {
                DeviceFVValue dfvv = devfvvaluedata.get(i);
                String key = dfvv.getKey();

                String str = null, danwei = "";

                if ("".equalsIgnoreCase(key)) {
                    str = "";
                    danwei = "";
                } else if ("".equalsIgnoreCase(key)) {
                    str = "";
                    danwei = "";
                } else if ("".equalsIgnoreCase(key)) {
                    str = "";
                    danwei = "";
                } else if ("".equalsIgnoreCase(key)) {
                    str = "";
                    danwei = "";
                } else if ("".equalsIgnoreCase(key)) {
                    str = "";
                    danwei = "";
                } else if ("".equalsIgnoreCase(key)) {
                    str = "";
                    danwei = "";
                } else if ("".equalsIgnoreCase(key)) {
                    str = "";
                    danwei = "";
                }


                msgone += str + ":" + dfvv.getValue() + danwei + "; \n";
                msgTwo += str + ":" + dfvv.getValue() + danwei + "; ";
            }

            final String msg = msgTwo;
            MyDialog.Builder builder = new MyDialog.Builder(DeviceFVOperationActivity.this);
            builder.setTitle("定值操作确认").setMessage(msgone);

            final List<DeviceFixedValue> devfvDatas = devfvdata;

            builder.setPositiveButton("", new DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, String which) {
                    progressModifyDialog("正在下发定值修改指令请等待...");
                    fixedValue104ftuHandel.sendEmptyMessageDelayed(0x3002, 4000);

                    for (int i = 0; i < devfvDatas.size(); i++) {
                        DeviceFixedValue dfv = devfvDatas.get(i);
                        byte[] devFvByte;

                        if (deviceInstructLogo.equals("32") || deviceInstructLogo.equals("30")) {
                            devFvByte = standardAgreementInstruct.writeByteSA(deviceCode, dfv.getFvPointnumber(), (float) dfv.getFixdeValue());
                        } else {
                            devFvByte = standardAgreementInstruct.writeByte(deviceCode, dfv.getFvPointnumber(), (float) dfv.getFixdeValue());
                        }

                        try {
                            standardAgreementTCPWorkClass.write(devFvByte, "" + deviceCode + "正在修改定值" + dfv.getFvPointnumber() + ":" + dfv.getFixdeValue());
                            Intent intent = new Intent();
                            intent.putExtra("factorynum", deviceCode);
                            setResult(1, intent);
                        } catch (IOException e) {
                            Log.e(TAG, "定值下发失败 设备" + deviceCode + "正在修改定值" + dfv.getFvPointnumber() + ":" + dfv.getFixdeValue());
                            Log.e(TAG, "定值下发失败 IOException:" + e.toString());
                        }

                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    NetWorkFunctionUtils.getOperationRequest(fixedValue104ftuHandel, 0x601, 1, msg, deviceCode);

                    DeviceUtil.devFvList.add(deviceCode);
                    dialog.dismiss();
                }
            }).setNegativeButton("", new DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, String which) {
                    dialog.dismiss();
                }
            }).create2().show();
        }
    }

    /**
     * （104）读取设备定值信息
     */
    private void Read104FTUFixedvalueNew() {
        //发送定值读取命令
        Byte[] arr = {0x02, 0x03, 0x12, 0x13, 0x22, 0x23, 0x32};

        // One readByteNew66 frame asks for all seven points, and 0x5001 sends the readByteNewCD
        // frame for the same points 2 s later. Replies come in as 0x1020. Without a connection, a
        // connection attempt replaces the read, and 0x1002 then calls this method again.
        if (!isConnect) {
            PublicFunction.getToast(DeviceFVOperationActivity.this, "");
            establishment104TCPconnection();
            return;
        }

        progressDialog("正在下发定值读取指令请等待...");
        fixedValue104ftuHandel.sendEmptyMessageDelayed(0x3001, 30 * 1000);

        byte[] devFvByte = standardAgreementInstruct.readByteNew66(deviceCode, arr);

        try {
            standardAgreementTCPWorkClass.write(devFvByte, "" + deviceCode + "正在读取定值" + ByteUtils.buefferToStr(arr));
            Log.d(TAG, "Read104FTUFixedvalue devFvByte66:" + ByteUtils.getKongGeBf(devFvByte));
        } catch (IOException e) {
            e.printStackTrace();
        }

        fixedValue104ftuHandel.sendEmptyMessageDelayed(0x5001, 2000);
    }

    /**
     * Sends the second read frame. It shows no dialog and sets no timeout of its own, so the
     * dialog and 30 s timeout from Read104FTUFixedvalueNew cover it.
     */
    private void Read104FTUFixedvalueNewCD() {
        Byte[] arr = {0x02, 0x03, 0x12, 0x13, 0x22, 0x23, 0x32};

        if (!isConnect) {
            PublicFunction.getToast(DeviceFVOperationActivity.this, "");
            establishment104TCPconnection();
            return;
        }

        byte[] devFvByte = standardAgreementInstruct.readByteNewCD(deviceCode, arr);

        try {
            standardAgreementTCPWorkClass.write(devFvByte, "" + deviceCode + "正在读取定值" + ByteUtils.buefferToStr(arr));
            Log.d(TAG, "Read104FTUFixedvalue devFvByteCd:" + ByteUtils.getKongGeBf(devFvByte));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * （104）读取设备定值信息
     */
    private void Read104FTUFixedvalue() {
        //发送定值读取命令
        Byte[] arr = {0x02, 0x03, 0x12, 0x13, 0x22, 0x23, 0x32};
        byte[] devFvByte = new byte[16];

        if (!isConnect) {
            PublicFunction.getToast(DeviceFVOperationActivity.this, "");
            establishment104TCPconnection();
            return;
        }

        progressDialog("正在下发定值读取指令请等待...");
        fixedValue104ftuHandel.sendEmptyMessageDelayed(0x3001, 30 * 1000);

        for (int i = 0; i < arr.length; i++) {
            byte one = arr[i];

            devFvByte = standardAgreementInstruct.readByteSA(deviceCode, one);
            standardAgreementInstruct.readByte(deviceCode, one);

            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                standardAgreementTCPWorkClass.write(devFvByte, "" + deviceCode + "正在读取定值" + one);
                Log.d(TAG, "Read104FTUFixedvalue devFvByte1:" + ByteUtils.buefferToStr(devFvByte));
            } catch (IOException e) {
                Log.d(TAG, "" + deviceCode + "正在读取定值" + one);
            }
        }
    }

    /**
     * 根据厂家编号，计算定值范围
     *
     * @param key
     */
    public void getValueMaxAndMinSet(String key) {

        // type maps the key to slot 0, 1 or 2, and the category in that slot picks the range,
        // scaled by ct104Value. Example with ct104Value 40: category 0 gives 20 to 2000, category
        // 1 gives 2000 to 240000, and category 3 with type 0 gives 250 to 1600.
        int type = 0;

        if (!"".equals(key)) {
            if ("".equals(key)) {
                type = 1;
            } else if ("".equals(key)) {
                type = 2;
            }
        }

        String ref = "";
        String refMax = "";

        try {
            if (deviceTypeArray[type] == 0) {
                ref = PublicFunction.getMyValue(ct104Value * 0.5D);
                refMax = PublicFunction.getMyValue(ct104Value * 50.0D);
            } else if (deviceTypeArray[type] == 1) {
                ref = PublicFunction.getMyValue(ct104Value * 50.0D);
                refMax = PublicFunction.getMyValue(ct104Value * 6000.0D);
            } else if (deviceTypeArray[type] == 3) {
                if (type == 0) {

                    ref = PublicFunction.getMyValue(ct104Value * 250.0D / 40.0D);
                    refMax = PublicFunction.getMyValue(ct104Value * 1600.0D / 40.0D);
                } else if (type == 1) {
                    ref = PublicFunction.getMyValue(ct104Value * 50D / 40.0D);
                    refMax = PublicFunction.getMyValue(ct104Value * 700.0D / 40.0D);
                }
            }

            // setValueRange parses the text from getMyValue back into doubles.
            setValueRange(key, ref, refMax);
        } catch (Exception e) {
            Log.e(TAG, "getValueMaxAndMinSet Exception:" + e.toString());
        }
    }

    public void getValueMaxAndMinDelay(String key) {

        // type maps the key to slot 3, 4 or 5. A key matching none of them leaves type 0, which no
        // branch below handles.
        int type = 0;

        if ("".equals(key)) {
            type = 3;
        } else if ("".equals(key)) {
            type = 4;
        } else if ("".equals(key)) {
            type = 5;
        }

        String minTime = "";
        String maxTime = "";

        // Delay ranges do not depend on the CT factor. Example: slot 4 with category 3 (the "01"
        // family) allows 90 to 2500, and category 1 allows 0 to 10000.
        try {
            if (type == 3) {
                if (deviceTypeArray[type] == 0) {
                    minTime = PublicFunction.getMyValue(0.0D);
                    maxTime = PublicFunction.getMyValue(10000.0D);
                } else if (deviceTypeArray[type] == 1) {
                    minTime = PublicFunction.getMyValue(20.0D);
                    maxTime = PublicFunction.getMyValue(10000.0D);
                } else if (deviceTypeArray[type] == 3) {
                    minTime = PublicFunction.getMyValue(0.0D);
                    maxTime = PublicFunction.getMyValue(200.0D);
                }
            } else if (type == 4) {
                if (deviceTypeArray[type] == 0) {
                    minTime = PublicFunction.getMyValue(10.0D);
                    maxTime = PublicFunction.getMyValue(10000.0D);
                } else if (deviceTypeArray[type] == 1) {
                    minTime = PublicFunction.getMyValue(0.0D);
                    maxTime = PublicFunction.getMyValue(10000.0D);
                } else if (deviceTypeArray[type] == 2) {
                    minTime = PublicFunction.getMyValue(20.0D);
                    maxTime = PublicFunction.getMyValue(10000.0D);
                } else if (deviceTypeArray[type] == 3) {
                    minTime = PublicFunction.getMyValue(90.0D);
                    maxTime = PublicFunction.getMyValue(2500.0D);
                }
            } else if (type == 5) {
                if (deviceTypeArray[type] == 0) {
                    minTime = PublicFunction.getMyValue(10.0D);
                    maxTime = PublicFunction.getMyValue(10000.0D);
                } else if (deviceTypeArray[type] == 1) {
                    minTime = PublicFunction.getMyValue(0.0D);
                    maxTime = PublicFunction.getMyValue(10000.0D);
                } else if (deviceTypeArray[type] == 2) {
                    minTime = PublicFunction.getMyValue(20.0D);
                    maxTime = PublicFunction.getMyValue(30000.0D);
                }
            }

            setValueRange(key, minTime, maxTime);
        } catch (Exception e) {
            Log.e(TAG, "getValueMaxAndMinDelay Exception:" + e.toString());
        }
    }

    /**
     * Slot 6 selects the zero-sequence range. Categories 0 to 2 scale ct104Value, while category 3
     * (the "01" family) scales ctXHValue. The long factors are float literals widened to double,
     * such as 0.05f and 0.6f. Example with ct104Value 40: category 0 gives about 2 to 24, and
     * category 3 (ctXHValue 1) gives 2 to 10.
     */
    public void getValueMaxAndMinZero() {

        String minZero = "";
        String maxZero = "";
        String key = "";

        try {
            if (deviceTypeArray[6] == 0) {
                minZero = PublicFunction.getMyValue(ct104Value * 0.05000000074505806D);
                maxZero = PublicFunction.getMyValue(ct104Value * 0.6000000238418579D);
            } else if (deviceTypeArray[6] == 1) {
                minZero = PublicFunction.getMyValue(ct104Value * 2.0D);
                maxZero = PublicFunction.getMyValue(ct104Value * 50.0D);
            } else if (deviceTypeArray[6] == 2) {
                minZero = PublicFunction.getMyValue(ct104Value * 0.0010000000474974513D);
                maxZero = PublicFunction.getMyValue(ct104Value * 0.6000000238418579D);
            } else if (deviceTypeArray[6] == 3) {
                minZero = PublicFunction.getMyValue(ctXHValue * 2.0D);
                maxZero = PublicFunction.getMyValue(ctXHValue * 10.0D);
                Log.d(TAG, "getValueMaxAndMinZero minZero:" + minZero + " maxZero:" + maxZero + "" + ctXHValue);
            }

            setValueRange(key, minZero, maxZero);
        } catch (Exception e) {
            Log.e(TAG, "getValueMaxAndMinZero Exception:" + e.toString());
        }
    }

    /**
     * Returns false and leaves every slot at 0 unless deviceCode has exactly 12 characters and
     * deviceLogo has 2. Otherwise the first four characters are matched against fixed lists: one
     * list gives category 0, a second gives 1 and anything else gives 2. The delay slots follow
     * their own rules.
     */
    private boolean getDeviceType() {
        if (this.deviceCode != null && this.deviceCode.length() == 12 && deviceLogo != null && deviceLogo.length() == 2) {
            String factoryNum = this.deviceCode.substring(0, 4);

            // The "01" family puts 3 in every slot, and the range builders treat 3 as that
            // family's row.
            if ("01".equals(deviceLogo)) {

                for (int i = 0; i < deviceTypeArray.length; i++) {
                    deviceTypeArray[i] = 3;
                }

                return true;
            }

            if (!factoryNum.equals("1230") && !factoryNum.equals("1231") && !factoryNum.equals("1232") && !factoryNum.equals("1234") && !factoryNum.equals("0230") && !factoryNum.equals("1732") && !factoryNum.equals("1736") && !factoryNum.equals("1830") && !factoryNum.equals("1832") && !factoryNum.equals("1632")) {
                if (!factoryNum.equals("1730") && !factoryNum.equals("1735") && !factoryNum.equals("1734") && !factoryNum.equals("1737") && !factoryNum.equals("1834")) {
                    deviceTypeArray[0] = 2;
                } else {
                    deviceTypeArray[0] = 1;
                }
            } else {
                deviceTypeArray[0] = 0;
            }

            // Slot 3: only 1736 and 1737 get 0; every other prefix gets 1.
            if (!factoryNum.equals("1737") && !factoryNum.equals("1736")) {
                deviceTypeArray[3] = 1;
            } else {
                deviceTypeArray[3] = 0;
            }

            if (!factoryNum.equals("1230") && !factoryNum.equals("1231") && !factoryNum.equals("1232") && !factoryNum.equals("1234") && !factoryNum.equals("0230") && !factoryNum.equals("1732") && !factoryNum.equals("1736") && !factoryNum.equals("1830") && !factoryNum.equals("1832") && !factoryNum.equals("1632")) {
                if (!factoryNum.equals("1730") && !factoryNum.equals("1735") && !factoryNum.equals("1734") && !factoryNum.equals("1737") && !factoryNum.equals("1834")) {
                    deviceTypeArray[1] = 2;
                } else {
                    deviceTypeArray[1] = 1;
                }
            } else {
                deviceTypeArray[1] = 0;
            }

            // Slots 4 and 5: 1736 gives 0, 1737 gives 1 and anything else gives 2.
            if (factoryNum.equals("1736")) {
                deviceTypeArray[4] = 0;
            } else if (factoryNum.equals("1737")) {
                deviceTypeArray[4] = 1;
            } else {
                deviceTypeArray[4] = 2;
            }

            if (!factoryNum.equals("1230") && !factoryNum.equals("1231") && !factoryNum.equals("1232") && !factoryNum.equals("1234") && !factoryNum.equals("0230") && !factoryNum.equals("1732") && !factoryNum.equals("1736") && !factoryNum.equals("1830") && !factoryNum.equals("1832") && !factoryNum.equals("1632")) {
                if (!factoryNum.equals("1730") && !factoryNum.equals("1735") && !factoryNum.equals("1734") && !factoryNum.equals("1737") && !factoryNum.equals("1834")) {
                    deviceTypeArray[2] = 2;
                } else {
                    deviceTypeArray[2] = 1;
                }
            } else {
                deviceTypeArray[2] = 0;
            }

            if (factoryNum.equals("1736")) {
                deviceTypeArray[5] = 0;
            } else if (factoryNum.equals("1737")) {
                deviceTypeArray[5] = 1;
            } else {
                deviceTypeArray[5] = 2;
            }

            // Slot 6 uses the first list without 1736. That list gives 0, the second list gives 1,
            // 1736 gives 2, and any other prefix keeps the previous value. Example: "1735…" ends
            // with slots 0 to 2 at 1, slot 3 at 1, slots 4 and 5 at 2, and slot 6 at 1.
            if (!factoryNum.equals("1230") && !factoryNum.equals("1231") && !factoryNum.equals("1232") && !factoryNum.equals("1234") && !factoryNum.equals("0230") && !factoryNum.equals("1732") && !factoryNum.equals("1830") && !factoryNum.equals("1832") && !factoryNum.equals("1632")) {
                if (!factoryNum.equals("1730") && !factoryNum.equals("1735") && !factoryNum.equals("1734") && !factoryNum.equals("1737") && !factoryNum.equals("1834")) {
                    if (factoryNum.equals("1736")) {
                        deviceTypeArray[6] = 2;
                    }
                } else {
                    deviceTypeArray[6] = 1;
                }
            } else {
                deviceTypeArray[6] = 0;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks in order: non-empty text, a stored range for the key, a parsable number, and min ≤
     * value ≤ max inclusive. Each failure shows its own toast and returns false. Example with
     * range {20, 2000}: "20" and "2000" pass, "2000.5" shows the range toast, and "abc" shows the
     * invalid-value toast.
     */
    private boolean getIsValidValue(String value, String key) {

        if (TextUtils.isEmpty(value)) {
            PublicFunction.getToast(DeviceFVOperationActivity.this, "请填入有效值");
            return false;
        }

        if (valueRange.containsKey(key)) {
            double[] temp = valueRange.get(key);
            double dvalue = 0;

            try {
                dvalue = Double.parseDouble(value);
            } catch (Exception e) {
                PublicFunction.getToast(DeviceFVOperationActivity.this, "请填入有效值");
                return false;
            }

            // Stored pairs always have two elements, because both setValueRange overloads build
            // {min, max}.
            if (temp != null && temp.length == 2 && dvalue >= temp[0] && dvalue <= temp[1]) {
                return true;
            } else {
                getToast(key, temp[0], temp[1]);
                return false;
            }

        } else {
            PublicFunction.getToast(DeviceFVOperationActivity.this, "");
            return false;
        }
    }


    /**
     * Builds the out-of-range toast: a label chosen by key, from a separate label set for the "01"
     * family, followed by min and max printed as doubles, such as 20.0-2000.0.
     */
    private void getToast(String key, double min, double max) {
        String str = null;
        if (!deviceLogo.equals("01")) {
            if ("".equals(key)) {
                str = "";
            } else if ("".equals(key)) {
                str = "";
            } else if ("".equals(key)) {
                str = "";
            } else if ("".equals(key)) {
                str = "";
            } else if ("".equals(key)) {
                str = "";
            } else if ("".equals(key)) {
                str = "";
            } else if ("".equals(key)) {
                str = "";
            }
        } else {
            if ("".equals(key)) {
                str = "";
            } else if ("".equals(key)) {
                str = "";
            } else if ("".equals(key)) {
                str = "";
            } else if ("".equals(key)) {
                str = "";
            } else if ("".equals(key)) {
                str = "";
            }
        }

        PublicFunction.getToast(DeviceFVOperationActivity.this, str + "的设置范围在" + min + "-" + max + "");
    }


    /**
     * 104协议
     *
     * @param datefv
     */
    public void fvStandardAgreement104FTUAnalysis(byte[] datefv) {
        if (datefv != null && datefv.length >= 48) {
            Log.d(TAG, "fvStandardAgreement104FTUAnalysis(byte[] bueffer) >= 48 :" + ByteUtils.buefferToStr(datefv));
            byte[] subfvValue = standardAgreementInstruct.subBytes(datefv, 40, datefv.length - 40);

            if (subfvValue.length >= 8) {
                byte[] attachFV = standardAgreementInstruct.subBytes(subfvValue, 8, subfvValue.length - 8);

                byte[] pointNumber = standardAgreementInstruct.subBytes(subfvValue, 0, 3);
                byte pointnumberbyte = pointNumber[0];
                byte[] fvValue = standardAgreementInstruct.subBytes(subfvValue, 3, 4);

                byte[] reverseBytes = standardAgreementInstruct.reverseBytes(fvValue);
                float f = fvValueStr(reverseBytes);
                String fvValueStr = String.valueOf((int) f);

                DecimalFormat format = new DecimalFormat("#.00");

                switch (pointnumberbyte) {
                    case 0x02:
                        if (f != 0) {
                            fvValueStr = format.format(f * ct104Value);
                        }
                        device104fvMap.put("", fvValueStr);

                        fixedValue104ftuHandel.sendEmptyMessage(0x2002);
                        Log.d(TAG, "" + f + " fvValueStr:" + fvValueStr + " ct104Value:" + ct104Value);
                        break;
                    case 0x03:
                        device104fvMap.put("", fvValueStr);
                        fixedValue104ftuHandel.sendEmptyMessage(0x2003);
                        Log.d(TAG, "" + fvValueStr);
                        break;
                    case 0x12:
                        if (f != 0) {
                            fvValueStr = format.format(f * ct104Value);
                        }
                        device104fvMap.put("", fvValueStr);
                        fixedValue104ftuHandel.sendEmptyMessage(0x2012);
                        Log.d(TAG, "" + f + " fvValueStr:" + fvValueStr);
                        break;
                    case 0x13:
                        device104fvMap.put("", fvValueStr);
                        fixedValue104ftuHandel.sendEmptyMessage(0x2013);
                        Log.d(TAG, "" + fvValueStr);
                        break;
                    case 0x22:
                        if (f != 0) {
                            fvValueStr = format.format(f * ct104Value);
                        }
                        device104fvMap.put("", fvValueStr);
                        fixedValue104ftuHandel.sendEmptyMessage(0x2022);
                        Log.d(TAG, "" + f + " fvValueStr:" + fvValueStr);
                        break;
                    case 0x23:
                        device104fvMap.put("", fvValueStr);
                        fixedValue104ftuHandel.sendEmptyMessage(0x2023);
                        Log.d(TAG, "" + fvValueStr);
                        break;
                    case 0x32:
                        if (f != 0) {
                            fvValueStr = format.format(f * ct104Value);
                        }
                        device104fvMap.put("", fvValueStr);
                        fixedValue104ftuHandel.sendEmptyMessage(0x2032);
                        Log.d(TAG, "" + f + " fvValueStr:" + fvValueStr);
                        break;
                }

                fvStandardAgreement104FTUAnalysis(attachFV);
            }
        }
    }

    /**
     * 104协议
     *
     * @param datefv
     */
    public void fvStandardAgreement104FTUAnalysisNew(byte[] datefv) {
        // Parses a 104 reply. The first 40 bytes are skipped and the rest is read as 8-byte
        // records. In each record, the first byte is the point number and the four bytes from
        // offset 3 are the value, reversed and converted by fvValueStr. Current points (0x02,
        // 0x12, 0x22, 0x32) are shown multiplied by ct104Value with two decimals, and delay points
        // as the int part. Each record stores its text and sends the matching 0x20xx message.
        if (datefv != null && datefv.length >= 48) {
            Log.d(TAG, "fvStandardAgreement104FTUAnalysis(byte[] bueffer) >= 48 :" + ByteUtils.buefferToStr(datefv));

            byte[] subfvValue = standardAgreementInstruct.subBytes(datefv, 40, datefv.length - 40);

            // i counts the records handled. After each one, subfvValue is rebuilt from datefv at
            // 40 + 8 × i, so the loop stops once fewer than 8 bytes remain. Example: a 64-byte
            // reply holds three records, at 40, 48 and 56.
            int i = 0;
            while (subfvValue.length >= 8) {
                i++;

                standardAgreementInstruct.subBytes(subfvValue, 8, subfvValue.length - 8);

                byte[] pointNumber = standardAgreementInstruct.subBytes(subfvValue, 0, 3);
                byte pointnumberbyte = pointNumber[0];
                byte[] fvValue = standardAgreementInstruct.subBytes(subfvValue, 3, 4);

                byte[] reverseBytes = standardAgreementInstruct.reverseBytes(fvValue);
                float f = fvValueStr(reverseBytes);
                // Delays keep only the int part of the float, so 150.7 is shown as "150".
                String fvValueStr = String.valueOf((int) f);

                DecimalFormat format = new DecimalFormat("#.00");

                switch (pointnumberbyte) {
                    case 0x02:
                        // A zero value stays "0". Otherwise it is scaled: 0.5 × 40 = 20 gives
                        // "20.00", and 0.0125 × 40 = 0.5 gives ".50".
                        if (f != 0) {
                            fvValueStr = format.format(f * ct104Value);
                        }
                        device104fvMap.put("", fvValueStr);

                        fixedValue104ftuHandel.sendEmptyMessage(0x2002);
                        Log.d(TAG, "" + f + " fvValueStr:" + fvValueStr + " ct104Value:" + ct104Value);
                        break;
                    case 0x03:
                        device104fvMap.put("", fvValueStr);
                        fixedValue104ftuHandel.sendEmptyMessage(0x2003);
                        Log.d(TAG, "" + fvValueStr);
                        break;
                    case 0x12:
                        if (f != 0) {
                            fvValueStr = format.format(f * ct104Value);
                        }
                        device104fvMap.put("", fvValueStr);
                        fixedValue104ftuHandel.sendEmptyMessage(0x2012);
                        Log.d(TAG, "" + f + " fvValueStr:" + fvValueStr);
                        break;
                    case 0x13:
                        device104fvMap.put("", fvValueStr);
                        fixedValue104ftuHandel.sendEmptyMessage(0x2013);
                        Log.d(TAG, "" + fvValueStr);
                        break;
                    case 0x22:
                        if (f != 0) {
                            fvValueStr = format.format(f * ct104Value);
                        }
                        device104fvMap.put("", fvValueStr);
                        fixedValue104ftuHandel.sendEmptyMessage(0x2022);
                        Log.d(TAG, "" + f + " fvValueStr:" + fvValueStr);
                        break;
                    case 0x23:
                        device104fvMap.put("", fvValueStr);
                        fixedValue104ftuHandel.sendEmptyMessage(0x2023);
                        Log.d(TAG, "" + fvValueStr);
                        break;
                    case 0x32:
                        if (f != 0) {
                            fvValueStr = format.format(f * ct104Value);
                        }
                        device104fvMap.put("", fvValueStr);
                        fixedValue104ftuHandel.sendEmptyMessage(0x2032);
                        Log.d(TAG, "" + f + " fvValueStr:" + fvValueStr);
                        break;
                }

                subfvValue = standardAgreementInstruct.subBytes(datefv, 40 + 8 * i, datefv.length - (40 + 8 * i));
            }
        }
    }

    /**
     * Reads four bytes as the hex text of an IEEE-754 float. Example: 41 20 00 00 gives
     * "41200000", which is 10.0. All-FF bytes give 0, and so does any text Integer.valueOf cannot
     * parse as an int, such as values above 7fffffff.
     */
    private float fvValueStr(byte[] valubyte) {
        String str = buefferToStr(valubyte).trim();

        if (!str.equals("ffffffff")) {
            try {
                return Float.intBitsToFloat(Integer.valueOf(str, 16));
            } catch (Exception e) {

            }
        }

        return 0;
    }

    /**
     * Produces lowercase hex with two digits per byte and no separator: {0x0A, 0xFF} gives "0aff".
     * fvValueStr and the "68" search in the 104 handler depend on this lowercase, unspaced form.
     */
    public String buefferToStr(byte[] buffer) {
        String datStr = "";
        for (int i = 0; i < buffer.length; i++) {
            int j = buffer[i] & 0xff;
            if (Integer.toHexString(j).toString().length() == 1) {
                datStr += "0" + Integer.toHexString(j);
            } else {
                datStr += Integer.toHexString(j);
            }
        }
        return datStr;
    }

    public String buefferToStr1(byte[] buffer) {
        String datStr = "";
        for (int i = 0; i < buffer.length; i++) {
            int j = buffer[i] & 0xff;
            if (Integer.toHexString(j).toString().length() == 1) {
                datStr += "0" + Integer.toHexString(j) + "  ";
            } else {
                datStr += Integer.toHexString(j) + "   ";
            }
        }
        return datStr;
    }


    /**
     * Parses one XH reply by its length. 12 bytes confirm a set, 14 bytes carry the zero-sequence
     * reading and 17 bytes a stage reading; other lengths are ignored. The two-byte key at offset
     * 8 picks the meaning, and results go into devicexhfvMap with a message to the XH handler.
     */
    private void xhAgreementAnalysis(byte[] bueffer) {
        int length = bueffer.length;

        if (bueffer.length == 12) {
            byte[] key = new byte[2];
            byte deviceYuShu[] = {0x60, 0x00};
            byte deviceZeroLX[] = {0x63, 0x00};

            System.arraycopy(bueffer, 8, key, 0, key.length);

            if (Arrays.equals(key, new byte[]{})) {
                devicexhfvMap.clear();
                devicexhfvMap.put("setLog", "过流定值设定成功");
                fixedValueXHftuHandel.sendEmptyMessage(1);
            } else if (Arrays.equals(key, deviceYuShu)) {
                devicexhfvMap.clear();
                devicexhfvMap.put("setLog", "速断定值设定成功");
                fixedValueXHftuHandel.sendEmptyMessage(1);
            } else if (Arrays.equals(key, deviceZeroLX)) {
                devicexhfvMap.clear();
                devicexhfvMap.put("setLog", "零序定值设定成功");
                fixedValueXHftuHandel.sendEmptyMessage(1);
            }
        } else if (bueffer.length == 14) {
            byte[] key = new byte[]{};
            byte[] valuekey = new byte[4];

            System.arraycopy(bueffer, 8, valuekey, 0, valuekey.length);

            byte[] mykey = new byte[2];
            System.arraycopy(bueffer, 8, mykey, 0, mykey.length);

            if (Arrays.equals(mykey, key)) {
                byte[] myvalue = new byte[2];
                System.arraycopy(bueffer, 10, myvalue, 0, myvalue.length);

                // The two value bytes are read as decimal digits of their hex text, multiplied by
                // ctXHValue and divided by 10. Example with ctXHValue 1: 01 23 gives "0123", and
                // 123 × 1 / 10 = 12.3.
                String value = buefferToStr(myvalue).replaceAll(" ", "");

                String xhvalue = String.valueOf(Float.valueOf(value) * ctXHValue / 10);
                devicexhfvMap.put("", xhvalue);
                fixedValueXHftuHandel.sendEmptyMessage(0x53);
            }
        } else if (bueffer.length == 17) {
            byte[] key = new byte[2];
            byte deviceYuShu[] = {0x50, 0x05};

            // Bytes 8 and 9 are the key. Bytes 10 to 14 hold one byte, two delay bytes and two
            // value bytes, which buefferConstantvalueToStr decodes.
            System.arraycopy(bueffer, 8, key, 0, key.length);
            byte[] valuekey = new byte[5];

            System.arraycopy(bueffer, 10, valuekey, 0, valuekey.length);

            if (Arrays.equals(key, new byte[]{})) {
                List<String> values = buefferConstantvalueToStr(valuekey);
                devicexhfvMap.put("", values.get(0));
                devicexhfvMap.put("IIGLYS", values.get(1));
                devicexhfvMap.put("", values.get(2));
                fixedValueXHftuHandel.sendEmptyMessage(0x51);
            } else if (Arrays.equals(key, deviceYuShu)) {
                List<String> values = buefferConstantvalueToStr(valuekey);
                devicexhfvMap.put("", values.get(0));
                devicexhfvMap.put("ISDYS", values.get(1));
                devicexhfvMap.put("", values.get(2));
                fixedValueXHftuHandel.sendEmptyMessage(0x50);
            }
        }
    }

    /**
     * Splits five bytes. Byte 0 becomes hex text. Bytes 1 and 2 become hex text for the delay.
     * Bytes 3 and 4 become a decimal number read from their hex text, times ctXHValue, rounded to
     * one decimal. Example with ctXHValue 5: 03 00 50 01 20 gives "03", "0050" and 120 × 5 =
     * "600.0". Value bytes containing a hex letter, such as 0a, make Float.valueOf throw.
     */
    private List<String> buefferConstantvalueToStr(byte[] buffer) {
        List<String> values = new ArrayList<>();

        byte[] bytesGear = new byte[1];
        System.arraycopy(buffer, 0, bytesGear, 0, bytesGear.length);
        String BytesGear = buefferToStr(bytesGear);

        byte[] bytesDelay = new byte[2];
        System.arraycopy(buffer, 1, bytesDelay, 0, bytesDelay.length);
        String BytesDelay = buefferToStr(bytesDelay);

        byte[] bytesValue = new byte[2];
        System.arraycopy(buffer, 3, bytesValue, 0, bytesValue.length);
        double BytesValue = Float.valueOf(buefferToStr(bytesValue).replaceAll(" ", "")) * ctXHValue;

        DecimalFormat df = new DecimalFormat("0.0");

        String BytesValue1 = String.valueOf(Float.parseFloat(df.format(BytesValue)));
        values.add(BytesGear);
        values.add(BytesDelay);
        values.add(BytesValue1);

        return values;
    }

    /**
     * 进度显示
     * 1 获取定值信息
     *
     * @param mes
     */
    public void progressDialog(String mes) {
        // Builds and shows a new cancelable wait dialog and stores it in m_pDialog, replacing any
        // earlier reference. Value messages, 0x3001 and message 1 dismiss it.
        MyDialog.Builder builder = new MyDialog.Builder(DeviceFVOperationActivity.this);
        builder.setTitle("");
        builder.setMessage(mes);
        m_pDialog = builder.createWait();
        m_pDialog.setCancelable(true);
        m_pDialog.setCanceledOnTouchOutside(true);
        m_pDialog.show();
    }

    /**
     * 进度显示
     * 2 修改定值
     *
     * @param mes
     */
    public void progressModifyDialog(String mes) {
        // Works like progressDialog but stores the dialog in modifyDialog, which only 0x3002
        // dismisses.
        MyDialog.Builder builder = new MyDialog.Builder(DeviceFVOperationActivity.this);
        builder.setTitle("");
        builder.setMessage(mes);
        modifyDialog = builder.createWait();
        modifyDialog.setCancelable(true);
        modifyDialog.setCanceledOnTouchOutside(true);
        modifyDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // System back: disconnect the active work class, then finish; super.onKeyDown still runs
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //此处用来捕获系统的返回的按键
            if (deviceLogo.equals("01")) {
                if (xhAgreementTCPWorkClass != null && xhAgreementTCPWorkClass.isConnected()) {
                    try {
                        xhAgreementTCPWorkClass.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (standardAgreementTCPWorkClass != null && standardAgreementTCPWorkClass.isConnected()) {
                    try {
                        standardAgreementTCPWorkClass.disconnect();
                    } catch (IOException e) {
                    }
                }
            }

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the server reply to the operation log. Only resultCode 0 is examined: resultMsg is
     * logged at debug level when it equals Success in any case, and at error level otherwise.
     * Other codes are ignored. Malformed JSON or a missing field raises JSONException, which is
     * logged.
     */
    private void dealOperationLog(String message) {
        try {
            JSONObject json = new JSONObject(message);

            int mesResultCode = json.getInt("resultCode");
            if (mesResultCode == 0) {
                String resultMsg = json.getString("resultMsg");
                if (resultMsg.equalsIgnoreCase("Success")) {
                    Log.d(TAG, "dealOperationLog resultMsg:" + resultMsg);
                } else {
                    Log.e(TAG, "dealOperationLog resultMsg:" + resultMsg);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "dealOperationLog JSONException:" + e.toString());
        }
    }
}
