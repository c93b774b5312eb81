/*
 * Drives a camera device over a TCP command link and a UDP status link, through one shared
 * instance. connect starts the UDP listener, the TCP connection and a polling thread. TCP replies
 * arrive as length-prefixed protobuf CmdInFo frames; they are buffered, split and dispatched to
 * update the device info, the device state and the file list. UDP packets are checked by marker,
 * length and checksum before their payload is passed on. The polling thread reads the shared flags
 * and device state to resend pending requests and to poll state while connected, and results reach
 * the single registered Callback.
 */
package com.calvadex;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lxProLib.lxEglView;
import com.tools.lgUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.ByteRingBuffer;
import unnamed.LogUtil;
import unnamed.TcpSocketClient;
import unnamed.UdpSocketClient;

public class lxProtoPro implements UdpSocketClient.UdpSocketCallback, TcpSocketClient.TcpSocketCallback {
    private static final String TAG = "lxProtoPro";

    /**
     * Created at class load; the private constructor leaves getInstance as the only way to reach
     * it.
     */
    private static final lxProtoPro mPro=new lxProtoPro();
    public static lxProtoPro getInstance(){return mPro;}

    private lxProtoPro() {}

    private static final String kStatus = "status";
    private static final String kType = "type";

    public String mJsonCmd = null;

    public String mCmd2InFo=null;

    /**
     * Holds the URL suffix from the first stream entry of the last device info reply, or null.
     * connect and disConnect clear it.
     */
    private String UrlFname =null;
    public void  setUrlFname(final String psFname) {
        UrlFname =psFname;
    }

    public static String getHostIpAddr() {
        return mHost;
    }

    public static final String eRelesUrl = "192.168.210.1";
    public static final String eDebugUrl = "192.168.1.3";

    public static void setHostIpAddr(String hostIpAddr) {
        mHost = hostIpAddr;
    }

    /**
     * Static, so it is shared by every user of the singleton. Used for the TCP, UDP, RTSP and HTTP
     * addresses, and read when each connection or URL is made.
     */
    public static String mHost = eRelesUrl;
    public static final String HOST_PROPERTY = "lyhfpv.host";
    public static final int RtspProType = 0;
    /**
     * Passed as the last timing argument to the command socket's connect, so a change takes effect
     * from the next connect.
     */
    public static int recvTimOutMs = 3000;

    public static int getRtspProType()
    {
        return 1;
    }

    public int rtspRestart() {
        return  0;
    }

    /**
     * Built from mHost alone, with no port or path.
     */
    public String rtspUrl(Context context) {
        return String.format(Locale.ENGLISH,"rtsp://%s", mHost);
    }

    public static final int mTcpCmdPort = 11000;

    /**
     * Command socket. Replies are framed as a 4-byte little-endian length plus a CmdInFo, and
     * requests are framed the same way by sendTcpData.
     */
    private static final TcpSocketClient tcpSock = new TcpSocketClient();

    public static final int mUdpRecvPort = 12001;

    public static final int mUdpSendPort = 12000;

    private static final UdpSocketClient udpSock = new UdpSocketClient();

    public static final int mTcpDnldPort = 11001;

    private static final TcpSocketClient getPicListSock = new TcpSocketClient(); //获取photo 图片列表

    public static final String eDevRootPath = "/mnt/extsd/FLD_1080P/";
    private static final String klgLcRecPath = "LcVideo";
    private static final String klgLcPicPath = "LcPhoto";
    private static final String klgSdRecPath = "SdVideo";
    private static final String klgSdPicPath = "SdPhoto";
    private static final String klgSdCarTmpPath = "SdTmp";
    /**
     * Joins mHost, port 8000, eDevRootPath and the file name. With file "a.mp4" the path part is
     * "/mnt/extsd/FLD_1080P/a.mp4".
     */
    public static String getUrl(String lxsFile) {
        return "http://" + mHost + ":8000" + eDevRootPath + lxsFile;
    }

    /**
     * Last state passed to onCntStateCbk; null until the first command socket state change.
     */
    private lxProtoProCntState cntState = null;

    public interface Callback {
        void onlxProtoProCmdCbk(lxProtoPro pro, String cmd); //json 协议数据
        void onlxProtoProUdpCmdCbk(lxProtoPro pro, byte[] buf, int len); //udp 返回控制数据

        void onlxProtoProRcPhotoCbk(lxProtoPro pro, byte[] buf); //拍照状态返回

        void onlxProtoProRcRecordCbk(lxProtoPro pro, byte[] buf); //录制状态返回

        void onlxProtoProDownloadCbk(lxProtoPro pro, final String url, final int percent
                , lxProtoProCntState state, float speed ,int filesize);

        void onlxProtoProCntStateCbk(lxProtoPro pro,
                                     lxProtoProCntState st);

        void onlxProtoProFileListCbk(lxProtoPro pro, List<LxProto.FileItem> items);

