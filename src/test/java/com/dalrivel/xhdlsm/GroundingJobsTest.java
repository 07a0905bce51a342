/*
 * Exercises the metering-device screens: the map reached from the main screen's "+" tab, a contact
 * switch's energy chart with its date-range query, and a device's tab screen with day curves and
 * counts. The device screens take the device to show from static fields of OverallSituationData
 * (deviceID, dgDevicePlce, dgDeviceState). The map popup sets those fields, and the tests set them
 * directly before launching a screen. The helpers read back what the screens drew: chart entries,
 * totals formatted as the screens print them, the first point of the arrow path drawn on a canvas,
 * and the server's own reply for comparing readings.
 */
package com.dalrivel.xhdlsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.views.SegmentView;
import com.dalrivel.xhdlsm.plus.ContactswitchActivity;
import com.dalrivel.xhdlsm.plus.DeviceDGMapActivity;
import com.dalrivel.xhdlsm.plus.DeviceDGTabActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.text.DecimalFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Scanner;

/** The metering (grounding, DG) devices: their map, a contact switch's energy, a device's day data and counts. */
@Config(qualifiers = "xxhdpi") // a phone-sized map, on which the fitted view holds every marker
public class GroundingJobsTest extends AppTest {
    /**
     * Opaque ARGB colours of the marker icons, compared with the icon bitmap's pixel at (2, 2).
     */
    private static final int RED = 0xFFF44336, GREEN = 0xFF4CAF50;

    /** Map from the "+" tab: a marker per device, red closed / green open; the popup opens its screen. */
    @Test
    public void mapShowsDevicesAndOpensTheirScreens() {
        MapView mapView = openMap("13800000001", "admin123").findViewById(R.id.dgmap);
        AMap aMap = mapView.getMap();
        waitFor(() -> aMap.getMapScreenMarkers().size() == 3);
        Marker open = null, closed = null;
        for (Marker m : aMap.getMapScreenMarkers()) {
            // A marker's state is read from the colour of its icon rather than from its data.
            int colour = m.getIcons().get(0).getBitmap().getPixel(2, 2);
            if (colour == GREEN) {
                open = m;
            } else {
                assertEquals(RED, colour);
                if (closed == null || m.getPosition().latitude < closed.getPosition().latitude) {
                    closed = m; // the southern one; the other lies half under the open one's icon
                }
            }
        }
        assertNotNull(open);
        // Tapping the green marker opens the popup whose title and line are checked next.
        tap(mapView, open);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("东郊II线主干-12#", text(pop.getContentView(), R.id.poptitle));
        assertEquals("110kV东郊变电站", text(pop.getContentView(), R.id.popline));
        pop.getContentView().findViewById(R.id.popdetail).performClick();
        // The open device's detail leads to ContactswitchActivity and sets state "3"; the closed
        // one below leads to DeviceDGTabActivity with state "1".
        assertEquals(ContactswitchActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("40412020012", OverallSituationData.deviceID);
        assertEquals("3", OverallSituationData.dgDeviceState);

        pop.dismiss();
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(closed.getPosition())); // the map centred the tapped one
        tap(mapView, closed);
        pop.getContentView().findViewById(R.id.popdetail).performClick();
        assertEquals(DeviceDGTabActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1", OverallSituationData.dgDeviceState);
        pop.getContentView().findViewById(R.id.popmap).performClick();
        // The route link opens a dialog, which is found through its decor view.
        assertEquals("路线导航", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tip));
    }

