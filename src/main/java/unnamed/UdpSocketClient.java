package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * One socket bound to a local port and one receive thread that hands each datagram to the
 * callback. Sends go out from the bound socket, so replies come back to that port.
 */
public class UdpSocketClient {
    public String TAG = "lxUdpSocket";
    private DatagramSocket mSocket = null;
    private volatile UdpSocketCallback mRecvCbk = null;

    public interface UdpSocketCallback {
        void onlxUdpSocketCbk(UdpSocketClient socket, byte[] buf, int len);
    }

    /**
     * A second start on the same port keeps the socket and only replaces the callback. Returns 0,
     * or -1 when the port cannot be bound.
     */
    public synchronized int start(int port, UdpSocketCallback cbk) {
        this.mRecvCbk = cbk;
        if (this.mSocket != null && !this.mSocket.isClosed() && this.mSocket.getLocalPort() == port) {
            return 0;
        }
        stopSocket();
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
        } catch (Exception e) {
            LogUtil.error(TAG, "bind %d: %s", port, e.getMessage());
            return -1;
        }
        this.mSocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The buffer is reused; the callback copies what it keeps.
                byte[] buf = new byte[4000];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                while (!socket.isClosed()) {
                    try {
                        packet.setLength(buf.length);
                        socket.receive(packet);
                    } catch (Exception e) {
                        break;
                    }
                    UdpSocketCallback cbk = UdpSocketClient.this.mRecvCbk;
                    if (cbk != null) {
                        cbk.onlxUdpSocketCbk(UdpSocketClient.this, buf, packet.getLength());
                    }
                }
            }
        }, TAG).start();
        return 0;
    }

    // Closing the socket ends the receive thread. Safe when not started.
    public synchronized void stop() {
        this.mRecvCbk = null;
        stopSocket();
    }

    private void stopSocket() {
        if (this.mSocket != null) {
            this.mSocket.close();
            this.mSocket = null;
        }
    }

    /**
     * Blocking; returns true once the datagram is handed to the system, false for empty data or an
     * error. Without a bound socket a temporary one is used.
     */
    public boolean sendTo(String host, int port, byte[] data) {
        if (host == null || data == null || data.length == 0) {
            return false;
        }
        DatagramSocket socket = this.mSocket;
        try {
            DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(host), port);
            if (socket != null && !socket.isClosed()) {
                socket.send(packet);
            } else {
                DatagramSocket tmp = new DatagramSocket();
                try {
                    tmp.send(packet);
                } finally {
                    tmp.close();
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.error(TAG, "sendTo %s:%d: %s", host, port, e.getMessage());
            return false;
        }
    }
}
