/*
 * Serializable shop item model holding descriptive fields, a sign type, a purchase count, a promo
 * flag with its Promotion, and lists of Price and Trial entries. Regular prices are Price entries
 * in price, while discounted ones are ProPrice entries in promotion.price. Identity is the int id
 * alone: equals and hashCode ignore every other field.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 服务(商城中的商品)
 */
public class Service implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String logo;
    private String desc;
    private String period;
    /**
     * 0 按期, 1 永久, 3 免费
     */
    private int sign;
    private int buycount;
    /**
     * ispromo and promotion are set independently, so the flag may be true while promotion is
     * null, or the reverse.
     */
    private boolean ispromo;
    private Promotion promotion;
    /**
     * Regular price options; promotional ones sit separately in promotion.price as ProPrice
     * entries.
     */
    private List<Price> price;
    /**
     * List references here are stored and returned as is, without copying.
     */
    private List<Trial> trial;

    /**
     * 促销信息
     */
    public static class Promotion implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * endTime is kept as a raw string; no date parsing happens here.
         */
        private String endTime;
        private List<ProPrice> price;

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public List<ProPrice> getPrice() {
            return price;
        }

        public void setPrice(List<ProPrice> price) {
            this.price = price;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public int getBuycount() {
        return buycount;
    }

    public void setBuycount(int buycount) {
        this.buycount = buycount;
    }

    public boolean ispromo() {
        return ispromo;
    }

    public void setIspromo(boolean ispromo) {
        this.ispromo = ispromo;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public List<Price> getPrice() {
        return price;
    }

    public void setPrice(List<Price> price) {
        this.price = price;
    }

    public List<Trial> getTrial() {
        return trial;
    }

    public void setTrial(List<Trial> trial) {
        this.trial = trial;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Service)) {
            return false;
        }
        return id == ((Service) o).id;
    }

    @Override
    public int hashCode() {
        // Returns id directly, which matches equals: equal ids give equal hashes, so id 42 hashes
        // to 42.
        return id;
    }
}
