/*
 * Contract for building a ModelLoader from a Context and a GlideContext, and for tearing down.
 */
package unnamed;

import android.content.Context;

public interface LoaderFactory {
    ModelLoader build(Context context, GlideContext factories);

    void teardown();
}
