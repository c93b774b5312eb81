package unnamed;

import com.aldeza.lyhfpv.MediaGridAdapter;
import com.tools.lgUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the pictures or the recordings of one album folder as grid items. A missing folder gives
 * an empty list.
 */
public class AlbumLoader {

    public static List<MediaGridAdapter.MediaItem> listPictures(String dir) {
        return listFiles(dir, "jpg", "jpeg", "png");
    }

    // A recording's ".pic" thumbnail is not listed; the grid loads it for the recording.
    public static List<MediaGridAdapter.MediaItem> listRecordings(String dir) {
        return listFiles(dir, "mov", "mp4", "avi");
    }

    private static List<MediaGridAdapter.MediaItem> listFiles(String dir, String... types) {
        final List<MediaGridAdapter.MediaItem> items = new ArrayList<>();
        lgUtil.listFilesByExtension(dir, new lgUtil.FileCallback() {
            @Override
            public void onFile(File file) {
                if (file.isFile()) items.add(new MediaGridAdapter.MediaItem(file.getAbsolutePath()));
            }
        }, types);
        return items;
    }
}
