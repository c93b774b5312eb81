/*
 * Depth-first searches over a view tree that return the first shown TextView with an exact text or
 * with clickable spans. click combines the search with a click and then drains the main looper, so
 * posted work is done before the test asserts. The remaining helpers read private fields by
 * reflection and read activity starts from the Robolectric application shadow.
 */
package com.aldeza.lyhfpv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.lang.reflect.Field;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: find shown views by text or field, drain started activities. */
final class UiFind {
    private UiFind() {}

    static TextView text(View root, String text) {
        // isShown requires the view and every ancestor to be visible and attached, so a TextView
        // inside a hidden parent never matches.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are searched in index order, so the first match in depth-first order
                // wins.
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** The shown TextView whose text holds clickable links. */
    static TextView links(View root) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText() instanceof Spanned) {
            Spanned s = (Spanned) ((TextView) root).getText();
            if (s.getSpans(0, s.length(), ClickableSpan.class).length > 0) return (TextView) root;
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = links(((ViewGroup) root).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }

    static void click(View root, String text) {
        TextView t = text(root, text);
        if (t == null) throw new AssertionError("no shown view with text " + text);
        t.performClick();
        // Draining the main looper runs everything the click posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones, and a wrong name throws NoSuchFieldException. The cast is unchecked, so a wrong T
        // fails only where the caller uses the result.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** The next activity the app started, or null. */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void drain() {
        // Each next() call removes one started activity from the queue, so the loop empties it and
        // later calls see only newer starts.
        while (next() != null) { }
    }

    static String target(Intent i) {
        // Returns null both for no intent and for an implicit intent that has no component.
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }
}
