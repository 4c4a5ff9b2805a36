/*
 * Serializable profile record with six fields, read and written only through getters and setters.
 * The strings stay null and userId stays 0 until set.
 */
package com.caldario.mobilelib.bean;

import java.io.Serializable;

/**
 * 登录用户的基本信息, 以 "SHARE_KEY_USER_INFO_BASE" 序列化保存。
 */
public class UserInfoBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;

    /**
     * 是否手机号登录的用户
     */
    private boolean isMobile;

    private String avatar;

    private String nickName;

    /**
     * Holds the number text as given. It is independent of the isMobile flag, which is set
     * separately.
     */
    private String mobile;

    private String realName;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * The getter is isMobile() while the setter is setIsMobile(), and both are backed by the
     * isMobile field.
     */
    public boolean isMobile() {
        return isMobile;
    }

    public void setIsMobile(boolean isMobile) {
        this.isMobile = isMobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
