/*
 * Draws freehand strokes and replays recorded ones through a Path, a Paint and a last point that
 * are static, so every instance shares them and only one stroke can be in progress. Live input
 * runs touchDown, then move, then touchUp: the path starts, grows by smoothed segments, and is
 * committed to the canvas. Recorded text is split by readTrackMouse into
 * "(action,color,width,tool,x,y)" samples, one TrackMouse or TrackEaser each. draw then replays
 * one sample per call, using lastMouseMode to detect pen-down and pen-up changes. format writes
 * the same six-field layout.
 */
package com.caldario.ciwongwrite.mode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class TrackMouse extends TrackMove {
    public static Paint mPaint;
    public static Path mPath;
    /**
     * Value written as the fourth (tool) field by format; TrackEaser forces 0.
     */
    protected int panStyle = 1;
    public static float mX;
    public static float mY;
    private MouseAction mMouseMode;
    /**
     * Action of the previously replayed sample, shared across instances and starting at 0, so a
     * first sample with action 1 counts as a pen-down change.
     */
    private static int lastMouseMode = 0;
    private static final float TOUCH_TOLERANCE = 4.0F;
    protected static final String TAG = "mouse";

    /**
     * One parsed sample; action 1 means pen down and 0 pen up, as draw reads it.
     */
    static class MouseAction extends TrackMove.MoveState {
        public int color;
        public float width;
        public int tool;
    }

    public TrackMouse() {
        if (mPath == null) {
            mPath = new Path();
        }
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setColor(Color.TRANSPARENT);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    public void setMouseMode(MouseAction mouseMode) {
        mMouseMode = mouseMode;
    }

    /**
     * An empty string still yields one element from split, which reflectAction turns into defaults
     * with tool 0, so the list holds one TrackEaser. Erasers take the pen settings' color and a
     * fixed width of 40 in place of the parsed values.
     */
    public static List<TrackMouse> readTrackMouse(String dataSource,
            PenSettings penSettings) {
        String[] rawData = dataSource.split(";");
        int len = rawData.length;
        List<TrackMouse> trackList = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            TrackMouse.MouseAction mouseMode = reflectAction(rawData[i]);
            TrackMouse trackMouse = null;
            if (mouseMode.tool == 0) {
                trackMouse = new TrackEaser();
                mouseMode.color = penSettings.getColor();
                mouseMode.width = 40.0F;
            } else {
                trackMouse = new TrackMouse();
            }
            trackMouse.setMouseMode(mouseMode);
            trackList.add(trackMouse);
        }
        return trackList;
    }

    public void paint() {
        mPaint.setXfermode(null);
    }

    /**
     * Only a sample with exactly six comma fields is parsed; any other count returns all-zero
     * defaults. Example: "(1,3,2,1,120,45)" gives action 1, tool 1, x 120, y 45, with color and
     * width mapped from indexes 3 and 2. A non-numeric field throws NumberFormatException.
     */
    private static MouseAction reflectAction(String content) {
        MouseAction mAction = new MouseAction();
        int argument = 0;
        String lineText = content.replaceAll("[\\(\\)]", "");
        String[] strArray = lineText.split(",");
        if (strArray.length == 6) {
            for (int i = 0; i < strArray.length; i++) {
                switch (i) {
                case 0:
                    if (strArray[i].equals("1")) {
                        argument = 1;
                    } else {
                        argument = 0;
                    }
                    mAction.action = argument;
                    break;
                case 1:
                    mAction.color = convertColorByIndex(Integer
                            .parseInt(strArray[i]));
                    break;
                case 2:
                    mAction.width = convertWidthIndexByIndex(Integer
                            .parseInt(strArray[i]));
                    break;
                case 3:
                    mAction.tool = Integer.parseInt(strArray[i]);
                    break;
                case 4:
                    mAction.x = Float.parseFloat(strArray[i]);
                    break;
                case 5:
                    mAction.y = Float.parseFloat(strArray[i]);
                }
            }
        }
        return mAction;
    }

    /**
     * Also copies the values into the inherited color and width, so format later writes them back.
     */
    private void createPaint(float mWidth, int mColor) {
        mPaint.setStrokeWidth(mWidth);
        mPaint.setColor(mColor);
        color = mColor;
        width = mWidth;
    }

    private void start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    /**
     * Moves under 4 pixels on both axes are dropped without updating the last point, so small
     * steps add up until one crosses the threshold. Example: last point (10,10), new (20,10) adds
     * quadTo(10,10,15,10), using the old point as control and the midpoint as end.
     */
    public void move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if ((dx >= 4.0F) || (dy >= 4.0F)) {
            if (mPath != null) {
                mPath.quadTo(mX, mY, (x + mX) / 2.0F, (y + mY) / 2.0F);
            }
            mX = x;
            mY = y;
        }
    }

    private void end(Canvas canvas) {
        // The line from the last midpoint to the real last point fills the gap that the midpoint
        // curves leave; the reset keeps later draws from repainting the committed stroke.
        mPath.lineTo(mX, mY);
        canvas.drawPath(mPath, mPaint);
        mPath.reset();
    }

    public void touchDown(Canvas canvas, float x, float y) {
        // The shared Paint may still carry another track's width and color, so this track's own
        // values are applied first.
        mPaint.setStrokeWidth(width);
        mPaint.setColor(color);
        start(x, y);
        canvas.drawPath(mPath, mPaint);
    }

    public void touchUp(Canvas canvas) {
        end(canvas);
    }

    public void draw(Canvas canvas) {
        // Live tracks only show the current path. In replay, a change to 1 starts a stroke and a
        // change to 0 commits it to the inherited mCanvas, both returning without drawing. An
        // unchanged 1 extends the path; unchanged 0 or -1 returns; any other action falls through
        // and draws.
        if (!isRecord) {
            if (mMouseMode == null) {
                return;
            }
            if (mMouseMode.action != lastMouseMode) {
                if (mMouseMode.action == 1) {
                    createPaint(mMouseMode.width, mMouseMode.color);
                    start(mMouseMode.x, mMouseMode.y);
                    mCanvas.drawPath(mPath, mPaint);
                } else if (mMouseMode.action == 0) {
                    end(mCanvas);
                }
                lastMouseMode = mMouseMode.action;
                return;
            }
            if (mMouseMode.action == 1) {
                move(mMouseMode.x, mMouseMode.y);
            } else if ((mMouseMode.action != 0)
                    && (mMouseMode.action != -1)) {
            } else {
                return;
            }
        }
        canvas.drawPath(mPath, mPaint);
    }

    public String format(boolean isDown) {
        // Coordinates are truncated, so mX 120.9 is written as 120; width is cast to int before
        // its index is looked up.
        return "(" + (isDown ? 1 : 0)
                + ("," + convertColorIndexByColor(color))
                + ("," + convertWidthIndexByWidth((int) width))
                + ("," + panStyle)
                + ("," + (int) mX)
                + ("," + (int) mY) + ")";
    }
}
