/*
 * Shows an electricity-usage screen for one device: the user picks a day or month range, the query
 * button checks that range and sends it to a server on a background thread, and the reply comes
 * back through a Handler. The Handler reads the voltage-test flags into two labels and passes the
 * switch list to setData, which fills a grouped bar chart of forward and backward energy and two
 * total labels. The query mode in querylogo is shared state: the segment control sets it, and the
 * query checks, the date pickers and the chart's date labels all read it. onStart draws the
 * default last-week range at once when OverallSituationData.DGStation is set.
 */
package com.dalrivel.xhdlsm.plus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.dalrivel.util.DLNetWorkDataGetThread;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.Utils;
import com.dalrivel.views.SegmentView;
import com.dalrivel.xhdlsm.ELoginActivity;
import com.dalrivel.xhdlsm.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：电量查询
 *
 */
public class ContactswitchActivity extends Activity implements View.OnClickListener {
    private TextView titleView;
    private String titleText = "电量查询";
    private ImageView returnButton;
    private LinearLayout relative_title;
    private SegmentView mSegmentView;
    private TextView incominglineside_dyTV;
    private TextView outletside_dyTV;
    private EditText startDate;
    private EditText endData;
    private Button electricityQuery;
    private TextView positiveTotalEnergyText;
    private TextView reverseveTotalEnergyText;
    private BarChart mBarChart;
    /**
     * Maps each bar group's x index to its date label; setData clears and refills it, and the
     * x-axis formatter reads it, so a missing index gives a null label.
     */
    private Map<Integer, String> day_NameMap = new HashMap<>();
    int startmYear;
    int startmMonth;
    int startmDay;

    int endmYear;
    int endmMonth;
    int endmDay;

    /**
     * Copied from the two date fields just before a request; getDGElectricityRequest sends these
     * values, not the live field text.
     */
    String startDateStr = "";
    String endDateStr = "";

    /**
     * Start and end of the range in epoch milliseconds, set by the query check. If parsing fails
     * they keep their earlier values, which start at 0.
     */
    long time1 = 0;
    long time2 = 0;

    int querylogo = 0;//查询方式 0-按日，1-按月

