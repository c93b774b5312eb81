/*
 * Tests the photo and video album screens and their MediaGridAdapter against real files written
 * into the folders FileUtil.getDir names. Helpers create those folders, JPEGs, and videos with
 * their ".pic" thumbnails; they also idle the main looper until asynchronous loading settles, and
 * find and press prompt buttons by their text. The tests cover the counts on the type chooser,
 * selection and deletion in ActAlbum, and the deleted paths ActPhoto hands back. They also cover
 * filtering by type and SD mode, ActAlbumSd talking to a DroneStandIn through DeviceManager, and
 * turning file names into times.
 */
package com.aldeza.lyhfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.torsavik.ActPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import drone.DroneStandIn;
import com.calvadex.lxProtoPro;

import unnamed.AlbumLoader;
import unnamed.DeviceManager;
import unnamed.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * The Robolectric application, the Context every helper uses for folders, intents and strings.
     */
    static final Context app = RuntimeEnvironment.getApplication();

    /**
     * Resolves the folder through FileUtil.getDir and creates it with its parents; mkdirs returns
     * false for an existing folder, which is ignored, so helpers can call this repeatedly for one
     * name.
     */
    public static File dir(String name) {
        File d = new File(FileUtil.getDir(app, name));
        d.mkdirs();
        return d;
    }

    // A real JPEG under native graphics; under legacy graphics only a non-empty file.
    public static File jpeg(File d, String name, int w, int h) throws Exception {
        File f = new File(d, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Compresses a blank ARGB bitmap of w by h at quality 90; try-with-resources closes
            // the stream even if compress throws.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    // A recording with its "<video>.pic" thumbnail.
    public static File video(File d, String name) throws Exception {
        File f = new File(d, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Twelve bytes: a RIFF tag, a zero length and the AVI form type, enough to make a
            // non-empty file with a video extension.
            out.write(new byte[]{'R', 'I', 'F', 'F', 0, 0, 0, 0, 'A', 'V', 'I', ' '});
        }
        // The thumbnail takes the video's full name plus ".pic", so r.avi gets r.avi.pic, the name
        // the album tests look for beside each video.
        jpeg(d, name + ".pic", 32, 24);
        return f;
    }

    public static void idleUntil(Callable<Boolean> cond) throws Exception {
        // Deadline of 10 s of wall time; each round idles the main looper so posted results are
        // delivered, then sleeps 20 ms so background work can move on.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a timeout fails with this message
        // instead of returning quietly.
        assertTrue("condition not reached in time", cond.call());
    }

    /**
     * Depth-first search, parent before children and children in index order, returning the first
     * TextView whose whole text equals text; null when nothing matches.
     */
    public static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    // Answers the shown prompt with OK or Cancel.
    public static void answer(ActBasic act, boolean ok) {
        // The prompt must be showing; if no view carries the button label, findText returns null
        // and the click throws.
        assertTrue(act.getPromitView().isShowing());
        findText(act.getPromitView(), act.getString(ok ? R.string.tip_YesBtn : R.string.tip_NoBtn)).performClick();
        // Idling lets the click's effects, such as deleting files or closing the prompt, run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MediaGridAdapter.ViewHolder cell(GridView grid, int i) {
        // Each cell keeps its ViewHolder in the view tag; i indexes the grid's current child
        // views, so it works only once the grid has laid out that many children.
        return (MediaGridAdapter.ViewHolder) grid.getChildAt(i).getTag();
    }

    @Test
    public void typeSelShowsCountsAndOpensAlbums() throws Exception {
        // Two images and one video are written; the zero-length empty.jpg must not be counted, so
        // the photo count reads 2 while the folder holds three files.
        jpeg(dir("LYHFPV PIC"), "20240102030405001.jpg", 8, 8);
        jpeg(dir("LYHFPV PIC"), "20240102030406001.png", 8, 8);
        new File(dir("LYHFPV PIC"), "empty.jpg").createNewFile();
        video(dir("LYHFPV REC"), "20240102030407001.avi");

        ActFTypeSel act = Robolectric.buildActivity(ActFTypeSel.class).setup().get();
        assertEquals("2", act.photoCountView.getText().toString());
        assertEquals("1", act.videoCountView.getText().toString());

        act.photoBtn.performClick();
        // PHOTONAME true opens the photo album and false the video album; the second intent is
        // read with a default of true, so a missing extra would fail.
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(ActAlbum.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("PHOTONAME", false));
        act.videoBtn.performClick();
        assertFalse(shadowOf(act).getNextStartedActivity().getBooleanExtra("PHOTONAME", true));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumSelectsDeletesAndOpensViewer() throws Exception {
        // Empty folder: the hint.
        Robolectric.buildActivity(ActAlbum.class, new Intent(app, ActAlbum.class).putExtra("PHOTONAME", true)).setup();
        // Opened before any picture exists, ActAlbum is expected to toast the no-file hint.
        assertEquals(app.getString(R.string.tip_NoFile), ShadowToast.getTextOfLatestToast());

        File pic = dir("LYHFPV PIC");
        File a = jpeg(pic, "20240102030405001.jpg", 64, 48);
        File b = jpeg(pic, "20240102030406001.jpg", 64, 48);
        File c = jpeg(pic, "20240102030407001.jpg", 64, 48);
        final ActAlbum act = Robolectric.buildActivity(ActAlbum.class, new Intent(app, ActAlbum.class).putExtra("PHOTONAME", true)).setup().get();
        // The count is ready straight after setup while thumbnails arrive later, hence the wait on
        // the first cell's drawable.
        assertEquals(3, act.adapter.getCount());
        // Newest name first, with its date and its thumbnail.
        idleUntil(() -> act.gridView.getChildCount() == 3 && cell(act.gridView, 0).snapshotImage.getDrawable() != null);
        // The first cell is the newest name; the time is built from the name's first fourteen
        // digits with dashes and colons, and the last three digits are dropped.
        assertEquals("2024-01-02 03:04:07", cell(act.gridView, 0).titleText.getText().toString());

        // The first press of selectAllBtn only enters select mode with nothing selected, so delete
        // toasts tip_noSelPic instead of asking.
        act.selectAllBtn.performClick();
        assertTrue(act.adapter.getSelectMode());
        act.deleteBtn.performClick();
        assertEquals(app.getString(R.string.tip_noSelPic), ShadowToast.getTextOfLatestToast());
        // Clicking cell 0 in select mode selects the newest file, c, and enables deleteBtn.
        act.gridView.performItemClick(act.gridView.getChildAt(0), 0, 0);
        assertTrue(act.deleteBtn.isEnabled());
        act.deleteBtn.performClick();
        // Cancel on the confirmation keeps c; OK then deletes it, leaves two items and ends select
        // mode.
        answer(act, false);
        assertTrue(c.exists());
        act.deleteBtn.performClick();
        answer(act, true);
        assertFalse(c.exists());
        assertEquals(2, act.adapter.getCount());
        assertFalse(act.adapter.getSelectMode());

        // A tap opens the viewer at that file; the paths it deleted leave the grid.
        act.gridView.performItemClick(act.gridView.getChildAt(1), 1, 0);
        Intent open = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(ActPhoto.class.getName(), open.getComponent().getClassName());
        assertEquals(a.getAbsolutePath(), open.getStringExtra("eCurSelItem"));
        // The viewer gets every path in grid order, newest first, and the tapped path as a
        // separate extra.
        assertEquals(Arrays.asList(b.getAbsolutePath(), a.getAbsolutePath()), Arrays.asList(open.getStringArrayExtra("ePathListKey")));
        // The paths in DelPaths of an OK result leave the grid, and a is expected to be gone from
        // disk as well.
        shadowOf(act).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("DelPaths", new String[]{a.getAbsolutePath()}));
        assertEquals(1, act.adapter.getCount());
        assertFalse(a.exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoShowsItsPicThumbnailAndDuration() throws Exception {
        File rec = dir("LYHFPV REC");
        File v = video(rec, "20240102030405001.avi");
        // 83500 ms is 83.5 s, one minute and 23 seconds, so the cell reads 01:23 with the half
        // second dropped.
        ShadowMediaMetadataRetriever.addMetadata(v.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "83500");
        // The thumbnail is not listed as a recording of its own.
        assertEquals(1, AlbumLoader.listRecordings(rec.getAbsolutePath()).size());

        final ActAlbum act = Robolectric.buildActivity(ActAlbum.class, new Intent(app, ActAlbum.class).putExtra("PHOTONAME", false)).setup().get();
        idleUntil(() -> act.gridView.getChildCount() == 1 && cell(act.gridView, 0).snapshotImage.getDrawable() != null);
        assertEquals("01:23", cell(act.gridView, 0).timeText.getText().toString());
        // flagImage is expected to be visible on a video cell.
        assertEquals(View.VISIBLE, cell(act.gridView, 0).flagImage.getVisibility());

        // Deleting a video takes its thumbnail along.
        act.adapter.removePaths(new String[]{v.getAbsolutePath()});
        assertFalse(v.exists());
        assertFalse(new File(v.getAbsolutePath() + ".pic").exists());
    }

    @Test
    public void filterByTypeAndSdModeAndRemovalByPath() throws Exception {
        // A bare adapter on a GridView that is never attached, so filtering is checked through
        // getCount and getItem alone.
        final MediaGridAdapter ad = new MediaGridAdapter(app, new GridView(app));
        MediaGridAdapter.MediaItem pic = new MediaGridAdapter.MediaItem(jpeg(dir("LYHFPV PIC"), "p.jpg", 4, 4).getAbsolutePath());
        MediaGridAdapter.MediaItem rec = new MediaGridAdapter.MediaItem(video(dir("LYHFPV REC"), "r.mp4").getAbsolutePath());
        MediaGridAdapter.MediaItem sd = new MediaGridAdapter.MediaItem(jpeg(dir("LYHFPV SDCar"), "s.jpg", 4, 4).getAbsolutePath());
        // Local items go in through setPrimaryItems; the SD-folder item is put straight into
        // secondaryItems.
        ad.setPrimaryItems(new java.util.ArrayList<>(Arrays.asList(pic, rec)));
        ad.secondaryItems = new java.util.ArrayList<>(Arrays.asList(sd));

        // Each case gives SD mode, type index and the single item expected. Type 0 keeps pictures
        // and type 1 keeps recordings. SD mode draws only on secondaryItems, which holds no
        // recording, so its last case shows nothing.
        Object[][] cases = {{false, 0, pic}, {false, 1, rec}, {true, 0, sd}, {true, 1, null}};
        for (Object[] k : cases) {
            ad.applyFilter((Boolean) k[0], (Integer) k[1]);
            final Object want = k[2];
            // applyFilter completes asynchronously, so each case waits; want is copied into a
            // final local because the lambda needs one.
            idleUntil(() -> want == null ? ad.getCount() == 0 : ad.getCount() == 1 && ad.getItem(0) == want);
        }

        // A removed path stays gone when the filter runs again; unknown paths and null are ignored.
        ad.applyFilter(false, 1);
        idleUntil(() -> ad.getCount() == 1);
        // The unknown path is skipped and the null array does nothing; only rec leaves the list.
        ad.removePaths(new String[]{"/nowhere.mp4", rec.path});
        ad.removePaths(null);
        assertEquals(0, ad.getCount());
        // Switching the type away and back filters again from the stored lists, and rec must not
        // return.
        ad.applyFilter(false, 0);
        idleUntil(() -> ad.getCount() == 1);
        ad.applyFilter(false, 1);
        idleUntil(() -> ad.getCount() == 0);
    }

    static boolean showsOnly(MediaGridAdapter ad, File f) {
        // True when exactly one item is shown and it is f, compared by absolute path.
        return ad.getCount() == 1 && ((MediaGridAdapter.MediaItem) ad.getItem(0)).path.equals(f.getAbsolutePath());
    }

    @Test
    public void albumSdFiltersLocalFoldersAndShowsSdFolderWithCard() throws Exception {
        // Points the device host property at the local machine, where DroneStandIn listens; sdCard
        // starts false so the first attempt at SD mode is refused.
        System.setProperty(lxProtoPro.HOST_PROPERTY, "127.0.0.1");
        final File p = jpeg(dir("LYHFPV PIC"), "p.jpg", 4, 4);
        final File r = video(dir("LYHFPV REC"), "r.avi");
        final File s = jpeg(dir("LYHFPV SDCar"), "s.jpg", 4, 4);
        final DroneStandIn drone = new DroneStandIn();
        drone.sdCard = false;
        drone.start();
        // DeviceManager is a shared instance; the finally block disconnects it and stops
        // DroneStandIn even when an assertion fails.
        DeviceManager dm = DeviceManager.getInstance();
        dm.init(app);
        try {
            ActivityController<ActAlbumSd> c = Robolectric.buildActivity(ActAlbumSd.class,
                    new Intent(app, ActAlbumSd.class).putExtra("PHOTONAME", true)).setup();
            final ActAlbumSd act = c.get();
            // Outside SD mode the picture and recording buttons switch between the local folders,
            // and s.jpg from the SD folder stays hidden.
            idleUntil(() -> showsOnly(act.adapter, p));
            act.recBtn.performClick();
            idleUntil(() -> showsOnly(act.adapter, r));
            act.picBtn.performClick();
            idleUntil(() -> showsOnly(act.adapter, p));

            // Connected, and the file list was asked for; no card: a tip and no SD mode.
            idleUntil(() -> dm.isConnected() && dm.getDevState() != null && drone.received().contains("tcp fileList"));
            act.sdCarBtn.performClick();
            assertEquals(app.getString(R.string.ctrlview_NoSdCarInFoTip), ShadowToast.getTextOfLatestToast());
            assertFalse(act.sdCarBtn.getSel());

            // With a card the SD folder alone is shown, filtered by type.
            drone.sdCard = true;
            // Waiting for getSdState to reach 1 shows that the app has picked up the changed flag
            // before SD mode is tried again.
            idleUntil(() -> dm.getDevState().getSdState() == 1);
            act.sdCarBtn.performClick();
            assertTrue(act.sdCarBtn.getSel());
            idleUntil(() -> showsOnly(act.adapter, s));
            act.recBtn.performClick();
            // The SD folder holds no recording, so the recording type shows nothing there; leaving
            // SD mode brings back the local r.avi.
            idleUntil(() -> act.adapter.getCount() == 0);
            act.sdCarBtn.performClick();
            idleUntil(() -> showsOnly(act.adapter, r));

            // closed while a scan runs: the scan's late result is dropped
            act.loadMediaAsync();
            Thread.sleep(300);
            c.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            dm.disconnect();
            drone.stop();
        }
    }

    @Test
    public void fileTimeFormatting() {
        // A bare seventeen-digit name and one with an IMG_ prefix and a trailing _7 give the same
        // time; a name whose digits are split by an underscore comes back unchanged, and null
        // gives null.
        assertEquals("2024-01-02 03:04:05", MediaGridAdapter.formatFileTime("/a/b/20240102030405123.jpg"));
        assertEquals("2024-01-02 03:04:05", MediaGridAdapter.formatFileTime("IMG_20240102030405_7.avi"));
        assertEquals("IMG_2024_0102030405.jpg", MediaGridAdapter.formatFileTime("/x/IMG_2024_0102030405.jpg"));
        assertNull(MediaGridAdapter.formatFileTime(null));
    }
}
