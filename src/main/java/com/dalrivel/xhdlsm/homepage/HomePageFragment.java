/*
 * Builds a dashboard page of charts: three single-ring summaries (monitored lines, installed
 * terminals, latest fault counts), a bar chart of monthly fault totals, and two pies breaking down
 * the month picked on the bar chart by fault type and by line. Each request hands
 * homepageFgHandler and a message code to DLNetWorkDataGetThread on a new thread, and the handler
 * dispatches on that code to a parsing method that redraws the charts or posts a follow-up code to
 * itself. The monthly array lives in monthFaultCountJsonAarray; showCloumnFaultBarChart splits it
 * into maps keyed by bar index, and the bar selection listener reads those maps. onPause writes
 * the month array and both counts to a local table keyed by phoneNumber plus ProjectDesc, and
 * initJianceView redraws from that record in onStart and on each pull-to-refresh.
 */
package com.dalrivel.xhdlsm.homepage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.dalrivel.db.DBxhdlHelper;
import com.dalrivel.util.DLNetWorkDataGetThread;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.xhdlsm.R;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment {

	/**
	 * Bar index to that month's faultType object (overCurrentFault, quickBreakFault,
	 * groundingFault); showCloumnFaultBarChart clears and refills it, and showMonthFaultChart
	 * reads it.
	 */
	private Map<Integer, JSONObject> month_faultTypeMap = new HashMap<Integer, JSONObject>();
	/**
	 * Bar index to that month's faultLine array of {lineName, faultCount}; it is refilled
	 * alongside month_faultTypeMap and read by showHighFaultRateLineChart.
	 */
	private Map<Integer, JSONArray> month_faultLineMap = new HashMap<Integer, JSONArray>();
	/**
	 * Bar index to a month name of the form yyyy-MM. It is overwritten by index but not cleared.
	 * The x-axis formatter and the bar-selection captions read it.
	 */
	private Map<Integer, String> month_NameMap = new HashMap<Integer, String>();
	
	/**
	 * Saved in onPause and restored, as values and as text, by initJianceView.
	 */
	int lineCount = 0, deviceCount = 0;
	
	/**
	 * Built in onCreate, which runs before onCreateView, onStart and onPause use it.
	 */
	private DBxhdlHelper dBxhdlHelper;
	/**
	 * Either the last monthly array from the server or the one restored from the cache. onPause
	 * saves its text, and a null array is saved as the text "null", which initJianceView fails to
	 * parse and so skips.
	 */
	public JSONArray monthFaultCountJsonAarray = null;
	
	private Context mContext;
	private PieChart homepagePieLineCount_chart;
	private PieChart homepagePieDeviceCount_chart;
	private PieChart homepagePieFaultCount_chart;
	private PieChart homepagePieFaultTypeCount_chart;
	private PieChart homepagePieFaultLineCount_chart;
	private BarChart homepageCloumnFaultCount_chart;
	private SwipeRefreshLayout swipe_container_new;
	private TextView faultTypeDesc, faultLineDesc;
	/**
	 * Each request code carries the reply text. After parsing, a *_T code is posted back to this
	 * handler on success and a *_F code on failure. The literal codes 1000, 1011 and 1021 in the
	 * handler are used alongside these.
	 */
	public final int HOMELINEDEV_SIGNIN = 0;
	public final int HOMELINEDEV_SIGNIN_T = 1;
	public final int HOMELINEDEV_SIGNIN_F = 2;
	public final int HOMEFAULTCOUNT_SIGNIN = 8;
	public final int HOMEFAULTCOUNT_SIGNIN_T = 9;
	public final int HOMEFAULTCOUNT_SIGNIN_F = 10;
	public final int HOMEMONTHFAULTCOUNT_SIGNIN = 16;
	public final int HOMEMONTHFAULTCOUNT_SIGNIN_T = 17;
	public final int HOMEMONTHFAULTCOUNT_SIGNIN_F = 18;

	private String TAG = "HomePageFragment";

	private Handler homepageFgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A reply that comes after the main screen has closed finds the page detached, with
			// no charts to fill: it is dropped.
			if (!isAdded()) {
				return;
			}
			// Request-code cases read msg.obj as reply text. Codes 1 (HOMELINEDEV_SIGNIN_T), 9
			// (HOMEFAULTCOUNT_SIGNIN_T) and 18 (HOMEMONTHFAULTCOUNT_SIGNIN_F) have no case and
			// fall to default.
			switch (msg.what) {
			case HOMELINEDEV_SIGNIN:// 设备树数据，统计线路和设备数量
				analysisRealestateCountMsg(msg.obj.toString());
				break;
			case HOMELINEDEV_SIGNIN_F:
				break;

			case HOMEFAULTCOUNT_SIGNIN:// 最新监测故障数量
				analysisUptoDateFaultCountMsg(msg.obj.toString());
				break;
			case HOMEFAULTCOUNT_SIGNIN_F:
				break;

			// analysisMonthFaultCountMsg posts this only after it has stored the new array, so the
			// bar chart is redrawn in a second handler pass.
			case HOMEMONTHFAULTCOUNT_SIGNIN_T:// 月度故障数据解析完成，刷新柱状图
				showCloumnFaultBarChart(homepageCloumnFaultCount_chart);
				break;
			case HOMEMONTHFAULTCOUNT_SIGNIN:
				// The spinner stops as soon as the month reply lands, even if the count replies
				// are still pending.
				swipe_container_new.setRefreshing(false);
				analysisMonthFaultCountMsg(msg.obj.toString());

				break;
			case 1000:// 用户页面请求超时
				swipe_container_new.setRefreshing(false);
				break;
			// Code 1021 is the reply to getHomeLineDeviceRequest.
			case 1021:// 首页线路和设备数量
				swipe_container_new.setRefreshing(false);
				analysisRealestateCountMsg2(msg.obj.toString());
				break;
			case 1011:// 读取本地数据初始化首页
				initJianceView();
				break;
			default:
				break;
			}
		}
	};

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper needs the activity, which is already attached when onCreate runs.
		dBxhdlHelper = new DBxhdlHelper(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment container attaches the returned view.
		View rootView = inflater.inflate(R.layout.fg_home_page, null);
		homepagePieLineCount_chart = (PieChart) rootView
				.findViewById(R.id.home_page_pie_lineCount);
		// Each chart shows this text until setData is first called on it.
		homepagePieLineCount_chart.setNoDataText("正在加载");
		homepagePieFaultCount_chart = (PieChart) rootView
				.findViewById(R.id.home_page_pie_faultCount);
		homepagePieFaultCount_chart.setNoDataText("正在加载");
		homepagePieDeviceCount_chart = (PieChart) rootView
				.findViewById(R.id.home_page_pie_deviceCount);
		homepagePieDeviceCount_chart.setNoDataText("正在加载");
		homepagePieFaultTypeCount_chart = (PieChart) rootView
				.findViewById(R.id.home_page_pie_faultTypeCount);
		homepagePieFaultTypeCount_chart.setNoDataText("正在加载");
		homepagePieFaultLineCount_chart = (PieChart) rootView
				.findViewById(R.id.home_page_pie_faultLineCount);
		homepagePieFaultLineCount_chart.setNoDataText("正在加载");
		homepageCloumnFaultCount_chart = (BarChart) rootView
				.findViewById(R.id.home_page_cloumnfault_chart);
		homepageCloumnFaultCount_chart.setNoDataText("正在加载");

		faultTypeDesc = (TextView) rootView.findViewById(R.id.faultTypeDesc);
		faultLineDesc = (TextView) rootView.findViewById(R.id.faultLineDesc);

		swipe_container_new = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container_new);
		swipe_container_new.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		// Without a connection no request is sent and the page shows only what initJianceView
		// draws from the cache. With one, the spinner stays on until the month reply, the 1021
		// reply or code 1000 arrives.
		if (OverallSituationData.isNetworkConnected(getActivity())) {
			swipe_container_new.setRefreshing(true);
			
			// The three requests run on separate threads, so their replies can arrive in any
			// order.
			MonthFaultCountRequest();
			uptodateFaultCountRequest();
			getHomeLineDeviceRequest();
			
			
		}
		return rootView;
	}
	
	@Override
	public void onStart() {
		// The cache is drawn here, before the main thread handles any reply to the requests sent
		// in onCreateView, so a fast reply is not overwritten by it.
		initJianceView();
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPause() {
		// Record layout: the key first, then the month array text, lineCount and deviceCount.
		// initJianceView reads indices 1 to 3 as these same three values.
		String[] homePageArray = { OverallSituationData.phoneNumber
				+ OverallSituationData.ProjectDesc,
				monthFaultCountJsonAarray + "", lineCount + "",
				deviceCount + "" };
		// Any record already stored under this key is removed before the current values are
		// inserted under it.
		if (dBxhdlHelper
				.judgeUserHomePageMessage(OverallSituationData.phoneNumber
						+ OverallSituationData.ProjectDesc)) {
			dBxhdlHelper.deleteUserHomepageMessage(OverallSituationData.phoneNumber
					+ OverallSituationData.ProjectDesc);
		}
		dBxhdlHelper.insertUserPageHomeMessage(homePageArray);
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Setup refresh listener which triggers new data loading
		swipe_container_new.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 请求网络数据更新
				MonthFaultCountRequest();
				getHomeLineDeviceRequest();
				initJianceView();
				uptodateFaultCountRequest();

			}
		});
	}

	private void initJianceView() {
		
		

		// An empty list means nothing has been saved for this phone and project pair yet.
		List<String> homePageList = dBxhdlHelper
				.queryUserHomePageMessage(OverallSituationData.phoneNumber
						+ OverallSituationData.ProjectDesc);
		if (homePageList.size() != 0) {
			
			
			// An empty month field leaves the bar chart and the two month pies without data.
			if (homePageList.get(1).equals("")) {
				
			} else {
				try {
					monthFaultCountJsonAarray = new JSONArray(
							homePageList.get(1));
					// The axis formatter and the selection listener must be installed before data
					// is set, because the formatter reads month_NameMap, which
					// showCloumnFaultBarChart fills.
					initCloumnFaultBarChart(homepageCloumnFaultCount_chart);
					showCloumnFaultBarChart(homepageCloumnFaultCount_chart);
				} catch (JSONException e) {
					
				}

			}
			if (homePageList.get(2) != null) {
				// This text was written by onPause from an int, so it holds a decimal number.
				lineCount = Integer.parseInt(homePageList.get(2));
				UpdateOverviewChart(homepagePieLineCount_chart, "监测线路",
						28f, homePageList.get(2) + "条", "#769C9B", 80);
			}
			if (homePageList.get(3) != null) {
				deviceCount = Integer.parseInt(homePageList.get(3));
				UpdateOverviewChart(homepagePieDeviceCount_chart, "安装终端",
						156f, homePageList.get(3) + "台", "#57A669", 80);
			}
			// The cache holds no fault-type totals, so this ring starts at zero until
			// getFaultTypeCount first replies, and keeps the figures shown after that.
			if (homepagePieFaultCount_chart.getData() == null) {
				UpdateOverviewChart(homepagePieFaultCount_chart, "最新监测故障", 56f,
						"接地:0\n速断:0\n过流:0", "#7985D4", 80);
			}

		} else {
			// With no cache record, the rings show zero. The bar chart is drawn from whatever
			// array is already in memory, or with no bars when that array is null.
			UpdateOverviewChart(homepagePieLineCount_chart, "监测线路", 28f, "0条",
					"#769C9B", 80);
			UpdateOverviewChart(homepagePieDeviceCount_chart, "安装终端", 156f,
					"0台", "#57A669", 80);
			UpdateOverviewChart(homepagePieFaultCount_chart, "最新监测故障", 56f,
					"接地:0\n速断:0\n过流:0", "#7985D4", 80);
			
			initCloumnFaultBarChart(homepageCloumnFaultCount_chart);
			showCloumnFaultBarChart(homepageCloumnFaultCount_chart);
			
			

		}
	}

	/**
	 * Draws a full ring around a caption. The data set holds exactly one entry, so the slice spans
	 * the whole circle whatever itemRate is (28, 156 or 56 here). Only the fill colour and the
	 * centre text vary. The slice value is hidden by a text size of 0, so the figure the user
	 * reads is CenterValue, for example "12条".
	 */
	private void UpdateOverviewChart(PieChart chart, String centerLabel,
			float itemRate, String CenterValue, String color, int holeRadius) {
		
		
		chart.setUsePercentValues(false);
		chart.getDescription().setEnabled(false);

		chart.setDrawSliceText(false);
		chart.setDrawHoleEnabled(true);
		chart.setHoleColor(Color.parseColor("#2C3B49"));
		chart.setCenterText(CenterValue);
		chart.setCenterTextColor(Color.WHITE);
		chart.setHoleRadius(holeRadius);
		chart.setDrawCenterText(true);
		chart.setRotationAngle(0);
		chart.setRotationEnabled(true);
		chart.setHighlightPerTapEnabled(true);

		// entry label styling
		Legend l = chart.getLegend();
		l.setEnabled(false);

		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<PieEntry> yVals = new ArrayList<PieEntry>();

		xVals.add(centerLabel);
		yVals.add(new PieEntry(itemRate, 0));
		PieDataSet dataSet = new PieDataSet(yVals, centerLabel);

		dataSet.setColor(Color.parseColor(color));

		PieData pieData = new PieData(dataSet);

		// The formatter has no visible effect, because the value text size below is 0.
		pieData.setValueFormatter(new PercentFormatter());
		pieData.setValueTextSize(0);
		pieData.setValueTextColor(Color.WHITE);
		chart.setData(pieData);
		// undo all highlights
		chart.highlightValues(null);
		chart.invalidate();
	}

	/**
	 * Builds the fault-type pie for bar index i. A slice is added only when its count is above
	 * zero, and its colour is appended in the same order, so colours stay matched to slices. For
	 * counts of 0 quick-break, 3 grounding and 2 over-current, the pie has two slices, 接地 then 过流.
	 * A month with all zeros yields an empty data set.
	 */
	private void showMonthFaultChart(PieChart chart, final int i) {
		chart.setUsePercentValues(false);
		chart.getDescription().setEnabled(false);
		chart.setDragDecelerationFrictionCoef(0.95f);
		chart.setExtraOffsets(20.f, 0.f, 20.f, 0.f);
		chart.setDrawHoleEnabled(false);
		chart.setHoleColor(Color.WHITE);
		chart.setTransparentCircleColor(Color.WHITE);
		chart.setTransparentCircleRadius(0f);
		chart.setDrawCenterText(true);
		chart.setRotationAngle(0);
		chart.setRotationEnabled(true);
		chart.setHighlightPerTapEnabled(true);
		chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
		Legend l = chart.getLegend();
		l.setEnabled(false);
		
		JSONObject currentMonthFaultJsonObj = month_faultTypeMap.get(i);
		
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<PieEntry> yVals = new ArrayList<PieEntry>();
		ArrayList<Integer> colorList = new ArrayList<Integer>();
		// A missing count key throws here. Slices added before the throw are kept and the rest are
		// skipped.
		try {
			int overCurrentFault = currentMonthFaultJsonObj
					.getInt("overCurrentFault");
			int quickBreakFault = currentMonthFaultJsonObj
					.getInt("quickBreakFault");
			int groundingFault = currentMonthFaultJsonObj
					.getInt("groundingFault");
			if (quickBreakFault > 0) {
				xVals.add("速断");
				yVals.add(new PieEntry(quickBreakFault, "速断"));
				colorList.add(Color.parseColor("#769C9B"));
			}
			if (groundingFault > 0) {
				xVals.add("接地");
				yVals.add(new PieEntry(groundingFault, "接地"));
				colorList.add(Color.parseColor("#59AB6C"));
			}
			if (overCurrentFault > 0) {
				xVals.add("过流");
				yVals.add(new PieEntry(overCurrentFault, "过流"));
				colorList.add(Color.parseColor("#5E95BF"));
			}
		} catch (JSONException e) {
			
		}

		PieDataSet dataSet = new PieDataSet(yVals, "");

		// The gap is 0 for one slice, so a lone slice closes into a full ring. It is 1 for two
		// slices and 2 for three or more slices, and also for none.
		if (yVals.size() == 1) {
			dataSet.setSliceSpace(0f);
		} else if (yVals.size() == 2) {
			dataSet.setSliceSpace(1f);
		} else {
			dataSet.setSliceSpace(2f);
		}
		dataSet.setColors(colorList);
		dataSet.setValueLinePart1OffsetPercentage(100.f);
		dataSet.setValueLinePart1Length(0.5f);
		dataSet.setValueLinePart2Length(0.8f);
		dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

		// The value is formatted with one decimal and ".0" is removed, so whole counts print
		// plainly: 3 becomes "3.0" and then "3".
		dataSet.setValueFormatter(new IValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry,
					int dataSetIndex, ViewPortHandler viewPortHandler) {

				DecimalFormat df = new DecimalFormat("0.0");
				String s = df.format(value) + "";
				return s.replace(".0", "");

			}
		});

		PieData data = new PieData(dataSet);

		data.setValueTextSize(11f);
		data.setValueTextColor(Color.WHITE);
		chart.setData(data);
		// undo all highlights
		chart.highlightValues(null);
		chart.invalidate();
	}

	/**
	 * Builds the per-line pie for bar index i, one slice per faultLine element in array order,
	 * labelled with lineName.
	 */
	private void showHighFaultRateLineChart(PieChart chart, int i) {
		chart.setUsePercentValues(false);
		chart.getDescription().setEnabled(false);
		chart.setDragDecelerationFrictionCoef(0.95f);
		chart.setExtraOffsets(20.f, 0.f, 20.f, 0.f);
		chart.setDrawHoleEnabled(true);
		chart.setHoleColor(Color.parseColor("#2C3B49"));
		chart.setTransparentCircleColor(Color.parseColor("#2C3B49"));
		chart.setHoleRadius(65f);
		chart.setTransparentCircleRadius(0f);
		chart.setRotationEnabled(true);
		chart.setHighlightPerTapEnabled(true);
		chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
		Legend l = chart.getLegend();
		l.setEnabled(false);

		JSONArray currentMonthFaultLineJsonObjAarray = month_faultLineMap.get(i);
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<PieEntry> yVals = new ArrayList<PieEntry>();
		ArrayList<Integer> colorList = new ArrayList<Integer>();
		
		int jsonArrayLength = currentMonthFaultLineJsonObjAarray.length();
		for (int i1 = 0; i1 < jsonArrayLength; i1++) {
			// The first element missing lineName or faultCount ends the loop. Slices for the
			// elements before it are still drawn.
			try {
				JSONObject currentFaultLineJsonObj = currentMonthFaultLineJsonObjAarray
						.getJSONObject(i1);
				String lineName = currentFaultLineJsonObj
						.getString("lineName");
				int faultCount = currentFaultLineJsonObj
						.getInt("faultCount");
				xVals.add(lineName);
				yVals.add(new PieEntry(faultCount, lineName));
			} catch (JSONException e) {
				

				break;
			}

		}
		// There are only three colours; the chart library cycles through them, so a fourth line
		// reuses the first colour.
		colorList.add(Color.parseColor("#5EA8BF"));
		colorList.add(Color.parseColor("#59AB95"));
		colorList.add(Color.parseColor("#6F91A0"));

		PieDataSet dataSet = new PieDataSet(yVals, "");

		// The slice gaps follow the same rule as in showMonthFaultChart.
		if (yVals.size() == 1) {
			dataSet.setSliceSpace(0f);
		} else if (yVals.size() == 2) {
			dataSet.setSliceSpace(1f);
		} else {
			dataSet.setSliceSpace(2f);
		}
		dataSet.setColors(colorList);

		dataSet.setValueFormatter(new IValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry,
					int dataSetIndex, ViewPortHandler viewPortHandler) {

				DecimalFormat df = new DecimalFormat("0.0");
				String s = df.format(value) + "";

				return s.replace(".0", "");

			}
		});

		PieData data = new PieData(dataSet);

		data.setValueTextSize(11f);
		data.setValueTextColor(Color.WHITE);
		chart.setData(data);
		// undo all highlights
		chart.highlightValues(null);
		chart.invalidate();

	}

	/**
	 * Configures axes, description and selection handling only; showCloumnFaultBarChart supplies
	 * the data. Both the X and Y animations start here.
	 */
	private void initCloumnFaultBarChart(BarChart chart) {


		// 柱形图
		// 设置描述文字 类似于logo
		chart.getDescription().setEnabled(true);
		// 设置是否绘制背景
		chart.setDrawGridBackground(false);
		// 设置是否显示柱形的阴影
		chart.setDrawBarShadow(false);
		chart.setHighlightFullBarEnabled(false);

		chart.setDrawBorders(false);

		// 设置 Y 轴和 X 轴的动画
		chart.animateY(1000, Easing.EasingOption.Linear);
		chart.animateX(1000, Easing.EasingOption.Linear);

		// x轴
		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);// 设置x轴的显示位置
		// Up to 12 labels, one per bar of the requested twelve months; granularity 1 keeps one
		// label per integer bar index.
		xAxis.setLabelCount(12);// 设置条数
		xAxis.setGranularity(1);
		xAxis.setDrawGridLines(false);// 不绘制格网线
		chart.getAxisLeft();

		xAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// The label value is the bar index, and the label shows the part after "yyyy-"
				// plus 月. The formatter needs an entry in month_NameMap for every drawn index.
				int monthInt = (int) value;
				return month_NameMap.get(monthInt)
						.substring(5) + "月";// 设置x轴的值
			}
		});
		xAxis.setTextColor(Color.WHITE);
		
		YAxis leftAxis1 = chart.getAxisLeft();
		leftAxis1.setDrawGridLines(false);
		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setEnabled(false);
		// y轴
	
		leftAxis1.setAxisMinimum(0f);
		// Counts are whole numbers, so axis labels are truncated to ints.
		leftAxis1.setValueFormatter(new IAxisValueFormatter() {

			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				int valueInt = (int) value;
				return valueInt + "";
			}
		});

		leftAxis1.setTextColor(Color.WHITE);
		

		Legend l = chart.getLegend();
		l.setEnabled(false);
	
		Description description = new Description();
		description.setEnabled(true);
		// The title is centred horizontally at half of OverallSituationData.width, 35 pixels from
		// the top.
		description.setPosition(OverallSituationData.width / 2, 35);
		description.setText("最近12月故障统计(单位:次/月)");
		description.setTextColor(Color.WHITE);
		description.setTextSize(14);

		leftAxis1.setDrawGridLines(false);
		// 去掉y轴
		leftAxis1.setDrawAxisLine(false);
		rightAxis.setDrawGridLines(false);
		// 去掉y轴
		rightAxis.setDrawAxisLine(false);
		
		description.setTextAlign(Paint.Align.CENTER);
		chart.setDescription(description);
		chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, Highlight h) {
				// Bars are created with their array index as x, so the highlighted x is the same
				// key used in the three month maps.
				double dx = h.getX();
				
				showMonthFaultChart(homepagePieFaultTypeCount_chart, (int) dx);
				String monthStr = month_NameMap.get((int) dx);
				// The caption uses the full yyyy-MM name, while the axis shows only the month
				// part.
				faultTypeDesc.setText(monthStr + "月故障统计");
				showHighFaultRateLineChart(homepagePieFaultLineCount_chart,
					(int) dx);
				faultLineDesc.setText(monthStr + "月高故障线路");
			}

			@Override
			public void onNothingSelected() {

			}
		});

	}

	/**
	 * Applies the bar colour and value text. The formatter trims a trailing ".0", so a bar total
	 * of 7 reads "7".
	 */
	private void updateBarDataSet(BarDataSet barDataSet) {
		barDataSet.setColor(getResources().getColor(R.color.home_faultbardata));
		barDataSet.setFormLineWidth(1f);
		barDataSet.setFormSize(15.f);
		barDataSet.setDrawValues(true);
		barDataSet.setValueTextSize(10f);
		barDataSet.setValueTextColor(Color.parseColor("#FFFFFF"));


		barDataSet.setValueFormatter(new IValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry,
					int dataSetIndex, ViewPortHandler viewPortHandler) {

				DecimalFormat df = new DecimalFormat("0.0");
				String s = df.format(value) + "";

				return s.replace(".0", "");

			}
		});

	}

	/**
	 * Rebuilds the bar chart from monthFaultCountJsonAarray. For each element, the six-character
	 * month text yyyyMM is split into yyyy-MM. The faultType object and faultLine array are stored
	 * under the element's index, and a bar is added at x = index with height equal to the sum of
	 * the three counts; for example, 2 over-current, 1 quick-break and 4 grounding give a bar of
	 * 7. A JSON error stops parsing, but the bars built so far are still set. A null or empty
	 * array gives a chart with no bars.
	 */
	public void showCloumnFaultBarChart(BarChart chart) {
		
		

		// Both maps are cleared so indices from a previous, longer array do not linger for the
		// pies.
		month_faultTypeMap.clear();
		month_faultLineMap.clear();
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		ArrayList<Integer> colorList = new ArrayList<Integer>();
		JSONArray monthFailJsonArray = monthFaultCountJsonAarray;
		if (monthFailJsonArray != null && monthFailJsonArray.length() > 0) {
			int jsonArrayLength = monthFailJsonArray.length();
			try {
				for (int i = 0; i < jsonArrayLength; i++) {

					JSONObject monthJsonObj = monthFailJsonArray
							.getJSONObject(i);
					String month = monthJsonObj.getString("month").substring(0,
							4)
							+ "-"
							+ monthJsonObj.getString("month").substring(4);
					JSONObject currentMonthFaultJsonObj = monthJsonObj
							.getJSONObject("faultType");
					JSONArray currentMonthFaultLineJsonObjAarray = monthJsonObj
							.getJSONArray("faultLine");
					xVals.add(month.substring(5) + "月");

					

					month_faultTypeMap.put(i, currentMonthFaultJsonObj);
					month_faultLineMap.put(i,
							currentMonthFaultLineJsonObjAarray);
					month_NameMap.put(i, month);

					

					int overCurrentFault = currentMonthFaultJsonObj
							.getInt("overCurrentFault");
					int quickBreakFault = currentMonthFaultJsonObj
							.getInt("quickBreakFault");
					int groundingFault = currentMonthFaultJsonObj
							.getInt("groundingFault");
					int monthFaultCount = overCurrentFault + quickBreakFault
							+ groundingFault;

					colorList.add(Color.parseColor("#35a66b"));
					yVals.add(new BarEntry(i, monthFaultCount));

				}

				// 默认显示最近一个月的故障数据
				showMonthFaultChart(homepagePieFaultTypeCount_chart,
						jsonArrayLength - 1);
				String monthStr = month_NameMap.get(jsonArrayLength - 1);

				showHighFaultRateLineChart(homepagePieFaultLineCount_chart,
						jsonArrayLength - 1);

				faultTypeDesc.setText(monthStr + "月故障统计");
				faultLineDesc.setText(monthStr + "月高故障线路");

			} catch (JSONException e) {
			}
		}

		// 设置数据
		BarDataSet barDataSet = new BarDataSet(yVals, "最近12月故障统计");
		updateBarDataSet(barDataSet);
		BarData data = new BarData(barDataSet);

		chart.getAxisLeft().setDrawAxisLine(false);
		chart.getAxisLeft().setDrawGridLines(false);

		// 设置数据
		chart.setData(data);

		// 刷新图表
		chart.invalidate();
	}

	// 首页各种故障数量统计
	public void uptodateFaultCountRequest() {
		// The body holds the AORIDArray scope and lastTime set to the login time, and the reply
		// comes back under HOMEFAULTCOUNT_SIGNIN.
		JSONObject jsonObject = OverallSituationData.requestDataObj();
		Log.v("faulttime0",OverallSituationData.lgoinTime);
		try {
			jsonObject.put("AORIDArray", OverallSituationData.AORIDArray);
			jsonObject.put("lastTime", OverallSituationData.lgoinTime);
		} catch (JSONException e) {
			
		}

		new Thread(new DLNetWorkDataGetThread(homepageFgHandler,
				"/xhdlE/api/getFaultTypeCount", jsonObject,
				HOMEFAULTCOUNT_SIGNIN)).start();

	}

	/**
	 * getInt on resultCode throws when the key is absent, which sends the reply to the failure
	 * path; its value is not checked. On success, the ring caption is rebuilt from the three
	 * counts in data.
	 */
	private void analysisUptoDateFaultCountMsg(String faultCountMsg) {
		Message msg = new Message();
		try {
			JSONObject faultCountJsonObj = new JSONObject(faultCountMsg);
			faultCountJsonObj.getInt("resultCode");

			JSONObject dataJsonObject = faultCountJsonObj.getJSONObject("data");
			UpdateOverviewChart(
					homepagePieFaultCount_chart,
					"最新监测故障",
					56f,
					"接地:" + dataJsonObject.getInt("groundingFault")
							+ "\n速断:" + dataJsonObject.getInt("quickBreakFault")
							+ "\n过流:" + dataJsonObject.getInt("overCurrentFault"),
					"#7985D4", 80);

			// Code 9 has no case in the handler, and code 10 does nothing, so these follow-up
			// posts change nothing on screen.
			msg.what = HOMEFAULTCOUNT_SIGNIN_T;
			msg.obj = dataJsonObject;
		} catch (JSONException e) {
			msg.what = HOMEFAULTCOUNT_SIGNIN_F;
			msg.obj = "";

		}
		homepageFgHandler.sendMessage(msg);
	}

	// 首页线路和设备数据统计
	public void realestateCountRequest() {
		JSONObject jsonObject = OverallSituationData.requestDataObj();
		try {
			jsonObject.put("AORIDArray", OverallSituationData.AORIDArray);
		} catch (JSONException e) {
			
		}

		// The reply comes back under HOMELINEDEV_SIGNIN and is parsed by
		// analysisRealestateCountMsg.
		new Thread(new DLNetWorkDataGetThread(homepageFgHandler,
				"/xhdlE/api/getDeviceTree", jsonObject, HOMELINEDEV_SIGNIN))
				.start();

	}
	public void getHomeLineDeviceRequest(){
		JSONObject jsonObject = OverallSituationData.requestDataObj();
		try {
			
			jsonObject.put("AORIDArray", OverallSituationData.AORIDArray);
		} catch (JSONException e) {
			
		}

		// The body holds only the AORIDArray scope, and the reply is routed by the literal code
		// 1021 to analysisRealestateCountMsg2.
		new Thread(new DLNetWorkDataGetThread(homepageFgHandler,
				"/xhdlE/api/line-and-device/count", jsonObject, 1021))
				.start();
	}

	/**
	 * Walks a substation, line and device tree and adds its sizes to lineCount and deviceCount,
	 * which are not reset first and so start from whatever value they already hold. Two
	 * substations with 3 and 2 lines, each line with 4 devices, add 5 lines and 20 devices. The
	 * rings are redrawn even when parsing fails.
	 */
	private void analysisRealestateCountMsg(String realestateCountMsg) {
		Message msg = new Message();
		try {
			JSONObject realestateCountJsonObj = new JSONObject(
					realestateCountMsg);
			int resultCode = realestateCountJsonObj.getInt("resultCode");

			// Any non-zero resultCode leaves the totals unchanged but still reports success.
			if (resultCode == 0) {
				JSONArray substationArray = realestateCountJsonObj.getJSONArray("data");
				int substationLength=substationArray.length();
				if(substationLength!=0){
					for(int i=0;i<substationLength;i++){
						JSONArray linesArray = substationArray.getJSONObject(i).getJSONArray("subLines");
						lineCount = lineCount + linesArray.length();
						for(int j=0;j<linesArray.length();j++){
							JSONArray devicesArray = linesArray.getJSONObject(j).getJSONArray("subDevices");
							deviceCount = deviceCount + devicesArray.length();
						}
					}
				}

			}

			msg.what = HOMELINEDEV_SIGNIN_T;
			msg.obj = "";
		} catch (JSONException e) {
			msg.what = HOMELINEDEV_SIGNIN_F;
			msg.obj = "";
		}

		UpdateOverviewChart(homepagePieLineCount_chart, "监测线路", 28f,
				lineCount + "条", "#769C9B", 80);
		UpdateOverviewChart(homepagePieDeviceCount_chart, "安装终端", 156f,
				deviceCount + "台", "#57A669", 80);

		homepageFgHandler.sendMessage(msg);
	}
	
	/**
	 * Replaces both totals with the server's ready-made counts when resultCode is 0; otherwise, or
	 * on a JSON error, it keeps the current values. Both rings are redrawn in every case.
	 */
	private void analysisRealestateCountMsg2(String realestateCountMsg) {
		try {
			JSONObject realestateCountJsonObj = new JSONObject(
					realestateCountMsg);
			int resultCode = realestateCountJsonObj.getInt("resultCode");

			

			if (resultCode == 0) {
				JSONObject sumCount = realestateCountJsonObj.getJSONObject("data");
				deviceCount = sumCount.getInt("deviceCount");
				lineCount = sumCount.getInt("lineCount");
			}
		} catch (JSONException e) {
		
		}

		UpdateOverviewChart(homepagePieLineCount_chart, "监测线路", 28f,
				lineCount + "条", "#769C9B", 80);
		UpdateOverviewChart(homepagePieDeviceCount_chart, "安装终端", 156f,
				deviceCount + "台", "#57A669", 80);

		
	}
	/**
	 * Requests the twelve months ending with the current one, oldest first, each as yyyyMM. In
	 * month 3, for example, months 4 to 12 of last year (9 entries) come first, then months 1 to 3
	 * of this year (3 entries). In month 12 the list is months 1 to 12 of this year.
	 */
	public void MonthFaultCountRequest() {
		
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to get 1 to 12.
		int month = c.get(Calendar.MONTH) + 1;
		JSONObject jsonObject = OverallSituationData.requestDataObj();
		JSONArray monthArray = new JSONArray();
		if (month < 12) {
			for (int i = month + 1; i < 13; i++) {
				if (i < 10) {
					// year - 1 is computed as an int before the string concatenation begins, so
					// the previous year's number is written, followed by a zero-padded month.
					monthArray.put(year - 1 + "0" + i);
				} else {
					monthArray.put(year - 1 + "" + i);
				}
			}
			for (int i = 1; i <= month; i++) {
				if (i < 10) {
					monthArray.put(year + "0" + i);
				} else {
					monthArray.put(year + "" + i);
				}

			}
		} else {

			for (int i = 1; i < 13; i++) {
				if (i < 10) {
					monthArray.put(year + "0" + i);
				} else {
					monthArray.put(year + "" + i);
				}
			}
		}
		
		try {
			jsonObject.put("AORIDArray", OverallSituationData.AORIDArray);
			jsonObject.put("queryMonths", monthArray);
		} catch (JSONException e) {
			
		}

		new Thread(new DLNetWorkDataGetThread(homepageFgHandler,
				"/xhdlE/api/getStatisticsInfo", jsonObject,
				HOMEMONTHFAULTCOUNT_SIGNIN)).start();

	}

	/**
	 * On success, the new array replaces monthFaultCountJsonAarray, and code 17 triggers the bar
	 * redraw in the handler. On failure, the old array is kept, and code 18 has no case, so
	 * nothing is redrawn.
	 */
	private void analysisMonthFaultCountMsg(String monthFailMsg) {
		Message msg = new Message();
		try {
			JSONObject monthFailJsonObj = new JSONObject(monthFailMsg);
			// Only the presence of resultCode is checked; its value is not.
			monthFailJsonObj.getInt("resultCode");

			monthFaultCountJsonAarray = monthFailJsonObj
					.getJSONArray("data");
			msg.what = HOMEMONTHFAULTCOUNT_SIGNIN_T;
			msg.obj = "";
		} catch (JSONException e) {
			msg.what = HOMEMONTHFAULTCOUNT_SIGNIN_F;
			msg.obj = "";

		}
		homepageFgHandler.sendMessage(msg);
	}
	
	/**
	 * Through reflection, sets the support Fragment's private mChildFragmentManager field to null
	 * after detaching. If the field does not exist or cannot be written, both exceptions are
	 * caught and nothing else happens.
	 */
	@Override
	public void onDetach() {
	    super.onDetach();
	    try {
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	    } catch (IllegalAccessException e) {
	    }
	}

}
