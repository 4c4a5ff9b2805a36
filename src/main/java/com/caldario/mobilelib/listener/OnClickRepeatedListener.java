/*
 * Adds no behavior. Both constructors pass straight to RepeatClickListener, and subclasses
 * implement avertRepeatOnClick.
 */
package com.caldario.mobilelib.listener;

/**
 * 防重复点击监听, 与 {@link RepeatClickListener} 为同一类型。
 */
public abstract class OnClickRepeatedListener extends RepeatClickListener {

    public OnClickRepeatedListener() {
        super();
    }

    public OnClickRepeatedListener(int interval) {
        super(interval);
    }
}
