/*
 * Drives the sign-in screen: typing a valid phone number loads the projects that number may use,
 * and the login button sends the project, password and a device identifier. All network replies
 * come back to one Handler, sorted by message code. A successful login copies the reply into the
 * static fields of OverallSituationData and saves a user row in the local database. It then asks
 * for the user's subscribed lines; if there are none, it uploads the locally stored device numbers
 * first. Either path ends by opening MainEntranceActivity and finishing this screen, while a
 * progress dialog covers each network wait.
 */
package com.dalrivel.xhdlsm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pgyersdk.update.PgyUpdateManager;
import com.dalrivel.db.DBxhdlHelper;
import com.dalrivel.model.Pickers;
import com.dalrivel.util.Coder;
import com.dalrivel.util.CommonUtil;
import com.dalrivel.util.DLNetWorkDataGetThread;
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.views.PickerScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    private TextView projectNameTV;
    private EditText usePhoneET;
    private EditText userPWET;
    /**
     * True while the password is masked; it flips on each tap on the right-hand icon of the
     * password field.
     */
    private boolean isHidePwd = true;
    private Button loginButton;
    private DBxhdlHelper dBxhdlHelper;
    private int userPhoneElgon = 0;
    /**
     * Filled from the input fields when login is tapped, and also rewritten by the phone watcher
     * on every edit.
     */
    private String userPhoneStr = "";
    private String userPwStr = "";
    private String userProjectStr = "";
    private boolean faultCK = true;
    private boolean soeCK = true;
    private boolean promptCK = true;
    private TextView bt_yes, bt_no;
    private RelativeLayout pickerscrlllPicker_rel;
    private PickerScrollView pickerscrlllview;
    /**
     * Rebuilt on each project reply; it stays empty when the reply lists zero or one project.
     */
    private List<Pickers> prjectNameList;
    /**
     * AOR identifiers from a successful login reply; an empty value means the user has nothing to
     * browse and blocks the rest of the login.
     */
    private String aorStr = "";
    /**
     * Rows read from the local database at start-up; when there are more than nine, entry 9 is
     * copied to the login time after a successful login.
     */
    private List<String> userListMsg = new ArrayList<String>();
    private String TAG = "LoginActivity";

    /**
     * Holds the dialog made by the latest progressDialog call; every Handler branch dismisses
     * whatever dialog is current when a reply or failure arrives.
     */
    ProgressDialog m_pDialog;

    /**
     * This Handler is built while the activity is constructed on the main thread, so handleMessage
     * runs there and can safely touch views when replies arrive from network threads.
     */
    Handler UserLoginHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Code 1 is handled as the project-list reply for the typed phone number and
                    // is passed to initProjectData.
                    String UserMsgResult = msg.obj.toString();
                    try {
                        JSONObject userMsgReJson = new JSONObject(UserMsgResult);
                        // The value is discarded; the call only makes a reply without a numeric
                        // resultCode throw, so it falls into the catch below.
                        userMsgReJson.getInt("resultCode");
                        initProjectData(userMsgReJson);
                    } catch (JSONException e) {
                        if (m_pDialog != null) {
                            m_pDialog.dismiss();
                        }
                        OverallSituationData.getToast(LoginActivity.this, "请求超时");
                    }
                    break;
                case 2:
                    // Re-enables the button that onClick disabled, so the user can try again
                    // whatever the outcome.
                    loginButton.setEnabled(true);
                    String LoginResult = (String) msg.obj;
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    LoginResultAnalysis(LoginResult);
                    break;
                case 3:
                    loginButton.setEnabled(true);
                    String getUserSysMsgResult = (String) msg.obj;
                    // The reply is analysed before the dialog is dismissed; when no lines are
                    // subscribed, the analysis starts the upload whose reply comes back as code 4.
                    getUserSystemMsgResultAnalysis(getUserSysMsgResult);
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    break;
                case 4:
                    loginButton.setEnabled(true);
                    String setUserSystemMsgResult = (String) msg.obj;
                    setUserSystemMsgResultAnalysis(setUserSystemMsgResult);
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    break;
                // Code 1000 is treated as a request timeout: the screen is reset and a toast is
                // shown.
                case 1000:
                    loginButton.setEnabled(true);
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    OverallSituationData.getToast(LoginActivity.this, "请求超时");
                    break;
                // Code 2000 comes from getUserSystemMsg when it cannot build its request body; the
                // screen is reset without any message.
                case 2000:
                    loginButton.setEnabled(true);
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_login);
        //初始化数据库
        dBxhdlHelper = new DBxhdlHelper(LoginActivity.this);
        projectNameTV = (TextView) findViewById(R.id.projectName);
        // These fields are prefilled from static values, so details from an earlier login in the
        // same process reappear.
        projectNameTV.setText(OverallSituationData.ProjectDesc);
        usePhoneET = (EditText) findViewById(R.id.loginuserName);
        usePhoneET.setText(OverallSituationData.phoneNumber);
        userPWET = (EditText) findViewById(R.id.loginPwd);
        userPWET.setText(OverallSituationData.UserPW);
        loginButton = (Button) findViewById(R.id.login_button);
        // The watcher is added after setText, so the prefilled phone number does not start a
        // project lookup on launch.
        usePhoneET.addTextChangedListener(textWatcher);
        // Must run after userPWET is found, because it reads that field's right-hand drawable.
        passwordUI();
        OverallSituationData.AppVersion = getVersionName();
        // Stored with the app version in the shared static data for later requests.
        OverallSituationData.AndroidVersion = android.os.Build.VERSION.RELEASE;
        pickerscrlllPicker_rel = (RelativeLayout) findViewById(R.id.picker_rel);
        pickerscrlllview = (PickerScrollView) findViewById(R.id.pickerscrlllview);
        bt_yes = (TextView) findViewById(R.id.picker_yes);
        bt_no = (TextView) findViewById(R.id.picker_no);
        // The activity itself handles clicks for the phone field, the login button and both picker
        // buttons.
        usePhoneET.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        bt_yes.setOnClickListener(this);
        bt_no.setOnClickListener(this);
        //蒲公英获取更新信息
        getPgyUpdataManager();
        //获取登陆提示选择信息
        userListMsg = dBxhdlHelper.queryUserDescMessage();
        //获取登陆手机APP设备号
        userDataInit();
    }

    @Override
    public void onClick(View v) {
        // When there is no network, every click, including the picker buttons, only shows a toast.
        if (!OverallSituationData.isNetworkConnected(LoginActivity.this)) {
            OverallSituationData.getToast(LoginActivity.this, "网络连接异常,请检查");
        } else {
            switch (v.getId()) {
                case R.id.loginuserName:
                    break;
                case R.id.login_button:
                    userPhoneStr = usePhoneET.getText().toString();
                    userProjectStr = projectNameTV.getText().toString();
                    userPwStr = userPWET.getText().toString();
                    // The phone format is checked only at exactly 11 characters, so shorter input
                    // gets through this check.
                    if (userPhoneStr.length() == 11 && !isMobileNO(userPhoneStr)) {
                        confirmDialog("请输入正确手机号码");
                    } else if (userProjectStr.equals("") || userProjectStr.equals("配网e+")) {
                        OverallSituationData.getToast(LoginActivity.this, "未能获取权限信息");
                    } else if (userPwStr.equals("")) {
                        OverallSituationData.getToast(LoginActivity.this, "密码不能为空");
                    } else {
                        // The progress dialog is shown first, and the button is disabled after the
                        // request starts; the Handler re-enables it on codes 2, 3, 4, 1000 and
                        // 2000.
                        progressDialog("正在验证用户信息");
                        // The identifier sent here comes from CommonUtil.getDeviceId, not from the
                        // value stored by userDataInit.
                        String userIdentifier = CommonUtil.getDeviceId(LoginActivity.this);
                        NetWorkFunctionUtils.getUserLogintDataReq
                                (UserLoginHandler, userProjectStr, userPwStr, userIdentifier);
                        // The static fields are set before the reply arrives; loginUserData later
                        // builds the database key from phoneNumber plus ProjectDesc.
                        OverallSituationData.phoneNumber = userPhoneStr;
                        OverallSituationData.ProjectDesc = userProjectStr;
                        OverallSituationData.UserPW = userPwStr;
                        loginButton.setEnabled(false);
                    }
                    break;
                case R.id.picker_yes:
                    // Both picker buttons only hide the panel, because projectPickerListener has
                    // already written each selection to the project label.
                    pickerscrlllPicker_rel.setVisibility(View.GONE);
                    break;
                case R.id.picker_no:
                    pickerscrlllPicker_rel.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 蒲公英
     */
    private void getPgyUpdataManager() {
        // Registers this activity with PgyUpdateManager when the screen is created.
        PgyUpdateManager.register(this);
    }

    /**
     * 获取本地软件版本号
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags of 0 ask only for the basic package info, which includes versionName.
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    /**
     * 密码显示隐藏
     */
    private void passwordUI() {
        // 获取EditText的DrawableRight图片的宽度
        final int eyeWidth = userPWET.getCompoundDrawables()[2].getBounds().width();
        // 显示密码图标
        final Drawable drawableEyeOpen = getResources().getDrawable(R.drawable.display);
        // Bounds must be set by hand because setCompoundDrawables, used below, does not size the
        // drawable itself.
        drawableEyeOpen.setBounds(0, 0, drawableEyeOpen.getMinimumWidth(), drawableEyeOpen.getMinimumHeight());
        // 隐藏密码图标
        final Drawable drawableEyeclose = getResources().getDrawable(R.drawable.hidden);
        drawableEyeclose.setBounds(0, 0, drawableEyeclose.getMinimumWidth(), drawableEyeclose.getMinimumHeight());
        // Tapping the right-hand icon switches between masked and plain text and swaps the icon to
        // match.
        userPWET.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // getCompoundDrawables returns left, top, right and bottom, so eyeWidth is the
                    // right icon's width. For a 600px field with a 48px icon and 12px right
                    // padding, start is 540, so a tap with x between 540 and 600 toggles.
                    float start = v.getWidth() - eyeWidth - userPWET.getPaddingRight();
                    float end = v.getWidth();
                    float height = v.getHeight();
                    float currentX = event.getX();
                    float currentY = event.getY();
                    // 判断点击位置是不是在图标上
                    if (currentX < end && currentX > start
                            && currentY > 0
                            && currentY < height) {
                        // Flips the state before choosing the icon, so the new icon and
                        // transformation always match the new state.
                        isHidePwd = !isHidePwd;
                        if (isHidePwd) {
                            userPWET.setCompoundDrawables(null, null, drawableEyeclose, null);
                            userPWET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        } else {
                            // 显示明文密码
                            userPWET.setCompoundDrawables(null, null, drawableEyeOpen, null);
                            userPWET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                    }
                }
                // Returns false so the EditText still gets the touch and can place the cursor and
                // show the keyboard.
                return false;
            }
        });
    }

    /**
     * 对系统识别码进行初始化
     */
    private void userDataInit() {
        // When the appMessage table is missing, nothing is done and deviceIdentifier keeps its
        // previous value.
        boolean hasData = dBxhdlHelper.tabIsExist("appMessage");
        if (hasData) {
            String devID = dBxhdlHelper.queryAPPDeviceDescMessage();
            // An empty stored value means no identifier exists yet.
            if (!devID.equals("")) {
                OverallSituationData.deviceIdentifier = devID;
            } else {
                // A new 64-character random identifier is saved before it is published, so later
                // launches read the same value back.
                String deviceIDS = Coder.createRandomCharData(64);
                dBxhdlHelper.insertAPPDeviceMessage(deviceIDS);
                OverallSituationData.deviceIdentifier = deviceIDS;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 切换不同的登陆账号，是否切换账号时的提示方法
     *
     * @param vw           键盘隐藏时使用
     * @param userPhoneStr 用户名
     */
    private void userPhoneSwitching(final View vw, final String userPhoneStr) {

        //对话框
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle("提示")
                .setMessage("是否切换账号?")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //输入使能
                        usePhoneET.setFocusableInTouchMode(true);
                        usePhoneET.setFocusable(true);
                        usePhoneET.requestFocus();
                        userPhoneElgon = 1;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //隐藏输入键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Cancelling hides the keyboard using the window token of the passed view,
                        // then reloads the projects for the current number.
                        imm.hideSoftInputFromWindow(vw.getWindowToken(), 0);
                        NetWorkFunctionUtils.getUserProjectDataReq(UserLoginHandler, userPhoneStr);
                    }
                }).show();
    }

    /**
     * 确认提示框
     *
     * @param str 提示内容字符串
     */
    protected void confirmDialog(String str) {
        // A single-button message dialog used for validation messages; the button only dismisses
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 验证手机号码
     *
     * @param mobileNums 输入字符
     */
    public boolean isMobileNO(String mobileNums) {
        // Matches exactly 11 digits: "1", a second digit from 3 to 9, and a third digit that may
        // be anything except 4 after 14, 15 or 16. For example, 155 followed by eight digits
        // matches, while 154 followed by eight digits does not.
        String telRegex = "^((13[0-9])|(14[^4,\\D])|(15[^4,\\D])|(16[^4,\\D])|(18[0-9])|(17[0-9])|(19[0-9]))\\d{8}$";
        return Pattern.compile(telRegex).matcher(mobileNums).matches();
    }

    /**
     * Watches the phone field and starts a project lookup as soon as a valid 11-digit number is
     * present.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field again instead of using s; the result is the same text, and it is
            // stored in userPhoneStr.
            userPhoneStr = usePhoneET.getText().toString();
            if (userPhoneStr.length() == 11 && !isMobileNO(userPhoneStr)) {
                confirmDialog("请输入正确手机号码");
            } else if (userPhoneStr.length() == 11 && isMobileNO(userPhoneStr)) {
                if (!OverallSituationData.isNetworkConnected(LoginActivity.this)) {
                    OverallSituationData.getToast(LoginActivity.this, "网络异常");
                } else {
                    NetWorkFunctionUtils.getUserProjectDataReq(UserLoginHandler, userPhoneStr);
                }
            } else if (userPhoneStr.length() >= 11) {
                confirmDialog("你的设备编号多于12位，请改正");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 弹出选择权限信息
     *
     * @param resultJSON JSON数据包
     */
    private void initProjectData(JSONObject resultJSON) {
        // The keyboard is hidden first so the project picker that may appear below is not covered.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        prjectNameList = new ArrayList<Pickers>();
        try {
            JSONObject dataJSON = resultJSON.getJSONObject("data");
            int projectCount = dataJSON.getInt("count");
            // A count of 0 only warns; the project label keeps its previous text, and the login
            // check then rejects an empty or fixed label.
            if (projectCount == 0) {
                confirmDialog("未能获取应用使用权限");
            } else if (projectCount == 1) {
                JSONArray sysNameListJArr = dataJSON.getJSONArray("sysNameList");
                String userPName = sysNameListJArr.getString(0);
                projectNameTV.setText(userPName);
            } else {
                // With several projects, the picker is shown and the first name is written into
                // the label at once, so login works even if the user never scrolls.
                pickerscrlllview.setOnSelectListener(projectPickerListener);
                pickerscrlllPicker_rel.setVisibility(View.VISIBLE);
                JSONArray sysNameListJArr = dataJSON.getJSONArray("sysNameList");
                for (int i = 0; i < sysNameListJArr.length(); i++) {
                    String userPName = sysNameListJArr.getString(i);
                    if (i == 0) {
                        projectNameTV.setText(userPName);
                    }
                    // Each Pickers entry pairs the name with its index as text, for example ("B",
                    // "1") for the second name.
                    prjectNameList.add(new Pickers(userPName, String.valueOf(i)));
                }
            }
        } catch (JSONException e) {

        }
        // 设置数据，默认选择第一条
        pickerscrlllview.setData(prjectNameList);
        // Runs even for counts 0 or 1 or after a parse error, which the empty catch swallows, so
        // the picker may get an empty or partial list.
        pickerscrlllview.setSelected(0);

    }

    /**
     * 权限选择监听
     */
    PickerScrollView.onSelectListener projectPickerListener = new PickerScrollView.onSelectListener() {

        @Override
        public void onSelect(Pickers pickers) {
            // Each selection rewrites the label that onClick later reads as the project to log in
            // with.
            projectNameTV.setText(pickers.getShowConetnt());
        }
    };


    /**
     * 用户密码验证请求接口
     *
     * @param loginResult 返回密码验证状态包
     */
    private void LoginResultAnalysis(String loginResult) {
        // Logs the raw reply, which can include the phone number and user name.
        Log.d(TAG, "LoginResultAnalysis respMsg:" + loginResult);
        if (!loginResult.equals("")) {
            try {
                JSONObject loginResultJSON = new JSONObject(loginResult);
                loginResultJSON.getInt("resultCode");
                JSONObject dataJSON = loginResultJSON.getJSONObject("data");
                // A missing "data" key makes getJSONObject throw and reach the catch, which shows
                // the retry toast.
                if (dataJSON != null) {
                    boolean result = dataJSON.getBoolean("result");
                    if (result) {
                        // The AOR string, phone number, user name and capability object are all
                        // read before checking the AOR; a missing key fails the whole login
                        // through the catch.
                        aorStr = dataJSON.getString("AORIDArray");
                        OverallSituationData.phoneNumber = dataJSON.getString("phoneNumber");
                        OverallSituationData.UserName = dataJSON.getString("userName");
                        JSONObject capabilityObj = dataJSON.getJSONObject("capability");
                        if (aorStr.equals("")) {
                            OverallSituationData.getToast(LoginActivity.this, "责任区无可供用户浏览的数据,请联系运维");
                        } else {
                            OverallSituationData.AORIDArray = aorStr;
                            // The three capability flags are kept in static fields, and
                            // loginUserData combines them into the alarm setting.
                            OverallSituationData.Linestation = capabilityObj.getBoolean("10KVLine");
                            OverallSituationData.DGStation = capabilityObj.getBoolean("DGStation");
                            OverallSituationData.highFaultLine = capabilityObj.getBoolean("highFaultLine");
                            // The value is discarded, but a reply without navigationTitle still
                            // fails through the catch.
                            dataJSON.getString("navigationTitle");
                            // The user row is saved before the subscription request, because that
                            // request's reply may read device numbers stored under the same key.
                            loginUserData();
                            getUserSystemMsg();
                            // Guards the index so that fewer than ten stored entries are skipped
                            // instead of throwing.
                            if (userListMsg.size() > 9) {
                                OverallSituationData.lgoinTime = userListMsg.get(9);
                            }
                        }
                    } else {
                        OverallSituationData.getToast(LoginActivity.this, "认证失败,请核对密码");
                    }
                } else {
                    OverallSituationData.getToast(LoginActivity.this, "认证失败,请退出应用程序稍后再试");
                }

            } catch (JSONException e) {
                OverallSituationData.getToast(LoginActivity.this, "认证失败,请稍后再试");
            }
        } else {
            OverallSituationData.getToast(LoginActivity.this, "请稍等,服务暂不可用");
        }
    }

    /**
     * 获取用户订阅信息
     */
    private void getUserSystemMsg() {
        // This opens a new dialog; the previous one was already dismissed by the code-2 branch
        // before this analysis ran.
        progressDialog("正在获取用户获取数据的基础信息");
        // Builds on the shared request body from OverallSituationData and adds the phone number.
        JSONObject userMsgJSON = OverallSituationData.requestDataObj();
        try {
            userMsgJSON.put("phoneNumber", OverallSituationData.phoneNumber);
        } catch (JSONException e) {
            // If adding the phone number fails, code 2000 resets the screen, but the request below
            // is still started with the body as built.
            Message msg = new Message();
            msg.what = 2000;
            msg.obj = "";
            UserLoginHandler.sendMessage(msg);
        }
        // The worker thread reports back with code 3, which the Handler passes to
        // getUserSystemMsgResultAnalysis.
        new Thread(new DLNetWorkDataGetThread(UserLoginHandler, "/xhdlE/api/getSubscribeLines", userMsgJSON, 3)).start();
    }


    /**
     * 获取用户订阅信息返回包分析
     *
     * @param userMsgResult 用户信息返回数据包
     */
    private void getUserSystemMsgResultAnalysis(String userMsgResult) {
        if (!userMsgResult.equals("")) {
            try {
                JSONObject userMsgReJson = new JSONObject(userMsgResult);
                userMsgReJson.getInt("resultCode");
                JSONObject dataJSON = userMsgReJson.getJSONObject("data");
                JSONArray lineIDArrayJSON = dataJSON.getJSONArray("lineIdArray");
                // With no subscribed lines, the device numbers stored for this phone and project
                // key are uploaded, and the reply comes back as code 4.
                if (lineIDArrayJSON.length() == 0) {
                    List<String> deviceDataList = dBxhdlHelper.queryDeviceNumber(OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc);
                    NetWorkFunctionUtils.setUserSystemMsg(UserLoginHandler, deviceDataList, 4);
                } else {
                    // When lines already exist, the main screen opens right away and this activity
                    // finishes, so Back will not return to the login form.
                    Intent mainIntent = new Intent(LoginActivity.this, MainEntranceActivity.class);
                    startActivity(mainIntent);
                    LoginActivity.this.finish();
                }
            } catch (JSONException e) {
                OverallSituationData.getToast(LoginActivity.this, "认证失败,请稍后再试");
            }
        } else {
            OverallSituationData.getToast(LoginActivity.this, "请稍等,服务暂不可用");
        }
    }

    /**
     * 设置默认用户订阅信息返回包分析
     *
     * @param userMsgResult 默认用户信息返回数据包
     */
    private void setUserSystemMsgResultAnalysis(String userMsgResult) {
        if (!userMsgResult.equals("")) {
            try {
                JSONObject userMsgReJson = new JSONObject(userMsgResult);
                userMsgReJson.getInt("resultCode");
                JSONObject dataJSON = userMsgReJson.getJSONObject("data");
                // Only a true result moves on; false leaves the user on this screen with no
                // message.
                boolean reJsonResult = dataJSON.getBoolean("result");
                if (reJsonResult) {
                    Intent mainIntent = new Intent(LoginActivity.this, MainEntranceActivity.class);
                    startActivity(mainIntent);
                    LoginActivity.this.finish();
                }

            } catch (JSONException e) {
                OverallSituationData.getToast(LoginActivity.this, "上传用户订阅线路失败");
            }
        } else {
            OverallSituationData.getToast(LoginActivity.this, "上传用户订阅线路失败，请稍后重试");
        }
    }

    /**
     * 加载状态框
     */
    public void progressDialog(String message) {
        // Each call makes a new dialog and overwrites m_pDialog.
        m_pDialog = new ProgressDialog(this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setTitle("提示");
        m_pDialog.setMessage(message);
        // The Back key cancels the spinner but not the request, whose reply is still handled.
        m_pDialog.setCancelable(true);//设置进度条是否可以按退回键取消
        m_pDialog.setIndeterminate(false);
        m_pDialog.show();
    }

    /**
     * 保存登录用户信息到数据库
     */
    private void loginUserData() {
        //时间获取
        Long timeCompletedLong = new Date().getTime();
        // The flag starts at 1 if either Linestation or DGStation is true, but highFaultLine false
        // forces it to 0. For example, true, false, true gives 1, and true, true, false gives 0.
        int autoActivationAlarm = 0;
        if (OverallSituationData.Linestation) {
            autoActivationAlarm = 1;
        }
        if (OverallSituationData.DGStation) {
            autoActivationAlarm = 1;
        }
        if (!OverallSituationData.highFaultLine) {
            autoActivationAlarm = 0;
        }
        // Column order: key (phone plus project), phone, project, password, user name, AOR IDs,
        // alarm flag, the constants 0 and 1, login time in milliseconds, then "1".
        String[] userData = {OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc,
                OverallSituationData.phoneNumber, OverallSituationData.ProjectDesc,
                OverallSituationData.UserPW, OverallSituationData.UserName,
                OverallSituationData.AORIDArray,String.valueOf(autoActivationAlarm), String.valueOf(0),
                String.valueOf(1), String.valueOf(timeCompletedLong), "1"};
        // Any existing row for the same key is deleted first, so each phone-and-project pair keeps
        // a single up-to-date row.
        if (dBxhdlHelper.judgeUserMessage(OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc)) {
            dBxhdlHelper.deleteUserMessage(OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc);
        }
        dBxhdlHelper.insertUserMessage(userData);
    }

    /**
     * 监听Back键按下事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on ACTION_DOWN, so one press opens one dialog; returning true stops the
        // default Back behaviour from closing the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this)
                    .setTitle("提示").setMessage("您是否要退出应用?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // On API levels above 7, the home screen is launched and the process is ended
                    // with System.exit; older levels restart the package instead.
                    if (android.os.Build.VERSION.SDK_INT > 7) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        System.exit(0);
                    } else {
                        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        am.restartPackage(getPackageName());
                    }
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Cancelling just closes the dialog and leaves the login screen as it was.
                    arg0.cancel();
                }
            });
            builder.create().show();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * 触控时触发隐藏键盘
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity while a view has focus hides the keyboard, and the
        // result of that call becomes the return value.
        if (getCurrentFocus() != null)
        {
            return  ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
