package com.caldario.ciwongwrite.mode;

/**
 * Pen settings used when tracks are replayed: the colour an eraser paints with (the page background).
 */
public class PenSettings {
    private int color;

    public PenSettings(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