        void onlxProtoProDevStateCbk(lxProtoPro pro, LxProto.DevState state);

    }

    /**
     * Single listener. Each notification checks it for null, so events that arrive before it is
     * set are dropped.
     */
    public Callback mCallback = null;

    private static final int eGetCmdSyncTme             = 1; // 同步时间
    private static final int eGetCmdVideoStatus         = 2; // 录像状态
    private static final int eGetCmdSDSpace             = 4; // sd空间
    private static final int eGetCmdDevInFo             = 8; // 设备信息
    private static final int eGetCmdMediaattr           = 16;
    private static final int eGetCmdDevParameter        = 32;

    /**
     * Each request has its own bit, so OR-ing all six gives 1|2|4|8|16|32 = 63.
     */
    private static final int eGetCmdAllInFo = (eGetCmdSyncTme | eGetCmdVideoStatus | eGetCmdSDSpace  | eGetCmdDevInFo | eGetCmdMediaattr
            | eGetCmdDevParameter);

    /**
     * False until a device info reply arrives. It turns false again on each new connection,
     * because the connected state clears devInfo.
     */
    public boolean bSupportSdCar() {
        return devInfo==null ? false : devInfo.getHasSdCar();
    }

    /**
     * Requires both the socket's own connected flag and the Cnted state. After an Error or Stop
     * callback this is false even if the socket still reports connected.
     */
    public boolean bConted() {
        return tcpSock.isConnected() && cntState== lxProtoProCntState.Cnted;
    }

    public static enum lxProtoProCntState{
        Error,  //错误
        Stop,   //停止
        Cnting, //连接中
        Cnted,  //已连接
        Data,   //有数据
    }

    private byte addNs = 0;

    /**
     * Sequence byte of the last CMD_FLYINFO packet, or -1 before any. A packet that repeats it is
     * not forwarded.
     */
    private int oldSn = -1;

    private GcmdThread mCntThread = null;

    /**
     * Holds received TCP bytes until they form complete frames. A partial frame stays here until
     * later data completes it.
     */
    private final ByteRingBuffer tcpRecvBuf = new ByteRingBuffer(512 * 1024);

    private LxProto.DevInFo devInfo = null;

    /**
     * Collects file entries across several reply packets; a packet with code 1 restarts it.
     */
    private final List<LxProto.FileItem> sdflist = new ArrayList<>();

    public LxProto.DevState devState=null;

    /**
     * Serialized form of the previous device state, kept only to detect changes before logging.
     */
    private byte [] devStateByte=null;

    /**
     * The state is always stored, but bNotify decides whether the callback hears about it.
     * Entering Cnted sets both request flags to 1, which makes the polling thread start asking for
     * device info and a time sync.
     */
    private void onCntStateCbk(lxProtoProCntState state, boolean bNotify) {
        cntState = state;
        if (state == lxProtoProCntState.Cnted) {
            // 连接成功后重新获取设备信息并同步时间
            bGetDevInFo = 1;
            bSyncTime = 1;
        }
        if (mCallback != null && bNotify) {
            mCallback.onlxProtoProCntStateCbk(this, state);
        }
    }

    /**
     * The steps run in this order: clear the stale suffix, start the UDP listener, start the TCP
     * connect, then start a fresh polling thread. It returns 0 whatever the sockets do; the
     * outcome arrives later through onlgTcpSocketState.
     */
    public int connect() {
        // The setting HOST_PROPERTY, when given, points every connection at another host.
        String host = System.getProperty(HOST_PROPERTY);
        if (host != null) setHostIpAddr(host);
        getPicListSock.TAG = "lxProtoPro图片列表";
        tcpSock.TAG = "lxProtoPro命令";
        UrlFname = null;
        udpSock.start(mUdpRecvPort, this);
        tcpSock.connect(mHost, mTcpCmdPort, 500, recvTimOutMs, this);
        createCmdThread();
        return 0;
    }

    /**
     * Stops the polling thread first so it sends no further requests, then stops both sockets. No
     * state callback is raised from here.
     */
    public void disConnect() {
        UrlFname = null;
        destroyCmdThread();
        if (udpSock != null) {
            udpSock.stop();
        }
        if (tcpSock != null) {
            tcpSock.stop();
        }
    }

