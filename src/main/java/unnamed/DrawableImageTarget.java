/*
 * Shows AnimatableDrawable results in an ImageView and keeps the last one so onStart and onStop
 * can start and stop it. onDrawableReady may wrap a near-square still image, hands the result to
 * the parent target, then applies loopCount and starts it.
 */
package unnamed;

import android.widget.ImageView;

public class DrawableImageTarget extends ViewTarget {
    public AnimatableDrawable drawable;
    public int loopCount;

    /**
     * @param imageView The view to wrap.
     */
    public DrawableImageTarget(ImageView imageView) {
        this(imageView, -1 /*loopCount*/);
    }

    public DrawableImageTarget(ImageView imageView, int loopCount) {
        super(imageView);
        this.loopCount = loopCount;
    }
    /**
     * Stops the current drawable, if any.
     */
    @Override
    public void onStop() {
        if (drawable != null) {
            drawable.stop();
        }
    }

    @Override
    public void onResourceReady(
            Object resource,
            Transition transition) {
        onDrawableReady((AnimatableDrawable) resource, transition);
    }

    @Override
    public void setResource(Object resource) {
        showDrawable((AnimatableDrawable) resource);
    }

    /**
     * Starts the current drawable, if any.
     */
    @Override
    public void onStart() {
        if (drawable != null) {
            drawable.start();
        }
    }

    public void onDrawableReady(
            AnimatableDrawable resource,
            Transition transition) {
        if (!resource.isAnimated()) {
            float viewRatio = ((ImageView) view).getWidth() / (float) ((ImageView) view).getHeight();
            float drawableRatio = resource.getIntrinsicWidth()
                    / (float) resource.getIntrinsicHeight();
            // Wrapping happens only when both the view and drawable aspect ratios are within 0.05
            // of 1. For example, a 100×98 view (1.02) with a 200×200 image qualifies. A zero view
            // height gives an infinite or NaN ratio, so no wrap happens.
            if (Math.abs(viewRatio - 1f) <= 0.05f
                    && Math.abs(drawableRatio - 1f) <= 0.05f) {
                resource = new SquaringDrawable(resource, ((ImageView) view).getWidth());
            }
        }
        super.onResourceReady(resource, transition);
        // Stored after the parent call, so any wrapper, not the raw resource, is what onStart and
        // onStop control.
        this.drawable = resource;

        resource.setLoopCount(loopCount);
        resource.start();
    }

    public void showDrawable(AnimatableDrawable resource) {
        ((ImageView) view).setImageDrawable(resource);
    }
}
