/*
 * Draws a one-density-pixel light gray line along the bottom of an EditText in place of its
 * removed background.
 */
package com.caldario.epaper.modules.me.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 底部带一条横线的输入框
 */
public class LineEditText extends EditText {

    private final Paint linePaint = new Paint();

    public LineEditText(Context context) {
        this(context, null);
    }

    public LineEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the standard EditText look when no explicit style is given.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public LineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        setBackgroundDrawable(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Raising the line by its stroke width keeps the whole stroke inside the view, e.g. y =
        // height - 2 at density 2.0.
        float y = getHeight() - linePaint.getStrokeWidth();
        // The canvas is offset by the scroll position, so adding getScrollX keeps the line under
        // the visible width when long text scrolls sideways.
        canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, linePaint);
    }
}