    @Override
    public void onlxUdpSocketCbk(UdpSocketClient socket, byte[] buf, int len) {

        // Rejects null buffers, empty lengths and lengths larger than the array before any header
        // bytes are read.
        if (buf==null || len<=0 || buf.length<len) return;

        lgUtil.formatBytesDump("ProtoPro 操控回调", true, buf, len);

        if(socket == udpSock) {

            // The fixed header is 12 bytes: a 4-byte marker, a 2-byte total length, the sequence
            // byte at 7, the command at 8–9 and the checksum at 10. The payload starts at 12.
            if (len < 4+2+6) return;

            // While connected without stream permission 1, incoming status packets are dropped.
            if(this.isDevBusy()) return;

            // Little-endian: bytes 5B 52 74 3E read as 0x3E74525B.
            int sid = (0x000000FF & buf[0])
                    | ((0x000000FF & buf[1]) << 8)
                    | ((0x000000FF & buf[2]) << 16)
                    | ((0x000000FF & buf[3]) << 24);

            int slen = ((0x000000FF & buf[4])
                    | ((0x000000FF & buf[5]) << 8));
            // slen must not exceed the received length, so the payload copy cannot run past the
            // data that arrived.
            if (sid == CMD_STAT_MARKS && slen <= len ) {
                if(!checkUdpPkg(buf,len)) {
                    lgUtil.formatBytesDump("lxProtoPro 飞控回调 校验失败", true, buf, len);
                    return;
                }
                int sn = buf[6+1] & 0xFF; //包序号在0x07位置 0-255
                int cmd = (0x000000FF & buf[6+2])
                        | ((0x000000FF & buf[6+3]) << 8);
                // For slen 20, payloadLen is 8, and bytes 12 to 19 are copied.
                int payloadLen=slen-12;
                switch (cmd) {
                    case CMD_SDCarInFo://拍照状态
                    {
                        if (payloadLen > 0) {
                            byte[] bufs = new byte[payloadLen];
                            System.arraycopy(buf, 12, bufs, 0, payloadLen);
                            lgUtil.formatBytesDump("lxProtoPro 拍照状态回调", true, bufs, bufs.length);
                            if (mCallback != null)
                                mCallback.onlxProtoProRcPhotoCbk(this, bufs);
                        }
                    }
                    break;

                    case CMD_RecState://录像状态
                    {
                        if (payloadLen > 0) {
                            byte[] bufs = new byte[payloadLen];
                            System.arraycopy(buf, 12, bufs, 0, payloadLen);
                            lgUtil.formatBytesDump("lxProtoPro 录像状态回调", true, bufs, bufs.length);
                            if (mCallback != null)
                                mCallback.onlxProtoProRcRecordCbk(this, bufs);
                        }
                    }
                    break;

                    case CMD_FLYINFO:
                        //设备信息
                    {
                        // slen >= 12 keeps payloadLen at zero or above. A packet of exactly 12
                        // bytes forwards an empty array.
                        if (oldSn != sn && slen >= 12) {
                            byte[] bufs = new byte[payloadLen];
                            System.arraycopy(buf, 12, bufs, 0, payloadLen);
                            if (mCallback != null)
                                mCallback.onlxProtoProUdpCmdCbk(this, bufs, bufs.length);
                        }
                        // Updated even when the packet was not forwarded, so only consecutive
                        // repeats of a sequence number are suppressed.
                        oldSn = sn;
                    }
                    break;
                }

            }
        }
    }


    /**
     * One's-complement byte checksum. All bytes except index 10 are summed, carries are folded
     * into the low byte, and the result is inverted. For example, a sum of 0x1F3 folds to 0xF3 + 1
     * = 0xF4, which inverts to 0x0B. That value must equal the byte at index 10.
     */
    public boolean checkUdpPkg(byte[] pack, int packLen){
        if(pack==null || packLen<=0 || pack.length<packLen)         //validate the parameter
            return false;
        int checkByte = -1;
        int checksum = 0;
        for (int i = 0; i < packLen; i++) {
            if(i == 10 )                                                                //skip the check position
                checkByte = (pack[i] & 0xFF);
            else
                checksum += (pack[i] & 0xFF);
        }
        // Repeats until no bits remain above the low byte, because one fold can itself produce a
        // new carry: 0x1FF folds to 0xFF + 1 = 0x100, then to 0x01.
        while (true) {
            int h =  checksum >> 8;
            if (h!=0) {
                checksum = (checksum & 0xFF) + h;
            } else
                break;
        }
        checksum = ~checksum;
        checksum = checksum & 0xFF;
        return (checksum == checkByte);
    }

    /**
     * Computes the byte to place at index 10 of an outgoing packet, using the same sum as
     * checkUdpPkg over the whole array. Index 10 is excluded both here and there, so writing the
     * result there makes the packet pass the check. A null or empty array gives 0.
     */
    public byte getCheckUdpPkg(byte[] pack ) {

        int nRc = 0;

        if (pack == null || pack.length <= 0)
            return 0;

        for (int i = 0; i < pack.length; i++) {

            if (i != 10)
                nRc += (pack[i] & 0xFF);                         //skip the check position
        }

        while (true) {

            int h = nRc >> 8;
            if (h != 0)
                nRc = (nRc & 0xFF) + h;
            else
                break;
        }

        nRc = ~nRc;
        nRc = nRc & 0xFF;

        return (byte) nRc;
    }


