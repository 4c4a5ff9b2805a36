/*
 * Adds no behavior. Both constructors pass straight to RepeatClickListener, and subclasses
 * implement avertRepeatOnClick.
 */
package com.caldario.mobilelib.listener;

/**
 * 防重复点击监听, 与 {@link RepeatClickListener} 为同一类型。
 */
public abstract class AvertRepeatOnClickListener extends RepeatClickListener {

    public AvertRepeatOnClickListener() {
        super();
    }

    public AvertRepeatOnClickListener(int interval) {
        super(interval);
    }
}
