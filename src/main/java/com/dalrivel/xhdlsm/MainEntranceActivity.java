/*
 * Hosts the app's main tabbed screen and routes tab switches and several network replies through
 * one static Handler. Tab clicks post a message whose handler hides every tab fragment, then shows
 * or adds the chosen one in the same transaction. It also updates the title, the selected tab and
 * the return button. The network replies for codes 0, 601 and 701 are parsed into shared static
 * fields or shown as a greeting dialog. onCreate picks the first tab from an intent extra, fires
 * three requests and, on API 23 and up, starts a chain of runtime permission prompts. The chain
 * runs storage (1), location (2), call phone (3) and phone state (4), and each result callback
 * either re-prompts or moves to the next step.
 */
package com.dalrivel.xhdlsm;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.update.PgyUpdateManager;
import com.dalrivel.db.DBxhdlHelper;
import com.dalrivel.util.CommonUtil;
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PhotoAsyncTask;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.device.DeviceUtil;
import com.dalrivel.xhdlsm.fragment.DeviceListFragment;
import com.dalrivel.xhdlsm.fragment.LineFragment;
import com.dalrivel.xhdlsm.fragment.StationFragment;
import com.dalrivel.xhdlsm.homepage.HomePageFragment;
import com.dalrivel.xhdlsm.inter.DialogListener;
import com.dalrivel.xhdlsm.inter.InterfacePhoto;
import com.dalrivel.xhdlsm.inter.InterfaceProject;
import com.dalrivel.xhdlsm.model.ProjectDevice;
import com.dalrivel.xhdlsm.model.Station;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick serves all five bottom tabs and the return
 * button.
 */
public class MainEntranceActivity extends FragmentActivity implements View.OnClickListener{

    private String TAG = "MainEntranceActivity";
    /**
     * Each of these three keys is set to 2 when its tab is shown by the handler.
     */
    int fManagerhomepageKey = 0;
    int fManagerFaultKey = 0;
    int fManagerDeviceKey = 0;
    /**
     * The codes 1 to 5 are the "what" values onClick posts for the five tabs; the handler switch
     * also accepts 0, 551, 601 and 701.
     */
    public static final int UPDATE_HOME = 1;
    public static final int UPDATE_FAULT = 2;
    public static final int PLUS = 3;
    public static final int UPDATE_DEVICE = 4;
    public static final int MYSELF = 5;

    public static final int UPDATE_DEVICELINEKEY = 40;
    public static final int UPDATE_DEVICEMSG = 41;
    public static final int FAULTF_ASS_SIGNIN = 221;
    public static final int MYSELF_FEEDBACK = 551;
    public static final int BASICS_DATA = 0;
    /**开启应用时的logo(10,20)*/
    public static int MESSAGE_LOGO = 10;
    public static int deviceNumberLogo;
    /**
     * Static and assigned in onCreate before any tab click is posted, so handleMessage always
     * finds it set when a tab message arrives.
     */
    public static FragmentManager fManager;
    /**
     * Static so other classes can post to the current main screen; each onCreate replaces it with
     * a new Handler bound to this instance.
     */
    public static Handler mainEntrancehandler;
    /**  首页 */
    private static HomePageFragment homePageFragment;
    /**  故障 */
    public static FaultFragment fg2;
    /**  设备 */
    private static DeviceProjectFragment deviceProjectFragment;
    /**  监测 */
    private static LineFragment lineFragment;
    /**  变电站 */
    private static StationFragment stationFragment;
    /**  我的 */
    private static MySelfFragment mySelfFragment;
    /** 设备列表fragment*/
    private static DeviceListFragment deviceListFragment;



    private TextView tab_menu_homepage_num;
    private DBxhdlHelper helper;
    private List<Station> listStation;
    //TODO 包括Fragment布局视图的标题栏的控件
    private LinearLayout relative_title;
    private TextView txt_topbar;
    private ImageView returnButton;

    //================================
    private LinearLayout ly_tab_menu_homepage;
    private LinearLayout ly_tab_menu_fault;
    private LinearLayout ly_tab_menu_plus;
    private LinearLayout ly_tab_menu_device;
    private LinearLayout ly_tab_menu_myself;

    private TextView tab_menu_homepage;
    private TextView tab_menu_fault;
    private TextView tab_menu_fault_num;
    private TextView tab_menu_device;
    private TextView tab_menu_device_num;
    private TextView tab_menu_myself;
    private ImageView tab_menu_myself_num;
    private TextView tab_menu_plus;

