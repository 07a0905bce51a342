/*
 * Runs the "my account" screen: it shows the user's cropped avatar, name and phone, runs a daily
 * sign-in against the server, and opens the other account pages and the logout flow. Views are
 * looked up in onCreateView and get their click listeners in onActivityCreated, so that order
 * matters. A picked image goes from the system picker to ClipPictureActivity, which writes
 * headClipFile, and the result branch decodes that file into the avatar view. Sign-in requests run
 * on a worker thread and post their JSON reply to mySelfFragmentHandler. User identity and role
 * flags come from the static fields of OverallSituationData.
 */
package com.dalrivel.xhdlsm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.update.PgyUpdateManager;
import com.dalrivel.db.DBxhdlHelper;
import com.dalrivel.util.DLNetWorkDataGetThread;
import com.dalrivel.util.GetImagePath;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.Utils;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.inter.DialogListener;
import com.dalrivel.xhdlsm.myself.AboutusActivity;
import com.dalrivel.xhdlsm.myself.ClipPictureActivity;
import com.dalrivel.xhdlsm.myself.MyselfContactActivity;
import com.dalrivel.xhdlsm.myself.MyselfSubscriptionActivity;
import com.dalrivel.xhdlsm.myself.UserFeedbackActivity;
import com.dalrivel.xhdlsm.please.RegisterActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfFragment extends Fragment {

    /**
     * 调试用的TAG
     */
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Built once when the class loads. Both avatar files live here, and onCreateView reads
     * HEAD_ICON_DIC + "/" + clipFileNameStr, which is the same path as headClipFile.
     */
    public static final String HEAD_ICON_DIC = Environment.getExternalStorageDirectory()
            + File.separator + "xhdl";

    private File headIconFile = null;
    private File headClipFile = null;

    /**
     * Joined to HEAD_ICON_DIC to form headIconFile and headClipFile.
     */
    private String headFileNameStr = "headIcon.jpg";
    private String clipFileNameStr = "clipIcon.jpg";
    private String headFileSuffix = ".jpg";

    private Context mContext;
    private final String IMAGE_TYPE = "image/*";
    Uri imageUri;
    /**
     * Passed to startActivityForResult and matched in onActivityResult's switch, so the four
     * values must stay distinct.
     */
    private final int CHOOSE_PHOTO_REQUEST_CODE = 0;
    private final int TAKE_PHOTO_REQUEST_CODE = 1;
    private final int CLIP_PHOTO_BY_SYSTEM_REQUEST_CODE = 2;
    private final int CLIP_PHOTO_BY_SELF_REQUEST_CODE = 3;

    private DBxhdlHelper helper;
    /**
     * Assigned inside ClickListenrVersion's click handler; versionThread sends its reply to
     * whatever handler this field holds when the request finishes.
     */
    private Handler appVersionHandler;
    private ImageView my_headImageView;
    Bitmap bmpDefaultPic;
    LinearLayout linearLayoutaboutus;
    LinearLayout linearLayoutcontact;
    LinearLayout linearLayoutfeedback;
    LinearLayout linearLayoutline;
    TextView linearLayoutdropout;
    LinearLayout linearLayoutpermission;
    LinearLayout linearLayoutversion;
    private TextView myselfUserName;
    private TextView myselfUserPhone;
    private Button my_signin_button;

    /**
     * MY_SIGNIN_T is the what-code DLNetWorkDataGetThread uses for the sign-in reply. MY_SIGNIN_F
     * is sent when building the request JSON fails; the handler has no case for it, so it falls
     * into the default branch.
     */
    public final static int MY_SIGNIN_T = 51;
    public final static int MY_SIGNIN_F = 52;
    /**
     * Set by the context constructor, or created on demand in the logout listener when the
     * no-argument constructor was used.
     */
    private DBxhdlHelper dBxhdlHelper;

    /**
     * Keeps the context and opens the database helper right away. The no-argument constructor
     * leaves both null, which is why logout builds the helper lazily.
     */
    public MySelfFragment(Context mContext) {
        this.mContext = mContext;
        dBxhdlHelper = new DBxhdlHelper(mContext);
    }

    public MySelfFragment() {
    }

    /**
     * Lets a caller of the no-argument constructor supply a context; logout prefers it over
     * getActivity() when creating the helper.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View myselfLayout = inflater.inflate(R.layout.fg_myself, container, false);
        helper = new DBxhdlHelper(getActivity());
        my_headImageView = (ImageView) myselfLayout.findViewById(R.id.my_headImageImageView);
        myselfUserName = (TextView) myselfLayout.findViewById(R.id.myselfUserName);
        myselfUserPhone = (TextView) myselfLayout.findViewById(R.id.myselfUserPhone);


        my_signin_button = (Button) myselfLayout.findViewById(R.id.my_Signin_button);


        linearLayoutaboutus = (LinearLayout) myselfLayout.findViewById(R.id.my_aboutus);


        linearLayoutline = (LinearLayout) myselfLayout.findViewById(R.id.my_LineSubscribe);


        linearLayoutcontact = (LinearLayout) myselfLayout.findViewById(R.id.my_contact);

        linearLayoutfeedback = (LinearLayout) myselfLayout.findViewById(R.id.my_feedback);

        linearLayoutdropout = (TextView) myselfLayout.findViewById(R.id.my_dropout);

        linearLayoutpermission = (LinearLayout) myselfLayout.findViewById(R.id.my_permission);

        // Must run after linearLayoutpermission is looked up. It reads the admin flag once for
        // each view creation.
        permissionInit();
        // Named here, where no storage permission is needed, so a pick or a crop result that
        // arrives before onResume (or without the permission) has its destination.
        headClipFile = new File(HEAD_ICON_DIC, clipFileNameStr);
        try {
            // Only decodes when the cropped file exists. The catch keeps an unreadable file or
            // unavailable storage from failing view creation, so the layout's default image stays.
            if (Utils.fileIsExists(HEAD_ICON_DIC + "/" + clipFileNameStr)) {
                bmpDefaultPic = BitmapFactory.decodeFile(HEAD_ICON_DIC + "/" + clipFileNameStr, null);
                my_headImageView.setImageBitmap(bmpDefaultPic);
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreateView Exception:" + e.toString());
        }

        // Read from global state when the view is created; nothing in this class refreshes them
        // later.
        myselfUserName.setText(OverallSituationData.UserName);
        myselfUserPhone.setText("个人账号:" + OverallSituationData.phoneNumber);
        return myselfLayout;
    }

    /**
     * Shows the permission row only for the admin role; for any other role it is GONE and its
     * listener cannot be reached.
     */
    private void permissionInit() {
        if (OverallSituationData.isTasAdminRole) {
            linearLayoutpermission.setVisibility(View.VISIBLE);
        } else {
            linearLayoutpermission.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The views were found in onCreateView, which runs before this callback, so these fields
        // are non-null here.
        my_headImageView.setOnClickListener(new HeadImageListenr());
        my_signin_button.setOnClickListener(new UserSignInListenr());
        linearLayoutaboutus.setOnClickListener(new ClickListenrAboutus());
        linearLayoutline.setOnClickListener(new ClickListenrLine());
        linearLayoutcontact.setOnClickListener(new ClickListenrContact());
        linearLayoutfeedback.setOnClickListener(new ClickListenrFeedback());
        linearLayoutdropout.setOnClickListener(new ClickListenrDropout());
        linearLayoutpermission.setOnClickListener(new ClickListenrPermisson());
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the avatar directory is recreated whenever the screen is shown
        // with both permissions held.
        int permissionWrite = ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionWrite == PackageManager.PERMISSION_GRANTED && permissionRead == PackageManager.PERMISSION_GRANTED) {
            initHeadIconFile();
        } else {
            // The request asks only for write access; initHeadIconFile then runs from
            // onRequestPermissionsResult, and only if both checks pass at that point.
            checkPermissionSTORAGE();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request code passed in checkPermissionSTORAGE. It re-reads the actual
        // grant state rather than trusting grantResults.
        if (requestCode == 1) {
            int permissionWrite = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionRead = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionWrite == PackageManager.PERMISSION_GRANTED && permissionRead == PackageManager.PERMISSION_GRANTED) {
                // 已经获取授权
                initHeadIconFile();
            }
        }
    }

    private void checkPermissionSTORAGE() {
        // The toast appears only when the platform reports that a rationale should be shown,
        // typically after an earlier denial. The request is made either way. If write is already
        // granted, it only logs.
        if (ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 如果没有授予该权限，就去提示用户请求并申请返回值。
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getContext(), "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            Log.e(TAG, "checkPermissionSTORAGE: 已经授权！");
        }
    }


    /**
     * headIconFile first names the directory so it can be created, then is reassigned to the
     * camera image inside it. headIconFile stays null until this runs, so the camera branch
     * depends on both storage permissions having been granted first; headClipFile is already
     * named in onCreateView. A failed mkdirs is only logged.
     */
    private void initHeadIconFile() {
        headIconFile = new File(HEAD_ICON_DIC);
        Log.e(TAG, "initHeadIconFile()---headIconFile.exists() : " + headIconFile.exists());
        if (!headIconFile.exists()) {
            boolean mkdirs = headIconFile.mkdirs();
            Log.e(TAG, "initHeadIconFile()---mkdirs : " + mkdirs);
        }

        headIconFile = new File(HEAD_ICON_DIC, headFileNameStr);
        headClipFile = new File(HEAD_ICON_DIC, clipFileNameStr);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. It turns the sign-in reply
     * into button text, a dialog or a toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler mySelfFragmentHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MY_SIGNIN_T: {
                    // msg.obj is the response body as a string from DLNetWorkDataGetThread.
                    String data = msg.obj.toString();
                    JSONObject obj;
                    try {
                        obj = new JSONObject(data);
                        int resultCode = obj.getInt("resultCode");
                        // Read before the resultCode switch, so a reply without a "data" object
                        // throws and is dropped by the empty catch, whatever its code.
                        JSONObject json = obj.getJSONObject("data");
                        // Only code 0 is acted on; any other code leaves the button unchanged.
                        switch (resultCode) {
                            case 0: {
                                Boolean signed = json.getBoolean("signed");
                                // signed true means today's sign-in was already recorded. When it
                                // is false and "result" is absent, nothing changes.
                                if (signed) {
                                    my_signin_button.setText("已签到");
                                } else {
                                    if (json.has("result")) {
                                        Boolean result = json.getBoolean("result");
                                        if (result) {
                                            my_signin_button.setText("已签到");
                                            // For example
                                            // {"resultCode":0,"data":{"signed":false,"result":true,"totalTimes":12,"monthTimes":3}}
                                            // sets the button to signed and shows a dialog with 12
                                            // and 3.
                                            int totalTimes = json.getInt("totalTimes");
                                            int monthTimes = json.getInt("monthTimes");
                                            OverallSituationData.getAlertDialog(getActivity(), "今日签到成功" + "," + "累计签到:" + totalTimes + "；" + "本月签到:" + monthTimes);
                                        } else {
                                            // Reads the field's current value when the reply
                                            // arrives, not its value when the request was sent.
                                            // Automatic attempts from onStart therefore fail
                                            // silently.
                                            if (manualOperation) {
                                                OverallSituationData.getToast(getActivity(), "今日签到失败");
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    } catch (JSONException e) {

                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Copies the shared base request, adds the user's identity and the manual flag, and posts to
     * /account/api/signIn. The reply arrives in mySelfFragmentHandler as MY_SIGNIN_T.
     */
    private void userSignIn(Boolean signIn) {
        JSONObject object = OverallSituationData.requestDataObj();
        try {
            object.put("phoneNumber", OverallSituationData.phoneNumber);
            object.put("userName", OverallSituationData.UserName);
            object.put("manualOperation", signIn);
        } catch (JSONException e) {
            // A put failure sends MY_SIGNIN_F, but the request thread below still starts with the
            // partly filled object.
            Message msg = new Message();
            msg.what = MY_SIGNIN_F;
            msg.obj = "";
            mySelfFragmentHandler.sendMessage(msg);
        }

        // 启动一个子线程，来获取网络数据
        new Thread(new DLNetWorkDataGetThread(mySelfFragmentHandler, "/account/api/signIn", object, MY_SIGNIN_T)).start();
    }

    /**
     * appRegistered 0 means pending and 2 means rejected; both only toast. 1 means approved and
     * shows the current rights. Any other value offers to apply. Both dialogs open
     * RegisterActivity on confirm.
     */
    private void applyPermission() {
        if (OverallSituationData.appRegistered == 0) {
            OverallSituationData.getToast(getActivity(), "您的申请操作还未审核，详情请联系客户经理，谢谢");
        } else if (OverallSituationData.appRegistered == 2) {
            OverallSituationData.getToast(getActivity(), "您的申请操作已被拒绝，详情请联系客户经理，谢谢");
        } else if (OverallSituationData.appRegistered == 1) {
            String permissionTitle = "";
            // Checked in this order so that holding both rights gives the combined message instead
            // of one of the single ones.
            if(OverallSituationData.isTeleCtrl&&OverallSituationData.isFAThreshold){
                permissionTitle="您已经拥有定值整定以及遥控分合闸权限，";
            }else if(OverallSituationData.isTeleCtrl){
                permissionTitle="您已经拥有遥控分合闸权限，";
            }else if(OverallSituationData.isFAThreshold){
                permissionTitle="您已经拥有定值整定权限，";
            }else{
                permissionTitle="您没有定值整定以及遥控分合闸权限，";
            }
            MyDialog.Builder builder = new MyDialog.Builder(getActivity());
            builder.setTitle("提示")
                    .setMessage(permissionTitle+"是否对其进行修改");
            builder.setPositiveButton("确定", new DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, String content) {
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, String content) {
                    dialog.dismiss();
                }
            }).create2().show();
        } else {
            MyDialog.Builder builder = new MyDialog.Builder(getActivity());
            builder.setTitle("提示")
                    .setMessage("是否继续申请定值整定以及遥控分合闸权限?");
            builder.setPositiveButton("确定", new DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, String content) {
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, String content) {
                    dialog.dismiss();
                }
            }).create2().show();
        }
    }

    private void choosePhoto() {
        // When external storage is not mounted, the tap does nothing.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
            openAlbumIntent.setType(IMAGE_TYPE);
            startActivityForResult(openAlbumIntent, CHOOSE_PHOTO_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_CODE:
                Log.i("TAG", "拍照后返回.........");
                if (resultCode == Activity.RESULT_OK) {
                    clipPhotoBySelf(headIconFile.getAbsolutePath());
                }
                break;
            case CHOOSE_PHOTO_REQUEST_CODE:
                Log.i("TAG", "从相册选取照片后返回....");
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String filePath = "";
                    Uri originalUri = data.getData();
                    Log.i("TAG", "originalUri : " + originalUri);
                    if (originalUri != null) {
                        // GetImagePath turns the content Uri into a file path. A null Uri leaves
                        // filePath empty, and the check below then returns.
                        filePath = GetImagePath.getPath(getActivity(), originalUri);
                    }
                    Log.i("TAG", "filePath : " + filePath);
                    if (filePath == null || filePath.length() <= 0) {
                        return;
                    }
                    clipPhotoBySelf(filePath);
                }
                break;
            // Decodes the file the cropper was told to write. BitmapFactory.decodeFile returns
            // null if it is missing, which clears the image view.
            case CLIP_PHOTO_BY_SYSTEM_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bitmap = BitmapFactory.decodeFile(headClipFile.getAbsolutePath());
                    my_headImageView.setImageBitmap(bitmap);
                } else {
                    Log.e("TAG", "onActivityResult()---resultCode : " + resultCode);
                }
                break;
            case CLIP_PHOTO_BY_SELF_REQUEST_CODE:
                Log.i("TAG", "从自定义切图返回..........");
                if (resultCode == Activity.RESULT_OK) {
                    // Same decode as the branch above; this is the code ClipPictureActivity's
                    // result comes back with.
                    Bitmap bitmap = BitmapFactory.decodeFile(headClipFile.getAbsolutePath());
                    my_headImageView.setImageBitmap(bitmap);
                    Log.i("TAG", "onActivityResult()---bm : " + bitmap);
                } else {
                    Log.i("TAG", "onActivityResult()---resultCode : " + resultCode);
                }
                break;
        }
    }

    /**
     * The argument is a file path, not a Uri. The source and destination paths travel as extras
     * under the two keys the cropper reads, and the result returns with
     * CLIP_PHOTO_BY_SELF_REQUEST_CODE.
     */
    protected void clipPhotoBySelf(String uri) {
        Log.i("TAG", "通过自定义方式去剪辑这个照片");
        Intent myIntent = new Intent(getActivity(), ClipPictureActivity.class);
        myIntent.putExtra("image_path_original", uri);
        myIntent.putExtra("image_path_after_crop", headClipFile.getAbsolutePath());
        startActivityForResult(myIntent, CLIP_PHOTO_BY_SELF_REQUEST_CODE);
    }

    class UserSignInListenr implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            //无法连接到网络的提示
            boolean networkConnected = OverallSituationData.isNetworkConnected(getActivity());
            // Returns before any request is made, so manualOperation keeps its previous value.
            if (!networkConnected) {
                OverallSituationData.getToast(getActivity(), "请检查当前网络状态");
                return;
            }
            // Set before the request so that a failed reply triggers the failure toast.
            manualOperation = true;
            userSignIn(true);
        }

    }

    class HeadImageListenr implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Avatar changes always start from the gallery picker.
            choosePhoto();

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, so the button state is refreshed by
        // an automatic attempt. manualOperation is cleared to keep its failure silent.
        manualOperation = false;
        userSignIn(false);
    }

    /**
     * Shared between the click listener, onStart and the handler.
     */
    private boolean manualOperation = false;

    /**
     * 跳转到关于我们页面
     */
    class ClickListenrAboutus implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            Intent intent = new Intent(getActivity(),AboutusActivity.class);
            startActivity(intent);
        }
    }

    class ClickListenrLine implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            Intent intent = new Intent(getActivity(),MyselfSubscriptionActivity.class);
            startActivity(intent);
        }
    }

    class ClickListenrContact implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), MyselfContactActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 跳转到意见反馈页面
     */
    class ClickListenrFeedback implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), UserFeedbackActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 安全退出系统
     */
    class ClickListenrDropout implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The activity is finishing, but getActivity() stays usable for the steps below while
            // the fragment is attached.
            getActivity().finish();
            Long time = new Date().getTime();
            // Logout time in epoch milliseconds; the same value goes to global state and to the
            // database.
            OverallSituationData.lgoinTime = String.valueOf(time );
            // Prefers an existing helper, then the stored context, then the current activity.
            if(dBxhdlHelper==null){
                if(mContext==null) {
                    dBxhdlHelper = new DBxhdlHelper(getActivity());
                }else{
                    dBxhdlHelper = new DBxhdlHelper(mContext);
                }
            }
            if(dBxhdlHelper!=null){
                // Rows are keyed by phone number concatenated with the project description; the
                // "0" status string is written under that key.
                dBxhdlHelper.updateUserMessage(OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc, "0");
                dBxhdlHelper.updateUserLoginTimeMessage(OverallSituationData.phoneNumber +OverallSituationData.ProjectDesc,String.valueOf(time));
            }

            // Starts the login screen after the database updates are issued.
            Intent intent = new Intent(getActivity(), ELoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 申请权限
     */
    class ClickListenrPermisson implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            applyPermission();
        }
    }

    /**
     * 检查APP版本更新
     */
    class ClickListenrVersion implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // The worker thread delivers its result through appVersionHandler, which is assigned
            // just below.
            new Thread(new versionThread()).start();

            appVersionHandler = new Handler() {
                @Override
                public void handleMessage(Message msgHandler) {
                    String strVersion = msgHandler.getData().getString("appVersion");
                    try {
                        JSONObject jsonObject = new JSONObject(strVersion);
                        // Takes appVersion from the first entry of data.list. A missing key, an
                        // empty list or an empty body throws JSONException, which is printed and
                        // ignored.
                        String str = jsonObject.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("appVersion");
                        try {
                            // Only the exact string "2.0" counts as up to date; any other value is
                            // reported as the latest version and registers the update manager.
                            if ("2.0".equals(str)) {
                                Toast toast = Toast.makeText(getActivity(), "当前版本2.0 为最新版本 ", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                            } else {
                                Toast toast = Toast.makeText(getActivity(), "最新版本为:" + str, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                try {
                                    PgyUpdateManager.register(getActivity());
                                } catch (Exception e) {
                                    Log.e(TAG, "ClickListenrVersion Exception:" + e.toString());
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };

        }

    }

    public class versionThread implements Runnable {

        @Override
        public void run() {
            String result = "";
            HttpURLConnection conn = null;
            try {
                //创建一个URL对象
                URL url = new URL("http://www.pgyer.com/apiv1/app/builds");
                //创建一个HTTP连接
                conn = (HttpURLConnection) url.openConnection();
                //指定请求方式
                conn.setRequestMethod("POST");
                conn.setReadTimeout(3000);
                conn.setConnectTimeout(3000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);

                //如果有请求的参数，需要提交
                String params = "aId=YOUR_APP_ID&page=1&_api_key=YOUR_API_KEY";
                //建立一个输出流
                OutputStream os = conn.getOutputStream();
                //往输出流里面写东西
                os.write(params.getBytes());
                os.flush();

                //请求成功的话
                if (conn.getResponseCode() == 200) {
                    //获取返回的数据
                    InputStream is = conn.getInputStream();
                    // Copies the body in 1024-byte chunks until read returns -1, then decodes it
                    // with the platform's default charset.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    is.close();
                    bos.close();
                    result = new String(bos.toByteArray());
                }
            } catch (Exception e) {
            }
            Message msgHandler = new Message();
            Bundle b = new Bundle();// 存放数据
            // The handler reads the body from this Bundle key, not from msg.obj.
            b.putString("appVersion", result);
            msgHandler.setData(b);
            appVersionHandler.sendMessage(msgHandler);


        }

    }
}
