/*
 * A tabbed screen for one device, opened with a DeviceLoad passed under the intent key "device".
 * It shows map, real-time, load-list, load-curve and protection-value fragments in one container.
 * Tab clicks run through onClick, which hides every existing fragment and then adds or shows one.
 * Load data is fetched on a background DLNetWorkDataGetThread that reports to
 * DeviceMessageHandler. The handler parses the JSON reply into the static lists in DeviceUtil,
 * then posts a completion code that makes the fragments refresh. DeviceUtil.timeStr holds the
 * queried date and is shared by the request code, the date dialogs and the header text.
 */
package com.dalrivel.xhdlsm.device;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivel.model.DeviceLoad;
import com.dalrivel.util.DLNetWorkDataGetThread;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicData;
import com.dalrivel.util.Utils;
import com.dalrivel.views.MyDialog;
import com.dalrivel.views.PathTextView;
import com.dalrivel.widget.MyDatePickerDialog;
import com.dalrivel.xhdlsm.ELoginActivity;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.StationListActivity2;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for every tab row, the back button and the date-query button in
 * bindViews; the swipe-refresh interface is implemented but the spinner is driven from code, not
 * from the gesture.
 */
public class DeviceMessageActivity2 extends FragmentActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final int DLOADF_LC_SIGNIN = 4200;  //负荷曲线查询返回数据
    private static final int DLOADF_LC_SIGNIN_T = 4201;  //负荷曲线数据解析完成
    private static final int DLOADF_SIGNIN = 420;  //负荷数据查询返回数据
    private static final int DLOADF_SIGNIN_T = 421;  //负荷数据解析完成
    private static final int DLOADF_SIGNIN_F = 422;  //数据解析失败
    private static final int DLOADF_SIGNIN_TIME = 443;

    private static final int DLOADF_SIGNIN_RTT = 4210;

    /**
     * Read from the intent in onCreate before anything else uses it, because bindViews, the tab
     * handlers and the parsers all dereference it.
     */
    private DeviceLoad deviceNode = null;
    private String deviceID = "";
    private String lineName = "";
    private double longitudeStr = 0;
    private double latitudeStr = 0;
    private String poleName = "";
    private String devlogo = "";
    /**
     * Passed unchanged to the map fragment; this class never modifies it.
     */
    private String devWorkDes = "0000000";
    private int installType = 1;   //0:掉线，1：分闸，2：合闸
    /**
     * The last date picked in a date dialog, built as yyyy-MM-dd with a zero-padded month and day.
     */
    private String timeStr = "";

    private Context context;
    /**
     * strData and curDate are set once in onCreate to today's date, formatted with the yyyy-MM-dd
     * formatter below.
     */
    String strData;
    Date curDate;
    private ImageView returndeviceMainButton;
    private TextView deviceloaddata_query;
    private TextView tab_menu_deviceloadlist,tab_menu_devicemap;
    private ImageView tab_menu_protectionvalue_num;
    private TextView tab_menu_devicerealtime,tab_menu_deviceloadCurve;
    private TextView tab_menu_deviceloadlist_num,tab_menu_devicemap_num;
    private TextView tab_menu_protectionvalue;
    private TextView tab_menu_devicerealtime_num,tab_menu_deviceloadCurve_num;
    private TextView txt_topbar;
    private TextView txt_devdatadate,txt_devploeName;
    private LinearLayout relative_title;
    private LinearLayout ly_tab_menu_deviceloadlist,ly_tab_menu_devicemap;
    private LinearLayout ly_tab_menu_protectionvalue;
    private LinearLayout ly_tab_menu_devicerealtime,ly_tab_menu_deviceloadCurve;
    /**
     * Created in onCreate on the UI thread, so the default Handler constructor binds it to the
     * main looper, and messages from the network thread are handled where views may be touched.
     */
    DeviceMessageHandler deviceMessageHandler;
    private FragmentManager fManager;
    /**
     * The five fragment fields stay null until their tab is first opened; hideAllFragment skips
     * null ones.
     */
    private DeviceLoadCurveFragment fg4;
    private DeviceMapFragment fg1;
    private DeviceRealTimeDataFragment fg2;
    private DeviceLoadListFragment fg3;
    private DeviceIonvalueFragment fg5;
    Dialog m_pDialog;
    private String TAG = "DeviceMessageActivity2";
    private SwipeRefreshLayout swipe_container_new;
    SimpleDateFormat formatter ;
    private PathTextView path_view;      //自定义路径控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_message2);
        // When the activity is recreated from saved state, a login screen is started in a fresh
        // task with the old task cleared; the rest of onCreate still runs on this instance.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, ELoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        swipe_container_new = (SwipeRefreshLayout) findViewById(R.id.swipe_container_new);
        swipe_container_new.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        context = this;

        deviceMessageHandler = new DeviceMessageHandler(this);

        // Shared formatter for plain dates; bindViews and onClick declare local formatters that
        // include the time and shadow this one.
        formatter = new SimpleDateFormat("yyyy-MM-dd");

        curDate = new Date(System.currentTimeMillis());

        strData = formatter.format(curDate);

        // No null check follows, so callers must always supply the "device" extra.
        deviceNode =(DeviceLoad) getIntent().getSerializableExtra("device");

        //定义路径控件 ---开始---
        path_view = (PathTextView) findViewById(R.id.path_view);

        // A click on a breadcrumb item returns the item's id to the caller under "currentId" with
        // result code 1, then closes this screen.
        path_view.setOnItemClickListener(new PathTextView.OnItemClickListener() {
            @Override
            public void onClick(long currentId,int backCount) {
                Log.d(TAG, "onClick currentId:" + currentId + " backCount:" + backCount);
                Intent intent = new Intent();
                intent.putExtra("currentId", currentId);
                setResult(1, intent);
                finish();
            }
        });
        //定义路径控件----结束----

        DeviceUtil.deviceLoadList.clear();
        // Both coordinates being 0 is later treated as having no location, and the map tab is
        // hidden.
        longitudeStr = Double.valueOf( deviceNode.getLongitude());
        latitudeStr = Double.valueOf(deviceNode.getLatitude());
        poleName = deviceNode.getPloeName();
        // The logo is characters 1 to 3 of the pole name, for example "A123xyz" gives "123"; a
        // name shorter than 4 characters throws, is logged, and leaves devlogo as "".
        try {
            devlogo = poleName.substring(1,4);
        }
        catch(Exception ex) {
            Log.e(TAG, "onCreate Exception:" + ex.toString());
        }
        // The status is only trusted when the device's data time is within 30 * 60 * 1000 =
        // 1,800,000 before Utils.getcurrenttime() (30 minutes if both are milliseconds); older
        // data gives installType 0, otherwise 2 for the closed text and 1 for anything else.
        String switchStatus = deviceNode.getTextswitchStatus();
        long currMS = Utils.getcurrenttime();
        if (deviceNode.getDatatime() > (currMS - 30 * 60 * 1000)) {
            if (switchStatus.equalsIgnoreCase("合")) {
                installType = 2;
            } else {
                installType = 1;
            }
        }
        else {
            installType = 0;
        }

        // Must come after deviceNode is set, since it writes the pole name header, and before the
        // map-tab check below, which needs the view references.
        bindViews();

        if (longitudeStr == 0 && latitudeStr == 0) {
            ly_tab_menu_devicemap.setVisibility(View.GONE);
        }
        fManager=getSupportFragmentManager();
        // This opens the load list tab through onClick, which needs fManager and the views from
        // bindViews, so it must stay after both; its header shows the date set just before.
        DeviceUtil.timeStr = Utils.getDayTime1();
        ly_tab_menu_deviceloadlist.performClick();
        // Starts the first load query for today under DLOADF_SIGNIN; the reply fills DeviceUtil
        // and refreshes the load list opened just before.
        getLoadMsgData(DLOADF_SIGNIN, DeviceUtil.timeStr);

        // Builds the breadcrumb last, from the path map kept by StationListActivity2.
        mapPathInit();
    }

    /**
     * Finds every view and attaches this activity as click listener; onClick and the handler both
     * rely on these fields being non-null.
     */
    private void bindViews() {
        txt_topbar = (TextView) findViewById(R.id.txt_device_topbar);
        returndeviceMainButton=(ImageView) findViewById(R.id.returnButton);

        txt_devploeName = (TextView) findViewById(R.id.devPloeName);
        // A data time of 0 means no reading, so the header shows the current time as yyyy-MM-dd
        // HH:mm:ss instead of the device time.
        if (deviceNode.getDatatime() == 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
            Date curDate = new Date(System.currentTimeMillis());
            txt_devploeName.setText("    " + deviceNode.getPloeName() + "    " + formatter.format(curDate));
        }
        else {
            txt_devploeName.setText("    " + deviceNode.getPloeName() + "    " + Utils.DateLongformatString(deviceNode.getDatatime()));
        }
        ly_tab_menu_devicemap = (LinearLayout)findViewById(R.id.ly_tab_menu_devicegis);
        tab_menu_devicemap=(TextView)findViewById(R.id.tab_device_gis);
        tab_menu_devicemap_num = (TextView) findViewById(R.id.tab_device_num_gis);

        ly_tab_menu_devicerealtime = (LinearLayout)findViewById(R.id.ly_tab_menu_realtime);
        tab_menu_devicerealtime=(TextView)findViewById(R.id.tab_device_realtime);
        tab_menu_devicerealtime_num = (TextView) findViewById(R.id.tab_device_unm_realtime);

        ly_tab_menu_deviceloadlist = (LinearLayout)findViewById(R.id.ly_tab_menu_loadlist);
        tab_menu_deviceloadlist=(TextView)findViewById(R.id.tab_device_datatable);
        tab_menu_deviceloadlist_num=(TextView)findViewById(R.id.tab_device_num_datatable);

        ly_tab_menu_deviceloadCurve = (LinearLayout)findViewById(R.id.ly_tab_menu_loadCurve);
        tab_menu_deviceloadCurve=(TextView)findViewById(R.id.tab_device_datacurve);
        tab_menu_deviceloadCurve_num=(TextView)findViewById(R.id.tab_device_num_datacurve);

        ly_tab_menu_protectionvalue = (LinearLayout) findViewById(R.id.ly_tab_menu_protectionvalue);
        tab_menu_protectionvalue = (TextView) findViewById(R.id.tab_device_protectionvalue);
        tab_menu_protectionvalue_num = (ImageView) findViewById(R.id.tab_device_num_protectionvalue);

        this.deviceloaddata_query = (TextView) findViewById(R.id.deviceDataQuery_Button);

        // The map row gets a listener even when it is hidden later for missing coordinates.
        ly_tab_menu_devicemap.setOnClickListener(this);
        ly_tab_menu_devicerealtime.setOnClickListener(this);
        ly_tab_menu_deviceloadlist.setOnClickListener(this);
        ly_tab_menu_deviceloadCurve.setOnClickListener(this);
        ly_tab_menu_protectionvalue.setOnClickListener(this);
        returndeviceMainButton.setOnClickListener(this);
        deviceloaddata_query.setOnClickListener(this);
    }

    /**
     * Left empty; refresh state is set by getLoadMsgData and cleared by the handler.
     */
    public void onRefresh() {
    }

    @Override
    public void onClick(View v) {
        // A transaction is opened and every existing fragment is hidden before the switch; the
        // back and query buttons never commit it, so for them the visible fragment stays as it
        // was.
        FragmentTransaction transaction = fManager.beginTransaction();
        hideAllFragment(transaction);
        switch (v.getId()) {
            // A new map fragment is added on each visit rather than reusing fg1, and swipe refresh
            // is turned off for this tab.
            case R.id.ly_tab_menu_devicegis:
                swipe_container_new.setRefreshing(false);
                swipe_container_new.setEnabled(false);
                fg1 =new DeviceMapFragment();
                fg1.setActivity(this);
                fg1.setData(longitudeStr, latitudeStr, devWorkDes, installType, poleName);

                transaction.add(R.id.ly_content_device,fg1,"MyFragment");
                transaction.commit();
                setSelected();
                tab_menu_devicemap.setSelected(true);
                tab_menu_devicemap_num.setVisibility(View.INVISIBLE);
                deviceloaddata_query.setVisibility(View.INVISIBLE);
                txt_topbar.setText(R.string.tab_device_map);

                break;
            // Clears the cached first record and re-queries today's load; when DLOADF_SIGNIN_T
            // arrives the header is set from the new first record and fg2 is resumed. This branch
            // leaves tab selection, the top bar title and the query button untouched.
            case R.id.ly_tab_menu_realtime:
                swipe_container_new.setRefreshing(false);
                swipe_container_new.setEnabled(false);
                DeviceUtil.devicereadtimeLoad = null;
                DeviceUtil.timeStr = Utils.getDayTime1();
                getLoadMsgData(DLOADF_SIGNIN, DeviceUtil.timeStr);
                fg2 = new DeviceRealTimeDataFragment(context, devlogo);
                transaction.add(R.id.ly_content_device,fg2,"DeviceRealTimeDataFragment");
                transaction.commit();
                break;
            // The only tab that enables swipe refresh; the header shows the queried date from
            // DeviceUtil.timeStr and a new list fragment is added each time.
            case R.id.ly_tab_menu_loadlist:
                swipe_container_new.setEnabled(true);
                txt_devploeName.setText("    " + deviceNode.getPloeName() + "    " + DeviceUtil.timeStr);
                fg3=new DeviceLoadListFragment();
                fg3.setLogo(devlogo);
                transaction.add(R.id.ly_content_device,fg3,"DeviceLoadListFragment");
                transaction.commit();
                setSelected();
                tab_menu_deviceloadlist.setSelected(true);
                tab_menu_deviceloadlist_num.setVisibility(View.INVISIBLE);
                deviceloaddata_query.setVisibility(View.VISIBLE);
                txt_topbar.setText(R.string.tab_device_loadlist);
                break;
            // Opens a new curve fragment with the same date header as the list tab, with swipe
            // refresh disabled.
            case R.id.ly_tab_menu_loadCurve:
                swipe_container_new.setRefreshing(false);
                swipe_container_new.setEnabled(false);
                txt_devploeName.setText("    " + deviceNode.getPloeName() + "    " + DeviceUtil.timeStr);
                fg4 = new DeviceLoadCurveFragment();
                transaction.add(R.id.ly_content_device, fg4, "DeviceLoadCurveFragment");

                transaction.commit();
                setSelected();
                tab_menu_deviceloadCurve.setSelected(true);
                tab_menu_deviceloadCurve_num.setVisibility(View.INVISIBLE);
                deviceloaddata_query.setVisibility(View.VISIBLE);
                txt_topbar.setText(R.string.tab_device_loadCurve);
                break;
            // The header shows the time of the first parsed record when one exists, else the
            // current time.
            case R.id.ly_tab_menu_protectionvalue:
                swipe_container_new.setRefreshing(false);
                swipe_container_new.setEnabled(false);
                if (DeviceUtil.devicereadtimeLoad != null) {
                    txt_devploeName.setText("    " + deviceNode.getPloeName() + "    " + Utils.DateLongformatString(DeviceUtil.devicereadtimeLoad.getDatatime()));
                }
                else {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
                    Date curDate = new Date(System.currentTimeMillis());
                    txt_devploeName.setText("    " + deviceNode.getPloeName() + "    " + formatter.format(curDate));
                }

                // Unlike the other tabs, this fragment is created once from deviceNode and later
                // only shown again, so its state survives tab switches.
                if (fg5 == null) {
                    fg5 = new DeviceIonvalueFragment(deviceNode);
                    transaction.add(R.id.ly_content_device,fg5,"MyFragment");
                }
                else {
                    transaction.show(fg5);
                }
                transaction.commit();
                setSelected();
                tab_menu_protectionvalue.setSelected(true);
                tab_menu_protectionvalue_num.setVisibility(View.INVISIBLE);
                deviceloaddata_query.setVisibility(View.INVISIBLE);
                txt_topbar.setText(R.string.tab_device_protectionvalue);
                break;
            // Closes the screen without setting a result, unlike the breadcrumb click.
            case R.id.returnButton:
                finish();
                break;
            // Opens the date picker whose chosen date drives a new load-curve query.
            case R.id.deviceDataQuery_Button:
                dateDialog();
                break;
        }
    }

    /**
     * Adds breadcrumb levels in strict order root, project, station, line, device; a level is
     * added only when every level above it is present, so a missing key cuts off everything below
     * it.
     */
    private void mapPathInit() {
        Map<String,String> mapPath = StationListActivity2.getMapPath();
        // If the root key is absent nothing is drawn and the path view stays empty.
        if (mapPath.containsKey(PublicData.KEY_ROOT)) {
            path_view.initRoot(mapPath.get(PublicData.KEY_ROOT));
            if (mapPath.containsKey(PublicData.KEY_PROJECT)) {
                path_view.append(1, mapPath.get(PublicData.KEY_PROJECT));
                if (mapPath.containsKey(PublicData.KEY_STATION)) {
                    path_view.append(11, mapPath.get(PublicData.KEY_STATION));
                    if (mapPath.containsKey(PublicData.KEY_LINE)) {
                        path_view.append(21, mapPath.get(PublicData.KEY_LINE));
                        if (mapPath.containsKey(PublicData.KEY_DEVICE)) {
                            path_view.append(31, mapPath.get(PublicData.KEY_DEVICE));
                        }
                    }
                }
            }
        }
    }

    /**
     * Hiding is added to the caller's transaction and takes effect only when that transaction is
     * committed.
     */
    private void hideAllFragment(FragmentTransaction fragmentTransaction){
        if(fg1!=null)fragmentTransaction.hide(fg1);
        if(fg2!=null)fragmentTransaction.hide(fg2);
        if(fg3!=null)fragmentTransaction.hide(fg3);
        if(fg4!=null)fragmentTransaction.hide(fg4);
        if(fg5!=null)fragmentTransaction.hide(fg5);
    }
    private void setSelected(){
        // The map tab is deselected unless both coordinates are 0, when it is hidden.
        if( longitudeStr != 0 || latitudeStr != 0) {
            tab_menu_devicemap.setSelected(false);
        }
        tab_menu_devicerealtime.setSelected(false);
        tab_menu_deviceloadlist.setSelected(false);
        tab_menu_deviceloadCurve.setSelected(false);
        tab_menu_protectionvalue.setSelected(false);
    }

    /**
     * Receives network replies and parse results on the main thread and routes them by msg.what to
     * the parsers or to fragment refreshes.
     */
    static class DeviceMessageHandler extends Handler {
        private DeviceMessageActivity2 activity;
        public DeviceMessageHandler(DeviceMessageActivity2 activity){
            // The activity reference is read out of the WeakReference at once and held strongly in
            // this field.
            this.activity=new WeakReference<DeviceMessageActivity2>(activity).get();
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // A reply to the load query; msg.obj is the raw response text, and the spinner is
                // stopped before parsing.
                case DLOADF_SIGNIN:
                    activity.swipe_container_new.setRefreshing(false);
                    activity.swipe_container_new.setEnabled(false);
                    String respData = msg.obj.toString();
                    activity.DeviceLoadDataAnalysis(respData);
                    break;
                // A reply to a date-dialog query, parsed by the load-curve parser.
                case DLOADF_LC_SIGNIN:
                    activity.swipe_container_new.setRefreshing(false);
                    activity.swipe_container_new.setEnabled(false);
                    respData = msg.obj.toString();
                    activity.DeviceLoadLCDataAnalysis(respData);
                    break;
                // Curve data is parsed: the list is resumed, and the curve is redrawn directly
                // when it is the user-visible fragment, otherwise resumed.
                case DLOADF_LC_SIGNIN_T :
                    if (activity.fg3 != null) {
                        activity.fg3.onResume();
                    }
                    if (activity.fg4 != null) {
                        if (activity.fg4.getUserVisibleHint()) {
                            Log.v("tag3","onStart1 ");
                            activity.fg4.updateView();
                        }
                        else {
                            Log.v("tag3","onStart2 ");
                            activity.fg4.onResume();
                        }
                    }
                    break;
                // Load data is parsed: the real-time, list and curve fragments are resumed if they
                // exist, so each rereads DeviceUtil.
                case DLOADF_SIGNIN_T :
                    activity.swipe_container_new.setRefreshing(false);
                    activity.swipe_container_new.setEnabled(false);
                    if (activity.fg2 != null) {
                        // Updates the header only when parsing produced at least one record; an
                        // empty day keeps the previous text.
                        if (DeviceUtil.devicereadtimeLoad != null) {
                            activity.txt_devploeName.setText("    " + activity.deviceNode.getPloeName() + "    " + Utils.DateLongformatString(DeviceUtil.devicereadtimeLoad.getDatatime()));
                        }
                        activity.fg2.onResume();
                    }
                    if (activity.fg3 != null) {
                        activity.fg3.onResume();
                    }
                    if (activity.fg4 != null) {
                        activity.fg4.onResume();
                    }
                    break;
                // Only stops and disables swipe refresh.
                case 1000:
                    activity.swipe_container_new.setRefreshing(false);
                    activity.swipe_container_new.setEnabled(false);
                    break;
                // Parse failures post this code, and it changes nothing on screen.
                case DLOADF_SIGNIN_F:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A date listener like dateDialog, except its calendar is taken once when the listener is
     * built and it does not set the spinner itself before querying.
     */
    class StartDateOnClickListener implements View.OnClickListener {
        Calendar calendar =Calendar.getInstance();
        public  void onClick(View v){
            new MyDatePickerDialog((FragmentActivity) context, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                    Log.v("tag2", "StartDateOnClick");
                    String strMonth;
                    String strDay;
                    String strYear = String.valueOf(year);
                    // DatePicker months are zero-based, so index 8 becomes "09" and index 9
                    // becomes "10".
                    if(monthOfYear <9)
                    {
                        strMonth = "0" + String.valueOf(monthOfYear+1);
                    }
                    else
                    {
                        strMonth = String.valueOf(monthOfYear+1);
                    }
                    // Days are padded to two digits, so 7 becomes "07"; with month index 8 the
                    // result is the year followed by "-09-07".
                    if(dayOfMonth<10)
                    {
                        strDay = "0" + String.valueOf(dayOfMonth);
                    }
                    else
                    {
                        strDay = String.valueOf(dayOfMonth);
                    }
                    timeStr = strYear + "-" + strMonth + "-" + strDay;

                    long checkSt = Utils.getcurrenttime(timeStr);
                    long currTime = Utils.getcurrenttime();

                    // The date is accepted only if its Utils.getcurrenttime value is below the
                    // current value plus 86400; otherwise a toast is shown and nothing is queried.
                    if (checkSt < currTime + 86400) {
                        txt_devploeName.setText("    " + deviceNode.getPloeName() + "    " + timeStr);
                        getLoadMsgData(DLOADF_LC_SIGNIN, timeStr);
                    }
                    else  {
                        OverallSituationData.getToast(DeviceMessageActivity2.this, "查询时间不能晚于今天，请重新选择日期");
                        return;
                    }
                }
            },calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
        }
    }

    /**
     * Shows a date picker set to today; a valid choice updates the header and queries that day
     * under DLOADF_LC_SIGNIN, so the reply goes through the curve parser.
     */
    private  void dateDialog() {

        Calendar calendar =Calendar.getInstance();
        new MyDatePickerDialog((FragmentActivity) context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                Log.v("tag2", "StartDateOnClick");
                String strMonth;
                String strDay;
                String strYear = String.valueOf(year);
                if(monthOfYear <9)
                {
                    strMonth = "0" + String.valueOf(monthOfYear+1);
                }
                else
                {
                    strMonth = String.valueOf(monthOfYear+1);
                }
                if(dayOfMonth<10)
                {
                    strDay = "0" + String.valueOf(dayOfMonth);
                }
                else
                {
                    strDay = String.valueOf(dayOfMonth);
                }
                timeStr = strYear + "-" + strMonth + "-" + strDay;

                long checkSt = Utils.getcurrenttime(timeStr);
                long currTime = Utils.getcurrenttime();

                if (checkSt < currTime + 86400) {
                    txt_devploeName.setText("    " + deviceNode.getPloeName() + "    " + timeStr);
                    // Turns the spinner on before the query; getLoadMsgData does so again only
                    // when the network is connected.
                    swipe_container_new.setRefreshing(true);
                    getLoadMsgData(DLOADF_LC_SIGNIN, timeStr);
                }
                else  {
                    OverallSituationData.getToast(DeviceMessageActivity2.this, "查询时间不能晚于今天，请重新选择日期");
                    return;
                }
            }
        },calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
    }


    /**
     * Sends one query for the device and the given yyyy-MM-dd date on a new thread; sfunc is
     * handed to the thread with this activity's handler, and the handler expects replies under
     * DLOADF_SIGNIN or DLOADF_LC_SIGNIN.
     */
    private void getLoadMsgData(int sfunc,String timestamp) {

        // Stored before the network check, so the header date used by the list and curve tabs
        // changes even when no request is sent.
        DeviceUtil.timeStr = timestamp;
        JSONObject getIssuesObj = OverallSituationData.requestDataObjNew();

        // 检查当前网络是否连接
        if (!OverallSituationData.isNetworkConnected(context)) {
            // With no connection only a toast is shown; the spinner is not started and no reply
            // message will come.
            OverallSituationData.getToast(this, "请检查当前网络状态");
        }
        else {
            swipe_container_new.setRefreshing(true);
            try {

                // The request carries the device ID under deviceCode and the date under queryDate;
                // both sfunc codes use the same endpoint path.
                getIssuesObj.put("deviceCode", deviceNode.getID());
                getIssuesObj.put("queryDate", timestamp);

                Log.d(TAG, "getLoadMsgData getIssuesObj:" + getIssuesObj.toString());

                Thread thread = new Thread(new DLNetWorkDataGetThread(deviceMessageHandler, "/xhdlE/api/getDeviceLoadCurve", getIssuesObj, sfunc));
                thread.start();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Parses a load-query reply into DeviceUtil.deviceLoadList, refreshes the list fragment, then
     * posts DLOADF_SIGNIN_T on success or DLOADF_SIGNIN_F on a JSON error.
     */
    private void DeviceLoadDataAnalysis(String respMsg) {
        Log.d(TAG, "DeviceLoadDataAnalysis respMsg:" + respMsg);
        DeviceLoad devLoad = null;
        JSONArray jsonArray = null;
        Message msg = new Message();
        try {
            JSONObject jsonObj = new JSONObject(respMsg);
            int resultCode = jsonObj.getInt("resultCode");
            // For a non-zero resultCode the previous lists are kept and the success code is still
            // posted.
            if (resultCode == 0) {
                jsonArray = jsonObj.getJSONArray("data");
                // Shared results are cleared before refilling, so a reply with an empty array
                // leaves both the list and the cached first record empty.
                DeviceUtil.deviceLoadList.clear();
                DeviceUtil.devicereadtimeLoad = null;
                if (jsonArray.length() == 0) {
                    OverallSituationData.getToast((Activity) context, "当日无负荷数据");
                } else {
                    // The index runs from 1 so that each record's ID string is its 1-based
                    // position; element index - 1 is read.
                    for (int index = 1; index <= jsonArray.length(); index++) {
                        JSONObject resultJoj = (JSONObject) jsonArray.get(index - 1);
                        String deviceID = String.valueOf(index);
                        long deviceTimestamp = resultJoj.getLong("deviceTimestamp");
                        String currentA = resultJoj.getString("currentA");
                        String currentB = resultJoj.getString("currentB");
                        String currentC = resultJoj.getString("currentC");
                        String voltageA = "";
                        // A missing voltage field stays "", while "*" is kept as is.
                        if (resultJoj.has("voltageA")) {
                            voltageA = resultJoj.getString("voltageA");
                            // A numeric voltage is divided by 1000 and rounded to two decimals,
                            // for example "10537" becomes 10.537, then 1053.7, which rounds to
                            // 1054, then 10.54.
                            if (!voltageA.equals("*")) {
                                float fValue = Float.valueOf(voltageA).floatValue() / 1000;
                                voltageA = String.valueOf((Math.round(fValue * 100)) / 100f);
                            }
                        }
                        String voltageB = "";
                        if (resultJoj.has("voltageB")) {
                            voltageB = resultJoj.getString("voltageB");
                            if (!voltageB.equals("*")) {
                                float fValue = Float.valueOf(voltageB).floatValue() / 1000;
                                voltageB = String.valueOf((Math.round(fValue * 100)) / 100f);
                            }
                        }
                        String voltageC = "";
                        if (resultJoj.has("voltageC")) {
                            voltageC = resultJoj.getString("voltageC");
                            if (!voltageC.equals("*")) {
                                float fValue = Float.valueOf(voltageC).floatValue() / 1000;
                                voltageC = String.valueOf((Math.round(fValue * 100)) / 100f);
                            }
                        }
                        String temperature = resultJoj.getString("temperature");
                        String batteryVoltage = resultJoj.getString("batteryVoltage");
                        String signalStrength = resultJoj.getString("signalStrength");
                        String switchStatus = resultJoj.getString("switchStatus");

                        devLoad = new DeviceLoad(deviceID, deviceTimestamp, currentA, currentB, currentC, voltageA, voltageB, voltageC, temperature, batteryVoltage, signalStrength, switchStatus);

                        Log.d(TAG, "DeviceLoadDataAnalysis deviceLoadList.add devLoad:" + devLoad.toString());
                        DeviceUtil.deviceLoadList.add(devLoad);
                        // The first array element is cached as the record whose time the header
                        // and real-time tab show.
                        if (index == 1) {
                            DeviceUtil.devicereadtimeLoad = devLoad;
                        }
                    }
                }
            }
            // Set even when resultCode is non-zero, so the fragments are still refreshed with
            // whatever DeviceUtil holds.
            msg.what = DLOADF_SIGNIN_T;
            msg.obj = "";
        } catch (JSONException e) {
            msg.what = DLOADF_SIGNIN_F; //数据解析失败
            msg.obj = "";
        }

        // Refreshed here before the completion message; the handler resumes it again when
        // DLOADF_SIGNIN_T is processed.
        if (this.fg3 != null) {
            this.fg3.refreshList();
        }

        // Posted to the handler rather than acted on directly, so the fragment updates run as a
        // later message on the main thread.
        deviceMessageHandler.sendMessage(msg);
    }

    /**
     * Same parsing as DeviceLoadDataAnalysis, but it posts DLOADF_LC_SIGNIN_T on success and
     * leaves the list refresh to the handler.
     */
    private void DeviceLoadLCDataAnalysis(String respMsg) {
        Log.d(TAG, "DeviceLoadLCDataAnalysis respMsg:" + respMsg);
        DeviceLoad devLoad = null;
        JSONArray jsonArray = null;
        Message msg = new Message();
        try {
            JSONObject jsonObj = new JSONObject(respMsg);
            int resultCode = jsonObj.getInt("resultCode");
            Log.d(TAG, "");
            // A non-zero resultCode keeps the previous data, and the success code is still sent.
            if (resultCode == 0) {
                jsonArray = jsonObj.getJSONArray("data");
                DeviceUtil.devicereadtimeLoad = null;
                DeviceUtil.deviceLoadList.clear();
                if (jsonArray.length() == 0) {
                    OverallSituationData.getToast((Activity) context, "当日无负荷数据");
                } else {
                    for (int index = 1; index <= jsonArray.length(); index++) {
                        JSONObject resultJoj = (JSONObject) jsonArray.get(index - 1);
                        String deviceID = String.valueOf(index);
                        long deviceTimestamp = resultJoj.getLong("deviceTimestamp");
                        String currentA = resultJoj.getString("currentA");
                        String currentB = resultJoj.getString("currentB");
                        String currentC = resultJoj.getString("currentC");

                        // Here a missing voltage becomes "*" instead of "", so absent and "*"
                        // values look the same to the fragments.
                        String voltageA = "*";
                        if (resultJoj.has("voltageA")) {
                            voltageA = resultJoj.getString("voltageA");
                        }

                        // The conversion runs after the presence check, so only numeric strings
                        // reach Float.valueOf; "*" is left unchanged.
                        if (!voltageA.equals("*")) {
                            float fValue = Float.valueOf(voltageA).floatValue() / 1000;
                            voltageA = String.valueOf((Math.round(fValue * 100)) / 100f);
                        }

                        String voltageB = "*";
                        if (resultJoj.has("voltageB")) {
                            voltageB = resultJoj.getString("voltageB");
                        }

                        if (!voltageB.equals("*")) {
                            float fValue = Float.valueOf(voltageB).floatValue() / 1000;
                            voltageB = String.valueOf((Math.round(fValue * 100)) / 100f);
                        }

                        String voltageC = "*";
                        if (resultJoj.has("voltageC")) {
                            voltageC = resultJoj.getString("voltageC");
                        }

                        if (!voltageC.equals("*")) {
                            float fValue = Float.valueOf(voltageC).floatValue() / 1000;
                            voltageC = String.valueOf((Math.round(fValue * 100)) / 100f);
                        }

                        String temperature = resultJoj.getString("temperature");
                        String batteryVoltage = resultJoj.getString("batteryVoltage");
                        String signalStrength = resultJoj.getString("signalStrength");
                        String switchStatus = resultJoj.getString("switchStatus");

                        devLoad = new DeviceLoad(deviceID, deviceTimestamp, currentA, currentB, currentC, voltageA, voltageB, voltageC, temperature, batteryVoltage, signalStrength, switchStatus);
                        Log.d(TAG, "DeviceLoadLCDataAnalysis 1 deviceLoadList.add devLoad:" + devLoad.toString());
                        DeviceUtil.deviceLoadList.add(devLoad);
                        if (index == 1) {
                            DeviceUtil.devicereadtimeLoad = devLoad;
                        }
                    }
                }
            }
            // The handler answers this code by redrawing the curve if it is visible, otherwise
            // resuming it, and by resuming the list.
            msg.what = DLOADF_LC_SIGNIN_T;
            msg.obj = "";
        } catch (JSONException e) {
            msg.what = DLOADF_SIGNIN_F; //数据解析失败
            msg.obj = "";
        }

        deviceMessageHandler.sendMessage(msg);
    }

    /**
     * Builds and shows a wait dialog with the given message and keeps it in m_pDialog.
     */
    public void progressDialog( String str){
        MyDialog.Builder builder=new MyDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(str);
        // The dialog can be dismissed with the back key or a touch outside it.
        m_pDialog =builder.createWait();
        m_pDialog.setCancelable(true);
        m_pDialog.setCanceledOnTouchOutside(true);
        m_pDialog.show();
    }
}
