package com.aldeza.lyhfpv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldeza.lyhfpv.lxCtrlView.lxBasicView;
import com.aldeza.lyhfpv.lxCtrlView.lxCtrlView;
import com.aldeza.lyhfpv.lxCtrlView.lxUavCtrlView;
import com.calvadex.LxProto;
import com.calvadex.lxProtoPro;
import com.ixviVan.lxGesture;
import com.lxProLib.lxPro;
import com.tools.lgUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.BaseDevice;
import unnamed.DeviceManager;
import unnamed.FileUtil;
import unnamed.FlightController;
import unnamed.LogUtil;
import unnamed.UavDevice;

/**
 * The control screen: lxUavCtrlView over the video view in container 0, joined to DeviceManager
 * while resumed. A control thread turns the view's state into FlightController packets every
 * 50 ms while flight mode is on, and a one-second tick refreshes the SD pill, the record timer
 * and the PTZ button.
 */
public class ActCtrl extends ActBasic implements lxCtrlView.CtrlListener, DeviceManager.StateListener,
        DeviceManager.FrameListener, DeviceManager.DataListener, AccelerateListener.AccelerateCallback, Runnable {
    public final DeviceManager deviceManager = DeviceManager.getInstance();
    public final FlightController flightController = new FlightController();
    public ImageView videoView;
    public lxUavCtrlView ctrlView;
    public AccelerateListener accelerate;
    public volatile lxGesture gesture = null;
    public volatile Bitmap frameBmp = null;
    public volatile AviWriter recorder = null;
    public long recordStartMs = 0;
    public volatile Thread controlThread = null;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ctrlView.updateDevState(deviceManager.getDevState());
            ctrlView.setSdInFoVsb(deviceManager.hasSdCard());
            ctrlView.setPtzBtnVsbState(flightController.isUdPtzSupported());
            if (recordStartMs > 0) {
                long s = (System.currentTimeMillis() - recordStartMs) / 1000;
                ctrlView.setRecordText(String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60));
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onInitViews() {
        accelerate = new AccelerateListener(this);
        accelerate.callback = this;
        ViewGroup layout = getContainerView(0);
        layout.setVisibility(View.VISIBLE);
        layout.setBackgroundColor(Color.BLACK);
        videoView = new ImageView(this);
        layout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ctrlView = new lxUavCtrlView(this);
        ctrlView.controlListener = this;
        layout.addView(ctrlView);
    }

    @Override
    public void onLayoutChanged(float width, float height) {
        // The control view lays itself out from pixel sizes in its params.
        ctrlView.setLayoutParams(new FrameLayout.LayoutParams((int) width, (int) height));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager.saveState(savedInstanceState);
        deviceManager.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        deviceManager.resume();
        deviceManager.mStateListener = this;
        deviceManager.mFrameListener = this;
        deviceManager.mDataListener = this;
        // Connected before the listeners were set (or while another screen was in front).
        if (deviceManager.isConnected()) deviceManager.startPlay();
        controlThread = new Thread(this);
        controlThread.start();
        handler.post(tick);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(tick);
        controlThread = null;
        ctrlView.setGyoBtnState(false);
        if (ctrlView.getRecordBtnState()) ctrlView.setRecordBtnState(false);
        deviceManager.mStateListener = null;
        deviceManager.mFrameListener = null;
        deviceManager.mDataListener = null;
        deviceManager.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Ends the view's button watchdog thread.
        ctrlView.resetControls();
        if (gesture != null) onGesture(ctrlView, false);
        deviceManager.disconnect();
        super.onDestroy();
    }

    /**
     * The control loop: runs until onPause drops controlThread.
     */
    @Override
    public void run() {
        while (controlThread == Thread.currentThread()) {
            if (ctrlView.getOnoffBtnState()) deviceManager.sendData(buildPacket());
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Copies the sticks, trims, speed level and button pulses into flightController and builds
     * the long packet. In path mode the drawn path's offsets replace the right stick (its y runs
     * downwards).
     */
    public byte[] buildPacket() {
        lxBasicView v = ctrlView;
        FlightController fc = flightController;
        boolean path = v.getPathBtnState();
        fc.rollX = path ? 0.5f + v.getPathPercentX() : v.getEaSliderXpercent();
        fc.pitchX = path ? 0.5f - v.getPathPercentY() : v.getEaSliderYpercent();
        fc.yawX = v.getTrSliderXpercent();
        fc.throttleX = v.getTrSliderYpercent();
        fc.rollY = v.getATuningVpercent();
        fc.pitchY = v.getETuningVpercent();
        fc.yawY = v.getRTuningVpercent();
        fc.throttleY = v.getTTuningVpercent();
        fc.levelIndex = fc.speedMode = v.getSpeedBtnState();
        fc.takeOff = v.getUpBtnState();
        fc.landing = v.getDownBtnState();
        fc.emergency = v.getStopBtnState();
        fc.calibrate = v.getGyoCheckBtnState();
        return fc.buildLongPacket();
    }

    /**
     * A card is in the drone when it reports SD state 1 with a capacity, as the SD pill shows it.
     */
    public boolean hasSdCard() {
        LxProto.DevState st = deviceManager.getDevState();
        return st != null && st.getSdState() == 1 && st.getSdCapacity() > 0;
    }

    public final String newMediaPath(String folder, String ext) {
        String dir = FileUtil.getDir(this, folder);
        FileUtil.ensureDir(dir);
        return dir + "/" + fileTimeFormat.format(new Date()) + ext;
    }

    @Override
    public void onTypeChanged(DeviceManager.DeviceType deviceType) {
        runOnUiThread(() -> ctrlView.setSdInFoVsb(deviceManager.hasSdCard()));
    }

    @Override
    public void onStateChanged(BaseDevice baseDevice, BaseDevice.ConnState connState) {
        if (connState == BaseDevice.ConnState.Ed) deviceManager.startPlay();
        else if (connState == BaseDevice.ConnState.Dis) flightController.resetRcControl();
    }

    @Override
    public void onEvent(int type, UavDevice.UavEvent event) {
        // The device state is polled by the tick.
    }

    /**
     * Runs on the device's thread: decodes the frame, records it, runs gesture detection on it
     * and shows it.
     */
    @Override
    public void onFrame(BaseDevice baseDevice, lxPro.lgFrameInFo frame) {
        byte[] buf = frame.FrameBuf;
        final Bitmap bmp = buf == null ? null : BitmapFactory.decodeByteArray(buf, 0, buf.length);
        if (bmp == null) return;
        frameBmp = bmp;
        AviWriter rec = recorder;
        if (rec != null) rec.addFrame(buf);
        lxGesture g = gesture;
        if (g != null) {
            int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
            bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            // Android's ARGB ints lie in memory as B, G, R, A.
            synchronized (g) {
                List<lxGesture.lxBox> boxes = g.Detect(pixels, bmp.getWidth(), bmp.getHeight(), false);
                if (boxes != null && !boxes.isEmpty()) LogUtil.debug("ActCtrl", "gesture: %s", boxes);
            }
        }
        runOnUiThread(() -> videoView.setImageBitmap(bmp));
    }

    @Override
    public void onRawData(BaseDevice baseDevice, byte[] raw) {
        flightController.handlePacket(raw);
    }

    @Override
    public void onSerialData(BaseDevice baseDevice, byte[] serial) {
        flightController.handlePacket(serial);
    }

    /**
     * Gravity mode: the median accelerometer x and y move the right stick (landscape, a tilt of
     * 30 degrees gives full deflection).
     */
    @Override
    public void onAccelerate(float x, float y) {
        ctrlView.setPathPercent(0.5f + y / SensorManager.GRAVITY_EARTH, 0.5f - x / SensorManager.GRAVITY_EARTH);
    }

    @Override
    public void onGyo(lxBasicView v, boolean on) {
        if (on || accelerate.isListening()) accelerate.setListening(on);
    }

    @Override
    public boolean onGesture(lxBasicView v, boolean on) {
        lxGesture g = gesture;
        gesture = on ? new lxGesture(this) : null;
        // Not while a frame is being detected on the device's thread.
        if (g != null) synchronized (g) {
            g.Destroy();
        }
        return true;
    }

    @Override
    public void onScreenshot(lxBasicView v) {
        boolean card = hasSdCard();
        Bitmap bmp = frameBmp;
        if (!card && bmp == null) {
            lgUtil.showToast(this, getString(R.string.plsConnect));
            return;
        }
        if (card) lxProtoPro.getInstance().takePicture();
        if (bmp != null) lgUtil.saveBitmapAsJpeg(bmp, newMediaPath("LYHFPV PIC", ".jpg"));
        lxApplication.playSound(1, 0);
    }

    /**
     * Records the received frames into "LYHFPV REC" (the "<video>.pic" thumbnail first) and, with
     * a card in the drone, records on the card too. Returns the new record state.
     */
    @Override
    public boolean onRecord(lxBasicView v, boolean start) {
        boolean card = hasSdCard();
        Bitmap bmp = frameBmp;
        if (start && !card && bmp == null) {
            lgUtil.showToast(this, getString(R.string.plsConnect));
            return false;
        }
        if (card) lxProtoPro.getInstance().sdRecord(start);
        if (start && bmp != null) {
            String path = newMediaPath("LYHFPV REC", ".avi");
            lgUtil.saveBitmapAsJpeg(bmp, path + ".pic");
            try {
                recorder = new AviWriter(path, bmp.getWidth(), bmp.getHeight());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (!start && recorder != null) {
            AviWriter rec = recorder;
            recorder = null;
            rec.close();
        }
        recordStartMs = start ? System.currentTimeMillis() : 0;
        lxApplication.playSound(start ? 4 : 5, 0);
        return start;
    }

    @Override
    public boolean onSwCam(lxBasicView v, boolean on) {
        return lxProtoPro.getInstance().SwitchCamera(on) >= 0;
    }

    @Override
    public void onMirror(lxBasicView v, boolean on) {
        videoView.setScaleX(on ? -1 : 1);
    }

    @Override
    public void onSclValueChanged(lxBasicView v, int value) {
        deviceManager.setZoom(value);
    }

    @Override
    public void onSdInfoClick(lxBasicView v, int type) {
        startActivity(new Intent(this, ActAlbumSd.class));
    }

    @Override
    public void onFolder(lxBasicView v) {
        startActivity(new Intent(this, ActFTypeSel.class));
    }

    @Override
    public void onExit(lxBasicView v) {
        finish();
    }

    // No logic for these buttons exists in the code: each answers with the neutral value.
    @Override
    public boolean onHandFlow(lxBasicView v, boolean on) {
        return !on;
    }

    @Override
    public void onPersonFlow(lxBasicView v, boolean on) {
    }

    @Override
    public boolean onSpeaker(lxBasicView v, boolean on) {
        return !on;
    }

    @Override
    public void onHvCam(lxBasicView v, boolean on) {
    }

    @Override
    public void onVr3D(lxBasicView v, boolean on) {
    }

    @Override
    public void onFbCam(lxBasicView v, boolean on) {
    }

    @Override
    public void onSceneCam(lxBasicView v, int index) {
    }

    @Override
    public void onMv(lxBasicView v) {
    }
}
