package unnamed;

import com.lxProLib.lxPro;

/**
 * The FLD camera family, driven by the lxPro SDK. The SDK reports its connection states, frames,
 * serial data and firmware progress straight to the callbacks given in setCallback.
 */
public class FldDevice extends BaseDevice {
    private static final FldDevice ourInstance = new FldDevice();
    private lxPro.Callback mCallback = null;
    private lxPro.UpdateFwCbk mFwCallback = null;
    private lxPro sdk = null;

    public static FldDevice getInstance() {
        return ourInstance;
    }

    public void setCallback(lxPro.Callback callback, lxPro.UpdateFwCbk fwCallback) {
        this.mCallback = callback;
        this.mFwCallback = fwCallback;
    }

    @Override
    public DeviceManager.DeviceType getDeviceType() {
        return DeviceManager.DeviceType.Fld;
    }

    @Override
    public synchronized int connect() {
        if (this.sdk == null) {
            this.sdk = new lxPro(this.mCallback, this.mFwCallback);
        }
        return this.sdk.Connect();
    }

    @Override
    public synchronized int disconnect() {
        if (this.sdk == null) {
            return -1;
        }
        this.sdk.Disconnect();
        return 0;
    }

    // State 5 is connected, as DeviceManager.onCntStateCbk maps it.
    @Override
    public boolean isConnected() {
        return this.sdk != null && this.sdk.GetCntState() == 5;
    }

    @Override
    public boolean isOpened() {
        return isConnected();
    }

    @Override
    public boolean isReady() {
        return isConnected();
    }

    // Streaming while frames keep coming: the last one is under 2 s old.
    @Override
    public boolean isStreaming() {
        return System.currentTimeMillis() - this.lastFrameTime < 2000;
    }

    // Control packets go out as serial data.
    @Override
    public int sendData(byte[] datas) {
        return this.sdk == null ? -1 : this.sdk.SendSrlData(datas);
    }

    // Firmware update from the file at filePath; progress comes through lxPro.UpdateFwCbk.
    @Override
    public int startFwUpdate(String filePath) {
        return this.sdk == null ? -1 : this.sdk.UpdateFw(filePath);
    }

    // Aborts the firmware update.
    @Override
    public void stopFwUpdate() {
        if (this.sdk != null) {
            this.sdk.StopUpdateFw();
        }
    }

    @Override
    public boolean isFwUpdating() {
        return this.sdk != null && this.sdk.IsUpdatingFw();
    }
}
