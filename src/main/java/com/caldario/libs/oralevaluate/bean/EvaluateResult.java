package com.caldario.libs.oralevaluate.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A scored reading: the overall score (0-100), the words with their scores (0-10) and the
 * reference text as the engine normalised it.
 */
public class EvaluateResult {

    private float score;
    private List<Word> words = new ArrayList<Word>();
    private String sample = "";

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public List<Word> getWords() {
        return words;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }

    public String getSample() {
        return sample;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }
}
