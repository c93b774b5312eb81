package com.aldeza.lyhfpv.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One-axis spring rocker along its own x axis: 0 at the left end, 1 at the right end, exactly
 * 0.5 at rest. It springs back to 0.5 on release and when hidden. Only the thumb is drawn; the
 * caller sets the track as background.
 */
public class lxPtzSlider extends View {
    public interface OnChangeListener {
        void onPtzSliderChanged(lxPtzSlider view, Attr attr);
    }

    public enum Attr {Down, Move, Up}

    public OnChangeListener listener = null;
    // polled from the control loop
    private volatile float percent = 0.5f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public lxPtzSlider(Context context) {
        super(context);
        paint.setColor(0xFFFFFFFF);
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float p) {
        percent = Math.max(0f, Math.min(1f, p));
        invalidate();
    }

    // the thumb runs between half a height from each end
    private void moveTo(float x, Attr attr) {
        float pad = getHeight() / 2f;
        setPercent((x - pad) / Math.max(1f, getWidth() - 2f * pad));
        if (listener != null)
            listener.onPtzSliderChanged(this, attr);
    }

    private void release() {
        boolean moved = percent != 0.5f;
        setPercent(0.5f);
        if (moved && listener != null)
            listener.onPtzSliderChanged(this, Attr.Up);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moveTo(event.getX(), Attr.Down);
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), Attr.Move);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE)
            release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = getHeight() / 2f;
        canvas.drawCircle(pad + percent * (getWidth() - 2f * pad), pad, pad * 0.8f, paint);
    }
}
