package com.caldario.epaper.modules.epaper.ui.newlistenspeak.bean;

import java.util.List;

/**
 * The answers of one question, by its versionId, as the review page reads them.
 */
public class LswAnswerContent {

    private String versionId;
    private List<LswAnswerSubContent> answers;

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public List<LswAnswerSubContent> getAnswers() {
        return answers;
    }

    public void setAnswers(List<LswAnswerSubContent> answers) {
        this.answers = answers;
    }
}
