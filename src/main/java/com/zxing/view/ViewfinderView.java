/*
 * Paints the overlay from the framing rectangle that CameraManager reports on each draw, so a new
 * capture mode only needs refresh. The scan line keeps itself moving: while scanning, each draw
 * advances it and asks for another redraw of the rectangle 20 ms later. Candidate points arrive
 * from the decode thread through addPossibleResultPoint; they are guarded by this view's lock,
 * drawn once, then cleared.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.caldario.epaper.R;
import com.google.zxing.ResultPoint;
import com.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens all but the framing rectangle, marks its corners, moves a
 * scan line through it while scanning, shows the points ZXing thinks it sees, a tip above the
 * rectangle (setTopText) and one below it (setText).
 */
public final class ViewfinderView extends View {

    /**
     * Delay between scan-line frames in milliseconds; with the 6-pixel step, the line moves about
     * 300 px per second.
     */
    private static final long ANIMATION_DELAY = 20L;
    private static final int SCAN_LINE_STEP = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    private final int laserColor;
    private final int resultPointColor;
    private final int cornerLength;
    private final int cornerWidth;
    /**
     * Shared with the decode thread; addPossibleResultPoint and onDraw touch it only while holding
     * this view's lock.
     */
    private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>(5);
    private String topText;
    private String text;
    private boolean scanning = true;
    /**
     * -1 lies above any framing rectangle, so the next draw restarts the line at frame.top.
     */
    private int scanLineTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.viewfinder_mask);
        frameColor = getResources().getColor(R.color.viewfinder_frame);
        laserColor = getResources().getColor(R.color.viewfinder_laser);
        resultPointColor = getResources().getColor(R.color.possible_result_points);
        cornerLength = dp(18);
        cornerWidth = dp(4);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private int dp(int v) {
        // Rounds to the nearest pixel: at density 1.5, dp(4) is (int)(6.0 + 0.5) = 6 and dp(18) is
        // (int)(27.0 + 0.5) = 27.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTopText(String topText) {
        this.topText = topText;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void startScanAnim() {
        scanning = true;
        invalidate();
    }

    public void stopScanAnim() {
        scanning = false;
        scanLineTop = -1;
        invalidate();
    }

    public boolean isScanning() {
        return scanning;
    }

    /** Redraws from scratch, for a new capture mode (a new framing rectangle). */
    public void refresh() {
        scanLineTop = -1;
        // A fresh list drops any points found for the old rectangle.
        possibleResultPoints = new ArrayList<ResultPoint>(5);
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (this) {
            // At most 20 points wait between draws; any more are dropped.
            if (possibleResultPoints.size() < 20) {
                possibleResultPoints.add(point);
            }
        }
        // Uses postInvalidate rather than invalidate because this is called off the main thread.
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn in a layout editor preview.
        if (isInEditMode()) {
            return;
        }
        Rect frame = CameraManager.getInstance((android.app.Application) getContext().getApplicationContext())
                .getFramingRect();
        // Without a framing rectangle nothing is drawn, not even the mask.
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        // Four bands cover everything outside the rectangle: full-width bands above and below it,
        // and side bands between its top and bottom.
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(frameColor);
        // Each corner is two bars, cornerLength long and cornerWidth thick, both lying inside the
        // rectangle.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        if (topText != null && topText.length() > 0) {
            // The text baselines sit 16 dp above the rectangle and 28 dp below it, centred
            // horizontally by the paint's CENTER alignment.
            canvas.drawText(topText, width / 2f, frame.top - dp(16), textPaint);
        }
        if (text != null && text.length() > 0) {
            canvas.drawText(text, width / 2f, frame.bottom + dp(28), textPaint);
        }

        synchronized (this) {
            paint.setColor(resultPointColor);
            for (ResultPoint p : possibleResultPoints) {
                // Each point is offset by the rectangle's top-left corner, so its coordinates are
                // taken as relative to the rectangle.
                canvas.drawCircle(frame.left + p.getX(), frame.top + p.getY(), dp(3), paint);
            }
            // Clearing after drawing shows each point for one frame only.
            possibleResultPoints.clear();
        }

        if (scanning) {
            // With frame.top 100, frame.bottom 400 and cornerWidth 8, the line steps 100, 106, …,
            // 388, 394; on the next draw the test 394 >= 392 sends it back to 100. A line above
            // the top, such as after the rectangle moved, restarts the same way.
            if (scanLineTop < frame.top || scanLineTop >= frame.bottom - cornerWidth) {
                scanLineTop = frame.top;
            } else {
                scanLineTop += SCAN_LINE_STEP;
            }
            paint.setColor(laserColor);
            canvas.drawRect(frame.left + cornerWidth, scanLineTop, frame.right - cornerWidth,
                    scanLineTop + dp(2), paint);
            // Only the rectangle is invalidated, so the mask and text outside it are not redrawn
            // on each animation frame.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
