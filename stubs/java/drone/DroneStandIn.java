// Stand-in for the drone (a FLOW_ Wi-Fi drone with an SD card), as a loopback server on 127.0.0.1
// on the ports lxProtoPro names. TCP 11000: length-prefixed LxProto.CmdInFo frames; it answers
// time sync, device info, device state and file-list requests from a small state of its own and
// applies camera switch, SD record, photo, mirror, format, pull permission and delete to it.
// UDP 12000: receives control packets; once one has come, it sends a status packet every 100 ms
// to where it came from (UDP 12001). Everything received is logged to System.out with the prefix
// "[drone] " (a line repeating the previous one of its kind is not printed again) and kept in a
// list that received() returns; files() gives the names on its SD card.
// Use: new DroneStandIn().start(); point the app at it with -Dlyhfpv.host=127.0.0.1; stop().
package drone;

import com.calvadex.LxProto;
import com.calvadex.lxProtoPro;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DroneStandIn {
    public static final String HOST = "127.0.0.1";
    public static final int SD_CAPACITY_KB = 32 * 1024 * 1024;

    // The drone's state; tests may set sdCard before start().
    public volatile boolean sdCard = true;
    public volatile int battery = 80;
    public volatile int camera = 1;
    public volatile int mirror = 0;
    public volatile int pullPermis = 0;
    public volatile long recordStart = 0;
    private final List<String> files = new ArrayList<>();
    // The last control datagram received, header included.
    public volatile byte[] lastControl = null;

    private final List<String> received = new ArrayList<>();
    private final Map<String, String> lastPrinted = new HashMap<>();
    private final List<Socket> clients = new ArrayList<>();
    private ServerSocket server;
    private DatagramSocket udp;
    private volatile SocketAddress controller = null;
    private volatile boolean running = false;
    private int fileNo = 1;
    private int statusSeq = 0;

    public DroneStandIn() {
        files.add("IMG_0001.jpg");
        files.add("IMG_0002.jpg");
        files.add("VID_0001.mp4");
    }

    public synchronized void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(HOST, lxProtoPro.mTcpCmdPort));
        udp = new DatagramSocket(new InetSocketAddress(HOST, lxProtoPro.mUdpSendPort));
        running = true;
        thread("accept", this::acceptLoop);
        thread("udp", this::udpLoop);
        thread("status", this::statusLoop);
    }

    public synchronized void stop() {
        running = false;
        try {
            server.close();
        } catch (Exception ignored) {
        }
        udp.close();
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (Exception ignored) {
                }
            }
            clients.clear();
        }
    }

    // The names on the SD card.
    public synchronized List<String> files() {
        return new ArrayList<>(files);
    }

    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void log(String kind, String text) {
        synchronized (received) {
            received.add(kind + " " + text);
            if (!text.equals(lastPrinted.put(kind, text))) {
                System.out.println("[drone] " + kind + " " + text);
            }
        }
    }

    private void thread(String name, Runnable r) {
        Thread t = new Thread(r, "drone-" + name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket s = server.accept();
                synchronized (clients) {
                    clients.add(s);
                }
                log("tcp", "connect");
                thread("client", () -> clientLoop(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    // Frames: 4-byte little-endian length, then a CmdInFo.
    private void clientLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] len = new byte[4];
            while (running) {
                in.readFully(len);
                int n = (len[0] & 0xFF) | (len[1] & 0xFF) << 8 | (len[2] & 0xFF) << 16 | (len[3] & 0xFF) << 24;
                byte[] buf = new byte[n];
                in.readFully(buf);
                for (LxProto.CmdInFo reply : handle(LxProto.CmdInFo.parseFrom(buf))) {
                    byte[] b = reply.toByteArray();
                    byte[] frame = new byte[4 + b.length];
                    frame[0] = (byte) b.length;
                    frame[1] = (byte) (b.length >> 8);
                    frame[2] = (byte) (b.length >> 16);
                    frame[3] = (byte) (b.length >> 24);
                    System.arraycopy(b, 0, frame, 4, b.length);
                    synchronized (out) {
                        out.write(frame);
                        out.flush();
                    }
                }
            }
        } catch (IOException e) {
            log("tcp", "closed");
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized List<LxProto.CmdInFo> handle(LxProto.CmdInFo cmd) {
        List<LxProto.CmdInFo> replies = new ArrayList<>();
        LxProto.CmdInFo.Builder reply = LxProto.CmdInFo.newBuilder().setType(cmd.getType());
        switch (cmd.getType()) {
            case eSyncTimeCmd:
                LxProto.TimeInFo t = cmd.getTInfo();
                log("tcp", String.format("syncTime %04d-%02d-%02d %02d:%02d:%02d tz %d", t.getYear(), t.getMonth(),
                        t.getDay(), t.getHh(), t.getMm(), t.getSs(), t.getTimeZone()));
                replies.add(reply.setTInfo(t).build());
                break;
            case eDevInFoCmd:
                log("tcp", "devInfo");
                replies.add(reply.setDevInfo(LxProto.DevInFo.newBuilder().setHasSdCar(sdCard)
                        .addStInfo(LxProto.StInfo.newBuilder().setUrlSuffix("live"))).build());
                break;
            case eDevSteCmd:
                log("tcp", "devState");
                replies.add(reply.setDevState(devState()).build());
                break;
            case eFileListCmd:
                log("tcp", "fileList");
                // code 1 opens the list, 0 closes it; two names per packet
                for (int i = 0; i == 0 || i < files.size(); i += 2) {
                    LxProto.CmdInFo.Builder b = LxProto.CmdInFo.newBuilder().setType(cmd.getType());
                    for (int k = i; k < Math.min(i + 2, files.size()); k++) {
                        b.addFlist(LxProto.FileItem.newBuilder().setName(files.get(k)));
                    }
                    replies.add(b.setAckInFo(LxProto.AckInFo.newBuilder().setCode(i == 0 ? 1 : 2)).build());
                }
                replies.add(reply.setAckInFo(LxProto.AckInFo.newBuilder().setCode(0)).build());
                break;
            case eCtrlCmd:
                LxProto.CtrlCmd c = cmd.getCtrl();
                log("tcp", "ctrl " + c.getType() + " " + c.getValue());
                applyCtrl(c.getType(), c.getValue());
                break;
            case eFileCtrlCmd:
                LxProto.FileCtrl f = cmd.getFctrl();
                log("tcp", "fileCtrl act " + f.getAct() + " " + f.getName());
                if (f.getAct() == 3) files.remove(f.getName());
                break;
            default:
                log("tcp", "unknown " + cmd.getTypeValue());
                break;
        }
        return replies;
    }

    private void applyCtrl(LxProto.CtrlType type, int value) {
        switch (type) {
            case eCtrlStreamIdCmd:
                camera = value;
                break;
            case eCtrlSdRecSteCmd:
                if (value == 1 && recordStart == 0 && sdCard) {
                    recordStart = System.currentTimeMillis();
                } else if (value == 0 && recordStart != 0) {
                    recordStart = 0;
                    files.add(String.format("VID_%04d.mp4", ++fileNo));
                }
                break;
            case eCtrlSdCapPicCmd:
                if (sdCard) files.add(String.format("IMG_%04d.jpg", ++fileNo));
                break;
            case eCtrlStMirrorCmd:
                mirror = value;
                break;
            case eCtrlSdFormatCmd:
                files.clear();
                break;
            case eCtrlStPermisCmd:
                pullPermis = value;
                break;
            default:
                break;
        }
    }

    private LxProto.DevState devState() {
        long rec = recordStart;
        return LxProto.DevState.newBuilder()
                .setElectricity(battery)
                .setSdState(sdCard ? 1 : 0)
                .setSdCapacity(sdCard ? SD_CAPACITY_KB : 0)
                .setUsedPercent(sdCard ? Math.min(100, 5 + 2 * files.size()) : 0)
                .setSdRecState(rec != 0 ? 1 : 0)
                .setSdRecTime(rec != 0 ? (int) (System.currentTimeMillis() - rec) : 0)
                .setStreamState(1)
                .setPullPermis(pullPermis)
                .setMirrorState(mirror)
                .build();
    }

    private void udpLoop() {
        byte[] buf = new byte[2048];
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        while (running) {
            try {
                p.setLength(buf.length);
                udp.receive(p);
            } catch (IOException e) {
                return;
            }
            byte[] d = new byte[p.getLength()];
            System.arraycopy(buf, 0, d, 0, d.length);
            controller = p.getSocketAddress();
            lastControl = d;
            boolean ok = d.length >= 12 && (d[4] & 0xFF | (d[5] & 0xFF) << 8) == d.length && checksum(d) == d[10];
            log("udp", String.format("cmd 0x%02x%02x %s", d.length > 9 ? d[9] : 0, d.length > 8 ? d[8] : 0,
                    ok ? "ok " + hex(d, 12) : "bad " + hex(d, 0)));
        }
    }

    // Status as FlightController reads it: 88 00 flyStatus battery bits 00 xor(1..5) 55, where the
    // bits are speed (from the last control packet), up/down PTZ and the photo and video flags.
    private void statusLoop() {
        while (running) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            SocketAddress to = controller;
            byte[] c = lastControl;
            if (to == null || c == null) continue;
            int bits = 0x08;
            if (c.length >= 12 + 20 && c[12] == (byte) 0x66 && c[13] == 0x14) {
                bits |= (c[18] >> 6) & 0x03;
                bits |= (c[19] & 0x01) != 0 ? 0x20 : 0;
                bits |= (c[19] & 0x02) != 0 ? 0x40 : 0;
            }
            byte[] s = new byte[]{(byte) 0x88, 0, 0, (byte) battery, (byte) bits, 0, 0, 0x55};
            for (int i = 1; i <= 5; i++) s[6] ^= s[i];
            byte[] d = new byte[12 + s.length];
            d[0] = 0x5B;
            d[1] = 0x52;
            d[2] = 0x74;
            d[3] = 0x3E;
            d[4] = (byte) d.length;
            d[7] = (byte) statusSeq++;
            d[8] = (byte) 0xD0;
            System.arraycopy(s, 0, d, 12, s.length);
            d[10] = checksum(d);
            try {
                udp.send(new DatagramPacket(d, d.length, to));
            } catch (IOException ignored) {
            }
        }
    }

    // The sum of every byte but byte 10, carries folded back, inverted.
    public static byte checksum(byte[] d) {
        int sum = 0;
        for (int i = 0; i < d.length; i++) {
            if (i != 10) sum += d[i] & 0xFF;
        }
        while ((sum >> 8) != 0) sum = (sum & 0xFF) + (sum >> 8);
        return (byte) ~sum;
    }

    private static String hex(byte[] d, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < d.length; i++) sb.append(String.format("%02x ", d[i]));
        return sb.toString().trim();
    }
}
