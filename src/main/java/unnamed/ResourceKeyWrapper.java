/*
 * Cache key built from a string id and a second key; both feed the digest, and both decide
 * equality and the hash.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Key over an id and a signature only.
 */
public class ResourceKeyWrapper implements CacheKey {
    public final String id;
    public final CacheKey signature;

    public ResourceKeyWrapper(String id, CacheKey signature) {
        this.id = id;
        this.signature = signature;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // The id goes in first as UTF-8 bytes and the signature adds its own bytes afterwards;
        // reversing the order would change the digest.
        messageDigest.update(id.getBytes("UTF-8"));
        signature.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResourceKeyWrapper)) {
            return false;
        }
        ResourceKeyWrapper other = (ResourceKeyWrapper) o;
        // Neither id nor signature may be null, because equals and hashCode call methods on both
        // directly.
        return id.equals(other.id) && signature.equals(other.signature);
    }

    @Override
    public int hashCode() {
        // Combines the two hashes with a multiplier of 31, so keys that are equal always get equal
        // hashes.
        return 31 * id.hashCode() + signature.hashCode();
    }
}
