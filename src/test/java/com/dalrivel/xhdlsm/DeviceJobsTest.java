/*
 * Drives the device screens end to end under Robolectric. Each test logs in, opens a project, and
 * walks down through stations, lines and devices using the list, the search box and the
 * breadcrumb. It then checks the screens, popups, dialogs and intents that each tap produces. The
 * static helpers build on one another: openProject gives the station list that every test starts
 * from, openLatestLoad and openDetail go deeper, and openFromMap goes through the line map's
 * marker popup. A started screen is not run automatically: the test takes its intent with
 * nextStarted and launches it, and returnResult or callActivityOnNewIntent carries results back.
 * OverallSituationData's static fields are shared state that tests set and read directly.
 */
package com.dalrivel.xhdlsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.dalrivel.model.DeviceLoad;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.Utils;
import com.dalrivel.xhdlsm.device.DeviceMessageActivity2;
import com.dalrivel.xhdlsm.device.FaultDeviceMapActivity;
import com.dalrivel.xhdlsm.fragment.DeviceListFragment;
import com.dalrivel.xhdlsm.fragment.DeviceLoadFragment;
import com.dalrivel.xhdlsm.model.DeviceInfo;
import com.dalrivel.xhdlsm.model.Line;
import com.dalrivel.xhdlsm.model.Station;
import com.dalrivel.xhdlsm.permission.DeviceMainActivity;
import com.dalrivel.xhdlsm.plus.ContactswitchActivity;
import com.dalrivel.xhdlsm.plus.DeviceDGTabActivity;
import com.dalrivel.xhdlsm.soe.SOEActivity;
import com.github.mikephil.charting.charts.LineChart;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/** The drill-down from a project to a device's latest load, the line menu, and the device detail tabs. */
public class DeviceJobsTest extends AppTest {

    /** Logs in, opens the projects tab and taps the first project (城东配电项目), as a person does. */
    static StationListActivity2 openProject(String phone, String password) {
        Activity main = launch(loginAs(phone, password));
        main.findViewById(R.id.ly_tab_menu_device).performClick();
        // The projects list fills after the tab opens, so the tap waits for rows; the null check
        // covers a layout that does not yet hold the list.
        waitFor(() -> list(main) != null && list(main).getCount() > 0);
        // The item click passes no view and id 0, so only the position selects the first project.
        list(main).performItemClick(null, 0, 0);
        StationListActivity2 stations = launch(nextStarted());
        settle(50);
        return stations;
    }

    /**
     * The same id names the list on the main screen, the station list and the device load page, so
     * every screen in these tests uses this one lookup; it returns null where the layout lacks the
     * list.
     */
    static ListView list(Activity a) {
        return a.findViewById(R.id.device_list_new);
    }

    /** Taps a row of the list on the screen, and waits until a list with rows shows again. */
    static void tapRow(Activity a, int position) {
        // getChildAt counts from the first row on screen, so position means a laid-out row, not an
        // adapter index; the tests only tap near the top of a freshly shown list.
        list(a).performItemClick(list(a).getChildAt(position), position, position);
        // A tap replaces the list with the next level, so the wait ends once the new level has
        // laid out at least one row.
        waitFor(() -> list(a).getChildCount() > 0);
    }

    /** A row of the list on the screen, once the list has laid out its rows. */
    static View row(Activity a, int position) {
        return row(list(a), position);
    }

    static View row(ListView list, int position) {
        // Letting the looper run first gives the list time to lay out; the result is null if fewer
        // rows are laid out than position.
        settle(50);
        return list.getChildAt(position);
    }

