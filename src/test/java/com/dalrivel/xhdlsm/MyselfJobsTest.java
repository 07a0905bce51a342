/*
 * Drives the "my" page of the main screen under Robolectric: each test signs in, launches
 * MainEntranceActivity, opens the page with myPage, then clicks its views and checks text,
 * dialogs, toasts, started intents and stored subscriptions. Screens started from the page are
 * taken with nextStarted and built with launch. Their results are fed back with receiveResult so
 * the page reacts as it would on a device. dialogText, treeRow and treeRows read the latest
 * dialog's message and the subscription tree's rows, building each row afresh from its adapter.
 * OverallSituationData is static shared state, so one test sets appRegistered directly to reach
 * the other permission branches.
 */
package com.dalrivel.xhdlsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrivel.db.DBxhdlHelper;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.xhdlsm.myself.AboutusActivity;
import com.dalrivel.xhdlsm.myself.ClipPictureActivity;
import com.dalrivel.xhdlsm.myself.MyselfContactActivity;
import com.dalrivel.xhdlsm.myself.MyselfSubscriptionActivity;
import com.dalrivel.xhdlsm.myself.UserFeedbackActivity;
import com.dalrivel.xhdlsm.please.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs of the "my" page: sign-in, picture, about, contacts, subscriptions, feedback, permission row. */
public class MyselfJobsTest extends AppTest {
    /**
     * Sign-in pairs passed to loginAs; the admin account is the one the permission test expects to
     * be registered with both rights.
     */
    static final String ADMIN = "13800000001", ADMIN_PASSWORD = "admin123";
    static final String LI = "13800000003", LI_PASSWORD = "li123456"; // no sign-ins, no subscriptions in the data

