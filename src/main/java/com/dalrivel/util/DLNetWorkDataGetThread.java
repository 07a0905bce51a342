/*
 * Runs one HTTP exchange on whatever thread calls run and reports back through the handler. The
 * caller therefore starts it on a worker thread and reads the result in handleMessage. The
 * constructors fix the path, body, message code and either a timeout or the method. run builds the
 * URL, writes the JSON body, checks the status, reads the whole reply and sends exactly one
 * message.
 */
package com.dalrivel.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to OverallSituationData.MonitoringSrever + path and hands the reply text to
 * the handler: what = the caller's code, obj = the reply String. A failure, a timeout or a
 * non-2xx status is sent as what 1000 with the error text in obj.
 */
public class DLNetWorkDataGetThread implements Runnable {
	private static final String TAG = "DLNetWorkDataGetThread";
	/**
	 * A caller whose own what is 1000 cannot tell its reply apart from a failure.
	 */
	private static final int FAIL_WHAT = 1000;

	private Handler handler;
	private String path;
	private JSONObject body;
	private int what;
	/**
	 * The timeout is in milliseconds and applies both to connecting and to each read.
	 */
	private int timeout = 30000;
	// "POST" for a JSON body, "GET" for form "1", "PUT" for form "2" (REST path)
	private String method = "POST";

	public DLNetWorkDataGetThread(Handler handler, String path, JSONObject body, int what) {
		this.handler = handler;
		this.path = path;
		this.body = body;
		this.what = what;
	}

	public DLNetWorkDataGetThread(Handler handler, String path, JSONObject body, int what, int timeout) {
		this(handler, path, body, what);
		this.timeout = timeout;
	}

	public DLNetWorkDataGetThread(Handler handler, String path, JSONObject body, int what, String type) {
		this(handler, path, body, what);
		// Any type other than "1" or "2", including null, keeps POST.
		if ("1".equals(type)) {
			method = "GET";
		} else if ("2".equals(type)) {
			method = "PUT";
		}
	}

	@Override
	public void run() {
		String urlStr = OverallSituationData.MonitoringSrever + path;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			// A GET never writes a body even when one was given, and a null body writes nothing.
			if (!"GET".equals(method) && body != null) {
				byte[] data = body.toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				// Fixed-length mode streams the known byte count instead of buffering the whole
				// body first.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.flush();
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status outside 200-299, such as 404, sends what 1000 with "HTTP 404 " and the
			// URL, and the reply body is not read.
			if (code < 200 || code >= 300) {
				send(FAIL_WHAT, "HTTP " + code + " " + urlStr);
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			// The whole reply is collected before decoding, so a UTF-8 character split across two
			// reads still decodes correctly.
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			send(what, new String(buf.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, method + " " + urlStr + " failed: " + e.toString());
			send(FAIL_WHAT, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void send(int code, String text) {
		// Without a handler the result is dropped silently.
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.what = code;
		msg.obj = text;
		handler.sendMessage(msg);
	}
}
