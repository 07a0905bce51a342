/*
 * Holds one TCP socket to the master station and turns its byte stream into frames for a Handler.
 * connects opens the socket, and write sends on it. A subclass Runnable then calls receive with
 * that socket; isConnect must already be true, or the loop ends at once. readFrame resynchronises
 * on the 0x68 start byte, reads the fixed head, and asks the subclass through bodyLength how many
 * more bytes belong to the frame.
 */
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
 * The TCP link to the master station shared by StandardAgreementTCPWorkClass and XHAgreementTCPWorkClass;
 * each gives its frame's cutting and which frames it posts.
 * Handler codes: 0x1003 and 0x4002 when connecting fails; 0x4003 and 0x1002 when the receive loop starts;
 * 0x1020 with one whole frame in the data bundle under "IOBYTE"; 0x1004 then 0x4003 when the link ends.
 */
abstract class AgreementTCPWorkClass {
    /**
     * Connect timeout in milliseconds, as Socket.connect takes it; a host that does not answer
     * within 5 s fails with an IOException.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private final String tag;
    private final int headLength;
    private final Handler handler;
    /**
     * Package-visible so subclasses can hand it to receive. It is assigned only after a successful
     * connect, so a failed attempt leaves the previous socket in place.
     */
    Socket socket;
    private OutputStream outputStream;
    /**
     * Run flag of the receive loop. disconnect clears it, and receive clears it on exit only if
     * its socket is still the current one.
     */
    public boolean isConnect = false;

    /** headLength: the bytes from the leading 0x68 up to where the payload starts. */
    AgreementTCPWorkClass(String tag, int headLength, Handler handler) {
        this.tag = tag;
        this.headLength = headLength;
        this.handler = handler;
    }

    /** The bytes that follow the head, read from it. */
    abstract int bodyLength(byte[] head);

    /** Whether a frame read is posted. */
    boolean accepts(byte[] frame) {
        return true;
    }

    /** Connects before it returns; on failure posts 0x1003 and 0x4002 and throws. */
    public void connects(String ip, int port) throws IOException {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            // The stream is taken before socket is published, so isConnected never reports true
            // while outputStream is still unset.
            outputStream = s.getOutputStream();
            socket = s;
        } catch (IOException | RuntimeException e) {
            Log.e(tag, "connects " + ip + ":" + port + " " + e.toString());
            handler.sendEmptyMessage(0x1003);
            handler.sendEmptyMessage(0x4002);
            // Runtime errors, such as a port out of range, are rethrown wrapped so that callers
            // handle a single exception type.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public void write(byte[] frame, String logText) throws IOException {
        Log.d(tag, "write " + logText + ": " + ByteUtils.getKongGeBf(frame));
        if (!isConnected()) {
            throw new IOException("not connected");
        }
        // The lock stops two threads from interleaving the bytes of their frames on the stream.
        // The connection check sits outside it, so a close in between still surfaces as an
        // IOException from the write.
        synchronized (this) {
            outputStream.write(frame);
            outputStream.flush();
        }
    }

    public void disconnect() throws IOException {
        // The flag is cleared first so the loop stops after its current read. Closing the socket
        // makes a blocked read fail, so the loop exits and posts 0x1004.
        isConnect = false;
        Socket s = socket;
        if (s != null) {
            s.close();
        }
    }

    /** Receive loop of the subclasses' Runnables: cuts the stream into frames and posts each one accepted. */
    void receive(Socket mySocket) {
        handler.sendEmptyMessage(0x4003);
        handler.sendEmptyMessage(0x1002);
        try {
            InputStream in = mySocket.getInputStream();
            while (isConnect) {
                byte[] frame = readFrame(in);
                if (frame == null) {
                    break;
                }
                Log.d(tag, "read: " + ByteUtils.getKongGeBf(frame));
                if (!accepts(frame)) {
                    continue;
                }
                Message msg = handler.obtainMessage(0x1020);
                Bundle bundle = new Bundle();
                bundle.putByteArray("IOBYTE", frame);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any exception, including one from bodyLength, the handler or a closed socket, ends
            // the loop the same way as the end of the stream.
            Log.d(tag, "receive loop: " + e.toString());
        }
        // A loop left over from a replaced socket must not clear the flag of the newer link, so
        // only the loop of the current socket marks the link as down.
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

    /** One frame: 0x68, the rest of the head, then bodyLength(head) bytes. Null at end of stream. */
    private byte[] readFrame(InputStream in) throws IOException {
        int b;
        // Bytes before a 0x68 are dropped, so after garbage or a cut frame the reader
        // resynchronises on the next start byte.
        do {
            b = in.read();
            if (b < 0) {
                return null;
            }
        } while (b != 0x68);

        byte[] head = new byte[headLength];
        head[0] = 0x68;
        if (!readFully(in, head, 1, head.length - 1)) {
            return null;
        }
        // E.g. with headLength 10 and bodyLength returning 5, the frame is 15 bytes: the head is
        // copied to the front, then 5 more bytes are read in after it.
        int length = bodyLength(head);
        byte[] frame = new byte[head.length + length];
        System.arraycopy(head, 0, frame, 0, head.length);
        if (!readFully(in, frame, head.length, length)) {
            return null;
        }
        return frame;
    }

    /**
     * InputStream.read may return fewer bytes than asked, so this loops until count reaches 0.
     * false means the stream ended mid-frame, and the partial bytes are dropped.
     */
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