    /**
     * Runs on the looper of the thread that builds the activity. Message code 312 is the code
     * passed to DLNetWorkDataGetThread, so it carries that thread's reply. The reply must have a
     * "data" object holding "switchList" and "testStatus"; any missing key ends in the catch and
     * shows a toast. Code 1000 only shows a toast.
     */
    Handler CSElectricityHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 312://电量统计数据返回结果处理
                    String replyStr = msg.obj.toString();
                    try {
                        JSONObject dataJSON = (new JSONObject(replyStr)).getJSONObject("data");
                        JSONArray dgEC = dataJSON.getJSONArray("switchList");
                        JSONObject testJSON = dataJSON.getJSONObject("testStatus");
                        // The voltage labels are set before the chart. If setData throws, the
                        // labels already show the new state.
                        setside_dy(testJSON);
                        setData(mBarChart, dgEC);

                    } catch (JSONException e) {
                        loginToast("请求设备数据时发生异常,请切换刷新");
                    }
                    break;
                case 1000:
                    loginToast("请求设备数据时发生异常,请稍后再试");
                    break;
            }
        }
    };


    private String TAG = "ContactswitchActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactswitch);
        // A non-null bundle means the activity is being recreated by the system. The login screen
        // is started in a new, cleared task, but initView still runs below.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, ELoginActivity.class); //进入登录界面
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }

    /**
     * 初始化组建资源
     */
    private void initView() {
        // 名称根据点击项设备更改
        titleView = (TextView) findViewById(R.id.txt_device_topbar);
        titleView.setText(OverallSituationData.dgDevicePlce);
        returnButton = (ImageView) findViewById(R.id.returndeviceMainbutton);
        returnButton.setOnClickListener(this);
        mSegmentView = (SegmentView) findViewById(R.id.segmentview_SC);
        // Choosing a segment only sets the mode and refills the two date fields with that mode's
        // default range; nothing is sent until the query button is pressed.
        mSegmentView.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {
            @Override
            public void onSegmentViewClick(View v, int position) {
                switch (position) {
                    case 0:
                        querylogo = 0;
                        // 按照日
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // Day mode defaults to the range from getOldDate(-7) to getOldDate(-1),
                        // the same range onStart uses.
                        String endTime = Utils.getOldDate(-1);
                        String startTime = Utils.getOldDate(-7);
                        startDate.setText(startTime);
                        endData.setText(endTime);

                        break;
                    case 1:
                        querylogo = 1;
                        //按照月
                        String startTime1 = Utils.getOldMonth(6);
                        startDate.setText(startTime1);
                        String endTime1 = Utils.getOldMonth(1);
                        endData.setText(endTime1);
                        break;

                }
            }
        });

        incominglineside_dyTV = (TextView) findViewById(R.id.incominglineside_dy);
        outletside_dyTV = (TextView) findViewById(R.id.outletside_dy);
        startDate = (EditText) findViewById(R.id.datestart_SC);
        endData = (EditText) findViewById(R.id.dateend_SC);
        electricityQuery = (Button) findViewById(R.id.ElectricityQuery_SC);
        // The query button has its own listener; only the return icon goes through the activity's
        // onClick.
        QueryOnClickListener mQueryOnClickListener = new QueryOnClickListener();
        electricityQuery.setOnClickListener(mQueryOnClickListener);
        positiveTotalEnergyText = (TextView) findViewById(R.id.PositiveTotalEnergy_SC);
        reverseveTotalEnergyText = (TextView) findViewById(R.id.ReverseveTotalEnergy_SC);
        mBarChart = (BarChart) findViewById(R.id.bar_chart_SC);
        mBarChart.setNoDataText("请选择查询条件获取电量统计数据");
        StartDateOnClickListener startDateOnClickListener = new StartDateOnClickListener();
        startDate.setOnClickListener(startDateOnClickListener);
        EndDateOnClickListener endDateOnClickListener = new EndDateOnClickListener();
        endData.setOnClickListener(endDateOnClickListener);
    }

    @Override
    public void onDestroy() {
        // 如果Activity在运行的时候结束了。需要静止所有的正在进行的操作
        super.onDestroy();
        // Removes replies still queued for the Handler so none is handled after the activity is
        // destroyed.
        if (CSElectricityHandler != null) {
            CSElectricityHandler.removeCallbacksAndMessages(null);//所有的回调消息和发送的消息将被移除
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        // 设置显示图形
        initDGECBarChart(mBarChart);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String endTime = Utils.getOldDate(-1);
        String startTime = Utils.getOldDate(-7);
        startDate.setText(startTime);
        endData.setText(endTime);
        // The first request is sent only when DGStation is set; otherwise the chart keeps its
        // no-data text until a query is made.
        if (OverallSituationData.DGStation) {
            startDateStr = startTime;
            endDateStr = endTime;
            getDGElectricityRequest();//初始获取默认日期范围的数据
        }
        super.onStart();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.returndeviceMainbutton:
                finish();
                break;
        }
    }


    /**
     * Sets the chart's fixed look once, with no data. The x-axis draws centred labels at a step of
     * 1, and the formatter turns each label position back into an index of day_NameMap. With
     * groups one unit wide starting at 0, the label for group i sits at i + 0.5, and the cast to
     * int gives i. The left y axis starts at 0 and the right one is hidden.
     */
    private void initDGECBarChart(BarChart chart) {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.getDescription().setEnabled(false);

        chart.setMaxVisibleValueCount(60);

        chart.setPinchZoom(false);

        chart.setDrawGridBackground(false);
        XAxis xAxis = chart.getXAxis();//设置横坐标参数
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);//不绘制格网线
        xAxis.setDrawLabels(true);
        xAxis.setGranularity(1f);//指定轴间隔的最小间隔
        xAxis.setLabelCount(7, false);
        xAxis.setCenterAxisLabels(true);//设置X轴下的文字居中
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return day_NameMap.get((int) value);
            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        //不显示右侧Y轴
        chart.getAxisRight().setEnabled(false);
        leftAxis.setLabelCount(6, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(5f);
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);

    }

    /**
     * Applies one colour, value text style and two-decimal value labels to a data set. setData
     * styles its own sets instead of calling this.
     */
    private void updateBarDataSet(BarDataSet pBarDataSet) {
        pBarDataSet.setColor(getResources().getColor(R.color.home_faultPei1));
        pBarDataSet.setFormLineWidth(1f);
        pBarDataSet.setFormSize(15.f);
        pBarDataSet.setDrawValues(true);
        pBarDataSet.setValueTextSize(10f);
        pBarDataSet.setValueTextColor(getResources().getColor(R.color.bg_black));
        pBarDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + new DecimalFormat("0.00").format(value);
            }
        });

    }

    //请求电量统计数据
    private void getDGElectricityRequest() {
        // 直接用通信方法获取网络数据
        JSONObject requestDataObj = OverallSituationData.requestDataObj();
        try {
            requestDataObj.put("deviceCode", OverallSituationData.deviceID);//设备devcode
            requestDataObj.put("startDate", startDateStr);
            requestDataObj.put("endDate", endDateStr);
            requestDataObj.put("timeType", querylogo);
        } catch (JSONException e) {
            loginToast("请求设备数据时发生异常，请切换刷新");
        }
        new Thread(new DLNetWorkDataGetThread(CSElectricityHandler, "/dg/api/getDeviceElemeterData", requestDataObj, 312))
                .start();
    }


    /**
     * Reads the two test flags from the reply. A value of exactly 1 means voltage is present and
     * anything else means none. If a key is missing, the catch keeps the default 0, so that side
     * shows no voltage. A failure on the first key also skips reading the second.
     */
    private void setside_dy(JSONObject testJSon) {

        String incominglineside_dyStr;
        String outletside_dyStr;
        int intoline = 0;
        int qualification = 0;

        try {
            intoline = testJSon.getInt("intothelinetest");
            qualification = testJSon.getInt("qualificationtest");
        } catch (JSONException e) {
        }

        if (intoline == 1) {
            incominglineside_dyStr = "进线侧有压";
            // 进线侧有压
        } else {
            incominglineside_dyStr = "进线侧无压";
            // 进线侧无压
        }
        if (qualification == 1) {
            //出线三相电压
            outletside_dyStr = "出线侧有压";

        } else {
            //出线三相电压
            outletside_dyStr = "出线侧无压";
        }

        incominglineside_dyTV.setText(incominglineside_dyStr);
        outletside_dyTV.setText(outletside_dyStr);
    }

    /*
设置数据电量统计数据
 */
    private void setData(BarChart barChart, JSONArray dgECList) {
        // Clears the old chart and labels first, so a reply with fewer rows leaves no stale bars
        // or dates.
        barChart.clear();
        day_NameMap.clear();
        ArrayList<BarEntry> barBackwardEntries = new ArrayList<>();
        ArrayList<BarEntry> barForwardEntries = new ArrayList<>();
        SimpleDateFormat mSdfy = null;
        float PosiE = 0f;
        float NegaE = 0f;

        // Labels are "MM-dd" for day queries and "yyyy-MM" for month queries, taken from each
        // row's deviceTimestamp in milliseconds.
        if (querylogo == 0) {
            mSdfy = new SimpleDateFormat("MM-dd");
        } else if (querylogo == 1) {
            mSdfy = new SimpleDateFormat("yyyy-MM");
        }
        int dgECsize = dgECList.length();
        if (dgECsize > 0) {
            // Each row i adds one backward bar and one forward bar at x = i and adds both values
            // to the running totals. The first row that fails to parse stops the loop, keeping the
            // rows read before it.
            for (int i = 0; i < dgECsize; i++) {
                try {
                    JSONObject coutnet = dgECList.getJSONObject(i);
                    long currentTime = coutnet.getLong("deviceTimestamp");
                    String yearTime = mSdfy.format(new Date(currentTime));
                    //将x对应的时间日期存到map中
                    day_NameMap.put(i, yearTime);
                    float forwardEnergy = (float) coutnet.getDouble("fYsdForwardActiveTEEmsa");
                    float backwardEnergy = (float) coutnet.getDouble("fYsdBackwardActiveTEEmsa");
                    NegaE = NegaE + backwardEnergy;
                    PosiE = PosiE + forwardEnergy;
                    barBackwardEntries.add(new BarEntry(i, backwardEnergy));
                    barForwardEntries.add(new BarEntry(i, forwardEnergy));
                } catch (JSONException e) {
                    break;
                }
            }
        } else {
            // An empty list leaves both totals at 0.00 and gives the chart empty data sets.
            barChart.setNoDataText("没有获取到符合条件的数据");
        }
        // The backward sum NegaE goes into positiveTotalEnergyText and the forward sum PosiE into
        // reverseveTotalEnergyText; the text prefix on each matches the sum it shows.
        String positiveTotalEnergyStr = "反向总电量:" + getFloatNum(NegaE) + "kWh";
        positiveTotalEnergyText.setText(positiveTotalEnergyStr);
        String reverseveTotalEnergyStr = "正向总电量:" + getFloatNum(PosiE) + "kWh";
        reverseveTotalEnergyText.setText(reverseveTotalEnergyStr);
        BarDataSet pBarDataSet;
        // 反向电能
        pBarDataSet = new BarDataSet(barBackwardEntries, "反向电能(单位:kWh)");
        pBarDataSet.setColor(getResources().getColor(R.color.dg_pte));
        //正向电能
        BarDataSet rBarDataSet = new BarDataSet(barForwardEntries, "正向电能(单位:kWh)");
        rBarDataSet.setColor(getResources().getColor(R.color.dg_rte));

        // The backward set is added first, so within each group it is drawn to the left of the
        // forward set.
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(pBarDataSet);
        dataSets.add(rBarDataSet);


        BarData barData = new BarData(dataSets);
        barData.setValueTextSize(10f);
        barChart.setData(barData);

        //反向
        pBarDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + new DecimalFormat("0.00").format(value);
            }
        });
        //正向
        rBarDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + new DecimalFormat("0.00").format(value);
            }
        });


        // With a bar width of 0.3, a bar space of 0.1 and a group space of 0.2, each group is 2 ×
        // (0.3 + 0.1) + 0.2 = 1.0 wide. For 7 rows the x axis therefore runs from 0 to 7.
        // groupBars places group i on [i, i + 1), which is what the centred-label index cast in
        // initDGECBarChart relies on. The bar width must be set before getGroupWidth and groupBars
        // use it.
        barChart.getBarData().setBarWidth(0.3f);
        barChart.getXAxis().setAxisMinimum(0);
        barChart.getXAxis().setAxisMaximum(0 + barChart.getBarData().getGroupWidth(0.2f, 0.1f) * barBackwardEntries.size());
        barChart.groupBars(0, 0.2f, 0.1f);
        barChart.animateY(1000, Easing.EasingOption.Linear);
        barChart.animateX(1000, Easing.EasingOption.Linear);
        barChart.invalidate();
        barChart.notifyDataSetChanged();
        // Zoom factors of 0 ask the chart to zoom out to its minimum around the centre, so the
        // whole range is shown after new data.
        barChart.zoomToCenter(0f, 0f);

    }

    /**
     * Always gives two decimals and at least one integer digit. For example 0.5 becomes "0.50" and
     * 1234.567 becomes "1234.57".
     */
    private String getFloatNum(float f1) {
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        String p = decimalFormat.format(f1);//format 返回的是字符串

        return p;
    }

    public void loginToast(String error) {
        Toast toast = Toast.makeText(ContactswitchActivity.this, error, Toast.LENGTH_SHORT);
        toast.setGravity(8, 0, 50);
        toast.show();
    }

    /**
     * Checks run in this order: network, non-empty fields, then the mode's date rules. Only a
     * range that passes every check is sent.
     */
    class QueryOnClickListener implements View.OnClickListener {

        public void onClick(View v) {
            // current is checked against the day-mode end date and current1 against the month-mode
            // end date. Both come from Utils.
            long current = Utils.getcurrenttime1();
            long current1 = Utils.getOldMonth1(0);
            // 比较日期得到时间戳
            startDateStr = startDate.getText().toString();
            endDateStr = endData.getText().toString();
            if (!OverallSituationData.isNetworkConnected(ContactswitchActivity.this)) {
                loginToast("网络连接异常,请检查");

            } else {
                if ((!startDateStr.equals("")) && (!endDateStr.equals(""))) {
                    if (querylogo == 0) {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                        try {
                            // The "yyyy-MM-dd" pattern reads only the leading date, so the
                            // appended time text is ignored. Each result is local midnight of that
                            // day.
                            time1 = df.parse(startDateStr + " 00-00-00").getTime();
                            time2 = df.parse(endDateStr + " 00-00-00").getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The span is divided by 10 so the limit fits in an int literal:
                        // 259,200,000 × 10 ms is 30 days. An end date 30 days after the start
                        // gives exactly 259,200,000 and passes, while 31 days gives 267,840,000
                        // and is refused, so at most 31 calendar days are covered.
                        long time3 = (time2 - time1) / 10;
                        if (time2 >= current) {
                            loginToast("截止日期应早于今日，请重新选择日期");
                        } else if (time1 > time2) {
                            loginToast("起始日期不能晚于截止日期，请重新选择日期");
                        } else if (time3 > 259200000) {
                            loginToast("最多可查31天以内数据，请重新选择日期");
                        } else {
                            getDGElectricityRequest();
                        }

                    } else if (querylogo == 1) {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
                        try {
                            // "yyyy-MM" reads only the year and month, so each time is local
                            // midnight on the first of that month.
                            time1 = df.parse(startDateStr + "-01 00-00-00").getTime();
                            time2 = df.parse(endDateStr + "-01 00-00-00").getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Here the limit is 1,555,200,000 × 10 ms = 180 days between
                        // first-of-month starts. Six months apart is at most 184 days, so that can
                        // be refused. Five months apart is at most 153 days and passes, which
                        // together with the end month covers six months.
                        long time3 = (time2 - time1) / 10;
                        if (time2 >= current1) {
                            loginToast("截止日期应早于当前月份，请重新选择日期");
                        } else if (time1 > time2) {
                            loginToast("起始日期不能晚于截止日期，请重新选择日期");
                        } else if (time3 > 1555200000) {
                            loginToast("每次最多可查6个月范围的数据，请重新选择日期");
                        } else {
                            getDGElectricityRequest();
                        }
                    }
                } else {
                    loginToast("请选择查询日期");

                }

            }

        }
    }

    class StartDateOnClickListener implements View.OnClickListener {
        /**
         * This calendar is created once with the listener, so the day picker opens on the date the
         * activity was set up, while the month picker below takes a fresh date each time.
         */
        final Calendar calendar = Calendar.getInstance();

        public void onClick(View v) {
            if (querylogo == 0) {
                DatePickerDialog picker = new DatePickerDialog(ContactswitchActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        startmYear = year;
                        startmMonth = monthOfYear;
                        startmDay = dayOfMonth;
                        //小于10的数字前面补0
                        startDate.setText(startmYear + "-"
                                + ((startmMonth + 1) < 10 ? "0" + (startmMonth + 1)
                                : String.valueOf(startmMonth + 1)) + "-"
                                + (startmDay < 10 ? "0" + startmDay : String.valueOf(startmDay)));
                        String startDate1 = startDate.getText().toString();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                picker.show();
            } else {
                Calendar cale = Calendar.getInstance();
                cale.setTime(new Date());
                DatePickerDialog picker1;

                picker1 = new DatePickerDialog(ContactswitchActivity.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        startmYear = year;
                        startmMonth = monthOfYear;
                        startmDay = dayOfMonth;
                        // Month mode writes only "yyyy-MM", which the month branch of the query
                        // check expects; the chosen day is stored in startmDay but not written.
                        startDate.setText(startmYear + "-"
                                + ((startmMonth + 1) < 10 ? "0" + (startmMonth + 1)
                                : String.valueOf(startmMonth + 1)));
                        String startDate1 = startDate.getText().toString();
                    }
                }, cale.get(Calendar.YEAR), cale.get(Calendar.MONTH), cale.get(Calendar.DAY_OF_MONTH));

                picker1.show();
                // The day column is found by its place in the picker's view tree. If a picker is
                // laid out differently, the cast or index fails, only a log entry is made, and the
                // day column stays visible.
                try {
                    // 按月选择时隐藏日期选择器中的“日”
                    ((ViewGroup) ((ViewGroup) picker1.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2)
                            .setVisibility(View.GONE);
                } catch (Exception e) {

                    Log.e(TAG, "StartDateOnClickListener Exception :" + e.toString());
                }

            }


        }
    }

    class EndDateOnClickListener implements View.OnClickListener {
        private Date dateEnd;
        private Date dateStart;
        final Calendar calendar = Calendar.getInstance();

        public void onClick(View v) {
            if (querylogo == 0) {
                // Same format as the start picker. After the end date is set, both fields are
                // parsed into dateStart and dateEnd, and a parse failure is ignored.
                DatePickerDialog picker = new DatePickerDialog(ContactswitchActivity.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        endmYear = year;
                        endmMonth = monthOfYear;
                        endmDay = dayOfMonth;
                        //小于10的数字前面补0
                        endData.setText(endmYear + "-"
                                + ((endmMonth + 1) < 10 ? "0" + (endmMonth + 1)
                                : String.valueOf(endmMonth + 1)) + "-"
                                + (endmDay < 10 ? "0" + endmDay : String.valueOf(endmDay)));
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            dateStart = df.parse(startDate.getText().toString());
                            dateEnd = df.parse(endData.getText().toString());
                        } catch (ParseException e) {
                        } catch (android.net.ParseException e) {
                        }
                        String endDate = endData.getText().toString();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                picker.show();
            } else {
                Calendar cale = Calendar.getInstance();
                cale.setTime(new Date());

                DatePickerDialog picker1;
                picker1 = new DatePickerDialog(ContactswitchActivity.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        endmYear = year;
                        endmMonth = monthOfYear;
                        endmDay = dayOfMonth;
                        // Only "yyyy-MM" is written here, so the "yyyy-MM-dd" parse just below
                        // fails on this text and is ignored.
                        endData.setText(endmYear + "-"
                                + ((endmMonth + 1) < 10 ? "0" + (endmMonth + 1)
                                : String.valueOf(endmMonth + 1)));
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            dateStart = df.parse(startDate.getText().toString());
                            dateEnd = df.parse(endData.getText().toString());
                        } catch (ParseException e) {
                        } catch (android.net.ParseException e) {
                        }
                        String endDate = endData.getText().toString();
                    }
                }, cale.get(Calendar.YEAR), cale.get(Calendar.MONTH), cale.get(Calendar.DAY_OF_MONTH));
                picker1.show();

                // Same view-tree lookup as the start picker: a different layout only logs, and the
                // day column stays shown.
                try {
                    // 按月选择时隐藏日期选择器中的“日”
                    ((ViewGroup) ((ViewGroup) picker1.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2)
                            .setVisibility(View.GONE);
                } catch (Exception e) {

                    Log.e(TAG, "EndDateOnClickListener Exception :" + e.toString());
                }
            }

        }

    }


}
