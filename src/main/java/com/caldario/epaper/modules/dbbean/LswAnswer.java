/*
 * A serializable record of one listen-speak answer. The upload service reads its first answer
 * content as the recording path and sends versionId, answerType and refScore as form fields, while
 * a hand-in turns whole lists of these into JSON with Gson.
 */
package com.caldario.epaper.modules.dbbean;

import com.caldario.epaper.modules.epaper.bean.RecordSubmitPart;

import java.io.Serializable;
import java.util.List;

/**
 * The answer to one listen-speak question. answerType 1 is a recording, 2 a choice and 3 a
 * blank; uploadState 0 means the recording still has to be uploaded, 1 that it was (or needs no
 * upload). workSaveUUid ties the answer to one attempt.
 */
public class LswAnswer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Sent as the uuid field through String.valueOf, so an id that was never set goes out as the
     * text null.
     */
    private String workSaveUUid;
    private String versionId;
    private int uploadState;
    private int answerType;
    /**
     * Sent as refScore with each recording upload.
     */
    private double refScore;
    /**
     * Starts true and changes only through setAnswer.
     */
    private boolean answer = true;
    /**
     * For a recording only the first entry is uploaded: its content is the local file, and its
     * refAnswer goes along when it is not null.
     */
    private List<AnswerContent> answerContents;
    /**
     * Has the type the server returns for a recording upload, and it goes into the JSON when
     * answer lists are serialized for hand-in.
     */
    private RecordSubmitPart recordSubmitPart;

    public String getWorkSaveUUid() {
        return workSaveUUid;
    }

    public void setWorkSaveUUid(String workSaveUUid) {
        this.workSaveUUid = workSaveUUid;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public double getRefScore() {
        return refScore;
    }

    public void setRefScore(double refScore) {
        this.refScore = refScore;
    }

    public boolean isAnswer() {
        return answer;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    public List<AnswerContent> getAnswerContents() {
        return answerContents;
    }

    public void setAnswerContents(List<AnswerContent> answerContents) {
        this.answerContents = answerContents;
    }

    public RecordSubmitPart getRecordSubmitPart() {
        return recordSubmitPart;
    }

    public void setRecordSubmitPart(RecordSubmitPart recordSubmitPart) {
        this.recordSubmitPart = recordSubmitPart;
    }
}
