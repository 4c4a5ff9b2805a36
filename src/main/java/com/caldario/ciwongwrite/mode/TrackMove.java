package com.caldario.ciwongwrite.mode;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * A track drawn by moving on the board. Colours and widths are written to a record as indexes into
 * the palette tables below; a colour or width that is not in a table is written as index 0.
 */
public class TrackMove extends TrackBase {
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.rgb(255, 128, 0), Color.YELLOW,
            Color.GREEN, Color.BLUE, Color.rgb(128, 0, 128), Color.WHITE};
    private static final int[] WIDTHS = {2, 4, 6, 8, 10, 40};

    /**
     * The board canvas that replayed strokes are committed to.
     */
    public static Canvas mCanvas;
    protected int color;
    protected float width;
    protected boolean isRecord;

    public static class MoveState {
        public int action;
        public float x;
        public float y;
    }

    public void setRecord() {
        isRecord = true;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void touchDown(Canvas canvas, float x, float y) {
    }

    public void move(float x, float y) {
    }

    public void touchUp(Canvas canvas) {
    }

    public void draw(Canvas canvas) {
    }

    public static int convertColorByIndex(int index) {
        return index >= 0 && index < COLORS.length ? COLORS[index] : COLORS[0];
    }

    public static int convertColorIndexByColor(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                return i;
            }
        }
        return 0;
    }

    public static float convertWidthIndexByIndex(int index) {
        return index >= 0 && index < WIDTHS.length ? WIDTHS[index] : WIDTHS[0];
    }

    public static int convertWidthIndexByWidth(int width) {
        for (int i = 0; i < WIDTHS.length; i++) {
            if (WIDTHS[i] == width) {
                return i;
            }
        }
        return 0;
    }
}
