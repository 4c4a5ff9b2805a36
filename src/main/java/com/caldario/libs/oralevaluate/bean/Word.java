package com.caldario.libs.oralevaluate.bean;

import java.io.Serializable;

/**
 * One word of a scored text: the word, its score (0-10) and the colour it is shown in.
 */
public class Word implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private float score;
    private int color;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
