/*
 * show fills the texts and makes the overlay visible, then calls onShow and, for a positive
 * timeout, posts timeoutTask. Each way out (an ok click, a cancel click or the timeout) goes
 * through finish. finish takes and clears the listener before hiding, so one show reports at most
 * one result. dismiss on its own hides without reporting, and onMeasure scales the centred box and
 * its text sizes to the overlay.
 */
package com.aldeza.lyhfpv.myview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Full-screen prompt overlay: a title, a content text and a cancel and an ok button over a dimmed
 * background that takes every touch while shown. It starts hidden. Any result hides it first and
 * is then reported, so a listener may show the next prompt at once.
 */
public class lxPromitView extends FrameLayout implements View.OnClickListener {
    public interface ConfirmListener {
        void onShow(lxPromitView view, TextView content);

        void onConfirm(lxPromitView view, ConfirmResult result);
    }

    public enum ConfirmResult {Ok, Cancel, Timeout}

    private final LinearLayout box;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelBtn;
    private final TextView okBtn;
    private ConfirmListener listener = null;
    private int lastW = 0, lastH = 0;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            finish(ConfirmResult.Timeout);
        }
    };

    public lxPromitView(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        setClickable(true);
        setVisibility(GONE);

        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF2B2B2B);
        // This radius is in pixels, so the corners stay at 16 px on every screen density.
        bg.setCornerRadius(16);
        box.setBackground(bg);
        // The box starts at 0x0; onMeasure sets its width and height.
        addView(box, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));

        // Vertical weights 2, 5 and 2 split the box height into title, content and button row. A
        // 630 px box gives 140, 350 and 140 px.
        titleView = createText(context, box, 0xFFFFFFFF, 2f);
        contentView = createText(context, box, 0xFFDDDDDD, 5f);
        LinearLayout btnRow = new LinearLayout(context);
        box.addView(btnRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 2f));
        // Both buttons weigh 1, so they share the row equally, with cancel on the left.
        cancelBtn = createText(context, btnRow, 0xFF999999, 1f);
        okBtn = createText(context, btnRow, 0xFFFF6B6B, 1f);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    private TextView createText(Context context, LinearLayout parent, int color, float weight) {
        TextView tv = new TextView(context);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        // btnRow keeps LinearLayout's default horizontal orientation, so its buttons take the
        // first branch. The dimension along the orientation is set to 0 so that the weight alone
        // decides it, and the other one fills the parent.
        boolean row = parent.getOrientation() == LinearLayout.HORIZONTAL;
        parent.addView(tv, row ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight)
                : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, weight));
        return tv;
    }

    /**
     * Sets the texts, shows the prompt and then hands the content view to onShow, so what the
     * listener writes there stays. A timeout above 0 answers Timeout after that many ms.
     */
    public void show(String title, String content, String cancelText, String okText, long timeout, ConfirmListener l) {
        // Drops a timeout pending from an earlier show. The earlier listener is replaced without
        // being told of any result.
        removeCallbacks(timeoutTask);
        listener = l;
        titleView.setText(title);
        contentView.setText(content);
        contentView.setGravity(Gravity.CENTER);
        // Lets long content scroll inside its fixed-height view. scrollTo clears the position an
        // earlier prompt may have left.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentView.scrollTo(0, 0);
        cancelBtn.setText(cancelText);
        okBtn.setText(okText);
        setVisibility(VISIBLE);
        if (l != null)
            l.onShow(this, contentView);
        // With 0 or less the prompt waits for a click.
        if (timeout > 0)
            postDelayed(timeoutTask, timeout);
    }

    public void dismiss() {
        // Leaves the listener set; only finish clears it.
        removeCallbacks(timeoutTask);
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    private void finish(ConfirmResult result) {
        ConfirmListener l = listener;
        listener = null;
        dismiss();
        if (l != null)
            l.onConfirm(this, result);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons use this listener, so any view other than okBtn counts as Cancel.
        finish(v == okBtn ? ConfirmResult.Ok : ConfirmResult.Cancel);
    }

    // The box and its text sizes follow the overlay's own size.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        // Redone only when the spec size changes. Example: 1920x1080 gives boxW min(1632, 1188) =
        // 1188 and boxH min(864, 831.6) = 831.6. That makes a 1188x831 box, 33 px padding, 74.8 px
        // title, 54 px content and 66.5 px button text.
        if (w != lastW || h != lastH) {
            lastW = w;
            lastH = h;
            float boxW = Math.min(w * 0.85f, h * 1.1f);
            float boxH = Math.min(h * 0.8f, boxW * 0.7f);
            LayoutParams lp = (LayoutParams) box.getLayoutParams();
            lp.width = (int) boxW;
            lp.height = (int) boxH;
            int pad = (int) (boxH * 0.04f);
            contentView.setPadding(pad * 2, 0, pad * 2, 0);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, boxH * 0.09f);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, boxH * 0.065f);
            cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, boxH * 0.08f);
            okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, boxH * 0.08f);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
