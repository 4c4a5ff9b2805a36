/*
 * Serializable trial entry used in Service.trial, holding three ints, trlaltypeId, trlalcount and
 * trlalsum, which are read and written through plain accessors.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 服务试用
 */
public class Trial implements Serializable {
    private static final long serialVersionUID = 1L;

    private int trlaltypeId;
    /**
     * No check ties trlalcount to trlalsum; both are stored as given.
     */
    private int trlalcount;
    private int trlalsum;

    public int getTrlaltypeId() {
        return trlaltypeId;
    }

    public void setTrlaltypeId(int trlaltypeId) {
        this.trlaltypeId = trlaltypeId;
    }

    public int getTrlalcount() {
        return trlalcount;
    }

    public void setTrlalcount(int trlalcount) {
        this.trlalcount = trlalcount;
    }

    public int getTrlalsum() {
        return trlalsum;
    }

    public void setTrlalsum(int trlalsum) {
        this.trlalsum = trlalsum;
    }
}
