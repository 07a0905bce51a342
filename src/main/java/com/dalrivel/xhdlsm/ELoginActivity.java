/*
 * Runs phone-and-password login for a chosen project system and fills the shared static state in
 * OverallSituationData that later screens read. An 11-digit phone number, typed or confirmed by
 * tapping the system label, sends a project-list request. Every network reply comes back to
 * UserLoginHandler as a message code: 0x01 fills the system label and an optional picker, and 0x02
 * carries the login result. A successful login stores user rights globally, saves a local user row
 * and asks for subscribed lines (0x03); when there are none, locally stored device numbers are
 * uploaded (0x04), and success opens MainEntranceActivity. Permissions are requested in a fixed
 * chain, storage first and location second, and every resume resets the server base address.
 */
package com.dalrivel.xhdlsm;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.update.PgyUpdateManager;
import com.dalrivel.db.DBxhdlHelper;
import com.dalrivel.model.Pickers;
import com.dalrivel.util.Coder;
import com.dalrivel.util.CommonUtil;
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
import com.dalrivel.views.PickerScrollView;
import com.dalrivel.xhdlsm.inter.DialogListener;
import com.dalrivel.xhdlsm.map.MapUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the label, phone field, eye icon, login button and picker
 * buttons, all dispatched by view id in onClick. All asynchronous replies pass through the single
 * UserLoginHandler.
 */
public class ELoginActivity extends Activity implements View.OnClickListener {
    private String TAG = "ELoginActivity";

    /**
     * Records which server set is active: 0 after every onResume, 1 or 2 after a recognized input
     * in the long-press dialog. It is static, so the value is shared by all instances of the
     * activity.
     */
    private static int isFormal = 0;
    /**
     * The wait dialog made by progressDialog, which overwrites it on each call; it stays null
     * until the first login attempt, so every dismiss in the handler checks for null first.
     */
    Dialog m_pDialog;
    private Context context;
    private TextView loginSystemSelect;
    private LinearLayout linear_tv_title;
    private LinearLayout liubai;
    private EditText usePhoneET;
    private EditText userPWET;
    private Button loginButton;
    private ImageView pwdImageView;
    /**
     * True means the password is masked. The eye icon in onClick and the touch listener from
     * passwordUI both flip this one flag, so the two paths stay in step.
     */
    private boolean isHidePwd = true;
    private MapUtil mapUtil;
    private DBxhdlHelper dBxhdlHelper;

    /**
     * Set to 1 only when the user confirms the account-switch prompt in userPhoneSwitching.
     */
    private int userPhoneElgon = 0;
    /**
     * Re-read from the input fields on each click, so these copies are current only right after a
     * click or text change.
     */
    private String userPhoneStr = "";
    private String userPwStr = "";
    private String userProjectStr = "";
    private boolean faultCK = true;
    private boolean soeCK = true;
    private boolean promptCK = true;
    /**
     * Area ID string from the login reply; an empty value stops login before any user row is
     * saved.
     */
    private String aorStr = "";

    /**
     * User rows loaded once in onCreate; index 9 is later copied as the login time, but only when
     * the list holds at least ten entries.
     */
    private List<String> userListMsg = new ArrayList<String>();
    /**
     * Rebuilt on every 0x01 reply; entries are added only when more than one project comes back.
     */
    private List<Pickers> prjectNameList;

