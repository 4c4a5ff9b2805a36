/*
 * Holds a third-party authorization token: access and refresh tokens, their expiry, the token type
 * and an openId, all as Strings with plain getters and setters. It has the same shape as
 * LoginTokenInfo, except that openId stands where that class has userId.
 */
package com.caldario.epaper.bean;

import java.io.Serializable;

/**
 * 第三方授权token
 */
public class MCToken implements Serializable {
    private static final long serialVersionUID = 1L;

    private String accessToken;
    private String refreshToken;
    /**
     * Expiry stays text here; nothing in this class parses or checks it.
     */
    private String expiresIn;
    private String tokenType;
    private String openId;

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

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
