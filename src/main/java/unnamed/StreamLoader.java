/*
 * Decodes a source stream into a Bitmap with BitmapFactory and wraps the result in a
 * BitmapResource that carries this loader's ArrayPool.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes an InputStream into a bitmap resource; null when it holds no image.
 */
public class StreamLoader implements DataLoader {
    public final ArrayPool arrayPool;
    public final Options options;

    public StreamLoader(ArrayPool arrayPool, Options options) {
        this.arrayPool = arrayPool;
        this.options = options;
    }

    @Override
    public Resource load(Object source, int width, int height) {
        // source must be an InputStream, or the cast throws ClassCastException; width and height
        // do not affect the decode.
        Bitmap bitmap = BitmapFactory.decodeStream((InputStream) source);
        // decodeStream returns null when the data is not a decodable image, and that null is
        // returned to the caller.
        return bitmap != null ? new BitmapResource(bitmap, arrayPool) : null;
    }

    @Override
    public String getId() {
        return "StreamLoader";
    }
}
