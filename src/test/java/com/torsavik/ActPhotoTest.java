/*
 * Robolectric test of the ActPhoto viewer, run with native graphics so that the real JPEG fixtures
 * decode. It opens two pictures and a video through a path list plus a selected path. It then
 * checks the counter, the title built from the file name, the info popup, the share type for each
 * media kind, and delete. Deleted paths go back to the caller in the result intent under DelPaths.
 */
package com.torsavik;

import static com.aldeza.lyhfpv.AlbumTest.answer;
import static com.aldeza.lyhfpv.AlbumTest.dir;
import static com.aldeza.lyhfpv.AlbumTest.idleUntil;
import static com.aldeza.lyhfpv.AlbumTest.jpeg;
import static com.aldeza.lyhfpv.AlbumTest.video;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.lyhfpv.MediaGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActPhotoTest {

    // Every page built so far shows its picture.
    static boolean pagesShown(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (((ImageView) pager.getChildAt(i)).getDrawable() == null) return false;
        // An empty pager returns false, so a wait on this check cannot finish before any page
        // exists.
        return pager.getChildCount() > 0;
    }

    static Intent shared(ActPhoto act) {
        // Sharing wraps a send intent in a chooser, and the stream must be a FileProvider content
        // Uri with the app's authority.
        act.shareButton.performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.aldeza.lyhfpv.fileprovider", uri.getAuthority());
        return send;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewerPagesSharesShowsInfoAndDeletes() throws Exception {
        File a = jpeg(dir("LYHFPV PIC"), "20240102030405001.jpg", 64, 48);
        File b = jpeg(dir("LYHFPV PIC"), "20240102030406001.jpg", 64, 48);
        File v = video(dir("LYHFPV REC"), "20240102030407001.avi");
        // b comes before a in the list, so the selected a is index 1 and the counter reads 2/3.
        String[] paths = {b.getAbsolutePath(), a.getAbsolutePath(), v.getAbsolutePath()};
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActPhoto.class)
                .putExtra("eCurSelItem", a.getAbsolutePath()).putExtra("ePathListKey", paths);
        final ActPhoto act = Robolectric.buildActivity(ActPhoto.class, in).setup().get();

        assertEquals("2/3", act.counterText.getText().toString());
        // The title is built from the digits of the selected file's name.
        assertEquals("2024-01-02 03:04:05", act.titleText.getText().toString());
        assertEquals(1, act.viewPager.getCurrentItem());
        // Pages get their pictures only after the looper has run, so the test waits until every
        // built page shows one.
        idleUntil(() -> pagesShown(act.viewPager));

        // Info popup with the file's real name, dimensions and size.
        act.infoButton.performClick();
        assertTrue(act.infoPopup.isShowing());
        String info = ((TextView) ((ViewGroup) act.infoPopup.getContentView()).getChildAt(0)).getText().toString();
        // The info text must hold the real file name, the 64x48 size in pixels, and the byte size
        // formatted as lgUtil does it.
        assertTrue(info, info.contains(a.getName()) && info.contains("64x48")
                && info.contains(com.tools.lgUtil.formatSizeShort(a.length())));
        act.infoPopup.dismiss();

        assertEquals("image/*", shared(act).getType());

        // Swipe to the video: its page shows the ".pic" thumbnail and it is shared as a video.
        act.viewPager.setCurrentItem(2);
        assertEquals("3/3", act.counterText.getText().toString());
        // After the move to the last page only two pages remain built, and both must show a
        // picture.
        idleUntil(() -> act.viewPager.getChildCount() == 2 && pagesShown(act.viewPager));
        assertEquals("video/*", shared(act).getType());

        // Deleting the current (last) page steps back one; back returns the deleted path.
        act.deleteButton.performClick();
        // Confirms the delete prompt.
        answer(act, true);
        // Deleting the last of three pages leaves two and shows the new last page, which is a.
        assertEquals("2/2", act.counterText.getText().toString());
        assertEquals(2, act.adapter.getCount());
        assertEquals(-1, act.adapter.indexOf(v.getAbsolutePath()));
        assertEquals(MediaGridAdapter.formatFileTime(a.getAbsolutePath()), act.titleText.getText().toString());
        // Back finishes the activity with RESULT_OK and returns the single deleted path.
        act.onBackPressed();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertArrayEquals(new String[]{v.getAbsolutePath()}, shadowOf(act).getResultIntent().getStringArrayExtra("DelPaths"));
    }
}
