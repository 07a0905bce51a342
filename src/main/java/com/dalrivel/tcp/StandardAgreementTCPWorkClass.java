/*
 * Frames IEC 104 traffic on the master-station link. The base class reads a header of
 * Instruct104.HEAD_LENGTH bytes and asks bodyLength how many bytes follow. The runnable hands its
 * socket to the inherited receive loop. It keeps whatever socket getInnerClass saw, so that call
 * must come after the inherited socket is set.
 */
package com.dalrivel.tcp;

import android.os.Handler;

import java.net.Socket;

/**
 * TCP link to the master station for IEC 104 frames (see Instruct104 for the 28-byte header); every frame is posted.
 * Handler codes: see AgreementTCPWorkClass.
 */
public class StandardAgreementTCPWorkClass extends AgreementTCPWorkClass {

    public StandardAgreementTCPWorkClass(Handler handler) {
        super("StandardAgreementTCP", Instruct104.HEAD_LENGTH, handler);
    }

    public SATCPSocketConnectRunnable getInnerClass() {
        return new SATCPSocketConnectRunnable(socket);
    }

    /** The payload length given at bytes 9-10 of the header. */
    @Override
    int bodyLength(byte[] head) {
        // The length is little-endian, low byte at 9 and high byte at 10, so 0x10, 0x01 gives
        // 0x0110 = 272. Masking keeps a byte above 0x7f from turning negative.
        return (head[9] & 0xff) | ((head[10] & 0xff) << 8);
    }

    /** Receive loop: cuts the stream into frames and posts each one. */
    public class SATCPSocketConnectRunnable implements Runnable {
        private final Socket mySocket;

        SATCPSocketConnectRunnable(Socket socket) {
            this.mySocket = socket;
        }

        @Override
        public void run() {
            receive(mySocket);
        }
    }
}
