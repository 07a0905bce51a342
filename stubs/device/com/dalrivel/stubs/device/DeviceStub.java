// A stand-in for a field device (reached through its master station), for tests and local runs; not a real device.
package com.dalrivel.stubs.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens on 127.0.0.1 and answers the frames that com.dalrivel.tcp builds: IEC 104 inside the 28-byte header of
 * Instruct104 (function byte 0x01 or 0x02 at [8]), else "XH" (68 addr(6) 68 C L data CS 16).
 * <p>
 * One table per factory number, keyed by address, created with default values on first use:
 * IEC 104 fixed values at their point bytes (0x02, 0x03, 0x12, 0x13, 0x22, 0x23, 0x32; settings are secondary
 * amperes, delays as sent) and telemetry at its IOA (0x4001.. currents, voltages, 0x400B zero sequence,
 * 0x4010 frequency, 0x4011 battery, 0x4014 temperature, 0x4207 P, 0x420B Q, 0x4213 power factor), the switch at
 * 0x6001 (1 open, 2 closed). Measured values are secondary: MessageUtil shows currents times the CT ratio and,
 * for the models of the data set, voltages times 100 (105 V is 10.5 kV);
 * XH: 0x01 / 0x11 gear, 0x02 / 0x12 value count, 0x03 / 0x13 delay (stage I / II), 0x32 zero-sequence count.
 * <p>
 * IEC 104: C_RD_NA_1 (0x66) and 0xCD are answered with one M_ME_NC_1 frame (COT 5) holding the asked points;
 * C_SE_NC_1 (0x32) and 0xCC are applied to the table without a reply; C_IC_NA_1 (0x64) is answered with
 * activation confirmation, the switch (M_DP_NA_1, IOA 2), telemetry frames (SQ=1, COT 20) and activation
 * termination; C_DC_NA_1 (0x2E) at IOA 0x6001 sets the switch and is confirmed. Registrations are read and ignored.
 */
public class DeviceStub {
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private final List<Socket> clients = new ArrayList<>();
    private final Map<String, Map<Integer, Float>> tables = new HashMap<>();
    private final Map<String, byte[]> telemetry = new HashMap<>();

