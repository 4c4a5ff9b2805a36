/*
 * Paints a column of hole bitmaps down the left edge and, when pager is 1, evenly spaced ruling
 * lines to the right of it. Spacing comes from the view height, the hole bitmap's width and the
 * first child's measured height, so drawing expects at least one child.
 */
package com.caldario.ciwongwrite.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.caldario.ciwongwrite.AppResourceIds;

public class CWPanel extends LinearLayout {
    private Bitmap holeBitmap;
    private int pager;
    private Paint linePaint;

    public CWPanel(Context context) {
        super(context);
        initPaint(context);
    }

    public CWPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public CWPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    private void initPaint(Context context) {
        holeBitmap = BitmapFactory.decodeResource(context.getResources(),
                AppResourceIds.Drawables.hole);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setDither(true);
        linePaint.setColor(0xFFDED9CB);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }

    public void setPager(int pager) {
        this.pager = pager;
        // The redraw makes a new pager value show at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getMeasuredHeight();
        // Holes step by the bitmap width plus 96. Example: h 1000, width 24 gives (960)/120+1 = 9
        // holes at y 20, 140, ..., 980.
        int height = holeBitmap.getWidth();
        int margin = getChildAt(0).getMeasuredHeight() / 61;
        int lineStart = h - margin;
        int numHoles = (h - 40) / (height + 96) + 1;
        if (pager == 1) {
            drawLines(lineStart, canvas);
        }
        for (int i = 0; i < numHoles; i++) {
            // Each call draws the full column at the same positions, so every pass repaints the
            // same holes.
            drawHoles(canvas, numHoles, 20, height);
        }

    }
    private void drawHoles(Canvas canvas, int numHoles, int startY, int height) {
        for (int i = 0; i < numHoles; i++) {
            canvas.drawBitmap(holeBitmap, 20, (height + 96) * i + startY,
                               null);
        }
    }
    public int getPager() {
        return pager;
    }
    private void drawLines(int lineStart, Canvas canvas) {
        int w = getMeasuredWidth();
        int h = getChildAt(0).getMeasuredHeight();
        // Lines start 25 pixels right of the hole column's left edge and stop 8 pixels short of
        // the right edge.
        int left = (holeBitmap.getWidth() + 20 + 5);
        int right = w - 8;
        // The count comes from the lineStart argument. The first line sits 60 below the child's
        // height and each next one 61 lower, running from top to top+1, so a child height of 610
        // puts lines at 670 and 731.
        for (int i = 0; i < lineStart; i++) {
            int top = h + 60;
            canvas.drawLine(left, top, right, top + 1, linePaint);
            h = top + 1;
        }

    }

}
