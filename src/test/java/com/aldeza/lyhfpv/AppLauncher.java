/*
 * Keeps two stacks in step: the activities the launcher has built, and the intents that built
 * them. open pushes onto both, and settle pops both together when the top activity finishes, so
 * their depths must always match. Every step acts on whichever activity is on top at that moment,
 * and the step loop stops early once the app has exited. main wraps the JUnit run so a command
 * line gets exit code 0 or 1.
 */
package com.aldeza.lyhfpv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.calvadex.lxProtoPro;
import drone.DroneStandIn;

/**
 * The start command: launches the app from its launcher intent under Robolectric with native
 * graphics and the drone stand-in on 127.0.0.1 (the app pointed at it), lets ActStart hand over to ActMain, then runs the steps given in the system property
 * launch.steps, separated by ";":  tap:TEXT (a view or link showing that text), tap:@field (a view
 * held in that field of the current activity; a dotted path reaches into fields of fields, and
 * a trailing [N] taps item N of a grid or list), back, wait:MS. After the start and after each step
 * it prints the current activity and its visible texts and writes target/launch/NN.png.
 * Activities the app starts are created in turn; a finished one hands its result back.
 * Not matched by surefire's includes; run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    /**
     * The top entry is the activity steps act on; each entry pairs with the intent at the same
     * depth in intents, which is needed to hand a finished activity's result to the one below it.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();
    private Application app;
    /**
     * Screenshot counter; each report takes the next number, printed with two digits.
     */
    private int shot;

    @Test
    public void launch() throws Exception {
        // The drone stand-in on 127.0.0.1, and the app's device host pointed at it
        System.setProperty(lxProtoPro.HOST_PROPERTY, DroneStandIn.HOST);
        DroneStandIn drone = new DroneStandIn();
        drone.start();
        try {
            // The finally block stops DroneStandIn even when a step throws.
            run();
        } finally {
            drone.stop();
        }
    }

    private void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The package manager resolves the manifest's launcher entry; without one there is nothing
        // to start.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new AssertionError("no LAUNCHER activity in the manifest");
        open(intent);
        // 2.5 s covers ActStart's delay, so ActMain is usually open for the first report.
        settle(2500);
        report("start");
        String steps = System.getProperty("launch.steps", "").trim();
        // An empty property gives no steps rather than one empty step, which would hit the
        // unknown-step error.
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            step = step.trim();
            // Once the last activity has finished, the remaining steps are skipped.
            if (stack.isEmpty()) break;
            if (step.equals("back")) {
                stack.peek().get().onBackPressed();
            } else if (step.startsWith("wait:")) {
                settle(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("tap:@")) {
                String path = step.substring(5);
                // A trailing [N] supplies the item: for grid[3], item is 3 and the field path is
                // grid; without brackets, item is -1 and the view itself is tapped.
                int item = path.endsWith("]") ? Integer.parseInt(path.substring(path.lastIndexOf('[') + 1, path.length() - 1)) : -1;
                View v = field(stack.peek().get(), item < 0 ? path : path.substring(0, path.lastIndexOf('[')));
                if (item < 0) {
                    tap(v);
                } else {
                    AdapterView<?> list = (AdapterView<?>) v;
                    // getChildAt counts from the first visible position, so item 3 with position 2
                    // at the top uses child 1; an item scrolled off screen gives a null child.
                    list.performItemClick(list.getChildAt(item - list.getFirstVisiblePosition()), item, list.getItemIdAtPosition(item));
                }
            } else if (step.startsWith("tap:")) {
                tapText(step.substring(4));
            } else {
                throw new IllegalArgumentException("unknown step: " + step);
            }
            // Half a second after every step lets started and finished activities be followed
            // before the report.
            settle(500);
            report(step);
        }
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
    }

    private void open(Intent intent) throws Exception {
        // An intent with no component, or one naming a class that cannot be loaded or is not an
        // Activity, is only logged and nothing is pushed.
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        Class<?> cls = null;
        try {
            if (name != null) cls = Class.forName(name);
        } catch (ClassNotFoundException ignored) {
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            System.out.println("  -> intent outside the app: " + intent);
            return;
        }
        // The current top is paused and stopped but kept, so settle can restart it when the new
        // activity finishes.
        if (!stack.isEmpty()) stack.peek().pause().stop();
        // The manifest's screenOrientation sets the qualifiers before the activity is built:
        // landscape and sensor landscape swap width and height, and any other value gives
        // portrait.
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        boolean land = info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "w640dp-h360dp-land" : "w360dp-h640dp-port");
        System.out.println("  -> opening " + cls.getName());
        stack.push(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup());
        intents.push(intent);
    }

    /** Runs the main looper and real time for ms, following started and finished activities. */
    private void settle(long ms) throws Exception {
        // Advances in 100 ms steps, both in real time for background threads and on the looper
        // clock so delayed messages fire; stops early once the stack is empty.
        for (long t = 0; t < ms && !stack.isEmpty(); t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) open(next);
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                Intent request = intents.pop();
                done.pause().stop().destroy();
                if (stack.isEmpty()) {
                    System.out.println("  -> the app has exited");
                    return;
                }
                Activity top = stack.peek().get();
                // The parent receives the finished activity's result code and data against the
                // intent that started it, then restarts and resumes as on a real return.
                shadowOf(top).receiveResult(request, shadowOf(done.get()).getResultCode(),
                        shadowOf(done.get()).getResultIntent());
                stack.peek().restart().resume();
            }
        }
    }

    private void report(String step) throws Exception {
        if (stack.isEmpty()) return;
        Activity a = stack.peek().get();
        View decor = a.getWindow().getDecorView();
        // The folder comes from launch.out, defaulting to target/launch; shot 0 gives 00.png and
        // shot 1 gives 01.png.
        File png = new File(System.getProperty("launch.out", "target/launch"), String.format("%02d.png", shot++));
        Screenshots.save(decor, png);
        System.out.println("[" + step + "] " + a.getClass().getSimpleName() + " -> " + png.getPath());
        for (String t : Screenshots.visibleTexts(decor)) System.out.println("    " + t);
    }

    private void tapText(String text) {
        List<View> views = Screenshots.visibleViews(stack.peek().get().getWindow().getDecorView());
        // Searches from the end of the visible list, so the last view whose trimmed text, or
        // content description for views that are not TextViews, equals text is tapped.
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i);
            CharSequence t = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
            if (t != null && t.toString().trim().equals(text)) {
                tap(v);
                return;
            }
        }
        // Reached only when no view matches as a whole: the first ClickableSpan over the first
        // occurrence of text in a Spanned text is clicked.
        for (View v : views) {   // a link inside a longer text
            if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
                Spanned s = (Spanned) ((TextView) v).getText();
                int at = s.toString().indexOf(text);
                ClickableSpan[] spans = at < 0 ? new ClickableSpan[0] : s.getSpans(at, at + text.length(), ClickableSpan.class);
                if (spans.length > 0) {
                    spans[0].onClick(v);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no visible view shows \"" + text + "\"");
    }

    private static View field(Object a, String name) throws Exception {
        // "ctrlView.onoffBtn" follows the fields one by one
        int dot = name.indexOf('.');
        // Splits at the first dot and recurses, so a.b.c reads a, then its b, then that one's c;
        // every field on the path, intermediate ones included, is cast to View.
        if (dot > 0) return field(field(a, name.substring(0, dot)), name.substring(dot + 1));
        // Walks up the superclasses so fields declared in a base activity are found as well.
        for (Class<?> c = a.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (View) f.get(a);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + a.getClass().getName());
    }

    private static void tap(View v) {
        // Views with a click listener are clicked directly; any other view gets a down and an up
        // at its centre, 50 ms apart, for views that only react to touch.
        if (v.hasOnClickListeners()) {
            v.performClick();
            return;
        }
        long now = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
    }

    /** Steps come as arguments (or in launch.steps) when started through exec:exec@launch. */
    public static void main(String[] args) {
        // Arguments become the steps, joined by ";", replacing launch.steps; an empty first
        // argument leaves the property as it was.
        if (args.length > 0 && !args[0].isEmpty()) System.setProperty("launch.steps", String.join(";", args));
        Result result = new JUnitCore().run(AppLauncher.class);
        // Each failure's trace goes to stderr, and the process exits with 0 on success and 1
        // otherwise.
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
