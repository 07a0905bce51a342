package com.dalrivel.tcp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalrivel.util.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * TCP link to the master station for "XH" frames (see Instruct). Only frames addressed to deviceCode are posted.
 * Handler codes: 0x1003 and 0x4002 when connecting fails; 0x4003 and 0x1002 when the receive loop starts;
 * 0x1020 with one whole frame in the data bundle under "IOBYTE"; 0x1004 then 0x4003 when the link ends.
 */
public class XHAgreementTCPWorkClass {
    private static final String TAG = "XHAgreementTCP";
    private static final int CONNECT_TIMEOUT = 5000;

    private String deviceCode;
    private Handler handler;
    private Socket socket;
    private OutputStream outputStream;
    public boolean isConnect = false;

    public XHAgreementTCPWorkClass(String deviceCode, Handler handler) {
        this.deviceCode = deviceCode;
        this.handler = handler;
    }

    /** Connects before it returns; on failure posts 0x1003 and 0x4002 and throws. */
    public void connects(String ip, int port) throws IOException {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            outputStream = s.getOutputStream();
            socket = s;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "connects " + ip + ":" + port + " " + e.toString());
            handler.sendEmptyMessage(0x1003);
            handler.sendEmptyMessage(0x4002);
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public XHTCPSocketConnectRunnable getInnerClass() {
        return new XHTCPSocketConnectRunnable(socket);
    }

    public void write(byte[] frame, String logText) throws IOException {
        Log.d(TAG, "write " + logText + ": " + ByteUtils.getKongGeBf(frame));
        if (!isConnected()) {
            throw new IOException("not connected");
        }
        synchronized (this) {
            outputStream.write(frame);
            outputStream.flush();
        }
    }

    public void disconnect() throws IOException {
        isConnect = false;
        Socket s = socket;
        if (s != null) {
            s.close();
        }
    }

    /** Receive loop: cuts the stream into frames and posts each one addressed to this device. */
    public class XHTCPSocketConnectRunnable implements Runnable {
        private final Socket mySocket;

        XHTCPSocketConnectRunnable(Socket socket) {
            this.mySocket = socket;
        }

        @Override
        public void run() {
            handler.sendEmptyMessage(0x4003);
            handler.sendEmptyMessage(0x1002);
            byte[] address = bcdAddress(deviceCode);
            try {
                InputStream in = mySocket.getInputStream();
                while (isConnect) {
                    byte[] frame = readFrame(in);
                    if (frame == null) {
                        break;
                    }
                    Log.d(TAG, "read: " + ByteUtils.getKongGeBf(frame));
                    if (!Arrays.equals(address, Arrays.copyOfRange(frame, 1, 7))) {
                        continue;
                    }
                    Message msg = handler.obtainMessage(0x1020);
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("IOBYTE", frame);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                Log.d(TAG, "receive loop: " + e.toString());
            }
            if (socket == mySocket) {
                isConnect = false;
            }
            if (mySocket != null) {
                try {
                    mySocket.close();
                } catch (IOException e) {
                }
            }
            handler.sendEmptyMessage(0x1004);
            handler.sendEmptyMessage(0x4003);  // not connecting any more
        }
    }

    /** One frame: 68, address (6), 68, C, L, L data bytes, CS, 16. Null at end of stream. */
    private static byte[] readFrame(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) {
                return null;
            }
        } while (b != 0x68);

        byte[] head = new byte[10];
        head[0] = 0x68;
        if (!readFully(in, head, 1, head.length - 1)) {
            return null;
        }
        int length = head[9] & 0xff;
        byte[] frame = new byte[head.length + length + 2];
        System.arraycopy(head, 0, frame, 0, head.length);
        if (!readFully(in, frame, head.length, length + 2)) {
            return null;
        }
        return frame;
    }

    private static boolean readFully(InputStream in, byte[] bs, int offset, int count) throws IOException {
        while (count > 0) {
            int n = in.read(bs, offset, count);
            if (n < 0) {
                return false;
            }
            offset += n;
            count -= n;
        }
        return true;
    }

    /** The 12-digit code as 6 BCD bytes (left-padded with '0'). */
    private static byte[] bcdAddress(String code) {
        StringBuilder sb = new StringBuilder(code == null ? "" : code);
        while (sb.length() < 12) {
            sb.insert(0, '0');
        }
        String str = sb.substring(sb.length() - 12);
        byte[] bs = new byte[6];
        for (int i = 0; i < 6; i++) {
            int hi = Character.digit(str.charAt(i * 2), 16);
            int lo = Character.digit(str.charAt(i * 2 + 1), 16);
            bs[i] = (byte) (((hi < 0 ? 0 : hi) << 4) | (lo < 0 ? 0 : lo));
        }
        return bs;
    }
}
