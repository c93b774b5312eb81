package unnamed;

import java.io.File;

/**
 * Used to store and retrieve cache files.
 */
public interface DiskCache {

    /**
     * Builds new instances of {@link DiskCache}.
     */
    interface DiskCacheFactory {

        DiskCache build();
    }

    /**
     * Callback given a cache file by {@link DiskCache#put(CacheKey, FileFilter)}.
     */
    interface FileFilter {

        /**
         * @param file The cache file.
         */
        boolean accept(File file);
    }


    /**
     * Returns a File for the given key.
     *
     * @param key The key whose corresponding value is to be returned.
     */
    File get(CacheKey key);

    /**
     * Cache the value for the given key.
     *
     * @param key    The key to associate with the data.
     * @param filter Callback for the cache file.
     */
    void put(CacheKey key, FileFilter filter);

    /**
     * Removes the value corresponding to the given key.
     *
     * @param key the key whose value should be removed from the cache
     */
    void delete(CacheKey key);
}
