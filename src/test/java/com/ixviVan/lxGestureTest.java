/*
 * Checks lxBox: class index 2 maps to its own label, while out-of-range indices 7 and -1 fall back
 * to a default label. toString prints the four coordinates with one decimal in four-wide fields,
 * so 100.46 becomes "100.5" and 1 becomes " 1.0".
 */
package com.ixviVan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** lxGesture's own rules (gesture mode itself runs through ActCtrlTest). */
@RunWith(RobolectricTestRunner.class)
public class lxGestureTest {
    @Test
    public void boxLabelsAndText() {
        assertEquals("掌", new lxGesture.lxBox(0, 0, 0, 0, 1, 2).getClassName());
        assertEquals("无", new lxGesture.lxBox(0, 0, 0, 0, 1, 7).getClassName());
        assertEquals("无", new lxGesture.lxBox(0, 0, 0, 0, 1, -1).getClassName());
        assertEquals("[12.3,  1.0, 100.5,  2.0]", new lxGesture.lxBox(12.34f, 1, 100.46f, 2, 1, 1).toString());
    }
}
