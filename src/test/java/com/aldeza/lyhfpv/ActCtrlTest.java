/*
 * Robolectric tests that drive the ActCtrl control screen against a drone on the loopback address
 * and check what reaches it: control packets, logged commands and files written to the album
 * folders. Setup starts the drone, initialises the shared DeviceManager, builds the activity and
 * waits for a first frame and a device state; teardown destroys the activity unless a test already
 * did, then stops the drone. Socket and decoder work runs on real threads, so the helpers
 * alternate real sleeps with advancing the main looper until a condition holds. Packets are
 * checked either as the drone last saw them, through sent, or straight from buildPacket without
 * the network.
 */
package com.aldeza.lyhfpv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.aldeza.lyhfpv.lxCtrlView.lxUavCtrlView;

import drone.DroneStandIn;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import unnamed.DeviceManager;
import unnamed.FileUtil;
import unnamed.PrefStore;

/**
 * The control screen against the drone stand-in on 127.0.0.1: frames from the UAVSDK stand-in are
 * decoded for real, so graphics are native.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class ActCtrlTest {
    /**
     * DeviceManager is a singleton, so its listener fields carry over between tests unless the
     * activity clears them on destroy.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceManager dm = DeviceManager.getInstance();
    private final DroneStandIn drone = new DroneStandIn();
    private ActivityController<ActCtrl> c;
    private ActCtrl a;
    private lxUavCtrlView v;

    @Before
    public void open() throws Exception {
        // An accelerometer is registered before the activity is built, so the screen made in setup
        // can find one; gravityModeMovesRollPitch later sends events to it.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The drone starts first so that dm.init and the activity, set up next, have a peer on the
        // loopback address to connect to.
        drone.start();
        dm.init(app);
        c = Robolectric.buildActivity(ActCtrl.class).setup();
        a = c.get();
        v = a.ctrlView;
        // Every test therefore begins with the link up: at least one decoded frame and one device
        // state have arrived.
        waitUntil(() -> a.frameBmp != null && dm.getDevState() != null);
    }

    @After
    public void close() {
        // Some tests destroy the activity themselves; the isDestroyed check keeps teardown from
        // driving the lifecycle a second time.
        if (!a.isDestroyed()) c.pause().stop().destroy();
        drone.stop();
    }

    /**
     * One step is a 100 ms real sleep, which lets socket and decoder threads make progress,
     * followed by 100 ms of looper time, which runs their posted results and any delayed runnables
     * now due.
     */
    private static void step() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitUntil(BooleanSupplier done) {
        // At most 100 steps: about 10 s of real time and 10 s of looper time before giving up.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) step();
        // The condition is checked once more, so a timeout fails here with "timed out" instead of
        // the test going on in a wrong state.
        assertTrue("timed out", done.getAsBoolean());
    }

    // The payload of the last control packet the drone received.
    private byte[] sent() {
        byte[] d = drone.lastControl;
        // The first 12 bytes of a control packet are skipped, so index 0 is the payload's first
        // byte; before any packet arrives, 20 zero bytes are returned so the index reads inside
        // waitUntil cannot throw.
        return d == null ? new byte[20] : Arrays.copyOfRange(d, 12, d.length);
    }

    private boolean droneGot(String line) {
        return drone.received().contains(line);
    }

    private static File[] files(String dir, String ext) {
        return new File(dir).listFiles((d, n) -> n.endsWith(ext));
    }

    /** The control view over the video at screen size; the SD pill follows the drone; pill, folder, exit; leaving stops it. */
    @Test
    public void opensFollowsDeviceAndLeaves() {
        // Child order is drawing order: the video at index 0 is drawn under the control view at
        // index 1.
        FrameLayout root = (FrameLayout) a.getContainerView(0);
        assertSame(a.videoView, root.getChildAt(0));
        assertSame(v, root.getChildAt(1));
        // The view's layout params must equal the activity's screen size after truncation to int.
        assertEquals((int) a.screenWidth, v.getLayoutParams().width);
        assertEquals((int) a.screenHeight, v.getLayoutParams().height);
        // The activity registers itself as both the state and the data listener.
        assertSame(a, dm.mStateListener);
        assertSame(a, dm.mDataListener);
        // A "% " in the pill text means the drone's SD status has been shown; clearing
        // drone.sdCard must switch the pill to the no-card tip on a later state update.
        waitUntil(() -> v.sdInfoText.isShown() && v.sdInfoText.getText().toString().contains("% "));
        drone.sdCard = false;
        waitUntil(() -> v.sdInfoText.getText().toString().contains(a.getString(R.string.ctrlview_NoSdCarInFoTip)));

        // Clearing the queue makes each getNextStartedActivity below return the activity started
        // by the click just before it.
        shadowOf(app).clearNextStartedActivities();
        v.sdInfoText.performClick();
        assertEquals(ActAlbumSd.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        v.folderBtn.performClick();
        assertEquals(ActFTypeSel.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        v.exitBtn.performClick();
        assertTrue(a.isFinishing());

        // Destroy has to undo the setup work: listeners cleared, control thread dropped, and, once
        // the background thread winds down, threadState 0, the device disconnected and the drone
        // having logged its TCP close.
        c.pause().stop().destroy();
        assertNull(dm.mStateListener);
        assertNull(dm.mFrameListener);
        assertNull(a.controlThread);
        waitUntil(() -> v.threadState == 0 && !dm.isConnected() && droneGot("tcp closed"));
    }

    /** Frames from the device are shown; mirror flips them. */
    @Test
    public void showsFramesAndMirrors() {
        // The first frame may still be decoding, so the test waits until the video view holds a
        // bitmap; its width of 320 is the drone's frame width, the same one the AVI header
        // carries.
        waitUntil(() -> a.videoView.getDrawable() instanceof BitmapDrawable);
        assertEquals(320, ((BitmapDrawable) a.videoView.getDrawable()).getBitmap().getWidth());
        v.moreBtn.performClick();
        v.mirrorBtn.performClick();
        // Mirroring is a horizontal flip through scaleX -1, and a second click restores 1.
        assertEquals(-1f, a.videoView.getScaleX(), 0f);
        v.mirrorBtn.performClick();
        assertEquals(1f, a.videoView.getScaleX(), 0f);
    }

    /** Flight mode on, the sticks, speed and take-off reach the drone; status comes back; left hand swaps the sticks. */
    @Test
    public void flightPacketsReachDrone() {
        // Even after a step, no control packet reaches the drone before flight mode is switched
        // on.
        step();
        assertNull(drone.lastControl);
        v.onoffBtn.performClick();
        v.eaSlider.setPercent(1f, 0.5f);
        // At the first speed level a full-right stick gives 166 in byte 2; the header bytes 0x66
        // and 0x14 are checked too, so the packet seen is a real one.
        waitUntil(() -> sent()[2] == (byte) 166 && sent()[0] == 0x66 && sent()[1] == 0x14);
        v.trSlider.setPercent(0.5f, 1f);
        // The second stick at full y gives 255 in byte 4.
        waitUntil(() -> sent()[4] == (byte) 255);
        v.speedBtn.performClick();
        // One speed click lifts the same full stick from 166 to 204 and sets the top two bits of
        // byte 6 to 01.
        waitUntil(() -> sent()[2] == (byte) 204 && (sent()[6] & 0xC0) == 0x40);
        v.upDownBtn.performClick();
        // Take-off/land sets bit 0 of byte 6.
        waitUntil(() -> (sent()[6] & 0x01) == 1);
        // battery 80 and speed 1 are the values the drone reports back, parsed into flyState.
        waitUntil(() -> a.flightController.flyState.battery == 80 && a.flightController.flyState.speed == 1);

        // With the left-hand preference on, a relayout puts eaSlider at the left edge and trSlider
        // at half the screen width.
        PrefStore.put(a, "UserDataRLHand", true);
        a.onLayoutChanged(a.screenWidth, a.screenHeight);
        assertEquals(0, ((FrameLayout.LayoutParams) v.eaSlider.getLayoutParams()).leftMargin);
        assertEquals((int) (a.screenWidth / 2), ((FrameLayout.LayoutParams) v.trSlider.getLayoutParams()).leftMargin);
    }

    /** The gyro button drives roll and pitch from the accelerometer. */
    @Test
    public void gravityModeMovesRollPitch() {
        v.onoffBtn.performClick();
        v.moreBtn.performClick();
        v.gyoBtn.performClick();
        // The gyro button starts the accelerometer listener at once.
        assertTrue(a.accelerate.isListening());
        SensorManager sm = app.getSystemService(SensorManager.class);
        // Readings use half of gravity on each axis, with x and y opposite in sign.
        float g = SensorManager.GRAVITY_EARTH / 2;
        for (int i = 0; i < 7; i++) {
            // five tilted readings, then two level ones: the median of the last five stays tilted
            float tilt = i < 5 ? g : 0;
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(a.accelerate.sensor).setValues(new float[]{-tilt, tilt, g}).build());
        }
        // Both roll (byte 2) and pitch (byte 3) must reach 166, the same byte a full stick gives
        // at the first speed level.
        waitUntil(() -> sent()[2] == (byte) 166 && sent()[3] == (byte) 166);
        assertEquals((byte) 166, a.buildPacket()[2]);
        assertEquals((byte) 166, a.buildPacket()[3]);
        // Turning the gyro off stops the listener and returns roll to its 128 centre.
        v.gyoBtn.performClick();
        assertFalse(a.accelerate.isListening());
        assertEquals((byte) 128, a.buildPacket()[2]);
    }

    /** A path drawn to the right is replayed as right roll, then stops. */
    @Test
    public void drawnPathIsReplayed() {
        v.onoffBtn.performClick();
        v.pathBtn.performClick();
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp; the finger moves from x 100 to 300 while y stays
        // at 100.
        v.pathView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.pathView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 100, 0));
        v.pathView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 100, 0));
        // 60 ms into the replay, roll is 152, right of its 128 centre, and pitch stays at 128
        // because the path has no y movement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        byte[] p = a.buildPacket();
        assertEquals((byte) 152, p[2]);
        assertEquals((byte) 128, p[3]);
        // After 2 s the replay has finished and roll is back at centre.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals((byte) 128, a.buildPacket()[2]);
    }

    /** Photo and recording land in the album folders with the sounds; with a card, the drone's SD photo and recording too. */
    @Test
    public void photoAndRecording() throws Exception {
        // The photo is written during the click: the folder is checked without waiting, and its
        // bytes must decode as an image.
        v.screenshotBtn.performClick();
        File[] pics = files(FileUtil.getDir(a, "LYHFPV PIC"), ".jpg");
        assertEquals(1, pics.length);
        assertNotNull(BitmapFactory.decodeByteArray(Files.readAllBytes(pics[0].toPath()), 0, (int) pics[0].length()));
        // The drone is also told to take an SD photo, logged with argument 0.
        waitUntil(() -> droneGot("tcp ctrl eCtrlSdCapPicCmd 0"));

        v.recordBtn.performClick();
        assertTrue(v.getRecordBtnState());
        // Starting a recording sends the SD record command with 1, and stopping it sends the same
        // command with 0.
        waitUntil(() -> droneGot("tcp ctrl eCtrlSdRecSteCmd 1"));
        // Both clocks must read 00:01 to 00:09, so at least a second has been recorded; (?s) lets
        // .* cross line breaks in the pill text.
        waitUntil(() -> v.sdInfoText.getText().toString().matches("(?s).*\\[00:0[1-9]\\].*") && v.recordTimeText.getText().toString().matches("00:0[1-9]"));
        v.recordBtn.performClick();
        assertFalse(v.getRecordBtnState());
        waitUntil(() -> droneGot("tcp ctrl eCtrlSdRecSteCmd 0"));
        assertEquals(1, files(FileUtil.getDir(a, "LYHFPV REC"), ".avi").length);
        // The three sounds are checked on the application's shared SoundPool.
        for (int raw : new int[]{R.raw.takephoto, R.raw.recode_start, R.raw.recode_stop})
            assertTrue(shadowOf(lxApplication.soundPool).wasResourcePlayed(raw));
    }

    /** Camera switch reaches the drone; the PTZ button follows the drone's status. */
    @Test
    public void cameraSwitchAndPtz() {
        // The PTZ button is hidden until flight mode is on and the controller reports that the
        // drone supports it.
        assertFalse(v.getPtzBtnVsbState());
        v.onoffBtn.performClick();
        waitUntil(() -> a.flightController.isUdPtzSupported() && v.getPtzBtnVsbState());
        // Each switch click is checked on the drone side, camera 2 and then back to 1.
        v.swCamBtn.performClick();
        assertTrue(v.getSwCamBtnState());
        waitUntil(() -> drone.camera == 2);
        v.swCamBtn.performClick();
        waitUntil(() -> drone.camera == 1);
    }

    /** Gesture mode runs lxGesture over the frames and turns off again. */
    @Test
    public void gestureModeOnAndOff() {
        v.moreBtn.performClick();
        // Gesture mode creates a.gesture; a new frameBmp shows that frames keep arriving while it
        // runs, and turning it off drops it again.
        v.gestureBtn.performClick();
        assertTrue(v.getGestureBtnState());
        assertNotNull(a.gesture);
        Bitmap seen = a.frameBmp;
        waitUntil(() -> a.frameBmp != seen);
        v.gestureBtn.performClick();
        assertFalse(v.getGestureBtnState());
        assertNull(a.gesture);
    }

    /** Stick-to-byte mapping: centre 128, roll/pitch/yaw scaled by the speed level, throttle always full scale, path y downwards. */
    @Test
    public void sticksMapToBytes() {
        v.onoffBtn.performClick();
        byte[] p = a.buildPacket();
        // With flight mode on and the sticks untouched: the header, four axes at 128, and bytes 6
        // and 7 zero.
        assertArrayEquals(new byte[]{0x66, 0x14, (byte) 128, (byte) 128, (byte) 128, (byte) 128, 0, 0}, Arrays.copyOf(p, 8));
        // eaSlider is set to x 0, y 1, and trSlider to x 1, y 0.
        v.eaSlider.setPercent(0f, 1f);
        v.trSlider.setPercent(1f, 0f);
        p = a.buildPacket();
        // At the first speed level roll, pitch and yaw stay within 89 to 166, while throttle goes
        // fully to 0.
        assertEquals((byte) 89, p[2]);
        assertEquals((byte) 166, p[3]);
        assertEquals((byte) 0, p[4]);
        assertEquals((byte) 166, p[5]);
        // Two speed clicks reach the level whose bits in byte 6 are 10 (0x80), after 00 and 01;
        // there the same sticks reach 0 and 255.
        v.speedBtn.performClick();
        v.speedBtn.performClick();
        p = a.buildPacket();
        assertEquals((byte) 0, p[2]);
        assertEquals((byte) 255, p[3]);
        assertEquals((byte) 0x80, p[6]);
        v.pathBtn.performClick();
        // In path mode pitch follows the drag point: y 25 gives 26, well below the 128 centre.
        v.onPathDrag(v.pathView, new PointF(0, 25));
        assertEquals((byte) 26, a.buildPacket()[3]);
        v.onPathDrag(v.pathView, new PointF(0, 50));   // y is held to the same range as x
        assertEquals((byte) 26, a.buildPacket()[3]);
    }

    /** Take-off/land, stop and calibrate are pulses: their bits clear by themselves after 1.2 s; so does a roll. */
    @Test
    public void pulsesRelease() throws Exception {
        v.onoffBtn.performClick();
        v.moreBtn.performClick();
        v.upDownBtn.performClick();
        v.stopBtn.performClick();
        v.gyoCheckBtn.performClick();
        // Take-off/land, stop and calibrate set bits 0, 1 and 2 of byte 6, so together 0x07.
        assertEquals(0x07, a.buildPacket()[6] & 0x07);
        // The bits clear on their own while the loop advances time; the take-off button stays
        // selected.
        waitUntil(() -> (a.buildPacket()[6] & 0x07) == 0);
        assertTrue(v.upDownBtn.getSel());

        // a roll is released 500 ms after the stick picked its direction; the stick, still
        // tilted before the release reaches the screen, picks no second one
        v.setRollBtnState(true);
        v.eaSlider.setPercent(1f, 0.5f);
        // Tilting the stick picks roll direction 1.
        assertEquals(1, v.getXyRollFlag());
        // The 500 ms release is posted to the main looper, which is not run during this real
        // sleep, so the stick moves again while the roll is still pending.
        Thread.sleep(700);
        v.eaSlider.setPercent(1f, 0.5f);
        // Running the looper now delivers the release: the roll button is deselected, and the flag
        // is 0 rather than a new direction.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(v.rollBtn.getSel());
        assertEquals(0, v.getXyRollFlag());
    }

    /** The record pair: the ".pic" thumbnail is written before the video, the AVI indexes every JPEG frame, and the album counts it. */
    @Test
    public void recordFileAndThumbnail() throws Exception {
        v.recordBtn.performClick();
        // The recorder is saved before stopping because the field is set to null on stop.
        AviWriter rec = a.recorder;
        File avi = new File(FileUtil.getDir(a, "LYHFPV REC")).listFiles((d, n) -> n.endsWith(".avi"))[0];
        File pic = new File(avi.getPath() + ".pic");
        // The thumbnail exists right after the click, before any frames are waited for.
        assertTrue(pic.exists());
        assertEquals(320, BitmapFactory.decodeByteArray(Files.readAllBytes(pic.toPath()), 0, (int) pic.length()).getWidth());
        waitUntil(() -> rec.frames >= 3);
        v.recordBtn.performClick();
        assertNull(a.recorder);
        assertTrue(rec.closed);

        byte[] b = Files.readAllBytes(avi.toPath());
        ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(b, 0, 4));
        // The RIFF size at offset 4 counts every byte after the first 8.
        assertEquals(b.length - 8, bb.getInt(4));
        assertEquals("AVI ", new String(b, 8, 4));
        // These are the main AVI header fields: total frames at 48, width at 64 and height at 68.
        assertEquals(rec.frames, bb.getInt(48));
        assertEquals(320, bb.getInt(64));
        assertEquals(180, bb.getInt(68));
        // The int at 216 is a length counted from offset 220, and the idx1 chunk starts right
        // where it ends.
        int idx = 220 + bb.getInt(216);
        assertEquals("idx1", new String(b, idx, 4));
        // Each index entry is 16 bytes, so the idx1 size is frames times 16.
        assertEquals(rec.frames * 16, bb.getInt(idx + 4));
        for (int i = 0; i < rec.frames; i++) {
            // Within an entry, the int at +8 is the chunk offset, relative to 220, and the int at
            // +12 is its size; each chunk must be 00dc, carry the same size, and begin with the
            // JPEG start marker FF D8.
            int at = 220 + bb.getInt(idx + 8 + i * 16 + 8);
            assertEquals("00dc", new String(b, at, 4));
            assertEquals(bb.getInt(idx + 8 + i * 16 + 12), bb.getInt(at + 4));
            assertEquals((byte) 0xFF, b[at + 8]);
            assertEquals((byte) 0xD8, b[at + 9]);
        }
        c.pause().stop().destroy();
        // A fresh ActFTypeSel must count the one recording as a video, and the file must still be
        // on disk.
        ActFTypeSel sel = Robolectric.buildActivity(ActFTypeSel.class).setup().get();
        assertEquals("1", sel.videoCountView.getText().toString());
        assertTrue(avi.exists());
    }
}
