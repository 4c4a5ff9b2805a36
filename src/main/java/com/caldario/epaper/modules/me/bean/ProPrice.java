/*
 * Serializable promotion price used in Service.Promotion, with an original price in oprice, a
 * discounted price in dprice, and a month count.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 促销价格: 原价、折后价、月数
 */
public class ProPrice implements Serializable {
    private static final long serialVersionUID = 1L;

    private float oprice;
    /**
     * Nothing here checks that dprice is below oprice.
     */
    private float dprice;
    private int month;

    public float getOprice() {
        return oprice;
    }

    public void setOprice(float oprice) {
        this.oprice = oprice;
    }

    public float getDprice() {
        return dprice;
    }

    public void setDprice(float dprice) {
        this.dprice = dprice;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
