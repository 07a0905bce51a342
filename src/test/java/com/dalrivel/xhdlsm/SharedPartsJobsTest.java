/*
 * Checks two jobs that run through shared storage, dialogs and helpers. The first leaves a version
 * 8 database with only an appMessage table before launching, so the app opens an older database.
 * It then compares the saved festival picture's length with the length the server reports. The
 * second sets a value on the simulated device, opens the real-time screen through
 * DeviceTcpJobsTest helpers and submits the double check with an empty field.
 */
package com.dalrivel.xhdlsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.dalrivel.util.OverallSituationData;
import com.dalrivel.xhdlsm.permission.DeviceMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/** Jobs that run through the shared storage, dialogs and helpers: the festival picture and the remote double check. */
public class SharedPartsJobsTest extends AppTest {
    /**
     * Admin sign-in pair passed to loginAs.
     */
    static final String ADMIN = "13800000001", ADMIN_PASSWORD = "admin123";

    /** The festival picture is kept whole on the storage card, and a phone updated from database version 8 gets it too. */
    @Test
    public void festivalPictureIsSavedWholeAlsoAfterAnUpdate() throws IOException {
        // The database file is made before the app starts, so the app finds an existing file at
        // version 8 rather than creating a new one.
        File db = RuntimeEnvironment.getApplication().getDatabasePath("XHDLDATA.db");
        db.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(db, null);
        old.execSQL("CREATE TABLE appMessage(id INTEGER PRIMARY KEY, appDeviceID VARCHAR(100) NOT NULL)");
        old.setVersion(8);
        old.close();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch(loginAs(ADMIN, ADMIN_PASSWORD));
        // The picture file is read only after exactly one festival dialog has appeared.
        waitFor(() -> MainJobsTest.festivalDialogs().size() == 1);
        // Comparing with the server's Content-Length shows the file was written whole, not cut
        // short.
        long served = new URL(OverallSituationData.BaseSreverWhich + "festival/festival.png").openConnection().getContentLength();
        assertEquals(served, new File(Environment.getExternalStorageDirectory(), "myphoto0.jpg").length());
    }

    /** Remote open's double check with a field left empty says so and stays open. */
    @Test
    public void remoteDoubleCheckWithAnEmptyFieldStaysOpen() {
        // The double check is run only after the status text shows the closed state, which
        // confirms that the value set here has reached the screen.
        device.setValue(DeviceTcpJobsTest.FV104, 0x6001, 2f);
        DeviceMainActivity rt = DeviceTcpJobsTest.realTime(DeviceTcpJobsTest.deviceList(false), 1);
        waitFor(() -> "开关状态：合闸状态".equals(text(rt, R.id.tv_realtime_switch)));
        // An empty string leaves the password field empty, so the alert names the missing guardian
        // password.
        DeviceTcpJobsTest.doubleCheck(rt, "");
        assertEquals("监护人密码不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // All shown dialogs are searched because the alert is now the latest one; the double-check
        // dialog, found by its guardian password field, must still be showing.
        boolean open = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            open |= d.findViewById(R.id.edit_dialog_guardian_passwd) != null && d.isShowing();
        }
        assertTrue(open);
    }
}