    //TODO 工程，线路，设备的索引
    /**  设备Fragment，默认为-1  */
    private int devicePageNum = -1;
    /**  线路项目，默认为-1  */
    private int projectIndex = -1;
    /**  场站位置索引，默认为-1  */
    private int stationIndex = -1;
    /**  线路位置索引，默认为-1  */
    private int lineIndex = -1;

    static {
        // Runs once when the class is loaded, before any instance is created; if the native map
        // library is missing, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("AMapSDK_MAP_v6_7_0");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_entrance);

        // 从保存的状态恢复时，跳转到登录页面
        if(savedInstanceState != null){
            // On recreation from saved state, this starts the login screen with
            // CLEAR_TASK|NEW_TASK, which clears the whole task; onCreate still runs the rest of
            // its setup below.
            Intent intentLogin = new Intent(this, ELoginActivity.class);
            intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentLogin);
        }

        //TODO 按钮控件
        bindViews();

        // Used by analysisFestivalMsg to read and store the last greeting photo path.
        helper = new DBxhdlHelper(this);

        // Created with the no-argument constructor on the main thread, so handleMessage runs on
        // the UI thread even when network helpers post replies from elsewhere.
        mainEntrancehandler = new Handler() {

            @Override
            public void handleMessage(Message msg1) {
                // Every message opens a transaction and hides all fragments; only the four
                // fragment tabs commit it, so for PLUS, feedback and data replies the hides are
                // dropped and the visible tab stays as it was.
                FragmentTransaction transaction = fManager.beginTransaction();
                // 隐藏所有Fragment,设置为默认
                hideAllFragment(transaction);
                String msgStr;
                switch (msg1.what) {
                    case UPDATE_HOME:  //TODO Handler首页
                        // The first tap on the tab on this screen creates the fragment and adds it;
                        // later taps show that one again. The static field may still hold the
                        // fragment of an earlier main screen, which belongs to another manager.
                        if (homePageFragment == null || homePageFragment.getFragmentManager() != fManager) {
                            homePageFragment = new HomePageFragment();
                            homePageFragment.setmContext(MainEntranceActivity.this);
                            //切换Fragment首页
                            transaction.add(R.id.ly_content, homePageFragment,"HomePageFragment");
                        } else {
                            transaction.show(homePageFragment);
                        }
                        // Adding or showing happens in the same commit as the hides, so only the
                        // chosen fragment is visible afterwards.
                        transaction.commit();

                        //更换颜色为选中状态
                        setSelected();
                        // setSelected first clears all four tab labels, so exactly this one
                        // carries the selected state for its selector drawable.
                        tab_menu_homepage.setSelected(true);

                        tab_menu_homepage_num.setVisibility(View.INVISIBLE);
                        // The title comes from the shared OverallSituationData.ProjectDesc, so it
                        // shows whatever value is set there at the moment of the click.
                        txt_topbar.setText(OverallSituationData.ProjectDesc);
                        fManagerhomepageKey = 2;
                        returnButton.setVisibility(View.GONE);
                        break;
                    case UPDATE_FAULT:  //TODO Handler故障
                        if (fg2 == null || fg2.getFragmentManager() != fManager) {
                            fg2 = new FaultFragment();
                            transaction.add(R.id.ly_content, fg2, "FaultFragment");
                        } else {
                            transaction.show(fg2);
                        }
                        transaction.commit();
                        //更换颜色为选中状态
                        setSelected();
                        tab_menu_fault.setSelected(true);
                        //暂时隐藏红点
                        tab_menu_fault_num.setVisibility(View.INVISIBLE);
                        txt_topbar.setText(R.string.tab_menu_fault);

                        fManagerFaultKey = 2;
                        returnButton.setVisibility(View.GONE);
                        break;
                    case PLUS:  //TODO 添加Fragment

                        // Opens another screen instead of switching fragments; the uncommitted
                        // transaction leaves the current tab in place.
                        Intent intent = new Intent(MainEntranceActivity.this,CustomizedOptionActivity.class);
                        startActivity(intent);
                        break;
                    case UPDATE_DEVICE: //TODO Handler设备列表Fragment

                        if (deviceProjectFragment == null || deviceProjectFragment.getFragmentManager() != fManager) {
                            deviceProjectFragment = new DeviceProjectFragment();
                            //切换Fragment 项目目录
                            transaction.add(R.id.ly_content, deviceProjectFragment, "DeviceProjectFragment");
                        } else {
                            transaction.show(deviceProjectFragment);
                        }
                        // The listener is attached again on every show of the device tab,
                        // capturing this activity, so project clicks always act on the current
                        // screen.
                        deviceProjectFragment.setInterfaceProject(new InterfaceProject() {
                            @Override
                            public void onItemClick(int index, String id) {
                                //TODO 点击项目展开该项目下所有的场站
                                // 如果是过滤列表的话->true则是筛选
                                if(deviceProjectFragment.isFilter()){ // 筛选后按项目id查找对应的index
                                    // When filtered, the clicked index refers to the filtered
                                    // rows, so the project is found again by id in
                                    // getListProjects. With two equal ids the last match wins;
                                    // with none, projectIndex keeps its earlier value.
                                    List<ProjectDevice> listProjects = deviceProjectFragment.getListProjects();
                                    for(int y = 0; y < listProjects.size(); y++){
                                        if(id.equals(listProjects.get(y).getProjectId())){
                                            projectIndex = y;
                                        }
                                    }
                                }else{ //未进行查询 直接点击
                                    // Unfiltered, the row position and the list index are the
                                    // same.
                                    projectIndex = index;
                                }
                                //主界面点击跳转StationListActivity2
                                Intent intent = new Intent(MainEntranceActivity.this,
                                        StationListActivity2.class);
                                // Reads the project at projectIndex and passes its stations as a
                                // Serializable extra; the cast needs the runtime list type to
                                // implement Serializable.
                                ProjectDevice projectDevice = deviceProjectFragment.getListProjects().get(projectIndex);
                                String projectName = projectDevice.getProjectName();
                                intent.putExtra("station", (Serializable) projectDevice.getListStations());
                                intent.putExtra("project", projectName);
                                startActivity(intent);

                                //跳转StationListActivity2后 设置编辑文本框为空
                                deviceProjectFragment.lineQueryKey_new.setText("");
                            }
                        });
                        transaction.commit();

                        //更换颜色为选中状态
                        setSelected();
                        tab_menu_device.setSelected(true);

                        tab_menu_device_num.setVisibility(View.INVISIBLE);
                        // A literal string is used here, while the other tabs use string
                        // resources.
                        txt_topbar.setText("项目");
                        returnButton.setVisibility(View.GONE);
                        break;
                    case MYSELF_FEEDBACK:
                        //TODO 用户反馈结果
                        msgStr = (String)msg1.obj;
                        // obj must be a non-null String; an empty reply is skipped without any
                        // toast.
                        if(!msgStr.equals(""))
                            analysisaddFeedbackMsgMsg(msgStr);
                        break;
                    case MYSELF: // TODO Handler我的Fragment
                        if (mySelfFragment == null || mySelfFragment.getFragmentManager() != fManager) {
                            // The fragment receives this activity both through its constructor and
                            // through setmContext.
                            mySelfFragment = new MySelfFragment(MainEntranceActivity.this);
                            mySelfFragment.setmContext(MainEntranceActivity.this);
                            //切换Fragment 我的
                            transaction.add(R.id.ly_content, mySelfFragment, "MySelfFragment");
                        } else {
                            transaction.show(mySelfFragment);
                        }
                        transaction.commit();
                        //更换颜色为选中状态
                        setSelected();
                        tab_menu_myself.setSelected(true);
                        // Hides the badge image bound from tab_menu_setting_partner.
                        tab_menu_myself_num.setVisibility(View.INVISIBLE);
                        //暂时隐藏红点
                        txt_topbar.setText(R.string.tab_menu_setting);
                        returnButton.setVisibility(View.GONE);

                        break;
                    case BASICS_DATA:   //TODO Handler子线列表
                    {
                        // Reply to getSubLineMsgRequest, which onCreate sends only when the
                        // MEGLOGO extra is absent.
                        msgStr = (String)msg1.obj;
                        analysisSubLineMsg(msgStr);
                        break;
                    }
                    // Reply to getLineTreeRequest sent from onCreate.
                    case 601: //TODO Handler 线路树信息
                    {
                        Log.d(TAG, "case 601");
                        msgStr = (String)msg1.obj;

                        analysisSubLineMsgBefore(msgStr);
                        break;
                    }
                    // Reply to getFestivalRequest sent from onCreate.
                    case 701: //TODO 显示节假日通问候信息
                    {
                        msgStr = (String)msg1.obj;
                        analysisFestivalMsg(msgStr);
                        break;
                    }
                    default:
                    {  break;
                    }
                }
            }
        };

