/*
 * Filters View clicks by time. onClick forwards to avertRepeatOnClick only when enough time has
 * passed since the last accepted click, and that time is tracked per listener instance.
 */
package com.caldario.mobilelib.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击的点击监听: 两次点击间隔小于 interval 毫秒时, 后一次被忽略。
 */
public abstract class RepeatClickListener implements View.OnClickListener {

    public static final int DEFAULT_INTERVAL = 500;

    private final long interval;

    /**
     * This value is shared by every view the instance is attached to, so one listener on two
     * buttons throttles both together.
     */
    private long lastClickTime;

    public RepeatClickListener() {
        this(DEFAULT_INTERVAL);
    }

    public RepeatClickListener(int interval) {
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        // elapsedRealtime counts from boot and is not moved by wall-clock changes.
        long now = SystemClock.elapsedRealtime();
        // A lastClickTime of 0 lets the first click through, and rejected clicks do not update it.
        // With a 500 ms interval, clicks at 1000, 1300 and 1600 ms run, are skipped, and run.
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return;
        }
        lastClickTime = now;
        avertRepeatOnClick(v);
    }

    /**
     * 过滤重复点击后的点击事件
     */
    public abstract void avertRepeatOnClick(View v);
}
