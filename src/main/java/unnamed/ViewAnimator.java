package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * Small animation helpers for views.
 */
public class ViewAnimator {
    // Moves view by the given deltas over duration ms and keeps it at the end position.
    public static void translate(float fromX, float toX, float fromY, float toY, long duration, View view,
                                 Interpolator interpolator, Animation.AnimationListener listener) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        if (interpolator != null)
            animation.setInterpolator(interpolator);
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
