/*
 * Each public builder turns a device code and a point list into an APDU through readFrame,
 * setFrame or apdu, then wrap puts the 28-byte station header in front. registerByte skips the
 * APDU and wraps its own payload. The only shared state is the send counter in apdu, which
 * advances on every frame built by this instance, whether or not the frame is sent. subBytes and
 * reverseBytes are standalone byte helpers that the builders do not call.
 */
package com.dalrivel.tcp;

import java.io.UnsupportedEncodingException;

/**
 * Builds the IEC 60870-5-104 frames sent to the master station ("主站"), which relays them to the device.
 * Every frame is wrapped in a 28-byte header that names the device, so that the APDU starts at byte 28 and
 * its information objects at byte 40, where the fixed-value reply parser reads them:
 * <pre>
 * [0] 0x68  [1..6] factoryNum, 6 BCD bytes  [7] 0x68  [8] function (0x01 registration, 0x02 104 APDU)
 * [9..10] payload length, little endian  [11..27] reserved (0)  [28..] payload
 * </pre>
 * APDU: 68 L C1 C2 C3 C4 | TI VSQ COT(2) CA(2) | objects. Fixed-value points are IOA = point byte, 0, 0.
 */
public class Instruct104 {
    /**
     * Public so that code outside this class can skip the station header.
     */
    public static final int HEAD_LENGTH = 28;

    private static final byte FUNCTION_REGISTER = 0x01;
    private static final byte FUNCTION_DATA = 0x02;

    private static final int TI_DOUBLE_COMMAND = 0x2E; // C_DC_NA_1, double command
    private static final int TI_SET_FLOAT = 0x32;      // C_SE_NC_1, set-point short float
    private static final int TI_INTERROGATION = 0x64;  // C_IC_NA_1
    private static final int TI_READ = 0x66;           // C_RD_NA_1
    private static final int TI_SET_VENDOR = 0xCC;     // vendor form of 0x32
    private static final int TI_READ_VENDOR = 0xCD;    // vendor form of 0x66

    private static final int COT_ACT = 6;
    private static final int COT_REQ = 5;
    private static final int COMMON_ADDRESS = 1;
    private static final int REMOTE_CONTROL_IOA = 0x6001;  // the switch's remote-control point

    /**
     * N(S) of the next I-frame, kept in 0..32767. Each instance counts on its own, so the frames
     * of one link need to come from one instance to keep their sequence.
     */
    private int sendSeq = 0;

    /**
     * Registration with the master station: payload = phone (6 BCD bytes) + real name (UTF-8).
     */
    public byte[] registerByte(String realName, String phone, String code) {
        // Non-digits are stripped first; e.g. "123-456" becomes "000000123456", giving 00 00 00 12
        // 34 56. Longer numbers keep only their last 12 digits.
        byte[] phoneBcd = Instruct.bcd(digits(phone), 12);
        // A null name sends only the 6 phone bytes.
        byte[] name = new byte[0];
        if (realName != null) {
            try {
                name = realName.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                name = realName.getBytes();
            }
        }
        byte[] payload = new byte[phoneBcd.length + name.length];
        System.arraycopy(phoneBcd, 0, payload, 0, phoneBcd.length);
        System.arraycopy(name, 0, payload, phoneBcd.length, name.length);
        return wrap(code, FUNCTION_REGISTER, payload);
    }

    /** Set the points (C_SE_NC_1, 0x32). */
    public byte[] writeByteNew32(String code, byte[] points, float[] values) {
        return setFrame(code, TI_SET_FLOAT, points, values);
    }

    /** Set the points, vendor form (0xCC). */
    public byte[] writeByteNewCC(String code, byte[] points, float[] values) {
        return setFrame(code, TI_SET_VENDOR, points, values);
    }

    /** Read the points (C_RD_NA_1, 0x66). */
    public byte[] readByteNew66(String code, Byte[] points) {
        return readFrame(code, TI_READ, points);
    }

    /** Read the points, vendor form (0xCD). */
    public byte[] readByteNewCD(String code, Byte[] points) {
        return readFrame(code, TI_READ_VENDOR, points);
    }

    /** One point, standard form (0x32). */
    public byte[] writeByteSA(String code, byte point, float value) {
        return setFrame(code, TI_SET_FLOAT, new byte[]{point}, new float[]{value});
    }

    /** One point, vendor form (0xCC). */
    public byte[] writeByte(String code, byte point, float value) {
        return setFrame(code, TI_SET_VENDOR, new byte[]{point}, new float[]{value});
    }

    /** One point, standard form (0x66). */
    public byte[] readByteSA(String code, byte point) {
        return readFrame(code, TI_READ, new Byte[]{point});
    }

    /** One point, vendor form (0xCD). */
    public byte[] readByte(String code, byte point) {
        return readFrame(code, TI_READ_VENDOR, new Byte[]{point});
    }

    /** General interrogation (C_IC_NA_1, IOA 0, QOI 20) for the real-time load screen. */
    public byte[] interrogationByte(String code) {
        // IOA 0 as three zero bytes, then the QOI byte.
        byte[] objects = new byte[]{0x00, 0x00, 0x00, 0x14};
        return wrap(code, FUNCTION_DATA, apdu(TI_INTERROGATION, 1, COT_ACT, objects));
    }

