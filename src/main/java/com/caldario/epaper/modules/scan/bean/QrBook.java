/*
 * Holds the book returned for an old-style book QR code as mutable properties with getters and
 * setters, Serializable so it can be passed whole between screens. Every id field is an int, so
 * one the server omits reads as 0, not null.
 */
package com.caldario.epaper.modules.scan.bean;

import java.io.Serializable;

/**
 * A book behind an old-style book QR code.
 */
public class QrBook implements Serializable {
    /**
     * An int here, while EpaperQRInfo keeps packageId as a string, so comparing the two needs a
     * conversion.
     */
    private int packageId;
    private String packageName;
    private String bookIntro;
    /**
     * cover and bookIntro are strings and stay null when absent, so display code must allow for
     * null.
     */
    private String cover;
    /**
     * gradeId, periodId, productId and subjectId are separate ints; 0 stands for both a missing
     * value and a real 0.
     */
    private int gradeId;
    private int packageType;
    private int periodId;
    private int productId;
    private int subjectId;

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getBookIntro() {
        return bookIntro;
    }

    public void setBookIntro(String bookIntro) {
        this.bookIntro = bookIntro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public int getPeriodId() {
        return periodId;
    }

    public void setPeriodId(int periodId) {
        this.periodId = periodId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }
}
