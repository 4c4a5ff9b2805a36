/*
 * Serializable record of one service a user holds, carrying a type, name, logo and expiry string,
 * several status flags, an int sign, a deleted flag, a select flag and an int surplusData.
 * Identity rests on serviceType alone, so a hash lookup or contains check treats two entries of
 * the same type as one even when their expiry or flags differ.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 用户拥有的服务
 */
public class ServiceDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private int serviceType;
    private String serviceTypeName;
    private String logoUrl;
    private String expireTime;
    private boolean isVip;
    /**
     * The accessors keep the exact field spelling: isbExpired and setbExpired.
     */
    private boolean bExpired;
    private boolean isBuy;
    /**
     * isFree and isShow are ints, unlike the boolean isVip and isBuy, so callers compare them to
     * numbers.
     */
    private int isFree;
    private int isShow;
    private int sign;
    private boolean deleted;
    /**
     * select and deleted take no part in equals or hashCode, so toggling them never moves an entry
     * within a hash set.
     */
    private boolean select;
    private int surplusData;

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public boolean isbExpired() {
        return bExpired;
    }

    public void setbExpired(boolean bExpired) {
        this.bExpired = bExpired;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public void setIsBuy(boolean isBuy) {
        this.isBuy = isBuy;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getSurplusData() {
        return surplusData;
    }

    public void setSurplusData(int surplusData) {
        this.surplusData = surplusData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServiceDetail)) {
            return false;
        }
        ServiceDetail other = (ServiceDetail) o;
        return serviceType == other.serviceType;
    }

    @Override
    public int hashCode() {
        // Returns serviceType directly, consistent with equals; type 3 hashes to 3.
        return serviceType;
    }

}
