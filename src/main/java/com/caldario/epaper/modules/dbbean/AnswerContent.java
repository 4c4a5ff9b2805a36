package com.caldario.epaper.modules.dbbean;

import java.io.Serializable;

/**
 * One answer entry of a listen-speak question: sid is the blank or sentence index, refAnswer the
 * reference (option id or text) and content the student's answer (option id, blank text, or the
 * local path of a recording).
 */
public class AnswerContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private int sid;
    private String refAnswer;
    private String content;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getRefAnswer() {
        return refAnswer;
    }

    public void setRefAnswer(String refAnswer) {
        this.refAnswer = refAnswer;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
