// Stand-in for the payment module's order description (com.caldario.mobilepay, not available):
// the order the app hands to the payment screen. Holds what the callers pass and derives the
// sign parameters from it.
package com.caldario.mobilepay.bean;

import java.io.Serializable;

public class PayDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;
    private String userName;
    private String goodsName;
    private String goodsLogo;
    private double price;
    private String goodsDesc;
    private int goodsNum;
    private int goodsType;
    private String notifyUrl;
    private String orderNo;
    private String serviceId;
    private String rechargeType;
    private String versionType;
    private String brandId;
    private String stage;
    private String area;
    private String productId;
    private String buyMsg;

    public PayDetail(long userId, String userName, String goodsName, String goodsLogo, double price,
                     String goodsDesc, int goodsNum, int goodsType, String notifyUrl, String orderNo,
                     String serviceId, String rechargeType, String versionType, String brandId,
                     String stage, String area, String productId, String buyMsg) {
        this.userId = userId;
        this.userName = userName;
        this.goodsName = goodsName;
        this.goodsLogo = goodsLogo;
        this.price = price;
        this.goodsDesc = goodsDesc;
        this.goodsNum = goodsNum;
        this.goodsType = goodsType;
        this.notifyUrl = notifyUrl;
        this.orderNo = orderNo;
        this.serviceId = serviceId;
        this.rechargeType = rechargeType;
        this.versionType = versionType;
        this.brandId = brandId;
        this.stage = stage;
        this.area = area;
        this.productId = productId;
        this.buyMsg = buyMsg;
    }

    /**
     * The parameters an order is signed with: brand, service, buyer, total fee (unit price times
     * count) and count.
     */
    public SignParms getSingParms() {
        SignParms parms = new SignParms();
        int brand = 0;
        try {
            brand = Integer.parseInt(brandId);
        } catch (Exception e) {
            brand = 0;
        }
        parms.setBrandId(brand);
        parms.setServiceId(serviceId);
        parms.setUserId(userId);
        parms.setUserName(userName);
        parms.setGoods_num(goodsNum);
        parms.setTotal_fee((float) (price * Math.max(goodsNum, 1)));
        return parms;
    }

    public long getUserId() {
        return userId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public double getPrice() {
        return price;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
