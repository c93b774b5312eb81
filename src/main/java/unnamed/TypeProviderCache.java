/*
 * Maps an ordered pair of classes to a DataProviders instance, falling back to
 * FactoryDefaults.getDefault() when no entry exists.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class TypeProviderCache {
    public static final ClassPairKey lookupKey;
    public final Map cache;

    static {
        // 初始化查找键缓存
        lookupKey = new ClassPairKey();
    }

    public TypeProviderCache() {
        cache = new HashMap();
    }

    public DataProviders getFactory(Class provider1, Class provider2) {
        DataProviders factory;
        // One static key is reused for every lookup, so the lock is held while the key is refilled
        // and used. put stores a new key because the shared one keeps changing.
        synchronized (lookupKey) {
            lookupKey.set(provider1, provider2);
            factory = (DataProviders) this.cache.get(lookupKey);
        }

        return factory != null ? factory : FactoryDefaults.getDefault();
    }

    public void put(Class provider1, Class provider2, DataProviders factory) {
        cache.put(new ClassPairKey(provider1, provider2), factory);
    }
}