        //初始化Fragment管理器
        fManager = getSupportFragmentManager();

        //获取activity传递的数据
        String logoGet = getIntent().getStringExtra("MEGLOGO");
        // MEGLOGO must be a numeric string: Integer.valueOf throws NumberFormatException
        // otherwise. For example, "20" opens the fault tab, while "10" or any other number opens
        // the home tab. performClick posts through the handler, and the message is handled after
        // onCreate returns, when fManager is already set.
        if(logoGet != null){
            // MESSAGE_LOGO is static, so the parsed value also stays in place for later instances
            // that get no extra.
            MESSAGE_LOGO = Integer.valueOf(logoGet);
            Log.v("MEGLOGO", String.valueOf(MESSAGE_LOGO));
            //切换首页与故障页面
            if(MESSAGE_LOGO == 10){
                //切换首页
                ly_tab_menu_homepage.performClick();
            }
            else
            if(MESSAGE_LOGO == 20){
                //切换故障
                ly_tab_menu_fault.performClick();
            }else{//默认切换至首页
                //切换首页
                ly_tab_menu_homepage.performClick();
            }
        }else{
            //切换首页
            ly_tab_menu_homepage.performClick();
            //获取子线下拉信息
            NetWorkFunctionUtils.getSubLineMsgRequest(mainEntrancehandler,BASICS_DATA,false);
        }
        //TODO 6.0 对外部存储器的申请
        if(Build.VERSION.SDK_INT>=23){
            // The permission chain starts here; its later steps continue in
            // onRequestPermissionsResult, or directly when a permission is already granted.
            checkPermissionSTORAGE();
        }else{
            // Below API 23, permissions are granted at install, so only the update checker is
            // registered.
            getPgyUpdataManager();
        }