    /** A contact switch: the last 7 days on opening, the last 6 months, then a picked range. */
    @Test
    public void contactSwitchShowsDaysMonthsAndPickedRange() {
        loginAs("13800000001", "admin123");
        ContactswitchActivity cs = openContactSwitch();
        BarChart chart = cs.findViewById(R.id.bar_chart_SC);
        // On opening, the chart shows one bar per day for the last 7 days.
        waitFor(() -> bars(chart) == 7);
        assertEquals("东郊II线主干-12#", text(cs, R.id.txt_device_topbar));
        assertEquals("进线侧有压", text(cs, R.id.incominglineside_dy));
        assertEquals("出线侧无压", text(cs, R.id.outletside_dy));
        // total sums each data set and formats it with two decimals, so the labels must match the
        // chart's own sums.
        assertEquals("反向总电量:" + total(chart, 0) + "kWh", text(cs, R.id.PositiveTotalEnergy_SC));
        assertEquals("正向总电量:" + total(chart, 1) + "kWh", text(cs, R.id.ReverseveTotalEnergy_SC));

        SegmentView segment = cs.findViewById(R.id.segmentview_SC);
        // The second segment switches to months and fills the range from six months back to last
        // month.
        segment.getChildAt(1).performClick();
        assertEquals(YearMonth.now().minusMonths(6).toString(), text(cs, R.id.datestart_SC));
        assertEquals(YearMonth.now().minusMonths(1).toString(), text(cs, R.id.dateend_SC));
        cs.findViewById(R.id.ElectricityQuery_SC).performClick();
        // That range gives 6 bars, one per month from -6 to -1.
        waitFor(() -> bars(chart) == 6);

        segment.getChildAt(0).performClick();
        // Back in day mode, the range from 10 to 3 days back holds 10 - 3 + 1 = 8 days, hence 8
        // bars.
        pick(cs, R.id.datestart_SC, LocalDate.now().minusDays(10));
        pick(cs, R.id.dateend_SC, LocalDate.now().minusDays(3));
        assertEquals(LocalDate.now().minusDays(10).toString(), text(cs, R.id.datestart_SC));
        cs.findViewById(R.id.ElectricityQuery_SC).performClick();
        waitFor(() -> bars(chart) == 8);
    }

    /** The query's checks: each bad range shows its message and sends nothing. */
    @Test
    public void contactSwitchRefusesBadRanges() {
        loginAs("13800000001", "admin123");
        ContactswitchActivity cs = openContactSwitch();
        BarChart chart = cs.findViewById(R.id.bar_chart_SC);
        waitFor(() -> bars(chart) == 7);
        View query = cs.findViewById(R.id.ElectricityQuery_SC);
        // An end date of today is refused.
        pick(cs, R.id.dateend_SC, LocalDate.now());
        query.performClick();
        assertEquals("截止日期应早于今日，请重新选择日期", ShadowToast.getTextOfLatestToast());
        // An end date 9 days back falls before the start date still in the field, so the order
        // check refuses it.
        pick(cs, R.id.dateend_SC, LocalDate.now().minusDays(9));
        query.performClick();
        assertEquals("起始日期不能晚于截止日期，请重新选择日期", ShadowToast.getTextOfLatestToast());
        // A start 41 days back with the end 9 days back spans 41 - 9 + 1 = 33 days, over the
        // 31-day limit.
        pick(cs, R.id.datestart_SC, LocalDate.now().minusDays(41));
        query.performClick();
        assertEquals("最多可查31天以内数据，请重新选择日期", ShadowToast.getTextOfLatestToast());
        ((SegmentView) cs.findViewById(R.id.segmentview_SC)).getChildAt(1).performClick();
        pick(cs, R.id.dateend_SC, LocalDate.now());
        query.performClick();
        assertEquals("截止日期应早于当前月份，请重新选择日期", ShadowToast.getTextOfLatestToast());
        // After every refusal the chart still shows the first 7 bars, which shows no query reached
        // the server.
        settle(1000);
        assertEquals(7, bars(chart));
    }

