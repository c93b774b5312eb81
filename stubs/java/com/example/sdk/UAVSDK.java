// Stand-in for com.example.sdk.UAVSDK, the UAV video SDK (a vendor native library). It loads no
// native code. While playing it hands a small JPEG frame (made with Bitmap.compress) to the frame
// callback every 100 ms; it does not read the stream URL.
package com.example.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

public class UAVSDK {
    public interface FrameCallback {
        void onFrame(byte[] frame);
    }

    private static final UAVSDK ourInstance = new UAVSDK();
    private volatile Thread mPlayThread = null;

    public static UAVSDK getInstance() {
        return ourInstance;
    }

    public int nativeCreate() {
        return 0;
    }

    public int nativeDestroy() {
        stopPlay();
        return 0;
    }

    // Returns 0; a call while playing keeps the running stream and its callback.
    public synchronized int startPlay(String url, final FrameCallback cbk) {
        if (mPlayThread != null) return 0;
        mPlayThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int n = 0; mPlayThread == Thread.currentThread(); n++) {
                        if (cbk != null) cbk.onFrame(makeFrame(n));
                        Thread.sleep(100);
                    }
                } catch (InterruptedException ignored) {
                }
            }
        }, "UAVSDK-play");
        mPlayThread.start();
        return 0;
    }

    public synchronized void stopPlay() {
        Thread thread = mPlayThread;
        mPlayThread = null;
        if (thread != null) thread.interrupt();
    }

    public boolean isPlaying() {
        return mPlayThread != null;
    }

    private static byte[] makeFrame(int n) {
        Bitmap bmp = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb((n * 4) % 256, 90, 160));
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
