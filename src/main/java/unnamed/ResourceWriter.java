/*
 * Defines encode and decode callbacks keyed by a CacheKey.
 */
package unnamed;

public interface ResourceWriter {
    void encode(CacheKey key, LoadOptions loadOptions);

    void decode(ResourceSource resourceSource, CacheKey key);
}
