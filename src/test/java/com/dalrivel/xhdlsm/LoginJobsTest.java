/*
 * Exercises the account jobs end to end through the real activities under Robolectric: the splash
 * screen with and without a stored user, the lookup of a typed phone's systems, password checks,
 * the MAC change confirmed by an SMS code, applying for rights from the my page, and logout. Each
 * test drives views by clicks and typed text, uses waitFor for background replies, and then checks
 * the next started intent, the latest toast or dialog, and the static fields of
 * OverallSituationData. Those statics outlive a test, so noUser clears the user fields before each
 * one. loginAs reaches a logged-in state quickly, and calling it again later reads back what the
 * server kept from the job just done.
 */
package com.dalrivel.xhdlsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivel.db.DBxhdlHelper;
import com.dalrivel.model.Line;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicData;
import com.dalrivel.xhdlsm.please.RegisterActivity;
import com.dalrivel.xhdlsm.please.RegisterUserCollectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Start, login, MAC change, registration for rights, logout: each job from its start, through the app's screens. */
public class LoginJobsTest extends AppTest {
    /**
     * System names as the login screen shows them; for a phone with both systems, WEINAN is the
     * entry just after XIAN in the picker.
     */
    static final String XIAN = "西安配网监测", WEINAN = "渭南配网监测";
    @Before
    public void noUser() {
        // The user fields are shared static state, so a phone, project or password left by an
        // earlier test would leak into this one.
        OverallSituationData.phoneNumber = OverallSituationData.ProjectDesc = OverallSituationData.UserPW = "";
    }

    /**
     * Assumes an explicit intent: getComponent is null for an implicit one, and the call would
     * then throw.
     */
    static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static SpalshActivity splash() {
        return Robolectric.buildActivity(SpalshActivity.class).setup().get();
    }

    /**
     * The id must exist in the latest dialog and name a TextView, or this throws.
     */
    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Opens the main screen's "my" page. */
    static void myPage(Activity main) {
        main.findViewById(R.id.ly_tab_menu_myself).performClick();
        // The logout entry appearing is taken as the sign that the my page's views exist.
        waitFor(() -> main.findViewById(R.id.my_dropout) != null);
    }

    /** Waits for the rows of the screen's list and taps one. */
    static void tapRow(Activity screen, int row) {
        ListView[] list = new ListView[1];
        // The one-element array lets the lambda hand out the list it found; the wait ends only
        // when the list exists and has more than row children, so row 0 needs at least one
        // laid-out child.
        waitFor(() -> (list[0] = screen.findViewById(R.id.device_list_new)) != null && list[0].getChildCount() > row);
        // The row's view is passed with row as both position and id.
        list[0].performItemClick(list[0].getChildAt(row), row, row);
    }

