/*
 * Serializable class member record holding a user id, a display name, an avatar string and an int
 * role, exposed only through getters and setters with no checks.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 班级成员
 */
public class ClassMember implements Serializable {
    private static final long serialVersionUID = 1L;

    private long userId;
    private String userName;
    private String avatar;
    /**
     * Stored as given; no range or meaning of its values is checked here.
     */
    private int role;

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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
