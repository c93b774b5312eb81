package com.aldeza.lyhfpv.myview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Button of the control view. visb keeps the user's wish to show it where a layout may hide it;
 * index is a plain number the control view keeps with the button.
 */
public class lxBtn extends lxImg {
    public boolean visb = true;
    public int index = 0;

    public lxBtn(Context context) {
        super(context);
    }

    public lxBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
