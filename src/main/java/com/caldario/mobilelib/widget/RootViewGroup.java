/*
 * A FrameLayout subclass with the three standard view constructors and no behavior of its own,
 * usable as a named root container in layouts.
 */
package com.caldario.mobilelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Activity 内容的根容器(activity_base 的根), 右滑关闭时整体平移。
 */
public class RootViewGroup extends FrameLayout {

    public RootViewGroup(Context context) {
        super(context);
    }

    public RootViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
