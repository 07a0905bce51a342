/*
 * Draws one day of a device's load as two line charts, the three-phase current in amperes and the
 * voltages, using DeviceUtil.deviceLoadList and DeviceUtil.timeStr. onCreateView styles both
 * charts and registers the x-axis formatters and marker views over the shared xDataList. onResume
 * and the public updateView then branch on the list size. With more than one record both charts
 * are plotted, with exactly one they are cleared with an explanatory message, and with none they
 * show a "no data" text. Plotting walks the list in reverse and refills xDataList. It installs the
 * first phase with setData and appends the other phases, which is why the charts must already
 * exist before either entry point runs.
 */
package com.dalrivel.xhdlsm.device;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.dalrivel.model.DeviceLoad;
import com.dalrivel.util.Utils;
import com.dalrivel.widget.DeviceLoadCurveMakerView;
import com.dalrivel.xhdlsm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @名称：负荷曲线
 */
public class DeviceLoadCurveFragment extends Fragment {

    private String TAG = "DeviceLoadCurveFragment";

    /**
     * Assigned in onCreateView; updateView and onResume dereference both charts, so they may run
     * only after the view exists.
     */
    private LineChart currentLineChart;
    private LineChart voltageLineChart;

    private TextView deviceloadVT;
    private TextView deviceloadCT;//线三相电流走势(A)

    private XAxis xAxisC;//X轴
    private XAxis xAxisV;//X轴

    private YAxis leftYAxisC;//Y轴
    private YAxis rightYaxisC;//y右轴
    private YAxis leftYAxisV;//Y轴
    private YAxis rightYaxisV;//y右轴
    private Legend legendC;//图例
    private Legend legendV;//图例
    /**
     * Holds one label per x index, and both charts use it. Each plot call clears it and refills
     * it. setVoltageData runs after setCurrentData, so its label format is the one left in place
     * for both charts.
     */
    List<String> xDataList = new ArrayList();// x轴数据.时间


    /**
     * 创建
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("tag1", "onCreate ");
        super.onCreate(savedInstanceState);
    }

    /**
     * 创建View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_device_load_curve, null);
        currentLineChart = (LineChart) view.findViewById(R.id.load_Current_curve_line_chart);
        voltageLineChart = (LineChart) view.findViewById(R.id.load_Voltage_curve_line_chart);

        deviceloadVT = (TextView) view.findViewById(R.id.deviceloadVT);
        deviceloadCT = (TextView) view.findViewById(R.id.deviceloadCT);
        //初始化电流曲线
        initCurrentChart(currentLineChart);
        //初始化电压曲线
        initVoltageChart(voltageLineChart);

        currentLineChart.setNoDataText("电流曲线");

        voltageLineChart.setNoDataText("电压曲线");

        // The titles read DeviceUtil.timeStr only at this point. updateView and onResume rewrite
        // them whenever they redraw.
        deviceloadVT.setText(DeviceUtil.timeStr + "日电压走势(kV)");
        deviceloadCT.setText(DeviceUtil.timeStr + "日三相电流走势(A)");
        return view;
    }

    /**
     * Redraws after DeviceUtil.deviceLoadList changes. It uses the same three-way size branch as
     * onResume, e.g. a size of 2 plots, 1 shows the single-record message, and 0 shows "无数据".
     */
    public void updateView() {
        Log.d(TAG, "updateView size:" + DeviceUtil.deviceLoadList.size());
        // More than one record is needed because the one-record case is drawn as a message, not a
        // line.
        if (DeviceUtil.deviceLoadList.size() > 1) {
            setCurrentData(currentLineChart);
            setVoltageData(voltageLineChart);
            deviceloadVT.setText(DeviceUtil.timeStr + "日电压走势(kV)");
            deviceloadCT.setText(DeviceUtil.timeStr + "日三相电流走势(A)");
        } else if (DeviceUtil.deviceLoadList.size() == 1) {
            currentLineChart.clear();
            voltageLineChart.clear();
            currentLineChart.setNoDataText("一条负荷信息无法绘制曲线");
            voltageLineChart.setNoDataText("一条负荷信息无法绘制曲线");
            deviceloadVT.setText(DeviceUtil.timeStr + "日电压走势(V)");
            deviceloadCT.setText(DeviceUtil.timeStr + "日三相电流走势(A)");
        } else {
            currentLineChart.clear();
            voltageLineChart.clear();
            currentLineChart.setNoDataText("无数据");
            voltageLineChart.setNoDataText("无数据");
            deviceloadVT.setText(DeviceUtil.timeStr + "日电压走势(kV)");
            deviceloadCT.setText(DeviceUtil.timeStr + "日三相电流走势(A)");
        }
        currentLineChart.zoomToCenter(0, 0);
        voltageLineChart.zoomToCenter(0, 0);
    }

