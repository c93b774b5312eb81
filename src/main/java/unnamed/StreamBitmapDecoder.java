/*
 * Decodes an ImageSource into a DecodeResult that carries either a still-image resource or a
 * multi-frame GIF resource, then wraps it as a Resource. A source with a stream is buffered over a
 * pooled byte array and its header type is sniffed. GIFs go to streamDecoder, and anything else,
 * or a GIF that yields nothing, falls back to bufferDecoder. A source without a stream goes
 * straight to bufferDecoder.
 */
package unnamed;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;

public class StreamBitmapDecoder implements DataLoader {

    /**
     * Shared by every instance built through the three-argument constructor.
     */
    public static final ImageTypeParser defaultParser = new ImageTypeParser();
    public static final BufferedStreamFactory defaultFactory = new BufferedStreamFactory();
    public final ArrayPool arrayPool;
    public final DataLoader bufferDecoder;
    public final DataLoader streamDecoder;
    public final ImageTypeParser headerParser;
    public final BufferedStreamFactory streamFactory;
    public String cachedId;
    public StreamBitmapDecoder(DataLoader bufferDecoder, DataLoader streamDecoder, ArrayPool arrayPool) {
        this(bufferDecoder, streamDecoder, arrayPool, defaultParser, defaultFactory);
    }

    public StreamBitmapDecoder(
            DataLoader bufferDecoder,
            DataLoader streamDecoder,
            ArrayPool arrayPool,
            ImageTypeParser parser,
            BufferedStreamFactory factory) {
        this.bufferDecoder = bufferDecoder;
        this.streamDecoder = streamDecoder;
        this.arrayPool = arrayPool;
        this.headerParser = parser;
        this.streamFactory = factory;
    }

    /**
     * Returns a new {@link Resource} with the decoded result or {@code null} if nothing
     * could be decoded from the data.
     *
     * @param width  The Target's width in pixels.
     * @param height The Target's height in pixels.
     */
    @Override
    public Resource load(Object source, int width, int height) throws IOException {
        // source must be an ImageSource; any other type throws ClassCastException.
        return decodeImage((ImageSource) source, width, height);
    }

    public final DecodeResult decodeSource(
            ImageSource source,
            int width,
            int height,
            byte[] bytes)
            throws IOException {
        // The byte array matters only on the stream path, where it backs the buffered wrapper.
        return source.getStream() != null
                ? decodeStream(source, width, height, bytes)
                : decodeBuffer(source, width, height);
    }

    public Resource decodeImage(
            ImageSource source,
            int width,
            int height) throws IOException {

        DecodeResult result;
        ByteArrayPool byteArrayPool = ByteArrayPool.get();
        byte[] bytes = byteArrayPool.getBytes();
        // Release sits in finally, so the array returns to the pool even when decoding throws. The
        // buffered stream built on the array is used only inside decodeSource.
        try {
            result = decodeSource(source, width, height, bytes);
        } finally {
            byteArrayPool.release(bytes);
        }
        // A decode that yields nothing gives a null Resource rather than an empty wrapper.
        return result != null ? new DecodeResultResource(result) : null;
    }

    public final DecodeResult decodeBuffer(ImageSource source, int width, int height)
            throws IOException {
        Resource bitmapResource = bufferDecoder.load(source, width, height);
        return bitmapResource != null
                ? new DecodeResult(bitmapResource, null) : null;
    }

    public final DecodeResult decodeGif(InputStream is, int width, int height) throws IOException {
        Resource gifResource = streamDecoder.load(is, width, height);
        if (gifResource == null) {
            return null;
        }
        GifData gifData = (GifData) gifResource.get();
        // A GIF with more than one frame stays a GIF resource. With a single frame, its first
        // frame becomes a BitmapResource backed by arrayPool, so it is shown as a still image.
        if (gifData.getFrameCount() > 1) {
            return new DecodeResult(null, gifResource);
        } else {
            return new DecodeResult(
                    new BitmapResource(gifData.getFirstFrame(), arrayPool), null);
        }
    }

    /**
     * @param width  the width of target
     * @param height the height of target
     */
    public final DecodeResult decodeStream(
            ImageSource source,
            int width,
            int height,
            byte[] bytes)
            throws IOException {

        InputStream bufferedStream =
                streamFactory.wrapStream(source.getStream(), bytes);
        // Header parsing consumes bytes, so the stream is marked before it and reset after, and
        // the chosen decoder starts from the first byte. Under the InputStream contract, reset is
        // only guaranteed if the parser reads at most 2048 bytes.
        bufferedStream.mark(2048);
        ImageHeaderParser.ImageType type =
                headerParser.parseImageType(bufferedStream);
        bufferedStream.reset();

        DecodeResult result = null;
        if (type == ImageHeaderParser.ImageType.GIF) {
            result = decodeGif(bufferedStream, width, height);
        }
        // Decoding the gif failed or wasn't actually a gif.
        if (result == null) {
            // The new source swaps in the buffered stream, already reset to the mark, and keeps
            // the original source's buffer.
            ImageSource wrappedSource =
                    new ImageSource(bufferedStream, source.getBuffer());
            result = decodeBuffer(wrappedSource, width, height);
        }

        return result;
    }

    @Override
    public String getId() {
        if (cachedId == null) {
            // Built on the first call as the stream decoder's id followed by the buffer decoder's
            // id, then reused.
            cachedId = streamDecoder.getId() + bufferDecoder.getId();
        }
        return cachedId;

    }

    public static class ImageTypeParser {
        public ImageHeaderParser.ImageType parseImageType(InputStream is) throws IOException {
            // A new DefaultImageHeaderParser is created on every call.
            return new DefaultImageHeaderParser().getType(is);
        }
    }

    public static class BufferedStreamFactory {

        public InputStream wrapStream(InputStream stream, byte[] buffer) {
            return new RecyclableInputStream(stream, buffer);
        }
    }
}
