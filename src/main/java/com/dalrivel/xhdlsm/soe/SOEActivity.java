/*
 * Screen that shows SOE records fetched a page at a time and lets the user filter, refresh or
 * extend them. Each request goes through NetWorkFunctionUtils.getSOEData with code 701. SOEHandler
 * treats message 701 as the reply, with JSON text in obj, and passes it through analysisSoeMsg and
 * soeDataAnalysis. Those append to listData and post 702, which sorts newest first and redraws;
 * message 1000 reports a failure. The initial load, query results, pull-to-refresh and load-more
 * all share listData, curPage and the filter fields, so a new search or refresh must clear the
 * list and reset curPage to 1 first.
 */
package com.dalrivel.xhdlsm.soe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrivel.model.SoeInfo;
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.views.XListView;
import com.dalrivel.xhdlsm.ELoginActivity;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.adapter.SOEInfoAdapter;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SOEActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
    private String TAG = "SOEActivity";

    private EditText seoQuery;
    private XListView listView;
    private List<SoeInfo> listData; //数据列表
    private SOEInfoAdapter soeInfoAdapter;

    private ImageView returnButton; //返回键

    private SOEHandler soeHandler;

    /**
     * Starts at 1, grows by each page's item count and is reset to 1 on refresh. After a first
     * page of 20 items it is 21, so the next reply scrolls to item 21 before adding its rows.
     */
    private int itemdataLogo = 1;//选中条目
    private int pageSize = 20;//每一页的数量
    private int curPage = 1;//当前页数
    private int pageGet = 0;//服务器获取的第几页

    /**
     * Station and line filters start empty and are replaced by intent extras or query results,
     * which become null when the extra is absent.
     */
    private String stationId="";    //变电站ID
    private String lineId= "";        //线路ID
    private int soeType = 0;        //SOE类型
    /**
     * Time bounds stay 0 until a query returns a positive value; a later query returning 0 keeps
     * the previous bound rather than clearing it.
     */
    private long startTime;    //开始时间
    private long  endTime;      //结束时间

    private LinearLayout relative_title;

    private SwipeRefreshLayout swipe_container_new;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_soe);

        // After a process restore it launches the login screen as the root of a fresh task, yet
        // this method still finishes setting up and sends its request.
        if (savedInstanceState != null) {
            //从保存的状态恢复时返回登录页
            Intent i = new Intent(this, ELoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        Intent intent = getIntent();
        if(intent !=null) {
            // Only a type of 1 applies the caller's station and line; any other value keeps the
            // empty filters.
            if (intent.getIntExtra("type", 0) == 1) {
                stationId = intent.getStringExtra("stationId");
                lineId = intent.getStringExtra("lineId");
            }
        }

        swipe_container_new = (SwipeRefreshLayout)findViewById(R.id.swipe_container_new);
        swipe_container_new.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        listView = (XListView) findViewById(R.id.listview_soe);

        seoQuery = (EditText)findViewById(R.id.seoQuery);
        seoQuery.setOnClickListener(this);

        returnButton = (ImageView)findViewById(R.id.returnButton);
        returnButton.setOnClickListener(this);

        soeHandler = new SOEHandler(SOEActivity.this);

        listData = new ArrayList<>();
        soeInfoAdapter = new SOEInfoAdapter(SOEActivity.this, listData);
        listView.setAdapter(soeInfoAdapter);

        relative_title = (LinearLayout)findViewById(R.id.relative_title);
        // Top padding equals the status bar height and the row height is 50dp plus that height, so
        // the title content keeps 50dp below the bar.
        relative_title.setPadding(0, PublicFunction.getStateHeight(this), 0, 0);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                PublicFunction.dip2px(this, 50) + PublicFunction.getStateHeight(SOEActivity.this));
        relative_title.setLayoutParams(params);

        // The first request passes 0 for both time bounds; the swipe spinner set next stays on
        // until the handler receives 701 or 1000.
        NetWorkFunctionUtils.getSOEData(soeHandler, 701,SOEActivity.this,stationId,lineId,
                soeType,0,0,pageSize, curPage);
        swipe_container_new.setRefreshing(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops queued 701, 702 and 1000 messages so none run against a destroyed screen.
        if (soeHandler != null) {
            soeHandler.removeCallbacksAndMessages(null);
        }
    }

    private void analysisSoeMsg(String data) {
        Log.d(TAG,"analysisSoeMsg data:"+data);

        try {
            JSONObject jsonObject = new JSONObject(data);
            // Only resultCode 0 is parsed. JSON errors here are caught with no action, so a
            // malformed reply leaves the list unchanged and shows no toast.
            int resultCode = jsonObject.getInt("resultCode");
            if (resultCode == 0) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                soeDataAnalysis(dataObject);
            } else {
                PublicFunction.getToast(SOEActivity.this, "获取SOE信息失败");
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 数据解析
     */
    private void soeDataAnalysis(JSONObject jsj) {
        JSONArray array = null;
        JSONObject object;
        int size;
        // Every item must carry all six string keys. A missing key throws mid-loop, the items
        // already added stay in the list, and 702 is still sent below.
        try {
            //条目分析
            object = jsj.getJSONObject("page");
            pageGet = object.getInt("curPage");//获取第几页的数据

            array = jsj.getJSONArray("soeList");
            size = array.length();
            // Counted before the loop, so it grows by the full array length even if an item later
            // fails to parse.
            itemdataLogo = itemdataLogo + size;

            for (int i = 0; i < size; i++) {
                SoeInfo soeInfo = new SoeInfo();
                JSONObject json = array.getJSONObject(i);
                soeInfo.setDevChnName(json.getString("devChnName"));
                soeInfo.setFaultPhase(json.getString("faultPhase"));
                soeInfo.setFaultTime(json.getString("faultTime"));
                soeInfo.setDeviceCode(json.getString("deviceCode"));
                soeInfo.setSignal(json.getString("signal"));
                soeInfo.setType(json.getString("type"));

                listData.add(soeInfo);
            }

            // An empty page, including a load-more past the last page, only shows a toast; the
            // list keeps what it had.
            if (size == 0) {
                PublicFunction.getToast(SOEActivity.this, "抱歉，没找到您需要的数据");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent after the catch, so sorting and redraw happen even when parsing stopped early.
        soeHandler.sendEmptyMessage(702);//刷新UI
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.returnButton:                     //返回
                SOEActivity.this.finish();
                break;
            case R.id.seoQuery:                         //查询
                Intent intent = new Intent(SOEActivity.this, SOEQueryActivity.class);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent,1);
                break;
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1){
            // Only the presence of data decides; a null intent, as when the query screen closes
            // without a result, keeps the current list and filters.
            if(data != null) {
                // Clearing and posting 702 empties the visible list at once, before the new reply
                // arrives.
                listData.clear();
                soeHandler.sendEmptyMessage(702);//刷新UI

                stationId = data.getStringExtra("stationId");
                lineId = data.getStringExtra("lineId");
                soeType = data.getIntExtra("soeType",0);
                long starTime = data.getLongExtra("startTime", 0);
                if(starTime>0){
                    startTime = starTime;
                }
                long endTime = data.getLongExtra("endTime", 0);
                if(endTime>0){
                    this.endTime = endTime;
                }

                // A new query starts from page 1, and the swipe spinner is re-enabled because each
                // 701 reply disables it.
                curPage = 1;
                swipe_container_new.setEnabled(true);
                swipe_container_new.setRefreshing(true);
                NetWorkFunctionUtils.getSOEData(
                        soeHandler, 701,SOEActivity.this,stationId,lineId,soeType,startTime,this.endTime,pageSize, curPage);
            }
        }
    }

    static class SOEHandler extends Handler {
        private WeakReference<SOEActivity> activity;

        public SOEHandler(SOEActivity activity) {
            this.activity = new WeakReference<SOEActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the screen has closed has no views left to fill.
            SOEActivity activity = this.activity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Log.d(activity.TAG, "msg.what:"+msg.what+" "+msg.obj);
            switch (msg.what) {
                case 701://获取数据
                    // After any reply the swipe spinner is disabled, and the list's own pull
                    // header and footer take over refresh and load-more, with this activity as
                    // their listener.
                    activity.swipe_container_new.setRefreshing(false);
                    activity.swipe_container_new.setEnabled(false);
                    activity.listView.setPullLoadEnable(true);
                    activity.listView.setPullRefreshEnable(true);
                    activity.listView.setXListViewListener(activity);
                    // Runs before parsing, so it selects the position counted up to the previous
                    // page.
                    activity.listView.setSelection(activity.itemdataLogo);
                    // Header and footer are stopped before parsing and again after it, each time
                    // stamping the current time as the refresh time.
                    activity.closeXlistView();
                    activity.analysisSoeMsg((String) msg.obj);
                    activity.closeXlistView();
                    break;
                case 702:
                    activity.listSort();
                    activity.soeInfoAdapter.notifyDataSetChanged();
                    break;

                // A failure only stops the spinners and shows a toast; curPage and listData keep
                // their values.
                case 1000:                                          //所有请求数据错误信息
                    activity.swipe_container_new.setRefreshing(false);
                    PublicFunction.getToast(activity, "请求数据失败");
                    activity.closeXlistView();
                    Log.e(activity.TAG,"case 1000:"+(String)msg.obj);               //打印错误信息
                    break;
                default:break;
            }
        }
    }

    /**
     * 按时间倒序排序
     */
    private void listSort() {
        // Orders by faultTime parsed as a long, largest first. For times 150 and 200, compare(150,
        // 200) returns 1, so 200 comes first. A value that does not parse makes that pair compare
        // as equal, and the sort keeps equal items in their current order.
        Collections.sort(listData, new Comparator<SoeInfo>() {
            @Override
            public int compare(SoeInfo lhs, SoeInfo rhs) {
                try {
                    long dt1 = Long.parseLong(lhs.getFaultTime());
                    long dt2 = Long.parseLong(rhs.getFaultTime());
                    if (dt1 < dt2) {
                        return 1;
                    } else if (dt1 == dt2) {
                        return 0;
                    } else {
                        return -1;
                    }
                } catch (Exception e) {
                }
                return 0;
            }

        });
    }

    @Override
    public void onRefresh() {
        // Reset before the network check so the next reply selects position 1.
        itemdataLogo = 1;
        // Offline, only the header is closed and a toast shown; the list and curPage stay as they
        // were.
        if (!OverallSituationData.isNetworkConnected(this)) {//不成功，则不允许刷新操作
            closeXlistView();
            OverallSituationData.getToast(this, "网络连接异常,无法进行刷新操作");
        } else {
            //列表复原---》移至头部
            new Handler().postDelayed(new Runnable() {//使用Handler通知UI刷新列表
                public void run() {
                    listData.clear();
                    soeHandler.sendEmptyMessage(702);//刷新UI
                    curPage = 1;

                    NetWorkFunctionUtils.getSOEData(
                            soeHandler, 701,SOEActivity.this,stationId,lineId,soeType,startTime,endTime,pageSize, curPage);
                }
            }, 1000);
        }
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {//使用Handler通知UI刷新列表
            public void run() {
                // The pre-increment and the assignment of the same value raise curPage by exactly
                // one, for example from 1 to 2, before the reply arrives. A failed request does
                // not lower it again.
                curPage = ++curPage;
                NetWorkFunctionUtils.getSOEData(soeHandler, 701,
                        SOEActivity.this,stationId,lineId,soeType,startTime,endTime,pageSize, curPage);
            }
        }, 1000);
    }

    /**
     * 获取当前时间
     */
    private String getCurrentTime() {
        Date date = new Date();
        // Formats with the device's default time zone; the text is shown as the list's last
        // refresh time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 关闭xlist
     */
    private void closeXlistView() {
        // Stops both header and footer, since callers do not track which one started.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(getCurrentTime());
    }
}
