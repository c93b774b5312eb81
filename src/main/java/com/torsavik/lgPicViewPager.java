/*
 * A ViewPager subclass with both standard constructors, so it can be built in code or inflated
 * from a layout.
 */
package com.torsavik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager ActPhoto swipes through; create adds it to its parent.
 */
public class lgPicViewPager extends ViewPager {

    public lgPicViewPager(Context context) {
        super(context);
    }

    /**
     * Used when the pager is inflated from a layout file.
     */
    public lgPicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static lgPicViewPager create(Context context, ViewGroup parent) {
        lgPicViewPager pager = new lgPicViewPager(context);
        parent.addView(pager);
        return pager;
    }
}
