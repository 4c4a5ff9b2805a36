/*
 * A serializable record of one failed login: the parameters as one String, the error code and
 * message, and a time as a long. The fields are plain properties with getters and setters and no
 * checks, so any field stays null or zero until it is set.
 */
package com.caldario.epaper.bean;

import java.io.Serializable;

/**
 * 登录失败日志
 */
public class LoginErrorLog implements Serializable {
    private static final long serialVersionUID = 1L;

    private String params;
    private int errorCode;
    private String errorMsg;
    private long time;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