    /** Remote open/close (C_DC_NA_1, COT 6), executed at once: DCO 0x01 opens (分), 0x02 closes (合) the switch. */
    public byte[] doubleCommandByte(String code, boolean open) {
        // IOA 0x6001 goes out low byte first as 01 60 00, followed by the DCO.
        byte[] objects = new byte[]{(byte) REMOTE_CONTROL_IOA, (byte) (REMOTE_CONTROL_IOA >> 8), 0x00, (byte) (open ? 0x01 : 0x02)};
        return wrap(code, FUNCTION_DATA, apdu(TI_DOUBLE_COMMAND, 1, COT_ACT, objects));
    }

    /** Copy of src[begin, begin + count). */
    public byte[] subBytes(byte[] src, int begin, int count) {
        // System.arraycopy throws IndexOutOfBoundsException when begin + count runs past src.
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /** The bytes in reverse order. */
    public byte[] reverseBytes(byte[] src) {
        byte[] bs = new byte[src.length];
        for (int i = 0; i < src.length; i++) {
            bs[i] = src[src.length - 1 - i];
        }
        return bs;
    }

    private byte[] readFrame(String code, int ti, Byte[] points) {
        // Each object is only the 3-byte IOA (point, 0, 0), as read commands carry no value; e.g.
        // points {0x10, 0x11} give 10 00 00 11 00 00 with VSQ 2.
        byte[] objects = new byte[points.length * 3];
        for (int i = 0; i < points.length; i++) {
            objects[i * 3] = points[i];
        }
        return wrap(code, FUNCTION_DATA, apdu(ti, points.length, COT_REQ, objects));
    }

    private byte[] setFrame(String code, int ti, byte[] points, float[] values) {
        // values must hold at least as many entries as points; extra values are ignored.
        byte[] objects = new byte[points.length * 8];
        for (int i = 0; i < points.length; i++) {
            // The float goes out as IEEE 754 bits, low byte first; e.g. 1.5f is 0x3FC00000 and is
            // sent as 00 00 C0 3F.
            int bits = Float.floatToIntBits(values[i]);
            int p = i * 8;
            objects[p] = points[i];
            objects[p + 3] = (byte) bits;
            objects[p + 4] = (byte) (bits >> 8);
            objects[p + 5] = (byte) (bits >> 16);
            objects[p + 6] = (byte) (bits >> 24);
            objects[p + 7] = 0x00;  // QOS: execute
        }
        return wrap(code, FUNCTION_DATA, apdu(ti, points.length, COT_ACT, objects));
    }

    /** I-format APDU: N(S) counts up, N(R) 0. */
    private synchronized byte[] apdu(int ti, int count, int cot, byte[] objects) {
        // The method is synchronized so that two threads building frames at once never read the
        // same sendSeq.
        byte[] bs = new byte[12 + objects.length];
        bs[0] = 0x68;
        // The APCI length counts every byte after the start and length bytes: the 10 control and
        // ASDU header bytes plus the objects. The one-byte cast stays correct only while the
        // objects are within 245 bytes.
        bs[1] = (byte) (bs.length - 2);
        // N(S) sits in the upper 15 bits of the first two control bytes; e.g. sendSeq 200 gives
        // 200 << 1 = 0x190 → 90, and 200 >> 7 = 01.
        bs[2] = (byte) (sendSeq << 1);
        bs[3] = (byte) (sendSeq >> 7);
        // N(R) is always sent as 0.
        bs[4] = 0x00;
        bs[5] = 0x00;
        bs[6] = (byte) ti;
        // VSQ is the object count with the SQ bit clear, so every object carries its own IOA.
        bs[7] = (byte) count;
        bs[8] = (byte) cot;
        // Originator address 0 goes in the second COT byte.
        bs[9] = 0x00;
        bs[10] = (byte) COMMON_ADDRESS;
        bs[11] = (byte) (COMMON_ADDRESS >> 8);
        System.arraycopy(objects, 0, bs, 12, objects.length);
        // The mask keeps the counter in 15 bits, so after 32767 it wraps to 0.
        sendSeq = (sendSeq + 1) & 0x7fff;
        return bs;
    }

    private byte[] wrap(String code, byte function, byte[] payload) {
        byte[] bs = new byte[HEAD_LENGTH + payload.length];
        bs[0] = 0x68;
        System.arraycopy(Instruct.bcd(code, 12), 0, bs, 1, 6);
        bs[7] = 0x68;
        bs[8] = function;
        // The payload length goes in two bytes, low byte first; e.g. a 20-byte payload gives 14
        // 00. The header carries no checksum or end byte.
        bs[9] = (byte) payload.length;
        bs[10] = (byte) (payload.length >> 8);
        // Bytes 11 to 27 are never written and stay 0 from the new array.
        System.arraycopy(payload, 0, bs, HEAD_LENGTH, payload.length);
        return bs;
    }

    private static String digits(String s) {
        // Keeps only the ASCII digits 0 to 9 and treats null as having no digits.
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }
}
