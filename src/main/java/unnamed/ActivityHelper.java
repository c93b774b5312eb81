package unnamed;

import android.app.Activity;

/**
 * Start hook the screens call first in onStart; it logs which screen comes to the front.
 */
public class ActivityHelper {
    public static void onActivityStart(Activity activity) {
        LogUtil.debug("ActivityHelper", "onStart: %s", activity.getClass().getSimpleName());
    }
}
