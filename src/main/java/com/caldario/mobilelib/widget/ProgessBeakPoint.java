/*
 * Segmented progress view: a gray line with point evenly spaced dots, where dots up to
 * currentPoint are filled green. The setters clamp currentPoint to an existing dot and invalidate,
 * and onDraw recomputes the geometry from the current size on every draw.
 */
package com.caldario.mobilelib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 分段进度: 一条线上均匀排列 point 个圆点, 已到达(序号 <= currentPoint)的为实心高亮。
 */
public class ProgessBeakPoint extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint todoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Number of dots, never negative; 0 draws nothing.
     */
    private int point;

    /**
     * Index of the last reached dot, kept within 0..point-1 whenever point > 0.
     */
    private int currentPoint;

    public ProgessBeakPoint(Context context) {
        super(context);
        init();
    }

    public ProgessBeakPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgessBeakPoint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2 * density);
        donePaint.setColor(0xFF2DB36B);
        todoPaint.setColor(Color.LTGRAY);
    }

    /**
     * 圆点总数
     */
    public void setPoint(int point) {
        // Shrinking the count pulls currentPoint back to the new last dot. For example, point 5
        // with current 4, then setPoint(3), gives current 2.
        this.point = Math.max(0, point);
        if (currentPoint >= this.point) {
            currentPoint = Math.max(0, this.point - 1);
        }
        invalidate();
    }

    public int getPoint() {
        return point;
    }

    /**
     * 当前到达的圆点(从 0 开始)
     */
    public void setCurrentPoint(int currentPoint) {
        // Clamped into 0..point-1, so with point 5 setCurrentPoint(9) stores 4 and -2 stores 0.
        // With no dots only the lower bound applies.
        this.currentPoint = Math.max(0, point > 0 ? Math.min(currentPoint, point - 1) : currentPoint);
        invalidate();
    }

    public int getCurrentPoint() {
        return currentPoint;
    }

    /**
     * 回到第一个圆点
     */
    public void resetPoints() {
        currentPoint = 0;
        invalidate();
    }

    /**
     * 同 {@link #resetPoints()}
     */
    public void reset() {
        resetPoints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (point <= 0) {
            return;
        }
        // The radius is 6 dp, or half the height if that is smaller. The line is inset by the
        // radius so the end dots are not clipped. Width 200, no padding, radius 6 and 5 dots give
        // left 6, right 194, step 47.
        float radius = Math.min(getHeight() / 2f, 6 * getResources().getDisplayMetrics().density);
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        float cy = getHeight() / 2f;
        canvas.drawLine(left, cy, right, cy, linePaint);
        float step = point > 1 ? (right - left) / (point - 1) : 0;
        for (int i = 0; i < point; i++) {
            // A single dot sits at the midpoint of the line.
            float cx = point > 1 ? left + step * i : (left + right) / 2f;
            canvas.drawCircle(cx, cy, radius, i <= currentPoint ? donePaint : todoPaint);
        }
    }
}
