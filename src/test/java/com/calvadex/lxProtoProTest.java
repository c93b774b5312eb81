/*
 * Tests the protocol rules of the lxProtoPro singleton. Bytes are fed straight into its TCP and
 * UDP socket callbacks, or it is run against a local server socket. A recorder swapped into
 * mCallback collects the battery of each device state, the first byte of each UDP status payload,
 * and the connection states. Each test puts the saved callback back in finally, because the
 * instance is shared across tests. TCP frames are a four-byte header, whose first byte is the
 * payload length, followed by a LxProto.CmdInFo protobuf.
 */
package com.calvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.TcpSocketClient;
import unnamed.UdpSocketClient;

/** The protocol rules the device layer rests on, fed straight into lxProtoPro's socket callbacks. */
@RunWith(RobolectricTestRunner.class)
public class lxProtoProTest {
    /**
     * This one instance is shared by every test in the JVM, so anything a test changes on it must
     * be restored.
     */
    private final lxProtoPro pro = lxProtoPro.getInstance();
    private final List<Integer> got = new ArrayList<>();
    /**
     * A CopyOnWriteArrayList is used because connection states arrive on the socket thread while
     * the test thread reads them.
     */
    private final List<lxProtoPro.lxProtoProCntState> states = new CopyOnWriteArrayList<>();

    private Object field(String name) throws Exception {
        Field f = lxProtoPro.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(pro);
    }

    // Records the battery of each device state, the first byte of each UDP status payload and the
    // connection states.
    private lxProtoPro.Callback recorder() {
        return new lxProtoPro.Callback() {
            public void onlxProtoProCmdCbk(lxProtoPro p, String cmd) {}
            public void onlxProtoProUdpCmdCbk(lxProtoPro p, byte[] buf, int len) { got.add(buf[0] & 0xFF); }
            public void onlxProtoProRcPhotoCbk(lxProtoPro p, byte[] buf) {}
            public void onlxProtoProRcRecordCbk(lxProtoPro p, byte[] buf) {}
            public void onlxProtoProDownloadCbk(lxProtoPro p, String url, int percent, lxProtoPro.lxProtoProCntState st, float speed, int size) {}
            public void onlxProtoProCntStateCbk(lxProtoPro p, lxProtoPro.lxProtoProCntState st) { states.add(st); }
            public void onlxProtoProFileListCbk(lxProtoPro p, List<LxProto.FileItem> list) {}
            public void onlxProtoProDevStateCbk(lxProtoPro p, LxProto.DevState st) { got.add(st.getElectricity()); }
        };
    }