    /**
     * Maps -1, 0 and 1 to Error, Stop and Cnted; any other value is ignored. On Cnted, the receive
     * buffer and the cached state and info are cleared so nothing from the previous session
     * survives. The listener is not told about Cnted here; that notice comes when the device info
     * reply is handled in onDcCmd.
     */
    @Override
    public void onlgTcpSocketState(TcpSocketClient socket, final int stat) { //-1,错误 0,停止 1,已连接
        if(socket == tcpSock) {lxProtoProCntState newState=null;
            switch (stat) {
                case -1:
                    newState=lxProtoProCntState.Error;break;
                case 1:
                    newState=lxProtoProCntState.Cnted;
                    tcpRecvBuf.clear();
                    devState = null;
                    devInfo = null;
                    break;
                case 0:
                    newState=lxProtoProCntState.Stop;break;
            }
            if (newState != null)
                onCntStateCbk(newState,newState != lxProtoProCntState.Cnted);
        }
    }

    /**
     * New bytes are appended, everything buffered is handed to the decoder, and the count of
     * decoded bytes is passed to skip. A result of 0 or -1 skips nothing, so the bytes wait for
     * more data.
     */
    @Override
    public void onlgTcpSocketRecvCbk(TcpSocketClient socket, byte[] buf, int len) {
        if(socket==tcpSock) {

            tcpRecvBuf.write(buf, len);
            byte[] subbuf = tcpRecvBuf.read();
            try {
                int sublen = dcPotoBufCmd(subbuf,subbuf!=null ? subbuf.length : 0);
                if (sublen>0) {
                    tcpRecvBuf.skip(sublen);
                }
            } catch (Exception e) {
                e.printStackTrace();
                lgUtil.formatBytesDump("onDcPotoBuf error: ", true, subbuf, subbuf.length);
                lgUtil.formatBytesDump("接收 处理 sublen=: ", true, subbuf, subbuf.length);
                // 清空数据 重新等包
                tcpRecvBuf.clear();
            }
        }
    }

    /**
     * Returns the number of bytes taken up by complete frames, or -1 for null input or 3 bytes or
     * fewer. For example, 10 bytes whose first four read 6 give one 6-byte frame at 4–9 and a
     * result of 10. With only 8 bytes, the same header stops the loop and the result is 0.
     */
    private int dcPotoBufCmd(byte[] buffer, int bufferLen) throws Exception {

        if (buffer == null || bufferLen <= 3 || buffer.length < bufferLen)
            return -1;

        int index = 0;
        int sublen = 0;
        // At least one byte past the 4-byte length must be present before a header is read.
        while (index < bufferLen - 4) {
            // 每帧前4字节为小端长度
            sublen = (buffer[index] & 0xFF)
                    | ((buffer[index + 1] & 0xFF) << 8)
                    | ((buffer[index + 2] & 0xFF) << 16)
                    | ((buffer[index + 3] & 0xFF) << 24);
            // A zero length, or one with the top bit set (which reads as negative), ends the loop
            // just as an incomplete frame does.
            if ((sublen > 0) && (index+4+sublen)<=bufferLen) {
                byte[] tmpbufs = new byte[sublen];
                System.arraycopy(buffer, index+4, tmpbufs, 0, sublen);

                try {
                    LxProto.CmdInFo info = LxProto.CmdInFo.parseFrom(tmpbufs);
                    onDcCmd(info);
                    index += 4 + sublen;
                } catch (InvalidProtocolBufferException e) {
                    // Frames already dispatched in this call stay applied, but their byte count is
                    // lost with the exception, and the caller then clears the whole buffer.
                    throw new Exception("CmdInFo.parseFrom() 失败:");
                }
            } else
                break;
        }
        return index;
    }

