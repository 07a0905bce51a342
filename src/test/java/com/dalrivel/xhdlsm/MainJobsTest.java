/*
 * Exercises the main screen after a login: switching tabs, the options screen behind the plus tab,
 * the back key, the festival greeting, the home page charts with their monthly drill-down, the
 * projects tab with search and reload, and the older station list. Tests reach the screen through
 * loginAs and launch and use waitFor for server replies. count, sum and tap read and touch a chart
 * through its first data set, and assertMonthShown uses month to tie a bar index to the two month
 * pies and their titles. Some tests change a reply with server.answer or point the app at
 * deadServer to see what the phone kept.
 */
package com.dalrivel.xhdlsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivel.util.OverallSituationData;
import com.dalrivel.views.PathTextView;
import com.dalrivel.xhdlsm.model.Station;
import com.dalrivel.xhdlsm.plus.DeviceDGMapActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Jobs of the main screen: tabs, festival greeting, home page, projects tab, the old station list. */
public class MainJobsTest extends AppTest {
    static final String ADMIN = "13800000001", ADMIN_PASSWORD = "admin123";

    @Test
    public void tabsShowTheirPagesPlusOpensOptionsAndBackKeepsTheApp() {
        MainEntranceActivity main = launch(loginAs(ADMIN, ADMIN_PASSWORD));
        // The four arrays run in parallel: index i gives a tab, its label, its fragment tag and
        // its title; home comes last, so the loop ends on the page shown at start.
        int[] tabs = {R.id.ly_tab_menu_fault, R.id.ly_tab_menu_device, R.id.ly_tab_menu_myself, R.id.ly_tab_menu_homepage};
        int[] labels = {R.id.tab_menu_fault, R.id.tab_menu_device, R.id.tab_menu_myself, R.id.tab_menu_homepage};
        String[] tags = {"FaultFragment", "DeviceProjectFragment", "MySelfFragment", "HomePageFragment"};
        String[] titles = {main.getString(R.string.tab_menu_fault), "项目", main.getString(R.string.tab_menu_setting),
                OverallSituationData.ProjectDesc};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            String tag = tags[i];
            // The tag is copied to a local because the lambda needs an effectively final variable.
            waitFor(() -> page(main, tag) != null && page(main, tag).isVisible());
            assertEquals(titles[i], ((TextView) main.findViewById(R.id.txt_topbar)).getText().toString());
            // Only the tapped tab's label is selected, and every other page is either not created
            // yet or hidden.
            for (int j = 0; j < tabs.length; j++) {
                assertEquals(i == j, main.findViewById(labels[j]).isSelected());
                assertTrue(i == j || page(main, tags[j]) == null || !page(main, tags[j]).isVisible());
            }
        }
        // home was shown at the start and tapped again: each tab keeps one page
        assertEquals(tabs.length, main.getSupportFragmentManager().getFragments().size());

        main.findViewById(R.id.ly_tab_menu_plus).performClick();
        Intent options = nextStarted();
        assertEquals(CustomizedOptionActivity.class.getName(), options.getComponent().getClassName());
        // The options screen's map entry opens the map screen.
        launch(options).findViewById(R.id.option_dgmap).performClick();
        assertEquals(DeviceDGMapActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Back on the main screen moves the task to the background instead of finishing the
        // activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void festivalGreetingShowsANewPictureOnce() {
        // The same intent is launched twice, standing for two starts of the main screen.
        Intent toMain = loginAs(ADMIN, ADMIN_PASSWORD);
        launch(toMain);
        // Only dialogs holding the festival image are counted, so other dialogs are ignored.
        waitFor(() -> festivalDialogs().size() == 1);
        Dialog greeting = festivalDialogs().get(0);
        assertEquals("节日快乐！感谢您对配网运行监测工作的辛勤付出",
                ((TextView) greeting.findViewById(R.id.tv_dialog_msg)).getText().toString());
        ImageView picture = greeting.findViewById(R.id.img_festival);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
        greeting.dismiss();

        // the same picture path at the next start: the greeting reply is handled, nothing is shown
        OverallSituationData.PhotoPathUrl = null;
        launch(toMain);
        // Waiting for PhotoPathUrl to be set again shows the second start handled the greeting
        // reply; the added settle gives a late dialog time to appear before counting.
        waitFor(() -> OverallSituationData.PhotoPathUrl != null);
        settle(500);
        assertEquals(1, festivalDialogs().size());
    }

