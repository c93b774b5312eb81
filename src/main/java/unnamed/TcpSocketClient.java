/*
 * Keeps one TCP connection to a host on a background ReceiveThread. That thread connects, reads
 * into a 4000-byte buffer and hands each chunk to a callback; when reconnection is on, it
 * reconnects after errors or a peer close. The client holds the thread, the callback and a helper
 * SendCmdThread in fields that the inner threads read and clear, and setState forwards only
 * changed states (1, 0, -1). Sends check the current connection and write on a new thread through
 * the synchronized writeBytes. stop sets the exit flags, closes the socket and interrupts the
 * thread, which then reports -1 and clears the client's fields.
 */
package unnamed;

import com.tools.lgUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

public class TcpSocketClient implements Serializable {
    /**
     * Receives data chunks and state changes. ReceiveThread clears it when its loop ends; after
     * that, setState reports nothing and received data goes nowhere.
     */
    private TcpSocketCallback mRecvCbk = null;
    /**
     * Non-null while a receive thread exists, and startRecvThread will not start a second one. The
     * thread sets this back to null itself when it finishes; stopRecvThread does not.
     */
    private ReceiveThread mThread = null;
    /**
     * Helper thread that runs only between a successful connect and the next closeSocket.
     */
    private SendCmdThread mSendCmdTh = null;

    public int userTag = -1;
    public String TAG = "lxTcpSocket";
    /**
     * Last state passed to the callback. -2 matches none of 1, 0 or -1, so the first report after
     * a start always goes through.
     */
    private int oldState = -2;

