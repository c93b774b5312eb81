/*
 * Turns one finger's drag into two 0..1 values and reports each change to listener as Down, Move
 * or Up. onTouchEvent places the base, converts the offset from it into percents and releases on
 * lift, visibility loss or detach. onDraw puts the base at its rest position when no finger is
 * down, then draws the ring, marks and knob from the same percents. setPercent and refresh let
 * code move or re-centre the stick between touches.
 */
package com.aldeza.lyhfpv.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-axis virtual stick. Each axis reports 0..1 with 0.5 at rest, +X to the right and +Y
 * upward. The base appears where the finger goes down (kept inside the edges enMg names) and the
 * knob follows the finger up to one radius away; on release the stick springs back to 0.5/0.5.
 * setPercent drives it from code.
 */
public class lxHraeSlider extends View {
    public interface OnChangeListener {
        void onHraeSliderChanged(lxHraeSlider view, Attr attr);
    }

    public enum Attr {Down, Move, Up}

    // where the resting base sits, as a fraction of the half-size away from the centre (+y down)
    public static class Offset {
        public float x, y;

        public Offset(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    // the edges the base keeps one radius away from
    public static class Margin {
        public boolean left, top, right, bottom;

        public Margin(boolean left, boolean top, boolean right, boolean bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public OnChangeListener listener = null;
    // set while gravity mode drives the stick; refresh() re-centres it when cleared
    public boolean inverted = false;
    private float minX = 0, maxX = 1, minY = 0, maxY = 1;
    private Offset ofst = new Offset(0, 0);
    private Margin enMg = new Margin(false, false, false, false);
    private boolean bHidden = false;
    // polled from the control loop
    private volatile float xPercent = 0.5f, yPercent = 0.5f;
    /**
     * Id of the finger that owns the stick, or -1 when none; while one finger holds it, every
     * other finger is ignored.
     */
    private int pointerId = -1;
    private float baseX, baseY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();

    public lxHraeSlider(Context context) {
        super(context);
    }

    public void setRangeX(float min, float max) {
        minX = min;
        maxX = max;
    }

    public void setRangeY(float min, float max) {
        minY = min;
        maxY = max;
    }

    public void setOfst(Offset o) {
        ofst = o;
        invalidate();
    }

    public void setEnMg(Margin m) {
        enMg = m;
        invalidate();
    }

    public float getXPercent() {
        return xPercent;
    }

    public float getYPercent() {
        return yPercent;
    }

    /**
     * Clamps each value, so setPercent(1.2f, -0.1f) stores 1 and 0, and reports it as Move, the
     * same as a drag.
     */
    public void setPercent(float x, float y) {
        xPercent = clamp(x);
        yPercent = clamp(y);
        invalidate();
        if (listener != null)
            listener.onHraeSliderChanged(this, Attr.Move);
    }

    public void refresh() {
        // The value is kept while inverted is set or a finger holds the stick.
        if (!inverted && pointerId == -1) {
            xPercent = 0.5f;
            yPercent = 0.5f;
        }
        invalidate();
    }

    // hides the base and marks; the knob shows only while touched
    public void setbHidden(boolean hidden) {
        bHidden = hidden;
        invalidate();
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    private float radius() {
        // For a 400 x 300 view the radius is 0.22 * 300 = 66 px.
        return Math.min(getWidth(), getHeight()) * 0.22f;
    }

    // keeps a base position one radius inside the edges enMg names
    private void placeBase(float x, float y) {
        float r = radius();
        // For example, with enMg.left, r = 66 and a finger at x 20, the base moves to x 66.
        if (enMg.left) x = Math.max(x, r);
        if (enMg.right) x = Math.min(x, getWidth() - r);
        if (enMg.top) y = Math.max(y, r);
        if (enMg.bottom) y = Math.min(y, getHeight() - r);
        baseX = x;
        baseY = y;
    }

    private void release() {
        // Up is sent only when something changed, so repeated releases from visibility changes or
        // detaching send no extra Up.
        boolean moved = pointerId != -1 || xPercent != 0.5f || yPercent != 0.5f;
        pointerId = -1;
        xPercent = 0.5f;
        yPercent = 0.5f;
        invalidate();
        if (moved && listener != null)
            listener.onHraeSliderChanged(this, Attr.Up);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        // A new gesture clears any stale owner, which would otherwise make the down below be
        // ignored.
        if (action == MotionEvent.ACTION_DOWN)
            pointerId = -1;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pointerId != -1)
                    return true;
                pointerId = event.getPointerId(index);
                placeBase(event.getX(index), event.getY(index));
                // The base is placed under the finger, so a new touch starts at rest instead of
                // jumping.
                xPercent = 0.5f;
                yPercent = 0.5f;
                invalidate();
                if (listener != null)
                    listener.onHraeSliderChanged(this, Attr.Down);
                return true;
            case MotionEvent.ACTION_MOVE:
                index = event.findPointerIndex(pointerId);
                // The owning finger is not in this event.
                if (index < 0)
                    return true;
                float r = radius();
                // One radius of travel covers half the range: with r = 66 and the finger 66 px
                // right of the base, x = 0.5 + 66 / 132 = 1; farther is clamped. Y is subtracted
                // because screen y grows downwards.
                xPercent = clamp(0.5f + (event.getX(index) - baseX) / (2f * r));
                yPercent = clamp(0.5f - (event.getY(index) - baseY) / (2f * r));
                invalidate();
                if (listener != null)
                    listener.onHraeSliderChanged(this, Attr.Move);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Only the lift of the owning finger releases; other fingers lifting change
                // nothing.
                if (event.getPointerId(index) == pointerId)
                    release();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pointerId != -1)
                    release();
                return true;
        }
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A hidden stick springs back so it cannot stay deflected.
        if (visibility != VISIBLE)
            release();
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean touched = pointerId != -1;
        // Hidden and untouched draws nothing at all, not even the knob.
        if (bHidden && !touched)
            return;
        float r = radius();
        // Rest position: ofst (0, 0) is the centre; ofst.x = 0.5 on a 400 px wide view gives x
        // 300, then the margins apply.
        if (!touched)
            placeBase(getWidth() / 2f * (1f + ofst.x), getHeight() / 2f * (1f + ofst.y));
        if (!bHidden) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r * 0.05f);
            paint.setColor(0xCCFFFFFF);
            canvas.drawCircle(baseX, baseY, r, paint);
            // the up/down/left/right marks
            paint.setStyle(Paint.Style.FILL);
            float a = r * 0.12f;
            for (int i = 0; i < 4; i++) {
                canvas.save();
                // Each pass draws the same top mark, turned by 0, 90, 180 and 270 degrees about
                // the base.
                canvas.rotate(90 * i, baseX, baseY);
                arrow.reset();
                arrow.moveTo(baseX, baseY - r * 0.85f);
                arrow.lineTo(baseX - a, baseY - r * 0.85f + a);
                arrow.lineTo(baseX + a, baseY - r * 0.85f + a);
                arrow.close();
                canvas.drawPath(arrow, paint);
                canvas.restore();
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xE6FFFFFF);
        // The inverse of the touch mapping: x = 1 puts the knob one radius right of the base, y =
        // 1 one radius above it; the knob is 0.4 r across its radius.
        canvas.drawCircle(baseX + (xPercent - 0.5f) * 2f * r, baseY - (yPercent - 0.5f) * 2f * r, r * 0.4f, paint);
    }
}
