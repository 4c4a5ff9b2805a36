/*
 * Draws an eraser stroke. easer() switches the Paint shared by every TrackMouse to CLEAR blending,
 * so the path wipes pixels. move also stores the latest point, and draw outlines a circle of the
 * stroke width at that point with one static eraserPaint.
 */
package com.caldario.ciwongwrite.mode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class TrackEaser extends TrackMouse {
    private static float eX;
    private static float eY;

    public TrackEaser() {
        if (eraserPaint == null) {
            eraserPaint = new Paint();
            eraserPaint.setAntiAlias(true);
            eraserPaint.setColor(Color.BLACK);
            eraserPaint.setStyle(Paint.Style.STROKE);
            eraserPaint.setStrokeWidth(2);
            eraserPaint.setFilterBitmap(true);
        }
    }

    public void move(float x, float y) {
        super.move(x, y);
        eX = x;
        eY = y;
    }

    public void easer() {
        mPaint.setXfermode(new PorterDuffXfermode (PorterDuff.Mode.CLEAR));
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isRecord) {
            // The ring's diameter is the stroke width, so the width of 40 that erasers are given
            // yields a radius of 20.
            canvas.drawCircle(eX, eY, width / 2.0F, eraserPaint);
        }
    }

    public void draw(Canvas drawBoard, Canvas canvas) {
        super.draw(drawBoard);
        canvas.drawCircle(eX, eY, width / 2.0F, eraserPaint);
    }

    public String format(boolean isDown) {
        // A tool field of 0 makes readTrackMouse rebuild this sample as a TrackEaser.
        panStyle = 0;
        return super.format(isDown);
    }

    public static Paint eraserPaint = null;
}
