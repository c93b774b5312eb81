/*
 * Caches values in an android LruCache keyed by a list of model, width and height, so equal models
 * requested at the same size share one entry.
 */
package unnamed;

import android.util.LruCache;

import java.util.Arrays;
import java.util.List;

/**
 * Least-recently-used cache keyed by model, width and height.
 */
public class ModelCache {
    public final LruCache<List<Object>, Object> cache;

    public ModelCache(int size) {
        // size counts entries, because sizeOf is not overridden; LruCache throws on a null key or
        // value.
        cache = new LruCache<>(size);
    }

    public Object get(Object model, int width, int height) {
        return cache.get(Arrays.asList(model, width, height));
    }

    public void put(Object model, int width, int height, Object value) {
        cache.put(Arrays.asList(model, width, height), value);
    }
}
