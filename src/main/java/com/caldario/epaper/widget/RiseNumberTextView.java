/*
 * Animates a TextView's number from 0 to a target value set beforehand. Each frame is drawn
 * through show(), which rounds to a whole number or formats one decimal place, according to the
 * last setter used. Only start() runs the animation; detaching cancels it and leaves the final
 * number shown.
 */
package com.caldario.epaper.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * A TextView that counts up from 0 to a number when {@link #start()} is called: whole numbers
 * for {@link #setIntegerNumber}, one decimal place for {@link #setFloatNumber}.
 */
public class RiseNumberTextView extends TextView {

    private static final int INT = 1;
    private static final int FLOAT = 2;

    private float number;
    private int numberType = INT;
    private long duration = 1000L;
    private ValueAnimator animator;
    private final DecimalFormat floatFormat = new DecimalFormat("0.0");

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RiseNumberTextView setIntegerNumber(int number) {
        this.number = number;
        this.numberType = INT;
        return this;
    }

    public RiseNumberTextView setFloatNumber(float number) {
        this.number = number;
        this.numberType = FLOAT;
        return this;
    }

    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    /** Runs the count from 0; the text ends on the exact number. */
    public void start() {
        if (animator != null) {
            // Cancels any earlier run, so two animators never write the text at once.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                show((Float) animation.getAnimatedValue());
            }
        });
        // Shows 0 at once, before the first animation frame arrives.
        show(0f);
        animator.start();
        // With zero duration the target is written directly after start.
        if (duration <= 0) {
            show(number);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            // Ends on the target, so a view reattached later does not keep a partial count.
            show(number);
        }
    }

    private void show(float value) {
        if (numberType == INT) {
            // Math.round(float) gives an int: 2.5 shows "3" and 41.2 shows "41".
            setText(String.valueOf(Math.round(value)));
        } else {
            // The pattern "0.0" keeps one place and a leading zero: 7.36 shows "7.4" and 0.5 shows
            // "0.5".
            setText(floatFormat.format(value));
        }
    }
}
