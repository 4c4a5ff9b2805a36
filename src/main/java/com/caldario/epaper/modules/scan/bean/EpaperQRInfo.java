/*
 * Holds what the server returns for a scanned code's chapter package as plain mutable properties,
 * each with a getter and setter. Being Serializable, a whole instance can travel in an Intent
 * extra or be written out. Nothing is checked or derived: every field holds exactly what was set,
 * and unset strings stay null.
 */
package com.caldario.epaper.modules.scan.bean;

import java.io.Serializable;

/**
 * What a scanned QR code (or a chapter) points at: the chapter package, where to download it and its size (as "12.5 MB").
 */
public class EpaperQRInfo implements Serializable {
    /**
     * packageId is a string here, while QrBook keeps its packageId as an int, so matching the two
     * needs a conversion.
     */
    private String packageId;
    private String packageName;
    private String packageCover;
    private String cId;
    private String cName;
    private String codeName;
    private String url;
    private String downLoadUrl;
    /**
     * fileSize is text with its unit, as in "12.5 MB", so any arithmetic on it must parse the
     * number out first.
     */
    private String fileSize;
    private String hash;
    /**
     * An int, so it reads 0 when never set.
     */
    private int isPublish;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageCover() {
        return packageCover;
    }

    public void setPackageCover(String packageCover) {
        this.packageCover = packageCover;
    }

    /**
     * The accessors keep the lowercase c (getcId, setcId, getcName, setcName), so callers and any
     * name-based mapping must use these exact names.
     */
    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getIsPublish() {
        return isPublish;
    }

    public void setIsPublish(int isPublish) {
        this.isPublish = isPublish;
    }
}
