/*
 * First step of a registration flow. The user chooses which permissions to apply for (remote
 * switching and threshold control), picks a safety-training supervisor and accepts the agreement,
 * then goes through confirmation dialogs. The permission labels and the shared static fields in
 * OverallSituationData change together. The supervisor list arrives from a network request through
 * registerPMHandler, which fills the picker and a name-to-phone map. Confirming stores the chosen
 * name and phone in OverallSituationData and starts RegisterUserCollectionActivity for a result; a
 * result code of 1 closes this screen. A separate hotline button dials a number once CALL_PHONE is
 * granted.
 */
package com.dalrivel.xhdlsm.please;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrivel.model.Pickers;
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
import com.dalrivel.views.PickerScrollView;
import com.dalrivel.xhdlsm.ELoginActivity;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.inter.DialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

    private RelativeLayout pickerscrlllPicker_rel;// 匹配电占击整个view
    private TextView tv_romote_please, tv_setvalue_please;// 远程合/分闸权限和阀控阀位权限是否选是与否
    private PickerScrollView pickerscrlllview;// 滑动picker
    private TextView bt_yes;// 匹配电占击选择项目人员
    private TextView bt_no;// 匹配电占击不选
    private Button register_Next_Button;// 进行下一步注册之前的准备事宜

    /**
     * Each Pickers entry pairs a manager name with its list index as a string. While this list is
     * empty, tapping the name field sends the request again instead of opening the picker.
     */
    private List<Pickers> prjectUserNameList = new ArrayList<Pickers>();// 用于存放后台请求回来的项目经理列表
    /**
     * Set to the first manager when the list loads. Overwritten with the field text whenever the
     * picker is confirmed, so it is the default shown the next time the picker opens.
     */
    private String projectNameStr = "";// 用于存放后台请求回来的第一个项目经理姓名
    private String projectUserName = "";// 用于存放选择好后的的项目经理姓名，判断在注册时不能为空
    private EditText srt_userName;// 安规培训指导人姓名选择后显示框
    private CheckBox protocol_Validation_CheckBox;// 是否同意安规培训协议选择框
    /**
     * Snapshot of the name field taken each time the picker opens. The cancel button writes it
     * back, undoing the live updates made while scrolling.
     */
    private String userNameOriginalValue = "";
    private LinearLayout relative_title;
    private ImageView returnButton;//左上角返回按钮
    private RadioButton SafetyYesButton;// 是否安规培训，是否
    private RadioButton SafetyNoButton;// 是否安规培训，否
    private ImageView phoneButton;// 拨打服务热线按钮

    /**
     * Maps manager name to phoneNum. If two managers share a name, the phone of the later entry
     * wins. Read when the chosen supervisor is confirmed.
     */
    public Map<String, String> projectUserMap = new HashMap<String, String>();// 项目经理共地址本

    private String TAG = "RegisterActivity";

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so the hotline
     * dialog follows the permission prompt.
     */
    public static final int REQUEST_CALL_PERMISSION = 10111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_select2);

        // When the activity is recreated from saved state, the login screen is started in a fresh
        // cleared task. The rest of onCreate still runs afterwards.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, ELoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();// 初始化控件
        initOnClickListener();// 设置监听
        permissionInit();
        // The reply is handled by registerPMHandler, which fills the picker on success.
        NetWorkFunctionUtils.getManagersRequest(registerPMHandler, 1);// 请求项目经理列表
    }

    /**
     * 初始化控件
     */
    private void initView() {
        srt_userName = (EditText) findViewById(R.id.edt_choice_sale);
        protocol_Validation_CheckBox = (CheckBox) findViewById(R.id.protocol_Validation_CheckBox);
        pickerscrlllPicker_rel = (RelativeLayout) findViewById(R.id.picker_rel);
        pickerscrlllview = (PickerScrollView) findViewById(R.id.pickerscrlllview);
        tv_romote_please = (TextView) findViewById(R.id.tv_romote_please);
        tv_setvalue_please = (TextView) findViewById(R.id.tv_setvalue_please);
        bt_yes = (TextView) findViewById(R.id.picker_yes);
        bt_no = (TextView) findViewById(R.id.picker_no);
        register_Next_Button = (Button) findViewById(R.id.register_Next_Button);
        phoneButton = (ImageView) findViewById(R.id.img_phone);
        returnButton = (ImageView) findViewById(R.id.returnButton);
        relative_title = (LinearLayout) findViewById(R.id.relative_title);
        // Pads the title bar by the status bar height so its content sits below the status bar.
        relative_title.setPadding(0, PublicFunction.getStateHeight(this), 0, 0);
        // The height is 50dp converted by dip2px plus the same status bar height, so the padding
        // above does not shrink the visible bar.
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams.MATCH_PARENT),
                PublicFunction.dip2px(this, 50f) + PublicFunction.getStateHeight(this));
        relative_title.setLayoutParams(linearParams);

    }

    /**
     * 初始化监听
     */
    private void initOnClickListener() {
        // Only the hotline button has its own listener. Every other clickable view routes to this
        // activity's onClick switch.
        ClickListenrCustomerServicePhone customerServicePhone = new ClickListenrCustomerServicePhone();
        phoneButton.setOnClickListener(customerServicePhone);
        srt_userName.setOnClickListener(this);
        protocol_Validation_CheckBox.setOnClickListener(this);
        bt_yes.setOnClickListener(this);
        bt_no.setOnClickListener(this);
        register_Next_Button.setOnClickListener(this);
        tv_romote_please.setOnClickListener(this);
        tv_setvalue_please.setOnClickListener(this);
        returnButton.setOnClickListener(this);

    }

    /***
     * 根据APP的权限状态，来设置远程分合闸和阀值控制功能是否可用
     */
    private void permissionInit() {
        // A label reads "是" only when the feature flag is set and appRegistered equals 1. Any
        // other appRegistered value gives "否".
        if (OverallSituationData.isTeleCtrl && OverallSituationData.appRegistered == 1)
            tv_romote_please.setText("是");
        else
            tv_romote_please.setText("否");
        if (OverallSituationData.isFAThreshold && OverallSituationData.appRegistered == 1)
            tv_setvalue_please.setText("是");
        else
            tv_setvalue_please.setText("否");
        // The submitted choices start as the labels show them; the toggles change both together.
        OverallSituationData.teleCtrl = "是".equals(tv_romote_please.getText().toString()) ? 1 : 0;
        OverallSituationData.FAThreshold = "是".equals(tv_setvalue_please.getText().toString()) ? 1 : 0;
    }

    /**
     * 显示项目安规协议指导人列表
     *
     * @param json 项目经理列表数据
     */
    private void prijectUserNameinitData(JSONObject json) {
        try {
            // If "managerList" is absent, the exception jumps past clear(), so the previous list
            // is kept. A failure partway through keeps the entries read up to that point.
            JSONArray managers = json.getJSONArray("managerList");
            prjectUserNameList.clear();
            String phoneNumTemp = "";
            for (int j = 0; j < managers.length(); j++) {
                JSONObject jsonObject = managers.getJSONObject(j);
                String managerTemp = (String) jsonObject.get("name");
                // Only the first manager seeds the default name shown when the picker opens.
                if (j == 0)
                    projectNameStr = managerTemp;
                phoneNumTemp = (String) jsonObject.get("phoneNum");
                prjectUserNameList.add(new Pickers(managerTemp, String.valueOf(j)));
                // The same name is used as the key here and as the picker text, so the later phone
                // lookup works on the text the picker put in the field.
                projectUserMap.put(managerTemp, phoneNumTemp);
            }
        } catch (JSONException e) {
        }
        // Runs even after a JSON failure, so the picker always shows whatever the list currently
        // holds, with the first entry selected.
        pickerscrlllview.setData(prjectUserNameList);
        pickerscrlllview.setSelected(0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edt_choice_sale:
                userNameOriginalValue = srt_userName.getText().toString();
                // An empty list means nothing has loaded yet. The request is re-sent and the
                // picker stays hidden until the user taps again.
                if (prjectUserNameList.size() == 0) {
                    NetWorkFunctionUtils.getManagersRequest(registerPMHandler, 1);// 请求项目经理列表
                } else {
                    // The listener writes each settled scroll choice straight into the name field.
                    pickerscrlllview.setOnSelectListener(pickerListener);
                    pickerscrlllPicker_rel.setVisibility(View.VISIBLE);
                    srt_userName.setText(projectNameStr);
                }
                break;
            case R.id.register_Next_Button:// 提交
                // Submitting requires at least one of the two permission labels to read "是".
                if (!"是".equals(tv_romote_please.getText().toString()) && !"是".equals(tv_setvalue_please.getText().toString()))
                    promptAlertDialog("您好!请选择您要申请的操作选项。");
                else {
                    if (protocol_Validation_CheckBox.isChecked()) {
                        projectUserName = srt_userName.getText().toString();
                        // Both the placeholder prompt and an empty field count as no supervisor
                        // chosen.
                        if (projectUserName.equals("请选择签订安规培训协议的人员") || TextUtils.isEmpty(projectUserName)) {
                            promptAlertDialog("您好!请选择签订安规培训协议的人员。");// 项目负责人为选择项目经理的初试值，是否传递成功？
                        } else {
                            // Already registered users first see a warning that their current
                            // permissions are paused during review. Confirming it chains into the
                            // supervisor confirmation; unregistered users go straight to that
                            // confirmation.
                            if (OverallSituationData.appRegistered == 1) {
                                MyDialog.Builder builder = new MyDialog.Builder(this);
                                builder.setTitle("提示");
                                builder.setMessage("请注意，权限审核期间，您已拥有的权限暂不可用!");
                                builder.setPositiveButton("确定",
                                        new DialogListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    String conetnt) {
                                                choicePromptAlertDialog("提示",
                                                        "您确认您的安规培训指导人是" + projectUserName);
                                                dialog.dismiss();
                                            }
                                        });

                                builder.setNegativeButton("取消",
                                        new DialogListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    String conetnt) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create2().show();
                            } else
                                choicePromptAlertDialog("提示", "您确认您的安规培训指导人是" + projectUserName);
                        }
                    } else {
                        promptAlertDialog("您好!为了保障您的合法权益,安全协议如不同意则无法进行注册。");
                    }
                }
                break;
            case R.id.picker_yes:
                // The confirmed text becomes the default for the next time the picker opens; the
                // field keeps the text the scroll left in it.
                projectNameStr = srt_userName.getText().toString();
                pickerscrlllPicker_rel.setVisibility(View.GONE);
                break;
            case R.id.picker_no:
                pickerscrlllPicker_rel.setVisibility(View.GONE);
                // Cancel hides the picker and restores the snapshot taken when it opened.
                srt_userName.setText(userNameOriginalValue);
                break;
            case R.id.returnButton:
                finish();
                break;
            case R.id.tv_romote_please:
                // Switching remote control off is always allowed. Switching it on requires
                // tasRegisteredMAC to equal "true", ignoring case; otherwise both the label and
                // teleCtrl stay unchanged and a prompt explains why.
                if ("是".equals(tv_romote_please.getText().toString())) {
                    tv_romote_please.setText("否");
                    OverallSituationData.teleCtrl = 0;
                } else {// 远方合闸功能选择
                    if ("true".equalsIgnoreCase(OverallSituationData.tasRegisteredMAC)) {
                        OverallSituationData.teleCtrl = 1;
                        tv_romote_please.setText("是");
                    } else {
                        promptAlertDialog("您好!您还未通过TAS系统进行远方分合闸注册,不能使用此配网APP进行远方分合闸.");
                    }
                }
                break;
            case R.id.tv_setvalue_please:
                // The threshold toggle has no precondition. The label and FAThreshold flip
                // together.
                if ("是".equals(tv_setvalue_please.getText().toString())) {// 阀值功能选择
                    tv_setvalue_please.setText("否");
                    OverallSituationData.FAThreshold = 0;
                } else {
                    tv_setvalue_please.setText("是");
                    OverallSituationData.FAThreshold = 1;
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The dialog opens whatever the grant result is. The actual call checks the permission
            // again before dialling.
            case REQUEST_CALL_PERMISSION:
                phoneDialog();
                break;
            default:
                break;
        }
    }

    private void phoneDialog() {
        //实例化MyDialog.Builder
        MyDialog.Builder builder = new MyDialog.Builder(RegisterActivity.this);
        builder.setTitle("温馨提示");
        builder.setMessage("您确认要拨打技术服务热线！");
        builder.setPositiveButton("确定",
                new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String conetnt) {
                        // The call is only attempted for a non-empty number, which is built into a
                        // tel: URI for ACTION_CALL.
                        String customerServicePhoneStr = "4001234567";
                        if (!"".equals(customerServicePhoneStr)) {
                            //拨打电话号码，并给出提示框
                            Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + customerServicePhoneStr));
                            // ACTION_CALL needs CALL_PHONE at the moment of dialling. If it is
                            // missing, a toast is shown and the handler returns before dismiss(),
                            // so the dialog remains on screen.
                            if (ActivityCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                PublicFunction.getToast(RegisterActivity.this, "尚未获得拨号权限");
                                return;
                            }
                            startActivity(intentPhone);
                        }
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String conetnt) {
                        dialog.dismiss();
                    }
                });
        builder.create2().show();

    }


    /**
     * On API 23 and above, permissions are granted at runtime. If CALL_PHONE is already held the
     * dialog opens at once; otherwise the request is sent and the dialog comes from
     * onRequestPermissionsResult. Below 23 the permission is granted at install, so the dialog
     * opens directly.
     */
    private class ClickListenrCustomerServicePhone implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkReadPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION)) {
                    phoneDialog();
                }
            } else
                phoneDialog();
        }
    }

    /**
     * Returns true only when the permission is already held. Otherwise it fires the request and
     * returns false; the answer arrives later in onRequestPermissionsResult under requestCode.
     */
    public boolean checkReadPermission(String permission, int requestCode) {
        boolean flag = false;
        if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
            flag = false;
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else{
            flag = true;
        }
        return flag;
    }

    /**
     * A single-button information dialog whose button only dismisses it. All validation messages
     * in onClick use it.
     */
    public void promptAlertDialog(String content) {
        MyDialog.Builder builder = new MyDialog.Builder(RegisterActivity.this);
        builder.setTitle("提示").setMessage(content);
        builder.setPositiveButton("确定", new DialogListener() {
            @Override
            public void onClick(DialogInterface dialog, String conetnt) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * On confirm, the current projectUserName and its phone from projectUserMap are stored in
     * OverallSituationData. The phone is null if the name is not a key in the map. It then starts
     * the next registration screen under request code 1.
     */
    public void choicePromptAlertDialog(String title, String content) {
        MyDialog.Builder builder = new MyDialog.Builder(RegisterActivity.this);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("确定",
                new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String conetnt) {
                        OverallSituationData.projectUserName = projectUserName;
                        OverallSituationData.projectUserNamePhone = projectUserMap.get(projectUserName);
                        Intent intent = new Intent(RegisterActivity.this,
                                RegisterUserCollectionActivity.class);
                        startActivityForResult(intent, 1);
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String conetnt) {
                        dialog.dismiss();
                    }
                });
        builder.create2().show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 together with result code 1 closes this screen. For example,
        // RESULT_OK (-1) or RESULT_CANCELED (0) leave the user here.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }

    }

    /**
     * Asks whether the safety agreement has been signed. The positive slot is labelled "否" and
     * sends the user to login, finishing this screen; "是" only dismisses the dialog.
     */
    public void userchoicePromptAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
        builder.setTitle("提示");
        builder.setMessage("你是否已经签订安规协议");
        builder.setPositiveButton("否",
                (dialog, which) -> {
                    Intent intent = new Intent(RegisterActivity.this, ELoginActivity.class);
                    startActivity(intent);
                    finish();
                });

        builder.setNegativeButton("是",
                (dialog, which) -> dialog.dismiss()
        );
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity directly and returns true, so the default back
        // handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 项目经理列表的回调函数，用于界面刷新
     */
    private Handler registerPMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:// 请求项目经理列表返回
                    // msg.obj is expected to hold the raw response body as a string.
                    String managersMessage = (String) msg.obj;
                    Log.d(TAG, "case 0x01 managersMessage:" + managersMessage);
                    try {
                        JSONObject jsonMessage = new JSONObject(managersMessage);
                        // "data" is read before resultCode. A reply without a data object
                        // therefore throws here and only logs a stack trace, even when resultCode
                        // is nonzero.
                        JSONObject json = jsonMessage.getJSONObject("data");
                        int resultCodeValue = jsonMessage.getInt("resultCode");
                        // A resultCode of 0 means success and fills the picker; any other value
                        // shows the no-data prompt.
                        if (resultCodeValue == 0) {
                            prijectUserNameinitData(json);
                        } else {
                            promptAlertDialog("未查询到符合条件的数据");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Message 1000 signals that the request itself failed; only a toast is shown and
                // the list stays as it was.
                case 1000:// 请求请求项目经理信息列表请求失败
                    PublicFunction.getToast(RegisterActivity.this, "请求一体化经理列表失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * * 回调监听 * 选择列表中的内容后，系统字体会自动回到所滚动停止的值里,重写该方法可获得此刻的值并完成业务逻辑
     */
    PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {
        @Override
        public void onSelect(Pickers pickers) {
            srt_userName.setText(pickers.getShowConetnt());
        }
    };


}
