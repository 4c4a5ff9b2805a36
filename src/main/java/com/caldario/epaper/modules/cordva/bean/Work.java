/*
 * Describes the work a page belongs to: brand, cId, module, doWorkId, package, type and user, as
 * plain serializable properties. The same identifying fields are what CordvaDao.addErrorBook sends
 * as Strings to save a question. Here brandId, moduleId and typeId stay ints, so they need
 * converting on the way there.
 */
package com.caldario.epaper.modules.cordva.bean;

import java.io.Serializable;

/**
 * The work a paper or video page belongs to, handed to the page as JSON.
 */
public class Work implements Serializable {
    private int brandId;
    private String cId;
    private int moduleId;
    private String doWorkId;
    private String packageId;
    private int typeId;
    /**
     * A long here that stays 0 until it is set.
     */
    private long userId;

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getDoWorkId() {
        return doWorkId;
    }

    public void setDoWorkId(String doWorkId) {
        this.doWorkId = doWorkId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
