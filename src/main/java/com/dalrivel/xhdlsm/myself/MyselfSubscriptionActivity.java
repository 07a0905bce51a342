/*
 * Shows a line subscription screen. It fetches the full station-and-line tree and then the user's
 * subscribed line IDs, and draws a checkable tree in which subscribed lines start checked. Network
 * replies arrive on mySubLineHandler, told apart by message codes. The tree reply waits in
 * sublineMsg until the subscription reply fills the shared
 * OverallSituationData.subscriptionDeviceList, and only then is the tree built. The subscribe
 * button collects the checked lines, rewrites the local database rows for the current user and
 * project, and uploads the ID list; m_pDialog holds the wait dialog that several reply paths
 * dismiss.
 */
package com.dalrivel.xhdlsm.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivel.db.DBxhdlHelper;
import com.dalrivel.model.Line;
import com.dalrivel.model.Node;
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.MyDialog;
import com.dalrivel.xhdlsm.MainEntranceActivity;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.device.DeviceTreeAdapter;
import com.dalrivel.xhdlsm.device.DeviceUtil;
import com.dalrivel.xhdlsm.inter.DialogListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:设备关注
 */
public class MyselfSubscriptionActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Same object as this, set in onCreate; setLineTree passes it to the adapter.
     */
    MyselfSubscriptionActivity oThis;
    ListView code_list;

    /**
     * Latest wait dialog from progressDialog; it stays null when onCreate sent no request, hence
     * the null checks before each dismiss.
     */
    Dialog m_pDialog;
    private DeviceTreeAdapter ta;
    private TextView titleView;
    private Button returnback;
    private Button subscribeButton;
    /**
     * Raw JSON text of the line-tree reply, stored by handler case 501 or 601 and parsed later by
     * analysisSubLineMsg once subscriptions are known; null until that reply arrives.
     */
    private String sublineMsg;
    private LinearLayout toolBar;
    private List<Node> allsCache = new ArrayList<Node>();
    private DBxhdlHelper helper;//数据库管理
    private JSONArray devTreeArray;
    private String TAG = "MyselfSubscriptionActivity";
    /**
     * 返回按钮及点击事件
     */
    class ClickReturnListener implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, and the custom title layout is
        // installed by the later setFeatureInt call; the title and button views are looked up only
        // after that.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_myselflinesubscribemain);
        oThis = this;
        code_list = (ListView) findViewById(R.id.code_list);
        code_list.setOnItemClickListener(this);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.subscribetitle);
        titleView = (TextView) findViewById(R.id.Titletext);
        returnback = (Button) findViewById(R.id.returnButton);
        subscribeButton = (Button) findViewById(R.id.subscribeButton);
        returnback.setOnClickListener(new ClickReturnListener());
        subscribeButton.setOnClickListener(new ClickLinesubscribe());
        titleView.setText("线路订阅中心");
        helper = new DBxhdlHelper(this);
        // Without a network nothing is requested, so the list stays empty and the subscribe button
        // later reports that no lines were loaded.
        if (!OverallSituationData.isNetworkConnected(this)) {
            OverallSituationData.getToast(this, "数据请求失败,请检查当前网络状态");
        } else {
            //获取整体线路树
            NetWorkFunctionUtils.getLineTreeAllRequest(mySubLineHandler, 601);
            // The wait dialog is dismissed when the tree is built, on a parse failure, or on a
            // timeout code.
            progressDialog("正在获取线路信息..");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row only expands or collapses that node.
        DeviceTreeAdapter a = (DeviceTreeAdapter) parent.getAdapter();
        a.ExpandOrCollapse(position);
    }


    /**
     * Description:处理线路树及订阅线路的请求结果
     */
    Handler mySubLineHandler = new Handler() {
        // Created by the no-argument Handler constructor while the activity object is built, so
        // messages run on the main thread and may touch views directly.
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what:" + msg.what);
            // Codes form a chain: 601 (or 501) carries the tree and triggers the subscription
            // request tagged 502; 502 parses subscriptions and builds the tree; 1503 is the upload
            // reply; 1000 and 2000 are treated as timeouts.
            switch (msg.what) {
                case 501: //线路树返回,再获取用户订阅线路
                    sublineMsg = msg.obj.toString();
                    NetWorkFunctionUtils.getUserSystemMsg(mySubLineHandler, 502);
                    break;
                case 502: //获取用户订阅线路
                    String getUserSystemMsgrespMsg = (String) msg.obj;
                    getUserSystemMsgResultAnalysis(getUserSystemMsgrespMsg);
                    break;
                case 601: //线路树返回,再获取用户订阅线路
                    sublineMsg = msg.obj.toString();
                    NetWorkFunctionUtils.getUserSystemMsg(mySubLineHandler, 502);
                    break;
                case 602: //获取线路整体信息
                    String getLineMsgrespMsg = (String) msg.obj;
                    getLineMsgResultAnalysis(getLineMsgrespMsg);
                    break;
                case 1503: //上传用户订阅线路
                    String respMsg = (String) msg.obj;
                    setUserSystemMsgResultAnalysis(respMsg);
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    break;
                case 1000:
                case 2000:
                    PublicFunction.getToast(MyselfSubscriptionActivity.this, "线路请求超时");
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Description:获取线路整体消息解析
     */
    private void getLineMsgResultAnalysis(String respMsg) {
        Log.d(TAG, "getLineMsgResultAnalysis respMsg:" + respMsg);
        // Treats every lineId under data[i].subLines of this reply as subscribed, instead of
        // reading a lineIdArray.
        if (!TextUtils.isEmpty(respMsg)) {
            try {
                // The list is cleared before parsing, so a non-zero resultCode or a JSONException
                // partway leaves it empty or partly filled, and the tree then shows fewer checked
                // lines.
                OverallSituationData.subscriptionDeviceList.clear();
                JSONObject jObj = new JSONObject(respMsg);
                int resultCode = jObj.getInt("resultCode");
                if (resultCode == 0) {
                    JSONArray jSonArray = jObj.getJSONArray("data");
                    int stationCount = jSonArray.length();
                    for (int i = 0; i < stationCount; i++) {
                        JSONObject subLineListObj = jSonArray.getJSONObject(i);
                        JSONArray subLineArray = subLineListObj.getJSONArray("subLines");
                        for (int j = 0; j < subLineArray.length(); j++) {
                            JSONObject subLineObj = (JSONObject) subLineArray.get(j);
                            long lineId = subLineObj.getLong("lineId");
                            // IDs are stored as strings so they match the lookup setLineTree does
                            // when marking checked lines.
                            OverallSituationData.subscriptionDeviceList.add(String.valueOf(lineId));
                        }
                    }
                }
                // The tree is built from the stored text whatever resultCode was.
                analysisSubLineMsg(sublineMsg);
            } catch (JSONException e) {
                OverallSituationData.getToast(this, "获取基础信息失败,请稍后再试");
            }
        } else {
            OverallSituationData.getToast(this, "请稍等,服务暂不可用");
        }
    }

    /**
     * Description:获取现有订阅线路信息
     */
    private void getUserSystemMsgResultAnalysis(String respMsg) {

        JSONObject jObj = null;
        // An empty reply shows the service-unavailable toast and builds no tree, so the wait
        // dialog stays up.
        if (!respMsg.equals("")) {
            try {
                jObj = new JSONObject(respMsg);
                int resultCode = jObj.getInt("resultCode");
                // Parsing does not branch on resultCode; it follows data.lineIdArray, and because
                // clearing comes after that lookup, a reply without it leaves the previous list
                // intact.
                JSONObject jSonListObj = jObj.getJSONObject("data");
                JSONArray lineIdArray = jSonListObj.getJSONArray("lineIdArray");
                OverallSituationData.subscriptionDeviceList.clear();
                for (int i = 0; i < lineIdArray.length(); i++) {
                    // Each element is cast to String, so the reply is expected to carry the IDs as
                    // JSON strings.
                    String lineId = (String) lineIdArray.get(i);
                    OverallSituationData.subscriptionDeviceList.add(lineId);
                }
                // The subscription list must be filled before the tree is built, because setLineTree
                // checks each line against it. sublineMsg is the tree text stored by case 501 or
                // 601.
                analysisSubLineMsg(sublineMsg);
            } catch (JSONException e) {
                OverallSituationData.getToast(this, "获取基础信息失败,请稍后再试");
                Log.e(TAG, "getUserSystemMsgResultAnalysis JSONException:" + e.toString());
            }
        } else {
            OverallSituationData.getToast(this, "请稍等,服务暂不可用");
        }
    }

    /**
     * Description:设置线路订阅树
     */
    private void setLineTree(JSONArray deviceTreeArr) {
        // Counts unchecked lines across all stations; if it stays zero the root is checked as
        // well, which also happens for a null or empty array.
        int unsubscribedLineCount = 0;
        Node root = new Node("所有设备", "000000", 20);
        if (deviceTreeArr != null) {
            try {
                for (int i = 0; i < deviceTreeArr.length(); i++) {
                    JSONObject stationObj = deviceTreeArr.getJSONObject(i);
                    long stationId = stationObj.getLong("stationId");
                    String stationName = stationObj.getString("stationName");
                    // IDs become node values as decimal text, so a stationId of 12 gives the value
                    // "12".
                    Node stationNode = new Node(stationName, String.valueOf(stationId), 18);
                    stationNode.setParent(root);
                    JSONArray subLineMsgArray = stationObj.getJSONArray("subLines");
                    int subscribedLineCount = 0;
                    for (int j = 0; j < subLineMsgArray.length(); j++) {
                        JSONObject subLineObj = subLineMsgArray.getJSONObject(j);
                        long lineId = subLineObj.getLong("lineId");
                        String lineName = subLineObj.getString("lineName");
                        Node lineNode = new Node(lineName, String.valueOf(lineId), 18);
                        lineNode.setParent(stationNode);
                        // Example: with subscriptionDeviceList ["101"], a line with lineId 101 is
                        // checked and counts toward its station, while lineId 102 adds one to
                        // unsubscribedLineCount and keeps the root unchecked.
                        if (OverallSituationData.subscriptionDeviceList.indexOf(String.valueOf(lineId)) != -1) {
                            lineNode.setChecked(true);
                            subscribedLineCount++;
                        } else {
                            unsubscribedLineCount++;
                        }
                        stationNode.add(lineNode);
                    }
                    // A station with some but not all of its lines subscribed is still shown
                    // checked.
                    if (subscribedLineCount > 0) { //有已订阅的线路,则选中该站点
                        stationNode.setChecked(true);
                    }
                    root.add(stationNode);
                }
            } catch (JSONException e) {
                // On a parse error the loop stops; stations already added stay in the tree and the
                // adapter is still created below.
                loginToast("解析错误");
                Log.e(TAG, "setLineTree JSONException:" + e.toString());
            }
        }
        if (unsubscribedLineCount == 0) {
            root.setChecked(true);
        }
        // Each tree build makes a new adapter that replaces the earlier one; the subscribe button
        // later reads its selection.
        ta = new DeviceTreeAdapter(oThis, root);
        ta.setCheckBox(true); // 设置复选框
        ta.setExpandedCollapsedIcon(R.mipmap.acquire, R.mipmap.stretch); // 设置伸缩图片
        ta.setExpandLevel(1);
        code_list.setAdapter(ta);
    }

    /**
     * Description:弹窗方法(toast)
     *
     * @param textToast 弹窗文字
     */
    public void loginToast(String textToast) {
        // Built on the application context rather than the activity.
        Toast login_toast = Toast.makeText(getApplicationContext(), textToast, Toast.LENGTH_SHORT);
        login_toast.setGravity(8, 0, 50);
        login_toast.show();
    }


    /**
     * Description:确认订阅线路
     */
    class ClickLinesubscribe implements View.OnClickListener {
        public void onClick(View v) {
            // Nothing is collected or sent without a network.
            if (!OverallSituationData.isNetworkConnected(MyselfSubscriptionActivity.this)) {
                OverallSituationData.getToast(MyselfSubscriptionActivity.this, "订阅操作失败,请检查当前网络状态");
            } else {
                // The adapter is only set by setLineTree, so this catches a press before the tree
                // reply was handled.
                if (code_list == null || code_list.getAdapter() == null) {
                    PublicFunction.getToast(MyselfSubscriptionActivity.this, "尚未获取到订阅线路，请稍候重试");
                    return;
                }
                //查找设备
                List<String> devicename = new ArrayList<String>();
                String treeString = "";
                List<Node> nodeList = ((DeviceTreeAdapter) code_list.getAdapter()).getSeletedNodes();
                for (int i = 0; i < nodeList.size(); i++) {
                    Node inode = nodeList.get(i);
                    // Only nodes reporting isLeaf() are used; line nodes form the bottom level of
                    // the tree setLineTree builds.
                    if (inode.isLeaf()) {
                        if (!treeString.equals("")) {
                            treeString = treeString + ",";
                        }
                        // Example: checked lines L1 (101) and L2 (102) give "L1(101),L2(102)"; the
                        // text only decides which dialog is shown and is empty exactly when no
                        // leaf is selected.
                        treeString += inode.getText() + "(" + inode.getValue() + ")";
                    }
                }
                devicename.clear();
                // Declared final so the dialog listeners below can capture them.
                final List<Line> devicelist = new ArrayList<Line>();
                final List<String> lineIDlist = new ArrayList<String>();
                for (int i = 0; i < nodeList.size(); i++) {
                    Node inode = nodeList.get(i);
                    if (inode.isLeaf()) {
                        devicename.add(inode.getText());
                        Line iline = new Line();
                        iline.setLineID(inode.getValue());
                        iline.setLineName(inode.getText());
                        devicelist.add(iline);
                        lineIDlist.add(inode.getValue());
                    }
                }
                // With nothing checked and nothing subscribed there is nothing to send; with lines
                // subscribed, an empty choice goes on to clear them.
                if (devicename.size() == 0 && OverallSituationData.subscriptionDeviceList.size() == 0) {
                    PublicFunction.getToast(MyselfSubscriptionActivity.this, "请选择线路");
                    return;
                }
                //最终设备列表
                if (treeString.equals("")) {
                    // Reached when no line is checked but some were subscribed. Confirming clears
                    // the local rows, uploads an empty ID list and closes the screen at once, so
                    // the 1503 reply is handled after finish().
                    MyDialog.Builder builder = new MyDialog.Builder(MyselfSubscriptionActivity.this);
                    builder.setTitle("订阅提示");
                    builder.setMessage("不订阅线路,查看所有线路信息");
                    builder.setPositiveButton("确定", new DialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog, String where) {
                            // Local rows are keyed by phoneNumber concatenated with ProjectDesc.
                            helper.deleteLineMessage(OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc);
                            // Both confirm paths set the static
                            // MainEntranceActivity.deviceNumberLogo to 1 before uploading.
                            MainEntranceActivity.deviceNumberLogo = 1;
                            NetWorkFunctionUtils.setUserSystemMsg(mySubLineHandler, lineIDlist, 1503);
                            dialog.dismiss();
                            finish();
                        }

                    }).setNegativeButton("取消", new DialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog, String where) {
                            dialog.dismiss();
                        }
                    }).create2().show();
                } else {
                    MyDialog.Builder builder = new MyDialog.Builder(MyselfSubscriptionActivity.this);
                    builder.setTitle("订阅提示");
                    // The count is of leaf lines, so three checked lines give 您已订阅3条线路.
                    builder.setMessage("您已订阅" + devicename.size() + "条线路");
                    builder.setPositiveButton("确定", new DialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog, String where) {
                            // Old rows for this key are deleted before devicelist is inserted, so
                            // the insert replaces rather than adds to them.
                            helper.deleteLineMessage(OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc);
                            helper.insertUserDevice(OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc, devicelist);//更新数据库
                            MainEntranceActivity.deviceNumberLogo = 1;
                            NetWorkFunctionUtils.setUserSystemMsg(mySubLineHandler, lineIDlist, 1503);
                            // Unlike the empty-choice path, the screen stays open here;
                            // setUserSystemMsgResultAnalysis closes it when the 1503 reply reports
                            // success.
                            dialog.dismiss();
                        }

                    }).setNegativeButton("取消", new DialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog, String where) {
                            dialog.dismiss();
                        }
                    }).create2().show();
                }
            }
        }

    }

    /**
     * Description:无订阅线路时提示用户订阅
     */
    protected void dialog() {
        // Called after each tree build, and shows the prompt only when no line is subscribed.
        if (OverallSituationData.subscriptionDeviceList.size() == 0) {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle("订阅提示").setMessage("请订阅你所关心的线路,便于获取相关信息");
            builder.setPositiveButton("确定", new DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, String where) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    /**
     * Description:解析上传订阅线路的结果
     */
    private void setUserSystemMsgResultAnalysis(String respMsg) {
        JSONObject jObj = null;
        if (!respMsg.equals("")) {
            try {
                jObj = new JSONObject(respMsg);
                int resultCode = jObj.getInt("resultCode");
                JSONObject jSonListObj = jObj.getJSONObject("data");
                // The screen closes only when data.result is true; a false result leaves it open
                // with no message.
                if (jSonListObj.getBoolean("result")) {
                    PublicFunction.getToast(this, "订阅成功");
                    finish();
                }
            } catch (JSONException e) {
                // A reply that is not the expected JSON shows the failure toast and leaves the
                // screen open.
                OverallSituationData.getToast(this, "上传用户订阅线路失败");
            }
        } else {
            OverallSituationData.getToast(this, "上传用户订阅线路失败，请稍后重试");
        }
    }

    @Override
    protected void onStart() {
        // These lifecycle hooks only call through, and all loading happens once in onCreate, so
        // returning to the screen does not refresh the tree.
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Description:解析订阅设备信息
     */
    private void analysisSubLineMsg(String subLineMsg) {
        Log.d(TAG, "analysisSubLineMsg subLineMsg:" + subLineMsg);
        JSONObject jObj = null;
        // A reply that arrives after the user left the screen builds nothing and shows no dialog.
        if (isFinishing()) {
            return;
        }
        try {
            // Parse failures, including tree text that is not valid JSON, show a toast and dismiss
            // the wait dialog.
            jObj = new JSONObject(subLineMsg);
            int resultCode = jObj.getInt("resultCode");
            if (resultCode == 0) {
                JSONArray jSonArray = jObj.getJSONArray("data");
                setLineTree(jSonArray);
                if (m_pDialog != null) {
                    m_pDialog.dismiss();
                }
                // The prompt is shown after the tree is set, so it sits above the finished list.
                dialog();
            } else {
                // On a non-zero resultCode no tree is built and the wait dialog is left showing,
                // though it can be cancelled by touching outside it.
                DeviceUtil.subLineArray = null;
            }
        } catch (JSONException e) {
            OverallSituationData.getToast(this, "获取基础信息失败,请稍后再试");
            if (m_pDialog != null) {
                m_pDialog.dismiss();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down event is intercepted; returning true consumes it, so the screen closes
        // only through the confirm button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle("提示").setMessage("退出订阅?");
            builder.setPositiveButton("确定", new DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, String where) {
                    finish();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, String where) {
                    dialog.dismiss();
                }
            }).create2().show();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Description:显示等待框
     *
     * @param textToast 提示文字
     */

    public void progressDialog(String textToast) {
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(textToast);
        // Each call replaces the reference in m_pDialog, which the reply paths later dismiss.
        m_pDialog = builder.createWait();
        // Cancelable, so the user can leave a request that never answers.
        m_pDialog.setCancelable(true);
        m_pDialog.setCanceledOnTouchOutside(true);
        m_pDialog.show();
    }
}
