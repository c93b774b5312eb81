// Stand-in for com.lxProLib.lxPro, the FLD camera SDK (a vendor native library), with a simulated
// device. The device is off unless the system property "lyhfpv.fld" is "true", so a run has one
// drone at a time; while off, Connect() does nothing. While on and connected it reports the
// connection states 1..5, a small JPEG frame every 100 ms, a serial status packet every 200 ms,
// and, after UpdateFw(), firmware-update progress (state 1, 0..1) ending with state 2.
package com.lxProLib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class lxPro {
    public static final String DEVICE_PROPERTY = "lyhfpv.fld";

    public interface Callback {
        void onCaptureCbk(lxPro sdk, int msgCatalog, String msg);

        void onCfgCbk(lxPro sdk, int msgCatalog, String msg);

        void onCntStateCbk(lxPro sdk, int state);

        void onDevInFoCbk(lxPro sdk, lgDevInFo info);

        void onDlStateCbk(lxPro sdk, int catalog, lgDlState info);

        void onFileListCbk(lxPro sdk, int catalog, int index, lgFileItem[] items);

        void onHwInFoCbk(lxPro sdk, lgHwInFo info);

        void onSrlDataCbk(lxPro sdk, byte[] datas);

        void onStreamCbk(lxPro sdk, lgFrameInFo frame);
    }

    public interface UpdateFwCbk {
        void onUpdateFwCbk(lxPro sdk, int progress, float total);
    }

    // FrameType 1: FrameBuf holds a JPEG picture.
    public static class lgFrameInFo {
        public int FrameType = 0;
        public byte[] FrameBuf = null;
    }

    public static class lgDevInFo {
    }

    public static class lgDlState {
    }

    public static class lgFileItem {
    }

    public static class lgHwInFo {
    }

    public static String GetEidInFo(int eid) {
        if (eid >= 0) return "ok";
        if (eid == -1) return "not connected";
        if (eid == -2) return "no firmware file";
        return String.format("error 0x%08x", eid);
    }

    private final Callback mCbk;
    private final UpdateFwCbk mFwCbk;
    private volatile int mCntState = 0;
    private volatile Thread mThread = null;
    private volatile Thread mFwThread = null;
    // The last serial packet sent to the device.
    public volatile byte[] lastSrlData = null;

    public lxPro(Callback cbk, UpdateFwCbk fwCbk) {
        mCbk = cbk;
        mFwCbk = fwCbk;
    }

    public int GetCntState() {
        return mCntState;
    }

    private void setCntState(int state) {
        mCntState = state;
        if (mCbk != null) mCbk.onCntStateCbk(this, state);
    }

    // Returns 0 when the device is on (also while already connected), -1 when it is off.
    public synchronized int Connect() {
        if (!Boolean.getBoolean(DEVICE_PROPERTY)) return -1;
        if (mThread != null) return 0;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int state = 1; state <= 5; state++) {
                        setCntState(state);
                        Thread.sleep(50);
                    }
                    for (int n = 0; mThread == Thread.currentThread(); n++) {
                        lgFrameInFo frame = new lgFrameInFo();
                        frame.FrameType = 1;
                        frame.FrameBuf = makeFrame(n);
                        if (mCbk != null) mCbk.onStreamCbk(lxPro.this, frame);
                        if (n % 2 == 0 && mCbk != null) mCbk.onSrlDataCbk(lxPro.this, statusPacket());
                        Thread.sleep(100);
                    }
                } catch (InterruptedException ignored) {
                }
            }
        }, "lxPro-device");
        mThread.start();
        return 0;
    }

    public synchronized void Disconnect() {
        Thread thread = mThread;
        if (thread == null) return;
        mThread = null;
        thread.interrupt();
        StopUpdateFw();
        setCntState(0);
    }

    // Returns the length taken, or -1 while not connected.
    public int SendSrlData(byte[] datas) {
        if (mCntState != 5 || datas == null) return -1;
        lastSrlData = datas.clone();
        return datas.length;
    }

    // Returns 0 when the update starts, -1 while not connected, -2 when the file cannot be read.
    public synchronized int UpdateFw(String path) {
        if (mCntState != 5) return -1;
        final File file = new File(path);
        if (!file.canRead()) return -2;
        mFwThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 1; i <= 10; i++) {
                        Thread.sleep(100);
                        if (mFwThread != Thread.currentThread()) return;
                        if (mFwCbk != null) mFwCbk.onUpdateFwCbk(lxPro.this, i < 10 ? 1 : 2, i / 10f);
                    }
                } catch (InterruptedException ignored) {
                }
                mFwThread = null;
            }
        }, "lxPro-fw");
        mFwThread.start();
        return 0;
    }

    public synchronized void StopUpdateFw() {
        Thread thread = mFwThread;
        mFwThread = null;
        if (thread != null) thread.interrupt();
    }

    public boolean IsUpdatingFw() {
        return mFwThread != null;
    }

    // Status as FlightController reads it: 88 00 flyStatus battery bits 00 xor(1..5) 55.
    private static byte[] statusPacket() {
        byte[] p = new byte[]{(byte) 0x88, 0, 0, 80, 0x08, 0, 0, 0x55};
        for (int i = 1; i <= 5; i++) p[6] ^= p[i];
        return p;
    }

    private static byte[] makeFrame(int n) {
        Bitmap bmp = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb(40, (n * 4) % 256, 120));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        float x = (n * 8) % 320;
        canvas.drawRect(x, 70, x + 40, 110, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
        bmp.recycle();
        return out.toByteArray();
    }
}
