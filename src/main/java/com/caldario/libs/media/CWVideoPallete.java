/*
 * Keeps the drawing in an off-screen bitmap the size of the view: finished strokes and inserted
 * photos are painted into it, and the stroke under the finger is a path drawn over it in onDraw.
 * Touches and photo insertion do nothing until onSizeChanged has built the bitmap.
 */
package com.caldario.libs.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 画板: 手指在上面书写, 可插入照片; 内容保存在与视图同样大小的位图中。
 */
public class CWVideoPallete extends View {

    private static final int DEFAULT_PEN_COLOR = Color.RED;

    private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Path path = new Path();

    private Bitmap bitmap;

    private Canvas canvas;

    private float lastX;

    private float lastY;

    private boolean stopped;

    public CWVideoPallete(Context context) {
        super(context);
        init();
    }

    public CWVideoPallete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        penPaint.setColor(DEFAULT_PEN_COLOR);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size, as before first layout, would make createBitmap throw, so the old bitmap is
        // kept.
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(newBitmap);
        newCanvas.drawColor(Color.WHITE);
        // Old content is copied at the top-left, so shrinking crops its right and bottom edges;
        // the old bitmap is then recycled.
        if (bitmap != null) {
            newCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            bitmap.recycle();
        }
        bitmap = newBitmap;
        canvas = newCanvas;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
        c.drawPath(path, penPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the gesture, so no later events of it arrive here.
        if (stopped || canvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Smooths the line with a curve whose control point is the previous touch and
                // whose end is the midpoint: from (10,10) to a touch at (20,30), the curve ends at
                // (15,20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                path.lineTo(x, y);
                // The finished stroke is painted into the bitmap and the path is emptied, so
                // onDraw does not draw it twice.
                canvas.drawPath(path, penPaint);
                path.reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * 画板内容 (照片与笔迹); 尚未布局时为 null。
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getPenColor() {
        return penPaint.getColor();
    }

    /**
     * 把照片按比例缩放, 居中画到画板上。
     *
     * @param replace true 时先清除原有内容
     */
    public void insertPhoto(Bitmap photo, boolean replace) {
        if (photo == null || canvas == null) {
            return;
        }
        if (replace) {
            canvas.drawColor(Color.WHITE);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Fits the whole photo inside the view: an 800x400 photo on a 400x300 view scales by
        // min(0.5, 0.75) = 0.5 to 400x200, placed at left 0, top 50.
        float scale = Math.min((float) w / photo.getWidth(), (float) h / photo.getHeight());
        int dw = (int) (photo.getWidth() * scale);
        int dh = (int) (photo.getHeight() * scale);
        int left = (w - dw) / 2;
        int top = (h - dh) / 2;
        canvas.drawBitmap(photo, null, new Rect(left, top, left + dw, top + dh), bitmapPaint);
        invalidate();
    }

    /**
     * 清除画板上的全部内容。
     */
    public void clearContent() {
        path.reset();
        if (canvas != null) {
            // The view is not invalidated here; clsScreen does that.
            canvas.drawColor(Color.WHITE);
        }
    }

    /**
     * 清屏并刷新显示。
     */
    public void clsScreen() {
        clearContent();
        invalidate();
    }

    /**
     * 停止接受书写。
     */
    public void stop() {
        stopped = true;
    }

    /**
     * 恢复书写, 笔色回到默认。
     */
    public void reset() {
        stopped = false;
        path.reset();
        // The bitmap keeps its content; only the unfinished stroke is dropped.
        penPaint.setColor(DEFAULT_PEN_COLOR);
    }

    /**
     * 释放位图。
     */
    public void relase() {
        stopped = true;
        if (bitmap != null) {
            // Afterwards canvas is null, so writing and insertPhoto do nothing until a new size
            // change builds a fresh bitmap, and stopped stays true until reset.
            bitmap.recycle();
            bitmap = null;
            canvas = null;
        }
    }
}
