/*
 * Builds the PayDetail order handed to the payment page, through one lazily created shared
 * instance that holds no state.
 */
package com.caldario.epaper.util;

import com.caldario.mobilepay.bean.PayDetail;

/**
 * 生成交给支付页的订单
 */
public class PayDetailBuilder {

    private static PayDetailBuilder instance;

    /**
     * Synchronized so the first callers cannot create two instances.
     */
    public static synchronized PayDetailBuilder getInstance() {
        if (instance == null) {
            instance = new PayDetailBuilder();
        }
        return instance;
    }

    private PayDetailBuilder() {
    }

    public PayDetail createPayDetail(long userId, String userName, String goodsName, String goodsLogo, double price,
            String goodsDesc, int goodsNum, int goodsType, String notifyUrl, String orderNo, String serviceId,
            String rechargeType, String versionType, String brandId, String stage, String area, String productId,
            String buyMsg) {
        // Arguments pass to the PayDetail constructor unchanged and in the same order; many are
        // Strings, so a swapped pair still compiles.
        return new PayDetail(userId, userName, goodsName, goodsLogo, price, goodsDesc, goodsNum, goodsType, notifyUrl,
                orderNo, serviceId, rechargeType, versionType, brandId, stage, area, productId, buyMsg);
    }
}
