/*
 * Supplies fetchers for models, first passing each model through a ModelCache so that a model
 * already stored is replaced by the stored instance. The factory keeps one cache for every loader
 * it builds, and teardown leaves that cache in place.
 */
package unnamed;

import android.content.Context;

public class CachedModelLoader implements ModelLoader {

    public final ModelCache cache;
    public CachedModelLoader(ModelCache cache) {
        this.cache = cache;
    }

    @Override
    public LoadData buildLoadData(
            Object model,
            int width,
            int height) {
        return getCachedModel((Model)model, width, height);
    }

    public LoadData getCachedModel(
            Model model,
            int width,
            int height) {
        if (cache != null) {
            // Both dimensions are fixed at 0, so one entry serves a model at every requested size.
            // On a miss, the model is stored as its own value.
            Model cachedModel =
                    (Model) cache.get(model, 0, 0);
            if (cachedModel == null) {
                cache.put(model, 0, 0, model);
            } else {
                model = cachedModel;
            }
        }
        return new ModelFetcher(model);
    }

    public static class CachedModelLoaderFactory implements LoaderFactory {

        public final ModelCache cache = new ModelCache(500);

        @Override
        public ModelLoader build(Context context, GlideContext factories) {
            return new CachedModelLoader(cache);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
