/*
 * Holds a login account kept on the device: the numeric user id, the phone number, whether the
 * account logs in by phone, a password and an avatar. All of them are plain serializable
 * properties with getters and setters.
 */
package com.caldario.epaper.bean;

import java.io.Serializable;

/**
 * 本地保存的登录账号
 */
public class UserAccountInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long userId;
    private String phoneNumber;
    /**
     * false, the default, until it is set.
     */
    private boolean phonelogin;
    private String userPwd;
    private String avatar;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean getPhonelogin() {
        return phonelogin;
    }

    public void setPhonelogin(boolean phonelogin) {
        this.phonelogin = phonelogin;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
