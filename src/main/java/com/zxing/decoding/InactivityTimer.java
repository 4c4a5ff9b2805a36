/*
 * Keeps at most one pending task that finishes the activity after 300 seconds. Each onActivity
 * call cancels that task and schedules a new one. shutdown cancels the task and stops the
 * executor, so later onActivity calls schedule nothing.
 */
package com.zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scanner after five minutes without a scan, so the camera is not left running.
 */
public final class InactivityTimer {

    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

    /**
     * A daemon thread, so a pending timeout never keeps the JVM from exiting.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "scan-inactivity");
                    t.setDaemon(true);
                    return t;
                }
            });
    private final Activity activity;
    private ScheduledFuture<?> inactivityFuture;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        // The countdown starts as soon as the timer is built.
        onActivity();
    }

    /** Starts the five minutes again: call it on each scan. */
    public synchronized void onActivity() {
        cancel();
        // After shutdown, schedule would throw a rejection, so activity reported then is ignored.
        if (!timer.isShutdown()) {
            inactivityFuture = timer.schedule(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    private synchronized void cancel() {
        if (inactivityFuture != null) {
            // Passing true interrupts the task if it is already running.
            inactivityFuture.cancel(true);
            inactivityFuture = null;
        }
    }

    public void shutdown() {
        cancel();
        timer.shutdownNow();
    }
}
