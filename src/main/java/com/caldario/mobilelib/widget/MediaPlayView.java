/*
 * Draws BAR_COUNT vertical bars. While waving, a self-reposting Runnable redraws every FRAME_MS
 * and onDraw computes each bar's height from the time elapsed since startWave. When stopped, every
 * bar is a short fixed line. stopWave also runs on detach so the loop does not outlive the window.
 */
package com.caldario.mobilelib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放时的声波动画: startWave 后竖条随时间起伏, stopWave 后回到静止的短条。
 */
public class MediaPlayView extends View {

    private static final int BAR_COUNT = 24;

    private static final long FRAME_MS = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean waving;

    private long startTime;

    /**
     * Re-posts itself every 60 ms only while waving is true, so clearing the flag ends the loop
     * after at most one more frame.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (waving) {
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public MediaPlayView(Context context) {
        super(context);
        init();
    }

    public MediaPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(0xFF2DB36B);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startWave() {
        if (!waving) {
            waving = true;
            startTime = System.currentTimeMillis();
            // Removing any pending frame before posting keeps a single loop running.
            removeCallbacks(frame);
            post(frame);
        }
    }

    public void stopWave() {
        waving = false;
        removeCallbacks(frame);
        invalidate();
    }

    /**
     * Stopping here removes queued frames once the view has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopWave();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // Each bar gets an equal slot and is drawn at half the slot width, centred in it. With w =
        // 240: slot 10, stroke 5, bar i at x = 10i + 5.
        float slot = w / (float) BAR_COUNT;
        paint.setStrokeWidth(slot * 0.5f);
        float cy = h / 2f;
        // t grows by 1 every 200 ms. Amplitude stays within 0.15..1.0, so a bar's full height runs
        // from 0.135h to 0.9h; when idle it is 0.072h.
        double t = (System.currentTimeMillis() - startTime) / 200.0;
        for (int i = 0; i < BAR_COUNT; i++) {
            float amp;
            if (waving) {
                amp = (float) (0.15 + 0.85 * Math.abs(Math.sin(t + i * 0.6) * Math.cos(t * 0.7 + i * 0.3)));
            } else {
                amp = 0.08f;
            }
            float half = amp * h * 0.45f;
            float x = slot * i + slot / 2f;
            canvas.drawLine(x, cy - half, x, cy + half, paint);
        }
    }
}
