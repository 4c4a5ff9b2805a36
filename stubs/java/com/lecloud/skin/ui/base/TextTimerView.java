/* Stand-in for the LeCloud skin's time label (the vendor SDK can't be had): shows
   "position/duration" as mm:ss/mm:ss, both given in milliseconds. */
package com.lecloud.skin.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class TextTimerView extends TextView {
    public TextTimerView(Context context) {
        super(context);
    }

    public TextTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(long position, long duration) {
        setText(format(position) + "/" + format(duration));
    }

    private static String format(long ms) {
        long s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
