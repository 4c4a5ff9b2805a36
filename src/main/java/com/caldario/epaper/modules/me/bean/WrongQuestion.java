/*
 * Serializable wrong-question record carrying an int question type, a display id, the reference
 * and user answers, a solving idea, a doodle URL and a float score. All fields are plain
 * properties: nothing here compares refAnswer with userAnswer or derives the score.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 错题
 */
public class WrongQuestion implements Serializable {
    private static final long serialVersionUID = 1L;

    private int qtype;
    private String showId;
    private String refAnswer;
    private String userAnswer;
    private String solvingIdea;
    private String doodleUrl;
    /**
     * Kept as a float, so a score such as 0.5 can be stored; no range is enforced.
     */
    private float score;

    public int getQtype() {
        return qtype;
    }

    public void setQtype(int qtype) {
        this.qtype = qtype;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getRefAnswer() {
        return refAnswer;
    }

    public void setRefAnswer(String refAnswer) {
        this.refAnswer = refAnswer;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public String getSolvingIdea() {
        return solvingIdea;
    }

    public void setSolvingIdea(String solvingIdea) {
        this.solvingIdea = solvingIdea;
    }

    public String getDoodleUrl() {
        return doodleUrl;
    }

    public void setDoodleUrl(String doodleUrl) {
        this.doodleUrl = doodleUrl;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
