/*
 * Routes camera-device operations to one of two device objects, chosen by mSdkType, and passes
 * their callbacks on to listeners the app registers. The manager is a singleton whose constructor
 * starts a WifiWatcher thread that polls the Wi-Fi SSID. Call init before the devices call back:
 * it stores the context and registers this object on the Fld and Uav devices. Queries and commands
 * look up the device for mSdkType under the mDeviceMap lock and return a fixed fallback when there
 * is none, while init, release, saveState, connect, disconnect, pause, resume and stopping the
 * preview go to every device. A Fld state-5 callback selects Fld and any Uav connect or disconnect
 * callback selects Uav, so these callbacks decide where later calls are routed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import com.lxProLib.lxPro;
import com.calvadex.LxProto;
import com.tools.lgUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DeviceManager extends BaseDevice implements lxPro.Callback, UavDevice.UavListener, lxPro.UpdateFwCbk, UavDevice.UavEventSink {
    // Name prefixes mapped to the device type they belong to
    public static final Map sSsidTypeMap = new HashMap() {
        {
            // There are six prefixes. The two spellings of the FLOW prefix differ only in letter
            // case and both map to Uav; the other four map to Fld.
            put("FlOW_", DeviceType.Uav);
            put("FLOW_", DeviceType.Uav);
            put("WIFI_", DeviceType.Fld);
            put("GD89Pro_", DeviceType.Fld);
            put("WTECH-", DeviceType.Fld);
            put("WTECH_", DeviceType.Fld);
        }
    };
    /**
     * Created during class initialization, so the watcher thread starts as soon as the class is
     * first used, before init has stored a context. sSsidTypeMap is declared above, so it is
     * already filled when this runs.
     */
    public static final DeviceManager ourInstance = new DeviceManager();
    /**
     * Starts as Null, which has no entry in mDeviceMap, so every routed query returns its fallback
     * until a connection callback or setSdkType selects Uav or Fld.
     */
    public DeviceType mSdkType = DeviceType.Null;
    /**
     * Holds the two device singletons keyed by type, and also serves as the lock for all routing
     * to them.
     */
    public final Map mDeviceMap = new HashMap() {
        {
            put(DeviceType.Fld, FldDevice.getInstance());
            put(DeviceType.Uav, UavDevice.getInstance());
        }
    };
    /**
     * Set by init. WifiWatcher reads it through getContext, so any poll before init passes null to
     * lgUtil.getWifiSsid.
     */
    public Context mContext = null;
    public boolean bEnabled = false;
    public StateListener mStateListener = null;
    public FrameListener mFrameListener = null;
    public DataListener mDataListener = null;
    public FwUpdateListener mFwUpdateListener = null;
    public CfgListener mCfgListener = null;
    public WifiWatcher mWifiWatcher = null;
    /**
     * Cached hasSdCard result of the selected device; setSdkType compares against it to notice a
     * change even when the type stays the same.
     */
    public boolean bFlowDev = false;
    /**
     * Last Fld connection state reported to the StateListener. Because it starts as null, the
     * first onCntStateCbk always notifies.
     */
    public ConnState mConnState = null;
    /**
     * Replaced by a new token on each Fld state-5 callback and each Uav connect; the frame
     * callbacks record against whichever token is current at the time.
     */
    public StatsTracker.StatsToken mStatsToken = null;

    /**
     * Each instance starts its own watcher thread. mDeviceMap is already filled when this body runs.
     */
    public DeviceManager() {
        startWatcher();
    }

    /**
     * Static accessor that lets the WifiWatcher inner thread read the outer instance's mContext.
     */
    public static Context getContext(DeviceManager deviceManager) {
        return deviceManager.mContext;
    }

    public static DeviceManager getInstance() {
        return ourInstance;
    }

    /**
     * Stops any existing watcher first, so one instance never runs two polling threads. After
     * stopWatcher the field is null, so a fresh thread always starts here.
     */
    private void startWatcher() {
        stopWatcher();
        if (this.mWifiWatcher == null) {
            this.mWifiWatcher = new WifiWatcher();
            this.mWifiWatcher.start();
        }
    }

    /**
     * Clearing running ends the loop at its next check, and interrupt wakes the thread from
     * Thread.sleep so it exits at once through the catch.
     */
    private void stopWatcher() {
        WifiWatcher wifiWatcher = this.mWifiWatcher;
        if (wifiWatcher != null) {
            wifiWatcher.running = false;
            wifiWatcher.interrupt();
            this.mWifiWatcher = null;
        }
    }

    @Override
    public boolean isReady() {
        // Like the other delegating methods, this holds the mDeviceMap lock across both the lookup and
        // the device call. It routes to the device for the current mSdkType.
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return false;
            }
            return dev.isReady();
        }
    }

    /**
     * The fallback differs between routed methods: 0 here, and -1, false or null elsewhere. It
     * applies whenever mSdkType is Null, Jl, KY or Proto, none of which has a map entry.
     */
    @Override
    public int getFps() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return 0;
            }
            return dev.getFps();
        }
    }

    public DeviceType getSdkType() {
        return this.mSdkType;
    }

    /**
     * Returns the same field as getSdkType.
     */
    @Override
    public DeviceType getDeviceType() {
        return this.mSdkType;
    }

    @Override
    public boolean isConnected() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return false;
            }
            return dev.isConnected();
        }
    }

    @Override
    public boolean isStreaming() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return false;
            }
            return dev.isStreaming();
        }
    }

    @Override
    public LxProto.DevState getDevState() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return null;
            }
            return dev.getDevState();
        }
    }

    @Override
    public int getBatteryLevel() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return 0;
            }
            return dev.getBatteryLevel();
        }
    }

    @Override
    public UavDevice.UavInfo getUavInfo() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return null;
            }
            return dev.getUavInfo();
        }
    }

    /**
     * Falls back to 0 with no device, like setFocus, while most other setters fall back to -1.
     */
    @Override
    public int setAutoMode(boolean autoMode) {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return 0;
            }
            return dev.setAutoMode(autoMode);
        }
    }

    @Override
    public int setVideoRate(int rate) {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return -1;
            }
            return dev.setVideoRate(rate);
        }
    }

    /**
     * Chooses a preview size: the device's own adjusted size when 4K is supported, otherwise a
     * size built from the video size and tokens in the SSID. r is width over height, or 16:9 when
     * either side is not positive. Only r greater than 1 takes the landscape branch, so a square
     * video goes to the portrait branch with r2 = 1.
     */
    public Point computePreviewSize(int videoWidth, int videoHeight, boolean fitHalf, boolean want4k) {
        float r;
        if (videoWidth > 0 && videoHeight > 0) {
            r = videoWidth * 1.0f / videoHeight;
        } else {
            r = 1.7777778f;
        }
        // getAdjustedSize gets mode 1 for fitHalf and 2 otherwise. A point with both sides
        // positive is returned as is, and (0, 0) means keep the video size. Null, or a point with
        // any other coordinates, falls through to the SSID rules. Here want4k only affects the
        // log.
        if (is4KSupported()) {
            Point point = getAdjustedSize(videoWidth, videoHeight, fitHalf ? 1 : 2);
            if (point != null) {
                if (point.x > 0 && point.y > 0) {
                    LogUtil.log("lxSdkUtil", "自定义差值: en4K:%d [%d, %d] -> [%d, %d]", want4k ? 1 : 0, videoWidth, videoHeight, point.x, point.y);
                    return point;
                } else if (point.x == 0 && point.y == 0) {
                    point.x = videoWidth;
                    point.y = videoHeight;
                    LogUtil.log("lxSdkUtil", "自定义默认: en4K:%d [%d, %d] -> [%d, %d]", want4k ? 1 : 0, videoWidth, videoHeight, point.x, point.y);
                    return point;
                }
            }
        }
        String ssid = lgUtil.getWifiSsid(this.mContext);
        // Default target for the 4K through 10K SSID tokens: 4096x2160 with want4k, otherwise
        // 1920x1080. The portrait branch uses it with the sides swapped.
        Point output = new Point(want4k ? 4096 : 1920, want4k ? 2160 : 1080);
        if (r > 1.0f) {
            Point temp = new Point(videoWidth, videoHeight);
            // A video with a side under 480, including the non-positive sizes that fell back to
            // 16:9, starts from 640x480.
            if (Math.min(videoWidth, videoHeight) < 480) {
                temp = new Point(640, 480);
            }
            // Tokens are tested in order with contains, so the first match wins. 720P and 1080P
            // fix the height and keep the aspect ratio. Example: 1280x720 with 1080P gives r =
            // 1.7777778 and 1080 x r = 1920, so the result is 1920x1080.
            if (!TextUtils.isEmpty(ssid)) {
                if (ssid.contains("720P")) {
                    temp.set((int) (720.0f * r), 720);
                } else if (ssid.contains("1080P")) {
                    temp.set((int) (1080.0f * r), 1080);
                } else if (ssid.contains("4K")) {
                    temp.set(output.x, output.y);
                } else if (ssid.contains("5K")) {
                    temp.set(output.x, output.y);
                } else if (ssid.contains("6K")) {
                    temp.set(output.x, output.y);
                } else if (ssid.contains("7K")) {
                    temp.set(output.x, output.y);
                } else if (ssid.contains("8K")) {
                    temp.set(output.x, output.y);
                } else if (ssid.contains("9K")) {
                    temp.set(output.x, output.y);
                } else if (ssid.contains("10K")) {
                    temp.set(output.x, output.y);
                }
                // width aligned to a multiple of 16
                output = new Point(Math.round(temp.x / 16.0f) * 16, temp.y);
            } else {
                // Without an SSID the start size is returned unaligned: a 320x240 video gives
                // 640x480. A non-empty SSID with no token is still aligned: 1000x500 gives 1000/16
                // = 62.5, rounded to 63, so the width becomes 1008.
                output = temp;
            }
            String.format(Locale.ENGLISH, "getInterpolation w > h: [%4dx%4d]->[%4dx%4d]->[%4dx%4d]  %5.2f  %s",
                    videoWidth, videoHeight, temp.x, temp.y,
                    output.x, output.y, r, ssid);
        } else {
            // Portrait: r2 is height over width, and 720P or 1080P fix the width instead. Example:
            // 720x1280 with 720P gives r2 = 1/0.5625 ≈ 1.7778 and 720 x r2 = 1280, so the result
            // is 720x1280 after the height is aligned.
            float r2 = 1.0f / r;
            Point temp2 = new Point(videoWidth, videoHeight);
            if (Math.min(videoWidth, videoHeight) < 480) {
                // The small-video start size is the landscape one turned on its side.
                temp2 = new Point(480, 640);
            }
            if (!TextUtils.isEmpty(ssid)) {
                if (ssid.contains("720P")) {
                    temp2.set(720, (int) (720.0f * r2));
                } else if (ssid.contains("1080P")) {
                    temp2.set(1080, (int) (1080.0f * r2));
                } else if (ssid.contains("4K")) {
                    // With want4k the 4K through 10K tokens give 2160x4096, otherwise 1080x1920.
                    temp2.set(output.y, output.x);
                } else if (ssid.contains("5K")) {
                    temp2.set(output.y, output.x);
                } else if (ssid.contains("6K")) {
                    temp2.set(output.y, output.x);
                } else if (ssid.contains("7K")) {
                    temp2.set(output.y, output.x);
                } else if (ssid.contains("8K")) {
                    temp2.set(output.y, output.x);
                } else if (ssid.contains("9K")) {
                    temp2.set(output.y, output.x);
                } else if (ssid.contains("10K")) {
                    temp2.set(output.y, output.x);
                }
                // height aligned to a multiple of 16
                output = new Point(temp2.x, Math.round(temp2.y / 16.0f) * 16);
            } else {
                output = temp2;
            }
            String.format(Locale.ENGLISH, "getInterpolation w < h: [%4dx%4d]->[%4dx%4d]->[%4dx%4d]  %5.2f  %s",
                    videoWidth, videoHeight, temp2.x, temp2.y,
                    output.x, output.y, r2, ssid);
        }
        return output;
    }

    /**
     * Null is ignored, so this method never clears a selected type. The type is stored on the
     * shared instance, while bFlowDev and the listener belong to this object. hasSdCard is read
     * after the type is stored, so it asks the newly selected device. onTypeChanged fires when the
     * type changes or when that device's SD-card state differs from the cached bFlowDev.
     */
    public void setSdkType(DeviceType sdkType) {
        if (sdkType == DeviceType.Null) {
            return;
        }
        DeviceManager instance = ourInstance;
        boolean bTypeChanged = false;
        if (instance.mSdkType != sdkType) {
            bTypeChanged = true;
        }
        instance.mSdkType = sdkType;
        if (bTypeChanged || this.bFlowDev != instance.hasSdCard()) {
            this.bFlowDev = instance.hasSdCard();
            String ssid = lgUtil.getWifiSsid(this.mContext);
            new StringBuilder().append("检测SDK +: SSID:").append(ssid).append("   mSdkType:").append(instance.mSdkType).append("  bFlowDev:").append(this.bFlowDev);
            StateListener stateListener = this.mStateListener;
            if (stateListener != null) {
                stateListener.onTypeChanged(this.mSdkType);
            }
        }
    }

    @Override
    public int init(Context context) {
        // Only the application context is kept, so this singleton does not hold on to an Activity.
        // A null context leaves mContext null.
        this.mContext = context != null ? context.getApplicationContext() : null;
        // Each device gets the context as passed, not the application context. FldDevice is wired
        // through setCallback and UavDevice through setListeners, both with this object, and that
        // is how device events reach the callback methods below.
        synchronized (this.mDeviceMap) {
            for (DeviceType type : (Set<DeviceType>) this.mDeviceMap.keySet()) {
                BaseDevice dev = (BaseDevice) this.mDeviceMap.get(type);
                if (dev != null) {
                    dev.init(context);
                    if (!(dev instanceof FldDevice)) {
                        if (dev instanceof UavDevice) {
                            ((UavDevice) dev).setListeners(this, this);
                        }
                    } else {
                        ((FldDevice) dev).setCallback(this, this);
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public void release() {
        synchronized (this.mDeviceMap) {
            // Every device is released, as init, saveState, connect, disconnect, pause and resume
            // also go to every device.
            for (DeviceType type : (Set<DeviceType>) this.mDeviceMap.keySet()) {
                BaseDevice dev = (BaseDevice) this.mDeviceMap.get(type);
                if (dev != null) {
                    dev.release();
                }
            }
        }
    }

    @Override
    public void saveState(Bundle bundle) {
        synchronized (this.mDeviceMap) {
            for (DeviceType type : (Set<DeviceType>) this.mDeviceMap.keySet()) {
                BaseDevice dev = (BaseDevice) this.mDeviceMap.get(type);
                if (dev != null) {
                    dev.saveState(bundle);
                }
            }
        }
    }

    public boolean isFldType() {
        return this.mSdkType == DeviceType.Fld;
    }

    /**
     * Disconnects every device, not only the selected one, and returns -1 whatever the devices
     * return.
     */
    @Override
    public int disconnect() {
        synchronized (this.mDeviceMap) {
            for (DeviceType type : (Set<DeviceType>) this.mDeviceMap.keySet()) {
                BaseDevice dev = (BaseDevice) this.mDeviceMap.get(type);
                if (dev != null) {
                    dev.disconnect();
                }
            }
        }
        return -1;
    }

    /**
     * Sends only to the selected device, and returns -1 when no device is selected.
     */
    @Override
    public int sendData(byte[] datas) {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return -1;
            }
            return dev.sendData(datas);
        }
    }

    @Override
    public boolean isOpened() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return false;
            }
            return dev.isOpened();
        }
    }

    @Override
    public boolean isAlive() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return false;
            }
            return dev.isAlive();
        }
    }

    @Override
    public boolean isSignalGood() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return false;
            }
            return dev.isSignalGood();
        }
    }

    @Override
    public boolean isFwUpdating() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return false;
            }
            return dev.isFwUpdating();
        }
    }

    @Override
    public boolean isLowBattery() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return false;
            }
            return dev.isLowBattery();
        }
    }

    @Override
    public boolean is4KSupported() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return false;
            }
            return dev.is4KSupported();
        }
    }

    public boolean isUavType() {
        return this.mSdkType == DeviceType.Uav;
    }

    @Override
    public int setZoom(int value) {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return -1;
            }
            return dev.setZoom(value);
        }
    }

    @Override
    public int getZoom() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return -1;
            }
            return dev.getZoom();
        }
    }

    @Override
    public int getExposure() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return -1;
            }
            return dev.getExposure();
        }
    }

    /**
     * computePreviewSize calls this after is4KSupported. Each call takes the lock separately, so
     * each looks up the device for mSdkType as it stands at that moment.
     */
    @Override
    public Point getAdjustedSize(int maxWidth, int maxHeight, int mode) {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return null;
            }
            return dev.getAdjustedSize(maxWidth, maxHeight, mode);
        }
    }

    @Override
    public void setBitrate(int kbps) {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev != null) {
                dev.setBitrate(kbps);
            }
        }
    }

    @Override
    public void startStreaming() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev != null) {
                dev.startStreaming();
            }
        }
    }

    @Override
    public int setFormat(int format) {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return -1;
            }
            return dev.setFormat(format);
        }
    }

    @Override
    public int getCodec() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return 0;
            }
            return dev.getCodec();
        }
    }

    @Override
    public boolean isRecordingActive() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return false;
            }
            return dev.isRecordingActive();
        }
    }

    @Override
    public boolean hasSdCard() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return false;
            }
            return dev.hasSdCard();
        }
    }

    // Stopping applies to every device; starting needs the shared instance opened and of UAV type.
    @Override
    public boolean startPreview(boolean bStart) {
        synchronized (this.mDeviceMap) {
            if (!bStart) {
                for (DeviceType type : (Set<DeviceType>) this.mDeviceMap.keySet()) {
                    BaseDevice dev = (BaseDevice) this.mDeviceMap.get(type);
                    if (dev != null) {
                        dev.startPreview(false);
                    }
                }
                return true;
            }
            DeviceManager instance = ourInstance;
            // isOpened and isUavType re-enter the mDeviceMap lock, which Java allows because this thread
            // already holds it.
            if (!instance.isOpened() || !instance.isUavType()) {
                return false;
            }
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return false;
            }
            return dev.startPreview(true);
        }
    }

    @Override
    public int setFocus(int value) {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return 0;
            }
            return dev.setFocus(value);
        }
    }

    @Override
    public int setBrightness(int value) {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return -1;
            }
            return dev.setBrightness(value);
        }
    }

    @Override
    public int setWhiteBalance(boolean speed, int temp) {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return -1;
            }
            return dev.setWhiteBalance(speed, temp);
        }
    }

    @Override
    public int applyCommand(String jsonCmd) {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return -1;
            }
            return dev.applyCommand(jsonCmd);
        }
    }

    /**
     * Devices are paused under the lock. The watcher's paused flag is set afterwards, which stops
     * SSID polling while the thread keeps sleeping in 10 ms steps.
     */
    @Override
    public void pause() {
        synchronized (this.mDeviceMap) {
            for (DeviceType type : (Set<DeviceType>) this.mDeviceMap.keySet()) {
                BaseDevice dev = (BaseDevice) this.mDeviceMap.get(type);
                if (dev != null) {
                    dev.pause();
                }
            }
        }
        WifiWatcher wifiWatcher = this.mWifiWatcher;
        if (wifiWatcher != null) {
            wifiWatcher.paused = true;
        }
    }

    /**
     * Reverses pause. Polling restarts on the first loop pass where more than 500 ms have passed
     * since lastCheckTime.
     */
    @Override
    public void resume() {
        synchronized (this.mDeviceMap) {
            for (DeviceType type : (Set<DeviceType>) this.mDeviceMap.keySet()) {
                BaseDevice dev = (BaseDevice) this.mDeviceMap.get(type);
                if (dev != null) {
                    dev.resume();
                }
            }
        }
        WifiWatcher wifiWatcher = this.mWifiWatcher;
        if (wifiWatcher != null) {
            wifiWatcher.paused = false;
        }
    }

    @Override
    public String getSettingValue(int arg) {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return null;
            }
            return dev.getSettingValue(arg);
        }
    }

    /**
     * Connects every device and returns 0. Which device ends up selected is decided later by their
     * connection callbacks.
     */
    @Override
    public int connect() {
        synchronized (this.mDeviceMap) {
            for (DeviceType type : (Set<DeviceType>) this.mDeviceMap.keySet()) {
                BaseDevice dev = (BaseDevice) this.mDeviceMap.get(type);
                if (dev != null) {
                    dev.connect();
                }
            }
        }
        new StringBuilder().append("Connect: -----").append(this.mSdkType);
        return 0;
    }

    @Override
    public int setRecording(boolean recording) {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return -1;
            }
            return dev.setRecording(recording);
        }
    }

    @Override
    public int startFwUpdate(String filePath) {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return -1;
            }
            return dev.startFwUpdate(filePath);
        }
    }

    @Override
    public void stopFwUpdate() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev != null) {
                dev.stopFwUpdate();
            }
        }
    }

    /**
     * Proto has no device in mDeviceMap, so while this is true the routed calls return their
     * fallbacks.
     */
    public boolean isProtoType() {
        return this.mSdkType == DeviceType.Proto;
    }

    /**
     * Uses the same gate as startPreview(true): the shared instance must be opened and of UAV
     * type, otherwise false.
     */
    @Override
    public boolean setTouchFocus(float xVal, float yVal) {
        synchronized (this.mDeviceMap) {
            DeviceManager instance = ourInstance;
            if (!instance.isOpened() || !instance.isUavType()) {
                return false;
            }
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return false;
            }
            return dev.setTouchFocus(xVal, yVal);
        }
    }

    public boolean isNullType() {
        return this.mSdkType == DeviceType.Null;
    }

    @Override
    public int getRecordState() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return -1;
            }
            return dev.getRecordState();
        }
    }

    @Override
    public int setAudioEnabled(boolean arg) {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return -1;
            }
            return dev.setAudioEnabled(arg);
        }
    }

    /**
     * Returns -1 when no device is selected.
     */
    @Override
    public int startPlay() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            new StringBuilder().append("StPlay: ").append(this.mSdkType).append(" ").append(dev != null);
            if (dev == null) {
                return -1;
            }
            return dev.startPlay();
        }
    }

    @Override
    public int getFrameCount() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return 0;
            }
            return dev.getFrameCount();
        }
    }

    @Override
    public int getCurrentTime() {
        synchronized (this.mDeviceMap) {
            BaseDevice dev = (BaseDevice) this.mDeviceMap.get(this.mSdkType);
            if (dev == null) {
                return -1;
            }
            return dev.getCurrentTime();
        }
    }

    /**
     * The capture, device-info, download, file-list and hardware-info callbacks are accepted and
     * do nothing.
     */
    @Override
    public void onCaptureCbk(lxPro sdk, int msgCatalog, String msg) {
    }

    /**
     * The lxPro callbacks pass the Fld device from the map to listeners, not the sdk argument.
     * Each listener is copied to a local first, so the check and the call use the same reference.
     */
    @Override
    public void onCfgCbk(lxPro sdk, int msgCatalog, String msg) {
        CfgListener cfgListener = this.mCfgListener;
        if (cfgListener != null) {
            cfgListener.onCfgResult((BaseDevice) this.mDeviceMap.get(DeviceType.Fld), msgCatalog, msg);
        }
    }

    /**
     * Any value outside 1 to 5 maps to Dis. Every state-5 call selects Fld and creates a new stats
     * token, even when already Ed, but the listener hears only real changes. Example: 5, 5, 0
     * creates two tokens and notifies Ed, then Dis.
     */
    @Override
    public void onCntStateCbk(lxPro sdk, int state) {
        ConnState connState = ConnState.Dis;
        // 1..4: connecting, 5: connected
        if (state == 1 || state == 2 || state == 3 || state == 4) {
            connState = ConnState.Ing;
        } else if (state == 5) {
            connState = ConnState.Ed;
            setSdkType(DeviceType.Fld);
            this.mStatsToken = StatsTracker.getInstance().createToken();
        }
        if (this.mConnState != connState) {
            this.mConnState = connState;
            StateListener stateListener = this.mStateListener;
            if (stateListener != null) {
                stateListener.onStateChanged((BaseDevice) this.mDeviceMap.get(DeviceType.Fld), connState);
            }
        }
    }

    @Override
    public void onDevInFoCbk(lxPro sdk, lxPro.lgDevInFo info) {
    }

    @Override
    public void onDlStateCbk(lxPro sdk, int catalog, lxPro.lgDlState info) {
    }

    @Override
    public void onFileListCbk(lxPro sdk, int catalog, int index, lxPro.lgFileItem[] items) {
    }

    @Override
    public void onHwInFoCbk(lxPro sdk, lxPro.lgHwInFo info) {
    }

    /**
     * datas.length is read for the dump before the listener check, so a null array throws here
     * whether or not a listener is set.
     */
    @Override
    public void onSrlDataCbk(lxPro sdk, byte[] datas) {
        new StringBuilder().append("接收: ").append(this.mDataListener != null).append("  ").append(lgUtil.formatBytesDump(null, true, datas, datas.length));
        DataListener dataListener = this.mDataListener;
        if (dataListener != null) {
            dataListener.onSerialData((BaseDevice) this.mDeviceMap.get(DeviceType.Fld), datas);
        }
    }

    /**
     * Records the frame against the current stats token, stamps the Fld device's lastFrameTime,
     * then passes the frame on. The timestamp and the stats are updated even when no FrameListener
     * is set.
     */
    @Override
    public void onStreamCbk(lxPro sdk, lxPro.lgFrameInFo frame) {
        StatsTracker.getInstance().recordFrame(this.mContext, this.mStatsToken, System.currentTimeMillis());
        BaseDevice dev = (BaseDevice) this.mDeviceMap.get(DeviceType.Fld);
        if (dev != null) {
            dev.lastFrameTime = System.currentTimeMillis();
        }
        FrameListener frameListener = this.mFrameListener;
        if (frameListener != null) {
            frameListener.onFrame(dev, frame);
        }
    }

    /**
     * The library's int progress and float total land in the listener's state and progress
     * parameters, in that order.
     */
    @Override
    public void onUpdateFwCbk(lxPro sdk, int progress, float total) {
        FwUpdateListener fwUpdateListener = this.mFwUpdateListener;
        if (fwUpdateListener != null) {
            fwUpdateListener.onFwProgress((BaseDevice) this.mDeviceMap.get(DeviceType.Fld), progress, total);
        }
    }

    /**
     * Selects Uav on both connect and disconnect; only a connect creates a new stats token. Unlike
     * the Fld path, every call notifies the StateListener, with no check for a change.
     */
    @Override
    public void onUavConnectChanged(UavDevice uavDevice, boolean connected) {
        if (connected) {
            this.mStatsToken = StatsTracker.getInstance().createToken();
        }
        setSdkType(DeviceType.Uav);
        StateListener stateListener = this.mStateListener;
        if (stateListener != null) {
            stateListener.onStateChanged(uavDevice, connected ? ConnState.Ed : ConnState.Dis);
        }
    }

    @Override
    public void onUavEvent(UavDevice uavDevice, int type, UavDevice.UavEvent event) {
        FrameListener frameListener = this.mFrameListener;
        if (frameListener != null) {
            frameListener.onEvent(type, event);
        }
    }

    @Override
    public void onUavFwProgress(UavDevice uavDevice, int state, float progress) {
        new StringBuilder().append("onlxUavSdkUpdateFwCbk: ").append(lgUtil.isMainThread());
        FwUpdateListener fwUpdateListener = this.mFwUpdateListener;
        if (fwUpdateListener != null) {
            fwUpdateListener.onFwProgress((BaseDevice) this.mDeviceMap.get(DeviceType.Uav), state, progress);
        }
    }

    /**
     * Frame stats are recorded before the listener check. The raw bytes are wrapped in a new
     * lgFrameInFo with FrameType 1, so one FrameListener.onFrame handles frames from both devices.
     */
    @Override
    public void onUavFrame(UavDevice uavDevice, byte[] frame) {
        StatsTracker.getInstance().recordFrame(this.mContext, this.mStatsToken, System.currentTimeMillis());
        if (this.mFrameListener != null) {
            lxPro.lgFrameInFo inFo = new lxPro.lgFrameInFo();
            inFo.FrameType = 1;
            inFo.FrameBuf = frame;
            this.mFrameListener.onFrame(uavDevice, inFo);
        }
    }

    @Override
    public void onUavRawData(UavDevice uavDevice, byte[] raw) {
        DataListener dataListener = this.mDataListener;
        if (dataListener != null) {
            dataListener.onRawData(uavDevice, raw);
        }
    }

    /**
     * Only Uav and Fld have an entry in mDeviceMap.
     */
    public enum DeviceType {
        Null,
        Uav,
        Fld,
        Jl,
        KY,
        Proto,
        ;

        /**
         * Returns a new array in declaration order on every call, so a caller can modify it
         * without affecting later calls.
         */
        public static DeviceType[] allTypes() {
            return new DeviceType[] { Null, Uav, Fld, Jl, KY, Proto };
        }
    }

    /**
     * onTypeChanged comes from setSdkType; onStateChanged comes from the Fld connection callback
     * and the Uav connect callback.
     */
    public interface StateListener {
        void onTypeChanged(DeviceType deviceType);

        void onStateChanged(BaseDevice baseDevice, ConnState connState);
    }

    /**
     * onFrame carries frames from both devices, while onEvent carries only Uav events.
     */
    public interface FrameListener {
        void onEvent(int type, UavDevice.UavEvent event);

        void onFrame(BaseDevice baseDevice, lxPro.lgFrameInFo frame);
    }

    /**
     * onRawData is fed by Uav raw data and onSerialData by Fld serial data.
     */
    public interface DataListener {
        void onRawData(BaseDevice baseDevice, byte[] raw);

        void onSerialData(BaseDevice baseDevice, byte[] serial);
    }

    /**
     * Called by both the Fld and the Uav firmware-update callbacks, with the device that reported.
     */
    public interface FwUpdateListener {
        void onFwProgress(BaseDevice baseDevice, int state, float progress);
    }

    /**
     * Called only from onCfgCbk, always with the Fld device.
     */
    public interface CfgListener {
        void onCfgResult(BaseDevice baseDevice, int catalog, String msg);
    }

    // Polls the current Wi-Fi SSID every 500 ms unless paused.
    public class WifiWatcher extends Thread {
        /**
         * Cleared by stopWatcher on another thread; volatile so the loop sees the change.
         */
        public volatile boolean running;
        /**
         * Set by pause and resume on other threads; volatile for the same reason.
         */
        public volatile boolean paused;
        /**
         * Starts at 0, so the first SSID check runs on the first loop pass after the initial 10 ms
         * sleep.
         */
        public long lastCheckTime;
        public long startTime;
        /**
         * Starts null, so the first non-null SSID always counts as a change.
         */
        public String lastSsid;

        public WifiWatcher() {
            super();
            this.running = true;
            this.paused = false;
            this.lastCheckTime = 0L;
            this.startTime = 0L;
            this.lastSsid = null;
        }

        @Override
        public void run() {
            // Each pass sleeps 10 ms. Because the test is strictly greater than 500, checks are at
            // least 501 ms apart. An interrupt during the sleep returns at once and ends the
            // thread.
            while (this.running) {
                try {
                    Thread.sleep(10L);
                } catch (Exception ignored) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                if (!this.paused && currentTime - this.lastCheckTime > 500) {
                    this.lastCheckTime = currentTime;
                    String ssid = lgUtil.getWifiSsid(DeviceManager.getContext(DeviceManager.this));
                    // A null SSID is skipped and leaves lastSsid as it was, so a null between two
                    // reads of the same SSID produces no change.
                    if (ssid != null && !ssid.equals(this.lastSsid)) {
                        this.lastSsid = ssid;
                        new StringBuilder().append("wifiSsid: ").append(this.lastSsid);
                        if (!TextUtils.isEmpty(this.lastSsid)) {
                            this.lastSsid.startsWith("KY-");
                        }
                    }
                }
            }
        }
    }
}
