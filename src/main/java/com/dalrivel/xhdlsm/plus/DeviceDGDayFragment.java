/*
 * Shows one day of readings for a single device: the latest phase currents, voltages, active and
 * reactive power and power factor as text, a drawing picked by the sign of active power, and a
 * line chart of reverse and forward energy per record. When OverallSituationData.DGStation is set
 * and the network is up, onCreateView starts a background request. Its reply comes back to
 * dgDayHandler as message code 310 and is parsed by device, which fills the text views and then
 * hands the same record list to getLineData to build the chart. Otherwise the embedded sample JSON
 * fills the text through setGraphicalData, and domeLineChart draws random demo curves. The wait
 * dialog kept in m_pDialog is opened before the request and closed by whichever message the
 * handler receives.
 */
package com.dalrivel.xhdlsm.plus;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.dalrivel.util.DLNetWorkDataGetThread;
import com.dalrivel.util.MyCanvasView;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.views.MyDialog;
import com.dalrivel.widget.DeviceDGDayMakerView;
import com.dalrivel.xhdlsm.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fill steps write into view fields that onCreateView looks up. The chart must also be
 * configured there before any data arrives, so both data paths run only after that setup.
 */
public class DeviceDGDayFragment extends Fragment {


    private TextView mUseElectricity;   //日自用总电量
    private TextView mSurfElectricity;  //日上网总电量
    private TextView mCurrent;  //Ia Ib Ic
    private TextView mVoltage;  //Ua Ub Uc
    private TextView mPQ;       //P Q F
    private TextView mGL;       //功率因数

    private LineChart mLineChart;
    /**
     * Frame that receives a new MyCanvasView each time readings are shown. The view is built from
     * the frame's current width and height and a phase value of 1 or 2.
     */
    private FrameLayout mDrowView;
    /**
     * Wait dialog created by progressDialog. It stays null until the first request, and
     * dgDayHandler dismisses it whatever message code arrives.
     */
    Dialog m_pDialog;

    private String DATA= "";

