/*
 * Serializable price entry that pairs a float price with an int unit; Service.price holds a list
 * of these.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 服务价格(月数)
 */
public class Price implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a float, so an amount such as 9.9 may not be exact.
     */
    private float price;
    private int unit;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
