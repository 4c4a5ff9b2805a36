/*
 * Serializable price quote that links a vipLevelId to a float price and a month count, with plain
 * accessors and no checks on sign or range.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 服务价格
 */
public class ServicePriceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int vipLevelId;
    private float price;
    private int month;

    public int getVipLevelId() {
        return vipLevelId;
    }

    public void setVipLevelId(int vipLevelId) {
        this.vipLevelId = vipLevelId;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