    /**
     * Starts only when no receive thread exists. Otherwise every argument, including the callback,
     * is ignored and the running thread keeps its settings.
     */
    public final void startRecvThread(TcpSocketCallback recvCbk, String host, int port, int connectTimeoutMs, int recvTimeoutMs, boolean reconnect) {
        boolean started;
        if (this.mThread == null) {
            this.mThread = new ReceiveThread(host, port, connectTimeoutMs, recvTimeoutMs, reconnect);
            // The callback and a fresh state are in place before the thread can report anything.
            this.mRecvCbk = recvCbk;
            this.oldState = -2;
            this.mThread.start();
            started = true;
        } else {
            started = false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("开启线程:");
        sb.append(started ? "1" : "0");
    }

    /**
     * The order matters: isStopRun makes the final state -1, the exit flag ends the loop at its
     * next check, closing the socket makes a blocked read throw, and the interrupt cuts the pacing
     * sleep short. The thread clears mThread itself, so a new connect can succeed only after the
     * thread has left run.
     */
    public final void stopRecvThread() {
        boolean stopped;
        ReceiveThread receiveThread = this.mThread;
        if (receiveThread != null) {
            try {
                receiveThread.isStopRun = true;
                receiveThread.setExit(true);
                this.mThread.closeSocket();
                this.mThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopped = true;
        } else {
            stopped = false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("关闭线程: ");
        sb.append(stopped ? "1" : "0");
    }

    /**
     * Both methods run on the receive thread. recvBuffer is the thread's reused read buffer: only
     * its first length bytes are new, and the next read overwrites them, so keep a copy.
     */
    public interface TcpSocketCallback {
        void onlgTcpSocketRecvCbk(TcpSocketClient tcpSocketClient, byte[] recvBuffer, int length);

        void onlgTcpSocketState(TcpSocketClient tcpSocketClient, int state);
    }

    public void stop() {
        stopRecvThread();
    }

    /**
     * Always asks for reconnection, and does nothing if a receive thread is already running.
     */
    public void connect(String host, int port, int connectTimeoutMs, int recvTimeoutMs, TcpSocketCallback tcpSocketCallback) {
        startRecvThread(tcpSocketCallback, host, port, connectTimeoutMs, recvTimeoutMs, true);
    }

    /**
     * True only while a receive thread holds a connected socket. closeSocket nulls the socket, so
     * this turns false right after any close.
     */
    public boolean isConnected() {
        ReceiveThread receiveThread = this.mThread;
        return (receiveThread == null || !receiveThread.isSocketConnected()) ? false : true;
    }

    /**
     * Returns -1 for null data; otherwise returns the result of sendBytes for the whole array.
     */
    public int send(final byte[] data) {
        if (data == null) {
            return -1;
        }
        return sendBytes(data, data.length);
    }

    /**
     * Returns 0 as soon as the write is scheduled and -1 when there is no connected socket. The
     * write's own result is not returned; a failed write shows up only as state -1. The caller's
     * array is used as is, so changing it before the write runs changes what is sent. Each call
     * starts its own thread, so two quick sends have no fixed order.
     */
    public int sendBytes(final byte[] data, final int length) {
        ReceiveThread receiveThread = this.mThread;
        if (receiveThread == null || !receiveThread.isSocketConnected()) {
            return -1;
        }
        this.mThread.setSendTms(System.currentTimeMillis());
        // The write happens on its own thread so the caller is never blocked by the socket
        new Thread(new Runnable() {
            @Override
            public void run() {
                // mThread is read again on the write thread, so the bytes go to whichever receive
                // thread exists when the write runs, or nowhere if none does.
                if (TcpSocketClient.this.mThread != null) {
                    TcpSocketClient.this.mThread.sendBytesOf(data, length);
                }
            }
        }).start();
        return 0;
    }

    // Notifies the callback only when the state changes: 1 connected, 0 closed by peer, -1 error or stopped
    public final void setState(int state) {
        // Called from the receive thread and from write threads. Example: a failed write reports
        // -1, then the read fails and reports -1 again, which is swallowed; the next successful
        // connect reports 1.
        TcpSocketCallback tcpSocketCallback = this.mRecvCbk;
        if (tcpSocketCallback != null && this.oldState != state) {
            this.oldState = state;
            tcpSocketCallback.onlgTcpSocketState(this, state);
        }
    }

    /**
     * Owns the socket and its streams. Each pass of run connects if needed, reads once and then
     * sleeps. The exit flag, an end of stream without reconnection, any exception without
     * reconnection, or an interrupt during the sleep ends the loop.
     */
    public class ReceiveThread extends Thread implements Serializable {
        /**
         * Set only by stopRecvThread; forces the final reported state to -1.
         */
        public boolean isStopRun = false;
        private int Port = 0;
        /**
         * Connect timeout in milliseconds, also used as the minimum spacing between connect
         * attempts.
         */
        private int CntTimeOutMs = 2000;
        private boolean IsExit = false;
        /**
         * Reused for every read and handed straight to the callback.
         */
        private byte[] ReadBuf = new byte[4000];
        private Socket mSocket = null;
        private InputStream mInputStream = null;
        private OutputStream mOutputStream = null;
        private long recvTms = 0;
        private long sendTms = 0;
        /**
         * Used when the constructor receives a null host.
         */
        private String Host = "192.168.0.161";
        /**
         * Read timeout; a value of 0 or below leaves reads without a timeout.
         */
        private int recvTimOutMs = -1;
        private String mLocalIpStr = "0.0.0.0";
        private int mLocalPort = 0;
        private int mLocalIp = 0;
        /**
         * When false, an end of stream or any exception ends the thread instead of reconnecting.
         */
        private boolean bReconnection = true;

        public long setSendTms(long sendTms) {
            this.sendTms = sendTms;
            return sendTms;
        }

        public int sendBytesOf(byte[] data, int length) {
            return writeBytes(data, length);
        }

        /**
         * Connect timeouts of 100 ms or less fall back to 2000, so 50 gives 2000 and 5000 stays
         * 5000. A port of 0 is accepted here, but it makes run report -1 and quit before
         * connecting.
         */
        public ReceiveThread(String host, int port, int connectTimeoutMs, int recvTimeoutMs, boolean reconnect) {
            if (host != null) {
                this.Host = host;
            }
            this.bReconnection = reconnect;
            this.Port = port;
            this.CntTimeOutMs = connectTimeoutMs > 100 ? connectTimeoutMs : this.CntTimeOutMs;
            this.recvTimOutMs = recvTimeoutMs;
            setExit(false);
        }

        public boolean setExit(boolean exit) {
            this.IsExit = exit;
            return exit;
        }

        /**
         * Each close has its own try so one failure does not skip the rest, and a field is nulled
         * only after its close succeeds. Runs on the receive thread and, through stopRecvThread,
         * on the caller's thread. Also stops the helper thread, so the helper lives only while
         * connected.
         */
        public final void closeSocket() {
            try {
                OutputStream outputStream = this.mOutputStream;
                if (outputStream != null) {
                    outputStream.close();
                    this.mOutputStream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                InputStream inputStream = this.mInputStream;
                if (inputStream != null) {
                    inputStream.close();
                    this.mInputStream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Socket socket = this.mSocket;
                if (socket != null) {
                    socket.close();
                    this.mSocket = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.mLocalPort = 0;
            this.mLocalIp = 0;
            this.mLocalIpStr = "0.0.0.0";
            this.recvTms = 0L;
            TcpSocketClient.this.stopSendCmdThread();
        }

        public boolean isSocketConnected() {
            Socket socket = this.mSocket;
            return socket != null && socket.isConnected();
        }

        /**
         * Synchronized so concurrent sends never interleave bytes. Returns -1 for null or empty
         * data, for length above data.length, or when there is no stream. Returns 0 after a failed
         * write, which also reports -1 and closes the socket, so the receive loop's read fails and
         * it reconnects or exits. Otherwise returns data.length even when length is smaller:
         * 10-byte data with length 4 writes 4 bytes and returns 10.
         */
        public final synchronized int writeBytes(byte[] data, int length) {
            if (data != null && data.length >= 1 && data.length >= length && this.mOutputStream != null) {
                try {
                    this.sendTms = System.currentTimeMillis();
                    this.mOutputStream.write(data, 0, length);
                    this.mOutputStream.flush();
                } catch (Exception e) {
                    String tag = TcpSocketClient.this.TAG;
                    e.printStackTrace();
                    TcpSocketClient.this.setState(-1);
                    closeSocket();
                    return 0;
                }
                // Dump errors are swallowed so logging never changes the return value.
                try {
                    // Frames of type 5, and of type 3 with byte 9 set to 1, are not dumped
                    if (data.length < 6) {
                        lgUtil.formatBytesDump("发送: ", true, data, data.length);
                    } else {
                        byte cmd = data[5];
                        if (cmd != 3 || data.length <= 9 || data[9] != 1) {
                            if (cmd != 5) {
                                lgUtil.formatBytesDump("发送: ", true, data, data.length);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                return data.length;
            }
            return -1;
        }

        @Override
        public void run() {
            // Final state when the loop ends without an error and without a stop.
            int exitNo = 0;
            // Stays true except on a clean end of stream without reconnection, so every other exit
            // reports -1.
            boolean isErr = true;
            // Time of the last connect attempt, used to pace retries.
            long lastTms = 0;
            while (!this.IsExit) {
                try {
                    if (this.mSocket == null) {
                        // A zero port cannot be connected, so the thread reports -1 and ends.
                        if (this.Port == 0) {
                            TcpSocketClient.this.setState(-1);
                            this.IsExit = true;
                            break;
                        }
                        lastTms = System.currentTimeMillis();
                        String tag = TcpSocketClient.this.TAG;
                        StringBuilder sb = new StringBuilder();
                        sb.append("连接开始: ");
                        sb.append(this.Host);
                        sb.append(":");
                        sb.append(this.Port);
                        sb.append("  TO:");
                        sb.append(this.CntTimeOutMs);
                        sb.append("  ");
                        this.mSocket = new Socket();
                        // Set before connecting. Values below 1000 ms are raised, so 300 becomes
                        // 1000. When no data arrives in time the read throws, and the catch treats
                        // that like any other error.
                        if (this.recvTimOutMs > 0) {
                            this.mSocket.setSoTimeout(Math.max(1000, this.recvTimOutMs));
                        }
                        // Blocks for at most CntTimeOutMs; a refused or timed-out connect throws
                        // into the catch.
                        this.mSocket.connect(new InetSocketAddress(this.Host, this.Port), this.CntTimeOutMs);
                        this.mSocket.setKeepAlive(true);
                        this.mOutputStream = this.mSocket.getOutputStream();
                        this.mInputStream = this.mSocket.getInputStream();
                        byte[] address = this.mSocket.getLocalAddress().getAddress();
                        if (address == null || address.length < 4) {
                            this.mLocalIp = 0;
                            this.mLocalIpStr = "0.0.0.0";
                        } else {
                            // Local IPv4 address packed little-endian into an int
                            int i = address[0] & 255;
                            // Example: local address bytes 1, 2, 3, 4 give 0x04030201.
                            this.mLocalIp = i | ((address[1] & 255) << 8) | ((address[2] & 255) << 16) | ((address[3] & 255) << 24);
                            this.mLocalIpStr = String.format(Locale.ENGLISH, "%d.%d.%d.%d", i, address[1] & 255, address[2] & 255, address[3] & 255);
                        }
                        this.recvTms = System.currentTimeMillis();
                        this.mLocalPort = this.mSocket.getLocalPort();
                        tag = TcpSocketClient.this.TAG;
                        String.format(Locale.ENGLISH, "连接成功: Host[%s:%d]   Local[%s:%d] 0x%08x", this.Host, this.Port, this.mLocalIpStr, this.mLocalPort, this.mLocalIp);
                        // State 1 is reported before the helper thread starts.
                        TcpSocketClient.this.setState(1);
                        TcpSocketClient.this.startSendCmdThread();
                    }
                    if (this.mSocket != null && this.mInputStream != null) {
                        // Blocks until data arrives, the peer closes (-1), the read timeout
                        // passes, or the socket is closed.
                        int n = this.mInputStream.read(this.ReadBuf);
                        if (n < 0) {
                            // Without reconnection, a peer close ends the loop as a clean exit,
                            // giving final state 0 unless a stop was requested.
                            if (!this.bReconnection) {
                                this.IsExit = true;
                                isErr = false;
                                break;
                            }
                            // With reconnection, state 0 is reported and the socket closed; the
                            // next pass connects again.
                            TcpSocketClient.this.setState(0);
                            closeSocket();
                        } else {
                            this.recvTms = System.currentTimeMillis();
                            if (TcpSocketClient.this.mRecvCbk != null) {
                                TcpSocketClient.this.mRecvCbk.onlgTcpSocketRecvCbk(TcpSocketClient.this, this.ReadBuf, n);
                            }
                        }
                    }
                } catch (Exception e) {
                    String tag = TcpSocketClient.this.TAG;
                    // Without reconnection any exception, including the one a stop causes by
                    // closing the socket, ends the thread with state -1. Otherwise state -1 is
                    // reported and the next pass reconnects.
                    if (!this.bReconnection) {
                        this.IsExit = true;
                        break;
                    }
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("读取/连接 异常，重连...[");
                    sb2.append(e.getMessage());
                    sb2.append("]");
                    // State -1 is reported before closing, and the next pass reconnects after the
                    // pacing sleep.
                    TcpSocketClient.this.setState(-1);
                    closeSocket();
                }
                try {
                    // While disconnected, retry at most once per connect timeout
                    long curTms = System.currentTimeMillis();
                    // Example with a 2000 ms timeout: a connect refused 20 ms after lastTms leads
                    // to a sleep of about 1980 ms, while one that timed out after the full 2000 ms
                    // retries at once.
                    long sleepTms = (this.CntTimeOutMs - (curTms - lastTms)) < 0 ? 0L : this.CntTimeOutMs - (curTms - lastTms);
                    // While connected, lastTms moves forward once per timeout period, so after a
                    // disconnect the wait runs to the end of the current period.
                    if (curTms - lastTms > this.CntTimeOutMs) {
                        lastTms = curTms;
                    }
                    // While connected, the loop pauses 1 ms between reads.
                    sleep(this.mSocket != null ? 1L : sleepTms);
                } catch (InterruptedException ex) {
                    this.IsExit = true;
                    break;
                }
            }
            // Example: a peer close without reconnection and without a stop gives 0; every other
            // ending gives -1.
            TcpSocketClient.this.setState(isErr || this.isStopRun ? -1 : exitNo);
            // The final state is reported first. Then the callback and thread fields are cleared
            // so a later startRecvThread can start a fresh thread, and the socket is closed after
            // that.
            TcpSocketClient.setRecvCbk(TcpSocketClient.this, null);
            TcpSocketClient.setRecvThread(TcpSocketClient.this, null);
            closeSocket();
            String tag = TcpSocketClient.this.TAG;
            StringBuilder sb3 = new StringBuilder();
            sb3.append("退出 连接 线程");
            sb3.append("  isError:");
            sb3.append(isErr);
            sb3.append("  isStopRun:");
            sb3.append(this.isStopRun);
            sb3.append("   mSocket:");
            sb3.append(isSocketConnected());
        }
    }

    /**
     * Helper started after each connect. It wakes every 500 ms and moves lastTickMs forward once
     * more than 1000 ms have passed, and it stops when stopFlag is set or it is interrupted.
     */
    public class SendCmdThread extends Thread {
        public boolean stopFlag = false;
        public long lastTickMs = 0;
        public int tickCount = 0;

        public SendCmdThread() {
        }

        // Returns true when the sleep was interrupted
        public final boolean sleepInterruptible(long ms) {
            try {
                Thread.sleep(ms);
                return false;
            } catch (InterruptedException e) {
                return true;
            }
        }

        @Override
        public void run() {
            while (!this.stopFlag && !sleepInterruptible(500L)) {
                long now = System.currentTimeMillis();
                long elapsed = now - this.lastTickMs;
                if (elapsed > 1000) {
                    this.lastTickMs = now;
                }
            }
        }
    }

    /**
     * Static accessors for the private fields; ReceiveThread uses setRecvCbk and setRecvThread to
     * clear them when it exits.
     */
    public static TcpSocketCallback setRecvCbk(TcpSocketClient client, TcpSocketCallback tcpSocketCallback) {
        client.mRecvCbk = tcpSocketCallback;
        return tcpSocketCallback;
    }

    public static ReceiveThread setRecvThread(TcpSocketClient client, ReceiveThread receiveThread) {
        client.mThread = receiveThread;
        return receiveThread;
    }

    public static ReceiveThread getRecvThread(TcpSocketClient client) {
        return client.mThread;
    }

    public static TcpSocketCallback getRecvCbk(TcpSocketClient client) {
        return client.mRecvCbk;
    }

    public static void callStartSendCmdThread(TcpSocketClient client) {
        client.startSendCmdThread();
    }

    public static void callStopSendCmdThread(TcpSocketClient client) {
        client.stopSendCmdThread();
    }

    /**
     * At most one helper runs; a second start while one exists does nothing.
     */
    public final void startSendCmdThread() {
        if (this.mSendCmdTh != null) {
            return;
        }
        SendCmdThread sendCmdThread = new SendCmdThread();
        this.mSendCmdTh = sendCmdThread;
        sendCmdThread.start();
    }

    /**
     * The flag and the interrupt together end the helper at once, even in the middle of a sleep.
     * Clearing the field lets the next connect start a new helper.
     */
    public final void stopSendCmdThread() {
        SendCmdThread sendCmdThread = this.mSendCmdTh;
        if (sendCmdThread != null) {
            sendCmdThread.stopFlag = true;
            sendCmdThread.interrupt();
            this.mSendCmdTh = null;
        }
    }

    public static void callSetState(TcpSocketClient client, int state) {
        client.setState(state);
    }
}
