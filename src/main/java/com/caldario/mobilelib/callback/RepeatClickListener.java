/*
 * Forwards both constructors to the listener-package RepeatClickListener, which supplies the 500
 * ms default interval and all click filtering.
 */
package com.caldario.mobilelib.callback;

/**
 * 防重复点击监听, 与 {@link com.caldario.mobilelib.listener.RepeatClickListener} 为同一类型。
 */
public abstract class RepeatClickListener extends com.caldario.mobilelib.listener.RepeatClickListener {

    public RepeatClickListener() {
        super();
    }

    public RepeatClickListener(int interval) {
        super(interval);
    }
}
