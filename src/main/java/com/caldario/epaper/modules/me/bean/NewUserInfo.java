/*
 * Serializable user profile with a numeric user id plus user name, real name, avatar and mobile
 * strings; every field is a plain property with no validation.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 用户信息
 */
public class NewUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * userId is a primitive long, so an absent value reads as 0 rather than null.
     */
    private long userId;
    private String userName;
    /**
     * Kept separate from userName; neither one falls back to the other.
     */
    private String realName;
    private String avatar;
    private String mobile;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
