/*
 * A hidden-by-default overlay whose show sets the text, makes it visible and, for a positive
 * timeout, posts timeoutTask on the view's own message queue. dismiss cancels that task, drops the
 * listener and hides the overlay again. The spinner and text are sized in onMeasure from the
 * smaller side of the measured size, so they scale with the screen.
 */
package com.aldeza.lyhfpv.myview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Full-screen loading overlay: a spinner and a text over a dimmed background that takes every
 * touch while shown. It starts hidden. When the timeout passes it hides and calls onTimeout.
 */
public class lxLoadView extends FrameLayout {
    public interface TimeoutListener {
        void onTimeout(lxLoadView view);
    }

    private final ProgressBar progressBar;
    private final TextView textView;
    private TimeoutListener listener = null;
    private int lastW = 0, lastH = 0;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The listener is read before dismiss because dismiss clears it. The callback runs
            // after the overlay is already hidden, so the listener can call show again without a
            // later step undoing it.
            TimeoutListener l = listener;
            dismiss();
            if (l != null)
                l.onTimeout(lxLoadView.this);
        }
    };

    public lxLoadView(Context context) {
        super(context);
        setBackgroundColor(0x66000000);
        setClickable(true);
        setVisibility(GONE);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(box, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // Starts at 0x0; onMeasure sets its width and height.
        box.addView(progressBar, new LinearLayout.LayoutParams(0, 0));
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        box.addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    // Shows the overlay and (re)starts the timeout.
    public void show(String text, long timeout, TimeoutListener l) {
        // Cancels a timeout still pending from an earlier show, so a second show restarts the
        // countdown and the first one never fires.
        removeCallbacks(timeoutTask);
        listener = l;
        textView.setText(text);
        setVisibility(VISIBLE);
        // A timeout of 0 or less keeps the overlay up until dismiss is called.
        if (timeout > 0)
            postDelayed(timeoutTask, timeout);
    }

    public void dismiss() {
        removeCallbacks(timeoutTask);
        // With the listener cleared, nothing from an earlier show can be reported after this.
        listener = null;
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        // Sizes are redone only when the spec size changes. For example, a 1080x1920 spec gives
        // min 1080, a 129 px spinner and 43.2 px text.
        if (w != lastW || h != lastH) {
            lastW = w;
            lastH = h;
            float min = Math.min(w, h);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
            lp.width = lp.height = (int) (min * 0.12f);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, min * 0.04f);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
