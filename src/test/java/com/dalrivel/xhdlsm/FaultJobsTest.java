/*
 * Drives the main screen's fault tab through Robolectric. Each test logs in, opens the tab with
 * openFaultTab, then works the list, the query screen, a row's detail or a row's assessment
 * screen. The helpers keep no state of their own. They reach the tab's fragment through the static
 * MainEntranceActivity.fg2 and read started screens from the application shadow's queue. A query
 * screen's result must be passed back to the main activity with receiveResult before the list
 * changes. rows unwraps the header adapter so positions count faults, while shownRow works in
 * child positions that include the headers and the scroll offset.
 */
package com.dalrivel.xhdlsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivel.model.Fault;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.views.XListView;
import com.dalrivel.xhdlsm.device.DeviceUtil;
import com.dalrivel.xhdlsm.fault.FaultAssessmentActivity;
import com.dalrivel.xhdlsm.fault.FaultLineMsgActivity;
import com.dalrivel.xhdlsm.fault.FaultLineSvgActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaultJobsTest extends AppTest {

    /** Fault tab: the faults newest first; pulling up adds the next page, then shows the end; pulling down reloads page one. */
    @Test
    public void faultTabListsPagesAndReloads() {
        Activity main = launch(loginAs("13800000001", "admin123"));
        XListView list = openFaultTab(main);
        // The first page holds 20 faults; the first pull-up adds 8 to make 28, so the second
        // pull-up finds nothing more and the count stays at 28.
        assertEquals(20, rows(list).getCount());
        View first = rows(list).getView(0, null, list);
        assertEquals("东郊I线", text(first, R.id.tv_fault_line));
        assertEquals("接地故障", text(first, R.id.tv_fault_type));
        assertEquals("东郊I线09#杆韩森支线发生接地故障", text(rows(list).getView(5, null, list), R.id.tv_fault_desc));

        pullUp(list);
        waitFor(() -> rows(list).getCount() == 28);
        assertEquals("东郊I线09#杆韩森支线发生过流故障", text(rows(list).getView(20, null, list), R.id.tv_fault_desc));
        pullUp(list);
        waitFor(() -> "没有更多数据可供查看".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(28, rows(list).getCount());

        // Back at the top, a downward drag of 400 pixels reloads: the assertions show the rows
        // emptied at once and then refilled with page one's 20.
        list.setSelection(0);
        settle(50);
        drag(list, 400);
        assertEquals(0, rows(list).getCount());
        waitFor(() -> rows(list).getCount() == 20);
    }

    /** Fault query: stations and lines from the line tree; a query without a match, cancel, a matching query. */
    @Test
    public void faultQueryListsMatchingFaults() {
        Activity main = launch(loginAs("13800000001", "admin123"));
        XListView list = openFaultTab(main);
        // The query screen is launched by hand from the intent the main screen started, and its
        // result is fed back with receiveResult, so the list only changes after that call.
        Intent asked = tapQuery(main);
        FaultQuaryActivity query = launch(asked);
        AutoCompleteTextView station = query.findViewById(R.id.edt_stationid);
        AutoCompleteTextView line = query.findViewById(R.id.edt_lineid);
        AutoCompleteTextView type = query.findViewById(R.id.edt_type);
        waitFor(() -> station.getAdapter() != null);
        // Tapping the line field before a station is picked is refused with a toast, because the
        // line suggestions come from the chosen station.
        line.performClick();
        assertEquals("请先选择变电站", ShadowToast.getTextOfLatestToast());
        // Typing filters the station suggestions to those containing the typed text; here exactly
        // one remains, and picking it fills the field.
        assertEquals(Arrays.asList("35kV灞桥变电站"), pick(station, "灞桥", 0));
        assertEquals(Arrays.asList("灞桥线"), pick(line, null, 0));
        assertEquals(Arrays.asList("速断故障", "过流故障", "接地故障", "瞬时接地"), pick(type, null, 0));
        query.findViewById(R.id.btn_yes).performClick();
        shadowOf(main).receiveResult(asked, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
        // The first query, with the first type, matches no fault, so only the no-data toast
        // appears.
        waitFor(() -> "未能获取到符合条件的数据".equals(ShadowToast.getTextOfLatestToast()));

        asked = tapQuery(main);
        query = launch(asked);
        AutoCompleteTextView station2 = query.findViewById(R.id.edt_stationid);
        line = query.findViewById(R.id.edt_lineid);
        type = query.findViewById(R.id.edt_type);
        waitFor(() -> station2.getAdapter() != null);
        pick(station2, "灞桥", 0);
        pick(type, null, 1);
        // Cancel empties all three fields instead of closing the screen, as the next assertion
        // shows; the same screen then takes a second query.
        query.findViewById(R.id.btn_cancel).performClick();
        assertEquals("", station2.getText().toString() + line.getText() + type.getText());
        pick(station2, "东郊", 0);
        assertEquals(Arrays.asList("东郊I线", "东郊II线"), pick(line, null, 0));
        pick(type, null, 2);
        query.findViewById(R.id.btn_yes).performClick();
        shadowOf(main).receiveResult(asked, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
        // The second query narrows the list to two faults, both on the chosen line with the chosen
        // type.
        waitFor(() -> rows(list).getCount() == 2);
        for (int i = 0; i < 2; i++) {
            View row = rows(list).getView(i, null, list);
            assertEquals("东郊I线 接地故障", text(row, R.id.tv_fault_line) + " " + text(row, R.id.tv_fault_type));
        }

        // a field edited to text that names nothing no longer sends the earlier pick
        query = launch(tapQuery(main));
        AutoCompleteTextView station3 = query.findViewById(R.id.edt_stationid);
        line = query.findViewById(R.id.edt_lineid);
        type = query.findViewById(R.id.edt_type);
        waitFor(() -> station3.getAdapter() != null);
        pick(station3, "东郊", 0);
        pick(line, null, 0);
        pick(type, null, 2);
        // Editing fields after picking drops the picks that the text no longer names: sent returns
        // "stationId lineId faultType", so "201  0" is station 201 still picked, an empty line id
        // and faultType 0.
        line.setText("东郊I");
        type.setText("接地");
        assertEquals("201  0", sent(query));
        query = launch(tapQuery(main));
        AutoCompleteTextView station4 = query.findViewById(R.id.edt_stationid);
        waitFor(() -> station4.getAdapter() != null);
        pick(station4, "东郊", 0);
        // Renaming the station blanks both station and line, and the type falls to 0, giving "
        // 0".
        station4.setText("东郊变");
        assertEquals("  0", sent(query));
    }

    /** Fault detail from a row: the line's diagram, the thresholds, the last SOE, the map link, the enlarged diagram. */
    @Test
    public void faultRowOpensDetail() {
        Activity main = launch(loginAs("13800000001", "admin123"));
        XListView list = openFaultTab(main);
        shownRow(list, 0).performClick();
        FaultLineMsgActivity detail = launch(nextStarted());
        // The detail and the enlarged screens are expected to load the same diagram URL, built
        // from OverallSituationData.SVGSrever and the line's file name.
        String svg = OverallSituationData.SVGSrever + "svg/line1201.svg";
        assertEquals(svg, shadowOf((WebView) detail.findViewById(R.id.myWebView)).getLastLoadedUrl());
        ListView thresholds = detail.findViewById(R.id.faultLineThreshodinfoList);
        waitFor(() -> thresholds.getAdapter() != null);
        // Entry 0 is a station and entry 2 a device; each entry carries its own nested list of
        // threshold name and value rows.
        assertEquals(4, thresholds.getAdapter().getCount());
        View station = thresholds.getAdapter().getView(0, null, thresholds);
        assertEquals("110kV东郊变电站", text(station, R.id.faultlineDes));
        ListView values = station.findViewById(R.id.devthresholdList);
        View first = values.getAdapter().getView(0, null, values);
        assertEquals("速断定值 600A", text(first, R.id.textName) + " " + text(first, R.id.textValue));
        assertEquals("(B30)东郊I线05#30112010005", text(thresholds.getAdapter().getView(2, null, thresholds), R.id.faultlineDes));
        String soe = ((TextView) detail.findViewById(R.id.soe)).getText().toString();
        assertTrue(soe, soe.startsWith("(B30)东郊I线05# - ") && soe.endsWith("发生开关变位信号 - 分闸."));

        TextView map = detail.findViewById(R.id.tv_map);
        // The map link becomes visible only after a later load, so the test waits before tapping
        // it.
        waitFor(() -> map.getVisibility() == View.VISIBLE);
        map.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(R.id.svgenlarge_button).performClick();
        FaultLineSvgActivity enlarged = launch(nextStarted());
        assertEquals(svg, shadowOf(enlarged.webView).getLastLoadedUrl());
    }

    /** Fault assessment from a row: a judgement (changed once), a reason and an opinion reach the server; the screen closes. */
    @Test
    public void faultAssessmentIsSent() {
        Activity main = launch(loginAs("13800000001", "admin123"));
        XListView list = openFaultTab(main);
        // The fault id is read from the adapter's first item so that each record the server
        // receives can be matched to it.
        String faultId = ((Fault) rows(list).getItem(0)).getFaultID();
        shownRow(list, 0).findViewById(R.id.tv_fault_assess).performClick();
        FaultAssessmentActivity assess = launch(nextStarted());
        ListView items = assess.findViewById(R.id.lv_assessment_subject);
        settle(50);
        // performItemClick takes adapter positions, but getChildAt takes child indexes, so the
        // first visible position is subtracted; positions 1, 2 and 3 make the choices the sent
        // record reflects.
        for (int position : new int[] {1, 2, 3}) {
            items.performItemClick(items.getChildAt(position - items.getFirstVisiblePosition()), position, position);
        }
        ((EditText) assess.findViewById(R.id.assessmentradioEditText)).setText("已巡线");
        // Counting the assessments before sending lets the check look only at the new ones.
        int before = server.getAssessments().length();
        assess.findViewById(R.id.assessment_btn_add).performClick();
        // a second tap before the reply sends the same assessment, not one that the first has grown
        assess.findViewById(R.id.assessment_btn_add).performClick();
        // Both taps must yield a record, and the screen must be finishing, before the result is
        // read.
        waitFor(() -> assess.isFinishing() && server.getAssessments().length() == before + 2);
        assertEquals("您好,您的故障评判信息已成功提交 感谢您的使用", ShadowToast.getTextOfLatestToast());
        // Both new records must carry the same fault id, judgement and text.
        for (int i = before; i < before + 2; i++) {
            JSONObject sent = server.getAssessments().optJSONObject(i);
            assertEquals(faultId + " 瞬时故障 故障原因: 外力原因 个人意见:已巡线", sent.optString("faultId") + " "
                    + sent.optString("yesorno") + " " + sent.optString("assessment"));
        }
    }

    /** Confirms the fault query screen; returns the station, line and type that it hands back. */
    static String sent(Activity query) {
        // Tapping confirm sets the result intent, which is read straight from the shadow;
        // getIntExtra's -1 default would show a missing type.
        query.findViewById(R.id.btn_yes).performClick();
        Intent result = shadowOf(query).getResultIntent();
        return result.getStringExtra("stationId") + " " + result.getStringExtra("lineId") + " "
                + result.getIntExtra("faultType", -1);
    }

    /**
     * Returns the on-screen row view for fault i, as needed for performClick on a row or its child
     * views.
     */
    static View shownRow(XListView list, int i) {
        // Lets layout place the children before they are indexed.
        settle(50);
        // Child index = fault position + header count - first visible position; e.g. with one
        // header and the list at the top, fault 0 is child 1.
        return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Taps the fault tab's query box once its base data is there; returns the screen it asks for. */
    static Intent tapQuery(Activity main) {
        // The query screen needs the line data in DeviceUtil, so the tap waits until both arrays
        // are loaded.
        waitFor(() -> DeviceUtil.subLineArray != null && DeviceUtil.subLineArray2 != null);
        // Drains earlier started activities so that nextStarted returns the query screen and not a
        // screen left from before.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        MainEntranceActivity.fg2.getView().findViewById(R.id.faultQuery).performClick();
        return nextStarted();
    }

    /** Types into a field (when typed is given), taps it and picks the position'th suggestion; returns the suggestions. */
    static List<String> pick(AutoCompleteTextView field, String typed, int position) {
        if (typed != null) {
            field.requestFocus();
            field.setText(typed);
            // Filtering runs asynchronously, so the test waits until every suggestion contains the
            // typed text.
            waitFor(() -> offered(field).stream().allMatch(s -> s.contains(typed)));
        }
        field.performClick();
        List<String> offered = offered(field);
        // The latest popup is the dropdown that performClick opened, and its content is the
        // suggestion ListView.
        ListView dropDown = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        dropDown.performItemClick(null, position, position);
        // Picking must write the chosen suggestion into the field.
        assertEquals(offered.get(position), field.getText().toString());
        return offered;
    }

    /**
     * Reads the field's adapter items as strings, in adapter order.
     */
    static List<String> offered(AutoCompleteTextView field) {
        List<String> offered = new ArrayList<String>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            offered.add(String.valueOf(field.getAdapter().getItem(i)));
        }
        return offered;
    }

    static XListView openFaultTab(Activity main) {
        main.findViewById(R.id.ly_tab_menu_fault).performClick();
        waitFor(() -> MainEntranceActivity.fg2 != null && MainEntranceActivity.fg2.getView() != null);
        XListView list = MainEntranceActivity.fg2.getView().findViewById(R.id.xListView);
        // The list is ready once its adapter is wrapped with headers and holds at least one fault.
        waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter && rows(list).getCount() > 0);
        return list;
    }

    static ListAdapter rows(XListView list) {
        // With headers added the adapter is a HeaderViewListAdapter, so the fault adapter inside
        // it is returned; otherwise the adapter is returned as is.
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    /** Scrolls to the list's end and pulls up there. */
    static void pullUp(XListView list) {
        // Selects an item near the end of the whole adapter, so the upward drag starts at the
        // list's bottom.
        list.setSelection(list.getCount() - 2);
        settle(50);
        drag(list, -400);
    }

    /** A finger pulling the list by dy pixels (down when positive) and letting go. */
    static void drag(View list, int dy) {
        long t = SystemClock.uptimeMillis();
        // A downward drag starts near the top at y=20 and an upward one at y=300, so a 400 pixel
        // pull up goes from 300 to -100.
        float y = dy > 0 ? 20 : 300;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Four moves of dy/4 each, 10 ms apart; e.g. dy=400 from y=20 passes 120, 220, 320 and
        // 420.
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 4f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }
}
