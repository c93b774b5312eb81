/*
 * Contract for keys that feed their identifying bytes into a MessageDigest.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public interface CacheKey {
    void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException;
}
