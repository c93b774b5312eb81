/*
 * Wraps a decoded Bitmap as a Resource together with the ArrayPool it was made with; get hands
 * back the bitmap itself.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapResource implements Resource {
    public final Bitmap bitmap;
    public final ArrayPool arrayPool;

    public BitmapResource(Bitmap bitmap, ArrayPool arrayPool) {
        this.bitmap = bitmap;
        this.arrayPool = arrayPool;
    }

    @Override
    public Object get() {
        return bitmap;
    }
}
