/*
 * create stores the normal and selected image resources and colours, sets the text and the
 * unselected state, and adds the button to a parent. A click anywhere on the frame goes to the
 * stored listener. setSelectedState swaps the image and text colour between the two sets.
 * onMeasure splits the height between the image at the top and the text at the bottom.
 */
package com.aldeza.lyhfpv.myview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Button with its image above its text. setImageFraction gives the image's share of the height; the
 * text takes the rest. The selected state shows the selected image and text colour.
 */
public class lxVTextBtn extends FrameLayout implements View.OnClickListener {
    public interface OnBtnClickListener {
        void onBtnClick(lxVTextBtn btn);
    }

    private final ImageView imageView;
    private final TextView textView;
    /**
     * Set only by create.
     */
    private int norImg, selImg, norColor, selColor;
    /**
     * Kept here rather than in View's own selected flag, so setSelected does not change the image
     * or colour.
     */
    private boolean selected = false;
    private float imageFraction = 0.6f;
    private OnBtnClickListener listener = null;
    /**
     * -1 makes the first measure recompute, since no measured height is -1.
     */
    private int lastH = -1;

    public lxVTextBtn(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        addView(textView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        // The listener is on the frame itself, so taps on the image or the text count alike.
        setOnClickListener(this);
    }

    public static lxVTextBtn create(Context context, ViewGroup parent, int norImg, int selImg, String text,
                                    int norColor, int selColor, OnBtnClickListener l) {
        lxVTextBtn btn = new lxVTextBtn(context);
        btn.norImg = norImg;
        btn.selImg = selImg;
        btn.norColor = norColor;
        btn.selColor = selColor;
        btn.listener = l;
        btn.setText(text);
        // Applies the normal image and colour now that they are stored.
        btn.setSelectedState(false);
        parent.addView(btn);
        return btn;
    }

    public void setImageFraction(float imageFraction) {
        this.imageFraction = imageFraction;
        // Resetting lastH makes the next onMeasure redo the split even when the height is
        // unchanged.
        lastH = -1;
        requestLayout();
    }

    public void setSelectedState(boolean sel) {
        selected = sel;
        imageView.setImageResource(sel ? selImg : norImg);
        textView.setTextColor(sel ? selColor : norColor);
    }

    public boolean getSelectedState() {
        return selected;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onBtnClick(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (h != lastH) {
            lastH = h;
            imageView.getLayoutParams().height = (int) (h * imageFraction);
            // The text takes the remainder, so the two heights add up to exactly h. With h 100 and
            // fraction 0.6 that is 60 and 40 px, with about 20 px text.
            textView.getLayoutParams().height = h - (int) (h * imageFraction);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * (1f - imageFraction) * 0.5f);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
