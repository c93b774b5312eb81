/*
 * Robolectric tests for the custom control views, each hosted in a bare FrameLayout. The stick
 * maps the finger's offset from its base to X and Y percents and recentres on release or when
 * hidden. The ptz rocker rests at half. The path view replays a drawn path as fixed-length steps
 * once the finger lifts, and the prompt reports Ok, Cancel or Timeout. Touches are built as
 * MotionEvents and dispatched directly. Time moves only through idleFor on the paused main looper,
 * so delayed callbacks run only when the test lets them.
 */
package com.aldeza.lyhfpv.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The touch rules of the control screen's sticks and path view, and the prompt's results. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControlViewsTest {
    private Activity act;
    private FrameLayout root;

    @Before
    public void setUp() {
        // A plain Activity gives the views a window to live in.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(act);
        act.setContentView(root);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private void idle(long ms) {
        // Advances the looper clock by ms and runs every task that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void stickReportsPercentsUpwardAndSpringsBack() {
        lxHraeSlider stick = new lxHraeSlider(act);
        stick.setEnMg(new lxHraeSlider.Margin(true, true, true, true));
        List<lxHraeSlider.Attr> attrs = new ArrayList<>();
        stick.listener = (v, attr) -> attrs.add(attr);
        stick.layout(0, 0, 400, 400);            // radius 0.22 * 400 = 88
        assertEquals(0.5f, stick.getXPercent(), 0f);

        touch(stick, MotionEvent.ACTION_DOWN, 200, 200);
        assertEquals(0.5f, stick.getXPercent(), 0f); // the base comes under the finger
        touch(stick, MotionEvent.ACTION_MOVE, 244, 156); // right and up by half a radius
        // The percent is 0.5 + offset / (2 * radius), so a 44 px move gives 0.5 + 44/176 = 0.75.
        assertEquals(0.75f, stick.getXPercent(), 1e-4f);
        assertEquals(0.75f, stick.getYPercent(), 1e-4f); // up on screen raises Y
        touch(stick, MotionEvent.ACTION_MOVE, 0, 400);   // clamped at one radius
        // Each axis is clamped on its own, so the diagonal pull of (-200, +200) gives 0 on both
        // axes rather than a point on a circle.
        assertEquals(0f, stick.getXPercent(), 0f);
        assertEquals(0f, stick.getYPercent(), 0f);
        touch(stick, MotionEvent.ACTION_UP, 0, 400);
        assertEquals(0.5f, stick.getXPercent(), 0f);
        assertEquals(0.5f, stick.getYPercent(), 0f);
        // The last attribute the listener received is Up, sent on release.
        assertEquals(lxHraeSlider.Attr.Up, attrs.get(attrs.size() - 1));

        // a press at the corner puts the base one radius inside the edges
        touch(stick, MotionEvent.ACTION_DOWN, 10, 10);
        touch(stick, MotionEvent.ACTION_MOVE, 10, 10);
        // The base sits at (88, 88), so the finger at (10, 10) is 78 px left and 78 px up of it.
        // That gives x = 0.5 - 78/176 ≈ 0.057 and y = 0.5 + 78/176 ≈ 0.943.
        assertEquals(0.5f - 78f / 176f, stick.getXPercent(), 1e-4f);
        assertEquals(0.5f + 78f / 176f, stick.getYPercent(), 1e-4f);
        // A cancelled gesture recentres the stick in the same way as a lifted finger.
        touch(stick, MotionEvent.ACTION_CANCEL, 10, 10);
        assertEquals(0.5f, stick.getYPercent(), 0f);

        // driven from code (gravity mode), clamped; hiding it re-centres it
        stick.setPercent(1.5f, 0.2f);
        // An X of 1.5 is clamped to 1, while the in-range 0.2 is kept as it is.
        assertEquals(1f, stick.getXPercent(), 0f);
        assertEquals(0.2f, stick.getYPercent(), 0f);
        root.addView(stick);
        stick.setVisibility(View.GONE);
        assertEquals(0.5f, stick.getXPercent(), 0f);
        assertEquals(0.5f, stick.getYPercent(), 0f);
    }

    @Test
    public void ptzRockerRestsAtHalf() {
        lxPtzSlider ptz = new lxPtzSlider(act);
        assertEquals(0.5f, ptz.getPercent(), 0f);
        root.addView(ptz);
        ptz.layout(0, 0, 300, 60);
        touch(ptz, MotionEvent.ACTION_DOWN, 290, 30);   // right end: up on screen once rotated -90
        assertTrue(ptz.getPercent() > 0.5f);
        touch(ptz, MotionEvent.ACTION_UP, 290, 30);
        assertEquals(0.5f, ptz.getPercent(), 0f);
        touch(ptz, MotionEvent.ACTION_DOWN, 0, 30);
        // A press at the far left end reads 0.
        assertEquals(0f, ptz.getPercent(), 0f);
        ptz.setVisibility(View.GONE);
        assertEquals(0.5f, ptz.getPercent(), 0f);
    }

    @Test
    public void drawnPathIsReplayedAsSteps() {
        lxPathView pathView = new lxPathView(act);
        List<PointF> steps = new ArrayList<>();
        pathView.listener = (v, p) -> steps.add(p);
        root.addView(pathView);
        // An explicit layout gives the view its bounds without a layout pass.
        pathView.layout(0, 0, 800, 400);

        touch(pathView, MotionEvent.ACTION_DOWN, 100, 200);
        touch(pathView, MotionEvent.ACTION_MOVE, 130, 200);
        touch(pathView, MotionEvent.ACTION_MOVE, 130, 250);
        touch(pathView, MotionEvent.ACTION_UP, 130, 250);
        assertTrue(steps.isEmpty());                   // replay starts after the finger lifts
        idle(2000);
        // 80 px of path: points every 20 px along it, then (0,0) to stop
        assertEquals(5, steps.size());
        assertEquals(new PointF(20, 0), steps.get(0));
        assertEquals(new PointF(10, 10), steps.get(1));  // the step round the corner
        // The path is 30 px right and then 50 px down, 80 px in all. In 20 px steps that is
        // (20,0), then (10,10) round the corner, then (0,20) twice, then the (0,0) stop, so the
        // steps sum to (30, 50).
        float sx = 0, sy = 0;
        for (PointF p : steps) {
            sx += p.x;
            sy += p.y;
        }
        assertEquals(30f, sx, 1e-3f);
        assertEquals(50f, sy, 1e-3f);                  // +y is down
        assertEquals(new PointF(0, 0), steps.get(4));

        // reset stops a replay
        steps.clear();
        touch(pathView, MotionEvent.ACTION_DOWN, 100, 200);
        // This draws a 200 px line, so steps would still be pending if the replay were not
        // stopped.
        touch(pathView, MotionEvent.ACTION_UP, 300, 200);
        // reset is called before the looper runs, so no step reaches the listener.
        pathView.reset();
        idle(2000);
        assertTrue(steps.isEmpty());
    }

    /**
     * Unlike UiFind.text, this search ignores visibility, and contentEquals also matches styled
     * text.
     */
    private static TextView findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View c = group.getChildAt(i);
            if (c instanceof TextView && text.contentEquals(((TextView) c).getText()))
                return (TextView) c;
            if (c instanceof ViewGroup) {
                TextView t = findText((ViewGroup) c, text);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    @Test
    public void promptAnswersOkCancelTimeout() {
        lxPromitView pv = new lxPromitView(act);
        root.addView(pv);
        // A new prompt starts hidden.
        assertFalse(pv.isShowing());
        List<lxPromitView.ConfirmResult> results = new ArrayList<>();
        List<TextView> shown = new ArrayList<>();
        lxPromitView.ConfirmListener l = new lxPromitView.ConfirmListener() {
            @Override
            public void onShow(lxPromitView v, TextView content) {
                shown.add(content);
            }

            @Override
            public void onConfirm(lxPromitView v, lxPromitView.ConfirmResult result) {
                assertFalse(v.isShowing());           // hidden before the answer
                results.add(result);
            }
        };

        pv.show("Title", "Body", "No", "Yes", -1, l);
        assertTrue(pv.isShowing());
        // onShow passes the content TextView, which holds the body text.
        assertEquals("Body", shown.get(0).getText().toString());
        findText(pv, "Yes").performClick();
        // A null body is accepted, and a timeout of 0 keeps the prompt open until it is answered.
        pv.show("Title", null, "No", "Yes", 0, l);
        idle(5000);                                    // 0: no timeout
        assertTrue(pv.isShowing());
        findText(pv, "No").performClick();
        pv.show("Title", "Body", "No", "Yes", 1000, l);
        // With a 1000 ms timeout the prompt is still showing at 999 ms and gone at 1001 ms,
        // answered with Timeout.
        idle(999);
        assertTrue(pv.isShowing());
        idle(2);
        assertFalse(pv.isShowing());
        assertEquals(List.of(lxPromitView.ConfirmResult.Ok, lxPromitView.ConfirmResult.Cancel,
                lxPromitView.ConfirmResult.Timeout), results);

        // dismissed before its time: no late answer
        pv.show("Title", "Body", "No", "Yes", 1000, l);
        pv.dismiss();
        idle(2000);
        // The list still holds three results, so the dismissed prompt's timer was cancelled.
        assertEquals(3, results.size());
    }
}