    /** A device's tabs: the latest readings, the bus drawing, the day's curves; then the 7-day counts. */
    @Test
    public void deviceTabsShowDayDataAndCounts() throws Exception {
        loginAs("13800000001", "admin123");
        // as the map's popup does for a closed, fresh device
        OverallSituationData.deviceID = "30112010005";
        OverallSituationData.dgDevicePlce = "东郊I线主干-05#";
        OverallSituationData.dgDeviceState = "1";
        DeviceDGTabActivity tab = launch(new Intent(RuntimeEnvironment.getApplication(), DeviceDGTabActivity.class));
        LineChart curves = tab.findViewById(R.id.line_chart);
        waitFor(() -> curves.getData() != null);
        // Posts the screen's own request to the server to get the rows the screen showed; the last
        // row holds the latest readings.
        JSONArray rows = post("/dg/api/getDeviceDailyData", "{\"deviceCode\":\"30112010005\"}")
                .getJSONObject("data").getJSONArray("switchList");
        JSONObject last = rows.getJSONObject(rows.length() - 1);
        assertEquals("Ia: " + last.getString("currentA") + "A  Ib: " + last.getString("currentB") + "A  Ic: "
                + last.getString("currentC") + "A", text(tab, R.id.Current));
        assertEquals("Ua: " + last.getString("voltageA") + "kV  Ub: " + last.getString("voltageB") + "kV  Uc: "
                + last.getString("voltageC") + "kV", text(tab, R.id.Voltage));
        assertEquals("cosΦ=" + last.getString("powerFactor"), text(tab, R.id.GL));
        assertEquals(2, curves.getData().getDataSetCount());
        // Set 1 holds one entry per returned row.
        assertEquals(rows.length(), curves.getData().getDataSetByIndex(1).getEntryCount());
        assertEquals("当日正向总电量:" + total(curves, 1) + "kWh", text(tab, R.id.surfElectricity));
        // power flows forward, so the bus drawing's arrow stands mid-line, not at the right end
        assertEquals(tab.findViewById(R.id.drowView).getWidth() / 2 - 10, arrowStart(tab));

        // The counts tab shows one bar per day for the last 7 days, and its forward total must
        // match the sum of set 1.
        tab.findViewById(R.id.ly_tab_dg_electricitycount).performClick();
        waitFor(() -> bars(tab.findViewById(R.id.bar_chart_EC)) == 7);
        assertEquals("正向总电量:" + total(tab.findViewById(R.id.bar_chart_EC), 1) + "kWh",
                text(tab, R.id.PositiveTotalEnergy_EC));

        // both tabs left before the server answers: the answers, come late, find no screen to fill
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The socket is bound with a backlog of 1 and never accepts, so requests sent to it
            // get no answer; pointing MonitoringSrever at it delays every reply from the new
            // screen.
            OverallSituationData.MonitoringSrever = "http://127.0.0.1:" + slow.getLocalPort() + "/XHMonitoringServer";
            // setup runs the whole start-up, the counts tab is tapped, and then the screen is
            // destroyed while both requests are still pending.
            ActivityController<DeviceDGTabActivity> left = Robolectric.buildActivity(DeviceDGTabActivity.class).setup();
            left.get().findViewById(R.id.ly_tab_dg_electricitycount).performClick();
            left.pause().stop().destroy();
        }
        // When the socket closes at the end of the try block, the pending requests end; their
        // callbacks run here, after the screen is gone, and must not throw.
        settle(1000);
    }

    /** Without the grounding right: the demonstration marker, and its device's demonstration data. */
    @Test
    public void withoutGroundingRightTheMapAndTabsShowTheDemonstration() {
        MapView mapView = openMap("13800000002", "zhang123").findViewById(R.id.dgmap);
        // Without the right, only one marker is on the map.
        assertEquals(1, mapView.getMap().getMapScreenMarkers().size());
        tap(mapView, mapView.getMap().getMapScreenMarkers().get(0));
        DeviceDGTabActivity tab = launch(nextStarted());
        assertEquals("演示线路演示设备", text(tab, R.id.txt_device_topbar));
        // The demonstration device shows fixed readings, with 24 entries in its first curve.
        assertEquals("Ia: 18.13A  Ib: 17.76A  Ic: 18.12A", text(tab, R.id.Current));
        assertEquals("P=-324.94kW  Q=0.92kvar", text(tab, R.id.PQ));
        assertEquals(24, ((LineChart) tab.findViewById(R.id.line_chart)).getData().getDataSetByIndex(0).getEntryCount());
        // the bus drawing, made before its frame had a size, takes the frame's
        assertTrue(arrowStart(tab) > 0);
        tab.findViewById(R.id.ly_tab_dg_electricitycount).performClick();
        waitFor(() -> bars(tab.findViewById(R.id.bar_chart_EC)) == 7);
    }

    /** Logs in and goes from the main screen's "+" tab to the map of metering devices. */
    private static DeviceDGMapActivity openMap(String phone, String password) {
        Activity main = launch(loginAs(phone, password));
        main.findViewById(R.id.ly_tab_menu_plus).performClick();
        Activity options = launch(nextStarted());
        options.findViewById(R.id.option_dgmap).performClick();
        return launch(nextStarted());
    }

    /** The data set's contact switch, opened as the map's popup opens it. */
    private static ContactswitchActivity openContactSwitch() {
        OverallSituationData.deviceID = "40412020012";
        OverallSituationData.dgDevicePlce = "东郊II线主干-12#";
        OverallSituationData.dgDeviceState = "3";
        return launch(new Intent(RuntimeEnvironment.getApplication(), ContactswitchActivity.class));
    }

    /** A finger's tap on a marker; the map takes it as a single tap once the double-tap time is over. */
    private static void tap(MapView mapView, Marker marker) {
        // Projects the marker's position to the map view's pixel coordinates, where the touch
        // lands.
        Point p = mapView.getMap().getProjection().toScreenLocation(marker.getPosition());
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // Advancing the clock 400 ms lets the tap be taken as a single tap, so the popup exists
        // when the caller reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Picks a date in the field's date dialog. */
    private static void pick(Activity activity, int field, LocalDate date) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so getMonthValue() - 1.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the dialog's listener write the date into the field before
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where the bus drawing's direction arrow starts, as the canvas records it. */
    private static int arrowStart(Activity tab) {
        ViewGroup frame = tab.findViewById(R.id.drowView);
        Canvas canvas = new Canvas();
        // The frame's last child is the drawing; drawing it into a bare canvas lets the canvas
        // shadow record its paths.
        frame.getChildAt(frame.getChildCount() - 1).draw(canvas);
        // The first drawn path is the arrow, and its first point's x is where the arrow starts.
        ShadowLegacyPath arrow = Shadow.extract(shadowOf(canvas).getDrawnPath(0));
        return (int) arrow.getPoints().get(0).getX();
    }

    private static int bars(BarChart chart) {
        // Returns 0 while the chart or its data is missing, so waitFor can poll it before the data
        // arrives.
        return chart == null || chart.getData() == null ? 0 : chart.getData().getDataSetByIndex(0).getEntryCount();
    }

    /** The sum of a data set's values, as the screens print totals. */
    private static String total(Chart<?> chart, int set) {
        IDataSet<?> s = chart.getData().getDataSetByIndex(set);
        float sum = 0;
        for (int i = 0; i < s.getEntryCount(); i++) {
            sum += s.getEntryForIndex(i).getY();
        }
        // "##0.00" keeps two decimals; e.g. a sum of 1234.5 prints as "1234.50".
        return new DecimalFormat("##0.00").format(sum);
    }

    /** The stand-in server's reply to a request, read as the app reads it. */
    private static JSONObject post(String path, String body) throws Exception {
        // Builds the URL from MonitoringSrever, and setDoOutput makes the request a POST carrying
        // the JSON body.
        HttpURLConnection c = (HttpURLConnection) new URL(OverallSituationData.MonitoringSrever + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes the Scanner read the whole reply as one token.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
