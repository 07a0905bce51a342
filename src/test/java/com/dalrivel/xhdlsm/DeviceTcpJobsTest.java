/*
 * Tests the fixed-value screen and the real-time load screen against the base class's `device` and
 * `server` objects. A test seeds device values, walks to the screen through the device list, acts
 * on it, and then checks both the screen and the values the device holds afterwards. deviceList,
 * openRow, realTime and doubleCheck form the shared path to those screens; objects builds the byte
 * layout that setTelemetry takes. Results and confirm dialogs are handled by hand, as in
 * DeviceJobsTest.
 */
package com.dalrivel.xhdlsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivel.xhdlsm.permission.DeviceMainActivity;
import com.dalrivel.xhdlsm.setvalue.DeviceFVOperationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Fixed values over IEC 104 and XH, line-wide values and real-time load, against the stand-in device. */
public class DeviceTcpJobsTest extends AppTest {
    /**
     * Factory numbers of the first line's devices: XH is row 0, FV104 row 1 and OTHER row 2 of the
     * device list.
     */
    static final String FV104 = "100318060012", XH = "010318060011", OTHER = "020318060013";

    /** 104: reads by itself (table x CT), writes the entered values, logs them, marks the row; a new read shows them. */
    @Test
    public void fixedValuesOver104() throws Exception {
        // The value at 0x32 is the one shown, scaled, in LXReadValue.
        device.setValue(FV104, 0x02, 10f);
        device.setValue(FV104, 0x32, 0.5f);
        StationListActivity2 list = deviceList(true);
        Intent opened = openRow(list, 1);
        Activity fv = launch(opened);
        // The screen reads on its own when it opens; 0.5 × CT 40 gives "20.00".
        waitFor(() -> "20.00".equals(text(fv, R.id.LXReadValue)));   // 0.5 A x CT 40

        type(fv, R.id.IOverflowWriteValue, "20");
        type(fv, R.id.LXWriteValue, "12");
        fv.findViewById(R.id.FV_device_Write_Button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("定值操作确认", text(confirm, R.id.tip));
        confirm.findViewById(R.id.textView_confirm).performClick();
        // Entered values are divided by CT 40 before being sent: 20 gives 0.5 and 12 gives 0.3.
        waitFor(() -> device.getValue(FV104, 0x02) == 0.5f && device.getValue(FV104, 0x32) == 0.3f);  // A / CT 40
        // The write is also logged on the server under the device code.
        waitFor(() -> lastLog().optString("deviceCode").equals(FV104));

        // Result code 1 is handed to the list by hand, which marks row 1 with seriallogo.
        assertEquals(1, shadowOf(fv).getResultCode());
        shadowOf(list).receiveResult(opened, 1, shadowOf(fv).getResultIntent());
        waitFor(() -> row(list, 1).findViewById(R.id.seriallogo).getVisibility() == View.VISIBLE);

        fv.findViewById(R.id.FV_device_Read_Button).performClick();
        // A fresh read gives 0.3 × 40 = "12.00".
        waitFor(() -> "12.00".equals(text(fv, R.id.LXReadValue)));
    }

    /** 104 write: all fields empty, or one out of its range, shows its message and sends nothing. */
    @Test
    public void fixedValueWriteRefusesEmptyOrOutOfRange() {
        device.setValue(FV104, 0x02, 10f);
        Activity fv = launch(openRow(deviceList(true), 1));
        waitFor(() -> text(fv, R.id.LXReadValue).length() > 0);
        // The dialog count taken here shows later that no confirm dialog appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();

        fv.findViewById(R.id.FV_device_Write_Button).performClick();
        assertEquals("设定项不能全部为空", ShadowToast.getTextOfLatestToast());
        type(fv, R.id.IOverflowWriteValue, "600");
        fv.findViewById(R.id.FV_device_Write_Button).performClick();
        // 600 lies outside 2.0–24.0, so the write is refused before any dialog.
        assertEquals("的设置范围在2.0-24.0", ShadowToast.getTextOfLatestToast());

        // The pause lets any write that slipped through reach the device before its value is
        // checked.
        settle(300);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(10f, device.getValue(FV104, 0x02), 0);
    }

    /** XH: reads by itself and shows stage I from the device; the third stage is hidden; a write stays refused. */
    @Test
    public void fixedValuesOverXh() {
        device.setValue(XH, 0x02, 500f);
        device.setValue(XH, 0x03, 20f);
        Activity fv = launch(openRow(deviceList(true), 0));
        // XH shows 500 × 40 / 40 = 500.
        waitFor(() -> "500.00".equals(text(fv, R.id.IOverflowReadValue)));  // 500 steps x CT 40 / 40
        assertEquals("20.00", text(fv, R.id.IdelayedReadValue));
        assertEquals(View.GONE, fv.findViewById(R.id.linear_three_guoliu).getVisibility());

        int dialogs = ShadowDialog.getShownDialogs().size();
        type(fv, R.id.IOverflowWriteValue, "400");
        type(fv, R.id.IdelayedWriteValue, "10");
        fv.findViewById(R.id.FV_device_Write_Button).performClick();
        // No confirm dialog appears and the device keeps 500, so XH writes are refused.
        settle(300);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(500f, device.getValue(XH, 0x02), 0);
    }

    /** Line-wide values from the server fill each device's panel, and a row opens the screen with them filled in. */
    @Test
    public void lineWideValues() {
        StationListActivity2 list = deviceList(true);
        list.findViewById(R.id.tv_main).performClick();
        Intent started = nextStarted();
        Activity sub = launch(started);
        ListView lines = sub.findViewById(R.id.lv_subfv);
        // The line-wide screen lists all three devices.
        waitFor(() -> lines.getAdapter().getCount() == 3);
        sub.findViewById(R.id.btn_subfv_confirm).performClick();
        assertEquals(3, shadowOf(sub).getResultCode());
        shadowOf(list).receiveResult(started, 3, shadowOf(sub).getResultIntent());
        waitFor(() -> row(list, 1).findViewById(R.id.linear_value_set).getVisibility() == View.VISIBLE);
        String[] iValues = {"600", "550", "800"};
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.linear_value_set).getVisibility());
            assertEquals(iValues[i], text(row(list, i), R.id.tv_one_set));
        }
        assertEquals("10000/100", text(row(list, 1), R.id.tv_ct_biaobi));
        Activity fv = launch(openRow(list, 1));
        // Row 1's screen opens with the line-wide values already in its write fields.
        assertEquals("550", text(fv, R.id.IOverflowWriteValue));
        assertEquals("1200", text(fv, R.id.IIIdelayedWriteValue));
        assertEquals("18", text(fv, R.id.LXWriteValue));
    }

    /** Real-time load: the screen connects, calls, and lists every measured value as the device gives it. */
    @Test
    public void realTimeLoad() {
        // From these tests, 2 here reads as 合闸状态 and 1 as 分闸状态.
        device.setValue(FV104, 0x6001, 2f);
        DeviceMainActivity rt = realTime(deviceList(false), 1);
        // Thirteen rows means every expected value has arrived.
        waitFor(() -> rt.loadListAdapter.getCount() >= 13);
        assertEquals("开关状态：合闸状态", text(rt, R.id.tv_realtime_switch));
        String[][] expected = {{"A相电流", "60.00A"}, {"B相电流", "64.00A"}, {"C相电流", "56.00A"},
                {"A相电压", "10500.00V"}, {"B相电压", "10460.00V"}, {"C相电压", "10540.00V"},
                {"零序电流", "2.00A"}, {"电池电压", "12.60V"}, {"温度", "25.50℃"}, {"频率", "50.00"},
                {"总有功功率", "120.5kW"}, {"总无功功率", "30.2kVar"}, {"总功率因数", "0.97"}};
        for (String[] e : expected) {
            // The label doubles as the failure message, so a wrong value names its row.
            assertEquals(e[0], e[1], value(rt.loadListAdapter, e[0]));
        }
    }

    /** Real-time load from a device that lays its values out otherwise: all nine in one run; then scattered, below zero. */
    @Test
    public void realTimeLoadInOtherLayouts() {
        // Nine consecutive values starting at 0x4001 are sent together.
        device.setTelemetry(OTHER, 0x80 | 9, objects(0x4001, 1.5f, 1.6f, 1.4f, 105f, 104.6f, 105.4f, 0.05f, 12.6f, 25.5f));
        DeviceMainActivity rt = realTime(deviceList(false), 2);
        waitFor(() -> value(rt.loadListAdapter, "温度") != null);
        // 0.05 A × CT 80 gives "4.00A".
        assertEquals("4.00A", value(rt.loadListAdapter, "零序电流"));   // 0.05 A x CT 80
        assertEquals("12.60V", value(rt.loadListAdapter, "电池电压"));
        assertEquals("25.50℃", value(rt.loadListAdapter, "温度"));

        // 16 bytes hold two objects of 8 (3 IOA bytes + one value of 5) at non-adjacent IOAs; the
        // new call replaces the earlier run.
        device.setTelemetry(OTHER, 2, ByteBuffer.allocate(16).put(objects(0x4014, -5.5f)).put(objects(0x4011, 12.2f)).array());
        rt.findViewById(R.id.btn_realtime_call).performClick();
        waitFor(() -> "12.20V".equals(value(rt.loadListAdapter, "电池电压")));
        assertEquals("-5.50℃", value(rt.loadListAdapter, "温度"));
    }

    /** Leaving the app and coming back keeps the fixed-value screen's link: a read still answers. */
    @Test
    public void fixedValuesLinkKeptOverRestart() {
        // 0.5 × 40 shows "20.00"; after the restart, 0.25 must show "10.00" over the same link.
        device.setValue(FV104, 0x32, 0.5f);
        ActivityController<DeviceFVOperationActivity> c = Robolectric.buildActivity(DeviceFVOperationActivity.class,
                openRow(deviceList(true), 1)).setup();
        Activity fv = c.get();
        waitFor(() -> "20.00".equals(text(fv, R.id.LXReadValue)));
        c.pause().stop().restart().resume();
        device.setValue(FV104, 0x32, 0.25f);
        settle(500);
        fv.findViewById(R.id.FV_device_Read_Button).performClick();
        waitFor(() -> "10.00".equals(text(fv, R.id.LXReadValue)));
    }

    /** A device slow to take the link: both screens go on answering taps until the connect gives up. */
    @Test
    public void deviceSlowToTakeTheLink() throws Exception {
        // A backlog of 1 that never accepts lets the queue fill, so later connects hang without
        // completing.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Socket[] queued = new Socket[3];
            for (int i = 0; i < queued.length; i++) {   // its queue full, further connects wait
                queued[i] = new Socket();
                try {
                    // Each connect is given 200 ms; once the queue is full, the timeout is caught
                    // and the test goes on.
                    queued[i].connect(slow.getLocalSocketAddress(), 200);
                } catch (IOException e) {
                    // the last one waits too
                }
            }
            server.setDevicePort(slow.getLocalPort());
            Activity fv = launch(openRow(deviceList(true), 1));
            long start = System.currentTimeMillis();
            settle(200);
            fv.findViewById(R.id.FV_device_Read_Button).performClick();
            assertEquals("正在连接主站", ShadowToast.getTextOfLatestToast());
            // The toast comes within 2.5 s, so a hanging connect does not hold up the tap.
            assertTrue(System.currentTimeMillis() - start < 2500);
            waitFor(() -> "连接主站失败".equals(ShadowToast.getTextOfLatestToast()));

            DeviceMainActivity rt = realTime(deviceList(false), 1);
            start = System.currentTimeMillis();
            settle(200);
            rt.findViewById(R.id.btn_realtime_call).performClick();
            assertEquals("正在连接设备", ShadowToast.getTextOfLatestToast());
            assertTrue(System.currentTimeMillis() - start < 2500);
            waitFor(() -> "连接设备失败".equals(text(rt, R.id.tv_realtime_connect)));
            // The queued client sockets are closed by hand; try-with-resources closes only the
            // server socket.
            for (Socket s : queued) {
                s.close();
            }
        }
    }

    /** Remote open: a failed double check sends nothing; a passed one opens the switch, which the next call shows. */
    @Test
    public void remoteOpenOnlyAfterDoubleCheck() {
        device.setValue(FV104, 0x6001, 2f);
        DeviceMainActivity rt = realTime(deviceList(false), 1);
        waitFor(() -> "开关状态：合闸状态".equals(text(rt, R.id.tv_realtime_switch)));

        doubleCheck(rt, "wrong");
        // A wrong guardian password is refused, and the switch value stays 2.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证未通过"));
        settle(300);
        assertEquals(2f, device.getValue(FV104, 0x6001), 0);

        doubleCheck(rt, "zhang123");
        waitFor(() -> "遥控分闸指令已下发".equals(ShadowToast.getTextOfLatestToast()));
        // After a passed check the device value becomes 1, and the next call shows 分闸状态.
        waitFor(() -> device.getValue(FV104, 0x6001) == 1f);
        rt.findViewById(R.id.btn_realtime_call).performClick();
        waitFor(() -> "开关状态：分闸状态".equals(text(rt, R.id.tv_realtime_switch)));
    }

    /** A device that does not answer: both screens say they could not connect, and so do their buttons. */
    @Test
    public void deviceThatDoesNotAnswer() throws Exception {
        int dead;
        // Binding port 0 and closing it right away yields a free port where nothing listens.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        server.setDevicePort(dead);   // the device list names a port where nothing listens
        Activity fv = launch(openRow(deviceList(true), 1));
        waitFor(() -> "连接主站失败".equals(ShadowToast.getTextOfLatestToast()));
        fv.findViewById(R.id.FV_device_Read_Button).performClick();
        // A read without a link says 未连接到主站 at once.
        assertEquals("未连接到主站", ShadowToast.getTextOfLatestToast());

        DeviceMainActivity rt = realTime(deviceList(false), 1);
        waitFor(() -> "连接设备失败".equals(text(rt, R.id.tv_realtime_connect)));
        rt.findViewById(R.id.btn_realtime_call).performClick();
        assertEquals("连接设备失败", ShadowToast.getTextOfLatestToast());
    }

    /** Logs in as the admin and opens the first line's devices: in fixed-value mode (line menu "定值整定") or plain. */
    static StationListActivity2 deviceList(boolean fixedValues) {
        Activity main = launch(loginAs("13800000001", "admin123"));
        main.findViewById(R.id.ly_tab_menu_device).performClick();
        // The project list fills after login, so the wait holds until its adapter has rows.
        waitFor(() -> listView(main) != null && listView(main).getAdapter() != null && listView(main).getAdapter().getCount() > 0);
        listView(main).performItemClick(null, 0, 0);
        StationListActivity2 list = launch(nextStarted());
        waitFor(() -> listView(list).getChildCount() > 0);
        listView(list).performItemClick(null, 0, 0);
        // Line rows are ready once row 0 holds its menu button.
        waitFor(() -> listView(list).getChildCount() > 0 && row(list, 0).findViewById(R.id.tv_line_item) != null);
        if (fixedValues) {
            row(list, 0).findViewById(R.id.tv_line_item).performClick();
            ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.listview);
            // Entry 3 is 定值整定, which asks for confirmation.
            menu.performItemClick(null, 3, 3);
            ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        } else {
            listView(list).performItemClick(null, 0, 0);
        }
        // Three device rows with seriallogo mark the device list as shown.
        waitFor(() -> listView(list).getChildCount() == 3 && row(list, 0).findViewById(R.id.seriallogo) != null);
        return list;
    }

    static Intent openRow(StationListActivity2 list, int position) {
        // A plain row click, not an item click, starts the fixed-value screen in that mode.
        row(list, position).performClick();
        return nextStarted();
    }

    /** From a device's latest load, the real-time call ("实时负荷召测") after the sensitive-operation prompt. */
    static DeviceMainActivity realTime(StationListActivity2 list, int position) {
        // An item click opens the device's latest load, where btn_remote appears.
        listView(list).performItemClick(null, position, position);
        waitFor(() -> list.findViewById(R.id.btn_remote) != null);
        list.findViewById(R.id.btn_remote).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        return launch(nextStarted());
    }

    static void doubleCheck(DeviceMainActivity rt, String guardianPassword) {
        // The operator is the admin; only the guardian password varies between calls.
        rt.findViewById(R.id.btn_remote_open).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_dialog_operator_phone)).setText("13800000001");
        ((EditText) d.findViewById(R.id.edit_dialog_operator_passwd)).setText("admin123");
        ((EditText) d.findViewById(R.id.edit_dialog_guardian_phone)).setText("13800000002");
        ((EditText) d.findViewById(R.id.edit_dialog_guardian_passwd)).setText(guardianPassword);
        d.findViewById(R.id.textView_confirm).performClick();
    }

    JSONObject lastLog() {
        int n = server.getOperationLogs().length();
        // With no logs, an empty object makes optString return "" rather than fail.
        return n == 0 ? new JSONObject() : server.getOperationLogs().optJSONObject(n - 1);
    }

    static String value(ListAdapter rows, String label) {
        for (int i = 0; i < rows.getCount(); i++) {
            // Each adapter item is a String[] of label and value; null means the label has not
            // arrived, which the waits rely on.
            String[] row = (String[]) rows.getItem(i);
            if (row[0].equals(label)) {
                return row[1];
            }
        }
        return null;
    }

    static ListView listView(Activity a) {
        return a.findViewById(R.id.device_list_new);
    }

    static View row(Activity a, int position) {
        ListView l = listView(a);
        // Subtracting the first visible position makes position an adapter index; a row scrolled
        // out gives null.
        return l.getChildAt(position - l.getFirstVisiblePosition());
    }

    /** Information objects as a device sends them: an IOA, then each value (float, low byte first) and its quality. */
    static byte[] objects(int ioa, float... values) {
        // Each object is 3 IOA bytes followed by 5 per value, so objects(0x4014, -5.5f) is 8
        // bytes: 0x14, 0x40, 0, the float low byte first, then a 0 quality byte.
        ByteBuffer b = ByteBuffer.allocate(3 + values.length * 5).order(ByteOrder.LITTLE_ENDIAN);
        // The third IOA byte is always 0, so only the low 16 bits of ioa are sent.
        b.put((byte) ioa).put((byte) (ioa >> 8)).put((byte) 0);
        for (float v : values) {
            b.putFloat(v).put((byte) 0);
        }
        return b.array();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
