/*
 * Runs DeviceManager end to end under Robolectric, over two kinds of link, and checks
 * FlightController's packet bytes on their own. p1 starts a DroneStandIn on loopback and walks
 * through connection, SD state, file list, camera commands, the framed UDP control packet and the
 * parsing of status packets. p2 turns on the lxPro device with its system property and checks
 * frames, serial status data and firmware-update progress. Every test shares the DeviceManager
 * singleton, so listen() must run before connect(), and tearDown disconnects and clears every
 * listener before the next test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvadex.LxProto;
import com.calvadex.lxProtoPro;
import com.lxProLib.lxPro;

import drone.DroneStandIn;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    /**
     * The singleton is shared by all tests, so any state one test leaves on it reaches the next
     * unless tearDown resets it.
     */
    private final DeviceManager dm = DeviceManager.getInstance();
    private final FlightController fc = new FlightController();
    /**
     * Callbacks add "type state" strings from other threads while waitFor reads them, so a
     * copy-on-write list lets both happen without locking.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();
    private final List<String> fw = new CopyOnWriteArrayList<>();
    /**
     * Stays null until an EVT_FILE_LIST event arrives; volatile so the polling test thread sees
     * the callback thread's write.
     */
    private volatile List<BaseDevice.FileInfo> files = null;
    private volatile lxPro.lgFrameInFo frame = null;
    /**
     * The value -9 matches none of the results the tests expect (0, -1, -2), so a wait for 0
     * cannot pass before a packet is handled.
     */
    private volatile int handled = -9;

    @BeforeClass
    public static void pointAtLoopback() {
        // Set once before any test so that lxProtoPro connects to the drone on this machine.
        System.setProperty(lxProtoPro.HOST_PROPERTY, "127.0.0.1");
    }

    // Listeners set as the screens set them
    private void listen() {
        // init comes first, so the listeners below are set on a manager that already holds the
        // application context.
        dm.init(RuntimeEnvironment.getApplication());
        dm.mStateListener = new DeviceManager.StateListener() {
            public void onTypeChanged(DeviceManager.DeviceType t) {}
            // Builds strings such as "Uav Ed" or "Fld Ing" from the type and state names, which
            // the tests then match exactly.
            public void onStateChanged(BaseDevice dev, BaseDevice.ConnState s) { states.add(dev.getDeviceType() + " " + s); }
        };
        dm.mFrameListener = new DeviceManager.FrameListener() {
            public void onEvent(int type, UavDevice.UavEvent e) { if (type == UavDevice.EVT_FILE_LIST) files = e.files; }
            public void onFrame(BaseDevice dev, lxPro.lgFrameInFo f) { frame = f; }
        };
        dm.mDataListener = new DeviceManager.DataListener() {
            // Raw UDP data in p1 and serial data in p2 both go through handlePacket, so one field
            // records the parse result for either link.
            public void onRawData(BaseDevice dev, byte[] raw) { handled = fc.handlePacket(raw); }
            public void onSerialData(BaseDevice dev, byte[] serial) { handled = fc.handlePacket(serial); }
        };
        // Records "state progress", for example "1 0.1" for lxPro's first step and "2 1.0" for its
        // last.
        dm.mFwUpdateListener = (dev, state, progress) -> fw.add(state + " " + progress);
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the property makes lxPro.Connect return -1 again, so later tests see only the
        // UDP drone.
        System.clearProperty(lxPro.DEVICE_PROPERTY);
        // Disconnects before the listeners are cleared, so the Dis callbacks can still run.
        dm.disconnect();
        dm.mStateListener = null;
        dm.mFrameListener = null;
        dm.mDataListener = null;
        dm.mFwUpdateListener = null;
        Thread.sleep(300); // the socket threads end
    }

    /**
     * Polls for up to 8000 ms; fail throws, which ends the loop on timeout.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle(); // connection changes arrive on the main thread
            Thread.sleep(20);
        }
    }

    /** The drone over lxProtoPro's TCP and UDP ports, through DeviceManager. */
    @Test
    public void p1DroneThroughDeviceManager() throws Exception {
        DroneStandIn drone = new DroneStandIn();
        drone.start();
        try {
            listen();
            dm.connect();
            waitFor("Ed", () -> states.contains("Uav Ed"));
            assertEquals(DeviceManager.DeviceType.Uav, dm.getSdkType());
            assertTrue(dm.hasSdCard());
            waitFor("pull permission", dm::isReady);
            LxProto.DevState st = dm.getDevState();
            // These are the drone's reported values: SD state 1, its capacity, 11 percent used and
            // battery 80.
            assertEquals(1, st.getSdState());
            assertEquals(DroneStandIn.SD_CAPACITY_KB, st.getSdCapacity());
            assertEquals(11, st.getUsedPercent());
            assertEquals(80, dm.getBatteryLevel());

            // as ActAlbumSd asks the device it got with Ed
            UavDevice.getInstance().requestFileList(3);
            waitFor("file list", () -> files != null);
            List<String> names = new ArrayList<>();
            for (BaseDevice.FileInfo f : files) names.add(f.name);
            assertEquals(drone.files(), names);

            // Switching camera, taking a picture and starting recording should leave the drone on
            // camera 2, with four files and a TCP record command carrying 1.
            lxProtoPro.getInstance().SwitchCamera(true);
            lxProtoPro.getInstance().takePicture();
            dm.setRecording(true);
            waitFor("SD recording", () -> dm.isRecordingActive() && dm.getDevState().getSdRecTime() > 0);
            assertEquals(2, drone.camera);
            assertEquals(4, drone.files().size());
            assertTrue(drone.received().contains("tcp ctrl eCtrlSdRecSteCmd 1"));

            fc.rollX = 1f;
            fc.speedMode = 2;
            // The long packet is 20 bytes, and sendData returns 32: a 12-byte header plus 20 bytes
            // of payload.
            byte[] pkt = fc.buildLongPacket();
            assertEquals(32, dm.sendData(pkt));
            waitFor("control packet", () -> drone.lastControl != null);
            byte[] got = drone.lastControl;
            // The header starts with four fixed bytes, then the total length 32 as a little-endian
            // 16-bit value (32, 0); bytes 8 and 9 hold 0xE0 and 0.
            assertArrayEquals(new byte[] {0x5B, 0x52, 0x74, 0x3E, 32, 0}, Arrays.copyOf(got, 6));
            assertEquals(0xE0, got[8] & 0xFF);
            assertEquals(0, got[9]);
            assertTrue(lxProtoPro.getInstance().checkUdpPkg(got, got.length));
            // The payload from offset 12 must be the packet exactly as FlightController built it.
            assertArrayEquals(pkt, Arrays.copyOfRange(got, 12, got.length));

            // The drone's status packet gives speed 2 and battery 80, and sets the up/down PTZ
            // support flag.
            waitFor("status packet", () -> handled == 0 && fc.flyState.speed == 2);
            assertEquals(80, fc.flyState.battery);
            assertTrue(fc.isUdPtzSupported());

            drone.stop();
            waitFor("Dis", () -> states.contains("Uav Dis"));
        } finally {
            // Stops again in case an assertion failed before the first stop.
            drone.stop();
        }
    }

    /** The FLD device of the lxPro stand-in, switched on by its setting. */
    @Test
    public void p2FldThroughDeviceManager() throws Exception {
        // With the property "true", lxPro.Connect reports states 1 to 5, 50 ms apart, and then
        // streams.
        System.setProperty(lxPro.DEVICE_PROPERTY, "true");
        listen();
        dm.connect();
        waitFor("Ed", () -> states.contains("Fld Ed"));
        assertEquals("Fld Ing", states.get(0));
        assertEquals(DeviceManager.DeviceType.Fld, dm.getSdkType());
        // lxPro sends a JPEG frame every 100 ms and a status packet every second frame: 88 00 00
        // 50 08 00, then the XOR of bytes 1 to 5, then 55. It parses to 0 with battery 80.
        waitFor("frames and serial data", () -> frame != null && handled == 0);
        assertEquals(1, frame.FrameType);
        assertTrue(dm.isOpened() && dm.isStreaming());
        assertEquals(80, fc.flyState.battery);

        // The temp file can be read, but the ".none" path does not exist, so the first update
        // returns -2 and the second starts.
        File bfu = File.createTempFile("JL_ACSFC_pk", ".bfu");
        assertEquals(-2, dm.startFwUpdate(bfu.getPath() + ".none"));
        assertEquals(0, dm.startFwUpdate(bfu.getPath()));
        waitFor("update done", () -> fw.contains("2 1.0"));
        // Ten steps of 100 ms report 0.1 to 0.9 with state 1 and 1.0 with state 2.
        assertEquals("1 0.1", fw.get(0));
        assertFalse(dm.isFwUpdating());

        dm.disconnect();
        waitFor("Dis", () -> states.contains("Fld Dis"));
    }

    /** Control packet layouts, and handlePacket's answers to status packets. */
    @Test
    public void controlAndStatusPacketRules() {
        // Default short packet: header 0x66, four axes at 0x80, flags 0, checksum 0 (the XOR of
        // bytes 1 to 5: four 0x80s cancel), tail 0x99.
        assertArrayEquals(bytes(0x66, 0x80, 0x80, 0x80, 0x80, 0, 0, 0x99), fc.buildShortPacket());
        fc.rollX = 1f;
        fc.pitchX = 0f;
        fc.levelIndex = 2;
        fc.takeOff = true;
        fc.emergency = true;
        fc.speedMode = 2;
        fc.videoRequest = true;
        // rollX 1 gives 0xFF and pitchX 0 gives 0x00; the set options make the flags byte 0x45,
        // and the checksum is 0xFF ^ 0x00 ^ 0x80 ^ 0x80 ^ 0x45 = 0xBA.
        assertArrayEquals(bytes(0x66, 0xFF, 0x00, 0x80, 0x80, 0x45, 0xBA, 0x99), fc.buildShortPacket());
        byte[] lp = fc.buildLongPacket();
        assertEquals(20, lp.length);
        // The long packet puts its length 0x14 (20) after the header and carries 0x83 and 0x02
        // where the short one has flags.
        assertArrayEquals(bytes(0x66, 0x14, 0xFF, 0x00, 0x80, 0x80, 0x83, 0x02), Arrays.copyOf(lp, 8));
        // The checksum at byte 18 equals the XOR of 0xFF, 0x80, 0x80, 0x83 and 0x02, which is the
        // XOR of bytes 2 to 7, since the 0x00 drops out.
        assertEquals(0xFF ^ 0x80 ^ 0x80 ^ 0x83 ^ 0x02, lp[18] & 0xFF);
        assertEquals(0x99, lp[19] & 0xFF);

        // Status layout: 88, 00, speed, battery, bits, 00, the XOR of bytes 1 to 5, then 55. A
        // valid packet returns 0 and sets battery 77, speed 3 and PTZ support from bits 0x0B.
        assertEquals(0, fc.handlePacket(bytes(0x88, 0, 3, 77, 0x0B, 0, 0 ^ 3 ^ 77 ^ 0x0B, 0x55)));
        assertEquals(77, fc.flyState.battery);
        assertEquals(3, fc.flyState.speed);
        assertTrue(fc.isUdPtzSupported());
        fc.resetRcControl();
        assertFalse(fc.isUdPtzSupported());
        // A second byte of 1 gives -2 even with a matching checksum; a bad checksum, a wrong tail
        // or null gives -1.
        assertEquals(-2, fc.handlePacket(bytes(0x88, 1, 3, 66, 0, 0, 1 ^ 3 ^ 66, 0x55)));
        assertEquals(-1, fc.handlePacket(bytes(0x88, 0, 3, 66, 0, 0, 0x7F, 0x55)));
        assertEquals(-1, fc.handlePacket(bytes(0x88, 0, 3, 66, 0, 0, 3 ^ 66, 0x56)));
        assertEquals(-1, fc.handlePacket(null));
        // A 4-byte packet returns 0 but leaves the stored battery at 77.
        assertEquals(0, fc.handlePacket(bytes(0x88, 0, 0, 0x55)));
        assertEquals(77, fc.flyState.battery);
    }

    /**
     * Narrows each int to a byte, so values such as 0x88 can be written without casts.
     */
    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }
}
