/*
 * Draws a ring of fixed stroke width centred in the view: a full circle in the track colour, then
 * a clockwise arc over it in the progress colour, whose sweep is progress as a share of max. Each
 * setter changes a field and calls postInvalidate, and onDraw reads every field afresh on each
 * pass, so one Paint and one RectF serve both strokes.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int cricleColor = Color.parseColor("#dddddd");
    private int cricleProgressColor = Color.parseColor("#2bb673");
    private float roundWidth;
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default stroke is 4 dp in pixels, so at density 2 it is 8 px.
        roundWidth = 4 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
    }

    public synchronized int getMax() {
        return max;
    }

    /** @throws IllegalArgumentException for a negative max */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
        // Lowering max pulls progress down with it, so progress never exceeds max; a max of 0 is
        // allowed and draws no arc.
        if (progress > max) {
            progress = max;
        }
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /** Values are kept within 0..max. */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        postInvalidate();
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
        postInvalidate();
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
        postInvalidate();
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke is taken off so the stroke stays inside the view: a 100 by 80 view with
        // an 8 px stroke gives a radius of 40 - 4 = 36. A view smaller than the stroke gives a
        // radius of zero or less, and nothing is drawn.
        float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth / 2;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleColor);
        canvas.drawCircle(cx, cy, radius, paint);
        // The max > 0 test keeps the sweep from dividing by zero.
        if (max > 0 && progress > 0) {
            paint.setColor(cricleProgressColor);
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // The arc starts at -90 degrees, the top, and sweeps clockwise; progress 25 of max 100
            // gives 90 degrees, a quarter of the ring.
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }
    }
}
