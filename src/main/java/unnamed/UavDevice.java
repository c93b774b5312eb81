/*
 * Drives the drone through lxProtoPro and UAVSDK and routes their callbacks to two receivers.
 * UavListener gets connection changes, video frames and raw UDP data; UavEventSink gets device
 * state, file lists and SD photo and record data as typed UavEvents. Most getters read
 * lxProtoPro's live state or its devState directly. sendData wraps each control payload in a
 * header before it goes out over UDP. init must supply the context that startPlay uses, and
 * setListeners decides who receives callbacks.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calvadex.LxProto;
import com.calvadex.lxProtoPro;
import com.example.sdk.UAVSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * The FLOW_ drone: commands, device state, SD card and file list over lxProtoPro's TCP port,
 * control packets out and status packets in over its UDP ports, video through UAVSDK.
 */
public class UavDevice extends BaseDevice implements lxProtoPro.Callback, UAVSDK.FrameCallback {
    // Event types handed to the UavEventSink
    public static final int EVT_DEV_STATE = 1;
    public static final int EVT_FILE_LIST = 2;
    public static final int EVT_SD_PHOTO = 3;
    public static final int EVT_SD_RECORD = 4;

    // Control packets get the 12-byte header lxProtoPro reads on its status packets: marker,
    // length, sequence, command, checksum (lxProtoPro.getCheckUdpPkg), then the payload.
    private static final int CMD_STAT_MARKS = 0x3E74525B;
    /**
     * Command code written into bytes 8 and 9 lowest byte first, giving 0xE0 then 0x00.
     */
    private static final int CMD_FLYCTRL = 0x00E0;

    /**
     * The single shared instance; its constructor registers it as lxProtoPro's callback, so every
     * lxProtoPro report arrives here.
     */
    private static final UavDevice ourInstance = new UavDevice();
    private final lxProtoPro pro = lxProtoPro.getInstance();
    /**
     * Used only to move connection changes onto the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private UavListener mListener = null;
    private UavEventSink mEventSink = null;
    private Context mContext = null;
    /**
     * Guarded by this; each connection report is compared against it in onlxProtoProCntStateCbk.
     */
    private boolean bConnected = false;
    /**
     * Sequence counter for sendData, guarded by its lock; only the low byte reaches the packet, so
     * the number wraps every 256 packets.
     */
    private int mSeq = 0;

    public interface UavListener {
        void onUavConnectChanged(UavDevice uavDevice, boolean connected);

        void onUavFwProgress(UavDevice uavDevice, int state, float progress);

        void onUavFrame(UavDevice uavDevice, byte[] frame);

        void onUavRawData(UavDevice uavDevice, byte[] raw);
    }

    public interface UavEventSink {
        void onUavEvent(UavDevice uavDevice, int type, UavEvent event);
    }

    public static class UavInfo {
    }

    // EVT_DEV_STATE carries devState, EVT_FILE_LIST files, EVT_SD_PHOTO/EVT_SD_RECORD data.
    public static class UavEvent {
        public LxProto.DevState devState = null;
        public List<FileInfo> files = null;
        public byte[] data = null;
    }

    private UavDevice() {
        // Registering here means this instance receives lxProtoPro callbacks from the moment the
        // class is initialised.
        pro.mCallback = this;
    }

    public static UavDevice getInstance() {
        return ourInstance;
    }

    public void setListeners(UavListener listener, UavEventSink eventSink) {
        this.mListener = listener;
        this.mEventSink = eventSink;
    }

    @Override
    public DeviceManager.DeviceType getDeviceType() {
        return DeviceManager.DeviceType.Uav;
    }

    @Override
    public int init(Context context) {
        this.mContext = context;
        return 0;
    }

    @Override
    public int connect() {
        return pro.connect();
    }

    @Override
    public int disconnect() {
        pro.disConnect();
        return 0;
    }

    @Override
    public boolean isConnected() {
        return pro.bConted();
    }

    @Override
    public boolean isOpened() {
        return pro.bConted();
    }

    @Override
    public boolean isReady() {
        // Ready requires both the link and a hasDevPermis value of exactly 1; any other value
        // counts as not ready.
        return pro.bConted() && pro.hasDevPermis() == 1;
    }

    @Override
    public LxProto.DevState getDevState() {
        return pro.devState;
    }

    @Override
    public boolean hasSdCard() {
        return pro.bSupportSdCar();
    }

    @Override
    public int getBatteryLevel() {
        LxProto.DevState state = pro.devState;
        // devState is read once into a local, so the null check and the read both use the same
        // state object.
        return state == null ? 0 : state.getElectricity();
    }

    @Override
    public int requestFileList(int times) {
        return pro.getFileList(times);
    }

    // SD-card recording on the drone
    @Override
    public int setRecording(boolean recording) {
        return pro.sdRecord(recording);
    }

    @Override
    public boolean isRecordingActive() {
        LxProto.DevState state = pro.devState;
        // Only an SD record state of 1 counts as recording; a null state counts as not recording.
        return state != null && state.getSdRecState() == 1;
    }

    @Override
    public int getRecordState() {
        LxProto.DevState state = pro.devState;
        return state == null ? -1 : state.getSdRecState();
    }

    // lxProtoPro has no rate command; the rate is accepted while connected.
    @Override
    public int setVideoRate(int rate) {
        return pro.bConted() ? 0 : -1;
    }

