/*
 * Holds what a login returns: the user's identity fields together with an access token, a refresh
 * token and their expiry. Each field is a plain property with a getter and setter and no checks.
 * The class implements Serializable, so instances can go through Java serialization.
 */
package com.caldario.epaper.bean;

import java.io.Serializable;

/**
 * 登录返回的用户及token信息
 */
public class LoginInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * userId is a String here, while RegistUser, NewRegistUser and UserAccountInfo keep it as a
     * long, so moving an id between them needs parsing.
     */
    private String userId;
    private String userName;
    private String avatar;
    private String nickName;
    private String mobile;
    private String realName;
    /**
     * sex is an int code that stays 0 until set; this class defines no meaning for its values.
     */
    private int sex;
    private String accessToken;
    private String refreshToken;
    /**
     * expiresIn is kept as text, not as a number, so any arithmetic on it needs parsing first.
     */
    private String expiresIn;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }
}
