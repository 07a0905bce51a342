/*
 * Frames "XH" traffic on the master-station link. The base class reads a fixed 10-byte header,
 * bodyLength gives the count of bytes still to read, and accepts filters each complete frame by
 * its address bytes. The address is encoded once in the constructor, so a different device needs a
 * new instance.
 */
package com.dalrivel.tcp;

import android.os.Handler;

import java.net.Socket;
import java.util.Arrays;

/**
 * TCP link to the master station for "XH" frames (see Instruct). Only frames addressed to deviceCode are posted.
 * Handler codes: see AgreementTCPWorkClass.
 */
public class XHAgreementTCPWorkClass extends AgreementTCPWorkClass {
    private final byte[] address;

    public XHAgreementTCPWorkClass(String deviceCode, Handler handler) {
        super("XHAgreementTCP", 10, handler);
        this.address = Instruct.bcd(deviceCode, 12);
    }

    public XHTCPSocketConnectRunnable getInnerClass() {
        return new XHTCPSocketConnectRunnable(socket);
    }

    /** Frame: 68, address (6), 68, C, L, L data bytes, CS, 16. */
    @Override
    int bodyLength(byte[] head) {
        // Byte 9 is L. Adding 2 covers the checksum and end byte, so L = 0x05 leaves 7 bytes to
        // read after the header.
        return (head[9] & 0xff) + 2;
    }

    @Override
    boolean accepts(byte[] frame) {
        // Bytes 1-6 hold the address, and a frame passes only on an exact match with the encoded
        // deviceCode.
        return Arrays.equals(address, Arrays.copyOfRange(frame, 1, 7));
    }

    /** Receive loop: cuts the stream into frames and posts each one addressed to this device. */
    public class XHTCPSocketConnectRunnable implements Runnable {
        private final Socket mySocket;

        XHTCPSocketConnectRunnable(Socket socket) {
            this.mySocket = socket;
        }

        @Override
        public void run() {
            receive(mySocket);
        }
    }
}
