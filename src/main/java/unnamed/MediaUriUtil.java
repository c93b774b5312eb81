package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Finds the MediaStore content Uri of an image or video file by its path, or null when the media
 * store has no row for it.
 */
public class MediaUriUtil {

    public static Uri getContentUri(Context context, File file, boolean isImage) {
        Uri base = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(base, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) uri = ContentUris.withAppendedId(base, cursor.getLong(0));
            cursor.close();
        }
        return uri;
    }
}