    /**
     * 开始执行
     */
    @Override
    public void onStart() {
        Log.v("tag1", "onStart ");
        super.onStart();
    }

    /**
     * 恢复时刷新曲线
     */
    @Override
    public void onResume() {
        Log.v("tag1", "onResume ");
        // Redraws before super.onResume, so a resumed fragment reflects the current shared list
        // even if updateView was not called.
        if (DeviceUtil.deviceLoadList.size() > 1) {
            setCurrentData(currentLineChart);
            setVoltageData(voltageLineChart);
            deviceloadVT.setText(DeviceUtil.timeStr + "日电压走势(kV)");
            deviceloadCT.setText(DeviceUtil.timeStr + "日三相电流走势(A)");
        } else if (DeviceUtil.deviceLoadList.size() == 1) {
            currentLineChart.clear();
            voltageLineChart.clear();
            currentLineChart.setNoDataText("一条负荷信息无法绘制曲线");
            voltageLineChart.setNoDataText("一条负荷信息无法绘制曲线");
            deviceloadVT.setText(DeviceUtil.timeStr + "日电压走势(kV)");
            deviceloadCT.setText(DeviceUtil.timeStr + "日三相电流走势(A)");
        } else {
            currentLineChart.clear();
            voltageLineChart.clear();
            currentLineChart.setNoDataText("无数据");
            voltageLineChart.setNoDataText("无数据");
            deviceloadVT.setText(DeviceUtil.timeStr + "日电压走势(kV)");
            deviceloadCT.setText(DeviceUtil.timeStr + "日三相电流走势(A)");
        }
        currentLineChart.zoomToCenter(0, 0);
        voltageLineChart.zoomToCenter(0, 0);
        super.onResume();
    }

    /**
     * 显示状态改变
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 销毁Fragment
     */
    @Override
    public void onDestroy() {
        Log.v("tag1", "onDestroy ");
        super.onDestroy();
    }