    /**
     * Dispatches one decoded frame by its type and updates the shared fields that the polling
     * thread and the getters read. Control and file-control replies are accepted but have no
     * effect.
     */
    private void onDcCmd(LxProto.CmdInFo info) {

        if (info == null)
            return;
        LxProto.CmdType type = info.getType();

        switch (type) {
            case eSyncTimeCmd:
            {
                // Setting 2 tells the polling thread that the sync was answered, so it stops
                // resending.
                bSyncTime = 2;
                LxProto.TimeInFo time = LxProto.TimeInFo.newBuilder(info.getTInfo()).build();
                LogUtil.print(TAG, "onDcCmd: 时间同步成功:%4d-%02d-%02d %02d:%02d:%02d.%03d z:%d",
                        time.getYear(), time.getMonth(), time.getDay(),
                        time.getHh(), time.getMm(), time.getSs(),
                        time.getMs(), time.getTimeZone());
            }
            break;
            case eCtrlCmd://普通命令
                break;
            case eDevInFoCmd:
                // 设备信息
                bGetDevInFo = 2;
                devInfo = LxProto.DevInFo.newBuilder(info.getDevInfo()).build();
                UrlFname = devInfo.getStInfoCount()>0 ? devInfo.getStInfo(0).getUrlSuffix() : null;
                if (mCallback != null) {
                    mCallback.onlxProtoProCntStateCbk(this, lxProtoProCntState.Cnted);
                }
                break;
            case eDevSteCmd:
                // 状态信息
            {
                // The serialized bytes are compared with the previous state. Only the log line
                // depends on the result; the callback below always fires.
                devState = LxProto.DevState.newBuilder(info.getDevState()).build();
                byte[] tmpByteBuf=devState.toByteArray();
                boolean bChanged=false;
                if (devStateByte != null && devStateByte.length == tmpByteBuf.length) {
                    for (int i = 0; i < devStateByte.length; i++) {
                        if (devStateByte[i]!=tmpByteBuf[i]) {
                            bChanged = true;
                            break;
                        }
                    }
                } else
                    bChanged = true;
                // 状态有变化时才打印
                if (bChanged) {
                    String[] sdstate = new String[ ]{"未插卡","已插卡","卡异常"};
                    // 0 and 1 pick the first two labels; any other value, including negative ones,
                    // picks the third. The capacity is printed after dividing by 1024 twice.
                    int cardState=devState.getSdState();
                    LogUtil.print(TAG
                            ,"onDcCmd: 设备状态: 电量:%3d%% SD卡:%d.%s %3.2fG %3d%% 录像:%s(%3ds) 流:%d 权限:%d 镜像:%d"
                            ,devState.getElectricity()
                            ,cardState
                            ,cardState < 0||cardState>1 ? sdstate[2] : sdstate[cardState]
                            ,devState.getSdCapacity()/1024f/1024f
                            ,devState.getUsedPercent()
                            ,devState.getSdRecState()==1? "开":"关"
                            ,devState.getSdRecTime()
                            ,devState.getStreamState()
                            ,devState.getPullPermis()
                            ,devState.getMirrorState()
                    );
                }
                // Stored after the comparison so the next reply is compared against this one.
                devStateByte=tmpByteBuf;
                if (mCallback != null) {
                    mCallback.onlxProtoProDevStateCbk(this, devState);
                }
            }
            break;
            case eFileListCmd:
                // LIST 文件列表
            {
                final LxProto.AckInFo  ackInFo    = info.getAckInFo();
                final List<LxProto.FileItem> list = info.getFlistList();
                if(ackInFo!=null && list!=null) {
                    // code 1: 列表首包, code 0: 列表结束
                    if (ackInFo.getCode()==1) {
                        sdflist.clear();
                    }
                    sdflist.addAll(list);
                    if (ackInFo.getCode()==0 ) {
                        if (mCallback != null) {
                            mCallback.onlxProtoProFileListCbk(this, sdflist);
                        }
                    }
                }
            }

            break;
            case eFileCtrlCmd://文件数据
                break;
            default:
                break;

        }
    }

    /**
     * Prefixes the payload with its length as 4 little-endian bytes. For example, 300 bytes give
     * 2C 01 00 00. It returns -1 for a null socket or an empty payload; otherwise it returns the
     * socket's send result.
     */
    public static int sendTcpData(TcpSocketClient tcpSock, byte[] bufs) {
        if (tcpSock == null || bufs == null || bufs.length == 0) {
            return -1;
        }

        // 4字节小端长度 + 数据
        byte[] sendbuf = new byte[4 + bufs.length];
        sendbuf[0] = (byte) (bufs.length & 0xFF);
        sendbuf[1] = (byte) ((bufs.length >> 8) & 0xFF);
        sendbuf[2] = (byte) ((bufs.length >> 16) & 0xFF);
        sendbuf[3] = (byte) ((bufs.length >> 24) & 0xFF);

        System.arraycopy(bufs, 0, sendbuf, 4, bufs.length);

        return tcpSock.send(sendbuf);
    }

    /**
     * Device info request flag: 0 means not requested, 1 means pending (the polling thread resends
     * at most every 500 ms), and 2 means answered.
     */
    private int bGetDevInFo = 0;

    /**
     * Time sync flag, with the same 0/1/2 meaning as bGetDevInFo.
     */
    private int bSyncTime = 0;

    /**
     * Wakes every 3 ms. While connected, it resends pending info and time requests and polls
     * device state at most every 500 ms. It asks for stream permission at most every 1000 ms while
     * the last state reports permission 0. Interrupting the sleep ends the thread, which is how
     * destroyCmdThread stops it promptly.
     */
    public class GcmdThread extends Thread {
        public boolean IsRun = true;

        private long downLoadTms=0;
        private long  getSdInFoTms=0;
        private long  getDevInFoTms=0;
        private long  syncTimeTms=0;
        private long  getPermisTms=0;

        private GcmdThread() {}

