package com.caldario.epaper.modules.epaper.ui.newlistenspeak.bean;

/**
 * One answer entry sent to the review page (getDoWorkInfo): sid, content and the answer type.
 */
public class LswAnswerSubContent {

    private int sid;
    private String content;
    private int answerType;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }
}
