/*
 * Sets up a loopback server and device for the app's Robolectric tests, points the app's server
 * addresses at them, and offers helpers to drive screens and wait for network results. The device
 * starts once and is shared. Each test gets a new server that knows the device's port, and that
 * server is stopped after the test. waitFor and settle advance the main looper while real threads
 * do the network work, and loginOn, nextStarted and launch build on them to walk from login to
 * later screens. holdRequests and relayToServer let a test keep requests pending and release them
 * later.
 */
package com.dalrivel.xhdlsm;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.MapsInitializer;
import com.dalrivel.stubs.device.DeviceStub;
import com.dalrivel.stubs.server.MonitoringServer;
import com.dalrivel.util.OverallSituationData;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Base of the app's tests: the stand-in server and device on loopback, and the app pointed at them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static MonitoringServer server;
    protected static DeviceStub device;

    @BeforeClass
    public static void startDevice() throws IOException {
        // The static device outlives a single test class, so it is started only the first time.
        if (device == null) {
            device = new DeviceStub().start(0);
        }
    }

    /** A server of its own for each test, fresh from the data set, as the jobs change what it keeps. */
    @Before
    public void pointAppAtStandIns() throws IOException {
        // Port 0 gives a free port. setDevicePort comes before start so the server knows where the
        // device is.
        server = new MonitoringServer(0);
        server.setDevicePort(device.getPort());
        server.start();
        System.setProperty("xhdlsm.server", "http://127.0.0.1:" + server.getPort() + "/");
        MapsInitializer.setNetworkEnable(false);
        // These permissions are granted up front so that no screen stops on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE);
        // a phone has its own id, which the app sends as its MAC
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The app reads these fields, not the system property. SVG requests go to the server root,
        // and monitoring requests go under XHMonitoringServer.
        OverallSituationData.BaseSreverWhich = System.getProperty("xhdlsm.server");
        OverallSituationData.SVGSrever = OverallSituationData.BaseSreverWhich;
        OverallSituationData.MonitoringSrever = OverallSituationData.BaseSreverWhich + "XHMonitoringServer";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is 30 seconds of real time. Each round lets 10ms pass on the looper's
        // clock, checks the condition, then sleeps 10ms so network threads can post.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached in time");
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the network threads and the looper run for a while, for checks that nothing happens. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without failing.
                return;
            }
        }
    }

    /** Waits until the app starts one of its own activities, and returns its intent. */
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents without a component,
        // such as ones for other apps, are dropped on the way.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return next[0];
    }

    /**
     * Logs in through the login screen as a person does (phone, system, password, the login
     * button) and returns the intent of the screen that the login opens.
     */
    public static Intent loginAs(String phone, String password) {
        return loginOn(Robolectric.buildActivity(ELoginActivity.class).setup().get(), phone, password);
    }

    public static Intent loginOn(ELoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.loginuserName)).setText(phone);
        TextView system = login.findViewById(R.id.login_systemselect);
        // The system name comes from the server. Either the picker opens or the field is filled
        // directly, and the picker's confirm button takes its current choice.
        waitFor(() -> login.findViewById(R.id.picker_rel).getVisibility() == View.VISIBLE
                || system.getText().length() > 0);
        if (login.findViewById(R.id.picker_rel).getVisibility() == View.VISIBLE) {
            login.findViewById(R.id.picker_yes).performClick();
        }
        ((EditText) login.findViewById(R.id.loginPwd)).setText(password);
        // The empty loop drains the intents already recorded, so nextStarted returns only what the
        // login button starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before the login are not what it opens
        }
        login.findViewById(R.id.login_button).performClick();
        return nextStarted();
    }

    /**
     * A drag down from the top of a pull-to-refresh view, then the finger lifted; then the end of the
     * spinner's animation, whose callback Robolectric (which does not draw) never makes.
     */
    public static void pull(SwipeRefreshLayout swipe) {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // Each move goes 100dp further down, 400dp in all from near the top edge, and the assert
        // below checks that the refresh began.
        float step = 100 * swipe.getResources().getDisplayMetrics().density;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        for (int i = 1; i <= 4; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 1 + i * step, 0));
        }
        // The finger lifts 10ms after the last move, at the same point.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1 + 4 * step, 0));
        assertTrue(swipe.isRefreshing());
        try {
            // onAnimationEnd is protected on View, hence the reflective call on each ImageView
            // child.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < swipe.getChildCount(); i++) {
                if (swipe.getChildAt(i) instanceof ImageView) {
                    end.invoke(swipe.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of a view that a screen, row or popup holds. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        // The decor view covers the whole window, so views outside the content layout are found
        // too.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must name a component. setup takes the activity through create, start and
            // resume, as a real launch does.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(c, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Points the app at a socket that holds its requests unanswered until relayToServer passes them on. */
    public static ServerSocket holdRequests() throws IOException {
        // A backlog of 50 lets connections queue without being accepted, so the app's requests
        // wait until something accepts them. Only MonitoringSrever is redirected.
        ServerSocket held = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        OverallSituationData.MonitoringSrever = "http://127.0.0.1:" + held.getLocalPort() + "/XHMonitoringServer";
        return held;
    }

    /** From now on passes each request held at the socket on to the stand-in server, and its reply back. */
    public static void relayToServer(ServerSocket held) {
        daemon(() -> {
            while (true) {
                // Each accepted connection gets its own new socket to the server current at that
                // moment, plus two copying threads, one per direction.
                Socket app = held.accept();
                Socket real = new Socket("127.0.0.1", server.getPort());
                daemon(() -> copy(app.getInputStream(), real.getOutputStream()));
                daemon(() -> copy(real.getInputStream(), app.getOutputStream()));
            }
        });
    }

    private interface IoTask {
        void run() throws IOException;
    }

    private static void daemon(IoTask task) {
        Thread t = new Thread(() -> {
            try {
                task.run();
            } catch (IOException closed) {
                // the test is over
            }
        });
        // Daemon threads do not keep the JVM alive once the tests end. An IOException from a
        // closed socket ends the task quietly.
        t.setDaemon(true);
        t.start();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            // Each chunk is flushed at once so replies pass through without waiting for more data.
            // The copy ends when the input reaches end of stream.
            out.flush();
        }
    }
}
