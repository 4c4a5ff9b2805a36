/*
 * Serializable requirement with public int fields speekingtype and readtimes that are also
 * reachable through getters and setters, so both paths change the same field.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 作业要求: 跟读类型和次数
 */
public class RequirementContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public int speekingtype;
    public int readtimes;

    public int getSpeekingtype() {
        return speekingtype;
    }

    public void setSpeekingtype(int speekingtype) {
        this.speekingtype = speekingtype;
    }

    public int getReadtimes() {
        return readtimes;
    }

    public void setReadtimes(int readtimes) {
        this.readtimes = readtimes;
    }
}