    /**
     * 解除关联
     */
    @Override
    public void onDetach() {
        Log.v("tag1", "onDestroy ");
        super.onDetach();
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroyView() {
        Log.v("tag1", "onDestroyView ");
        super.onDestroyView();
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroyOptionsMenu() {
        Log.v("tag1", "onDestroyOptionsMenu ");
        super.onDestroyOptionsMenu();
    }

    /**
     * 暂停
     */
    @Override
    public void onPause() {
        Log.v("tag1", "onPause ");
        super.onPause();
    }

    /**
     * 停止
     */
    @Override
    public void onStop() {
        Log.v("tag1", "onStop ");
        super.onStop();
    }

    /**
     * 初始化电压图表
     *
     * @param vlineChart
     */
    private void initVoltageChart(LineChart vlineChart) {
        //无描述文字
        vlineChart.getDescription().setEnabled(false);
        //背景颜色
        vlineChart.setBackgroundColor(Color.WHITE);
        //是否绘制外边框
        vlineChart.setDrawBorders(false);
        //是否绘制网格背景
        vlineChart.setDrawGridBackground(false);
        //是否可以拖动
        vlineChart.setDragEnabled(true);
        vlineChart.setTouchEnabled(true);
        vlineChart.animateX(1500);
        //获取X轴
        xAxisV = vlineChart.getXAxis();
        //得到Y轴
        leftYAxisV = vlineChart.getAxisLeft();
        rightYaxisV = vlineChart.getAxisRight();
        //设置X轴的位置
        xAxisV.setPosition(XAxis.XAxisPosition.BOTTOM);
        //x轴左边界
        xAxisV.setAxisMinimum(0);
        //两点之间间隔
        xAxisV.setGranularity(1f);
        //y轴左边界
        leftYAxisV.setAxisMinimum(0);
        //y轴右边界
        rightYaxisV.setAxisMinimum(0);
        //x轴是否绘制网格
        xAxisV.setDrawGridLines(false);
        //y轴右是否绘制网格
        rightYaxisV.setDrawGridLines(false);
        //y轴左绘制网格
        leftYAxisV.setDrawGridLines(true);
        //y轴左刻度间隔
        leftYAxisV.setGranularity(1f);
        //是否绘制右Y轴
        rightYaxisV.setEnabled(false);
        //设置格式化读数
        xAxisV.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Traced with 5 labels: value 2.0 gives label index 2, value 5.0 passes both
                // checks and gives the last label, value 6.0 gives "". An empty list always gives
                // "".
                String str = "";
                if (xDataList.size() > 0) {
                    if (xDataList.size() >= (int) value) {
                        if ((int)value >= xDataList.size()) {
                            str = xDataList.get(xDataList.size() - 1);
                        } else {
                            str = xDataList.get((int) value);
                        }
                    }
                }
                return str;
            }
        });
        //轴属标的显示，第一个参数，个数，第二个参数，是否强制固定个数
        xAxisV.setLabelCount(6, false);
        leftYAxisV.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return (int) value + "kV";
            }
        });

        legendV = vlineChart.getLegend();//图例
        legendV.setForm(Legend.LegendForm.LINE);//图例样式
        legendV.setTextSize(12f);//字体大小
        //显示位置
        legendV.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legendV.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legendV.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legendV.setDrawInside(false);
        //用于显示点数值
        DeviceLoadCurveMakerView mv = new DeviceLoadCurveMakerView(getContext(), R.layout.tv_content_marker_view, xDataList);
        vlineChart.setExtraBottomOffset(10f);//底部额外偏移
        vlineChart.setMarkerView(mv);//显示时间
    }

    private void initCurrentChart(LineChart clineChart) {
        clineChart.getDescription().setEnabled(false);//无描述文字
        clineChart.setBackgroundColor(Color.WHITE);//背景颜色
        clineChart.setDrawBorders(false);//是否绘制外边框
        clineChart.setDrawGridBackground(false);//是否绘制网格背景
        clineChart.setDragEnabled(true);//是否可以拖动
        clineChart.setTouchEnabled(true);
        clineChart.animateX(1500);
        xAxisC = clineChart.getXAxis();// 获取X轴
        leftYAxisC = clineChart.getAxisLeft();// 得到Y轴
        rightYaxisC = clineChart.getAxisRight();
        xAxisC.setPosition(XAxis.XAxisPosition.BOTTOM);//设置X轴的位置
        xAxisC.setAxisMinimum(0f);
        xAxisC.setGranularity(1f);
        leftYAxisC.setAxisMinimum(0f);//y轴左边界
        rightYaxisC.setAxisMinimum(0f);//y轴右边界

        xAxisC.setDrawGridLines(false);//x轴是否绘制网格
        rightYaxisC.setDrawGridLines(false);//y轴右是否绘制网格
        leftYAxisC.setDrawGridLines(true);// y轴左绘制网格
        leftYAxisC.setGranularity(1f);
        //是否绘制右Y轴
        rightYaxisC.setEnabled(false);
        //设置格式化读数
        xAxisC.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String str = "";
                if (xDataList.size() > 0) {
                    if (xDataList.size() >= (int) value) {
                        if ((int) value >= xDataList.size()) {
                            str = xDataList.get(xDataList.size() - 1);
                        } else {
                            str = xDataList.get((int) value);
                        }
                    }
                }
                return str;
            }
        });
        xAxisC.setLabelCount(6, false);//轴属标的显示，第一个参数，个数，第二个参数，是否强制固定个数
        // The cast truncates toward zero, e.g. 7.9 is shown as "7A".
        leftYAxisC.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return (int) value + "A";
            }
        });

        legendC = clineChart.getLegend();//图例
        legendC.setForm(Legend.LegendForm.LINE);//图例样式
        legendC.setTextSize(12f);//字体大小
        //显示位置
        legendC.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legendC.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legendC.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legendC.setDrawInside(false);
        DeviceLoadCurveMakerView mv = new DeviceLoadCurveMakerView(getContext(), R.layout.tv_content_marker_view, xDataList);
        clineChart.setMarkerView(mv);//显示时间
    }

    /**
     * 初始线的样式
     *
     * @param dataSet
     */
    private void initVoltageDataSet(LineDataSet dataSet, int color, LineDataSet.Mode mode) {
        // A null mode selects cubic Bezier smoothing; every caller in this class passes LINEAR.
        dataSet.setDrawValues(false);//不显示点的数值
        dataSet.setColor(color);//显示折线颜色
        dataSet.setCircleColor(color);//注意曲线颜色的相同
        dataSet.setLineWidth(1f);//曲线的宽度
        dataSet.setCircleRadius(1f);//下图点的半径大小
        dataSet.setDrawCircles(true);//是否画点
        dataSet.setDrawCircleHole(false);//是否画空心圆点
        dataSet.setValueTextSize(10f);//显示上图点字体大小
        dataSet.setDrawFilled(false);//是否为一条填充方式的区域图，填充曲线下方的颜色。
        dataSet.setFormLineWidth(1f);
        dataSet.setFormSize(15.f);
        if (mode == null) {
            dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);//平滑曲线
        } else {
            dataSet.setMode(mode);
        }
    }

    /**
     * Same styling as initVoltageDataSet, kept separate for the current chart's data sets.
     */
    private void initCurrentDataSet(LineDataSet dataSet, int color, LineDataSet.Mode mode) {
        dataSet.setDrawValues(false);//不显示点的数值
        dataSet.setColor(color);//显示折线颜色
        dataSet.setCircleColor(color);//注意曲线颜色的相同
        dataSet.setLineWidth(1f);//曲线的宽度
        dataSet.setCircleRadius(1f);//下图点的半径大小
        dataSet.setDrawCircles(true);//是否画点
        dataSet.setDrawCircleHole(false);//是否画空心圆点
        dataSet.setValueTextSize(10f);//显示上图点字体大小
        dataSet.setDrawFilled(false);//是否为一条填充方式的区域图，填充曲线下方的颜色。
        dataSet.setFormLineWidth(1f);
        dataSet.setFormSize(15.f);
        if (mode == null) {
            dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);//平滑曲线
        } else {
            dataSet.setMode(mode);
        }
    }

    /**
     * 设置电流折线的数据
     *
     * @param clineChart
     */
    private void setCurrentData(LineChart clineChart) {
        // The label list is rebuilt together with the entries so that index i of xDataList matches
        // x = i.
        xDataList.clear();
        ArrayList<Entry> aA = new ArrayList<>();
        ArrayList<Entry> bA = new ArrayList<>();
        ArrayList<Entry> cA = new ArrayList<>();
        ArrayList<String> arrayList = new ArrayList<>();

        if (DeviceUtil.deviceLoadList.size() > 1) {
            for (int i = 0; i < DeviceUtil.deviceLoadList.size(); i++) {
                // Reads the list back to front: with 4 records, i = 0 takes element 3 and i = 3
                // takes element 0.
                DeviceLoad value = DeviceUtil.deviceLoadList.get(DeviceUtil.deviceLoadList.size() - 1 - i);
                // Only even indices get a time label. With 5 records the labels are [t4, "", t2,
                // "", t0], where tk is the time of element k.
                if (i % 2 == 0) {
                    xDataList.add(Utils.timeStampToDate(value.getDatatime()));
                } else {
                    xDataList.add("");
                }
                // Current strings are parsed without the empty or "*" checks used for voltages.
                // Each must parse as a float, or Float.valueOf throws NumberFormatException.
                aA.add(new Entry(i, Float.valueOf(value.getTextIaVaule()).floatValue()));
                bA.add(new Entry(i, Float.valueOf(value.getTextIbVaule()).floatValue()));
                cA.add(new Entry(i, Float.valueOf(value.getTextIcVaule()).floatValue()));
            }
        }
        // Every loop pass adds to all three lists, so they are all empty or all non-empty
        // together. A is installed with setData first because addLineChart appends to the chart's
        // existing LineData.
        if (aA.size() > 0) {
            LineDataSet d5 = new LineDataSet(aA, "A相电流");
            initCurrentDataSet(d5, getResources().getColor(R.color.current_a), LineDataSet.Mode.LINEAR);
            LineData cd3 = new LineData(d5);
            clineChart.setData(cd3);
        }
        if (bA.size() > 0) {
            LineDataSet d6 = new LineDataSet(bA, "B相电流");
            addLineChart(d6, getResources().getColor(R.color.current_b));
        }
        if (cA.size() > 0) {
            LineDataSet d7 = new LineDataSet(cA, "C相电流");
            addLineChart(d7, getResources().getColor(R.color.current_c));
        }
    }

    /**
     * 设置电压折线的数据
     *
     * @param vlineChart
     */
    private void setVoltageData(LineChart vlineChart) {
        // Called after setCurrentData, so this second rebuild, with timeStampToDate2, is the label
        // set both charts end up showing.
        xDataList.clear();
        List<Entry> aA = new ArrayList<>();
        List<Entry> bA = new ArrayList<>();
        List<Entry> cA = new ArrayList<>();
        if (DeviceUtil.deviceLoadList.size() > 0) {
            for (int i = 0; i < DeviceUtil.deviceLoadList.size(); i++) {
                DeviceLoad value = DeviceUtil.deviceLoadList.get(DeviceUtil.deviceLoadList.size() - 1 - i);
                if (i % 2 == 0) {
                    xDataList.add(Utils.timeStampToDate2(value.getDatatime()));
                } else {
                    xDataList.add("");
                }
                // Empty or "*" readings are skipped, but i still advances, so the phase has a gap;
                // e.g. if Ua is "*" at i = 1, A gets points only at x = 0 and x = 2.
                if (!TextUtils.isEmpty(value.getTextUaVaule()) && !value.getTextUaVaule().equals("*")) {
                    aA.add(new Entry(i, Float.valueOf(value.getTextUaVaule()).floatValue()));
                }
                if (!(TextUtils.isEmpty(value.getTextUbVaule())) && !value.getTextUbVaule().equals("*")) {
                    bA.add(new Entry(i, Float.valueOf(value.getTextUbVaule()).floatValue()));
                }
                if (!(TextUtils.isEmpty(value.getTextUcVaule())) && !value.getTextUcVaule().equals("*")) {
                    cA.add(new Entry(i, Float.valueOf(value.getTextUcVaule()).floatValue()));
                }
            }
        }

        // When neither A nor B has points, C is installed alone through setData, even if C is
        // empty too. Otherwise A, or an empty LineData when A has no points, replaces the chart
        // data, and B and C are appended to it.
        if (aA.size() == 0 && bA.size() == 0) {
            LineDataSet d5 = new LineDataSet(cA, "C相电压");
            initVoltageDataSet(d5, getResources().getColor(R.color.voltage_c), LineDataSet.Mode.LINEAR);
            LineData cd3 = new LineData(d5);
            vlineChart.setData(cd3);
            vlineChart.notifyDataSetChanged();
            vlineChart.invalidate();
        } else {
            if (aA.size() > 0) {
                LineDataSet d5 = new LineDataSet(aA, "A相电压");
                initVoltageDataSet(d5, getResources().getColor(R.color.voltage_a), LineDataSet.Mode.LINEAR);
                LineData cd3 = new LineData(d5);
                vlineChart.setData(cd3);
                vlineChart.notifyDataSetChanged();
                vlineChart.invalidate();
            } else {
                // addvLineChart calls getLineData().addDataSet, so the chart must already hold a
                // LineData before B or C are appended.
                vlineChart.setData(new LineData());
            }
            if (bA.size() > 0) {
                LineDataSet d6 = new LineDataSet(bA, "B相电压");
                addvLineChart(d6, getResources().getColor(R.color.voltage_b));
            }
            if (cA.size() > 0) {
                LineDataSet d7 = new LineDataSet(cA, "C相电压");
                addvLineChart(d7, getResources().getColor(R.color.voltage_c));
            }
        }

    }

    /**
     * 动态添加电流一条折线
     *
     * @param d
     * @param color
     */
    private void addLineChart(LineDataSet d, int color) {
        initCurrentDataSet(d, color, LineDataSet.Mode.LINEAR);
        // Requires the LineData installed by setCurrentData. notifyDataChanged recomputes the
        // data's bounds, the chart's notifyDataSetChanged recalculates its axes from them, and
        // invalidate redraws, so the order matters.
        currentLineChart.getLineData().addDataSet(d);
        currentLineChart.getData().notifyDataChanged();
        currentLineChart.notifyDataSetChanged();
        currentLineChart.invalidate();
    }

    /**
     * 动态添加电压一条折线
     *
     * @param d
     * @param color
     */
    private void addvLineChart(LineDataSet d, int color) {
        initVoltageDataSet(d, color, LineDataSet.Mode.LINEAR);
        // Requires a LineData already on the voltage chart, installed either from phase A or as
        // the empty one from setVoltageData. The refresh steps then run in the same order as in
        // addLineChart.
        voltageLineChart.getLineData().addDataSet(d);
        voltageLineChart.getData().notifyDataChanged();
        voltageLineChart.notifyDataSetChanged();
        voltageLineChart.invalidate();
    }
}
