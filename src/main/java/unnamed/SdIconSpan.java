package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * Icon placed in front of the SD info text.
 */
public class SdIconSpan extends ImageSpan {
    public SdIconSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }

    // scales bmp to the given height, keeping its aspect ratio
    public static Bitmap scaleBitmap(Bitmap bmp, int size) {
        if (bmp == null || size <= 0)
            return bmp;
        int w = Math.max(1, Math.round(bmp.getWidth() * (float) size / bmp.getHeight()));
        return Bitmap.createScaledBitmap(bmp, w, size, true);
    }
}
