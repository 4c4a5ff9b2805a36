/*
 * Holds the user a registration call returns: a numeric id, the user name, the real name and the
 * mobile number, as plain serializable properties. It differs from RegistUser only by the extra
 * realName field, and its userId is a long, unlike the String id in LoginInfo.
 */
package com.caldario.epaper.bean;

import java.io.Serializable;

/**
 * 注册接口返回的用户
 */
public class NewRegistUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private long userId;
    private String userName;
    private String realName;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
