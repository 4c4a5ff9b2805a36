/*
 * Serializable feedback-submission result with an int id and the content string, both set and read
 * through plain accessors.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 问题反馈结果
 */
public class Issued implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