    /** The breadcrumb as it reads. */
    static String path(Activity a) {
        // The breadcrumb is the first child group of path_view, with one TextView per entry. The
        // texts are joined with nothing between them, and the expected strings contain " > ", so
        // the separators come from the views themselves.
        ViewGroup levels = (ViewGroup) ((ViewGroup) a.findViewById(R.id.path_view)).getChildAt(0);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < levels.getChildCount(); i++) {
            b.append(((TextView) levels.getChildAt(i)).getText());
        }
        return b.toString();
    }

    static void tapPath(Activity a, int level) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.path_view)).getChildAt(0)).getChildAt(level).performClick();
        settle(50);
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    static PopupWindow latestPopup() {
        // This reads whatever popup the application showed last, so callers must read it right
        // after the tap that opens their popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the menu of a line row ("更多") and returns its list of entries. */
    static ListView lineMenu(StationListActivity2 a, int line) {
        // From the tests, the menu entries are, by position: 0 the device map, 1 the diagram web
        // page, 2 SOE, and 3 fixed values behind a confirm dialog.
        row(a, line).findViewById(R.id.tv_line_item).performClick();
        return latestPopup().getContentView().findViewById(R.id.listview);
    }

    static void back(Activity a) {
        // Calling onKeyDown directly runs the screen's own back handling, which moves up one level
        // in the list before it finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(50);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Marker marker(MapView map, String deviceCode) {
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            // Markers carry their device code as the attached object; a missing code ends the test
            // with an AssertionError that names it.
            if (deviceCode.equals(m.getObject())) {
                return m;
            }
        }
        throw new AssertionError("no marker " + deviceCode);
    }

    /** The colour of a marker's icon. */
    static int colour(Marker m) {
        Bitmap icon = m.getIcons().get(0).getBitmap();
        // The centre pixel of the first icon bitmap stands for the icon's colour, and it is
        // compared with ARGB ints.
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    /** Zooms in on a marker, taps the map where it is drawn, and returns the popup that the tap opens. */
    static PopupWindow tapMarker(MapView map, Marker m) {
        // Keeping the old popup lets the wait tell a new popup apart from one already showing.
        PopupWindow before = latestPopup();
        // Centring the marker at zoom 16 puts its projected point inside the map view, so the
        // touch lands on it.
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), 16));
        Point p = map.getMap().getProjection().toScreenLocation(m.getPosition());
        long t = SystemClock.uptimeMillis();
        // A DOWN followed 50 ms later by an UP at the same point is read by the map as a tap on
        // the marker.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        waitFor(() -> latestPopup() != before && latestPopup().isShowing());
        return latestPopup();
    }

    /** Hands the result of a finished screen to the screen that started it, as Android does. */
    static void returnResult(Activity from, Activity to, Intent started) {
        // The finished screen's result code and intent go to the starting screen along with the
        // intent that started it, as onActivityResult expects.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle(50);
    }

    /** From the line list: the line's menu, "设备分布", the marker of a device and "详细信息". */
    static DeviceLoadActivity openFromMap(StationListActivity2 a, int lineRow, String deviceCode) {
        lineMenu(a, lineRow).performItemClick(null, 0, 0);
        MapView map = launch(nextStarted()).findViewById(R.id.devicemap_station);
        // Markers appear only after the line's devices load, so the tap waits for them.
        waitFor(() -> map.getMap().getMapScreenMarkers().size() > 0);
        tapMarker(map, marker(map, deviceCode)).getContentView().findViewById(R.id.popdetail).performClick();
        DeviceLoadActivity d = launch(nextStarted());
        // More than five rows marks the load values as loaded; an empty or partial page stays
        // below that.
        waitFor(() -> list(d).getCount() > 5);
        return d;
    }

    /** The latest load page of device row deviceRow of line row lineRow of the first station. */
    static void openLatestLoad(StationListActivity2 a, int lineRow, int deviceRow) {
        // Row 0 is the first station, then the given line, then the given device, each tap waiting
        // for the next level's rows.
        tapRow(a, 0);
        tapRow(a, lineRow);
        tapRow(a, deviceRow);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_container_new);
        // The latest load arrives through a refresh, so the wait for it to end makes the page's
        // buttons and rows ready.
        waitFor(() -> !swipe.isRefreshing());
    }

    /** The intent of the device detail that the latest load page of a device of the first station opens. */
    static Intent openDetail(int lineRow, int deviceRow) {
        // The admin account is used so that the detail button is reachable; the function returns
        // the intent without launching it.
        StationListActivity2 a = openProject("13800000001", "admin123");
        openLatestLoad(a, lineRow, deviceRow);
        a.findViewById(R.id.btn_detail_data).performClick();
        return nextStarted();
    }

    /** Picks a day in the date dialog of the query button. */
    static void pickDay(Activity a, Calendar day) {
        a.findViewById(R.id.deviceDataQuery_Button).performClick();
        // The query button is expected to show a DatePickerDialog last; any other dialog fails the
        // cast.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH and updateDate are both zero-based, so the month passes through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
    }

    /** Project, station 110kV东郊变电站, line 东郊I线 (its devices (A21)01#, (B30)05#, (620)09#). */
    @Test
    public void drillsDownFromProjectToLatestLoadAndBack() {
        StationListActivity2 a = openProject("13800000001", "admin123");
        assertEquals("项目 > 城东配电项目", path(a));
        EditText search = a.findViewById(R.id.lineQueryKey_new);
        // The search box filters the rows of the level on screen by name.
        search.setText("灞桥");
        assertEquals("35kV灞桥变电站", text(row(a, 0), R.id.tv_name_row));
        search.setText("东郊");
        tapRow(a, 0);
        assertEquals("线路列表", title(a));
        // Lowercase "ii" still matches 东郊II线 alone, so the filter ignores case; the same box stays
        // in place across levels.
        search.setText("ii");
        assertEquals(1, list(a).getCount());
        // Clearing the text brings every line back, with 东郊II线 second.
        search.setText("");
        assertEquals("东郊II线", text(row(a, 1), R.id.tv_data));

        tapRow(a, 0);
        assertEquals("项目 > 城东配电项目 > 110kV东郊变电站 > 东郊I线", path(a));
        assertEquals("(620)东郊I线09#", text(row(a, 2), R.id.tv_data));
        // 09# shows 通讯断开 where 01# shows a switch state.
        assertEquals("通讯断开", text(row(a, 2), R.id.tv_data_switch));
        assertEquals("断路器合", text(row(a, 0), R.id.tv_data_switch));

        // "b30" matches only (B30)东郊I线05#, again regardless of case.
        search.setText("b30");
        assertEquals(1, list(a).getCount());
        tapRow(a, 0);
        waitFor(() -> list(a).getCount() > 5);
        assertEquals("最新负荷", title(a));
        assertEquals("项目 > 城东配电项目 > 110kV东郊变电站 > 东郊I线 > (B30)东郊I线05#", path(a));
        assertEquals("A相电流", text(row(a, 1), R.id.tv_key));
        assertTrue(text(row(a, 1), R.id.tv_data).endsWith(" A"));

        // Breadcrumb entry 2 jumps back to the station's line list, dropping the line and the
        // device.
        tapPath(a, 2);
        assertEquals("线路列表", title(a));
        assertEquals("项目 > 城东配电项目 > 110kV东郊变电站", path(a));
        // Back moves up one level per press; at the station list it finishes the screen.
        back(a);
        assertEquals("变电站列表", title(a));
        assertEquals("项目 > 城东配电项目", path(a));
        back(a);
        assertTrue(a.isFinishing());
    }

    /** The map of 东郊I线: a marker per device, the popup, navigation, detail, and back to a level. */
    @Test
    public void deviceMapLeadsToDetailAndBackToALevel() {
        StationListActivity2 a = openProject("13800000001", "admin123");
        tapRow(a, 0);
        lineMenu(a, 0).performItemClick(null, 0, 0);
        Intent mapIntent = nextStarted();
        Activity map = launch(mapIntent);
        assertEquals("东郊I线", title(map));
        MapView mv = map.findViewById(R.id.devicemap_station);
        // 东郊I线 has three devices, one marker each.
        waitFor(() -> mv.getMap().getMapScreenMarkers().size() == 3);
        // 05# and 09# (the device shown as 通讯断开 in the list) get different icon colours.
        assertEquals(0xFFF44336, colour(marker(mv, "30112010005")));
        assertEquals(0xFF9E9E9E, colour(marker(mv, "30112010009")));

        PopupWindow pop = tapMarker(mv, marker(mv, "30112010005"));
        assertEquals("(B30)东郊I线05#", text(pop.getContentView(), R.id.poptitle));
        // The popup's map button opens a 路线导航 dialog; it is dismissed so later dialog lookups find
        // newer ones.
        pop.getContentView().findViewById(R.id.popmap).performClick();
        assertEquals("路线导航", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tip));
        ShadowDialog.getLatestDialog().dismiss();
        pop.getContentView().findViewById(R.id.popdetail).performClick();
        Intent detailIntent = nextStarted();
        DeviceLoadActivity d = launch(detailIntent);
        waitFor(() -> list(d).getCount() > 5);
        assertEquals("项目 > 城东配电项目 > 110kV东郊变电站 > 东郊I线 > (B30)东郊I线05#", path(d));

        d.findViewById(R.id.btn_detail_data).performClick();
        Intent measuredIntent = nextStarted();
        Activity measured = launch(measuredIntent);
        // The measured-data screen's breadcrumb ends at the line, one level above the load page.
        assertEquals("项目 > 城东配电项目 > 110kV东郊变电站 > 东郊I线", path(measured));
        // Entry 1 is the project. Jumping there finishes each screen in turn, and its result
        // climbs the chain measured, load page, map, until the station list shows the project
        // level.
        tapPath(measured, 1);
        returnResult(measured, d, measuredIntent);
        returnResult(d, map, detailIntent);
        returnResult(map, a, mapIntent);
        assertEquals("变电站列表", title(a));
        assertEquals("项目 > 城东配电项目", path(a));
    }

    /** The line menu: "单线图", "SOE", and "定值整定" only for a user with that right (MAC check, else confirm). */
    @Test
    public void lineMenuOpensDiagramSoeAndFixedValues() {
        StationListActivity2 z = openProject("13800000002", "zhang123");
        tapRow(z, 0);
        // That user's menu has three entries, so 定值整定 at position 3 is missing for them.
        assertEquals(3, lineMenu(z, 0).getCount());

        StationListActivity2 a = openProject("13800000001", "admin123");
        tapRow(a, 0);
        // Entry 1 loads the line's diagram, a file named after line id 1201.
        lineMenu(a, 0).performItemClick(null, 1, 1);
        WebView svg = launch(nextStarted()).findViewById(R.id.myWebView);
        waitFor(() -> shadowOf(svg).getLastLoadedUrl() != null);
        assertTrue(shadowOf(svg).getLastLoadedUrl().endsWith("svg/line1201.svg"));
        lineMenu(a, 0).performItemClick(null, 2, 2);
        Intent soe = nextStarted();
        assertEquals(SOEActivity.class.getName(), soe.getComponent().getClassName());
        // SOE receives the station and line ids as string extras.
        assertEquals("201", soe.getStringExtra("stationId"));
        assertEquals("1201", soe.getStringExtra("lineId"));

        OverallSituationData.macAddressDiff = true; // as a login sets it when the phone is not the registered one
        // With the flag set, the fixed-value confirm leads to MacSmsActivity instead of the
        // fixed-value list.
        lineMenu(a, 1).performItemClick(null, 3, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        assertEquals(MacSmsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The flag is static, so it is reset here before the second try, which opens the
        // fixed-value mode in place.
        OverallSituationData.macAddressDiff = false;
        lineMenu(a, 1).performItemClick(null, 3, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        waitFor(() -> list(a) != null && list(a).getChildCount() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_main).getVisibility());
        // Line row 1 is 东郊II线.
        assertEquals(1, list(a).getCount()); // the (120) pole is left out
        assertEquals("(100318060014)", text(row(a, 0), R.id.tv_device_id));
    }

    /** The device list: a pull reloads it; a line without devices says so and goes back. */
    @Test
    public void deviceListReloadsAndEmptyLineGoesBack() {
        StationListActivity2 a = openProject("13800000001", "admin123");
        tapRow(a, 0);
        tapRow(a, 0);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_container_new);
        waitFor(() -> !swipe.isRefreshing());
        // A pull reloads the same line, and the count stays at its three devices.
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(3, list(a).getCount());
        // a pull while the search holds text shows the reloaded devices that match it
        ((EditText) a.findViewById(R.id.lineQueryKey_new)).setText("05#");
        assertEquals(1, list(a).getCount());
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(1, list(a).getCount());

        // The empty line and its station are built by hand and passed as the "station" list and
        // "project" extras, so no server call supplies them.
        Line empty = new Line();
        empty.setLineId("1299");
        empty.setLineName("空线");
        Station station = new Station();
        station.setStationName("35kV空站");
        station.setListLines(new ArrayList<>(Collections.singletonList(empty)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationListActivity2.class);
        intent.putExtra("station", new ArrayList<>(Collections.singletonList(station)));
        intent.putExtra("project", "空项目");
        StationListActivity2 b = launch(intent);
        tapRow(b, 0);
        // Opening the line with no devices shows the toast and stays on the line list rather than
        // going down a level.
        list(b).performItemClick(null, 0, 0);
        waitFor(() -> "此线路下无设备".equals(toast()));
        settle(50);
        assertEquals("线路列表", title(b));
        assertEquals("项目 > 空项目 > 35kV空站", path(b));
        // leaving the empty line's list before its notice: nothing more happens
        list(b).performItemClick(null, 0, 0);
        // The wait holds until the device list fragment is in place and its refresh is over, so
        // the back press below leaves it.
        waitFor(() -> b.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof DeviceListFragment
                && !((SwipeRefreshLayout) b.findViewById(R.id.swipe_container_new)).isRefreshing());
        back(b);
        // The longer pause gives any delayed step of the earlier empty line time to run before the
        // title is checked.
        settle(700);
        assertEquals("线路列表", title(b));
    }

    /** Line-wide fixed values for one device of three: only its row shows the values, a reused row too. */
    @Test
    public void fixedValuesShowOnlyOnTheirDevicesRow() {
        // The server returns line-wide values for a single device, factory number 010318060011 on
        // pole 01, out of the line's three.
        server.answer("/dn/api/getFAThresholdInfo", "{\"resultCode\":0,\"data\":{\"lineId\":1201,\"lineName\":\"东郊I线\","
                + "\"deviceList\":[{\"deviceId\":5001,\"factoryNum\":\"010318060011\",\"poleId\":\"01\",\"iConstValue\":600,"
                + "\"iDelay\":0,\"iiConstValue\":400,\"iiDelay\":300,\"iiiConstValue\":200,\"iiiDelay\":1000,"
                + "\"zeroConstValue\":20,\"PCTPrimary\":10000,\"PCTSecondary\":100}]}}");
        StationListActivity2 a = openProject("13800000001", "admin123");
        tapRow(a, 0);
        lineMenu(a, 0).performItemClick(null, 3, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        // Fixed-value mode is ready once three rows exist and the first has its values panel.
        waitFor(() -> list(a).getChildCount() == 3 && row(a, 0).findViewById(R.id.linear_value_set) != null);
        a.findViewById(R.id.tv_main).performClick();
        Intent started = nextStarted();
        Activity sub = launch(started);
        // The line-wide screen lists only the one device that the server returned.
        waitFor(() -> ((ListView) sub.findViewById(R.id.lv_subfv)).getAdapter().getCount() == 1);
        sub.findViewById(R.id.btn_subfv_confirm).performClick();
        returnResult(sub, a, started);
        waitFor(() -> row(a, 0).findViewById(R.id.linear_value_set).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.linear_value_set).getVisibility());
        // Row 0's view, passed as the convertView for position 1, checks that a recycled row hides
        // the panel again.
        View reused = list(a).getAdapter().getView(1, row(a, 0), list(a));
        assertEquals(View.GONE, reused.findViewById(R.id.linear_value_set).getVisibility());
    }

    /** The latest load page of the drill-down: metering only for metering poles, remote after its confirm, measured data. */
    @Test
    public void latestLoadPageOpensMeteringRemoteAndMeasuredData() {
        StationListActivity2 a = openProject("13800000001", "admin123");
        openLatestLoad(a, 0, 0);
        // Device row 0 has no metering, so its button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btn_jiliang_data).getVisibility());
        // a pull asks for the latest load again
        SwipeRefreshLayout swipe = null;
        // The load page's own swipe container belongs to DeviceLoadFragment, found by scanning the
        // fragments; loadSwipe is a final copy for the lambdas.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceLoadFragment) {
                swipe = f.getView().findViewById(R.id.swipe_container_new);
            }
        }
        SwipeRefreshLayout loadSwipe = swipe;
        pull(loadSwipe);
        waitFor(() -> !loadSwipe.isRefreshing());
        // Back returns to the device list, and row 1 (05#) has metering.
        back(a);
        tapRow(a, 1);
        a.findViewById(R.id.btn_jiliang_data).performClick();
        assertEquals(DeviceDGTabActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The metering button stores the device code in a static field before starting
        // DeviceDGTabActivity.
        assertEquals("30112010005", OverallSituationData.deviceID);

        a.findViewById(R.id.btn_remote).performClick();
        // Remote control opens only through the confirm dialog, then carries the device code and
        // factory number.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        Intent remote = nextStarted();
        assertEquals(DeviceMainActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals("30112010005", remote.getStringExtra("devCode"));
        assertEquals("100318060012", remote.getStringExtra("factoryNum"));

        a.findViewById(R.id.btn_detail_data).performClick();
        Intent detail = nextStarted();
        assertEquals(DeviceMessageActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals("30112010005", ((DeviceLoad) detail.getSerializableExtra("device")).getID());
    }

    /** DeviceLoadActivity for 东郊II线's tie switch, opened from the map: its buttons and its breadcrumb. */
    @Test
    public void latestLoadFromMapOpensMeteringRemoteAndLevels() {
        StationListActivity2 a = openProject("13800000001", "admin123");
        tapRow(a, 0);
        // Line row 1 is 东郊II线, and 40412020012 is its tie switch.
        DeviceLoadActivity d = openFromMap(a, 1, "40412020012");
        assertEquals("A相电流", text(row(d, 1), R.id.tv_key));
        SwipeRefreshLayout swipe = d.findViewById(R.id.swipe_container_new);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());

        d.findViewById(R.id.btn_jiliang_data).performClick();
        // For the tie switch, metering opens ContactswitchActivity instead of DeviceDGTabActivity.
        assertEquals(ContactswitchActivity.class.getName(), nextStarted().getComponent().getClassName());
        d.findViewById(R.id.btn_remote).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        Intent remote = nextStarted();
        assertEquals(DeviceMainActivity.class.getName(), remote.getComponent().getClassName());
        // The remote screen is told which page to show through the int extra "which".
        assertEquals(1, remote.getIntExtra("which", 0));

        // Breadcrumb entry 1 finishes the load page and starts an intent that is meant for the
        // existing station list.
        tapPath(d, 1);
        Intent up = nextStarted();
        assertTrue(d.isFinishing());
        // The intent is delivered as a new intent to the running station list, which returns to
        // the project level.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, up);
        settle(50);
        assertEquals("变电站列表", title(a));
        assertEquals("项目 > 城东配电项目", path(a));
    }

    /** Device detail of (B30)东郊I线05#: the query of another day, then each tab. */
    @Test
    public void deviceDetailTabsShowTheDay() {
        // Line row 0, device row 1 is (B30)东郊I线05#.
        Intent detail = openDetail(0, 1);
        DeviceMessageActivity2 d = launch(detail);
        SwipeRefreshLayout swipe = d.findViewById(R.id.swipe_container_new);
        waitFor(() -> !swipe.isRefreshing());

        Calendar day = Calendar.getInstance();
        // A day two days ahead is refused with a toast; moving back three days then queries
        // yesterday.
        day.add(Calendar.DATE, 2);
        pickDay(d, day);
        assertEquals("查询时间不能晚于今天，请重新选择日期", toast());
        day.add(Calendar.DATE, -3);
        pickDay(d, day);
        waitFor(() -> !swipe.isRefreshing());
        ListView loads = d.findViewById(R.id.loadList);
        // A day's load list has 24 rows; row 0 is numbered "1".
        waitFor(() -> loads.getCount() == 24);
        assertEquals("1", text(row(loads, 0), R.id.textID));
        assertTrue(Float.parseFloat(text(row(loads, 0), R.id.textUaValue)) < 11); // kV; the server sends V

        d.findViewById(R.id.ly_tab_menu_loadCurve).performClick();
        settle(50);
        LineChart currents = d.findViewById(R.id.load_Current_curve_line_chart);
        // The currents chart has three sets with 24 entries each, one per row of the day.
        assertEquals(3, currents.getData().getDataSetCount());
        assertEquals(24, currents.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(3, ((LineChart) d.findViewById(R.id.load_Voltage_curve_line_chart)).getData().getDataSetCount());

        d.findViewById(R.id.ly_tab_menu_devicegis).performClick();
        settle(50);
        MapView map = d.findViewById(R.id.devicemap);
        // The map tab shows the device alone.
        assertEquals(1, map.getMap().getMapScreenMarkers().size());
        LatLng at = map.getMap().getMapScreenMarkers().get(0).getPosition();
        assertEquals(34.2722, at.latitude, 1e-4); // where the line's map shows it
        assertEquals(109.0352, at.longitude, 1e-4);

        d.findViewById(R.id.ly_tab_menu_protectionvalue).performClick();
        settle(50);
        ListView thresholds = d.findViewById(R.id.lonvalueList);
        waitFor(() -> thresholds.getCount() == 8);
        assertEquals("I段定值", text(row(thresholds, 0), R.id.textName));
        assertEquals("550A", text(row(thresholds, 0), R.id.textValue));
        // opened again, the header shows the day that it loads, not the day picked above
        assertTrue(text(launch(detail), R.id.devPloeName).endsWith(Utils.getDayTime1()));

        d.findViewById(R.id.ly_tab_menu_realtime).performClick();
        // Switching to the real-time tab starts a refresh, which is awaited before its list is
        // read.
        waitFor(() -> !swipe.isRefreshing());
        ListView realTime = d.findViewById(R.id.lv_realtime_data);
        waitFor(() -> realTime.getCount() == 1);
        assertTrue(Float.parseFloat(text(row(realTime, 0), R.id.textID)) > 0); // phase A current
    }

    /** Device detail of (120)东郊II线03#: no phase A voltage, a threshold without its value, a turn of the screen. */
    @Test
    public void deviceDetailWithMissingReadings() {
        // Line row 1, device row 1 is (120)东郊II线03#.
        Intent detail = openDetail(1, 1);
        assertEquals("30112020003", ((DeviceLoad) detail.getSerializableExtra("device")).getID());
        // A controller is used instead of launch so that the screen can be recreated below.
        ActivityController<DeviceMessageActivity2> c = Robolectric.buildActivity(DeviceMessageActivity2.class, detail).setup();
        SwipeRefreshLayout swipe = c.get().findViewById(R.id.swipe_container_new);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        pickDay(c.get(), day);
        waitFor(() -> !swipe.isRefreshing());
        c.get().findViewById(R.id.ly_tab_menu_loadCurve).performClick();
        settle(50);
        LineChart voltages = c.get().findViewById(R.id.load_Voltage_curve_line_chart);
        assertEquals(2, voltages.getData().getDataSetCount()); // phases B and C
        c.get().findViewById(R.id.ly_tab_menu_protectionvalue).performClick();
        settle(50);
        ListView thresholds = c.get().findViewById(R.id.lonvalueList);
        // The thresholds list stops at the first row without a value, leaving two rows.
        waitFor(() -> thresholds.getCount() == 2); // the rows before the one without its value

        // Recreating the screen sends the user to ELoginActivity.
        c.recreate();
        assertEquals(ELoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** FaultDeviceMapActivity with the lines it is given: the markers of their devices, as on the line map. */
    @Test
    public void faultDeviceMapShowsTheDevicesOfItsLines() {
        ArrayList<Line> lines = new ArrayList<>();
        // Only the line ids are set; the screen finds the devices from the ids alone.
        for (String id : new String[]{"1201", "1202"}) {
            Line line = new Line();
            line.setLineId(id);
            lines.add(line);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaultDeviceMapActivity.class);
        intent.putExtra("line", lines);
        intent.putExtra("type", 1);
        MapView mv = launch(intent).findViewById(R.id.devicemap_station);
        // Five markers in all: three for 1201 and two for 1202.
        waitFor(() -> mv.getMap().getMapScreenMarkers().size() == 5);
        assertEquals(0xFF4CAF50, colour(marker(mv, "40412020012")));
        assertEquals(0xFFF44336, colour(marker(mv, "30112020003")));
        assertEquals(0xFF9E9E9E, colour(marker(mv, "30112010009")));
        PopupWindow pop = tapMarker(mv, marker(mv, "40412020012"));
        assertEquals("(联络开关)东郊II线12#", text(pop.getContentView(), R.id.poptitle));
        pop.getContentView().findViewById(R.id.popdetail).performClick();
        Intent detail = nextStarted();
        assertEquals(DeviceLoadActivity.class.getName(), detail.getComponent().getClassName());
        // The popup's detail button starts DeviceLoadActivity with the device as a DeviceInfo
        // extra.
        assertEquals("40412020012", ((DeviceInfo) detail.getSerializableExtra("device")).getDeviceCode());
    }
}
