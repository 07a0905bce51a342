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

/**
 * TCP link to the master station for IEC 104 frames (see Instruct104 for the 28-byte header).
 * Handler codes: 0x1003 and 0x4002 when connecting fails; 0x4003 and 0x1002 when the receive loop starts;
 * 0x1020 with one whole frame in the data bundle under "IOBYTE"; 0x1004 then 0x4003 when the link ends.
 */
public class StandardAgreementTCPWorkClass {
    private static final String TAG = "StandardAgreementTCP";
    private static final int CONNECT_TIMEOUT = 5000;

    private Handler handler;
    private Socket socket;
    private OutputStream outputStream;
    public boolean isConnect = false;

    public StandardAgreementTCPWorkClass(Handler handler) {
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

    public SATCPSocketConnectRunnable getInnerClass() {
        return new SATCPSocketConnectRunnable(socket);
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

    /** Receive loop: cuts the stream into frames and posts each one. */
    public class SATCPSocketConnectRunnable implements Runnable {
        private final Socket mySocket;

        SATCPSocketConnectRunnable(Socket socket) {
            this.mySocket = socket;
        }

        @Override
        public void run() {
            handler.sendEmptyMessage(0x4003);
            handler.sendEmptyMessage(0x1002);
            try {
                InputStream in = mySocket.getInputStream();
                while (isConnect) {
                    byte[] frame = readFrame(in);
                    if (frame == null) {
                        break;
                    }
                    Log.d(TAG, "read: " + ByteUtils.getKongGeBf(frame));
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

    /** One frame: 0x68, the rest of the 28-byte header, then the payload length given at bytes 9-10. Null at end of stream. */
    private static byte[] readFrame(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) {
                return null;
            }
        } while (b != 0x68);

        byte[] head = new byte[Instruct104.HEAD_LENGTH];
        head[0] = 0x68;
        if (!readFully(in, head, 1, head.length - 1)) {
            return null;
        }
        int length = (head[9] & 0xff) | ((head[10] & 0xff) << 8);
        byte[] frame = new byte[head.length + length];
        System.arraycopy(head, 0, frame, 0, head.length);
        if (!readFully(in, frame, head.length, length)) {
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
}
