/*
 * Wraps another AnimatableDrawable and reports a fixed side as both its intrinsic width and
 * height. Drawing, bounds, alpha, color filter, opacity and animation control all pass straight to
 * the wrapped drawable. Layout therefore measures a square, while what appears is whatever the
 * wrapped drawable draws within the bounds it is given.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;

/**
 * Shows the wrapped drawable as a side x side square.
 */
public class SquaringDrawable extends AnimatableDrawable {
    public final AnimatableDrawable wrapped;
    /**
     * Used only for intrinsic sizing; the bounds set later by layout may differ from it.
     */
    public final int side;

    public SquaringDrawable(AnimatableDrawable wrapped, int side) {
        this.wrapped = wrapped;
        this.side = side;
    }

    @Override
    public int getIntrinsicWidth() {
        return side;
    }

    @Override
    public int getIntrinsicHeight() {
        return side;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Passes each new bounds to the wrapped drawable, so it draws in exactly the area this
        // drawable occupies; without this it would keep drawing in its own old bounds.
        wrapped.setBounds(bounds);
    }

    @Override
    public boolean isAnimated() {
        // Animation state and control belong entirely to the wrapped drawable; this wrapper keeps
        // no state of its own.
        return wrapped.isAnimated();
    }

    @Override
    public void setLoopCount(int loopCount) {
        wrapped.setLoopCount(loopCount);
    }

    @Override
    public void start() {
        wrapped.start();
    }

    @Override
    public void stop() {
        wrapped.stop();
    }

    @Override
    public boolean isRunning() {
        return wrapped.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrapped.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }
}