    /**
     * Picker overlay, shown only for more than one project. Both its buttons only hide it, because
     * projectPickerListener has already written the selection into the label.
     */
    private RelativeLayout pickerscrlllPicker_rel;
    private PickerScrollView pickerscrlllview;
    private TextView projectNameTV;
    private TextView bt_yes;//确定按钮
    private TextView bt_no;//取消按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; calling it afterwards makes
        // Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_elogin);
        this.context = this;
        linear_tv_title = (LinearLayout) findViewById(R.id.linear_tv_title);
        // A long press on the title opens the server-switch dialog; returning true stops a normal
        // click from also firing.
        linear_tv_title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClick();
                return true;
            }
        });
        liubai = (LinearLayout) findViewById(R.id.liubai);
        // The empty listener makes this area clickable, so touches there are consumed by the view
        // and never reach onTouchEvent, which would hide the keyboard.
        liubai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The helper must exist before queryUserDescMessage and userDataInit run at the end of
        // onCreate.
        dBxhdlHelper = new DBxhdlHelper(ELoginActivity.this);

        loginSystemSelect = (TextView) findViewById(R.id.login_systemselect);
        // The three fields are prefilled from global state, so coming back to this screen shows
        // the last entered values.
        loginSystemSelect.setText(OverallSituationData.ProjectDesc);
        usePhoneET = (EditText) findViewById(R.id.loginuserName);//关联并将默认值赋值上，在使用过程中刷新
        usePhoneET.setText(OverallSituationData.phoneNumber);
        userPWET = (EditText) findViewById(R.id.loginPwd);//关联并将默认值赋值上，在使用过程中刷新
        userPWET.setText(OverallSituationData.UserPW);
        loginButton = (Button) findViewById(R.id.login_button);
        // The watcher is attached only after the prefill above, so the setText on the phone field
        // does not trigger a project request.
        usePhoneET.addTextChangedListener(textWatcher);

        pwdImageView = (ImageView) findViewById(R.id.pwimageView);

        // Version strings are stored globally for use elsewhere.
        OverallSituationData.AppVersion = getVersionName();
        OverallSituationData.AndroidVersion = Build.VERSION.RELEASE;

        pickerscrlllPicker_rel = (RelativeLayout) findViewById(R.id.picker_rel);
        pickerscrlllview = (PickerScrollView) findViewById(R.id.pickerscrlllview);

        loginSystemSelect.setOnClickListener(this);
        bt_yes = (TextView) findViewById(R.id.picker_yes);
        bt_no = (TextView) findViewById(R.id.picker_no);
        usePhoneET.setOnClickListener(this);
        pwdImageView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        bt_yes.setOnClickListener(this);
        bt_no.setOnClickListener(this);
        //检查并请求相应权限
        if (Build.VERSION.SDK_INT >= 22) {
            checkPermissionSTORAGE();
        } else {
            //更新
            getPgyUpdataManager();
        }

        // Reads stored user rows before the device identifier is set up.
        userListMsg = dBxhdlHelper.queryUserDescMessage();
        userDataInit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume sets the default server again, so a server picked through the long press
        // lasts only until the activity next resumes.
        isFormal = 0;
        modify("http://203.0.113.10:8010/");
    }

    /**
     * A system property named xhdlsm.server, when set, overrides the address passed in. The SVG
     * and monitoring addresses are derived from the chosen base; for example, base B gives
     * monitoring B + "XHMonitoringServer", so the base must end with a slash.
     */
    private void modify(String which) {
        OverallSituationData.BaseSreverWhich = System.getProperty("xhdlsm.server", which);
        OverallSituationData.SVGSrever = OverallSituationData.BaseSreverWhich;
        OverallSituationData.MonitoringSrever = OverallSituationData.BaseSreverWhich + "XHMonitoringServer";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call from the permission chain. Clearing the handler stops pending
        // replies from touching views after the activity is gone.
        PgyUpdateManager.unregister();
        if (UserLoginHandler != null) UserLoginHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens an input dialog. Two recognized words, compared ignoring case, each set isFormal and a
     * server base and show a toast; any other input only closes the dialog.
     */
    private void longClick() {
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle("你好")
                .setMessage("请输入密码");
        builder.setPositiveButton("确定", new DialogListener() {
            @Override
            public void onClick(DialogInterface dialog, String inputText) {
                if (inputText.equalsIgnoreCase("qa")) {
                    isFormal = 1;
                    modify("http://203.0.113.20:8090/");
                    PublicFunction.getToast(ELoginActivity.this, "qa");
                } else if (inputText.equalsIgnoreCase("ssd")) {
                    isFormal = 2;
                    modify("http://203.0.113.30:8210/");
                    PublicFunction.getToast(ELoginActivity.this, "ssd");
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogListener() {
            @Override
            public void onClick(DialogInterface dialog, String inputText) {
                dialog.dismiss();
            }
        });
        builder.createTemp().show();
    }

    //检查并判断请求是否成功
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // A denial brings up a dialog that cannot be dismissed: retry runs the check again,
            // which requests the permission again; the other button ends the app.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                final MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setTitle("警告")
                        .setMessage("存储权限为必须权限，若不开启则程序无法继续使用。");
                builder.setPositiveButton("开启", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String inputText) {
                        checkPermissionSTORAGE();
                        dialog.dismiss();
                    }
                }).setNegativeButton("退出", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String inputText) {
                        exit();
                        dialog.dismiss();
                    }
                });
                Dialog dialog = builder.create2(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                // With storage granted, the update manager registers and the chain moves on to
                // location.
                getPgyUpdataManager();
                checkPermissionLOCATION();
            }
        } else if (requestCode == 2) {
            // Only the location branch is limited to API 23 and above; once location is granted
            // nothing further happens.
            if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                final MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setTitle("警告")
                        .setMessage("定位权限为必须权限，若不开启则程序无法继续使用。");
                builder.setPositiveButton("开启", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String inputText) {
                        checkPermissionLOCATION();
                        dialog.dismiss();
                    }
                }).setNegativeButton("退出", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String inputText) {
                        exit();
                        dialog.dismiss();
                    }
                });
                Dialog dialog = builder.create2(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * Sends the user to the home screen and then ends the whole process, so no activity of this
     * app stays alive.
     */
    private void exit() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        System.exit(0);
    }

    //点击事件
    public void onClick(View v) {
        // Every click is refused with a toast while offline, including the eye icon and the picker
        // cancel button.
        if (!OverallSituationData.isNetworkConnected(this)) {
            OverallSituationData.getToast(this, "网络连接异常,请检查");
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.login_systemselect://获取权限系统信息
                userPhoneStr = usePhoneET.getText().toString();
                // Below 11 characters the user is prompted, exactly 11 requests the project list
                // (reply 0x01), and anything longer asks for a correction.
                if (userPhoneStr.length() < 11) {
                    confirmDialog("请输入11位的手机号码");
                } else if (userPhoneStr.length() == 11) {
                    if (!OverallSituationData.isNetworkConnected(this)) {
                        OverallSituationData.getToast(this, "网络异常");
                    } else {
                        NetWorkFunctionUtils.getUserProjectDataReq(UserLoginHandler, userPhoneStr);
                    }

                } else if (userPhoneStr.length() >= 11) {
                    confirmDialog("你的手机号码多于11位，请改正");
                }
                break;
            case R.id.picker_no://取消
                pickerscrlllPicker_rel.setVisibility(View.GONE);
                break;
            // Only hides the overlay; the label already holds the scrolled-to project.
            case R.id.picker_yes://确定
                pickerscrlllPicker_rel.setVisibility(View.GONE);
                break;
            case R.id.login_button://数据请求登录
                Log.d(TAG, "login_button");
                userPhoneStr = usePhoneET.getText().toString();
                // The project comes from the label text; an empty label or the one fixed name
                // checked here means no project was fetched.
                userProjectStr = loginSystemSelect.getText().toString();
                userPwStr = userPWET.getText().toString();
                if (userPhoneStr.length() < 11) {
                    confirmDialog("请输入11位的手机号码");
                } else if (userProjectStr.equals("") || userProjectStr.equals("配网e+")) {
                    OverallSituationData.getToast(ELoginActivity.this, "未能获取权限信息");
                } else if (userPwStr.equals("")) {
                    OverallSituationData.getToast(ELoginActivity.this, "密码不能为空");
                } else {
                    // The wait dialog appears before the request, and the 0x02 reply dismisses it.
                    // The phone number is not passed to this call; phone, project, password and
                    // device id are written to global state immediately, before any reply arrives.
                    progressDialog("正在验证用户信息");
                    String macAdrres = CommonUtil.getDeviceId(context);
                    NetWorkFunctionUtils.getUserLogintDataReq(UserLoginHandler, userProjectStr, userPwStr, macAdrres);
                    OverallSituationData.phoneNumber = userPhoneStr;
                    OverallSituationData.ProjectDesc = userProjectStr;
                    OverallSituationData.UserPW = userPwStr;
                    OverallSituationData.macAddressStr = macAdrres;

                    // Disabled until a handler case re-enables it (0x02, 0x03, 0x04, 1000 or
                    // 2000), which blocks repeated submits while a request is pending.
                    loginButton.setEnabled(false);
                }

                break;
            case R.id.pwimageView:
                // Flips the flag, then swaps the icon and transformation to match: a visible
                // password gets the display icon, a masked one gets the hidden icon.
                isHidePwd = !isHidePwd;
                if (!isHidePwd) {
                    pwdImageView.setImageDrawable(getResources().getDrawable(R.drawable.display));
                    userPWET.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 设置密码可见
                } else {
                    pwdImageView.setImageDrawable(getResources().getDrawable(R.drawable.hidden));
                    userPWET.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 设置密码隐藏
                }
                break;
        }
    }

    /**
     * When storage is not granted, a rationale toast appears only if Android says one is due, and
     * then a request with code 1 is sent; the answer arrives in onRequestPermissionsResult. When
     * it is already granted, the chain goes on directly, and any exception is caught and logged.
     */
    private void checkPermissionSTORAGE() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //判断是否需要向用户解释，为什么需要申请该权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            //请求权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            Log.e(TAG, "checkPermissionSTORAGE: 已经授权！");
            try {
                //更新
                getPgyUpdataManager();
                //检查定位权限
                checkPermissionLOCATION();
            } catch (Exception e) {
                Log.e(TAG, "checkPermissionSTORAGE Exception:" + e.toString());
            }
        }
    }

    /**
     * Same pattern for location with request code 2; this is the last step of the chain.
     */
    private void checkPermissionLOCATION() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //判断是否需要向用户解释，为什么需要申请该权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            //请求权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {
            Log.e(TAG, "checkPermissionLOCATION: 已经授权！");
        }

    }

    /**
     * Registers the update manager; exceptions are logged so that a failure here does not stop the
     * permission chain.
     */
    private void getPgyUpdataManager() {
        try {
            //在启动时注册更新监听器
            PgyUpdateManager.register(this);
        } catch (Exception e) {
            Log.e(TAG, "checkPermissionSTORAGE Exception:" + e.toString());
        }
    }

    /**
     * Flag 0 asks the package manager for the basic PackageInfo of this app, from which only
     * versionName is read.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    /**
     * 设置密码的状态
     */
    private void passwordUI() {
        final int eyeWidth;
        final Drawable drawableEyeOpen;
        final Drawable drawableEyeclose;
        //关联密码后面的图片
        eyeWidth = userPWET.getCompoundDrawables()[2].getBounds().width();//获取显示密码的图片的显示，是一个数组，4个图片，0-3是哪个图片
        drawableEyeOpen = getResources().getDrawable(R.drawable.display);
        // setCompoundDrawables uses the drawable's own bounds, so the bounds must be set first or
        // the icon draws with zero size.
        drawableEyeOpen.setBounds(0, 0, drawableEyeOpen.getMinimumWidth(), drawableEyeOpen.getMinimumHeight());
        drawableEyeclose = getResources().getDrawable(R.drawable.hidden);
        drawableEyeclose.setBounds(0, 0, drawableEyeclose.getMinimumWidth(), drawableEyeclose.getMinimumHeight());

        userPWET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap counts when it lands right of this edge. For example, with width 600,
                    // icon 40 and right padding 20, the edge is 540, so x must fall between 540
                    // and 600 and y inside the view height.
                    float userPasswordLTVE = v.getWidth() - eyeWidth - userPWET.getPaddingRight();
                    float Width = v.getWidth();
                    float Height = v.getHeight();

                    float x = event.getX();
                    float y = event.getY();

                    if ((x < Width) && (x > userPasswordLTVE) && (y > 0) && (y < Height)) {
                        isHidePwd = !isHidePwd; // 取反

                        if (isHidePwd) {//隐藏密码
                            userPWET.setCompoundDrawables(null, null, drawableEyeclose, null);
                            userPWET.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 设置密码隐藏
                        } else {
                            userPWET.setCompoundDrawables(null, null, drawableEyeOpen, null);
                            userPWET.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 设置密码可见
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
    }

    /**
     * Runs only when the appMessage table exists. A stored device code is reused; otherwise a
     * random 64-character code is made and saved, which keeps the identifier stable across
     * launches.
     */
    private void userDataInit() {
        if (dBxhdlHelper.tabIsExist("appMessage")) {
            String devcCode = dBxhdlHelper.queryAPPDeviceDescMessage();
            if (!devcCode.equals("")) {
                OverallSituationData.deviceIdentifier = devcCode;
            } else {
                String devcCode64 = Coder.createRandomCharData(64);
                dBxhdlHelper.insertAPPDeviceMessage(devcCode64);
                OverallSituationData.deviceIdentifier = devcCode64;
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

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * 切换账号的提示框
     */
    private void userPhoneSwitching(final View v, final String userPhoneStr) {
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("是否切换账号?").setCancelable(false).setPositiveButton(
                "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        usePhoneET.setFocusableInTouchMode(true);
                        usePhoneET.setFocusable(true);
                        usePhoneET.requestFocus();
                        userPhoneElgon = 1;
                    }
                }
        ).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                NetWorkFunctionUtils.getUserProjectDataReq(UserLoginHandler, userPhoneStr);
            }
        }).show();
    }

    /**
     * 弹出提示对话框
     */
    protected void confirmDialog(String content) {
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage(content);
        builder.setPositiveButton("确定", new DialogListener() {
            @Override
            public void onClick(DialogInterface dialog, String inputText) {
                dialog.dismiss();
            }
        }).create().show();
    }

    //手机号码格式校验
    public boolean isMobileNO(String mobiles) {
        String telRegex = "^((13[0-9])|(14[^4,\\D])|(15[^4,\\D])|(16[^4,\\D])" +
                "|(18[0-9])|(17[0-9])|(19[0-9]))\\d{8}$";
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }

    //请求获取用户权限
    Handler UserLoginHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String respMsg = (String) msg.obj;
            Log.d(TAG, "UserLoginHandler msg.what:" + msg.what);
            switch (msg.what) {
                case 0x01://权限获取
                    // Any JSON failure in the project reply is reported to the user as a timeout.
                    respMsg = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(respMsg);
                        int resultCode = jsonObj.getInt("resultCode");
                        Log.d(TAG, "case 0x01 jsonObj:" + jsonObj.toString());
                        initProjectData(jsonObj);
                    } catch (JSONException e) {
                        if (m_pDialog != null) {
                            m_pDialog.dismiss();
                        }
                        OverallSituationData.getToast(ELoginActivity.this, "请求超时");
                    }
                    break;
                case 0x02:
                    // The login button is enabled again before the reply is parsed, and the wait
                    // dialog is closed afterwards.
                    loginButton.setEnabled(true);
                    LoginResultAnalysis(respMsg);
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    break;
                case 0x03://获取用户数据
                    loginButton.setEnabled(true);
                    getUserSystemMsgResultAnalysis(respMsg);
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    break;
                case 0x04://上传用户数据
                    loginButton.setEnabled(true);
                    setUserSystemMsgResultAnalysis(respMsg);
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    break;
                case 1000:
                    loginButton.setEnabled(true);
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    OverallSituationData.getToast(ELoginActivity.this, "请求超时");
                    break;
                case 2000:
                    loginButton.setEnabled(true);
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Hides the keyboard first. A count of 0 shows a dialog and sets the label to a fixed name,
     * and a count of 1 sets the label without a picker. Larger counts put the first name in the
     * label and show the picker; for example, names A, B, C give pickers A/0, B/1, C/2 with A in
     * the label.
     */
    private void initProjectData(JSONObject jsonObj) {
        InputMethodManager imm = (InputMethodManager) ELoginActivity.this.getSystemService(ELoginActivity.this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        prjectNameList = new ArrayList<Pickers>();
        try {
            JSONObject projectData = jsonObj.getJSONObject("data");
            int projectCount = projectData.getInt("count");
            if (projectCount == 0) {
                confirmDialog("未能获取应用使用权限");
                loginSystemSelect.setText("配网e+plus");
                prjectNameList.clear();
            } else if (projectCount == 1) {
                JSONArray projectNamejson = projectData.getJSONArray("sysNameList");
                String projectNameStr = projectNamejson.getString(0);
                loginSystemSelect.setText(projectNameStr);
            } else {
                JSONArray projectNamejson = projectData.getJSONArray("sysNameList");
                for (int i = 0; i < projectNamejson.length(); i++) {
                    String projectNameStr = projectNamejson.getString(i);
                    if (i == 0) {
                        loginSystemSelect.setText(projectNameStr);
                    }
                    prjectNameList.add(new Pickers(projectNameStr, String.valueOf(i)));
                }
                pickerscrlllview.setOnSelectListener(projectPickerListener);
                pickerscrlllPicker_rel.setVisibility(View.VISIBLE);

            }
        } catch (JSONException e) {
        }
        // Always runs, so for 0 or 1 projects the picker is reset to an empty list.
        pickerscrlllview.setData(prjectNameList);
        pickerscrlllview.setSelected(0);
    }

    /**
     * Fires on every edit. A request goes out each time the length is exactly 11, for example
     * again after deleting and retyping the last digit, and lengths above 11 bring up a dialog.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
            userPhoneStr = usePhoneET.getText().toString();
            if (userPhoneStr.length() == 11) {
                if (!OverallSituationData.isNetworkConnected(ELoginActivity.this)) {
                    OverallSituationData.getToast(ELoginActivity.this, "网络异常");
                } else {
                    NetWorkFunctionUtils.getUserProjectDataReq(UserLoginHandler, userPhoneStr);
                }
            } else if (userPhoneStr.length() >= 11) {
                confirmDialog("你的设备编号多于12位，请改正");
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    //项目选择监听
    PickerScrollView.onSelectListener projectPickerListener = new PickerScrollView.onSelectListener() {
        @Override
        public void onSelect(Pickers pickers) {
            loginSystemSelect.setText(pickers.getShowConetnt());
        }
    };

    /**
     * An empty reply means the service is unavailable. Otherwise the result flag decides: false
     * asks the user to check the password, and true copies identity and rights from data and from
     * its capability object into global state. Any missing key throws JSONException and ends on
     * the restart path below.
     */
    private void LoginResultAnalysis(String respMsg) {
        Log.d(TAG, "LoginResultAnalysis");
        if (!respMsg.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject(respMsg);
                int resultCode = jsonObj.getInt("resultCode");
                JSONObject jsonObjData = jsonObj.getJSONObject("data");
                if (null != jsonObjData) {
                    boolean result = jsonObjData.getBoolean("result"); //数据请求结果
                    if (result) {
                        aorStr = jsonObjData.getString("AORIDArray");//用户数字区域ID
                        OverallSituationData.phoneNumber = jsonObjData.getString("phoneNumber");//手机号
                        OverallSituationData.UserName = jsonObjData.getString("userName");//用户姓名
                        JSONObject jsonObjCon = jsonObjData.getJSONObject("capability");//功能权限参数
                        OverallSituationData.isTasAdminRole = jsonObjData.getBoolean("isTasAdminRole");//远程权限
                        OverallSituationData.macAddressDiff = jsonObjData.getBoolean("macAddressDiff");//该用户是否可以用其他的设备号登陆
                        OverallSituationData.appRegistered = jsonObjData.getInt("appRegistered");//是否能用手机登陆
                        OverallSituationData.userONOFFPW = jsonObjData.getString("tasPWTeleCtrl");//遥控密码
                        OverallSituationData.tasRegisteredMAC = jsonObjData.getString("tasRegisteredMAC");//绑定设备序列号

                        String navigationTitleStr = jsonObjData.getString("navigationTitle");//角色

                        OverallSituationData.isFAThreshold = jsonObjCon.getBoolean("isFAThreshold");//故障定位策略调整
                        OverallSituationData.isTeleCtrl = jsonObjCon.getBoolean("isTeleCtrl");//遥控权限
                        // An empty area ID stops here with a toast, leaving the AOR and station
                        // flags unchanged and saving no user row.
                        if (aorStr.equals("")) {
                            OverallSituationData.getToast(this, "责任区无可供用户浏览的数据,请联系运维");
                        } else {
                            OverallSituationData.AORIDArray = aorStr;
                            OverallSituationData.Linestation = jsonObjCon.getBoolean("10KVLine");
                            OverallSituationData.DGStation = jsonObjCon.getBoolean("DGStation");
                            OverallSituationData.highFaultLine = jsonObjCon.getBoolean("highFaultLine");

                            // The station flags must be set before loginUserData, which derives
                            // the alarm flag from them; only then are subscribed lines requested
                            // with reply code 3.
                            loginUserData();
                            NetWorkFunctionUtils.getUserSystemMsg(UserLoginHandler, 3);
                            if (userListMsg.size() > 9) {
                                // userListMsg was loaded in onCreate, so this is the time from the
                                // stored row, not the one just written.
                                OverallSituationData.lgoinTime = userListMsg.get(9);
                            }
                        }

                    } else {
                        OverallSituationData.getToast(this, "认证失败,请核对密码");
                    }
                } else {
                    OverallSituationData.getToast(this, "认证失败,请退出应用程序稍后再试");
                }
            } catch (JSONException e) {
                OverallSituationData.getToast(this, "认证失败,请重启应用后再试");
                // The finish is delayed two seconds on a plain thread so the toast can be read
                // first.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            ELoginActivity.this.finish();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else {
            OverallSituationData.getToast(this, "请稍等,服务暂不可用");
        }
    }

    /**
     * When the server returns no line IDs, device numbers stored locally under phone plus project
     * are uploaded with reply code 4. Otherwise the global subscription list is replaced with the
     * returned IDs and the main screen opens.
     */
    private void getUserSystemMsgResultAnalysis(String respMsg) {
        if (!respMsg.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject(respMsg);
                int resultCode = jsonObj.getInt("resultCode");
                JSONObject userMsg = jsonObj.getJSONObject("data");
                JSONArray userDeviceMsgList = userMsg.getJSONArray("lineIdArray");
                if (userDeviceMsgList.length() == 0) {
                    List<String> list = dBxhdlHelper.queryDeviceNumber(OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc);
                    NetWorkFunctionUtils.setUserSystemMsg(UserLoginHandler, list, 4);
                } else {
                    OverallSituationData.subscriptionDeviceList.clear();
                    for (int i = 0; i < userDeviceMsgList.length(); i++) {
                        String deviceNumber = (String) userDeviceMsgList.get(i);
                        OverallSituationData.subscriptionDeviceList.add(deviceNumber);
                    }
                    startActivity(new Intent(this, MainEntranceActivity.class));
                    finish();
                }
            } catch (JSONException e) {
                OverallSituationData.getToast(this, "获取基础信息失败,请稍后再试");
            }
        } else {
            OverallSituationData.getToast(this, "请稍等,服务暂不可用");
        }
    }

    /**
     * Only a true result opens the main screen; a false result leaves the user on the login screen
     * with no message.
     */
    private void setUserSystemMsgResultAnalysis(String respMsg) {
        if (!respMsg.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject(respMsg);
                int resultCode = jsonObj.getInt("resultCode");
                JSONObject jsonObjData = jsonObj.getJSONObject("data");
                boolean result = jsonObjData.getBoolean("result");
                if (result == true) {
                    startActivity(new Intent(this, MainEntranceActivity.class));
                    finish();
                }
            } catch (JSONException e) {
                OverallSituationData.getToast(this, "上传用户订阅线路失败");
            }
        } else {
            OverallSituationData.getToast(this, "上传用户订阅线路失败，请稍后重试");
        }
    }

    //请求是动画 请求等待动画窗口
    public void progressDialog(String msg) {
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage(msg);
        m_pDialog = builder.createWait();
        m_pDialog.setCancelable(true);
        m_pDialog.setCanceledOnTouchOutside(false);
        m_pDialog.show();
    }

    /**
     * The alarm flag is 1 when either station flag is set, but it is forced to 0 when
     * highFaultLine is false. For example, Linestation true, DGStation false and highFaultLine
     * false gives 0.
     */
    private void loginUserData() {
        Long lgoinTime = new Date().getTime();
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
        String[] userData = {
                OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc,         //[0]id+系统名
                OverallSituationData.phoneNumber,                                             //[1]手机号
                OverallSituationData.ProjectDesc,                                            //[2]系统名
                OverallSituationData.UserPW,                                                    //[3]密码
                OverallSituationData.UserName,                                               //[4]用户名
                OverallSituationData.AORIDArray,//[5]区域码
                String.valueOf(autoActivationAlarm),                                                 //[6]自动激活告警
                String.valueOf(0),                                                     //[7]故障阀值序号
                String.valueOf(1),                                                 //[8]数据源
                String.valueOf(lgoinTime),                                                   //[9]登录时间
                "1", //[10]登录状态
        };
        //查询
        if (dBxhdlHelper.judgeUserMessage(OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc)) {//首次为false，不会再次插入
            dBxhdlHelper.deleteUserMessage(OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc);
        }
        dBxhdlHelper.insertUserMessage(userData);
    }

    //退出程序
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is caught on key-down and returns true, so the default finish never runs; leaving
        // the app needs confirmation in the dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle("提示")
                    .setMessage("您是否要退出应用?");
            builder.setPositiveButton("确定", new DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, String inputText) {
                    // Above API 7 the app goes home and ends the process; older versions restart
                    // the package through ActivityManager instead.
                    if (Build.VERSION.SDK_INT > 7) {
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.addCategory(Intent.CATEGORY_HOME);
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(home);
                        System.exit(0);
                    } else {// android2.1
                        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        am.restartPackage(getPackageName());
                    }
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, String inputText) {
                    dialog.dismiss();
                }
            });
            builder.create2().show();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches no view consumed arrive here. They hide the keyboard of the focused view
        // and return whether it was hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
