/*
 * Contract exposing a GIF's frame count and its first frame as a Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public interface GifData {
    int getFrameCount();

    Bitmap getFirstFrame();
}
