package com.caldario.epaper.modules.epaper.ui.newlistenspeak.bean;

import java.util.List;

/**
 * The work info handed to the review page as JSON: who answered, which parts were chosen and the
 * answers per question.
 */
public class LswRedoSubAnswer {

    private int userId;
    private String userName;
    private List<String> checkedResource;
    private List<LswAnswerContent> workAnswers;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<String> getCheckedResource() {
        return checkedResource;
    }

    public void setCheckedResource(List<String> checkedResource) {
        this.checkedResource = checkedResource;
    }

    public List<LswAnswerContent> getWorkAnswers() {
        return workAnswers;
    }

    public void setWorkAnswers(List<LswAnswerContent> workAnswers) {
        this.workAnswers = workAnswers;
    }
}
