/*
 * Holds the token set returned when an authorization code or openid is exchanged: access and
 * refresh tokens, their expiry, the token type and the user id, all as Strings. The fields are
 * plain properties with no validation, and a field that is never set stays null.
 */
package com.caldario.epaper.bean;

import java.io.Serializable;

/**
 * 授权码/openid换取的token
 */
public class LoginTokenInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String accessToken;
    private String refreshToken;
    /**
     * Expiry is kept as a String, so it has to be parsed before any comparison of times.
     */
    private String expiresIn;
    private String tokenType;
    private String userId;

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