    /**
     * Sample reply in the same shape the parsers expect: data.switchList holds 17 records whose
     * numeric fields are strings. It is used only when the device is not a DG station. Its last
     * record has a negative activePower, so the drawing gets phase 1.
     */
    private String domedata ="{\"timeStamp\":1542961024758,\"data\":{\"count\":17,\"switchList\":[{\"currentC\":\"1.10\",\"currentB\":\"1.11\",\"currentA\":\"1.06\",\"reactivePower\":\"4763.3\",\"frequency\":\"27.98\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"6.07\",\"reverseveTotalEnergy\":\"3096700.25\",\"hourMaxReverseveTotalEnergy\":\"3096700.25\",\"deviceTimestamp\":1542902400000,\"hourMinReverseveTotalEnergy\":\"3096700.25\",\"voltageB\":\"6.22\",\"voltageC\":\"6.00\",\"status\":\"合\",\"activePower\":\"6454.08\",\"powerFactor\":\"0.68\"},{\"currentC\":\"1.16\",\"currentB\":\"1.07\",\"currentA\":\"1.10\",\"reactivePower\":\"4917.93\",\"frequency\":\"28.08\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"6.08\",\"reverseveTotalEnergy\":\"3096700.25\",\"hourMaxReverseveTotalEnergy\":\"3096700.25\",\"deviceTimestamp\":1542906000000,\"hourMinReverseveTotalEnergy\":\"3096700.25\",\"voltageB\":\"6.23\",\"voltageC\":\"6.00\",\"status\":\"合\",\"activePower\":\"6192.64\",\"powerFactor\":\"0.65\"},{\"currentC\":\"1.22\",\"currentB\":\"1.06\",\"currentA\":\"1.13\",\"reactivePower\":\"4494.52\",\"frequency\":\"28.21\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"6.08\",\"reverseveTotalEnergy\":\"3096700.25\",\"hourMaxReverseveTotalEnergy\":\"3096700.25\",\"deviceTimestamp\":1542909600000,\"hourMinReverseveTotalEnergy\":\"3096700.25\",\"voltageB\":\"6.23\",\"voltageC\":\"5.99\",\"status\":\"合\",\"activePower\":\"5762.11\",\"powerFactor\":\"0.57\"},{\"currentC\":\"1.17\",\"currentB\":\"1.13\",\"currentA\":\"1.12\",\"reactivePower\":\"5080.53\",\"frequency\":\"28.4\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"6.10\",\"reverseveTotalEnergy\":\"3096700.25\",\"hourMaxReverseveTotalEnergy\":\"3096700.25\",\"deviceTimestamp\":1542913200000,\"hourMinReverseveTotalEnergy\":\"3096700.25\",\"voltageB\":\"6.22\",\"voltageC\":\"5.99\",\"status\":\"合\",\"activePower\":\"6351.07\",\"powerFactor\":\"0.64\"},{\"currentC\":\"1.13\",\"currentB\":\"1.05\",\"currentA\":\"1.08\",\"reactivePower\":\"4095.53\",\"frequency\":\"28.39\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"6.03\",\"reverseveTotalEnergy\":\"3096700.25\",\"hourMaxReverseveTotalEnergy\":\"3096700.25\",\"deviceTimestamp\":1542916800000,\"hourMinReverseveTotalEnergy\":\"3096700.25\",\"voltageB\":\"6.15\",\"voltageC\":\"5.92\",\"status\":\"合\",\"activePower\":\"5859.25\",\"powerFactor\":\"0.63\"},{\"currentC\":\"1.10\",\"currentB\":\"1.05\",\"currentA\":\"1.00\",\"reactivePower\":\"3326.66\",\"frequency\":\"28.38\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"6.00\",\"reverseveTotalEnergy\":\"3096700.25\",\"hourMaxReverseveTotalEnergy\":\"3096700.25\",\"deviceTimestamp\":1542920400000,\"hourMinReverseveTotalEnergy\":\"3096700.25\",\"voltageB\":\"6.13\",\"voltageC\":\"5.89\",\"status\":\"合\",\"activePower\":\"5452.26\",\"powerFactor\":\"0.6\"},{\"currentC\":\"1.33\",\"currentB\":\"1.50\",\"currentA\":\"1.40\",\"reactivePower\":\"-16596.03\",\"frequency\":\"28.4\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"5.96\",\"reverseveTotalEnergy\":\"3096700.25\",\"hourMaxReverseveTotalEnergy\":\"3096700.25\",\"deviceTimestamp\":1542924000000,\"hourMinReverseveTotalEnergy\":\"3096700.25\",\"voltageB\":\"6.08\",\"voltageC\":\"5.84\",\"status\":\"合\",\"activePower\":\"2157.82\",\"powerFactor\":\"0.12\"},{\"currentC\":\"4.43\",\"currentB\":\"4.31\",\"currentA\":\"4.57\",\"reactivePower\":\"-6738.6\",\"frequency\":\"28.43\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"5.92\",\"reverseveTotalEnergy\":\"3096800.00\",\"hourMaxReverseveTotalEnergy\":\"3096800.00\",\"deviceTimestamp\":1542927600000,\"hourMinReverseveTotalEnergy\":\"3096700.25\",\"voltageB\":\"6.07\",\"voltageC\":\"5.84\",\"status\":\"合\",\"activePower\":\"-76671.58\",\"powerFactor\":\"0.99\"},{\"currentC\":\"17.19\",\"currentB\":\"17.01\",\"currentA\":\"17.15\",\"reactivePower\":\"20372.59\",\"frequency\":\"28.46\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"5.97\",\"reverseveTotalEnergy\":\"3096900.00\",\"hourMaxReverseveTotalEnergy\":\"3096900.00\",\"deviceTimestamp\":1542931200000,\"hourMinReverseveTotalEnergy\":\"3096800.00\",\"voltageB\":\"6.11\",\"voltageC\":\"5.88\",\"status\":\"合\",\"activePower\":\"-305724.38\",\"powerFactor\":\"1.0\"},{\"currentC\":\"54.83\",\"currentB\":\"54.55\",\"currentA\":\"54.61\",\"reactivePower\":\"93297.78\",\"frequency\":\"28.48\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"6.12\",\"reverseveTotalEnergy\":\"3097400.00\",\"hourMaxReverseveTotalEnergy\":\"3097400.00\",\"deviceTimestamp\":1542934800000,\"hourMinReverseveTotalEnergy\":\"3097000.00\",\"voltageB\":\"6.26\",\"voltageC\":\"6.04\",\"status\":\"合\",\"activePower\":\"-1001781.06\",\"powerFactor\":\"1.0\"},{\"currentC\":\"69.85\",\"currentB\":\"69.50\",\"currentA\":\"69.60\",\"reactivePower\":\"135327.86\",\"frequency\":\"28.48\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"6.22\",\"reverseveTotalEnergy\":\"3098599.75\",\"hourMaxReverseveTotalEnergy\":\"3098599.75\",\"deviceTimestamp\":1542938400000,\"hourMinReverseveTotalEnergy\":\"3097500.00\",\"voltageB\":\"6.35\",\"voltageC\":\"6.14\",\"status\":\"合\",\"activePower\":\"-1295428.4\",\"powerFactor\":\"0.99\"},{\"currentC\":\"74.69\",\"currentB\":\"74.33\",\"currentA\":\"74.35\",\"reactivePower\":\"151145.42\",\"frequency\":\"28.54\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"6.29\",\"reverseveTotalEnergy\":\"3099900.00\",\"hourMaxReverseveTotalEnergy\":\"3099900.00\",\"deviceTimestamp\":1542942000000,\"hourMinReverseveTotalEnergy\":\"3098700.00\",\"voltageB\":\"6.43\",\"voltageC\":\"6.22\",\"status\":\"合\",\"activePower\":\"-1402331.2\",\"powerFactor\":\"0.99\"},{\"currentC\":\"72.92\",\"currentB\":\"72.60\",\"currentA\":\"72.65\",\"reactivePower\":\"140671.22\",\"frequency\":\"28.57\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"6.22\",\"reverseveTotalEnergy\":\"3101300.00\",\"hourMaxReverseveTotalEnergy\":\"3101300.00\",\"deviceTimestamp\":1542945600000,\"hourMinReverseveTotalEnergy\":\"3100000.00\",\"voltageB\":\"6.36\",\"voltageC\":\"6.16\",\"status\":\"合\",\"activePower\":\"-1354768.9\",\"powerFactor\":\"0.99\"},{\"currentC\":\"55.74\",\"currentB\":\"55.28\",\"currentA\":\"55.35\",\"reactivePower\":\"88831.65\",\"frequency\":\"28.59\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"6.14\",\"reverseveTotalEnergy\":\"3102500.00\",\"hourMaxReverseveTotalEnergy\":\"3102500.00\",\"deviceTimestamp\":1542949200000,\"hourMinReverseveTotalEnergy\":\"3101400.25\",\"voltageB\":\"6.29\",\"voltageC\":\"6.07\",\"status\":\"合\",\"activePower\":\"-1020990.44\",\"powerFactor\":\"1.0\"},{\"currentC\":\"47.73\",\"currentB\":\"47.41\",\"currentA\":\"47.57\",\"reactivePower\":\"69217.73\",\"frequency\":\"28.57\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"6.10\",\"reverseveTotalEnergy\":\"3103500.00\",\"hourMaxReverseveTotalEnergy\":\"3103500.00\",\"deviceTimestamp\":1542952800000,\"hourMinReverseveTotalEnergy\":\"3102500.00\",\"voltageB\":\"6.24\",\"voltageC\":\"6.04\",\"status\":\"合\",\"activePower\":\"-871148.06\",\"powerFactor\":\"1.0\"},{\"currentC\":\"26.81\",\"currentB\":\"26.42\",\"currentA\":\"26.76\",\"reactivePower\":\"19267.98\",\"frequency\":\"28.59\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"6.04\",\"reverseveTotalEnergy\":\"3104200.25\",\"hourMaxReverseveTotalEnergy\":\"3104200.25\",\"deviceTimestamp\":1542956400000,\"hourMinReverseveTotalEnergy\":\"3103599.75\",\"voltageB\":\"6.18\",\"voltageC\":\"5.98\",\"status\":\"合\",\"activePower\":\"-483890.8\",\"powerFactor\":\"1.0\"},{\"currentC\":\"18.12\",\"currentB\":\"17.76\",\"currentA\":\"18.13\",\"reactivePower\":\"921.85\",\"frequency\":\"28.59\",\"positiveTotalEnergy\":\"36800.00\",\"hourMaxPositiveTotalEnergy\":\"36800.00\",\"hourMinPositiveTotalEnergy\":\"36800.00\",\"voltageA\":\"6.01\",\"reverseveTotalEnergy\":\"3104300.00\",\"hourMaxReverseveTotalEnergy\":\"3104300.00\",\"deviceTimestamp\":1542960000000,\"hourMinReverseveTotalEnergy\":\"3104200.25\",\"voltageB\":\"6.15\",\"voltageC\":\"5.95\",\"status\":\"合\",\"activePower\":\"-324944.38\",\"powerFactor\":\"1.0\"}]},\"resultCode\":0,\"resultMsg\":\"Success\"}";

