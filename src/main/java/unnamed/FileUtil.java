/*
 * Builds paths under the app's external storage and wraps existence checks, deletion, directory
 * creation and copying an asset to disk. Methods that take a path return false for a null or empty
 * path before touching the file system. Only copyAsset returns a status code: 0, -1 or -2.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * File helpers. The album folders ("LYHFPV PIC", "LYHFPV REC", "LYHFPV SDCar") live in the app's
 * external pictures folder, which the FileProvider paths cover.
 */
public class FileUtil {
    public static String getDir(Context ctx, String folderName) {
        return new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folderName).getAbsolutePath();
    }

    /**
     * Unlike getDir, this returns null when the storage directory is unavailable.
     */
    public static String getFilesPath(Context ctx, String type) {
        File dir = ctx.getExternalFilesDir(type);
        return dir == null ? null : dir.getAbsolutePath();
    }

    public static boolean ensureDir(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File dir = new File(path);
        // Succeeds when the directory already exists or when mkdirs creates it along with its
        // parents; if the path names a plain file, the result is false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /**
     * Decides from the path alone, exactly as deleteFile(String) does.
     */
    public static boolean deleteFile(Context ctx, String path) {
        return deleteFile(path);
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    /** Copies an asset to destPath, replacing an old file; 0 on success. */
    public static int copyAsset(Context ctx, String asset, String destPath) {
        File target = new File(destPath);
        // A directory at destPath is refused with -2 before anything is deleted.
        if (target.isDirectory()) return -2;
        // The old file is removed before the asset is opened. A copy that fails therefore leaves
        // no old file behind, though a failed write can leave a partial one.
        target.delete();
        try (InputStream is = ctx.getAssets().open(asset);
             FileOutputStream fos = new FileOutputStream(target)) {
            // Copies in 4 KB chunks and writes only the n bytes each read returned.
            byte[] buff = new byte[4096];
            int n;
            while ((n = is.read(buff)) != -1) fos.write(buff, 0, n);
            return 0;
        } catch (Exception e) {
            // Any failure to open the asset, create the target or write to it is caught here and
            // reported as -1.
            e.printStackTrace();
            return -1;
        }
    }
}
