/*
 * Serializable member record used in Clazz.members, holding a user id, name and avatar, an int
 * named rote, and an int isAdmin flag.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 班级成员(老师)
 */
public class Member implements Serializable {
    private static final long serialVersionUID = 1L;

    private long userId;
    private String userName;
    private String avatar;
    private int rote;
    /**
     * isAdmin is an int rather than a boolean, so callers compare it to a number; this class does
     * not fix which value means admin.
     */
    private int isAdmin;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRote() {
        return rote;
    }

    public void setRote(int rote) {
        this.rote = rote;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }
}
