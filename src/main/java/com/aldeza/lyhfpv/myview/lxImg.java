package com.aldeza.lyhfpv.myview;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Image button: the normal image and the selected image are kept in the src as a state list, so
 * setImageResource replaces both. A click never changes the selection; callers flip it themselves.
 */
public class lxImg extends ImageView {
    // read from the control view's watchdog thread
    private volatile boolean sel = false;

    public lxImg(Context context) {
        super(context);
    }

    public lxImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static lxImg create(Context context, ViewGroup parent, int norRes, int selRes, View.OnClickListener l) {
        lxImg img = new lxImg(context);
        img.setStateImages(false, norRes, selRes);
        img.setOnClickListener(l);
        parent.addView(img);
        return img;
    }

    public void setStateImages(boolean sel, int norRes, int selRes) {
        setImages(sel, true, norRes, selRes);
    }

    /**
     * The sel image shows while pressed; with canSel it also shows while selected. The stored
     * selection works either way.
     */
    public void setImages(boolean sel, boolean canSel, int norRes, int selRes) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, getContext().getDrawable(selRes));
        if (canSel)
            drawable.addState(new int[]{android.R.attr.state_selected}, getContext().getDrawable(selRes));
        drawable.addState(new int[]{}, getContext().getDrawable(norRes));
        setImageDrawable(drawable);
        setSel(sel);
    }

    public void setSel(boolean sel) {
        this.sel = sel;
        setSelected(sel);
    }

    public boolean getSel() {
        return sel;
    }

    public void toggle() {
        setSel(!getSel());
    }

    // A disabled button delivers no clicks and is drawn dimmed.
    public void setEnable(boolean en) {
        setEnabled(en);
        setAlpha(en ? 1.0f : 0.3f);
    }
}