    /** Starts listening on 127.0.0.1; port 0 picks a free port (see getPort). */
    public DeviceStub start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "DeviceStub-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
            clients.clear();
        }
    }

    public synchronized float getValue(String factoryNum, int address) {
        Float f = table(factoryNum).get(address);
        return f == null ? 0f : f;
    }

    public synchronized void setValue(String factoryNum, int address, float value) {
        table(factoryNum).put(address, value);
    }

    /**
     * A device that lays out its measured values otherwise: a general interrogation is then answered with one
     * M_ME_NC_1 frame of this VSQ and these information objects, in place of the frames from Ia to temperature.
     */
    public synchronized void setTelemetry(String factoryNum, int vsq, byte[] objects) {
        byte[] t = new byte[1 + objects.length];
        t[0] = (byte) vsq;
        System.arraycopy(objects, 0, t, 1, objects.length);
        telemetry.put(factoryNum, t);
    }

    private Map<Integer, Float> table(String factoryNum) {
        Map<Integer, Float> t = tables.get(factoryNum);
        if (t == null) {
            t = new HashMap<>();
            if (factoryNum.startsWith("01")) {
                t.put(0x01, (float) 0x55);
                t.put(0x02, 500f);
                t.put(0x03, 20f);
                t.put(0x11, (float) 0x55);
                t.put(0x12, 300f);
                t.put(0x13, 300f);
                t.put(0x32, 50f);
            } else {
                t.put(0x02, 10f);
                t.put(0x03, 0f);
                t.put(0x12, 5f);
                t.put(0x13, 300f);
                t.put(0x22, 2f);
                t.put(0x23, 1000f);
                t.put(0x32, 0.5f);
            }
            t.put(0x4001, 1.5f);
            t.put(0x4002, 1.6f);
            t.put(0x4003, 1.4f);
            t.put(0x4004, 105.0f);
            t.put(0x4005, 104.6f);
            t.put(0x4006, 105.4f);
            t.put(0x400B, 0.05f);
            t.put(0x4010, 50f);
            t.put(0x4011, 12.6f);
            t.put(0x4014, 25.5f);
            t.put(0x4207, 120.5f);
            t.put(0x420B, 30.2f);
            t.put(0x4213, 0.97f);
            t.put(0x6001, 2f);
            tables.put(factoryNum, t);
        }
        return t;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            final Socket s;
            try {
                s = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (clients) {
                clients.add(s);
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        serve(s);
                    } catch (IOException e) {
                        // link closed
                    } finally {
                        try {
                            s.close();
                        } catch (IOException e) {
                        }
                        synchronized (clients) {
                            clients.remove(s);
                        }
                    }
                }
            }, "DeviceStub-link");
            t.setDaemon(true);
            t.start();
        }
    }

    /** One link: reads frames until the peer closes. */
    private void serve(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        Link link = new Link(out);
        while (true) {
            int b = in.read();
            if (b < 0) {
                return;
            }
            if (b != 0x68) {
                continue;
            }
            byte[] head = new byte[10];
            head[0] = 0x68;
            readFully(in, head, 1, 9);
            String code = hex(head, 1, 6);
            int function = head[8] & 0xff;
            if (function != 0x01 && function != 0x02) {
                int len = head[9] & 0xff;
                byte[] rest = new byte[len + 2];
                readFully(in, rest, 0, rest.length);
                byte[] data = new byte[len];
                System.arraycopy(rest, 0, data, 0, len);
                handleXh(code, head[8] & 0xff, data, link);
            } else {
                byte[] more = new byte[18];
                readFully(in, more, 0, more.length);
                int len = (head[9] & 0xff) | ((more[0] & 0xff) << 8);  // header bytes 9-10
                byte[] payload = new byte[len];
                readFully(in, payload, 0, len);
                if (function == 0x02) {
                    handle104(code, payload, link);
                }
            }
        }
    }

    // ---------------------------------------------------------------- XH

    private void handleXh(String code, int function, byte[] data, Link link) throws IOException {
        switch (function) {
            case 0x50:
            case 0x51: {
                int base = function == 0x50 ? 0x00 : 0x10;
                byte[] d = new byte[5];
                synchronized (this) {
                    d[0] = (byte) Math.round(getValue(code, base + 0x01));
                    System.arraycopy(bcd(Math.round(getValue(code, base + 0x03))), 0, d, 1, 2);
                    System.arraycopy(bcd(Math.round(getValue(code, base + 0x02))), 0, d, 3, 2);
                }
                link.send(xhFrame(code, function, d));
                break;
            }
            case 0x53:
                link.send(xhFrame(code, 0x53, bcd(Math.round(getValue(code, 0x32)))));
                break;
            case 0x60:
            case 0x61: {
                int base = function == 0x60 ? 0x00 : 0x10;
                if (data.length >= 5) {
                    synchronized (this) {
                        setValue(code, base + 0x01, data[0] & 0xff);
                        setValue(code, base + 0x03, Integer.parseInt(hex(data, 1, 2)));
                        setValue(code, base + 0x02, Integer.parseInt(hex(data, 3, 2)));
                    }
                }
                link.send(xhFrame(code, function, new byte[0]));
                break;
            }
            case 0x63:
                if (data.length >= 2) {
                    setValue(code, 0x32, Integer.parseInt(hex(data, 0, 2)));
                }
                link.send(xhFrame(code, 0x63, new byte[0]));
                break;
            default:
                break;
        }
    }

    private static byte[] xhFrame(String code, int function, byte[] data) {
        byte[] bs = new byte[12 + data.length];
        bs[0] = 0x68;
        System.arraycopy(bcdCode(code), 0, bs, 1, 6);
        bs[7] = 0x68;
        bs[8] = (byte) function;
        bs[9] = (byte) data.length;
        System.arraycopy(data, 0, bs, 10, data.length);
        int sum = 0;
        for (int i = 0; i < bs.length - 2; i++) {
            sum += bs[i] & 0xff;
        }
        bs[bs.length - 2] = (byte) sum;
        bs[bs.length - 1] = 0x16;
        return bs;
    }

    /** 0..9999 as 2 BCD bytes. */
    private static byte[] bcd(int n) {
        String s = String.valueOf(Math.max(0, Math.min(9999, n)));
        while (s.length() < 4) {
            s = "0" + s;
        }
        return new byte[]{(byte) Integer.parseInt(s.substring(0, 2), 16), (byte) Integer.parseInt(s.substring(2), 16)};
    }

    // ---------------------------------------------------------------- IEC 104

    private void handle104(String code, byte[] apdu, Link link) throws IOException {
        // S- and U-format frames, STARTDT and TESTFR included, are dropped here without the
        // confirmation an IEC 104 station returns, and the stub never sends the S-frame
        // acknowledgement that the standard asks for after received I-frames.
        if (apdu.length < 12 || (apdu[0] & 0xff) != 0x68 || (apdu[2] & 0x01) != 0) {
            return; // only I-frames carry commands
        }
        link.received++;
        int ti = apdu[6] & 0xff;
        int n = apdu[7] & 0x7f;
        switch (ti) {
            case 0x66:
            case 0xCD: {
                List<byte[]> items = new ArrayList<>();
                for (int i = 0; i < n && 12 + i * 3 + 3 <= apdu.length; i++) {
                    int point = apdu[12 + i * 3] & 0xff;
                    Float f;
                    synchronized (this) {
                        f = table(code).get(point);
                    }
                    if (f != null) {
                        byte[] item = new byte[8];
                        item[0] = (byte) point;
                        putFloat(item, 3, f);
                        items.add(item);
                    }
                }
                // Points not in the table are skipped, and if none is found a frame with no
                // objects is still sent, where IEC 104 answers a read of an unknown address by
                // mirroring it with COT 47.
                byte[] objects = new byte[items.size() * 8];
                for (int i = 0; i < items.size(); i++) {
                    System.arraycopy(items.get(i), 0, objects, i * 8, 8);
                }
                link.send(wrap104(code, link.apdu(13, items.size(), 5, objects)));
                break;
            }
            // A set-point command with a floating value gets no activation confirmation here,
            // while an IEC 104 station returns one with COT 7.
            case 0x32:
            case 0xCC:
                for (int i = 0; i < n && 12 + i * 8 + 8 <= apdu.length; i++) {
                    int p = 12 + i * 8;
                    setValue(code, apdu[p] & 0xff, getFloat(apdu, p + 3));
                }
                break;
            case 0x2E:
                if (n >= 1 && apdu.length >= 16 && (apdu[12] & 0xff) == 0x01 && (apdu[13] & 0xff) == 0x60) {
                    // The select/execute bit (bit 7 of the DCO) is not read, so a select already
                    // moves the switch, where IEC 104 leaves the switch unchanged until an execute
                    // follows.
                    int dcs = apdu[15] & 0x03;
                    if (dcs == 1 || dcs == 2) {
                        setValue(code, 0x6001, dcs);
                    }
                    link.send(wrap104(code, link.apdu(0x2E, 1, 7, subBytes(apdu, 12, 4))));
                }
                break;
            case 0x64: {
                // The qualifier is fixed at 20 (station interrogation) whatever QOI the command
                // carried, so a group interrogation is answered with station data and COT 20
                // instead of its group's cause.
                byte[] qoi = new byte[]{0x00, 0x00, 0x00, 0x14};
                link.send(wrap104(code, link.apdu(0x64, 1, 7, qoi)));
                byte[] dp = new byte[]{0x02, 0x00, 0x00, (byte) Math.round(getValue(code, 0x6001))};
                link.send(wrap104(code, link.apdu(3, 1, 20, dp)));             // switch, double point
                byte[] own;
                synchronized (this) {
                    own = telemetry.get(code);
                }
                if (own != null) {
                    link.send(wrap104(code, link.apdu(13, own[0] & 0xff, 20, subBytes(own, 1, own.length - 1))));
                } else {
                    link.send(wrap104(code, sequence(link, code, 0x4001, 6)));   // Ia Ib Ic Ua Ub Uc
                    link.send(wrap104(code, sequence(link, code, 0x400B, 1)));   // zero sequence
                    link.send(wrap104(code, sequence(link, code, 0x4010, 2)));   // frequency, battery
                    link.send(wrap104(code, sequence(link, code, 0x4014, 1)));   // temperature
                }
                // metering block: 32 elements, so that its VSQ byte (0x80 | 32 = 160) equals its body length
                link.send(wrap104(code, sequence(link, code, 0x4201, 32)));  // P at +6, Q at +10, PF at +18
                link.send(wrap104(code, link.apdu(0x64, 1, 10, qoi)));
                break;
            }
            default:
                break;
        }
    }

    /** M_ME_NC_1 with SQ=1: IOA (3), then count elements float (4) + QDS (1). */
    private byte[] sequence(Link link, String code, int ioa, int count) {
        byte[] objects = new byte[3 + count * 5];
        objects[0] = (byte) ioa;
        objects[1] = (byte) (ioa >> 8);
        objects[2] = (byte) (ioa >> 16);
        for (int k = 0; k < count; k++) {
            putFloat(objects, 3 + k * 5, getValue(code, ioa + k));
        }
        return link.apdu(13, 0x80 | count, 20, objects);
    }

    private static byte[] wrap104(String code, byte[] apdu) {
        byte[] bs = new byte[28 + apdu.length];
        bs[0] = 0x68;
        System.arraycopy(bcdCode(code), 0, bs, 1, 6);
        bs[7] = 0x68;
        bs[8] = 0x02;
        bs[9] = (byte) apdu.length;
        bs[10] = (byte) (apdu.length >> 8);
        System.arraycopy(apdu, 0, bs, 28, apdu.length);
        return bs;
    }

    private static byte[] subBytes(byte[] bs, int p, int count) {
        byte[] out = new byte[count];
        System.arraycopy(bs, p, out, 0, count);
        return out;
    }

    private static void putFloat(byte[] bs, int p, float f) {
        int bits = Float.floatToIntBits(f);
        bs[p] = (byte) bits;
        bs[p + 1] = (byte) (bits >> 8);
        bs[p + 2] = (byte) (bits >> 16);
        bs[p + 3] = (byte) (bits >> 24);
    }

    private static float getFloat(byte[] bs, int p) {
        int bits = (bs[p] & 0xff) | ((bs[p + 1] & 0xff) << 8) | ((bs[p + 2] & 0xff) << 16) | ((bs[p + 3] & 0xff) << 24);
        return Float.intBitsToFloat(bits);
    }

    /** Per-link state: the output stream and the I-frame counters. */
    private static class Link {
        final OutputStream out;
        int sent = 0;
        int received = 0;

        Link(OutputStream out) {
            this.out = out;
        }

        byte[] apdu(int ti, int vsq, int cot, byte[] objects) {
            byte[] bs = new byte[12 + objects.length];
            bs[0] = 0x68;
            bs[1] = (byte) (bs.length - 2);
            bs[2] = (byte) (sent << 1);
            bs[3] = (byte) (sent >> 7);
            bs[4] = (byte) (received << 1);
            bs[5] = (byte) (received >> 7);
            bs[6] = (byte) ti;
            bs[7] = (byte) vsq;
            bs[8] = (byte) cot;
            bs[9] = 0x00;
            bs[10] = 0x01;
            bs[11] = 0x00;
            System.arraycopy(objects, 0, bs, 12, objects.length);
            sent = (sent + 1) & 0x7fff;
            return bs;
        }

        void send(byte[] frame) throws IOException {
            out.write(frame);
            out.flush();
        }
    }

    // ---------------------------------------------------------------- bytes

    private static void readFully(InputStream in, byte[] bs, int offset, int count) throws IOException {
        while (count > 0) {
            int n = in.read(bs, offset, count);
            if (n < 0) {
                throw new IOException("end of stream");
            }
            offset += n;
            count -= n;
        }
    }

    private static String hex(byte[] bs, int offset, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + count; i++) {
            sb.append(String.format("%02x", bs[i] & 0xff));
        }
        return sb.toString();
    }

    private static byte[] bcdCode(String code) {
        byte[] bs = new byte[6];
        for (int i = 0; i < 6 && i * 2 + 1 < code.length(); i++) {
            bs[i] = (byte) Integer.parseInt(code.substring(i * 2, i * 2 + 2), 16);
        }
        return bs;
    }

    /** java DeviceStub [port]: runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        DeviceStub stub = new DeviceStub().start(port);
        System.out.println("DeviceStub listening on 127.0.0.1:" + stub.getPort());
        stub.acceptThread.join();
    }
}
