/*
 * Checks that the network thread, started through NetWorkFunctionUtils, posts a JSON body to the
 * monitoring server's path and hands back either the reply or a failure through a Handler. A
 * loopback HTTP server records the method, path and body of a login request. The test then stops
 * that server and expects the failure code from the next request. AppTest.waitFor runs the main
 * looper until the handler has stored a message.
 */
package com.dalrivel.util;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrivel.xhdlsm.AppTest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** DLNetWorkDataGetThread, as NetWorkFunctionUtils starts it, against a small server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NetworkThreadTest {
    private final Message[] got = new Message[1];
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied because the looper recycles the original once handleMessage
            // returns.
            got[0] = Message.obtain(msg);
        }
    };

    @Test
    public void postsBodyAndHandsReplyOrFailure() throws Exception {
        String[] arrived = new String[2];
        String reply = "{\"resultCode\":0,\"data\":{\"result\":false}}";
        // Port 0 picks a free port, and the server URL below is built from the port actually
        // bound.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before replying, so arrived is filled by the time the handler
            // sees the reply.
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            arrived[0] = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            arrived[1] = body.toString("UTF-8");
            byte[] out = reply.getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        });
        http.start();
        OverallSituationData.MonitoringSrever = "http://127.0.0.1:" + http.getAddress().getPort() + "/XHMonitoringServer";
        OverallSituationData.phoneNumber = "13800000001";

        NetWorkFunctionUtils.getUserLogintDataReq(handler, "西安配网监测", "admin123", "mac-1");
        AppTest.waitFor(() -> got[0] != null);
        assertEquals("POST /XHMonitoringServer/account/api/login", arrived[0]);
        JSONObject body = new JSONObject(arrived[1]);
        assertEquals(2, body.getInt("iVersion"));
        assertEquals("13800000001", body.getString("phoneNumber"));
        assertEquals("西安配网监测", body.getString("systemName"));
        // The password field is compared with a fixed expected value, not with the typed text.
        assertEquals("01aaacfa5159477ac1c6c3a1a7b2de18", body.getString("userPassword"));
        assertEquals("mac-1", body.getString("macAddress"));
        // A good reply arrives under what 2, with the raw reply text as obj.
        assertEquals(2, got[0].what);
        assertEquals(reply, got[0].obj);

        // nothing answers any more
        http.stop(0);
        got[0] = null;
        NetWorkFunctionUtils.getMacSmsRequest(handler, 801);
        AppTest.waitFor(() -> got[0] != null);
        // With nothing listening the request fails, and the handler gets 1000 instead of the 801
        // the caller passed.
        assertEquals(1000, got[0].what);
    }
}
