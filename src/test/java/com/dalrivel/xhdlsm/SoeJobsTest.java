/*
 * Drives the SOE record list, its query form and the line diagram screen. Lists are read through
 * the FaultJobsTest helpers rows, text, pullUp, drag and pick. Dates are set with pickDate, which
 * taps a field, sets the DatePickerDialog, confirms it and idles the main looper. The query form's
 * result intent is checked field by field and then handed back to SOEActivity with receiveResult,
 * which reloads the list with that filter.
 */
package com.dalrivel.xhdlsm;

import static com.dalrivel.xhdlsm.FaultJobsTest.drag;
import static com.dalrivel.xhdlsm.FaultJobsTest.pick;
import static com.dalrivel.xhdlsm.FaultJobsTest.pullUp;
import static com.dalrivel.xhdlsm.FaultJobsTest.rows;
import static com.dalrivel.xhdlsm.FaultJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dalrivel.util.OverallSituationData;
import com.dalrivel.views.XListView;
import com.dalrivel.xhdlsm.soe.SOEActivity;
import com.dalrivel.xhdlsm.soe.SOEQueryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SoeJobsTest extends AppTest {

    /** SOE records of a line (as its menu opens them): newest first; pulling up adds the next page, then shows the end; pulling down reloads. */
    @Test
    public void lineSoeListsPagesAndReloads() {
        // Only the signed-in state is needed here; the returned intent is ignored.
        loginAs("13800000001", "admin123");
        // Type 1 with station and line ids opens the list for one line, as the line's menu does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SOEActivity.class)
                .putExtra("type", 1).putExtra("stationId", "201").putExtra("lineId", "1201");
        SOEActivity soe = launch(intent);
        XListView list = soe.findViewById(R.id.listview_soe);
        // The first page holds 20 records; the next pull adds 3 to make 23, and the one after
        // finds nothing more.
        waitFor(() -> rows(list).getCount() == 20);
        View first = rows(list).getView(0, null, list);
        assertEquals("开关变位信号  ABC相 分闸", text(first, R.id.tv_soe_type) + " " + text(first, R.id.tv_soe_signal));
        assertEquals("接地信号  A相", text(rows(list).getView(1, null, list), R.id.tv_soe_type));

        pullUp(list);
        waitFor(() -> rows(list).getCount() == 23);
        pullUp(list);
        // The end of the data is shown only as a toast, and the count stays at 23.
        waitFor(() -> "抱歉，没找到您需要的数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(23, rows(list).getCount());

        // Scrolling back to the top lets the drag below act as a pull-down reload.
        list.setSelection(0);
        settle(50);
        List<Integer> shown = new ArrayList<Integer>();
        // The observer records the count at each change: the reload first empties the list (0) and
        // then refills the first page (20).
        rows(list).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown.add(rows(list).getCount());
            }
        });
        drag(list, 400);
        waitFor(() -> shown.size() == 2);
        assertEquals(Arrays.asList(0, 20), shown);
    }

    /** SOE query: wrong dates are refused; station, line, type and dates give the matching records. */
    @Test
    public void soeQueryListsMatchingRecords() {
        loginAs("13800000001", "admin123");
        SOEActivity soe = launch(new Intent(RuntimeEnvironment.getApplication(), SOEActivity.class));
        XListView list = soe.findViewById(R.id.listview_soe);
        waitFor(() -> rows(list).getCount() == 20);
        // Drains the activities already started on the application, so the next one taken is the
        // query screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        soe.findViewById(R.id.seoQuery).performClick();
        Intent asked = nextStarted();
        SOEQueryActivity query = launch(asked);
        AutoCompleteTextView station = query.findViewById(R.id.edt_stationid);
        waitFor(() -> station.getAdapter() != null);

        // Order matters: an end ten days back is refused against the start the form already shows,
        // a start tomorrow is refused as being in the future, then a start two days back with an
        // end three days back is refused, and an end of today is accepted.
        pickDate(query, R.id.edt_endtime, -10);
        assertEquals("查询时间不能早于起始时间，请重新选择日期", ShadowToast.getTextOfLatestToast());
        pickDate(query, R.id.edt_starttime, 1);
        assertEquals("查询时间不能晚于今天，请重新选择日期", ShadowToast.getTextOfLatestToast());
        pickDate(query, R.id.edt_starttime, -2);
        pickDate(query, R.id.edt_endtime, -3);
        assertEquals("查询时间不能早于起始时间，请重新选择日期", ShadowToast.getTextOfLatestToast());
        pickDate(query, R.id.edt_endtime, 0);
        pick(station, "东郊", 0);
        pick(query.findViewById(R.id.edt_lineid), null, 0);
        pick(query.findViewById(R.id.edt_type), null, 1);
        query.findViewById(R.id.btn_yes).performClick();

        Intent result = shadowOf(query).getResultIntent();
        // The start time sent is midnight at the start of the chosen day, so the expected value
        // has hours through milliseconds cleared.
        Calendar start = day(-2);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The soeType expected is the value sent for the second entry of the type list.
        assertEquals("201 1201 23 " + start.getTimeInMillis(), result.getStringExtra("stationId") + " "
                + result.getStringExtra("lineId") + " " + result.getIntExtra("soeType", 0) + " "
                + result.getLongExtra("startTime", 0));
        shadowOf(soe).receiveResult(asked, shadowOf(query).getResultCode(), result);
        // Feeding the result back reloads the list with the filter, and one record matches.
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("速断信号  B相", text(rows(list).getView(0, null, list), R.id.tv_soe_type));

        // back on the screen its lines are listed once; a line or type edited to text that names none is not sent
        ActivityController<SOEQueryActivity> again = Robolectric.buildActivity(SOEQueryActivity.class, asked).setup();
        AutoCompleteTextView line = again.get().findViewById(R.id.edt_lineid);
        AutoCompleteTextView type = again.get().findViewById(R.id.edt_type);
        waitFor(() -> ((AutoCompleteTextView) again.get().findViewById(R.id.edt_stationid)).getAdapter() != null);
        // A second form taken through pause, stop, restart and resume must not add its line list
        // twice.
        again.pause().stop().restart().resume();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // pick returns the suggestions shown: four lines, each once.
        assertEquals(Arrays.asList("东郊I线", "东郊II线", "灞桥线", "南郊线"), pick(line, null, 0));
        pick(type, null, 1);
        // The edited texts no longer name a suggestion, so the line is sent empty and the type as
        // 0.
        line.setText("东郊I");
        type.setText("速断");
        again.get().findViewById(R.id.btn_yes).performClick();
        result = shadowOf(again.get()).getResultIntent();
        assertEquals(" 0", result.getStringExtra("lineId") + " " + result.getIntExtra("soeType", -1));

        // cancel returns the week that the fields show; a station edited to text that names none is not sent
        query = launch(asked);
        // A third form checks cancel and an edited station name.
        AutoCompleteTextView station3 = query.findViewById(R.id.edt_stationid);
        waitFor(() -> station3.getAdapter() != null);
        pickDate(query, R.id.edt_starttime, -2);
        pickDate(query, R.id.edt_endtime, -1);
        query.findViewById(R.id.btn_cancel).performClick();
        pick(station3, "东郊", 0);
        // Text that no longer names a station is sent as an empty stationId.
        station3.setText("东郊变");
        query.findViewById(R.id.btn_yes).performClick();
        result = shadowOf(query).getResultIntent();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        // The dates sent are compared, by day, with what the two fields display after cancel.
        assertEquals(" " + text(query, R.id.edt_starttime) + " " + text(query, R.id.edt_endtime),
                result.getStringExtra("stationId") + " " + date.format(result.getLongExtra("startTime", 0)) + " "
                + date.format(result.getLongExtra("endTime", 0)));
    }

    /** Line diagram (as a line's menu opens it): the SVG path from the server in the WebView; an unknown line's error. */
    @Test
    public void lineDiagramLoadsServerSvg() {
        // The line name comes straight from the intent, and the diagram is fetched by the line id.
        LineSvgScreenActivity svg = launch(new Intent(RuntimeEnvironment.getApplication(), LineSvgScreenActivity.class)
                .putExtra("lineid", "1201").putExtra("linename", "东郊I线"));
        assertEquals("东郊I线", ((TextView) svg.findViewById(R.id.tv_linename)).getText().toString());
        WebView web = svg.findViewById(R.id.myWebView);
        // The loaded URL is SVGSrever plus "svg/line" plus the line id plus ".svg".
        waitFor(() -> (OverallSituationData.SVGSrever + "svg/line1201.svg").equals(shadowOf(web).getLastLoadedUrl()));

        // An id the server does not know ends in an error toast instead of a loaded diagram.
        launch(new Intent(RuntimeEnvironment.getApplication(), LineSvgScreenActivity.class)
                .putExtra("lineid", "9999").putExtra("linename", "无"));
        waitFor(() -> "获取SVG信息失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Uses the default time zone and the current time of day; pickDate reads only its date parts,
     * and the one exact time needed is truncated to midnight by the caller.
     */
    static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return c;
    }

    /** Taps a date field and sets the picker to today plus fromToday days. */
    static void pickDate(SOEQueryActivity query, int field, int fromToday) {
        query.findViewById(field).performClick();
        // The picker is taken as the latest dialog, so this must run straight after the tap.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = day(fromToday);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Confirming and then idling the main looper lets the form check the date and post any
        // toast before the caller reads it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