    public DeviceDGDayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_device_dg_daydata,null);

        mUseElectricity = view.findViewById(R.id.useElectricity);
        mSurfElectricity = view.findViewById(R.id.surfElectricity);
        mCurrent = view.findViewById(R.id.Current);
        mVoltage = view.findViewById(R.id.Voltage);
        mPQ = view.findViewById(R.id.PQ);
        mGL = view.findViewById(R.id.GL);
        mDrowView = view.findViewById(R.id.drowView);
        /*
        *折线图
         */
        mLineChart = view.findViewById(R.id.line_chart);
        // Chart styling is applied before either data path runs, because both paths call setData
        // on this already configured chart. The no-data text remains until a live reply is
        // charted.
        initChart(mLineChart);
        mLineChart.setNoDataText("当日无数据");

        // Chooses between a live request and the embedded sample. With no network, only a toast is
        // shown, and the chart keeps its no-data text.
        if (OverallSituationData.DGStation) {//判断是否是DG设备
            if(OverallSituationData.isNetworkConnected(getActivity())) {
                getDGDayRequest();//网络请求
            }else{
                dgDayToast("网络连接异常  请检查");
            }
        }else{
            // Demo path: the text comes from the sample's last record, but the chart is built from
            // random values, not from the sample's energy fields.
            setGraphicalData(domedata);//图形
            domeLineChart();
        }
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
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
        super.onStart();
    }



    private void initChart(LineChart chart) {

        // no description text
        chart.getDescription().setEnabled(false);
        chart.setBackgroundColor(Color.WHITE);

        chart.setDrawBorders(false);
        chart.setDrawGridBackground(false);
        // Dragging is off but touch stays on, so tapping a point can still highlight it and show
        // the marker view set at the end of this method.
        chart.setDragEnabled(false);
        chart.setTouchEnabled(true);
        chart.animateX(1500);

        XAxis xAxis = chart.getXAxis();
        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The x axis starts at 0 because x values are list indexes, which puts the first record at
        // the left edge. Granularity 1 keeps labels on whole indexes.
        xAxis.setAxisMinimum(0);
        xAxis.setGranularity(1);

        leftAxis.setAxisMinimum(0);
        rightAxis.setAxisMinimum(0);


//设置不显示网格线
        xAxis.setDrawGridLines(false);
        // Only the left axis draws horizontal grid lines; the right axis is then hidden entirely.
        rightAxis.setDrawGridLines(false);
        leftAxis.setDrawGridLines(true);
        //不显示右坐标轴
        rightAxis.setEnabled(false);
        // A label is the x value cut to an int with ":00" appended, so 7.0 becomes "7:00". x is
        // the record's index in switchList, and deviceTimestamp is never read. A label therefore
        // matches the hour only when the list starts at hour 0 with one record per hour.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String str=String.valueOf((int)value)+":00";
                return "" + str;
            }
        });
        // Asks for about 8 labels without forcing that count, so the chart may choose a nearby
        // count that fits whole steps.
        xAxis.setLabelCount(8,false);

        // Y labels are truncated, not rounded: 12.7 shows as "12".
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                return "" + (int)value;
            }
        });

        // get the legend (only possible after setting data)
        Legend l = chart.getLegend();

        // The legend is a centered row of square keys below the chart, one per data set, showing
        // the labels given to each LineDataSet.
        l.setForm(Legend.LegendForm.SQUARE);
        l.setTextSize(12f);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);

        // The marker uses DeviceDGDayMakerView with layout tv_content_marker_view and appears for
        // a touched point.
        chart.setMarkerView(new DeviceDGDayMakerView(getContext(), R.layout.tv_content_marker_view));
    }


    /**
     * Draws 24 made-up points, with x running from 0 to 23. Hours 7 through 19 get a random
     * forward value, and reverse is one higher. Every other hour gets 0 forward and 1 reverse.
     */
    public void domeLineChart(){
        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<Entry> positiveTotalEnergy = new ArrayList<>();
        ArrayList<Entry> reverseTotalEnergy = new ArrayList<>();

        Random random = new Random();
        for(int i=0;i<24;i++){
            if(i>=7&&i<=19) {
                // nextInt(5) gives 0 to 4, and % 4 maps those to 0, 1, 2, 3, 0. Adding 2 and then
                // 10 gives 12 to 15, with 12 twice as likely as the others.
                float val1 = (random.nextInt(5)%4+2)+10;
                xValues.add("" + i);
                Entry entry1 = new Entry(i, val1);
                positiveTotalEnergy.add(entry1);
                Entry entry2 = new Entry(i, val1 + 1);
                reverseTotalEnergy.add(entry2);
            }else {
                float val2 = 0;
                xValues.add("" + i);
                Entry entry1 = new Entry(i, val2);
                positiveTotalEnergy.add(entry1);
                Entry entry2 = new Entry(i, val2 + 1);
                reverseTotalEnergy.add(entry2);
            }
        }
        //正向电量
        LineDataSet set1 = new LineDataSet(positiveTotalEnergy, "正向电量");
        initLineDataSet(set1, getResources().getColor(R.color.dg_pte), LineDataSet.Mode.LINEAR);
        // The forward set must go in through setData first, because addLine appends to the
        // LineData the chart already holds.
        LineData data = new LineData(set1);
        mLineChart.setData(data);
        //反向电量
        LineDataSet set2 = new LineDataSet(reverseTotalEnergy, "反向电量");
        addLine(set2, getResources().getColor(R.color.dg_rte));
        mLineChart.invalidate();

    }




    /**
     * 初始化一条曲线的样式
     *
     */
    private void initLineDataSet(LineDataSet lineDataSet, int color, LineDataSet.Mode mode) {

        // Applies one shared style to a data set, including a filled area under the line and a
        // hollow circle at each point. A null mode falls back to CUBIC_BEZIER; every caller here
        // passes LINEAR.
        lineDataSet.setDrawValues(true);//显示值
        lineDataSet.setColor(color);//曲线颜色
        lineDataSet.setCircleColor(color);//圆圈颜色
        lineDataSet.setLineWidth(1f);//线宽
        lineDataSet.setCircleRadius(3f);//圆圈大小
        lineDataSet.setDrawCircleHole(true);//空心circle
        lineDataSet.setValueTextSize(10f);//值的大小
        lineDataSet.setDrawFilled(true);//填充
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15.f);
        if (mode == null) {
            //LINEAR的是折线图
            //CUBIC_BEZIER的是曲线图
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            lineDataSet.setMode(mode);
        }
        // This later call overrides setDrawValues(true) above, so no numbers are drawn next to the
        // points.
        lineDataSet.setDrawValues(false);
    }
    /**
     * 添加一条数据曲线
     */
    private void addLine(LineDataSet lineDataSet, int color) {
        // Requires that setData has already been called, since the chart's current LineData is
        // appended to. The two notify calls make the data and then the chart recompute their
        // ranges for the added set.
        initLineDataSet(lineDataSet, color, LineDataSet.Mode.LINEAR);
        mLineChart.getLineData().addDataSet(lineDataSet);
        //刷新
        mLineChart.getData().notifyDataChanged();
        mLineChart.notifyDataSetChanged();
    }

    /**
     * Short toast, used for network, parse and no-data messages.
     */
    public void dgDayToast(String msg){
        Toast toast = Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT);
        // Places the toast by gravity flag 8 with a 50-pixel y offset.
        toast.setGravity(8, 0, 50);
        toast.show();
    }



    /**
     * Shows the wait dialog, then sends the daily-data request for the current device on a
     * separate thread.
     */
    private void getDGDayRequest(){
        progressDialog("正在请求数据，请等待...");
        JSONObject requestObj = OverallSituationData.requestDataObj();
        try {
            // The body is OverallSituationData.requestDataObj() plus the device's code under
            // "deviceCode".
            requestObj.put("deviceCode",OverallSituationData.deviceID);
        } catch (JSONException e) {
            // If adding deviceCode throws, the toast appears but the thread below is still started
            // with the body as it is.
            dgDayToast("请求设备数据时发生异常  请切换刷新");
        }
        // Code 310 passed here is the value dgDayHandler's first case matches. The reply arrives
        // later as a Message on that handler, not on this call.
        Thread dgDayThread = new Thread(new DLNetWorkDataGetThread(dgDayHandler,"/dg/api/getDeviceDailyData",requestObj,310));
        dgDayThread.start();
    }

    /**
     * Log tag used by device and getLineData.
     */
    private String TAG = "DeviceDGDayFragment";
    //处理请求线程返回的消息
    private Handler dgDayHandler = new Handler(){
        @Override
        public void handleMessage(final Message msg){
            // A reply that comes after the user has left finds the fragment detached, with no
            // screen to fill: it is dropped.
            if (!isAdded()) {
                return;
            }
            // Every branch dismisses the wait dialog if one exists. Only 310 carries a reply in
            // msg.obj, and that reply is parsed before the dialog closes.
            switch (msg.what){
                case 310://返回数据
                    // The reply is passed on as text, so device re-parses it as JSON.
                    String msgObj = msg.obj.toString();
                    device(msgObj);
                    if(m_pDialog!= null) {
                        m_pDialog.dismiss();
                    }
                    break;
                // Code 1000 from the request thread is shown as no data for the day. The chart
                // keeps its no-data text.
                case 1000:
                    if(m_pDialog!= null) {
                        m_pDialog.dismiss();
                    }
                    dgDayToast("当日无数据");
                    break;
                // Any other code just closes the dialog, with no message and no change to the
                // views.
                default:
                    if(m_pDialog!= null) {
                        m_pDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Parses the sample JSON and fills the text views and the drawing the same way device does,
     * but without logging and without building the chart. On a parse error or a missing key, a
     * toast is shown, and labels set before the error keep their new text.
     */
    private void setGraphicalData(String msg){
        try{
            JSONObject jsonObject = new JSONObject(msg);
            JSONObject jsonData = jsonObject.getJSONObject("data");
            JSONArray stationjsonArray = jsonData.getJSONArray("switchList");
            int devicesize = stationjsonArray.length();
            if(devicesize > 0) {
                JSONObject feedbackF = stationjsonArray.getJSONObject(0);
                int deviceSn = devicesize - 1;

                // The last record is taken as the current reading; in the sample that is index 16
                // of 17.
                JSONObject device = stationjsonArray.getJSONObject(deviceSn);

                String currentA = device.getString("currentA");//A相电流
                String currentB = device.getString("currentB");//B相电流
                String currentC = device.getString("currentC");//C相电流
                String voltageA = device.getString("voltageA");//A相电压
                String voltageB = device.getString("voltageB");//B相电压
                String voltageC = device.getString("voltageC");//C相电压
                // phase starts at 2 and becomes 1 when activePower, read as a whole number, is
                // zero or negative. The sample's last value, -324944.38, gives phase 1.
                int phase = 2;
                long ac = device.getLong("activePower");//有功功率
                if (ac <= 0) {
                    phase = 1;
                }
                float p = (float) device.getDouble("activePower");//有功功率
                float q = (float) device.getDouble("reactivePower");//无功功率
                String powerFactor = device.getString("powerFactor");//cos
                String mF = device.getString("frequency");//频率
                mCurrent.setText("Ia: " + currentA + "A  Ib: " + currentB + "A  Ic: " + currentC + "A");
                mVoltage.setText("Ua: " + voltageA + "kV  Ub: " + voltageB + "kV  Uc: " + voltageC + "kV");
                // P and Q are divided by 1000 to match the kW and kvar labels and shown with two
                // decimals. For example, -324944.38 becomes "P=-324.94kW" and 921.85 becomes
                // "Q=0.92kvar".
                mPQ.setText("P=" + getFloatNum(p / 1000) + "kW  Q=" + getFloatNum(q / 1000) + "kvar");
                mGL.setText("cosΦ=" + powerFactor);

                mDrowView.measure(0, 0);
                int measuredWidth = mDrowView.getWidth();
                int measuredHeight = mDrowView.getHeight();
                // The drawing is built from the frame's current size and the phase, and added as
                // another child of the frame.
                mDrowView.addView(new MyCanvasView(getActivity(), measuredWidth, measuredHeight, phase));
            }else{
                // With no records, every label keeps its unit but has no value, and the drawing
                // uses phase 2.
                mCurrent.setText("Ia: A  Ib: A  Ic: A");
                mVoltage.setText("Ua: kV  Ub: kV  Uc: kV");
                mUseElectricity.setText("当日自用电量:" + "kWh");
                mSurfElectricity.setText("当日上网电量:" + "kWh");
                mPQ.setText("P= kW  Q= KVar");
                mGL.setText("cosΦ=   F= HZ");

                mDrowView.measure(0, 0);
                int measuredWidth = mDrowView.getWidth();
                int measuredHeight = mDrowView.getHeight();
                mDrowView.addView(new MyCanvasView(getActivity(), measuredWidth, measuredHeight, 2));
            }
        }catch (JSONException e ){
            // Reached on malformed JSON or a missing key.
            dgDayToast("请求设备数据时发生异常  请切换刷新");
        }
    }

    /**
     * Fills the live readings from the last record of data.switchList, then charts the whole list.
     * The rules for phase, P, Q and the empty list are the same as in setGraphicalData.
     */
    private void device(String msg){
        // Logs the full reply text.
        Log.d(TAG,"device msg:"+msg);
        try{
            JSONObject jsonObject = new JSONObject(msg);
            JSONObject jsonData = jsonObject.getJSONObject("data");
            JSONArray stationjsonArray = jsonData.getJSONArray("switchList");
            int devicesize = stationjsonArray.length();
            Log.d(TAG,"device devicesize:"+devicesize);
            if(devicesize > 0) {
                JSONObject feedbackF = stationjsonArray.getJSONObject(0);
                int deviceSn = devicesize - 1;
                // The last element is the current reading. The other records are used only for the
                // chart.
                JSONObject device = stationjsonArray.getJSONObject(deviceSn);
                String currentA = device.getString("currentA");//A相电流
                String currentB = device.getString("currentB");//B相电流
                String currentC = device.getString("currentC");//C相电流
                String voltageA = device.getString("voltageA");//A相电压
                String voltageB = device.getString("voltageB");//B相电压
                String voltageC = device.getString("voltageC");//C相电压
                int phase = 2;
                // Same phase rule: a whole-number activePower of zero or less selects phase 1.
                long ac = device.getLong("activePower");//有功功率
                if (ac <= 0) {
                    phase = 1;
                }
                float p = (float) device.getDouble("activePower");//有功功率
                float q = (float) device.getDouble("reactivePower");//无功功率
                String powerFactor = device.getString("powerFactor");//cos
                String mF = device.getString("frequency");//频率
                mCurrent.setText("Ia: " + currentA + "A  Ib: " + currentB + "A  Ic: " + currentC + "A");
                mVoltage.setText("Ua: " + voltageA + "kV  Ub: " + voltageB + "kV  Uc: " + voltageC + "kV");
                mPQ.setText("P=" + getFloatNum(p / 1000) + "kW  Q=" + getFloatNum(q / 1000) + "kvar");
                mGL.setText("cosΦ=" + powerFactor);

                mDrowView.measure(0, 0);
                int measuredWidth = mDrowView.getWidth();
                int measuredHeight = mDrowView.getHeight();
                mDrowView.addView(new MyCanvasView(getActivity(), measuredWidth, measuredHeight, phase));
            }else{
                // Empty list: placeholder labels and phase 2. getLineData below then returns at
                // once, so the chart and these placeholder totals stay as they are.
                mCurrent.setText("Ia: A  Ib: A  Ic: A");
                mVoltage.setText("Ua: kV  Ub: kV  Uc: kV");
                mUseElectricity.setText("当日自用电量:" + "kWh");
                mSurfElectricity.setText("当日上网电量:" + "kWh");
                mPQ.setText("P= kW  Q= KVar");
                mGL.setText("cosΦ=   F= HZ");

                mDrowView.measure(0, 0);
                int measuredWidth = mDrowView.getWidth();
                int measuredHeight = mDrowView.getHeight();
                mDrowView.addView(new MyCanvasView(getActivity(), measuredWidth, measuredHeight, 2));
            }
            // Runs for both branches. It is skipped only when an earlier key lookup throws, which
            // leaves the chart unchanged.
            getLineData(stationjsonArray);
        }catch (JSONException e ){
            // A parse error shows a toast; text views already set keep their values.
            dgDayToast("请求设备数据时发生异常  请切换刷新");
        }
    }

    /**
     * 曲线
     * @param stationjsonArray
     */
    private void getLineData(JSONArray stationjsonArray){
        // Turns the cumulative meter readings in each record into an amount per record and a day
        // total for each direction. It then replaces the chart's data with a reverse set and a
        // forward set.
        Log.d(TAG,"getLineData stationjsonArray:"+stationjsonArray);

        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<Entry> reverseTotalEnergy = new ArrayList<>();
        ArrayList<Entry> positiveTotalEnergy = new ArrayList<>();
        float nRTE = 0;
        float nPTE = 0;
        int howPieces = stationjsonArray.length();
        // Empty list: returns before touching the totals labels or the chart.
        if(howPieces == 0){
            return;
        }
        if(howPieces > 0){
            double nrmax =0;
            double npmax =0;
            float reverse = 0;
            float positive=0;
            for(int i=0;i < howPieces;i++){
                try{
                    xValues.add("" + i);
                    JSONObject json = stationjsonArray.getJSONObject(i);
                    // nrmax and npmax carry the last nonzero hourly maximum from one record to the
                    // next. Each later record's amount is measured against them.
                    if(i != 0){

                        double hourMaxReverve = json.getDouble("hourMaxReverseveTotalEnergy");

                        double hourMaxPositive = json.getDouble("hourMaxPositiveTotalEnergy");

                        // 每小时电量为本小时最大值与上一有效最大值之差，值为0时视为无数据
                        if(hourMaxReverve != 0) {
                            // A zero maximum leaves nrmax unchanged, so the next nonzero record's
                            // amount covers the whole gap. In the sample, record 7 gives
                            // 3096800.00 - 3096700.25 = 99.75, and record 9 gives 3097400.00 -
                            // 3096900.00 = 500.
                            reverse = (float) (hourMaxReverve - nrmax);
                            nrmax = hourMaxReverve;
                        }else{
                            reverse = 0;
                        }
                        if(hourMaxPositive!=0){
                            // In the sample, every positive maximum is 36800.00, so every forward
                            // amount after the first is 0.
                            positive = (float) (hourMaxPositive - npmax);
                            npmax = hourMaxPositive;
                        }else{
                            positive = 0;
                        }

                    }else{
                        // The first record has no earlier maximum, so its own max minus min is
                        // used, and its max seeds nrmax. In the sample, 3096700.25 - 3096700.25
                        // gives 0.
                        double hourMaxReverve = json.getDouble("hourMaxReverseveTotalEnergy");
                        double hourMinReverve = json.getDouble("hourMinReverseveTotalEnergy");
                        reverse = (float) (hourMaxReverve - hourMinReverve);
                        nrmax = hourMaxReverve;


                        double hourMinPositive = json.getDouble("hourMinPositiveTotalEnergy");
                        double hourMaxPositive = json.getDouble("hourMaxPositiveTotalEnergy");
                        // The forward side follows the same rule and seeds npmax from this record.
                        positive = (float) (hourMaxPositive - hourMinPositive);
                        npmax = hourMaxPositive;

                    }


                    Entry entry1 = new Entry(i, reverse);
                    reverseTotalEnergy.add(entry1);//反向电量
                    Entry entry2 = new Entry(i, positive);
                    positiveTotalEnergy.add(entry2);//正向电量
                    // The totals telescope: with no zero maxima, the reverse total equals the last
                    // max minus the first min. In the sample that is 3104300.00 - 3096700.25 =
                    // 7599.75, summed in float, so small rounding may show.
                    nRTE +=reverse;
                    nPTE +=positive;

                }catch (JSONException e ){
                    Log.e(TAG,"getLineData JSONException: "+e.toString());
                    e.printStackTrace();
                    // A bad record stops the loop; points and totals gathered so far are still
                    // shown.
                    break;
                }

            }
        }
        // The reverse total is written to mUseElectricity and the forward total to
        // mSurfElectricity, with labels that name the direction.
        mUseElectricity.setText("当日反向总电量:" + getFloatNum(nRTE) + "kWh");
        mSurfElectricity.setText("当日正向总电量:" + getFloatNum(nPTE) + "kWh");
        // 创建一个数据集，并给它一个类型
        LineDataSet set1 = new LineDataSet(reverseTotalEnergy, "反向电量(单位:kWh)");
        //设置一条曲线的样式
        initLineDataSet(set1, getResources().getColor(R.color.dg_rte), LineDataSet.Mode.LINEAR);

        // 创建一个数据集的数据对象
        LineData data = new LineData(set1);
        // 设置数据
        mLineChart.setData(data);
        // The forward set is appended to the reverse set placed by setData just above, so that
        // order must stay.
        LineDataSet set2 = new LineDataSet(positiveTotalEnergy, "正向电量(单位:kWh)");
        addLine(set2, getResources().getColor(R.color.dg_pte));

        // Redraws the chart with both new sets.
        mLineChart.invalidate();//刷新
        mLineChart.notifyDataSetChanged();
        mLineChart.zoomToCenter(0,0);
    }

    //格式化浮点类型数据
    private String getFloatNum(float num){
        // The pattern keeps at least one integer digit and exactly two decimals, so 0.92185
        // becomes "0.92" and 7599.75 stays "7599.75". Negative values keep their minus sign.
        DecimalFormat df = new DecimalFormat( "##0.00");
        return df.format(num);
    }


    /**
     * Replaces m_pDialog with a new wait dialog and shows it. The dialog can be closed by back or
     * by touching outside it. That does not stop the request, whose reply is still handled.
     */
    public void progressDialog(String title){

        MyDialog.Builder builder = new MyDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage(title);
        m_pDialog = builder.createWait();
        m_pDialog.setCancelable(true);
        m_pDialog.setCanceledOnTouchOutside(true);
        m_pDialog.show();
    }

}
