/*
 * Builds a text field whose font size follows its own height. create picks the keyboard and input
 * class from Type, fills in text and hint, and adds the view to the given parent. From then on,
 * onMeasure rescales the EditText's text whenever the measured height changes.
 */
package com.aldeza.lyhfpv.myview;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Single-line text input: a frame around an EditText, so getText can hand back a plain String.
 */
public class lgInputView extends FrameLayout {
    public enum Type {TEXT, NUMBER, PASSWORD}

    private final EditText editText;
    /**
     * Height the text was last sized for; 0 until the first measure, so the first non-zero height
     * always sets a size.
     */
    private int lastH = 0;

    public lgInputView(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setTextColor(0xFFFFFFFF);
        editText.setHintTextColor(0xFF999999);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setPadding(0, 0, 0, 0);
        addView(editText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static lgInputView create(Context context, ViewGroup parent, Type type, String text, String hint) {
        lgInputView view = new lgInputView(context);
        switch (type) {
            case NUMBER:
                view.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case PASSWORD:
                // Combining the text class with the password variation makes the field mask what
                // is typed.
                view.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            default:
                view.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        view.setText(text);
        view.editText.setHint(hint);
        parent.addView(view);
        return view;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String s) {
        editText.setText(s);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (h != lastH) {
            lastH = h;
            // Text takes 40% of the height, in pixels so density is not applied again: a 100 px
            // tall field gets 40 px text.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.4f);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