        // 获取设备标识
        OverallSituationData.macAddressStr = CommonUtil.getDeviceId(this);

        // This first read may run before phone-state permission is granted; the request-code-4
        // callback reads the id again once it is.
        Log.d(TAG,"macAddressStr:"+OverallSituationData.macAddressStr);

        //获取线路树信息
        NetWorkFunctionUtils.getLineTreeRequest(mainEntrancehandler,601);

        //获取节假日信息
        NetWorkFunctionUtils.getFestivalRequest(mainEntrancehandler,701);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores the fourth timestamp in SpalshActivity's static fields and logs the three
        // intervals between the four marks. Each resume overwrites time4, so only the third
        // interval changes.
        SpalshActivity.time4 = System.currentTimeMillis();
        Log.d(TAG,"timetime 1-2:"+(SpalshActivity.time2 - SpalshActivity.time1));
        Log.d(TAG,"timetime 2-3:"+(SpalshActivity.time3 - SpalshActivity.time2));
        Log.d(TAG,"timetime 3-4:"+(SpalshActivity.time4 - SpalshActivity.time3));
    }

    //TODO 注销更新检测
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the update checker registered by getPgyUpdataManager.
        PgyUpdateManager.unregister();
    }

    //TODO 显示节假日通问候信息
    private void openFestival(String photoUrl,String photoWord){
        // Builds the greeting dialog with its text first, then downloads the image; the dialog is
        // created and shown only inside the photo callback, once a bitmap is delivered.
        Log.d(TAG,"openFestival url"+photoUrl);
        final MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setMessage(photoWord);
        PhotoAsyncTask photoAsyncTask = new PhotoAsyncTask();
        photoAsyncTask.execute(photoUrl);
        photoAsyncTask.setInterfacePhoto(new InterfacePhoto() {
            @Override
            public void setPhoto(Bitmap bitmap) {
                // createFestival receives the bitmap directly, and setPhoto also stores it on the
                // builder.
                Dialog dialogFestival = builder.createFestival(bitmap);
                builder.setPhoto(bitmap);
                dialogFestival.show();
            }
        });
    }

    //TODO 6.0权限的回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes 1 to 4 map to storage, location, call phone and phone state. Each branch
        // checks the current permission with checkSelfPermission and ignores grantResults. A
        // denial shows a non-cancelable dialog and returns; a grant calls the next check. Example
        // with nothing granted: 1 granted registers updates and asks 2; 2 granted asks 3; 3
        // granted asks 4; 4 granted reads the device id.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Storage is required: the dialog only offers retry, which re-requests with code 1, or
        // exit, which ends the process.
        if(1 == requestCode) {
            if(PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setTitle("警告");
                builder.setMessage("存储权限为必须权限，若不开启则程序无法继续使用。");
                builder.setPositiveButton("开启", new DialogListener() {
                            @Override
                            public void onClick(DialogInterface dialog, String which) {
                                checkPermissionSTORAGE();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("退出", new DialogListener() {
                            @Override
                            public void onClick(DialogInterface dialog, String which) {
                                exit();
                                dialog.dismiss();
                            }
                        });
                Dialog dialog = builder.create2(false);
                dialog.setCancelable(false);
                dialog.show();

                return;
            }else {//已经允许
                //当存储权限通过才回调我的蒲公英API
                getPgyUpdataManager();
            }
        }
        // Reached only when storage is granted, because the denied branch returned.
        if(1 == requestCode && Build.VERSION.SDK_INT >= 23) {
            checkPermissionLOCATION();
        }
        // Location is also required, with the same retry or exit choice as storage.
        if(2 == requestCode && Build.VERSION.SDK_INT >= 23) {

            if(PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setTitle("警告");
                builder.setMessage("定位权限为必须权限，若不开启则程序无法继续使用。");
                builder.setPositiveButton("开启", new DialogListener() {
                            @Override
                            public void onClick(DialogInterface dialog, String which) {
                                checkPermissionLOCATION();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("退出", new DialogListener() {
                            @Override
                            public void onClick(DialogInterface dialog, String which) {
                                exit();
                                dialog.dismiss();
                            }
                        });
                Dialog dialog = builder.create2(false);
                dialog.setCancelable(false);
                dialog.show();

                return;
            }
        }
        // Location is granted here, so the chain moves to call phone regardless of macAddressStr;
        // the direct path in checkPermissionLOCATION checks it first.
        if(2 == requestCode && Build.VERSION.SDK_INT >= 23) {
            checkPermissionPhone();
        }

        //只有当MacAddressStr为空且电话权限未获取时才会执行该代码
        if(3 == requestCode && TextUtils.isEmpty(OverallSituationData.macAddressStr)
                && PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)) {
            // Optional permission: cancel only dismisses the dialog, and the return stops the
            // chain before phone state is requested.
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle("警告");
            builder.setMessage("电话权限若不开启，会影响部分功能模块的正常运行。");
            builder.setPositiveButton("开启", new DialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog, String which) {
                            checkPermissionPhone();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog, String which) {
                            dialog.dismiss();
                        }
                    });
            Dialog dialog = builder.create2(false);
            dialog.setCancelable(false);
            dialog.show();

            return;
        }
        // Also reached when CALL_PHONE is denied but a device id is already stored, so phone state
        // is still requested.
        if(3 == requestCode && Build.VERSION.SDK_INT >= 23) {
            checkPermissionState();
        }

        if(4 == requestCode) {

            // The dialog appears only while no device id is known and READ_PHONE_STATE is denied;
            // cancel ends the chain.
            if(TextUtils.isEmpty(OverallSituationData.macAddressStr)
                    && PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)){

                MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setTitle("警告");
                builder.setMessage("获取手机状态权限若不开启，会影响部分功能模块的正常运行。");
                builder.setPositiveButton("开启", new DialogListener() {
                            @Override
                            public void onClick(DialogInterface dialog, String which) {
                                checkPermissionState();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogListener() {
                            @Override
                            public void onClick(DialogInterface dialog, String which) {
                                dialog.dismiss();
                            }
                        });
                Dialog dialog = builder.create2(false);
                dialog.setCancelable(false);
                dialog.show();

                return;
            }else{ //已经允许 调用本机获取方法

                // Runs after a grant, or when an id already exists; in both cases the id is read
                // again and overwrites the shared value.
                OverallSituationData.macAddressStr = CommonUtil.getDeviceId(this);

                Log.d(TAG,"macAddressStr:"+OverallSituationData.macAddressStr);
            }
        }
    }

    /**
     * The HOME intent brings the launcher forward first, then System.exit(0) ends the whole
     * process, including other activities and the static state.
     */
    private void exit(){
        //退出应用
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        System.exit(0);
    }


    //TODO 数据解析与关联
    private void analysisSubLineMsgBefore(String msgStr){

        try {
            JSONObject jsonTotal = new JSONObject(msgStr);
            // Only resultCode 0 replaces subLineArray2. Any other code leaves the previous array
            // in place, whereas analysisSubLineMsg sets its array to null in that case.
            if(jsonTotal.getInt("resultCode") == 0){
                DeviceUtil.subLineArray2 = jsonTotal.getJSONArray("data");
            }

        } catch (JSONException e) {
            // Missing keys or unparsable text raise JSONException and only show a toast.
            Toast.makeText(this,"请求数据后解析异常",Toast.LENGTH_SHORT).show();
        }
    }
    private void analysisFestivalMsg(String msgStr){
        // Loads the last stored photo path from the database into the shared field before parsing,
        // so it is refreshed even if the reply later fails.
        OverallSituationData.PhotoPathUrl = helper.getFestivalMessage();

        Log.d(TAG,"analysisFestivalMsg msgStr:"+msgStr+" PhotoPathUrl:"+OverallSituationData.PhotoPathUrl);
        try {
            JSONObject jsonTotal = new JSONObject(msgStr);
            if(jsonTotal.getInt("resultCode") == 0){

                // A successful reply without "data" means there is no greeting, and the method
                // ends quietly.
                if(!jsonTotal.has("data")) return;
                JSONObject jsonData = jsonTotal.getJSONObject("data");

                Log.d(TAG,"analysisFestivalMsg jsonData:"+jsonData.toString());

                // getString throws when "photo" or "text" is missing; the catch below only logs.
                String photoPath = jsonData.getString("photo");
                String photoWord = "";

                // Shows the greeting only when no path is stored or the path differs, ignoring
                // case. Example: with "a.png" stored, a reply of "A.PNG" shows nothing, while
                // "b.png" shows the dialog.
                if(TextUtils.isEmpty(OverallSituationData.PhotoPathUrl)
                        || !OverallSituationData.PhotoPathUrl.equalsIgnoreCase(photoPath)){

                    photoWord = jsonData.getString("text");
                    // The image URL is the shared server base followed by the relative photo path.
                    openFestival(OverallSituationData.BaseSreverWhich+photoPath,photoWord);
                    //添加到数据库
                    helper.updataFestivalMessage(photoPath);
                }
            }

        } catch (JSONException e) {
            Log.e(TAG,"analysisFestivalMsg JSONException:"+e.toString());
        }
    }

    //TODO 6.0权限的申请
    private void checkPermissionPhone() {
        // 检查该权限是否已经获取
        int i = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        // 如果没有授予该权限，就去提示用户请求
        if (PackageManager.PERMISSION_GRANTED != i) {

            // 如果用户曾经拒绝过授权请求，在对话框中显示对应的权限为何需要
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                // shouldShowRequestPermissionRationale is true only after an earlier denial, so
                // the toast appears on repeat requests only.
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            // Code 3 routes the result to the call-phone branch of onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 3);
        } else {
            Log.e(TAG, "checkPermissionSTORAGE: 已经授权！");

            // Already granted, so the chain continues directly with phone state.
            checkPermissionState();
        }
    }
    //TODO 6.0权限的申请
    private void checkPermissionState() {
        // 检查该权限是否已经获取
        int i = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // 如果没有授予该权限，就去提示用户请求
        if (PackageManager.PERMISSION_GRANTED != i) {

            // 如果用户曾经拒绝过授权请求，在对话框中显示对应的权限为何需要
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            // Code 4 routes to the branch that re-reads the device id; when the permission is
            // already granted, only the log line runs.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 4);
        } else {
            Log.e(TAG,"checkPermissionState: 已经授权！");
        }
    }
    //TODO 6.0权限的申请
    private void checkPermissionSTORAGE() {
        // 检查该权限是否已经获取
        int i = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 如果没有授予该权限，就去提示用户请求
        if (i != PackageManager.PERMISSION_GRANTED) {

            // 如果用户曾经拒绝过授权请求，在对话框中显示对应的权限为何需要
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            // Code 1 is the first step of the chain.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            Log.e(TAG, "checkPermissionSTORAGE: 已经授权！");
            //当存储权限通过才回调我的蒲公英API
            try {
                // getPgyUpdataManager already catches its own exceptions; this outer try adds a
                // second guard.
                getPgyUpdataManager();
            }catch (Exception e){
                Log.e(TAG, "checkPermissionSTORAGE Exception:"+e.toString());
            }
            // Storage is already granted, so the chain moves on to location without waiting for a
            // callback.
            checkPermissionLOCATION();
        }
    }

    private void checkPermissionLOCATION() {
        // 检查该权限是否已经获取
        int i = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // 如果没有授予该权限，就去提示用户请求
        if (i != PackageManager.PERMISSION_GRANTED) {

            // 如果用户曾经拒绝过授权请求，在对话框中显示对应的权限为何需要
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            // Code 2 routes to the location branch of onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 2);
        } else {
            Log.e(TAG, "checkPermissionLOCATION: 已经授权！");
            //只有当MacAddressStr为空时才会执行该代码
            if(Build.VERSION.SDK_INT >= 23 && TextUtils.isEmpty(OverallSituationData.macAddressStr)){

                // Phone permissions are requested only while no device id is known; once one is
                // stored, the chain ends here.
                checkPermissionPhone();
            }
        }
    }

    //TODO 按钮控件

    private void bindViews() {
        //TODO Fragment布局视图的标题栏绑定
        relative_title = (LinearLayout) findViewById(R.id.relative_title);
        txt_topbar = (TextView) this.findViewById(R.id.txt_topbar);
        returnButton = (ImageView) this.findViewById(R.id.returnButton);
        //TODO 下面的选择按钮控件

        ly_tab_menu_homepage = (LinearLayout)findViewById(R.id.ly_tab_menu_homepage);
        tab_menu_homepage = (TextView)findViewById(R.id.tab_menu_homepage);
        tab_menu_homepage_num = (TextView)findViewById(R.id.tab_menu_homepage_num);

        ly_tab_menu_fault = (LinearLayout)findViewById(R.id.ly_tab_menu_fault);
        tab_menu_fault = (TextView)findViewById(R.id.tab_menu_fault);
        tab_menu_fault_num = (TextView)findViewById(R.id.tab_menu_fault_num);

        ly_tab_menu_plus = (LinearLayout)findViewById(R.id.ly_tab_menu_plus);

        ly_tab_menu_device = (LinearLayout)findViewById(R.id.ly_tab_menu_device);
        tab_menu_device = (TextView)findViewById(R.id.tab_menu_device);
        tab_menu_device_num = (TextView)findViewById(R.id.tab_menu_device_num);

        ly_tab_menu_myself = (LinearLayout)findViewById(R.id.ly_tab_menu_myself);
        tab_menu_myself = (TextView)findViewById(R.id.tab_menu_myself);
        // The "myself" badge is an ImageView bound to the tab_menu_setting_partner id.
        tab_menu_myself_num  = (ImageView)findViewById(R.id.tab_menu_setting_partner);


        //TODO 设置选择按钮控件的点击监听事件
        ly_tab_menu_fault.setOnClickListener(this);
        ly_tab_menu_homepage.setOnClickListener(this);
        ly_tab_menu_plus.setOnClickListener(this);
        ly_tab_menu_device.setOnClickListener(this);
        ly_tab_menu_myself.setOnClickListener(this);
        // returnButton shares this listener, but onClick has no case for its id, so its clicks do
        // nothing.
        returnButton.setOnClickListener(this);
        //适配透明状态栏
        relative_title.setPadding(0, PublicFunction.getStateHeight(this),0,0);

        // The title height is 50dp plus the status bar height, matching the top padding set above,
        // so its content sits below a transparent status bar. RelativeLayout.LayoutParams requires
        // the title's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, PublicFunction.dip2px(this,50)+PublicFunction.getStateHeight(this));
        relative_title.setLayoutParams(layoutParams);
    }

    //TODO 设置被点击控件的颜色为选择状态
    private void setSelected(){
        // Clears the four label tabs; the plus tab has no selected state, since it opens another
        // screen.
        tab_menu_homepage.setSelected(false);
        tab_menu_fault.setSelected(false);
        tab_menu_device.setSelected(false);
        tab_menu_myself.setSelected(false);
    }
    //TODO 隐藏Fragment
    private void hideAllFragment(FragmentTransaction transaction){
        // Hides the four tab fragments held in static fields whenever they are non-null, including
        // ones left from an earlier main screen; the line, station and device-list fragments are
        // not touched.
        if(homePageFragment != null){
            transaction.hide(homePageFragment);
        }
        if(fg2 != null){
            transaction.hide(fg2);
        }
        if(deviceProjectFragment != null){
            transaction.hide(deviceProjectFragment);
        }
        if(mySelfFragment != null){
            transaction.hide(mySelfFragment);
        }
    }
    //TODO 选择按钮控件的点击事件处理
    @Override
    public void onClick(View view) {
        // Each tab click only posts a message with the tab's code and an empty obj; all switching
        // work happens later in handleMessage on the UI thread.
        Message m;
        switch (view.getId()) {
            case R.id.ly_tab_menu_device:
                m = new Message();
                m.what = UPDATE_DEVICE;
                m.obj = "";
                mainEntrancehandler.sendMessage(m);

                break;
            case R.id.ly_tab_menu_myself:
                m = new Message();
                m.what = MYSELF;
                m.obj = "";
                mainEntrancehandler.sendMessage(m);

                break;
            case R.id.ly_tab_menu_plus:
                m = new Message();
                m.what = PLUS;
                m.obj = "";
                mainEntrancehandler.sendMessage(m);
                break;
            case R.id.ly_tab_menu_homepage:
                m = new Message();
                m.what = UPDATE_HOME;
                m.obj = "";
                mainEntrancehandler.sendMessage(m);
                break;
            case R.id.ly_tab_menu_fault:
                m = new Message();
                m.what = UPDATE_FAULT;
                m.obj = "";
                mainEntrancehandler.sendMessage(m);
                break;
        }
    }


    /**
     *  截取时间
     * @param time Long类型
     * @return 格式化后的时间字符串
     */
    public static String DateLongformatString(long time) {
        // Formats in the device's default time zone through SimpleDateFormat.
        String date = "";
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // The digit count picks the unit: 1500000000 has 10 digits, so it is treated as seconds
        // and multiplied by 1000; 1500000000000 has 13 and is used as milliseconds. A minus sign
        // also counts as a character.
        String sb = String.valueOf(time);
        //长度小于11位时视为秒数，转换为毫秒；否则按毫秒处理
        if(sb.length()<11){
            // The 1000L multiplier makes the product a long; a seconds value near Long.MAX_VALUE
            // would overflow here.
            date = sdf.format(new Date(time*1000L));
        }else {
            date = sdf.format(new Date(time));
        }
        return date;
    }


    private void analysisSubLineMsg(String msgStr){

        try {
            JSONObject jsonTotal = new JSONObject(msgStr);
            // Success replaces the shared sub-line array; any other resultCode clears it to null,
            // so readers must handle null.
            if(jsonTotal.getInt("resultCode") == 0){
                DeviceUtil.subLineArray = jsonTotal.getJSONArray("data");
            }else{
                DeviceUtil.subLineArray = null;
            }

        } catch (JSONException ignored) {
        }
    }
    private void analysisaddFeedbackMsgMsg(String msgStr){
        // Starts at true, so a resultCode 0 reply decides the message through data.result, and any
        // other code forces false.
        Boolean addFeedbackMsgMark = true;
        try {
            JSONObject jsonTotal = new JSONObject(msgStr);
            if(jsonTotal.getInt("resultCode") == 0){
                JSONObject jsonSub = jsonTotal.getJSONObject("data");
                addFeedbackMsgMark = jsonSub.getBoolean("result");
            }else{
                addFeedbackMsgMark = false;
            }

        } catch (JSONException ignored) {
            // On a parse failure, the shorter message is shown and the method returns before the
            // flag is checked.
            OverallSituationData.getToast(this,"您好,您的用户体验反馈成功");
            return;
        }
        if(addFeedbackMsgMark){
            // Only a reply with result true gets the thank-you version of the message.
            OverallSituationData.getToast(this,"您好,您的用户体验反馈成功 感谢您提出的宝贵意见");
        }else{
            OverallSituationData.getToast(this,"您好,您的用户体验反馈成功");
        }
    }
    private void analysisFaultAssessmentMsgMsg(String msgStr){
        // Same parsing as the feedback reply, but a false flag here shows a failure message.
        Boolean addFaultMsgMark = true;
        try {
            JSONObject jsonTotal = new JSONObject(msgStr);
            if(jsonTotal.getInt("resultCode") == 0){
                JSONObject jsonSub = jsonTotal.getJSONObject("data");
                addFaultMsgMark = jsonSub.getBoolean("result");
            }else{
                addFaultMsgMark = false;
            }

        } catch (JSONException ignored) {
            // No return follows, so a parse failure shows this toast and then, with the flag still
            // true, the success toast as well.
            OverallSituationData.getToast(this,"您好,您故障评判信息已成功提交");
        }
        if(addFaultMsgMark){
            OverallSituationData.getToast(this,"您好,您的故障评判信息已成功提交 感谢您的使用");
        }else{
            OverallSituationData.getToast(this,"您好,您的故障评判信息提交失败");
        }
    }
    //TODO 注册蒲公英更新检测
    private void getPgyUpdataManager(){
        try {
            // Called on API 23 and up only after storage permission is confirmed, and on older
            // devices directly from onCreate; any exception is logged, not thrown.
            PgyUpdateManager.register(this);
        }catch (Exception e){
            Log.e(TAG,"checkPermissionSTORAGE Exception:"+e.toString());
        }
    }

    //TODO 按返回键时将应用移至后台
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, so this activity and
        // its fragments stay alive; returning true consumes the key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity hide the soft keyboard whenever a view has focus; the
        // result of hideSoftInputFromWindow is returned instead of the default handling.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
