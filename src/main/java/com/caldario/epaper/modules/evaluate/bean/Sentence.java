/*
 * Serializable holder for one sentence's id, text, model audio, words, grading flag, score and
 * colour, with plain getters and setters and no logic of its own. Until set, hasGrade is false and
 * score is 0, so a caller should test hasGrade before trusting a score of 0.
 */
package com.caldario.epaper.modules.evaluate.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A sentence being read: its text and model audio, its words with their colours and, once
 * graded, its score (0-100).
 */
public class Sentence implements Serializable {

    private static final long serialVersionUID = 1L;

    private String textId;
    private String text;
    private String sentenceMp3;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * here.
     */
    private List<WordDetail> wordDetails;
    private boolean hasGrade;
    private int score;
    private int textColor;

    public String getTextId() {
        return textId;
    }

    public void setTextId(String textId) {
        this.textId = textId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSentenceMp3() {
        return sentenceMp3;
    }

    public void setSentenceMp3(String sentenceMp3) {
        this.sentenceMp3 = sentenceMp3;
    }

    public List<WordDetail> getWordDetails() {
        return wordDetails;
    }

    public void setWordDetails(List<WordDetail> wordDetails) {
        this.wordDetails = wordDetails;
    }

    /**
     * Unlike the other getters, this one keeps the field's own name instead of a get prefix.
     */
    public boolean hasGrade() {
        return hasGrade;
    }

    public void setHasGrade(boolean hasGrade) {
        this.hasGrade = hasGrade;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
