package com.ixviVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C9: lxGesture on the native stand-in: it creates its context, detects nothing and releases it. */
@RunWith(RobolectricTestRunner.class)
public class lxGestureTest {
    @Test
    public void createDetectDestroyOnTheNativeStandIn() throws Exception {
        lxGesture g = new lxGesture(RuntimeEnvironment.getApplication());
        Field cntx = lxGesture.class.getDeclaredField("lxCntx");
        cntx.setAccessible(true);
        for (int i = 0; i < 100 && cntx.getLong(g) == 0; i++) {
            Thread.sleep(50);
        }
        assertNotEquals(0L, cntx.getLong(g));
        assertTrue(g.Detect(new byte[64 * 48 * 3 / 2], 64, 48).isEmpty());
        assertTrue(g.Detect(new int[64 * 48], 64, 48).isEmpty());
        assertTrue(g.Detect(new int[64 * 48], 64, 48, false).isEmpty());
        g.Destroy();
        assertEquals(0L, cntx.getLong(g));
        assertTrue(g.Detect(new int[4], 2, 2, true).isEmpty());
    }

    @Test
    public void boxLabelsAndText() {
        assertEquals("掌", new lxGesture.lxBox(0, 0, 0, 0, 1, 2).getClasName());
        assertEquals("无", new lxGesture.lxBox(0, 0, 0, 0, 1, 7).getClasName());
        assertEquals("无", new lxGesture.lxBox(0, 0, 0, 0, 1, -1).getClasName());
        assertEquals("[12.3,  1.0, 100.5,  2.0]", new lxGesture.lxBox(12.34f, 1, 100.46f, 2, 1, 1).toString());
    }
}