    @Test
    public void myPageShowsTheUserAndSignsInOncePerDay() {
        // The returned intent is kept and reused to relaunch the main screen, so the second launch
        // sees the state left by the first sign-in.
        Intent toMain = loginAs(LI, LI_PASSWORD);
        MainEntranceActivity main = launch(toMain);
        View my = myPage(main);
        assertEquals("李工", ((TextView) my.findViewById(R.id.myselfUserName)).getText().toString());
        assertEquals("个人账号:" + LI, ((TextView) my.findViewById(R.id.myselfUserPhone)).getText().toString());
        // The permission row is hidden for this account, unlike for the admin account in
        // permissionRowFollowsTheRegistrationState.
        assertEquals(View.GONE, my.findViewById(R.id.my_permission).getVisibility());
        Button signIn = my.findViewById(R.id.my_Signin_button);
        signIn.performClick();
        // The button text changes only after the sign-in reply arrives, so the wait comes before
        // the dialog is read; both counts are 1 because this account starts with no sign-ins.
        waitFor(() -> "已签到".equals(signIn.getText().toString()));
        assertEquals("今日签到成功,累计签到:1；本月签到:1", dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        // A fresh main screen must learn that today's sign-in is done, so the wait is on the
        // button text before any click.
        Button again = myPage(launch(toMain)).findViewById(R.id.my_Signin_button);
        waitFor(() -> "已签到".equals(again.getText().toString()));
        again.performClick();
        // The fixed pause gives a second sign-in the chance to act; the latest dialog is still the
        // dismissed one, so no new dialog was opened.
        settle(300);
        assertEquals("已签到", again.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPickedPictureIsCroppedAndShown() throws IOException {
        // The page is run with external storage reported as mounted; the denied-permission case is
        // checked separately at the end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The source picture is 40 by 20, and the asserts below expect a 20 by 20 result, the
            // square that fits its shorter side.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent toMain = loginAs(ADMIN, ADMIN_PASSWORD);
        MainEntranceActivity main = launch(toMain);
        View my = myPage(main);
        my.findViewById(R.id.my_headImageImageView).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity(); // the gallery: an intent without a component
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Handing the file Uri back as the gallery's result is what makes the page start
        // ClipPictureActivity next.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent clip = nextStarted();
        assertEquals(ClipPictureActivity.class.getName(), clip.getComponent().getClassName());
        ClipPictureActivity clipper = launch(clip);
        clipper.findViewById(R.id.btn_confirm).performClick();
        // The crop screen's own result code and intent are passed back unchanged, so the page's
        // handling of that result is what sets the head picture.
        shadowOf(main).receiveResult(clip, shadowOf(clipper).getResultCode(), shadowOf(clipper).getResultIntent());
        Bitmap shown = ((BitmapDrawable) ((ImageView) my.findViewById(R.id.my_headImageImageView)).getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(20, shown.getHeight());

        // the app ended while the crop screen was open: the page made again takes the crop
        ActivityController<MainEntranceActivity> first = Robolectric.buildActivity(MainEntranceActivity.class, toMain).setup();
        myPage(first.get()).findViewById(R.id.my_headImageImageView).performClick();
        shadowOf(first.get()).receiveResult(shadowOf(first.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The crop request code is kept because the recreated page has to accept it in its result
        // handler.
        int crop = shadowOf(first.get()).getNextStartedActivityForResult().requestCode;
        Bundle saved = new Bundle();
        // The first instance's saved state is what the new instance is created from; the result
        // below carries null data, so the 20 pixel width can only come from state kept across the
        // recreation.
        first.saveInstanceState(saved);
        MainEntranceActivity again = Robolectric.buildActivity(MainEntranceActivity.class, toMain).create(saved).start().get();
        shadowOf(again).callOnActivityResult(crop, Activity.RESULT_OK, null);
        assertEquals(20, ((BitmapDrawable) ((ImageView) again.findViewById(R.id.my_headImageImageView)).getDrawable()).getBitmap().getWidth());

        // storage refused: a picked picture still goes on to the crop screen
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission denied just above stays denied for the rest of this test, which is why
        // this section runs last.
        MainEntranceActivity refused = launch(toMain);
        myPage(refused).findViewById(R.id.my_headImageImageView).performClick();
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        assertEquals(ClipPictureActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aboutAndContactsShowTheirContent() {
        MainEntranceActivity main = launch(loginAs(ADMIN, ADMIN_PASSWORD));
        View my = myPage(main);
        my.findViewById(R.id.my_aboutus).performClick();
        Intent about = nextStarted();
        assertEquals(AboutusActivity.class.getName(), about.getComponent().getClassName());
        TextView version = launch(about).findViewById(R.id.tv_version);
        // Only the name and the " V" prefix are checked, so the version number itself may change.
        assertTrue(version.getText().toString().startsWith(main.getString(R.string.app_name) + " V"));

        my.findViewById(R.id.my_contact).performClick();
        Intent contacts = nextStarted();
        assertEquals(MyselfContactActivity.class.getName(), contacts.getComponent().getClassName());
        ListView list = launch(contacts).findViewById(R.id.contact_list);
        // Contacts arrive asynchronously, so the count is awaited before rows are read; each item
        // is a plain string of name and number separated by four spaces.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("王经理    13900000001", list.getAdapter().getItem(0));
        assertEquals("孙经理    13900000003", list.getAdapter().getItem(2));
    }

    @Test
    public void subscriptionCenterSubscribesCheckedLinesAndShowsThemChecked() throws IOException {
        // This account starts with no subscriptions, which is why the centre opens with the prompt
        // to subscribe.
        MainEntranceActivity main = launch(loginAs(LI, LI_PASSWORD));
        View my = myPage(main);
        my.findViewById(R.id.my_LineSubscribe).performClick();
        Intent toCenter = nextStarted();
        MyselfSubscriptionActivity center = launch(toCenter);
        ListView tree = center.findViewById(R.id.code_list);
        waitFor(() -> tree.getAdapter() != null);
        assertEquals("请订阅你所关心的线路,便于获取相关信息", dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        // Before any expansion the tree shows only the root row and the one station.
        assertEquals(Arrays.asList("所有设备", "110kV南郊变电站"), treeRows(tree));

        Button subscribe = center.findViewById(R.id.subscribeButton);
        subscribe.performClick();
        // With nothing checked the subscribe button only toasts and keeps the screen open.
        assertEquals("请选择线路", ShadowToast.getTextOfLatestToast());

        treeRow(tree, 1).findViewById(R.id.cb_tree_node).performClick(); // the station, and with it its line
        // Clicking the station row expands it and adds its line as row 2, already checked because
        // the station's checkbox was ticked first.
        tree.performItemClick(treeRow(tree, 1), 1, 1);
        assertEquals(Arrays.asList("所有设备", "110kV南郊变电站", "南郊线"), treeRows(tree));
        assertTrue(((CheckBox) treeRow(tree, 2).findViewById(R.id.cb_tree_node)).isChecked());
        subscribe.performClick();
        assertEquals("您已订阅1条线路", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        // Confirming finishes the centre, but the success toast and stored list come after the
        // request completes, hence the wait.
        waitFor(center::isFinishing);
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        // Stored device numbers are keyed by the account plus OverallSituationData.ProjectDesc;
        // the single entry stands for the one checked line.
        assertEquals(Arrays.asList("1204"), new DBxhdlHelper(center).queryDeviceNumber(LI + OverallSituationData.ProjectDesc));

        MyselfSubscriptionActivity again = launch(toCenter);
        ListView treeAgain = again.findViewById(R.id.code_list);
        waitFor(() -> treeAgain.getAdapter() != null);
        // Reopening must restore the checks: once the station is expanded, root, station and line
        // rows are all checked.
        treeAgain.performItemClick(treeRow(treeAgain, 1), 1, 1);
        for (int i = 0; i < 3; i++) {
            assertTrue(((CheckBox) treeRow(treeAgain, i).findViewById(R.id.cb_tree_node)).isChecked());
        }

        // every line unchecked: the subscription is cleared
        treeRow(treeAgain, 1).findViewById(R.id.cb_tree_node).performClick();
        // The toast count is taken before the click because the clearing toast arrives only after
        // the screen has already finished.
        int toasts = ShadowToast.shownToastCount();
        again.findViewById(R.id.subscribeButton).performClick();
        assertEquals("不订阅线路,查看所有线路信息", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        assertTrue(again.isFinishing());
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The old entry is removed, leaving an empty list for this account.
        assertEquals(Arrays.asList(), new DBxhdlHelper(again).queryDeviceNumber(LI + OverallSituationData.ProjectDesc));

        // left before the replies came: they build nothing and open no prompt
        try (ServerSocket held = holdRequests()) {
            // While the held socket is open the requests get no reply until relayToServer, so this
            // screen is left while its requests are pending.
            MyselfSubscriptionActivity left = launch(toCenter);
            // Cancelling the subscribe prompt, pressing back and confirming the exit dialog leave
            // the screen before any reply arrives.
            ShadowDialog.getLatestDialog().cancel();
            left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
            relayToServer(held);
            // The shared list being emptied shows the reply was processed even though the screen
            // had gone.
            waitFor(OverallSituationData.subscriptionDeviceList::isEmpty); // the server's reply: no lines now
            // No adapter was built for the finished screen, and the latest dialog is not showing,
            // so no prompt opened.
            assertEquals(null, ((ListView) left.findViewById(R.id.code_list)).getAdapter());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void feedbackAnswersAreSentAndTheMainScreenToastsTheResult() {
        MainEntranceActivity main = launch(loginAs(ADMIN, ADMIN_PASSWORD));
        myPage(main).findViewById(R.id.my_feedback).performClick();
        Intent toForm = nextStarted();
        assertEquals(UserFeedbackActivity.class.getName(), toForm.getComponent().getClassName());
        UserFeedbackActivity form = launch(toForm);
        ListView questions = form.findViewById(R.id.lv_userfeedback_subject);
        for (int row : new int[]{1, 2, 4, 8}) { // 一般, then 不太满意 for the same question; 一般般; 实用功能
            // Each click uses a view made fresh from the adapter for that position.
            questions.performItemClick(questions.getAdapter().getView(row, null, questions), row, row);
        }
        List<Integer> chosen = new ArrayList<Integer>();
        // Rows are rebuilt from the adapter to read its stored choice; row 2 replaced row 1, so
        // one choice per question is kept, giving rows 2, 4 and 8.
        for (int row = 0; row < questions.getAdapter().getCount(); row++) {
            View v = questions.getAdapter().getView(row, null, questions);
            if (((RadioButton) v.findViewById(R.id.rb_subject_item)).isChecked()) {
                chosen.add(row);
            }
        }
        assertEquals(Arrays.asList(2, 4, 8), chosen);
        ((EditText) form.findViewById(R.id.UserfeedbackEditText)).setText("地图加载慢");
        form.findViewById(R.id.UserfeedbackSubmitbutton).performClick();
        // The form finishes at once; the result toast is shown later by the main screen, hence the
        // wait.
        assertTrue(form.isFinishing());
        waitFor(() -> "您好,您的用户体验反馈成功 感谢您提出的宝贵意见".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void permissionRowFollowsTheRegistrationState() {
        MainEntranceActivity main = launch(loginAs(ADMIN, ADMIN_PASSWORD)); // registered (1), with both rights
        View row = myPage(main).findViewById(R.id.my_permission);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        assertEquals("您已经拥有定值整定以及遥控分合闸权限，是否对其进行修改", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());

        // appRegistered is static shared state read on each click of the same row, so setting it
        // to 0 and then 2 reaches the pending and refused branches without a new sign-in.
        OverallSituationData.appRegistered = 0;
        row.performClick();
        assertEquals("您的申请操作还未审核，详情请联系客户经理，谢谢", ShadowToast.getTextOfLatestToast());
        OverallSituationData.appRegistered = 2;
        row.performClick();
        assertEquals("您的申请操作已被拒绝，详情请联系客户经理，谢谢", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the "my" tab and returns the page that it shows. */
    static View myPage(MainEntranceActivity main) {
        // The fragment is looked up through MainJobsTest.page and must be both present and visible
        // before its view is returned.
        main.findViewById(R.id.ly_tab_menu_myself).performClick();
        waitFor(() -> MainJobsTest.page(main, "MySelfFragment") != null && MainJobsTest.page(main, "MySelfFragment").isVisible());
        return MainJobsTest.page(main, "MySelfFragment").getView();
    }

    /**
     * Fails unless the latest dialog is still showing, so reading a dismissed dialog is caught;
     * the message comes from its tv_dialog_msg view.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.tv_dialog_msg)).getText().toString();
    }

    /**
     * Builds a new view for the position with no view to reuse, so checkbox and text reflect the
     * adapter's current state.
     */
    static View treeRow(ListView tree, int position) {
        return tree.getAdapter().getView(position, null, tree);
    }

    /**
     * Collects the text of every row the adapter holds, in order; collapsed children are not
     * counted, so the list grows after expanding.
     */
    static List<String> treeRows(ListView tree) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            texts.add(((TextView) treeRow(tree, i).findViewById(R.id.tv_tree_text)).getText().toString());
        }
        return texts;
    }
}