        @Override
        public void run() {
            while (IsRun) {
                try {
                    Thread.sleep(3);
                } catch (Exception e) {
                    return;
                }
                long timSend = System.currentTimeMillis();
                if(lxProtoPro.this.bConted()) {
                    LxProto.DevState state = lxProtoPro.this.devState;
                    // Without a state reply the value is -1, so permission is requested only after
                    // the device has reported 0.
                    int pullPermis = state!=null ? state.getPullPermis() : -1;
                    if ((timSend - getDevInFoTms) >= 500 && lxProtoPro.this.bGetDevInFo == 1) {
                        getDevInFoTms = timSend;
                        lxProtoPro.this.getDevInFo();
                    }
                    if ((timSend - syncTimeTms) >= 500&& lxProtoPro.this.bSyncTime == 1) {
                        syncTimeTms = timSend;
                        lxProtoPro.this.syncTime();
                    }
                    // State is polled on every 500 ms slot while connected, whatever the flags
                    // say; its replies keep devState current for isDevBusy and for the permission
                    // check above.
                    if ((timSend - getSdInFoTms) >= 500) { getSdInFoTms = timSend; lxProtoPro.this.getDevStateInFo(); }

                    if ((timSend - getPermisTms) >= 1000 && pullPermis==0) { getPermisTms = timSend; lxProtoPro.this.setDevPermis(true); }

                }
            }
        }

    }

    /**
     * Any running thread is stopped first, so at most one thread polls at a time.
     */
    private void createCmdThread() {
        destroyCmdThread();
        if (mCntThread == null) {
            mCntThread = new GcmdThread();
            mCntThread.start();
        }
    }

    /**
     * Clears the loop flag and interrupts the thread, but does not wait for it. A request already
     * in progress may still be sent.
     */
    private void destroyCmdThread() {
        if (mCntThread != null) {
            mCntThread.IsRun = false;
            mCntThread.interrupt();
            mCntThread = null;
        }
    }

    public int sendUdp(final byte[] buf,final int len) {

        if (buf==null || len<=0 || buf.length<len) {
            return -1;
        }

        byte []sendBuf = new byte[len];
        // Copies into an array of exactly len bytes, because sendTo takes a whole array.
        System.arraycopy(buf,0,sendBuf,0,len);
        // Only the first len bytes are sent. Returns len on success and -1 otherwise.
        return udpSock.sendTo(mHost, mUdpSendPort, sendBuf) ? len : -1;
    }

    private static final int CMD_SDCarInFo = 0x0011;
    private static final int CMD_RecState = 0x0012;
    private static final int CMD_FLYCTRL = 0x00E0;
    private static final int CMD_FLYCTRL_RESP = 0x80E0;
    private static final int CMD_FLYINFO = 0x00D0;

    /**
     * The value the first four bytes must hold, read little-endian, for a UDP packet to be
     * handled.
     */
    private static final int CMD_STAT_MARKS = 0x3E74525B;

    /**
     * True only when connected and the reported permission is anything other than 1, including -1
     * before any state reply has arrived.
     */
    public boolean isDevBusy(){return  bConted() && hasDevPermis() != 1;}

