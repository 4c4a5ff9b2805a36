package com.caldario.epaper.modules.evaluate.bean;

import java.io.Serializable;

/**
 * The answer to one sentence: the graded sentence, the local recording, its uploaded url, the
 * recording limit in milliseconds and, on the last answer, the session's accumulated time (ms).
 */
public class SentenceAnswerBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Sentence sentence;
    private String soundUrl;
    private String urlLiYun;
    /**
     * One recording is one reading.
     */
    private int readTimes = 1;
    private int audioDuration;
    private long countTime;

    public SentenceAnswerBean(Sentence sentence, String soundUrl, int audioDuration) {
        this.sentence = sentence;
        this.soundUrl = soundUrl;
        this.audioDuration = audioDuration;
    }

    public Sentence getSentence() {
        return sentence;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public String getUrlLiYun() {
        return urlLiYun;
    }

    public void setUrlLiYun(String urlLiYun) {
        this.urlLiYun = urlLiYun;
    }

    public int getReadTimes() {
        return readTimes;
    }

    public void setReadTimes(int readTimes) {
        this.readTimes = readTimes;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public long getCountTime() {
        return countTime;
    }

    public void setCountTime(long countTime) {
        this.countTime = countTime;
    }
}
