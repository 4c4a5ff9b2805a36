package com.caldario.epaper.modules.cordva;

/**
 * A call from a web page, posted by ActivityPlugin for the screen that hosts the page: id names
 * the plugin action, json is the page's argument, callbackId the page's callback. Submit carries
 * the number of unanswered questions (remainNum) and the page's score ("-1" when the page leaves
 * the score to the app).
 */
public class SubmitEvent {
    private String json;
    private String id;
    private String callbackId;
    private String remainNum;
    private String score;

    public SubmitEvent(String json, String id) {
        this.json = json;
        this.id = id;
    }

    public SubmitEvent(String json, String id, String callbackId) {
        this(json, id);
        this.callbackId = callbackId;
    }

    public SubmitEvent(String json, String id, String remainNum, String score) {
        this(json, id);
        this.remainNum = remainNum;
        this.score = score;
    }

    public SubmitEvent(String json, String id, String remainNum, String score, String callbackId) {
        this(json, id, remainNum, score);
        this.callbackId = callbackId;
    }

    public String getJson() {
        return json;
    }

    public String getId() {
        return id;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getRemainNum() {
        return remainNum;
    }

    public String getScore() {
        return score;
    }
}
