/*
 * The title TextView is added first and the two ImageViews after it, so the buttons are drawn
 * above the title. onMeasure resizes the buttons and the title margins from the bar height alone.
 * onClick maps the clicked view to a side.
 */
package com.aldeza.lyhfpv.myview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Title bar: a square button at each end (no image of their own; the caller sets one) and a
 * centred title. A button click reports its side to topBarListener.
 */
public class lxTopView extends FrameLayout implements View.OnClickListener {
    public interface TopBarListener {
        void onTopViewAction(lxTopView view, TopBarSide side);
    }

    public enum TopBarSide {Left, Right}

    /**
     * Public so that the caller assigns it directly; while it is null, clicks do nothing.
     */
    public TopBarListener topBarListener = null;
    private final ImageView leftButton;
    private final ImageView rightButton;
    private final TextView titleView;
    private int lastH = 0;

    public lxTopView(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        addView(titleView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        leftButton = new ImageView(context);
        // Zero size until onMeasure sets both sides to the bar height.
        addView(leftButton, new FrameLayout.LayoutParams(0, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        rightButton = new ImageView(context);
        addView(rightButton, new FrameLayout.LayoutParams(0, 0, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public ImageView getLeftButton() {
        return leftButton;
    }

    public ImageView getRightButton() {
        return rightButton;
    }

    @Override
    public void onClick(View v) {
        if (topBarListener != null)
            topBarListener.onTopViewAction(this, v == leftButton ? TopBarSide.Left : TopBarSide.Right);
    }

    // The buttons are squares of the bar's height; the title leaves room for them.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // A change of width alone does not redo this. Example: height 120 gives 120x120 buttons,
        // 120 px title margins and 48 px text.
        if (h != lastH) {
            lastH = h;
            for (View v : new View[]{leftButton, rightButton}) {
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                lp.width = lp.height = h;
            }
            ((LayoutParams) titleView.getLayoutParams()).setMargins(h, 0, h, 0);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.4f);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
