/*
 * Serializable snapshot of four int fields and one boolean, read and written only through getters
 * and setters. Every field starts at 0 or false, so a snapshot with nothing set reads back as all
 * zeros and false.
 */
package com.caldario.mobilelib.bean;

import java.io.Serializable;

/**
 * P1PActivity 被系统回收前保存的画板状态。
 */
public class P1PSavedInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean choosePen;

    private int penSize;

    private int videoState;

    private int penColor;

    /**
     * Stored as a plain int; nothing here limits its range.
     */
    private int ivSelBg;

    public boolean isChoosePen() {
        return choosePen;
    }

    public void setChoosePen(boolean choosePen) {
        this.choosePen = choosePen;
    }

    public int getPenSize() {
        return penSize;
    }

    public void setPenSize(int penSize) {
        this.penSize = penSize;
    }

    public int getVideoState() {
        return videoState;
    }

    public void setVideoState(int videoState) {
        this.videoState = videoState;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public int getIvSelBg() {
        return ivSelBg;
    }

    public void setIvSelBg(int ivSelBg) {
        this.ivSelBg = ivSelBg;
    }
}
