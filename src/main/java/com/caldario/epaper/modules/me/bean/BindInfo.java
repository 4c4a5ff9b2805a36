/*
 * Serializable pair of a user id and the mobile number bound to it, with plain getters and
 * setters.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 绑定手机信息
 */
public class BindInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A long that stays 0 until set.
     */
    private long userId;
    private String mobile;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
