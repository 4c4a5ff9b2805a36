package com.caldario.epaper.modules.evaluate.bean;

import java.io.Serializable;

/**
 * Share info that a web page hands over (GetShareInfo): module id, score, title and url.
 */
public class ShareBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int moduleId;
    private String score;
    private String title;
    private String url;

    public int getModuleId() {
        return moduleId;
    }

    public String getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }
}