    //---- 切换预览镜头 false:主镜头, true:副镜头
    public int SwitchCamera(boolean pbSub){
        // The stream id is 2 for the secondary lens and 1 for the main one. Like the other senders
        // below, it returns the sendTcpData result.
        LxProto.CtrlCmd ctrl = LxProto.CtrlCmd.newBuilder()
                .setType(LxProto.CtrlType.eCtrlStreamIdCmd)
                .setValue(pbSub ? 2 : 1)
                .build();
        LxProto.CmdInFo info = LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eCtrlCmd)
                .setCtrl(ctrl)
                .build();
        return sendTcpData(tcpSock, info.toByteArray());
    }

    //---- 录像
    public int sdRecord(boolean start){
        LxProto.CtrlCmd ctrl = LxProto.CtrlCmd.newBuilder()
                .setType(LxProto.CtrlType.eCtrlSdRecSteCmd)
                .setValue(start ? 1 : 0)
                .build();
        LxProto.CmdInFo info = LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eCtrlCmd)
                .setCtrl(ctrl)
                .build();
        return sendTcpData(tcpSock, info.toByteArray());
    }

    //---- 拍照
    public int takePicture(){
        LxProto.CtrlCmd ctrl = LxProto.CtrlCmd.newBuilder()
                .setType(LxProto.CtrlType.eCtrlSdCapPicCmd)
                .setValue(0)
                .build();
        LxProto.CmdInFo info = LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eCtrlCmd)
                .setCtrl(ctrl)
                .build();
        return sendTcpData(tcpSock, info.toByteArray());
    }

    //---- 同步时间
    public int syncTime(){
        // The tm fields use a year offset of 1900 and a zero-based month, so tm_mon 0 is sent as
        // 1. The time zone is sent in seconds east of UTC, e.g. -480 minutes west gives 28800 and
        // 300 gives -18000.
        lxEglView.lxTm tm = lxEglView.getTm(false);
        int timeZone = -tm.tz_minuteswest;
        LxProto.TimeInFo timeInFo = LxProto.TimeInFo.newBuilder()
                .setYear(tm.tm_year+1900)
                .setMonth(tm.tm_mon+1)
                .setDay(tm.tm_mday)
                .setHh(tm.tm_hour)
                .setMm(tm.tm_min)
                .setSs(tm.tm_sec)
                .setMs(0)
                .setTimeZone(timeZone*60)
                .build();
        LxProto.CmdInFo info = LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eSyncTimeCmd)
                .setTInfo(timeInFo)
                .build();
        return sendTcpData(tcpSock, info.toByteArray());
    }

    //---- 设置预览镜像
    public int setMirror(int mirType){
        LogUtil.print(TAG, "发送: setMirror: %d", mirType);
        LxProto.CtrlCmd ctrl = LxProto.CtrlCmd.newBuilder()
                .setType(LxProto.CtrlType.eCtrlStMirrorCmd)
                .setValue(mirType)
                .build();
        LxProto.CmdInFo info = LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eCtrlCmd)
                .setCtrl(ctrl)
                .build();
        return sendTcpData(tcpSock, info.toByteArray());
    }

    //---- 格式化
    public int setSdFormat(){
        LogUtil.print(TAG, "发送: setSdFormat");
        LxProto.CtrlCmd ctrl = LxProto.CtrlCmd.newBuilder()
                .setType(LxProto.CtrlType.eCtrlSdFormatCmd)
                .setValue(1)
                .build();
        LxProto.CmdInFo info = LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eCtrlCmd)
                .setCtrl(ctrl)
                .build();
        return sendTcpData(tcpSock, info.toByteArray());
    }

    //---- 设置拉流权限
    private int  setDevPermis(final boolean pAllow) {
        LxProto.CtrlCmd ctrl = LxProto.CtrlCmd.newBuilder()
                .setType(LxProto.CtrlType.eCtrlStPermisCmd)
                .setValue(pAllow ? 1 : 0)
                .build();
        LxProto.CmdInFo info = LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eCtrlCmd)
                .setCtrl(ctrl)
                .build();
        return sendTcpData(tcpSock, info.toByteArray());
    }

    /**
     * Returns -1 until a state reply has arrived, and again after each reconnect, which clears
     * devState.
     */
    public int  hasDevPermis() { return devState!=null ? devState.getPullPermis() : -1; }

    //---- 删除文件
    public int deleteFile(String fileName) {
        LxProto.FileCtrl ctrl = LxProto.FileCtrl.newBuilder()
                .setAct(3)
                .setType(0)
                .setName(fileName)
                .build();
        LxProto.CmdInFo info = LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eFileCtrlCmd)
                .setFctrl(ctrl)
                .build();
        return sendTcpData(tcpSock, info.toByteArray());
    }

    //LIST 文件列表
    public int getFileList(int pNtimes) {//获取文件列表
        // Only the type is sent. The reply may arrive in several packets, which onDcCmd assembles
        // before notifying the listener.
        LxProto.CmdInFo info = LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eFileListCmd)
                .build();
        return sendTcpData(tcpSock, info.toByteArray());
    }

    public int  getDevInFo(){
        LxProto.CmdInFo info = LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eDevInFoCmd)
                .build();
        return sendTcpData(tcpSock, info.toByteArray());
    }

    public int  getDevStateInFo(){
        LxProto.CmdInFo info = LxProto.CmdInFo.newBuilder()
                .setType(LxProto.CmdType.eDevSteCmd)
                .build();
        return sendTcpData(tcpSock, info.toByteArray());
    }

    private String mFwVersion = null;
    //重置外设参数, 如是否存在ptz、固件版本, -1未知
    public int getDevParameter() {
        bHasPtz = -1;
        mFwVersion = null;
        return 0;
    }

    public String getFwVersionStr() {
        return mFwVersion;
    }

    private int bHasPtz=-1;

    // 存储数据的属性
    private final Mediaattr mMediaattr=new Mediaattr();

    private Mediaattr sMediaattr = null;

    /**
     * Returns -1 for null, -2 if the object was never filled from JSON, and 0 otherwise. Nothing
     * is stored or sent.
     */
    public int setMediaattr(Mediaattr aMediaattr) {
        if(aMediaattr==null)
            return -1;
        if(aMediaattr.hasInit==false)
            return -2;
        return 0;
    }


    //读取属性
    public int getMediaattr() {
        // Marks the held attributes as not loaded and returns 0. No request is sent.
        mMediaattr.hasInit = false;

        return 0;
    }

    public Mediaattr getMediaattrInFo() {
        // Returns a copy, so a caller's changes do not touch the held instance.
        return new Mediaattr(mMediaattr);
    }

    /**
     * Image settings. The fields start at 0, and hasInit records whether any of them was loaded
     * from JSON.
     */
    public static class Mediaattr{
        public  boolean hasInit = false;
        public  int saturation = 0; // 饱和度
        public  int hue = 0; // 色调
        public  int brightness = 0; // 亮度
        public  int contrast = 0; // 对比度
        public  int specialeffects = 0; // 特效 滤镜
        public  int awb = 0; // 白平衡
        public  int iso = 0;
        public  int resolution = 0; // 分辨率

        public Mediaattr() {        }

        public Mediaattr(final Mediaattr src) {        set(src);       }

        @Override
        public String toString() {
            return "Mediaattr{" +
                    "saturation=" + saturation +
                    ", hue=" + hue +
                    ", brightness=" + brightness +
                    ", contrast=" + contrast +
                    ", specialeffects=" + specialeffects +
                    ", awb=" + awb +
                    ", iso=" + iso +
                    ", resolution=" + resolution +
                    '}';
        }

        /**
         * Sets all eight values to -1 but leaves hasInit unchanged.
         */
        public void cleanSet() {
            saturation = -1; // 饱和度
            hue = -1; // 色调
            brightness = -1; // 亮度
            contrast = -1; // 对比度
            specialeffects = -1; // 特效 滤镜
            awb = -1; // 白平衡
            iso = -1;
            resolution = -1; // 分辨率
        }

        /**
         * Returns -1 for null or empty text and -3 if the text is not a JSON object; otherwise it
         * returns the result of the JSONObject overload.
         */
        public int init(String json) {
            if (TextUtils.isEmpty(json))
                return -1;
            int ret = -3;
            try {
                ret = init(new JSONObject(json));
            }catch (Exception e)
            {
            }

            return ret;
        }

        /**
         * Reads each of the eight keys that is present and counts them. For example, {"hue":5}
         * sets hue to 5, leaves the rest unchanged, sets hasInit and returns 0. If none of the
         * keys is present it returns -2. A value that getInt cannot read returns -3, and any
         * fields read before it keep their new values.
         */
        public int init(JSONObject json) {
            if (json == null)
                return -1;
            int ret = -3;
            try {
                int rc = 0;
                if (json.has("saturation")) {
                    rc++;
                    saturation = json.getInt("saturation");
                }
                if (json.has("hue")) {
                    rc++;
                    hue = json.getInt("hue");
                }
                if (json.has("brightness")) {
                    rc++;
                    brightness = json.getInt("brightness");
                }
                if (json.has("contrast")) {
                    rc++;
                    contrast = json.getInt("contrast");
                }
                if (json.has("specialeffects")) {
                    rc++;
                    specialeffects = json.getInt("specialeffects");
                }
                if (json.has("awb")) {
                    rc++;
                    awb = json.getInt("awb");
                }
                if (json.has("iso")) {
                    rc++;
                    iso = json.getInt("iso");
                }
                if (json.has("resolution")) {
                    rc++;
                    resolution = json.getInt("resolution");
                }

                hasInit = rc > 0;
                LogUtil.print(TAG, "init: [%d] %s", hasInit ? 1 : 0, toString());
                ret = hasInit ? 0 : -2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * specialeffects values 0 to 5 are normal, black-and-white, overcast, sunny, high contrast
         * and nostalgia.
         */
        public boolean isEfeNomal() { return specialeffects==0; }//正常
        public boolean isEfeBlackWhite() { return specialeffects==1 ; }//黑白
        public boolean isEfeOvercast() { return specialeffects==2; }//阴天
        public boolean isEfeSunny() { return specialeffects==3; }//晴天
        public boolean isEfeHighcontrast() { return specialeffects==4 ; }//高对比
        public boolean isEfeNostalgia() { return specialeffects==5 ; }//怀旧

        /**
         * Resolution 0 counts as 4K, and 1 satisfies both 1080P checks. The 2.5K and 720P checks
         * return false for every value.
         */
        public boolean isSdRlt4K(){return resolution==0;}
        public boolean isSdRlt2p5K() { return false; }
        public boolean isSdRlt1080P() { return resolution==1; }
        public boolean isSdRlt1080P60F(){return resolution==1;}
        public boolean isSdRlt720P()  {return false ; }

        /**
         * Copies hasInit and all eight values; a null source leaves this object unchanged.
         */
        public void set(Mediaattr src) {
            if (src==null)return;
            hasInit = src.hasInit;
            saturation = src.saturation; // 饱和度
            hue = src.hue; // 色调
            brightness = src.brightness; // 亮度
            contrast = src.contrast; // 对比度
            specialeffects = src.specialeffects; // 特效 滤镜
            awb = src. awb; // 白平衡
            iso = src. iso;
            resolution = src. resolution; // 分辨率
        }

        /**
         * Returns null until the object has been loaded. Otherwise it returns a "setmediaattr"
         * command carrying all eight values, or null if building the JSON throws.
         */
        public String getCmdJson()  {
            if (!hasInit)
                return null;
            String sJson = null;
            try {
                JSONObject json = new JSONObject();
                json.put("type", "setmediaattr");
                json.put("saturation", saturation);
                json.put("hue", hue);
                json.put("brightness", brightness);
                json.put("contrast", contrast);
                json.put("specialeffects", specialeffects);
                json.put("awb", awb);
                json.put("iso", iso);
                json.put("resolution", resolution);
                sJson = json.toString();
            } catch (Exception e) {
            }

            return sJson;
        }
    }



}
