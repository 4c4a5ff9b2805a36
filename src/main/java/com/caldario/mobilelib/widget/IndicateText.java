/*
 * Count badge: a TextView that every constructor styles in code as white centered text on a red
 * rounded background.
 */
package com.caldario.mobilelib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 红底白字的数量角标
 */
public class IndicateText extends TextView {

    public IndicateText(Context context) {
        super(context);
        init();
    }

    public IndicateText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndicateText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A large corner radius turns the short sides into semicircles. At density 2, padding is 8
        // px per side and the minimum width is 32 px, so a single digit still gets a round badge.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(100);
        setBackgroundDrawable(bg);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        setMinWidth((int) (16 * getResources().getDisplayMetrics().density));
    }
}