    @Override
    public synchronized int sendData(byte[] datas) {
        // A null or empty payload sends nothing, returns -1 and uses no sequence number.
        if (datas == null || datas.length == 0) {
            return -1;
        }
        // Example: a 4-byte payload gives a 16-byte packet, whose length bytes are 0x10 and 0x00.
        byte[] pkt = new byte[12 + datas.length];
        // The marker is written lowest byte first.
        pkt[0] = (byte) CMD_STAT_MARKS;
        pkt[1] = (byte) (CMD_STAT_MARKS >> 8);
        pkt[2] = (byte) (CMD_STAT_MARKS >> 16);
        pkt[3] = (byte) (CMD_STAT_MARKS >> 24);
        // The length counts header plus payload in two bytes, lowest first; byte 6 stays 0.
        pkt[4] = (byte) pkt.length;
        pkt[5] = (byte) (pkt.length >> 8);
        // Post-increment means the first packet carries 0, and the cast keeps only the low 8 bits.
        pkt[7] = (byte) (mSeq++);
        pkt[8] = (byte) CMD_FLYCTRL;
        pkt[9] = (byte) (CMD_FLYCTRL >> 8);
        // The payload is copied in before the checksum so getCheckUdpPkg sees the finished packet,
        // while byte 10 is still 0 and byte 11 stays 0.
        System.arraycopy(datas, 0, pkt, 12, datas.length);
        pkt[10] = pro.getCheckUdpPkg(pkt);
        return pro.sendUdp(pkt, pkt.length);
    }

    @Override
    public int startPlay() {
        // Uses the context stored by init, which stays null until init runs; this instance
        // receives the frames in onFrame.
        return UAVSDK.getInstance().startPlay(pro.rtspUrl(mContext), this);
    }

    @Override
    public boolean startPreview(boolean bStart) {
        if (bStart) {
            // Any non-negative startPlay result counts as success.
            return startPlay() >= 0;
        }
        UAVSDK.getInstance().stopPlay();
        return true;
    }

    @Override
    public boolean isStreaming() {
        return UAVSDK.getInstance().isPlaying();
    }

    @Override
    public void onFrame(byte[] frame) {
        // Stamped on whatever thread UAVSDK calls from; lastFrameTime is volatile, so other
        // threads see the new value.
        this.lastFrameTime = System.currentTimeMillis();
        // The listener is read once into a local so the check and the call use the same object
        // even if setListeners runs at the same time.
        UavListener listener = this.mListener;
        if (listener != null) {
            listener.onUavFrame(this, frame);
        }
    }

    @Override
    public void onlxProtoProCmdCbk(lxProtoPro pro, String cmd) {
    }

    @Override
    public void onlxProtoProUdpCmdCbk(lxProtoPro pro, byte[] buf, int len) {
        UavListener listener = this.mListener;
        if (listener != null) {
            // Copies exactly len bytes into an array separate from buf, so the listener gets an
            // array sized to the data.
            byte[] raw = new byte[len];
            System.arraycopy(buf, 0, raw, 0, len);
            listener.onUavRawData(this, raw);
        }
    }

    @Override
    public void onlxProtoProRcPhotoCbk(lxProtoPro pro, byte[] buf) {
        UavEvent event = new UavEvent();
        // The buffer is passed on as is, without a copy, unlike the UDP data above.
        event.data = buf;
        sendEvent(EVT_SD_PHOTO, event);
    }

    @Override
    public void onlxProtoProRcRecordCbk(lxProtoPro pro, byte[] buf) {
        UavEvent event = new UavEvent();
        event.data = buf;
        sendEvent(EVT_SD_RECORD, event);
    }

    @Override
    public void onlxProtoProDownloadCbk(lxProtoPro pro, String url, int percent, lxProtoPro.lxProtoProCntState state, float speed, int filesize) {
    }

    /**
     * Only changes are passed on, starting from disconnected: DeviceManager selects the Uav type
     * on every report, so an absent drone must not report at all. The video stops with the link.
     * The change reaches the listener on the main thread, so an activity that connects in onCreate
     * and attaches its state listener in onResume still gets it.
     */
    @Override
    public void onlxProtoProCntStateCbk(lxProtoPro pro, lxProtoPro.lxProtoProCntState st) {
        // Every state other than Cnted counts as disconnected.
        boolean connected = st == lxProtoPro.lxProtoProCntState.Cnted;
        // The comparison and update run under the lock, so two reports that arrive together cannot
        // both pass on the same change.
        synchronized (this) {
            if (connected == this.bConnected) {
                return;
            }
            this.bConnected = connected;
        }
        if (!connected) {
            // Playback stops on the reporting thread before the listener hears of the disconnect.
            UAVSDK.getInstance().stopPlay();
        }
        UavListener listener = this.mListener;
        if (listener != null) {
            // listener and connected are captured now, so a later setListeners does not change
            // where this posted change goes.
            mMainHandler.post(() -> listener.onUavConnectChanged(this, connected));
        }
    }

    // lxProtoPro hands over its live list, so the names are copied.
    @Override
    public void onlxProtoProFileListCbk(lxProtoPro pro, List<LxProto.FileItem> items) {
        UavEvent event = new UavEvent();
        event.files = new ArrayList<>();
        // items must not be null; an empty list still sends an EVT_FILE_LIST event with an empty
        // file list.
        for (LxProto.FileItem item : items) {
            event.files.add(new FileInfo(item.getName()));
        }
        sendEvent(EVT_FILE_LIST, event);
    }

    @Override
    public void onlxProtoProDevStateCbk(lxProtoPro pro, LxProto.DevState state) {
        UavEvent event = new UavEvent();
        event.devState = state;
        sendEvent(EVT_DEV_STATE, event);
    }

    private void sendEvent(int type, UavEvent event) {
        // Events reach the sink on the calling thread, unlike connection changes, which are posted
        // to the main thread.
        UavEventSink sink = this.mEventSink;
        if (sink != null) {
            sink.onUavEvent(this, type, event);
        }
    }
}