    /** After connect, device info is asked for again until it is answered, even once time sync has been. */
    @Test
    public void deviceInfoAskedUntilAnswered() throws Exception {
        // The host property points lxProtoPro at loopback, so connect reaches the server opened
        // below.
        System.setProperty(lxProtoPro.HOST_PROPERTY, "127.0.0.1");
        lxProtoPro.Callback saved = pro.mCallback;
        pro.mCallback = recorder();
        try (ServerSocket server = new ServerSocket(lxProtoPro.mTcpCmdPort, 1, InetAddress.getByName("127.0.0.1"))) {
            pro.connect();
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                int devInfoAsks = 0;
                // The loop ends once Cnted has been reported or after 3 seconds of reading.
                long end = System.currentTimeMillis() + 3000;
                // Answers every time sync by echoing it; the first device-info request is lost.
                while (!states.contains(lxProtoPro.lxProtoProCntState.Cnted) && System.currentTimeMillis() < end) {
                    byte[] len = new byte[4];
                    in.readFully(len);
                    // The length comes from the first header byte alone, so this server handles
                    // only commands under 256 bytes.
                    byte[] cmd = new byte[len[0] & 0xFF];
                    in.readFully(cmd);
                    LxProto.CmdType type = LxProto.CmdInFo.parseFrom(cmd).getType();
                    // The first device-info request gets no reply, the second is echoed back, and
                    // any later ones are ignored. Echoing the command unchanged serves as the
                    // answer because its type matches the request.
                    if (type == LxProto.CmdType.eSyncTimeCmd || (type == LxProto.CmdType.eDevInFoCmd && ++devInfoAsks == 2)) {
                        s.getOutputStream().write(len);
                        s.getOutputStream().write(cmd);
                    }
                }
            }
            assertTrue(states.contains(lxProtoPro.lxProtoProCntState.Cnted));
        } finally {
            pro.disConnect();
            pro.mCallback = saved;
        }
    }

    private static void waitEnded(TcpSocketClient client) throws InterruptedException {
        // Waits at most 100 × 50 ms = 5 s for the receive thread to end.
        for (int i = 0; i < 100 && TcpSocketClient.getRecvThread(client) != null; i++) Thread.sleep(50);
    }

    /** A refused connect ends in state -1 (error), without reconnection and on a new start after a stop. */
    @Test
    public void refusedConnectReportsErrorOnEveryStart() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket at once leaves a port where a
        // connect is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        List<Integer> states = new CopyOnWriteArrayList<>();
        TcpSocketClient.TcpSocketCallback cb = new TcpSocketClient.TcpSocketCallback() {
            public void onlgTcpSocketRecvCbk(TcpSocketClient c, byte[] buf, int len) {}
            public void onlgTcpSocketState(TcpSocketClient c, int state) { states.add(state); }
        };
        TcpSocketClient client = new TcpSocketClient();
        client.startRecvThread(cb, "127.0.0.1", port, 500, 0, false);
        waitEnded(client);
        client.connect("127.0.0.1", port, 500, 0, cb);
        // Waits at most 2 s for the second state to arrive.
        for (int i = 0; i < 100 && states.size() < 2; i++) Thread.sleep(20);
        client.stop();
        waitEnded(client);
        // Exactly two -1 values are expected, one for each start, so no retry has added further
        // states.
        assertEquals(Arrays.asList(-1, -1), states);
    }

    /**
     * Only the low header byte is set and the other three stay zero, which suits payloads under
     * 256 bytes.
     */
    private static byte[] frame(int battery) {
        byte[] b = LxProto.CmdInFo.newBuilder().setType(LxProto.CmdType.eDevSteCmd)
                .setDevState(LxProto.DevState.newBuilder().setElectricity(battery)).build().toByteArray();
        byte[] f = new byte[4 + b.length];
        f[0] = (byte) b.length;
        System.arraycopy(b, 0, f, 4, b.length);
        return f;
    }

    private void feed(TcpSocketClient sock, byte[] data, int from, int to) {
        byte[] part = Arrays.copyOfRange(data, from, to);
        pro.onlgTcpSocketRecvCbk(sock, part, part.length);
    }

    /** Frames split across reads, a frame followed by part of the next, and a bad frame dropped. */
    @Test
    public void tcpFramesAcrossReads() throws Exception {
        TcpSocketClient sock = (TcpSocketClient) field("tcpSock");
        lxProtoPro.Callback saved = pro.mCallback;
        pro.mCallback = recorder();
        try {
            byte[] a = frame(11), b = frame(22), c = frame(33);
            // ab holds all of frame a plus the first three header bytes of b, so the parser must
            // keep a partial header across reads.
            byte[] ab = Arrays.copyOf(a, a.length + 3);
            System.arraycopy(b, 0, ab, a.length, 3);
            feed(sock, ab, 0, ab.length);
            feed(sock, b, 3, b.length);
            // Frame c is split after two header bytes and completed by the next call.
            feed(sock, c, 0, 2);
            feed(sock, c, 2, c.length);
            assertEquals(Arrays.asList(11, 22, 33), got);
            // The header declares 2 payload bytes, and 0xFF 0xFF does not parse as a CmdInFo. The
            // frame after it must still arrive, so the bad frame is consumed rather than left
            // blocking the buffer.
            byte[] bad = {2, 0, 0, 0, (byte) 0xFF, (byte) 0xFF};
            feed(sock, bad, 0, bad.length);
            byte[] d = frame(44);
            feed(sock, d, 0, d.length);
            assertEquals(Arrays.asList(11, 22, 33, 44), got);
        } finally {
            pro.mCallback = saved;
            // Clears the device state that the fed frames left on the shared instance.
            pro.devState = null;
        }
    }

    private byte[] status(int seq, int first) {
        // The 20 at byte 4 matches the packet length, byte 7 carries the sequence number, byte 10
        // holds the checksum, and byte 12 is the payload's first byte that the recorder keeps.
        byte[] d = {0x5B, 0x52, 0x74, 0x3E, 20, 0, 0, (byte) seq, (byte) 0xD0, 0, 0, 0,
                (byte) first, 0, 1, 2, 3, 4, 5, 0x55};
        // The checksum is computed while byte 10 is still zero and is then stored there.
        d[10] = pro.getCheckUdpPkg(d);
        return d;
    }

    /** The UDP checksum, and which status packets reach the callback. */
    @Test
    public void udpChecksumAndStatusPackets() throws Exception {
        // Carries above 8 bits are added back into the sum until it fits in a byte, and the result
        // is then inverted, as the two worked sums show.
        byte[] p = new byte[11];
        p[0] = (byte) 0xFF;
        p[1] = (byte) 0xF4; // sum 0x1F3 folds to 0xF4, inverted 0x0B
        p[10] = 0x0B;
        assertTrue(pro.checkUdpPkg(p, 11));
        p[1] = (byte) 0xFF;
        p[2] = 1; // sum 0x1FF folds twice to 0x01, inverted 0xFE
        p[10] = (byte) 0xFE;
        assertTrue(pro.checkUdpPkg(p, 11));
        assertEquals((byte) 0xFE, pro.getCheckUdpPkg(p));
        assertFalse(pro.checkUdpPkg(p, 10));

        UdpSocketClient sock = (UdpSocketClient) field("udpSock");
        Field oldSn = lxProtoPro.class.getDeclaredField("oldSn");
        oldSn.setAccessible(true);
        // Setting oldSn to -1 makes the first sequence number count as new, whatever earlier tests
        // left behind.
        oldSn.set(pro, -1);
        lxProtoPro.Callback saved = pro.mCallback;
        pro.mCallback = recorder();
        try {
            byte[] s1 = status(5, 0x88);
            pro.onlxUdpSocketCbk(sock, s1, s1.length);
            pro.onlxUdpSocketCbk(sock, s1, s1.length); // same sequence: once only
            byte[] s2 = status(6, 0x81);
            s2[15] ^= 1; // checksum no longer matches
            pro.onlxUdpSocketCbk(sock, s2, s2.length);
            byte[] s3 = status(7, 0x82);
            pro.onlxUdpSocketCbk(sock, s3, 19); // declared length beyond what came
            byte[] s4 = status(8, 0x83);
            s4[0] = 0x5C;
            s4[10] = pro.getCheckUdpPkg(s4); // other marker
            pro.onlxUdpSocketCbk(sock, s4, s4.length);
            byte[] s5 = status(9, 0x84);
            pro.onlxUdpSocketCbk(sock, s5, s5.length);
            // Only s1 and s5 arrive. The repeated s1, the bad checksum, the short length and the
            // other marker are all dropped.
            assertEquals(Arrays.asList(0x88, 0x84), got);
        } finally {
            pro.mCallback = saved;
        }
    }
}
