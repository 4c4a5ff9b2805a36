/*
 * Serializable holder for the single doWorkId of a server reply, with a getter and a setter.
 */
package com.caldario.epaper.modules.evaluate.bean;

import java.io.Serializable;

/**
 * The server's answer to a submitted work.
 */
public class SubmitResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String doWorkId;

    public String getDoWorkId() {
        return doWorkId;
    }

    public void setDoWorkId(String doWorkId) {
        this.doWorkId = doWorkId;
    }
}
