package com.aldeza.lyhfpv.myview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.aldeza.lyhfpv.Screenshots;
import com.tools.lgUtil;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzViewsScratchPng {
    static void touch(View v, int a, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, a, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void draw() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(act);
        root.setBackgroundColor(Color.rgb(40, 60, 90));
        act.setContentView(root);
        lxPathView pv = new lxPathView(act); root.addView(pv); lgUtil.setViewFrameLayout(0, 0, 1280, 720, pv);
        lxHraeSlider a = new lxHraeSlider(act); root.addView(a); lgUtil.setViewFrameLayout(0, 0, 640, 720, a);
        a.setOfst(new lxHraeSlider.Offset(0f, 0.35f)); a.setEnMg(new lxHraeSlider.Margin(true,true,true,true)); a.setAlpha(0.6f);
        lxHraeSlider b = new lxHraeSlider(act); root.addView(b); lgUtil.setViewFrameLayout(640, 0, 640, 720, b);
        b.setOfst(new lxHraeSlider.Offset(0f, 0.35f)); b.setAlpha(0.6f);
        lxPtzSlider ptz = new lxPtzSlider(act); root.addView(ptz); lgUtil.setViewFrameLayout(100, 300, 200, 43, ptz);
        ptz.setRotation(-90); lgUtil.setRoundedBackground(0x80333333, 0, 0, 21, ptz);
        lxSclSlider scl = new lxSclSlider(act); root.addView(scl); lgUtil.setViewFrameLayout(900, 300, 430, 72, scl); scl.setRotation(270); scl.setPercent(0.3f, 0);
        lxLineBtn lb = lxLineBtn.create(act, root, "Privacy Policy", 0xFF999999, 0xFFFFFFFF, null);
        lb.setLineColors(0xFF4136F1, 0xFF8743FF); lb.setSel(true); lgUtil.setViewFrameLayout(20, 20, 300, 70, lb);
        lxTopView tv = new lxTopView(act); tv.setTitle("Privacy"); tv.getLeftButton().setBackgroundResource(android.R.drawable.ic_media_previous);
        root.addView(tv); lgUtil.setViewFrameLayout(340, 20, 600, 70, tv);
        lxVTextBtn vb = lxVTextBtn.create(act, root, android.R.drawable.ic_media_play, android.R.drawable.ic_media_play, "Show", Color.WHITE, 0xffff6b6b, null);
        vb.setImgSel(0.67f); vb.setSelectedState(true); lgUtil.setViewFrameLayout(20, 100, 120, 120, vb);
        lgInputView in = lgInputView.create(act, root, lgInputView.Type.TEXT, "", "WiFi SSID"); lgUtil.setViewFrameLayout(160, 120, 300, 60, in);
        lxImg img = lxImg.create(act, root, android.R.drawable.star_off, android.R.drawable.star_on, null); img.setSel(true); lgUtil.setViewFrameLayout(480, 120, 80, 80, img);
        shadowOf(Looper.getMainLooper()).idle();
        touch(b, MotionEvent.ACTION_DOWN, 300, 400); touch(b, MotionEvent.ACTION_MOVE, 380, 330);
        touch(ptz, MotionEvent.ACTION_DOWN, 180, 20);
        touch(pv, MotionEvent.ACTION_DOWN, 700, 600); touch(pv, MotionEvent.ACTION_MOVE, 900, 500); touch(pv, MotionEvent.ACTION_UP, 900, 450);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Screenshots.save(root, new File("/tmp/views-png/controls.png"));
        lxPromitView pr = new lxPromitView(act); root.addView(pr); lgUtil.setViewFrameLayout(0, 0, 1280, 720, pr);
        pr.show("Tip", "Delete the selected files? This cannot be undone.", "Cancel", "OK", -1, null);
        shadowOf(Looper.getMainLooper()).idle();
        Screenshots.save(root, new File("/tmp/views-png/promit.png"));
        pr.dismiss();
        lxLoadView lv = new lxLoadView(act); root.addView(lv); lgUtil.setViewFrameLayout(0, 0, 1280, 720, lv);
        lv.show("Loading...", 10000, null);
        shadowOf(Looper.getMainLooper()).idle();
        Screenshots.save(root, new File("/tmp/views-png/load.png"));
        lv.dismiss();
        lxUpgradeView up = lxUpgradeView.create(act, root); lgUtil.setViewFrameLayout(0, 0, 1280, 720, up);
        up.setProgess(42); up.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        Screenshots.save(root, new File("/tmp/views-png/upgrade.png"));
    }
}
