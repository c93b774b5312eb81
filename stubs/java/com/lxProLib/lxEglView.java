// Stand-in for com.lxProLib.lxEglView, the FLD SDK's video renderer view: a plain View that draws
// nothing. getTm gives the local clock as a C struct tm; the meaning of its flag is not known, and
// both values give local time.
package com.lxProLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

public class lxEglView extends View {

    public lxEglView(Context context) {
        super(context);
    }

    public lxEglView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // tm_year counts from 1900, tm_mon from 0; tz_minuteswest is negative east of UTC.
    public static class lxTm {
        public int tm_year;
        public int tm_mon;
        public int tm_mday;
        public int tm_hour;
        public int tm_min;
        public int tm_sec;
        public int tz_minuteswest;
    }

    public static lxTm getTm(boolean flag) {
        Calendar c = Calendar.getInstance();
        lxTm tm = new lxTm();
        tm.tm_year = c.get(Calendar.YEAR) - 1900;
        tm.tm_mon = c.get(Calendar.MONTH);
        tm.tm_mday = c.get(Calendar.DAY_OF_MONTH);
        tm.tm_hour = c.get(Calendar.HOUR_OF_DAY);
        tm.tm_min = c.get(Calendar.MINUTE);
        tm.tm_sec = c.get(Calendar.SECOND);
        tm.tz_minuteswest = -(c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 60000;
        return tm;
    }
}
