/*
 * Tests the launch screen under Robolectric. One test sleeps in real time and idles the main
 * looper until ActStart starts ActMain, then checks the main menu's visible labels. The other
 * destroys ActStart before its delay ends and expects its delayThread to stop with nothing
 * started. Because the delay runs on its own thread, both tests must sleep as well as idle the
 * looper; advancing the looper's clock alone is not enough.
 */
package com.aldeza.lyhfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActStartTest {
    /** The launcher shows the start screen, then after about 1.5 s hands over to the main menu. */
    @Test
    public void launchShowsStartThenMainMenu() throws Exception {
        // The application is expected to hold five entries in lxApplication.soundIds before any
        // activity is built.
        assertEquals(5, lxApplication.soundIds.size());
        ActivityController<ActStart> start = Robolectric.buildActivity(ActStart.class).setup();
        Intent next = null;
        // Polls at most 50 times at 100 ms, about 5 s in all, well past the 1.5 s delay. Idling
        // after each sleep lets anything posted to the main looper run before the started intent
        // is read.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(start.get()).getNextStartedActivity();
        }
        assertNotNull("ActStart did not hand over", next);
        assertEquals(ActMain.class.getName(), next.getComponent().getClassName());
        assertTrue(start.get().isFinishing());

        ActMain main = Robolectric.buildActivity(ActMain.class, next).setup().get();
        List<String> texts = Screenshots.visibleTexts(main.getWindow().getDecorView());
        for (int id : new int[] {R.string.start_btn, R.string.act_setting_title, R.string.act_help_btn}) {
            String text = main.getString(id);
            // An entry passes when it ends in a colon, a space and the label, so each of the three
            // menu labels must appear after whatever prefix visibleTexts puts on it.
            assertTrue(text + " not in " + texts, texts.stream().anyMatch(t -> t.endsWith(": " + text)));
        }
    }

    /** Leaving the start screen during its delay ends the timer thread, with no hand-over. */
    @Test
    public void leavingDuringDelayEndsTimer() throws Exception {
        ActivityController<ActStart> start = Robolectric.buildActivity(ActStart.class).setup();
        start.pause().stop().destroy();
        // join waits at most 3 s; a thread still alive after that fails the next assertion instead
        // of hanging the test.
        start.get().delayThread.join(3000);
        assertFalse(start.get().delayThread.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(start.get()).getNextStartedActivity());
    }
}