    @Test
    public void homePageDrawsStatisticsPerMonthReloadsAndKeepsThemForAStartWithoutServer() throws IOException {
        OverallSituationData.lgoinTime = ""; // no logout earlier: the fault ring counts every fault
        Intent toMain = loginAs(ADMIN, ADMIN_PASSWORD);
        ActivityController<MainEntranceActivity> controller = Robolectric.buildActivity(MainEntranceActivity.class, toMain).setup();
        MainEntranceActivity main = controller.get();
        PieChart lines = main.findViewById(R.id.home_page_pie_lineCount);
        PieChart faults = main.findViewById(R.id.home_page_pie_faultCount);
        BarChart bars = main.findViewById(R.id.home_page_cloumnfault_chart);
        // The wait ends only when all three charts hold the server's figures: the line count, the
        // three fault types in one centre text, and twelve monthly bars.
        waitFor(() -> "4条".equals(lines.getCenterText().toString())
                && "接地:13\n速断:7\n过流:8".equals(faults.getCenterText().toString()) && count(bars) == 12);
        assertEquals("7台", ((PieChart) main.findViewById(R.id.home_page_pie_deviceCount)).getCenterText().toString());
        // Index 11 is the current month, the one shown after loading.
        assertMonthShown(main, 11);

        // Walks back from month 10 to the first bar that is not zero and differs from this
        // month's, so tapping it must change the pies; with bars 5, 0, 8 at 9, 10, 11, index 10 is
        // skipped for its 0 and 9 is chosen.
        int other = 10;
        while (sum(bars, other, other) == sum(bars, 11, 11) || sum(bars, other, other) == 0) {
            other--;
        }
        tap(bars, other);
        assertMonthShown(main, other);

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container_new);
        // A pull reloads and brings the pies back to the current month.
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing() && "4条".equals(lines.getCenterText().toString())
                && "接地:13\n速断:7\n过流:8".equals(faults.getCenterText().toString()));
        assertMonthShown(main, 11);
        // another screen over it and back: the fault figures stay
        controller.pause().stop().restart().resume();
        assertEquals("接地:13\n速断:7\n过流:8", faults.getCenterText().toString());

        // leaving keeps the figures; the next start, with no server answering, shows them again
        controller.pause().stop().destroy();
        OverallSituationData.MonitoringSrever = deadServer();
        ActivityController<MainEntranceActivity> againController = Robolectric.buildActivity(MainEntranceActivity.class, toMain).setup();
        MainEntranceActivity again = againController.get();
        PieChart linesAgain = again.findViewById(R.id.home_page_pie_lineCount);
        BarChart barsAgain = again.findViewById(R.id.home_page_cloumnfault_chart);
        waitFor(() -> !((SwipeRefreshLayout) again.findViewById(R.id.swipe_container_new)).isRefreshing());
        assertEquals("4条", linesAgain.getCenterText().toString());
        assertEquals("7台", ((PieChart) again.findViewById(R.id.home_page_pie_deviceCount)).getCenterText().toString());
        assertEquals(12, count(barsAgain));
        // All twelve bars together must match exactly, with a delta of 0.
        assertEquals(sum(bars, 0, 11), sum(barsAgain, 0, 11), 0);
        assertMonthShown(again, 11);
        // and keeps them for the start after it
        againController.pause().stop().destroy();
        MainEntranceActivity third = launch(toMain);
        assertEquals("4条", ((PieChart) third.findViewById(R.id.home_page_pie_lineCount)).getCenterText().toString());
        assertEquals("7台", ((PieChart) third.findViewById(R.id.home_page_pie_deviceCount)).getCenterText().toString());

        // left before the replies came: they find no page to fill
        try (ServerSocket held = holdRequests()) {
            Robolectric.buildActivity(MainEntranceActivity.class, toMain).setup().pause().stop().destroy();
            relayToServer(held);
            settle(1000);
        }
    }

    @Test
    public void homePageReloadWithoutMonthsShowsNoBars() {
        MainEntranceActivity main = launch(loginAs(ADMIN, ADMIN_PASSWORD));
        BarChart bars = main.findViewById(R.id.home_page_cloumnfault_chart);
        waitFor(() -> count(bars) == 12);
        // The statistics reply is replaced by one whose data array is empty.
        server.answer("/xhdlE/api/getStatisticsInfo", "{\"resultCode\":0,\"data\":[]}");
        pull(main.findViewById(R.id.swipe_container_new));
        // count gives 0 both for a chart with no data and for an empty first set.
        waitFor(() -> count(bars) == 0);
    }

    @Test
    public void projectsTabListsFiltersReloadsAndOpensAProjectsStations() {
        MainEntranceActivity main = launch(loginAs(ADMIN, ADMIN_PASSWORD));
        main.findViewById(R.id.ly_tab_menu_device).performClick();
        waitFor(() -> page(main, "DeviceProjectFragment") != null && page(main, "DeviceProjectFragment").isVisible());
        View tab = page(main, "DeviceProjectFragment").getView();
        ListView list = tab.findViewById(R.id.device_list_new);
        EditText search = tab.findViewById(R.id.lineQueryKey_new);
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipe_container_new);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(Arrays.asList("城东配电项目", "城南配电项目"), rows(list));

        // Typing filters the list at once, with no wait.
        search.setText("南");
        assertEquals(Arrays.asList("城南配电项目"), rows(list));
        pull(swipe);
        // A pull empties the search field before the reload.
        assertEquals("", search.getText().toString());
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(Arrays.asList("城东配电项目", "城南配电项目"), rows(list));

        search.setText("南");
        // The click is on the filtered list, so position 0 is the only row left, not the first of
        // the full list; opening it also clears the search.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent stations = nextStarted();
        assertEquals(StationListActivity2.class.getName(), stations.getComponent().getClassName());
        assertEquals("城南配电项目", stations.getStringExtra("project"));
        @SuppressWarnings("unchecked")
        List<Station> given = (List<Station>) stations.getSerializableExtra("station");
        assertEquals(1, given.size());
        assertEquals("110kV南郊变电站", given.get(0).getStationName());
        assertEquals("", search.getText().toString());

        // a reload that the server refuses ends the spinner and says so
        server.answer("/xhdlE/api/project-tree", "{\"resultCode\":1,\"resultMsg\":\"失败\"}");
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("获取信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldStationListShowsTheStationsItIsGiven() {
        // ProjectDesc is the static shown as the root of the station list's path.
        OverallSituationData.ProjectDesc = "西安配网监测";
        ArrayList<Station> given = new ArrayList<Station>();
        for (String name : new String[]{"110kV东郊变电站", "35kV灞桥变电站"}) {
            Station s = new Station();
            s.setStationName(name);
            given.add(s);
        }
        // The stations are handed over as a serializable extra, which ArrayList is.
        StationListActivity screen = launch(new Intent(RuntimeEnvironment.getApplication(), StationListActivity.class)
                .putExtra("station", given));
        TextView title = screen.findViewById(R.id.tv_title);
        assertTrue(title.isShown());
        assertEquals("变电站列表", title.getText().toString());
        // The path view's first child is a group whose first child holds the root text.
        TextView root = (TextView) ((ViewGroup) ((PathTextView) screen.findViewById(R.id.path_view)).getChildAt(0)).getChildAt(0);
        assertEquals("西安配网监测", root.getText().toString());
        assertEquals(Arrays.asList("110kV东郊变电站", "35kV灞桥变电站"), rows(screen.findViewById(R.id.device_list_new)));
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_container_new);
        // A pull on this screen keeps the stations it was given.
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(Arrays.asList("110kV东郊变电站", "35kV灞桥变电站"), rows(screen.findViewById(R.id.device_list_new)));
        screen.findViewById(R.id.returnButton).performClick();
        assertTrue(screen.isFinishing());
    }

    static Fragment page(MainEntranceActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static List<Dialog> festivalDialogs() {
        List<Dialog> shown = new ArrayList<Dialog>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.img_festival) != null) {
                shown.add(d);
            }
        }
        return shown;
    }

    /** The texts that a list's rows show. */
    static List<String> rows(ListView list) {
        // Each row is built with getView and a null convertView rather than read from laid-out
        // children, so rows off screen are read too; every row must hold tv_name_row.
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name_row)).getText().toString());
        }
        return texts;
    }

    /** A tap on the index-th of a chart's equally wide entries. */
    static void tap(Chart<?> chart, int index) {
        long t = SystemClock.uptimeMillis();
        // x is the middle of the entry's slice: index 3 of 12 on a chart 1200 pixels wide gives
        // 3.5 * 1200 / 12 = 350; y is 10, and the up comes 50 ms after the down.
        float x = (index + 0.5f) * chart.getWidth() / count(chart);
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    static int count(Chart<?> chart) {
        // Entry count of the first data set, or 0 while the chart has no data.
        return chart.getData() == null ? 0 : chart.getData().getDataSetByIndex(0).getEntryCount();
    }

    /** The sum of a chart's values from entry a to entry b. */
    static float sum(Chart<?> chart, int a, int b) {
        // a and b are both inclusive, so sum(chart, i, i) is entry i alone; the chart must already
        // have data.
        IDataSet<?> set = chart.getData().getDataSetByIndex(0);
        float s = 0;
        for (int i = a; i <= b; i++) {
            s += set.getEntryForIndex(i).getY();
        }
        return s;
    }

    /** "yyyy-MM" of the index-th of the twelve months asked for, the last being this month. */
    static String month(int index) {
        Calendar c = Calendar.getInstance();
        // The day is set to 1 before moving, so going back from the 31st into a 30-day month does
        // not roll over into the month after.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, index - 11);
        // Calendar months count from 0, hence the +1; with this month 3, index 10 gives month 2
        // and index 0 gives month 4 of the year before.
        return String.format(Locale.ROOT, "%04d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
    }

    /** The two pies and their titles show the index-th month: both pies add up to its bar. */
    static void assertMonthShown(MainEntranceActivity main, int index) {
        BarChart bars = main.findViewById(R.id.home_page_cloumnfault_chart);
        PieChart types = main.findViewById(R.id.home_page_pie_faultTypeCount);
        PieChart lines = main.findViewById(R.id.home_page_pie_faultLineCount);
        // Both titles carry the month's year and month, and each pie's entries must add up exactly
        // to that month's bar.
        assertEquals(month(index) + "月故障统计", ((TextView) main.findViewById(R.id.faultTypeDesc)).getText().toString());
        assertEquals(month(index) + "月高故障线路", ((TextView) main.findViewById(R.id.faultLineDesc)).getText().toString());
        float bar = sum(bars, index, index);
        assertEquals(bar, sum(types, 0, count(types) - 1), 0);
        assertEquals(bar, sum(lines, 0, count(lines) - 1), 0);
    }

    /** An address on loopback where nothing listens. */
    static String deadServer() throws IOException {
        // Port 0 lets the system choose a free port; closing the socket leaves no listener there,
        // and the address ends in /XHMonitoringServer like the monitoring address.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        return "http://127.0.0.1:" + port + "/XHMonitoringServer";
    }
}
