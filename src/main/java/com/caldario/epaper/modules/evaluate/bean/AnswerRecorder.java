package com.caldario.epaper.modules.evaluate.bean;

import java.io.Serializable;

/**
 * The best attempt at one word: its score, the local recording and the uploaded copy's url.
 */
public class AnswerRecorder implements Serializable {

    private static final long serialVersionUID = 1L;

    private String wId;
    private int score;
    /**
     * Local path of the recording.
     */
    private String soundUrl;
    /**
     * Remote url after the upload, or "文件不存在" when the file was gone.
     */
    private String aliyunSoundUrl;
    /**
     * Milliseconds spent on the word.
     */
    private long usetime;
    private String gradeWord;

    public String getwId() {
        return wId;
    }

    public void setwId(String wId) {
        this.wId = wId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public String getAliyunSoundUrl() {
        return aliyunSoundUrl;
    }

    public void setAliyunSoundUrl(String aliyunSoundUrl) {
        this.aliyunSoundUrl = aliyunSoundUrl;
    }

    public long getUsetime() {
        return usetime;
    }

    public void setUsetime(long usetime) {
        this.usetime = usetime;
    }

    public String getGradeWord() {
        return gradeWord;
    }

    public void setGradeWord(String gradeWord) {
        this.gradeWord = gradeWord;
    }
}
