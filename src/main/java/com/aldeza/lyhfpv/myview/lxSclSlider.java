/*
 * Touch-down and drags set a clamped fraction, percent, from the x position. The rounded 0..100
 * value is reported only when that integer changes. The pointer and 21 ruler marks share one inner
 * track, inset half the height at each end, and offset shifts only the marks. Every fifth mark, 0,
 * 5, 10, 15 and 20, is drawn twice as long.
 */
package com.aldeza.lyhfpv.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Ruler slider along its own x axis. Dragging moves the pointer and reports the value 0..100;
 * the value stays where it was left.
 */
public class lxSclSlider extends View {
    public interface OnChangeListener {
        void onSclChanged(lxSclSlider view, int value);
    }

    public OnChangeListener listener = null;
    private float percent = 0f;
    // pixel offset of the ruler marks from their centred place
    private int offset = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public lxSclSlider(Context context) {
        super(context);
    }

    public int getValue() {
        // Rounds to the nearest integer, so percent 0.456 gives 46.
        return Math.round(percent * 100f);
    }

    public float getPercent() {
        return percent;
    }

    // positions the pointer from code, without notifying
    public void setPercent(float percent, int offset) {
        this.percent = Math.max(0f, Math.min(1f, percent));
        this.offset = offset;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float pad = getHeight() / 2f;
            int old = getValue();
            // Touches past either end clamp to 0 or 1. Math.max(1f, ...) keeps the divisor
            // positive when the view is no wider than its height. Example: width 500 and height 50
            // give a 450 px track, so x=250 gives 0.5.
            percent = Math.max(0f, Math.min(1f, (event.getX() - pad) / Math.max(1f, getWidth() - 2f * pad)));
            invalidate();
            // Fires only when the integer value changes; setPercent does not reach this path.
            if (getValue() != old && listener != null)
                listener.onSclChanged(this, getValue());
        }
        // Returns true for every action so that drags keep arriving. UP and CANCEL leave the value
        // where it is.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), pad = h / 2f, len = w - 2f * pad;
        paint.setColor(0x80333333);
        canvas.drawRoundRect(0, h * 0.25f, w, h * 0.75f, h * 0.25f, h * 0.25f, paint);
        paint.setColor(0xCCFFFFFF);
        paint.setStrokeWidth(Math.max(1f, h * 0.03f));
        for (int i = 0; i <= 20; i++) {
            float x = pad + offset + len * i / 20f;
            float tick = (i % 5 == 0) ? h * 0.2f : h * 0.1f;
            canvas.drawLine(x, h / 2f - tick, x, h / 2f + tick, paint);
        }
        paint.setColor(0xFFFF6B6B);
        paint.setStrokeWidth(Math.max(2f, h * 0.06f));
        float px = pad + percent * len;
        canvas.drawLine(px, h * 0.1f, px, h * 0.9f, paint);
    }
}
