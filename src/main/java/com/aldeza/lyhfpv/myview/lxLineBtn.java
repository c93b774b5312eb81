/*
 * Shows a centred text label that sizes its font from its height and, when selected, underlines
 * the text with a rounded gradient bar. create sets both colours before the first setSel, so the
 * label starts in norColor. onDraw draws the bar after the text, only while selected.
 */
package com.aldeza.lyhfpv.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tab button: while selected its text takes the selected colour and a gradient line is drawn
 * under the text. lineHeightRatio scales the line's thickness.
 */
public class lxLineBtn extends TextView {
    public float lineHeightRatio = 0.33f;
    private int norColor, selColor;
    private int lineStartColor = 0xFFFFFFFF, lineEndColor = 0xFFFFFFFF;
    private boolean sel = false;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lastH = 0;

    public lxLineBtn(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public static lxLineBtn create(Context context, ViewGroup parent, String text, int norColor, int selColor, View.OnClickListener l) {
        lxLineBtn btn = new lxLineBtn(context);
        btn.setText(text);
        btn.norColor = norColor;
        btn.selColor = selColor;
        btn.setSel(false);
        btn.setOnClickListener(l);
        parent.addView(btn);
        return btn;
    }

    public void setLineColors(int startColor, int endColor) {
        lineStartColor = startColor;
        lineEndColor = endColor;
        invalidate();
    }

    public void setSel(boolean sel) {
        this.sel = sel;
        // The colours come from create; a button built only with the constructor keeps both
        // colours at 0.
        setTextColor(sel ? selColor : norColor);
        invalidate();
    }

    public boolean isSel() {
        return sel;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (h != lastH) {
            lastH = h;
            // Text is 40% of the height, so a 100 px tall tab draws 40 px text.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.4f);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!sel)
            return;
        float w = getWidth(), h = getHeight();
        // The bar is as wide as the text, capped at the view's width, and centred.
        float lineW = Math.min(w, getPaint().measureText(getText().toString()));
        // With the default ratio a 60 px tall tab gives 60 * 0.33 * 0.1 = 1.98, raised to the 2 px
        // minimum.
        float lineH = Math.max(2f, h * lineHeightRatio * 0.1f);
        // The bar's bottom sits 8% of the height above the bottom edge: y 92 for a 100 px tall
        // tab.
        float left = (w - lineW) / 2f, bottom = h - h * 0.08f;
        // The gradient is rebuilt on each draw so it always spans the bar's current ends.
        linePaint.setShader(new LinearGradient(left, 0, left + lineW, 0, lineStartColor, lineEndColor, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(left, bottom - lineH, left + lineW, bottom, lineH / 2f, lineH / 2f, linePaint);
    }
}
