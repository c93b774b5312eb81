package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldeza.lyhfpv.myview.lxImg;
import com.tools.lgUtil;

/**
 * Creates the plain views the screens lay out by hand: each is added to its parent and returned.
 * No gravity is set on the layout params, since the callers place views by margins.
 */
public class ViewFactory {

    /** A FrameLayout with the given background colour. */
    public static FrameLayout createLayout(Context ctx, ViewGroup parent, int bgColor) {
        FrameLayout layout = new FrameLayout(ctx);
        layout.setBackgroundColor(bgColor);
        parent.addView(layout);
        return layout;
    }

    public static ViewGroup createContainer(Context ctx, ViewGroup parent, int bgColor) {
        return createLayout(ctx, parent, bgColor);
    }

    /** A FrameLayout whose layout params start at size x size (e.g. MATCH_PARENT). */
    public static FrameLayout createFrameLayout(Context ctx, ViewGroup parent, int size) {
        FrameLayout layout = new FrameLayout(ctx);
        parent.addView(layout, new FrameLayout.LayoutParams(size, size));
        return layout;
    }

    /** A single-line text; align -1 start, 0 centre, 1 end. */
    public static TextView createText(Context ctx, ViewGroup parent, String text, int color, int align, View.OnClickListener l) {
        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setSingleLine(true);
        tv.setGravity((align < 0 ? Gravity.START : align > 0 ? Gravity.END : Gravity.CENTER_HORIZONTAL) | Gravity.CENTER_VERTICAL);
        if (l != null) tv.setOnClickListener(l);
        parent.addView(tv);
        return tv;
    }

    public static TextView createTextView(Context ctx, ViewGroup parent, String text, int color, int align, View.OnClickListener l) {
        return createText(ctx, parent, text, color, align, l);
    }

    /** A clickable text drawn in pressedColor while pressed. */
    public static TextView createButton(Context ctx, ViewGroup parent, String text, int normalColor, int pressedColor, int align, View.OnClickListener l) {
        TextView tv = createText(ctx, parent, text, normalColor, align, l);
        lgUtil.setTextColorState(ctx, tv, normalColor, pressedColor);
        return tv;
    }

    public static ImageView createImage(Context ctx, ViewGroup parent, int resId, boolean adjustBounds) {
        ImageView iv = new ImageView(ctx);
        if (resId != 0) iv.setImageResource(resId);
        iv.setAdjustViewBounds(adjustBounds);
        parent.addView(iv);
        return iv;
    }

    public static lxImg createImageButton(Context ctx, ViewGroup parent, boolean sel, int norRes, int selRes, View.OnClickListener l) {
        lxImg img = lxImg.create(ctx, parent, norRes, selRes, l);
        img.setStateImages(sel, norRes, selRes);
        return img;
    }

    public static ScrollView createScrollView(Context ctx, ViewGroup parent) {
        ScrollView sv = new ScrollView(ctx);
        parent.addView(sv);
        return sv;
    }

    public static GridView createGrid(Context ctx, ViewGroup parent) {
        GridView gv = new GridView(ctx);
        parent.addView(gv);
        return gv;
    }

    /** lgUtil's frame setter: keeps the view's own margin params. */
    public static void setFrame(float left, float top, float width, float height, View view) {
        lgUtil.setViewFrameWithMargins(left, top, width, height, view);
    }

    public static ViewPager createPager(Context ctx, ViewGroup parent) {
        ViewPager pager = new ViewPager(ctx);
        parent.addView(pager);
        return pager;
    }
}
