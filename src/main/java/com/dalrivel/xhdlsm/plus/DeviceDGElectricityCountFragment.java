/*
 * Shows a bar chart of one device's daily forward and reverse energy, with their totals, for the
 * device in OverallSituationData.deviceID. onCreateView sets up the chart and then does one of two
 * things. With DGStation set it sends the request on a network thread. Without it, it builds
 * random demonstration data. The reply comes back to dgECHandler, which passes the list to
 * setData. setData and domeBarChart both fill day_NameMap and two parallel entry lists with the
 * same x indexes, and showBars turns those into totals and grouped bars. initChart must run before
 * any data arrives, because its axis formatter reads day_NameMap for the labels.
 */
package com.dalrivel.xhdlsm.plus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.dalrivel.util.DLNetWorkDataGetThread;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.Utils;
import com.dalrivel.xhdlsm.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电量统计 tab of a DG device (OverallSituationData.deviceID): forward and reverse energy per day
 * for the last 7 days, from /dg/api/getDeviceElemeterData, with the totals. Without DGStation a
 * random demonstration chart is shown instead.
 */
public class DeviceDGElectricityCountFragment extends Fragment {
    private String TAG = "DeviceDGElectricityCountFragment";

    private TextView mReverseTotal;
    private TextView mPositiveTotal;
    private BarChart mBarChart;
    // x index -> "MM-dd" label
    private Map<Integer, String> day_NameMap = new HashMap<>();

    public DeviceDGElectricityCountFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_dg_electricity_count, null);
        mReverseTotal = view.findViewById(R.id.ReverseTotalEnergy_EC);
        mPositiveTotal = view.findViewById(R.id.PositiveTotalEnergy_EC);
        mBarChart = view.findViewById(R.id.bar_chart_EC);
        // The chart is configured before either data path runs, so the axes, formatter and legend
        // are in place when showBars sets data. The no-data text shows until then, and again
        // whenever the list is empty.
        initChart(mBarChart);
        mBarChart.setNoDataText("没有获取到电量统计数据");

        // Only a DG station asks the server. With no network nothing is requested, and the chart
        // keeps its no-data text.
        if (OverallSituationData.DGStation) {
            if (OverallSituationData.isNetworkConnected(getActivity())) {
                getDGElectricityRequest();
            } else {
                dgECToast("网络连接异常  请检查");
            }
        } else {
            domeBarChart();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Messages already queued from the network thread are dropped here. Anything posted later
        // still reaches handleMessage, where the isAdded check turns it away.
        if (dgECHandler != null) {
            dgECHandler.removeCallbacksAndMessages(null);
        }
    }

    // same request as ContactswitchActivity's daily query: the 7 days before today
    private void getDGElectricityRequest() {
        String startDateStr = Utils.getOldDate(-7);
        String endDateStr = Utils.getOldDate(-1);
        JSONObject requestObj = OverallSituationData.requestDataObj();
        try {
            requestObj.put("deviceCode", OverallSituationData.deviceID);
            requestObj.put("startDate", startDateStr);
            requestObj.put("endDate", endDateStr);
            requestObj.put("timeType", 0);
        } catch (JSONException e) {
            dgECToast("请求设备数据时发生异常  请切换刷新");
        }
        // 312 is the what code that handleMessage matches for the reply. The same thread posts
        // 1000 instead when the request fails, as NetworkThreadTest checks.
        new Thread(new DLNetWorkDataGetThread(dgECHandler, "/dg/api/getDeviceElemeterData", requestObj, 312)).start();
    }

    private Handler dgECHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // a reply that comes after the user has left finds the fragment detached: it is dropped
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 312:
                    try {
                        // msg.obj is the raw reply text. A missing data or switchList key throws,
                        // which only shows the toast and leaves the chart as it was.
                        JSONObject dataJSON = (new JSONObject(msg.obj.toString())).getJSONObject("data");
                        setData(dataJSON.getJSONArray("switchList"));
                    } catch (JSONException e) {
                        dgECToast("请求设备数据时发生异常,请切换刷新");
                    }
                    break;
                case 1000:
                    dgECToast("请求设备数据时发生异常,请稍后再试");
                    break;
            }
        }
    };

    private void initChart(BarChart chart) {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 with centred labels gives one label per day group. The formatter truncates
        // the axis value to int, so any position inside group i (from i to i+1) reads day_NameMap
        // entry i.
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return day_NameMap.get((int) value);
            }
        });
        YAxis leftAxis = chart.getAxisLeft();
        chart.getAxisRight().setEnabled(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Bars start from zero so their heights compare directly. The right axis is off, so only
        // one scale shows.
        leftAxis.setAxisMinimum(0f);
        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
    }

    /**
     * switchList[i]: deviceTimestamp (ms), fYsdForwardActiveTEEmsa, fYsdBackwardActiveTEEmsa. A bad
     * item ends the list.
     */
    private void setData(JSONArray dgECList) {
        Log.d(TAG, "setData size:" + dgECList.length());
        day_NameMap.clear();
        ArrayList<BarEntry> backwardEntries = new ArrayList<>();
        ArrayList<BarEntry> forwardEntries = new ArrayList<>();
        SimpleDateFormat mSdf = new SimpleDateFormat("MM-dd");
        for (int i = 0; i < dgECList.length(); i++) {
            try {
                JSONObject item = dgECList.getJSONObject(i);
                // The timestamp is in milliseconds and is formatted as month-day in the phone's
                // default time zone.
                String day = mSdf.format(new Date(item.getLong("deviceTimestamp")));
                float forward = (float) item.getDouble("fYsdForwardActiveTEEmsa");
                float backward = (float) item.getDouble("fYsdBackwardActiveTEEmsa");
                day_NameMap.put(i, day);
                forwardEntries.add(new BarEntry(i, forward));
                backwardEntries.add(new BarEntry(i, backward));
            } catch (JSONException e) {
                // Index i is both the bars' x and the label key, so all three stay aligned. A bad
                // item at index 3 of 7 keeps days 0 to 2 and drops every later item, valid or not.
                break;
            }
        }
        showBars(backwardEntries, forwardEntries);
    }

    // 演示数据: random values for the 7 days before today
    private void domeBarChart() {
        day_NameMap.clear();
        ArrayList<BarEntry> backwardEntries = new ArrayList<>();
        ArrayList<BarEntry> forwardEntries = new ArrayList<>();
        SimpleDateFormat mSdf = new SimpleDateFormat("MM-dd");
        Random random = new Random();
        for (int i = 0; i < 7; i++) {
            Calendar c = Calendar.getInstance();
            // i = 0 is seven days before today and i = 6 is yesterday. A new Calendar each pass
            // keeps each offset measured from today rather than adding up.
            c.add(Calendar.DAY_OF_MONTH, i - 7);
            day_NameMap.put(i, mSdf.format(c.getTime()));
            // nextInt(5) gives 0 to 4, and % 4 folds 4 back to 0, so val is 12 to 15, with 12
            // twice as likely. The reverse value is always one more than the forward value.
            float val = (random.nextInt(5) % 4 + 2) + 10;
            forwardEntries.add(new BarEntry(i, val));
            backwardEntries.add(new BarEntry(i, val + 1));
        }
        showBars(backwardEntries, forwardEntries);
    }

    private void showBars(ArrayList<BarEntry> backwardEntries, ArrayList<BarEntry> forwardEntries) {
        // The previous data is cleared first, so an empty list leaves the no-data text showing
        // instead of old bars.
        mBarChart.clear();
        float reverseTotal = 0f;
        float positiveTotal = 0f;
        // Both lists are filled in the same loop, so their sizes match. The totals are written
        // even for empty lists, which shows 0.00kWh.
        for (int i = 0; i < backwardEntries.size(); i++) {
            reverseTotal += backwardEntries.get(i).getY();
            positiveTotal += forwardEntries.get(i).getY();
        }
        mReverseTotal.setText("反向总电量:" + getFloatNum(reverseTotal) + "kWh");
        mPositiveTotal.setText("正向总电量:" + getFloatNum(positiveTotal) + "kWh");
        if (backwardEntries.size() == 0) {
            return;
        }
        BarDataSet pBarDataSet = new BarDataSet(backwardEntries, "反向电能(单位:kWh)");
        pBarDataSet.setColor(getResources().getColor(R.color.dg_pte));
        BarDataSet rBarDataSet = new BarDataSet(forwardEntries, "正向电能(单位:kWh)");
        rBarDataSet.setColor(getResources().getColor(R.color.dg_rte));
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        // The reverse set is added first, so within each day group its bar sits to the left of the
        // forward bar.
        dataSets.add(pBarDataSet);
        dataSets.add(rBarDataSet);
        BarData barData = new BarData(dataSets);
        barData.setValueTextSize(10f);
        barData.setBarWidth(0.3f);
        mBarChart.setData(barData);
        // group width 2 x (0.3 + 0.1) + 0.2 = 1, so group i covers i..i+1
        mBarChart.getXAxis().setAxisMinimum(0);
        // With a group width of 1, the axis ends at the number of days, for example 7.0 for a full
        // week, so the last group is not cut off.
        mBarChart.getXAxis().setAxisMaximum(barData.getGroupWidth(0.2f, 0.1f) * backwardEntries.size());
        // groupBars starts at x 0 and uses the same group space 0.2 and bar space 0.1 that sized
        // the axis. Changing one of these values without the others puts bars and labels out of
        // step.
        mBarChart.groupBars(0, 0.2f, 0.1f);
        mBarChart.invalidate();
    }

    private String getFloatNum(float f1) {
        // The pattern always gives two decimals and at least one integer digit: 0 becomes 0.00 and
        // 1234.5 becomes 1234.50.
        return new DecimalFormat("##0.00").format(f1);
    }

    public void dgECToast(String msg) {
        // getActivity supplies the context, so this needs the fragment attached. handleMessage
        // checks isAdded before calling it.
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(8, 0, 50);
        toast.show();
    }
}
