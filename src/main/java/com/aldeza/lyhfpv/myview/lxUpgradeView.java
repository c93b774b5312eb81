/*
 * setProgress writes the same clamped number to the horizontal bar, whose max is 100, and to the
 * text, so the two stay equal. create builds the view and adds it to a parent. onMeasure sizes the
 * bar and the text whenever the measured size changes.
 */
package com.aldeza.lyhfpv.myview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Firmware-upgrade overlay: "NN%" over a progress bar on a dimmed background that takes every
 * touch while shown. It starts hidden; the caller shows and hides it.
 */
public class lxUpgradeView extends FrameLayout {
    private final ProgressBar progressBar;
    private final TextView textView;
    private int lastW = 0, lastH = 0;

    public lxUpgradeView(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        setClickable(true);
        setVisibility(GONE);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(box, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        box.addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The horizontal style attribute gives a determinate bar rather than a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        box.addView(progressBar, new LinearLayout.LayoutParams(0, 0));
        // Starts the text at "0%" so it is never empty before the first update.
        setProgress(0);
    }

    public static lxUpgradeView create(Context context, ViewGroup parent) {
        lxUpgradeView view = new lxUpgradeView(context);
        // Added with the parent's default layout params; it stays GONE until the caller shows it.
        parent.addView(view);
        return view;
    }

    // percent 0..100; values outside are clamped
    public void setProgress(int percent) {
        // For example, -5 shows 0% and 120 shows 100%.
        percent = Math.max(0, Math.min(100, percent));
        progressBar.setProgress(percent);
        textView.setText(percent + "%");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        // Bar width follows the full width, while bar height and text follow the smaller side. A
        // 1920x1080 spec gives a 1152x43 px bar and 54 px text.
        if (w != lastW || h != lastH) {
            lastW = w;
            lastH = h;
            float min = Math.min(w, h);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
            lp.width = (int) (w * 0.6f);
            lp.height = (int) (min * 0.04f);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, min * 0.05f);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
