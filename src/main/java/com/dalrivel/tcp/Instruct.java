/*
 * Each public method picks a control code and, for a set, builds the data bytes from the user's
 * text. frame then wraps the data with the address, the length, the checksum and the end byte.
 * Numbers go out through bcd as fixed-width digit strings, padded or cut on the left, so every
 * field keeps its byte count.
 */
package com.dalrivel.tcp;

/**
 * Builds the "XH" frames for devices whose factory number starts with "01":
 * <pre>
 * 68 | factoryNum, 6 BCD bytes | 68 | C | L | data (L bytes) | CS | 16
 * </pre>
 * CS is the sum of all bytes before it, modulo 256. C: 0x50 / 0x51 / 0x53 read stage I (速断) / stage II (过流) /
 * zero sequence (零序), 0x60 / 0x61 / 0x63 set them. Stage data: gear (1), delay (2 BCD), value (2 BCD);
 * zero-sequence data: value (2 BCD). The device answers a read with the same C and the data, a set with
 * the same C and L = 0. Values are counts of the CT step: stage value = A / ctXH, zero sequence = A * 10 / ctXH.
 */
public class Instruct {
    private static final int READ_QUICK_BREAK = 0x50;
    private static final int READ_OVER_CURRENT = 0x51;
    private static final int READ_ZERO_SEQUENCE = 0x53;
    private static final int SET_QUICK_BREAK = 0x60;
    private static final int SET_OVER_CURRENT = 0x61;
    private static final int SET_ZERO_SEQUENCE = 0x63;

    /** Read stage I (速断). */
    public byte[] readQuickBreakCV(String code) {
        // E.g. code "012345678901" gives 68 01 23 45 67 89 01 68 50 00 7A 16, where 7A is 634, the
        // sum of the bytes before it, modulo 256.
        return frame(code, READ_QUICK_BREAK, new byte[0]);
    }

    /** Read stage II (过流). */
    public byte[] readOverCurrentCV(String code) {
        return frame(code, READ_OVER_CURRENT, new byte[0]);
    }

    /** Read the zero-sequence setting (零序). */
    public byte[] readZerosequenceCurrentCV(String code) {
        return frame(code, READ_ZERO_SEQUENCE, new byte[0]);
    }

    /** Set stage I: gear as hex text (e.g. "55"), delay as entered, value in primary amperes. */
    public byte[] setQuickBreakCV(String code, String gearHex, String delay, String value, double ctXH) {
        return frame(code, SET_QUICK_BREAK, stageData(gearHex, delay, value, ctXH));
    }

    /** Set stage II, as stage I. */
    public byte[] setOverCurrentCV(String code, String gearHex, String delay, String value, double ctXH) {
        return frame(code, SET_OVER_CURRENT, stageData(gearHex, delay, value, ctXH));
    }

    /** Set the zero-sequence value, given in primary amperes. */
    public byte[] setZerosequenceCurrentCV(String code, String value, double ctXH) {
        // E.g. value "2" with ctXH 5 gives 2 * 10 / 5 = 4, sent as 00 04. Math.round sends 2.5 as
        // 3, and a non-numeric value throws NumberFormatException.
        long n = Math.round(Double.parseDouble(value.trim()) * 10 / ctXH);
        return frame(code, SET_ZERO_SEQUENCE, bcd(String.valueOf(n), 4));
    }

    private byte[] stageData(String gearHex, String delay, String value, double ctXH) {
        int gear;
        try {
            gear = Integer.parseInt(gearHex.trim(), 16);
        } catch (Exception e) {
            gear = 0x55;  // the caller's default gear
        }
        // The delay is rounded to a whole number and sent as four BCD digits, e.g. "30" → 00 30;
        // values above 9999 keep only their last four digits.
        long d = Math.round(Double.parseDouble(delay.trim()));
        // E.g. value "600" with ctXH 5 gives 120, sent as 01 20.
        long n = Math.round(Double.parseDouble(value.trim()) / ctXH);

        byte[] data = new byte[5];
        data[0] = (byte) gear;
        System.arraycopy(bcd(String.valueOf(d), 4), 0, data, 1, 2);
        System.arraycopy(bcd(String.valueOf(n), 4), 0, data, 3, 2);
        return data;
    }

    private byte[] frame(String code, int function, byte[] data) {
        // 12 fixed bytes: the start byte, six address bytes, the second start byte, C, L, CS and
        // the end byte.
        byte[] bs = new byte[12 + data.length];
        bs[0] = 0x68;
        System.arraycopy(bcd(code, 12), 0, bs, 1, 6);
        bs[7] = 0x68;
        bs[8] = (byte) function;
        // L is a single byte; the builders here send at most 5 data bytes.
        bs[9] = (byte) data.length;
        System.arraycopy(data, 0, bs, 10, data.length);
        int sum = 0;
        for (int i = 0; i < bs.length - 2; i++) {
            sum += bs[i] & 0xff;
        }
        // The cast keeps the low 8 bits, which is the sum modulo 256.
        bs[bs.length - 2] = (byte) sum;
        bs[bs.length - 1] = 0x16;
        return bs;
    }

    /**
     * The string as BCD, left-padded with '0' (or cut from the left) to the given number of digits.
     * Also used by Instruct104 and XHAgreementTCPWorkClass.
     */
    static byte[] bcd(String s, int digitCount) {
        if (s == null) {
            s = "";
        }
        StringBuilder sb = new StringBuilder(s);
        // E.g. bcd("120", 4) pads to "0120" and gives 01 20, while bcd("12345", 4) keeps "2345"
        // and gives 23 45.
        while (sb.length() < digitCount) {
            sb.insert(0, '0');
        }
        String str = sb.substring(sb.length() - digitCount);
        byte[] bs = new byte[digitCount / 2];
        for (int i = 0; i < bs.length; i++) {
            int hi = Character.digit(str.charAt(i * 2), 16);
            int lo = Character.digit(str.charAt(i * 2 + 1), 16);
            // Character.digit with radix 16 keeps hex letters as nibbles and turns any other
            // character, such as a minus sign, into 0.
            bs[i] = (byte) (((hi < 0 ? 0 : hi) << 4) | (lo < 0 ? 0 : lo));
        }
        return bs;
    }
}
