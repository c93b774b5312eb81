/*
 * Finger points go both into a point list and into a drawable Path. On lift the polyline is
 * resampled into evenly spaced steps and replayed by playTask, which is posted on the view's own
 * queue. playIndex is shared by playback and onDraw: -1 means idle, otherwise it is the step where
 * the dot is drawn. A new touch-down or a cancel calls reset, which stops any replay still
 * running.
 */
package com.aldeza.lyhfpv.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Path flight: the user draws a path with a finger; once the finger lifts, a dot replays it and
 * each step is handed to the listener as its displacement in px (+x right, +y down), one step
 * every STEP_MS, ending with (0,0).
 */
public class lxPathView extends View {
    public interface OnDragListener {
        void onPathDrag(lxPathView view, PointF p);
    }

    /**
     * Distance between resampled steps. Together with STEP_MS the replay moves about 400 px per
     * second, apart from the shorter last step.
     */
    private static final float STEP_PX = 20f;
    private static final long STEP_MS = 50;

    public OnDragListener listener = null;
    private final ArrayList<PointF> points = new ArrayList<>();
    private final ArrayList<PointF> steps = new ArrayList<>();
    private final Path path = new Path();
    private int playIndex = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            PointF p;
            // Each run reports the vector from the current step to the next one and advances. When
            // no step is left it reports (0,0) once and returns to idle, so a finished replay ends
            // with a stop.
            if (playIndex + 1 < steps.size()) {
                PointF a = steps.get(playIndex), b = steps.get(playIndex + 1);
                p = new PointF(b.x - a.x, b.y - a.y);
                playIndex++;
                // Reposted only while steps remain; the else branch does not repost, which ends
                // the chain.
                postDelayed(this, STEP_MS);
            } else {
                p = new PointF(0, 0);
                playIndex = -1;
            }
            invalidate();
            if (listener != null)
                listener.onPathDrag(lxPathView.this, p);
        }
    };

    public lxPathView(Context context) {
        super(context);
        paint.setColor(0xFF00FF00);
    }

    // clears the path and stops its replay
    public void reset() {
        removeCallbacks(playTask);
        playIndex = -1;
        points.clear();
        steps.clear();
        path.reset();
        invalidate();
    }

    // points every STEP_PX along the drawn polyline
    private void resample() {
        // d is the distance from the segment start to the next step, and carry is the length left
        // past the last step of the previous segment. Example: segments of 30 and 15 px give a
        // step at 20 on the first with carry 10, then a step at d=10 on the second with carry 5.
        steps.clear();
        // points.get(0) needs a point. Only ACTION_UP calls this, after DOWN and UP have each
        // added one, so at least two are present.
        steps.add(new PointF(points.get(0).x, points.get(0).y));
        float carry = 0;
        for (int i = 1; i < points.size(); i++) {
            PointF a = points.get(i - 1), b = points.get(i);
            // A zero-length segment (a repeated point) has d above 0, so the loop is skipped,
            // nothing is divided by zero and carry passes through unchanged.
            float seg = (float) Math.hypot(b.x - a.x, b.y - a.y);
            float d = STEP_PX - carry;
            while (d <= seg) {
                steps.add(new PointF(a.x + (b.x - a.x) * d / seg, a.y + (b.y - a.y) * d / seg));
                d += STEP_PX;
            }
            carry = seg - (d - STEP_PX);
        }
        // the last, shorter step ends where the finger lifted
        PointF end = points.get(points.size() - 1);
        // The lift point is added only if more than half a pixel is left, so a path ending right
        // on a step gets no near-duplicate last step.
        if (carry > 0.5f)
            steps.add(new PointF(end.x, end.y));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                points.add(new PointF(x, y));
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // MOVE and UP are ignored when no DOWN started a path, for example after
                // ACTION_CANCEL has reset the list.
                if (points.isEmpty())
                    break;
                points.add(new PointF(x, y));
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (points.isEmpty())
                    break;
                points.add(new PointF(x, y));
                path.lineTo(x, y);
                resample();
                // Step 0 is drawn at once by the invalidate below; the first displacement arrives
                // one STEP_MS later.
                playIndex = 0;
                postDelayed(playTask, STEP_MS);
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
        invalidate();
        // Returns true for every event so that this view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the queued playTask so the replay does not run on after the view is detached.
        removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot radius is 1.5% of the smaller side but at least 4 px, so 1080 gives 16.2 px. The
        // path stroke is 60% of that radius.
        float r = Math.max(4f, Math.min(getWidth(), getHeight()) * 0.015f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r * 0.6f);
        canvas.drawPath(path, paint);
        // Drawn only while a replay runs; playIndex -1 skips the dot.
        if (playIndex >= 0 && playIndex < steps.size()) {
            paint.setStyle(Paint.Style.FILL);
            PointF p = steps.get(playIndex);
            canvas.drawCircle(p.x, p.y, r, paint);
        }
    }
}
