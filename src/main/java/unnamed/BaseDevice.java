package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import com.calvadex.LxProto;

/**
 * Common base of the devices and of DeviceManager. Every method answers as DeviceManager does when
 * there is no current device; a device overrides what it supports.
 */
public abstract class BaseDevice {

    public enum ConnState {
        Dis,
        Ing,
        Ed,
    }

    // An entry of a device's file list.
    public static class FileInfo {
        public String name = null;

        public FileInfo(String name) {
            this.name = name;
        }
    }

    // Time of the last frame, stamped on the stream thread.
    public volatile long lastFrameTime = 0;

    public abstract DeviceManager.DeviceType getDeviceType();

    public int requestFileList(int times) { return -1; }

    public boolean isReady() { return false; }

    public int getFps() { return 0; }

    public boolean isConnected() { return false; }

    public boolean isStreaming() { return false; }

    public LxProto.DevState getDevState() { return null; }

    public int getBatteryLevel() { return 0; }

    public UavDevice.UavInfo getUavInfo() { return null; }

    public int setAutoMode(boolean autoMode) { return 0; }

    public int setVideoRate(int rate) { return -1; }

    public int init(Context context) { return 0; }

    public void release() {}

    public void saveState(Bundle bundle) {}

    public int disconnect() { return -1; }

    public int sendData(byte[] datas) { return -1; }

    public boolean isOpened() { return false; }

    public boolean isAlive() { return false; }

    public boolean isSignalGood() { return false; }

    public boolean isFwUpdating() { return false; }

    public boolean isLowBattery() { return false; }

    public boolean is4KSupported() { return false; }

    public int setZoom(int value) { return -1; }

    public int getZoom() { return -1; }

    public int getExposure() { return -1; }

    public Point getAdjustedSize(int maxWidth, int maxHeight, int mode) { return null; }

    public void setBitrate(int kbps) {}

    public void startStreaming() {}

    public int setFormat(int format) { return -1; }

    public int getCodec() { return 0; }

    public boolean isRecordingActive() { return false; }

    public boolean hasSdCard() { return false; }

    public boolean startPreview(boolean bStart) { return false; }

    public int setFocus(int value) { return 0; }

    public int setBrightness(int value) { return -1; }

    public int setWhiteBalance(boolean speed, int temp) { return -1; }

    public int applyCommand(String jsonCmd) { return -1; }

    public void pause() {}

    public void resume() {}

    public String getSettingValue(int arg) { return null; }

    public int connect() { return 0; }

    public int setRecording(boolean recording) { return -1; }

    // Starts a firmware update from the file at filePath (see ActSetup); < 0 when it cannot start.
    public int startFwUpdate(String filePath) { return -1; }

    // Aborts a firmware update (see ActSetup).
    public void stopFwUpdate() {}

    public boolean setTouchFocus(float xVal, float yVal) { return false; }

    public int getRecordState() { return -1; }

    public int setAudioEnabled(boolean arg) { return -1; }

    public int startPlay() { return -1; }

    public int getFrameCount() { return 0; }

    public int getCurrentTime() { return -1; }
}
