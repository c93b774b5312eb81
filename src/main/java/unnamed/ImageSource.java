package unnamed;

import java.io.InputStream;

/**
 * A stream or, when there is none, a buffer to decode from.
 */
public class ImageSource {
    public final InputStream stream;
    public final Object buffer;

    public ImageSource(InputStream stream, Object buffer) {
        this.stream = stream;
        this.buffer = buffer;
    }

    public InputStream getStream() {
        return stream;
    }

    public Object getBuffer() {
        return buffer;
    }
}
