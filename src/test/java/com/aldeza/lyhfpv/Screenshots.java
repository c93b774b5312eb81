/*
 * Renders a view tree into an ARGB bitmap and writes it out as a PNG. It also walks the tree for
 * views that are shown and have some part on screen, and turns each non-empty TextView among them
 * into a "ClassName: text" line. visibleTexts filters the list that visibleViews builds through
 * the recursive collect.
 */
package com.aldeza.lyhfpv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Start-command and test helpers: draw a view hierarchy to a PNG (needs native graphics) and list visible texts. */
public final class Screenshots {
    private Screenshots() {}

    public static File save(View view, File file) throws IOException {
        // A view that has not been laid out has zero width or height, and createBitmap rejects
        // zero sizes, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The result of mkdirs is not checked; if the directory cannot be made, the
        // FileOutputStream below fails with an IOException.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        for (View v : visibleViews(view)) {
            if (v instanceof TextView) {
                CharSequence t = ((TextView) v).getText();
                if (t != null && t.length() > 0) texts.add(v.getClass().getSimpleName() + ": " + t);
            }
        }
        return texts;
    }

    /** Every shown view with a part on the screen, parents before children. */
    public static List<View> visibleViews(View view) {
        List<View> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<View> out) {
        // A hidden view, or one wholly off screen, is skipped together with its whole subtree, so
        // none of its children are listed.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
