/*
 * Base for a target that wraps one view: onResourceReady passes the resource to setResource, and
 * onStart and onStop do nothing unless overridden.
 */
package unnamed;

import android.view.View;

public abstract class ViewTarget {
    public final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResourceReady(Object resource, Transition transition) {
        setResource(resource);
    }

    public abstract void setResource(Object resource);
}
