package unnamed;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Buffered stream (with mark/reset) sized by the given scratch array.
 */
public class RecyclableInputStream extends BufferedInputStream {
    public RecyclableInputStream(InputStream in, byte[] buffer) {
        super(in, Math.max(1, buffer.length));
    }
}