    static void tapBelowCentre(View wheel) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 200 pixels below the wheel's middle, e.g. y = 300
        // for a wheel 200 pixels high; the tests then check which entry the wheel shows.
        float below = wheel.getHeight() / 2f + 200;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, below, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, below, 0));
    }

    static void confirmDialog(String message) {
        // The message is asserted before the click, so a different dialog is never confirmed by
        // mistake.
        assertEquals(message, dialogText(R.id.tv_dialog_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
    }

    @Test
    public void launchWithoutUserShowsIntroPagesThenLogin() {
        SpalshActivity splash = splash();
        ViewPager pager = splash.findViewById(R.id.viewPager);
        ViewGroup dots = splash.findViewById(R.id.viewGroup);
        // The pager gets its adapter after setup, so the page count is read only once an adapter
        // is set.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        // Moving to the second page swaps the dot drawables: dot 1 becomes focused and dot 0
        // unfocused.
        pager.setCurrentItem(1);
        assertEquals(R.mipmap.page_indicator_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.page_indicator_unfocused, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(ELoginActivity.class.getName(), started(nextStarted()));
        assertTrue(splash.isFinishing());

        SpalshActivity again = splash();
        // The second splash is left through its cancel button instead of waiting.
        again.findViewById(R.id.tv_login_cancel).performClick();
        Intent login = shadowOf(again).getNextStartedActivity();
        assertEquals(ELoginActivity.class.getName(), started(login));
        // NEW_TASK together with CLEAR_TASK leaves nothing below the login screen in its task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(again.isFinishing());
    }

    @Test
    public void storedUserIsLoggedInBySplashUntilServerRefusesPassword() {
        splash();
        nextStarted();
        // The first splash and this login store the user; the name is then blanked so the next
        // check proves the splash's own login filled it again.
        assertEquals(MainEntranceActivity.class.getName(), started(loginAs("13800000002", "zhang123")));
        OverallSituationData.UserName = "";

        SpalshActivity splash = splash();
        assertEquals(MainEntranceActivity.class.getName(), started(nextStarted()));
        assertEquals("张工", OverallSituationData.UserName);
        assertTrue(splash.isFinishing());

        // cancelled while the login is on its way: its reply opens nothing over the login screen
        long sent = SpalshActivity.time1, answered = SpalshActivity.time2;
        SpalshActivity cancelled = splash();
        waitFor(() -> SpalshActivity.time1 != sent);
        cancelled.findViewById(R.id.tv_login_cancel).performClick();
        assertEquals(ELoginActivity.class.getName(), started(nextStarted()));
        waitFor(() -> SpalshActivity.time2 != answered);
        // The application's shadow returns null when nothing was started, so the late reply opened
        // no screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the password was changed on the server since: the stored one is refused
        new DBxhdlHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("update UserLoginMessage set UserPW=?", new Object[]{"zhang000"});
        splash();
        assertEquals(ELoginActivity.class.getName(), started(nextStarted()));
        assertEquals("认证失败.请核对用户名和密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedPhoneLooksUpItsSystems() {
        ELoginActivity login = Robolectric.buildActivity(ELoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.loginuserName);
        TextView system = login.findViewById(R.id.login_systemselect);
        View picker = login.findViewById(R.id.picker_rel);
        // Setting the text starts the lookup; a phone with one system gets it filled in directly
        // and the picker stays hidden.
        phone.setText("13800000002");
        waitFor(() -> system.getText().toString().equals(XIAN));
        assertEquals(View.GONE, picker.getVisibility());

        // A phone with two systems opens the picker; the tap below centre moves to the second
        // entry, and confirming keeps it.
        phone.setText("13800000001");
        waitFor(() -> picker.getVisibility() == View.VISIBLE);
        tapBelowCentre(login.findViewById(R.id.pickerscrlllview));
        assertEquals(WEINAN, system.getText().toString());
        login.findViewById(R.id.picker_yes).performClick();
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals(WEINAN, system.getText().toString());

        phone.setText("13800000003");
        waitFor(() -> picker.getVisibility() == View.VISIBLE);
        // Cancelling also hides the picker.
        login.findViewById(R.id.picker_no).performClick();
        assertEquals(View.GONE, picker.getVisibility());

        // A phone the server does not know gets the default name and a dialog about missing
        // rights.
        phone.setText("13900000099");
        waitFor(() -> system.getText().toString().equals("配网e+plus"));
        assertEquals("未能获取应用使用权限", dialogText(R.id.tv_dialog_msg));
    }

    @Test
    public void loginChecksPasswordSendsKeptLinesAndOpensMain() {
        // lines that the phone kept from an earlier subscription
        new DBxhdlHelper(RuntimeEnvironment.getApplication()).insertUserDevice("13800000003" + XIAN,
                Arrays.asList(new Line("1202", "东郊II线"), new Line("1203", "灞桥线")));

        ELoginActivity login = Robolectric.buildActivity(ELoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginuserName)).setText("13800000003");
        waitFor(() -> login.findViewById(R.id.picker_rel).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.picker_yes).performClick();
        ((EditText) login.findViewById(R.id.loginPwd)).setText("li000000");
        login.findViewById(R.id.login_button).performClick();
        // A wrong password is answered with a toast and the screen stays open, so the same
        // activity takes the second try.
        waitFor(() -> "认证失败,请核对密码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.loginPwd)).setText("li123456");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainEntranceActivity.class.getName(), started(nextStarted()));
        assertEquals("2", OverallSituationData.AORIDArray);

        // the server now keeps the phone's lines: the next login reads them back
        loginAs("13800000003", "li123456");
        // Only the line ids come back, in the order they were inserted.
        assertEquals(Arrays.asList("1202", "1203"), OverallSituationData.subscriptionDeviceList);
    }

    @Test
    public void loginMistakesShowTheirMessageAndSendNothing() {
        ELoginActivity login = Robolectric.buildActivity(ELoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginuserName)).setText("13800000002");
        waitFor(() -> ((TextView) login.findViewById(R.id.login_systemselect)).getText().length() > 0);
        View button = login.findViewById(R.id.login_button);
        // An empty password is stopped with a toast before anything else, and the button stays
        // enabled.
        button.performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());

        ((EditText) login.findViewById(R.id.loginuserName)).setText("1380000");
        ((EditText) login.findViewById(R.id.loginPwd)).setText("zhang123");
        button.performClick();
        assertEquals("请输入11位的手机号码", dialogText(R.id.tv_dialog_msg));
        assertTrue(button.isEnabled());
    }

    @Test
    public void eyeIconShowsAndHidesPassword() {
        ELoginActivity login = Robolectric.buildActivity(ELoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.loginPwd);
        ImageView eye = login.findViewById(R.id.pwimageView);
        // The eye toggles between masked and plain text and swaps its own drawable each time; two
        // clicks bring back the starting state.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.display, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.hidden, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void olderLoginScreenLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginuserName)).setText("13800000002");
        // This older screen shows the system in projectName rather than login_systemselect.
        TextView system = login.findViewById(R.id.projectName);
        waitFor(() -> system.getText().toString().equals(XIAN));
        ((EditText) login.findViewById(R.id.loginPwd)).setText("zhang123");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainEntranceActivity.class.getName(), started(nextStarted()));
        assertEquals("张工", OverallSituationData.UserName);
        // Every progress dialog shown during the login must be closed once the reply has been
        // handled.
        for (Dialog spinner : ShadowDialog.getShownDialogs()) {
            assertFalse(spinner.isShowing());
        }
    }

    @Test
    public void hiddenServerSwitchToastsAndKeepsThisMachine() {
        ELoginActivity login = Robolectric.buildActivity(ELoginActivity.class).setup().get();
        String here = System.getProperty("xhdlsm.server");
        // A long press on the title opens an input dialog; each word typed is echoed in a toast,
        // yet both server addresses stay on the one this run set in the xhdlsm.server property.
        for (String word : new String[]{"qa", "ssd"}) {
            assertTrue(login.findViewById(R.id.linear_tv_title).performLongClick());
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edit_dialog_group_device)).setText(word);
            dialog.findViewById(R.id.textView_confirm).performClick();
            assertEquals(word, ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isShowing());
            assertEquals(here, OverallSituationData.BaseSreverWhich);
            // The monitoring address is the base address with XHMonitoringServer appended.
            assertEquals(here + "XHMonitoringServer", OverallSituationData.MonitoringSrever);
        }
    }

    @Test
    public void macChangeFromLineFixedValueItem() {
        OverallSituationData.setSmsTimeStart(false);
        Activity main = launch(loginAs("13800000004", "zhao1234"));
        // From the device tab: the first project, its first station, then the line item's popup
        // menu, whose position 3 leads to the MAC change dialog.
        main.findViewById(R.id.ly_tab_menu_device).performClick();
        tapRow(main, 0);
        StationListActivity2 stations = launch(nextStarted());
        tapRow(stations, 0);
        waitFor(() -> stations.findViewById(R.id.tv_line_item) != null);
        stations.findViewById(R.id.tv_line_item).performClick();
        // The menu lives in a popup window, outside the activity's views, so it is found through
        // the application's latest popup.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        menu.performItemClick(null, 3, 3);
        confirmDialog("检测到您使用的设备与注册设备不同，是否更换?");
        // Built through a controller rather than launch so the test can destroy the screen itself
        // once done.
        ActivityController<MacSmsActivity> controller = Robolectric.buildActivity(MacSmsActivity.class, nextStarted()).setup();
        MacSmsActivity mac = controller.get();

        Button get = mac.findViewById(R.id.btn_get);
        get.performClick();
        // After a request the button is disabled and its text turns into a countdown.
        assertFalse(get.isEnabled());
        waitFor(() -> get.getText().toString().endsWith("秒后重新获取"));
        EditText code = mac.findViewById(R.id.icv);
        // SMS_TEST + 1 is a wrong code and is refused with a toast.
        code.setText(String.valueOf(PublicData.SMS_TEST + 1));
        mac.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请确认输入是否正确", ShadowToast.getTextOfLatestToast());

        code.setText(String.valueOf(PublicData.SMS_TEST));
        mac.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg) != null
                && dialogText(R.id.tv_dialog_msg).startsWith("注册Mac地址修改成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        // The success dialog's confirm sends the user back to login with the task cleared.
        Intent login = nextStarted();
        assertEquals(ELoginActivity.class.getName(), started(login));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(mac.isFinishing());
        controller.destroy();

        // the server keeps this phone's MAC: the next login finds no difference
        loginAs("13800000004", "zhao1234");
        assertFalse(OverallSituationData.macAddressDiff);
    }

    @Test
    public void registrationForRightsFromMyPage() {
        // Both are statics kept between tests; zeroing them makes the checks after the
        // registration depend on it alone.
        OverallSituationData.teleCtrl = OverallSituationData.FAThreshold = 0; // as in a fresh process
        Activity main = launch(loginAs("13800000001", "admin123"));
        myPage(main);
        main.findViewById(R.id.my_permission).performClick();
        // This user already holds both rights, so the my page first asks whether to change them.
        confirmDialog("您已经拥有定值整定以及遥控分合闸权限，是否对其进行修改");
        RegisterActivity register = launch(nextStarted());
        EditText manager = register.findViewById(R.id.edt_choice_sale);
        View picker = register.findViewById(R.id.picker_rel);
        // The click is repeated inside the wait, since the manager list may not have arrived at
        // the first click; once the picker opens the field shows the first manager.
        waitFor(() -> {
            manager.performClick();
            return picker.getVisibility() == View.VISIBLE;
        });
        assertEquals("王经理", manager.getText().toString());
        // The tap below centre picks the next manager, which confirming writes into the field.
        tapBelowCentre(register.findViewById(R.id.pickerscrlllview));
        register.findViewById(R.id.picker_yes).performClick();
        assertEquals("赵经理", manager.getText().toString());
        // Both options start at yes; one tap turns the remote option to no, while the set-value
        // option stays yes.
        TextView remote = register.findViewById(R.id.tv_romote_please);
        assertEquals("是", remote.getText().toString());
        remote.performClick();
        assertEquals("否", remote.getText().toString());
        assertEquals("是", ((TextView) register.findViewById(R.id.tv_setvalue_please)).getText().toString());
        register.findViewById(R.id.protocol_Validation_CheckBox).performClick();
        register.findViewById(R.id.register_Next_Button).performClick();
        // With the agreement ticked, Next asks two confirmations: that current rights are paused
        // during review, and which manager gave the safety training.
        confirmDialog("请注意，权限审核期间，您已拥有的权限暂不可用!");
        confirmDialog("您确认您的安规培训指导人是赵经理");

        // The collection screen is started for a result; its result code 1 is fed back to the
        // register screen, which then finishes.
        Intent collect = shadowOf(register).getNextStartedActivityForResult().intent;
        RegisterUserCollectionActivity collection = launch(collect);
        ((EditText) collection.findViewById(R.id.edt_real_name)).setText("赵建国");
        collection.findViewById(R.id.btn_submit).performClick();
        waitFor(collection::isFinishing);
        assertEquals(1, shadowOf(collection).getResultCode());
        shadowOf(register).receiveResult(collect, 1, null);
        assertTrue(register.isFinishing());
        // what the registration sent: the chosen manager and the options as shown
        assertEquals("13900000002", OverallSituationData.projectUserNamePhone);
        assertEquals(0, OverallSituationData.teleCtrl);
        assertEquals(1, OverallSituationData.FAThreshold);
        // the server holds the application for review
        loginAs("13800000001", "admin123");
        assertEquals(0, OverallSituationData.appRegistered);
    }

    @Test
    public void registrationNamesMissingChoiceAndCallsHotline() {
        // a phone not registered in TAS cannot ask for remote switching
        loginAs("13800000003", "li123456");
        RegisterActivity unregistered = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView refused = unregistered.findViewById(R.id.tv_romote_please);
        refused.performClick();
        confirmDialog("您好!您还未通过TAS系统进行远方分合闸注册,不能使用此配网APP进行远方分合闸.");
        assertEquals("否", refused.getText().toString());

        loginAs("13800000001", "admin123");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View next = register.findViewById(R.id.register_Next_Button);
        TextView remote = register.findViewById(R.id.tv_romote_please);
        TextView setValue = register.findViewById(R.id.tv_setvalue_please);
        // Two taps bring the remote option back to yes and a third sets it to no; with set-value
        // also at no, Next asks for an option, then for the agreement, then for a manager.
        remote.performClick();
        remote.performClick();
        assertEquals("是", remote.getText().toString());
        remote.performClick();
        setValue.performClick();
        next.performClick();
        confirmDialog("您好!请选择您要申请的操作选项。");
        setValue.performClick();
        next.performClick();
        confirmDialog("您好!为了保障您的合法权益,安全协议如不同意则无法进行注册。");
        register.findViewById(R.id.protocol_Validation_CheckBox).performClick();
        next.performClick();
        confirmDialog("您好!请选择签订安规培训协议的人员。");
        // None of the three refusals started a screen.
        assertEquals(null, shadowOf(register).getNextStartedActivity());

        // The phone icon asks for confirmation first, then starts an ACTION_CALL intent to the
        // hotline number.
        register.findViewById(R.id.img_phone).performClick();
        confirmDialog("您确认要拨打技术服务热线！");
        Intent call = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
    }

    @Test
    public void logoutMarksUserLoggedOutAndNextLaunchAsksForLogin() {
        // As in the stored-user test, a splash runs first and its intent is dropped before the
        // login.
        splash();
        nextStarted();
        Activity main = launch(loginAs("13800000002", "zhang123"));
        myPage(main);
        // Logout finishes the main screen and opens the login screen.
        main.findViewById(R.id.my_dropout).performClick();
        assertTrue(main.isFinishing());
        assertEquals(ELoginActivity.class.getName(), started(nextStarted()));
        List<String> row = new DBxhdlHelper(RuntimeEnvironment.getApplication()).queryUserDescMessage();
        // Field 10 of the stored user row is read as the logged-in flag; "0" sends the next splash
        // to login.
        assertEquals("0", row.get(10));

        splash();
        assertEquals(ELoginActivity.class.getName(), started(nextStarted()));
    }
}
