/*
 * Drives the app from its launcher to the main screen in one Robolectric run and prints the view
 * tree of each screen it passes, so the flow can be watched rather than asserted. startToMain
 * builds the splash activity, launches the login screen it starts, logs in with the fixed phone
 * and password, then launches the main screen and waits until its line-count pie shows a figure
 * from the server. The two print overloads walk each screen's decor view depth first, one line per
 * visible view, and indent each child two spaces deeper than its parent.
 */
package com.dalrivel.xhdlsm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: runs the launcher under Robolectric against the stand-ins and prints each screen that it
 * reaches. Not a test; run it with  mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class LaunchApp extends AppTest {
    /**
     * Must match a user known to the server, or the wait on the home page below never ends.
     */
    static final String PHONE = "13800000001";
    static final String PASSWORD = "admin123";

    @Test
    public void start() {
        System.out.println("=== stand-in server on " + System.getProperty("xhdlsm.server")
                + ", stand-in device on 127.0.0.1:" + device.getPort());
        startToMain(true);
    }

    /**
     * The launcher with no stored user, the login screen that it opens, the first user of the data set
     * typed in and the login button pressed, then the main screen with its home tab filled.
     */
    static Activity startToMain(boolean show) {
        Activity splash = Robolectric.buildActivity(SpalshActivity.class).setup().get();
        // Gives the splash a short pause before the intent it started is taken.
        settle(100);
        print(splash, show);
        ELoginActivity login = launch(nextStarted());
        print(login, show);
        Intent afterLogin = loginOn(login, PHONE, PASSWORD);
        // Printed a second time so the screen after the button press can be compared with its
        // first print.
        print(login, show);
        Activity main = launch(afterLogin);
        // the page first shows the figures kept on the phone (none on a first start), then the server's
        waitFor(() -> {
            PieChart lines = main.findViewById(R.id.home_page_pie_lineCount);
            // A missing chart, an empty centre text or one starting with 0 counts as not loaded
            // yet, so a figure like "0条" keeps waiting while "4条" ends the wait.
            return lines != null && lines.getCenterText().length() > 0 && !lines.getCenterText().toString().startsWith("0");
        });
        print(main, show);
        return main;
    }

    /** Prints a screen's views with their ids and texts. */
    static void print(Activity activity, boolean show) {
        if (!show) {
            return;
        }
        System.out.println("=== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        // Runs the tasks queued on the main looper, so work posted while the tree was printed is
        // done before the next step.
        shadowOf(activity.getMainLooper()).idle();
    }

    static void print(View view, String indent) {
        // A view that is invisible or gone is skipped with its whole subtree, so hidden pages
        // print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws for an id with no resource entry, such as one set at
            // runtime; the raw number is printed then.
            try {
                line.append('#').append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append('#').append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // PieChart is not a TextView, so its centre text, which holds the home page figures, is
        // added here.
        if (view instanceof PieChart) {
            line.append(" \"").append(((PieChart) view).getCenterText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
